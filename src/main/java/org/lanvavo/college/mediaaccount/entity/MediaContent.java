/*
 * Models one feed item that Gson builds from JSON through objectFromData, with every server field
 * kept as a string bound by @SerializedName. It implements MultiItemEntity so a
 * BaseRecyclerViewAdapterHelper multi-type adapter picks each row's layout from getItemType, and
 * Serializable so whole items can go through Java serialization. The itemtype and clicktype ints
 * have no annotation, so unless the JSON has keys with those exact names they stay 0 until their
 * setters run.
 */
package org.lanvavo.college.mediaaccount.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MediaContent implements MultiItemEntity, Serializable {

    /**
     * Row layout codes stored in itemtype; none is 0, so an item whose itemtype was never set
     * matches none of them.
     */
    public static final int SINGLEIMG = 1;
    public static final int MULTIIMG = 2;
    public static final int BIGIMG = 3;
    public static final int ZF = 4;
    public static final int TEXT = 5;
    /**
     * Action codes for clicktype; they reuse the numbers 1 to 4 of the layout codes, so the two
     * sets must stay in their own fields.
     */
    public static final int CLICKTYPE_TOP = 1;
    public static final int CLICKTYPE_DELETE = 2;
    public static final int CLICKTYPE_COLLECTION = 3;
    public static final int CLICKTYPE_REPORT = 4;


    @SerializedName("id")
    private String id;
    @SerializedName("media_type")
    private String mediaType;
    @SerializedName("type")
    private String type;
    /**
     * Flag values such as this one are strings, not booleans, so checks must compare text.
     */
    @SerializedName("is_collect")
    private String is_collect;

    public String getTransmit_source_type() {
        return transmit_source_type;
    }

    public void setTransmit_source_type(String transmit_source_type) {
        this.transmit_source_type = transmit_source_type;
    }

    public String getTransmit_media_type() {
        return transmit_media_type;
    }

    public void setTransmit_media_type(String transmit_media_type) {
        this.transmit_media_type = transmit_media_type;
    }

    /**
     * Declared after their accessors; Java allows this, and Gson binds them the same way.
     */
    @SerializedName("transmit_media_type")
    private String transmit_media_type;
    @SerializedName("transmit_source_type")
    private String transmit_source_type;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SerializedName("status")
    private String status;

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    /**
     * The blank line below does not detach the annotation; it still binds source_type.
     */
    @SerializedName("source_type")

    private String source_type;

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    @SerializedName("avatar")
    private String avatar;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_type")
    private String userType;
    @SerializedName("title")
    private String title;
    @SerializedName("flow_title")
    private String flowTitle;
    @SerializedName("flow_img")
    private String flowImg;
    @SerializedName("article_time")
    private String articleTime;
    @SerializedName("is_top")
    private String isTop;
    /**
     * Counts come as strings, so any arithmetic on them needs parsing and may meet null when a key
     * is missing.
     */
    @SerializedName("share_num")
    private String shareNum;
    @SerializedName("comment_num")
    private String commentNum;
    @SerializedName("praise_num")
    private String praiseNum;

    public String getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(String is_praise) {
        this.is_praise = is_praise;
    }

    @SerializedName("is_praise")
    private String is_praise;//是否点赞
    @SerializedName("transmit_id")
    private String transmitId;//转发ID
    /**
     * List of strings from the JSON array pic; null when the key is absent.
     */
    @SerializedName("pic")
    private List<String> pic;

    /**
     * Builds a new Gson per call and maps the JSON text onto a fresh instance; null input gives
     * null and malformed text throws JsonSyntaxException.
     */
    public static MediaContent objectFromData(String str) {

        return new Gson().fromJson(str, MediaContent.class);
    }

    /**
     * 列表项类型：SINGLEIMG、MULTIIMG、BIGIMG、ZF、TEXT
     */
    private int itemtype;

    /**
     * The parameter is the row layout code, not the JSON type field held by setType.
     */
    public void setItemtype(int type) {
        this.itemtype = type;
    }

    public int getClicktype() {
        return clicktype;
    }

    public void setClicktype(int clicktype) {
        this.clicktype = clicktype;
    }

    /**
     * Not mapped by annotation; defaults to 0, which matches none of the CLICKTYPE codes.
     */
    private int clicktype;

    /**
     * Adapter entry point for choosing a layout; returns 0 until setItemtype has been called,
     * unless the JSON carried an itemtype key.
     */
    @Override
    public int getItemType() {
        return itemtype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }

    public String getArticleTime() {
        return articleTime;
    }

    public void setArticleTime(String articleTime) {
        this.articleTime = articleTime;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFlowTitle() {
        return flowTitle;
    }

    public void setFlowTitle(String flowTitle) {
        this.flowTitle = flowTitle;
    }

    public String getFlowImg() {
        return flowImg;
    }

    public void setFlowImg(String flowImg) {
        this.flowImg = flowImg;
    }

    public List<String> getPic() {
        return pic;
    }

    public void setPic(List<String> pic) {
        this.pic = pic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


}
