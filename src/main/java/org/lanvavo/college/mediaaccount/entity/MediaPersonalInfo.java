/*
 * Holds one account profile with name, avatar, text, location, counters and status flags, parsed
 * from JSON by objectFromData. Every value, counts and flags included, is a string bound by
 * @SerializedName to its key. Only getFill_approve maps null to an empty string; every other
 * getter returns whatever Gson stored, which is null for any key missing from the JSON.
 */
package org.lanvavo.college.mediaaccount.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MediaPersonalInfo {

    @SerializedName("user_name")
    private String userName;
    @SerializedName("avatar")
    private String avatar;
    /**
     * abstract is a Java keyword, so the field is named abstractX and the annotation restores the
     * JSON key.
     */
    @SerializedName("abstract")
    private String abstractX;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;
    @SerializedName("type")
    private String type;
    @SerializedName("district")
    private String district;
    /**
     * Counts are strings as sent; parse before doing arithmetic, and expect null if the key was
     * missing.
     */
    @SerializedName("article_num")
    private String articleNum;
    /**
     * Both approve and is_approve are mapped; they are separate keys and getters, not aliases.
     */
    @SerializedName("approve")
    private String approve;
    @SerializedName("attention_num")
    private String attentionNum;
    @SerializedName("is_attention")
    private String is_attention;
    @SerializedName("is_approve")
    private String is_approve;
    @SerializedName("fans_num")
    private String fansNum;
    @SerializedName("income")
    private String income;
    /**
     * Flags such as is_attention and is_blacklist are strings, so callers must compare text rather
     * than test a boolean.
     */
    @SerializedName("is_blacklist")
    private String is_blacklist;

    /**
     * Returns an empty string for a missing value, unlike the other getters here.
     */
    public String getFill_approve() {
        return fill_approve == null ? "" : fill_approve;
    }

    public void setFill_approve(String fill_approve) {
        this.fill_approve = fill_approve;
    }

    /**
     * Declared below its accessor; Gson binds it by the annotation regardless of position.
     */
    @SerializedName("fill_approve")
    private String fill_approve;

    /**
     * Parses with a fresh Gson each call; a null argument yields null and malformed JSON throws
     * JsonSyntaxException.
     */
    public static MediaPersonalInfo objectFromData(String str) {

        return new Gson().fromJson(str, MediaPersonalInfo.class);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAbstractX() {
        return abstractX;
    }

    public void setAbstractX(String abstractX) {
        this.abstractX = abstractX;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getArticleNum() {
        return articleNum;
    }

    public void setArticleNum(String articleNum) {
        this.articleNum = articleNum;
    }

    public String getApprove() {
        return approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public String getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(String attentionNum) {
        this.attentionNum = attentionNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getIs_approve() {
        return is_approve;
    }

    public void setIs_approve(String is_approve) {
        this.is_approve = is_approve;
    }

    public String getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

    public String getIs_blacklist() {
        return is_blacklist;
    }

    public void setIs_blacklist(String is_blacklist) {
        this.is_blacklist = is_blacklist;
    }
}
