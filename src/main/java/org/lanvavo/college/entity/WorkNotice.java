/*
 * Holds one reminder entry that can be built from server JSON, from three shortcut constructors
 * for particular notice types, or from all ten fields at once, and that travels between Android
 * components as a Parcelable. Most paths fill unused fields with empty strings rather than null,
 * and notice_type tells a reader which fields matter. The Parcel writer and the private Parcel
 * constructor handle the same ten strings in the same order, so adding a field means changing
 * both.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class WorkNotice extends BaseManager implements Parcelable {
    public String id;
    public String post_uid;
    public String start_time; // 开始时间
    public String end_time;	// 结束时间
    public String period_summary_val; // 周期提醒内容值
    public String content;	// 印象笔记备注
    public String post_nickname;	// 上级昵称
    public String summary_notice_time; // 时间提醒时间
    public String notice_type; //. 1.周期提醒 2.工作提醒 3 绩效提醒 4.时间提醒 5.发送周期总结 6.发送工作总结 7.发送绩效 8.备忘录 9.未阅读消息  10外出登记
    public String back2;

    public WorkNotice(JSONObject jObj) throws RequestException {
        try {
            if (jObj != null) {
                id = this.get(jObj, "id");
                // When get yields null for id, the workid key is tried, so both payload shapes
                // fill the same field; if both are absent id stays null.
                if (id == null) id = this.get(jObj, "workid");
                // Unlike id and content, these fields are replaced by an empty string when absent,
                // so display code can use them without null checks.
                post_uid = this.get(jObj, "post_uid");
                if (post_uid == null) post_uid = "";
                start_time = this.get(jObj, "remind_start_time");
                if (start_time == null) start_time = "";
                end_time = this.get(jObj, "remind_end_time");
                if (end_time == null) end_time = "";
                period_summary_val = this.get(jObj, "period_summary_val");
                if (period_summary_val == null) period_summary_val = "";
                content = this.get(jObj, "content");
                // content falls back to workcontent and, unlike its neighbours, gets no
                // empty-string default.
                if (content == null) content = this.get(jObj, "workcontent");
                post_nickname = this.get(jObj, "post_nickname");
                if (post_nickname == null) post_nickname = "";
                summary_notice_time = this.get(jObj, "summary_notice_time");
                if (summary_notice_time == null) summary_notice_time = "";
                notice_type = this.get(jObj, "notice_type");
                // Without notice_type the category decides: category 2 becomes type 10, the same
                // type the outing-registration constructor sets, and anything else becomes an
                // empty string; for example a payload with workid and category 2 yields id from
                // workid and notice_type 10.
                if (notice_type == null) {
                    if (this.getInt(jObj, "category") == 2) notice_type = "10";
                    else notice_type = "";
                }
                // back2 is never read from JSON, so parsed notices always carry an empty back2.
                back2 = "";
                log_i(this.toString());
            }
        } catch (JSONException e) {
            throw new RequestException(e);
        }
    }

    /**
     * 时间提醒类型去顶
     */
    public WorkNotice(String id, String sumNoticeTime, String content) {
        // Builds a type 4 notice; every field not passed in becomes an empty string.
        this.id = id;
        this.content = content;
        this.notice_type = "4";
        this.summary_notice_time = sumNoticeTime;
        period_summary_val = "";
        post_uid = "";
        start_time = "";
        end_time = "";
        post_nickname = "";
        back2 = "";
    }

    /**
     * 外出登记类型去顶
     */
    public WorkNotice(String id, String postUid, String start_time, String end_time, String content, String post_nickname) {
        // Builds a type 10 notice from the caller's outing fields and empties the summary fields.
        this.id = id;
        this.post_uid = postUid;
        this.start_time = start_time;
        this.end_time = end_time;
        this.content = content;
        this.post_nickname = post_nickname;
        notice_type = "10";
        period_summary_val = "";
        summary_notice_time = "";
        back2 = "";
    }


    /**
     * 周期总结类型去顶
     */
    public WorkNotice(String id, String periodStr, String content, String sumNoticeTime, String type) {
        // Unlike the two shortcuts above, the caller supplies notice_type, so this one serves any
        // type that uses period_summary_val and summary_notice_time.
        this.id = id;
        this.period_summary_val = periodStr;
        this.content = content;
        this.summary_notice_time = sumNoticeTime;
        this.notice_type = type;
        post_uid = "";
        start_time = "";
        end_time = "";
        post_nickname = "";
        back2 = "";
    }

    /**
     * Copies all ten values as given, with no empty-string defaults, so nulls passed in stay null.
     */
    public WorkNotice(String id, String postUid, String start_time, String end_time, String period_summary_val, String content, String post_nickname, String summary_notice_time, String notice_type, String back2) {
        this.id = id;
        this.post_uid = postUid;
        this.start_time = start_time;
        this.end_time = end_time;
        this.period_summary_val = period_summary_val;
        this.content = content;
        this.post_nickname = post_nickname;
        this.summary_notice_time = summary_notice_time;
        this.notice_type = notice_type;
        this.back2 = back2;
    }

    @Override
    public String toString() {
        return "WorkNotice group_id=" + id + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must stay identical to the read order in the private Parcel constructor; a
        // mismatch would silently shift values into the wrong fields.
        parcel.writeString(id);
        parcel.writeString(post_uid);
        parcel.writeString(start_time);
        parcel.writeString(end_time);
        parcel.writeString(period_summary_val);
        parcel.writeString(content);
        parcel.writeString(post_nickname);
        parcel.writeString(summary_notice_time);
        parcel.writeString(notice_type);
        parcel.writeString(back2);
    }

    public static final Creator<WorkNotice> CREATOR = new Creator<WorkNotice>()
    {
        @Override
        public WorkNotice createFromParcel(Parcel parcel)
        {
            return new WorkNotice(parcel);
        }

        @Override
        public WorkNotice[] newArray(int i)
        {
            return new WorkNotice[i];
        }
    };

    /**
     * Reached only through CREATOR, it reads the ten strings back in the order writeToParcel wrote
     * them.
     */
    private WorkNotice(Parcel parcel){
        id = parcel.readString();
        post_uid = parcel.readString();
        start_time = parcel.readString();
        end_time = parcel.readString();
        period_summary_val = parcel.readString();
        content = parcel.readString();
        post_nickname = parcel.readString();
        summary_notice_time = parcel.readString();
        notice_type = parcel.readString();
        back2 = parcel.readString();
    }



}
