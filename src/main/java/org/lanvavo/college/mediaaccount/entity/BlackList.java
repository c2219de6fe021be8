/*
 * Holds one list entry's ids, time and profile fields, which Gson fills from JSON with each field
 * bound by @SerializedName to its snake_case key. The only constructor takes an argument, so Gson
 * creates instances without running it, and keys absent from the JSON leave their fields null. Two
 * getters, getIsUnbind and getIs_approve, turn null into an empty string; every other getter
 * returns null as is.
 */
package org.lanvavo.college.mediaaccount.entity;

import com.google.gson.annotations.SerializedName;

public class BlackList {

    @SerializedName("id")
    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("blacklist_id")
    private String blacklistId;
    @SerializedName("blacklist_time")
    private String blacklistTime;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("user_name")
    private String userName;
    /**
     * abstract is a Java keyword, so the field takes another name and the annotation keeps the
     * JSON key.
     */
    @SerializedName("abstract")
    private String abstractX;
    @SerializedName("is_approve")
    private String is_approve;

    /**
     * Returns an empty string when no value was set, so callers can compare without a null check.
     */
    public String getIsUnbind() {
        return isUnbind == null ? "" : isUnbind;
    }

    public void setIsUnbind(String isUnbind) {
        this.isUnbind = isUnbind;
    }

    private String isUnbind;

    public BlackList(String isUnbind) {
        this.isUnbind = isUnbind;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBlacklistId() {
        return blacklistId;
    }

    public void setBlacklistId(String blacklistId) {
        this.blacklistId = blacklistId;
    }

    public String getBlacklistTime() {
        return blacklistTime;
    }

    public void setBlacklistTime(String blacklistTime) {
        this.blacklistTime = blacklistTime;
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

    public String getAbstractX() {
        return abstractX;
    }

    public void setAbstractX(String abstractX) {
        this.abstractX = abstractX;
    }

    /**
     * Like getIsUnbind, maps a missing value to an empty string.
     */
    public String getIs_approve() {
        return is_approve == null ? "" : is_approve;
    }

    public void setIs_approve(String is_approve) {
        this.is_approve = is_approve;
    }
}
