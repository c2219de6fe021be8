/*
 * Holds the detail view of a report together with its user list, replies and images. It is built
 * either from a JSON response, where each nested array is turned element by element into UidInfo,
 * ReplyInfo or UpImages objects, or from a WorkList item plus a User whose avatar is copied. Both
 * constructors start the three lists empty, so they are non-null until a setter replaces one.
 * Replies can be appended or put first after construction, while the other two lists are only
 * swapped whole.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class ReportInfo extends BaseManager {
    private String id;
    private String post_uid;
    private String is_image;
    private int week;
    private String content;
    private String post_nickname;
    private String create_time;
    private String is_read;
    private String post_usercode;
    private String post_avatar;
    private String post_corporation;
    private String post_job;
    private String reply_num;
    private String current_time;

    private ArrayList<UidInfo> workreport_user_list;
    private ArrayList<ReplyInfo> reply_list;
    private ArrayList<UpImages> images_list;

    /**
     * A null object yields empty lists and null fields. A JSONException from any lookup or array
     * access is rethrown as RequestException.
     */
    public ReportInfo(JSONObject info) throws RequestException {
        workreport_user_list = new ArrayList<UidInfo>();
        reply_list = new ArrayList<ReplyInfo>();
        images_list = new ArrayList<UpImages>();
        if (info != null) {
            try {
                id = get(info, "id");
                post_uid = get(info, "post_uid");
                is_image = get(info, "is_image");
                week = getInt(info, "week");
                content = get(info, "content");
                post_nickname = get(info, "post_nickname");
                create_time = get(info, "create_time");
                is_read = get(info, "is_read");
                post_usercode = get(info, "post_usercode");
                post_avatar = get(info, "post_avatar");
                post_corporation = get(info, "post_corporation");
                post_job = get(info, "post_job");
                reply_num = get(info, "reply_num");
                current_time = get(info, "current_time");

                // The nested array is read only when the key is present, not JSON null, and
                // non-empty in its text form. Every element must be a JSON object, since each one
                // is cast before being parsed; the same rule holds for the two arrays below.
                if (!info.isNull("workreport_user_list") && get(info, "workreport_user_list").length() > 0) {
                    JSONArray list = info.getJSONArray("workreport_user_list");
                    if (list != null) {
                        for (int index = 0; index < list.length(); index++) {
                            JSONObject obj = (JSONObject) list.get(index);
                            UidInfo item = new UidInfo(obj);
                            workreport_user_list.add(item);
                        }
                    }
                }
                if (!info.isNull("reply_list") && get(info, "reply_list").length() > 0) {
                    JSONArray list = info.getJSONArray("reply_list");
                    if (list != null) {
                        for (int index = 0; index < list.length(); index++) {
                            JSONObject obj = (JSONObject) list.get(index);
                            ReplyInfo item = new ReplyInfo(obj);
                            reply_list.add(item);
                        }
                    }
                }
                if (!info.isNull("images_list") && get(info, "images_list").length() > 0) {
                    JSONArray list = info.getJSONArray("images_list");
                    if (list != null) {
                        for (int index = 0; index < list.length(); index++) {
                            JSONObject obj = (JSONObject) list.get(index);
                            UpImages item = new UpImages(obj);
                            images_list.add(item);
                        }
                    }
                }

                // Logs only the id, through the toString override below.
                log_i(this.toString());
            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }

    /**
     * Maps a WorkList item onto the detail fields: period_summary_val fills is_image, post_uid
     * also fills post_usercode, and reply_num starts at "0". week stays 0, and post_corporation,
     * post_job and current_time stay null. user must be non-null because its avatar is read.
     */
    public ReportInfo(WorkList item, User user) {
        workreport_user_list = new ArrayList<UidInfo>();
        reply_list = new ArrayList<ReplyInfo>();
        images_list = new ArrayList<UpImages>();

        id = String.valueOf(item.id);
        post_uid = item.post_uid;
        is_image = item.period_summary_val;
        content = item.content;
        post_nickname = item.post_nickname;
        create_time = item.create_time;
        // Only the exact status "1" marks the report as read; every other value gives "0".
        if ("1".equals(item.task_status)) {
            is_read = "1";
        } else {
            is_read = "0";
        }
        post_usercode = item.post_uid;
        post_avatar = user.getAvatar();
        reply_num = "0";
    }

    @Override
    public String toString() {
        return "ReportInfo [id=" + id + "]";
    }

    public String getid() {
        return id;
    }

    public String getpost_uid() {
        return post_uid;
    }

    public String getis_image() {
        return is_image;
    }

    public int getweek() {
        return week;
    }

    public String getcontent() {
        return content;
    }

    public String getpost_nickname() {
        return post_nickname;
    }

    public String getcreate_time() {
        return create_time;
    }

    public String getis_read() {
        return is_read;
    }

    public String getpost_usercode() {
        return post_usercode;
    }

    public String getpost_avatar() {
        return post_avatar;
    }

    public String getpost_corporation() {
        return post_corporation;
    }

    public String getpost_job() {
        return post_job;
    }

    public String getreply_num() {
        return reply_num;
    }

    public String getcurrent_time() {
        return current_time;
    }

    public ArrayList<UidInfo> getworkreport_user_list() {
        return workreport_user_list;
    }

    public void setworkreport_user_list(ArrayList<UidInfo> list) {
        workreport_user_list = list;
    }

    public ArrayList<ReplyInfo> getreply_list () {
        return reply_list;
    }

    /**
     * Appends to the end, creating the list first if it is null.
     */
    public void add_reply(ReplyInfo item) {
        if (reply_list == null) {
            reply_list = new ArrayList<ReplyInfo>();
        }
        reply_list.add(item);
    }

    /**
     * Inserts at index 0, so a list [a, b] becomes [item, a, b].
     */
    public void add_reply_first(ReplyInfo item) {
        if (reply_list == null) {
            reply_list = new ArrayList<ReplyInfo>();
        }
        reply_list.add(0, item);
    }

    public ArrayList<UpImages> getimages_list() {
        return images_list;
    }

    public void setimages_list(ArrayList<UpImages> list) {
        images_list = list;
    }

}
