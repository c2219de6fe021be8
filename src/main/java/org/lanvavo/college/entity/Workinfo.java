/*
 * Holds one work item as parsed from server JSON and passed between Android components as a
 * Parcelable. The JSON constructor fills sixteen string fields, some getters expose them under
 * different names, and only is_ignore and the unread count can change afterwards. Flags such as
 * task_status and is_overdue stay as strings and are not converted.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Workinfo extends BaseManager implements Parcelable {
    private String id;
    private String content; // 工作内容
    private String end_time; // 到期时间
    private String message_num; // 未读消息数
    private String latest_msg; // 最后一条消息
    private String current_time; // 用于筛选过期工作
    private String is_ignore; // 屏蔽该条工作
    private String workgroup_id; // 工作组ID
    private String task_status; // 是否完成：0,未完成;1,已完成;
    private String is_overdue; // 是否过期：0,未过期;1,已过期;
    private String post_uid; // 上级ID
    private String post_nickname; // 上级昵称
    private String do_uid; // 下级ID
    private String do_nickname; // 下级昵称
    private String see_uid; // 知会ID
    private String see_nickname; // 知会昵称

    /**
     * A null object leaves all fields null; a JSONException from any read aborts the whole parse
     * and is rethrown as RequestException, so callers never get a partly filled item.
     */
    public Workinfo(JSONObject jObj) throws RequestException {
        if (jObj != null) {
            try {
                id = this.get(jObj, "id");
                content = this.get(jObj, "content");

                end_time = this.get(jObj, "end_time");
                latest_msg = this.get(jObj, "latest_msg");
                message_num = this.get(jObj, "message_num");
                current_time = this.get(jObj, "current_time");
                is_ignore = this.get(jObj, "is_ignore");
                workgroup_id = this.get(jObj, "workgroup_id");
                task_status = this.get(jObj, "task_status");
                is_overdue = this.get(jObj, "is_overdue");
                post_uid = this.get(jObj, "post_uid");
                post_nickname = this.get(jObj, "post_nickname");
                do_uid = this.get(jObj, "do_uid");
                do_nickname = this.get(jObj, "do_nickname");
                see_uid = this.get(jObj, "see_uid");
                see_nickname = this.get(jObj, "see_nickname");
                // Logs the toString summary, id and latest_msg, after every successful parse.
                log_i(this.toString());
            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }


    @Override
    public String toString() {
        return "Workinfo [id=" + id + ",latest_msg =" + latest_msg + "]";
    }

    public String getId() {
        return id;
    }

    /**
     * Returns content; getFinish_time, getLast_msg_content and getUnread_count below likewise
     * return end_time, latest_msg and message_num under other names.
     */
    public String getWork_name() {
        return content;
    }

    public String getFinish_time() {
        return end_time;
    }

    public String getLast_msg_content() {
        return latest_msg;
    }

    public String getUnread_count() {
        return message_num;
    }
    /**
     * Sets message_num to the string 0, not null, so getUnread_count then returns 0 as text; the
     * change is local to this object.
     */
    public void clearUnread_count(){
        message_num = "0";
    }
    public String getcurrent_time() {
        return current_time;
    }

    public String getis_ignore() {
        return is_ignore;
    }

    /**
     * Overwrites the ignore flag with whatever string is given; no value check is made.
     */
    public void setis_ignore(String data) {
         is_ignore = data;
    }

    public String getworkgroup_id() {
        return workgroup_id;
    }

    public String gettask_status() {
        return task_status;
    }
    public String getis_overdue() {
        return is_overdue;
    }
    public String getpost_uid() {
        return post_uid;
    }
    public String getpost_nickname() {
        return post_nickname;
    }

    public String getdo_uid() {
        return do_uid;
    }
    public String getdo_nickname() {
        return do_nickname;
    }
    public String getsee_uid() {
        return see_uid;
    }
    public String getsee_nickname() {
        return see_nickname;
    }


    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order here, with message_num before latest_msg, differs from the JSON read order
        // but must match the private Parcel constructor exactly; swapping two lines on one side
        // would silently exchange those fields after unparcelling.
        parcel.writeString(id);
        parcel.writeString(content);
        parcel.writeString(end_time);
        parcel.writeString(message_num);
        parcel.writeString(latest_msg);
        parcel.writeString(current_time);
        parcel.writeString(is_ignore);
        parcel.writeString(workgroup_id);
        parcel.writeString(task_status);
        parcel.writeString(is_overdue);
        parcel.writeString(post_uid);
        parcel.writeString(post_nickname);
        parcel.writeString(do_uid);
        parcel.writeString(do_nickname);
        parcel.writeString(see_uid);
        parcel.writeString(see_nickname);
    }
    public static final Creator<Workinfo> CREATOR = new Creator<Workinfo>()
    {
        @Override
        public Workinfo createFromParcel(Parcel parcel)
        {
            return new Workinfo(parcel);
        }

        @Override
        public Workinfo[] newArray(int i)
        {
            return new Workinfo[i];
        }
    };
    /**
     * Reached only through CREATOR; reads the sixteen strings back in the order writeToParcel
     * wrote them.
     */
    private Workinfo(Parcel parcel){
        id = parcel.readString();
        content = parcel.readString();
        end_time = parcel.readString();
        message_num = parcel.readString();
        latest_msg = parcel.readString();
        current_time = parcel.readString();
        is_ignore = parcel.readString();
        workgroup_id = parcel.readString();
        task_status = parcel.readString();
        is_overdue = parcel.readString();
        post_uid = parcel.readString();
        post_nickname = parcel.readString();
        do_uid = parcel.readString();
        do_nickname = parcel.readString();
        see_uid = parcel.readString();
        see_nickname = parcel.readString();
    }
}
