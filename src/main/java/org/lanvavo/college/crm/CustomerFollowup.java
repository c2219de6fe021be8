/*
 * Holds one customer follow-up entry for a follow-up list, filled either from a server JSON object
 * or from explicit values, and exposes each field through a getter and setter. The JSON
 * constructor reads its keys through the get and getInt helpers inherited from BaseManager. It
 * turns the integer flags red_point and is_overdued into booleans that are true only for the value
 * 1. A JSONException raised while reading is rethrown as a RequestException, so a caller parsing
 * many entries can skip a single bad one.
 */
package org.lanvavo.college.crm;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class CustomerFollowup extends BaseManager {
    private String avatar_small;
    private String phone_mobile;
    private String phone_nickname;
    private String avatar;
    private String id;
    private String company_id;
    /**
     * Filled from red_point by the JSON constructor; 1 gives true, and any other value, such as 0
     * or 2, gives false.
     */
    private boolean showpoint;//是否显示小红点
    private String tips;
    private String title;
    private String time;

    /**
     * Same rule as showpoint, read from the is_overdued key.
     */
    private boolean is_overdued;//逾期
    private String type;
    /**
     * Stored as the server sends it; the list adapter turns each '-' into '.' before showing it.
     */
    private String follow_up_time;//最后一次跟进时间
    private String next_follow_up_time_content;

    /**
     * A null object leaves every field at its default: null strings and false flags. phone_mobile
     * and company_id are never read here, so they stay null for objects built from JSON.
     */
    public CustomerFollowup(JSONObject object) throws RequestException {
        if (object != null) {
            try {
                id = get(object, "id");
                // phone_nickname and title are both read from the "name" key, so right after
                // construction they hold the same text.
                phone_nickname = get(object, "name");
                avatar = get(object, "avatar");
                avatar_small = get(object, "avatar_thumb");
                // For example, "red_point": 1 sets showpoint to true, and "red_point": 0 leaves it
                // false.
                showpoint = getInt(object, "red_point") == 1;
                tips = get(object, "follow_up_content");
                title = get(object, "name");
                time = get(object, "un_follow_day_content");//未跟进时间
                is_overdued = getInt(object, "is_overdued") == 1;
                type = get(object, "type");
                follow_up_time = get(object, "follow_up_time");
                next_follow_up_time_content = get(object, "next_follow_up_content");//下一次跟进日期内容
            } catch (JSONException e) {
                // Wrapping the parse error lets the list activity catch RequestException for each
                // item and keep going with the rest.
                throw new RequestException(e);
            }
        }
    }

    public String getNext_follow_up_time_content() {
        return next_follow_up_time_content;
    }

    public void setNext_follow_up_time_content(String next_follow_up_time_content) {
        this.next_follow_up_time_content = next_follow_up_time_content;
    }

    public String getFollow_up_time() {
        return follow_up_time;
    }

    public void setFollow_up_time(String follow_up_time) {
        this.follow_up_time = follow_up_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The getter keeps the field's name instead of the usual isXxx form.
     */
    public boolean is_overdued() {
        return is_overdued;
    }

    public void setIs_overdued(boolean is_overdued) {
        this.is_overdued = is_overdued;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    /**
     * Sets only the first ten fields. is_overdued stays false and type, follow_up_time and
     * next_follow_up_time_content stay null until their setters are called.
     */
    public CustomerFollowup(String avatar_small, String phone_mobile, String phone_nickname, String avatar, String id, String company_id, boolean showpoint, String tips, String title, String time) {
        this.avatar_small = avatar_small;
        this.phone_mobile = phone_mobile;
        this.phone_nickname = phone_nickname;
        this.avatar = avatar;
        this.id = id;
        this.company_id = company_id;
        this.showpoint = showpoint;
        this.tips = tips;
        this.title = title;
        this.time = time;

    }

    /**
     * Leaves every field at its default, so the object is filled only through the setters.
     */
    public CustomerFollowup() {

    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public String getPhone_mobile() {
        return phone_mobile;
    }

    public void setPhone_mobile(String phone_mobile) {
        this.phone_mobile = phone_mobile;
    }

    public String getPhone_nickname() {
        return phone_nickname;
    }

    public void setPhone_nickname(String phone_nickname) {
        this.phone_nickname = phone_nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isShowpoint() {
        return showpoint;
    }

    public void setShowpoint(boolean showpoint) {
        this.showpoint = showpoint;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
