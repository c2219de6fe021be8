/*
 * Holds one work report as a Parcelable entity and offers several ways to fill it: explicit
 * argument lists, a JSON object from a request, a WorkList item, or a Parcel. Most constructors
 * also set the inherited category to "7" and derive the inherited sort_time, taking filed_time
 * when is_filed is 1 and a constructor-specific fallback otherwise. The first constructor and the
 * nine-argument one set neither. writeToParcel and Report(Parcel) share one fixed field order, and
 * CREATOR routes unparcelling through Report(Parcel).
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

public class Report extends Work_Common implements Parcelable {
    private String post_uid;
    private String is_image;
    private String content;
    private String post_nickname;
    private String start_time;// 创建时间
    private String week;
    private String create_time;// 创建时间
    /**
     * Read flag. A report built from a WorkList gets 1 only for task_status "1" and 0 otherwise;
     * the JSON and explicit constructors copy whatever value they are given.
     */
    public int is_read;
    private int is_delete;
    private String deal_time;// 默认创建时间
    private String do_uid;
    private String do_nickname;
    private int do_user_num;
    private String read_time_1st;
    private int read_num;
    private String filed_time;// 归档时间
    private String title;//标题
    private String workreport_status;//日报状态
    private String status;//身份状态
    private String add_workmate_uids;
    private String workreport_phone_usernames;
    private String copy_from_uid;
    private String copy_nickname;//日报抄送人（多选）
    private String workgroup_name;
    private String ma_id;

    public Report() {
    }

    /**
     * Builds a report from an explicit field list and copies create_time into start_time as well.
     * It leaves category, sort_time and the fields it has no parameter for, such as week and
     * is_read, untouched, so anything relying on them sees whatever Work_Common holds.
     */
    public Report(int id, String post_uid, String post_nickname, String title,
                  String content,String create_time,
                  String deal_time, String workreport_status,String status, String do_uid, String do_nickname,
                  String copy_from_uid, String copy_nickname,
                  int is_filed, String filed_time,String ma_id) {
        this.id = id;
        this.post_uid = post_uid;
        this.post_nickname = post_nickname;
        this.title = title;
        this.content = content;
        this.create_time = create_time;
        this.start_time = create_time;
        this.deal_time = deal_time;
        this.workreport_status =  workreport_status;
        this.status = status;
        this.do_uid = do_uid;
        this.do_nickname = do_nickname;
        this.copy_from_uid=copy_from_uid;
        this.copy_nickname=copy_nickname;
        this.is_filed = is_filed;
        this.filed_time = filed_time;
        this.ma_id=ma_id;
    }

    /**
     * Builds a report from an explicit field list and derives sort_time from the filing state:
     * is_filed 1 takes filed_time, and any other value, such as 0, takes read_time_1st. Title,
     * status and the copy fields stay null.
     */
    public Report(int id, String post_uid, String is_image, String week,
                  String content, String post_nickname,
                  String start_time, String create_time, int is_read,
                  int is_delete, String deal_time, String do_uid,
                  String do_nickname, int do_user_num, int read_num,
                  String read_time_1st, int is_filed, String filed_time) {
        this.id = id;
        this.post_uid = post_uid;
        this.is_image = is_image;
        this.content = content;
        this.post_nickname = post_nickname;
        this.start_time = start_time;
        this.week = week;
        this.create_time = create_time;
        this.is_read = is_read;
        this.is_delete = is_delete;
        this.deal_time = deal_time;
        this.do_uid = do_uid;
        this.do_nickname = do_nickname;
        this.do_user_num = do_user_num;
        this.read_time_1st = read_time_1st;
        this.read_num = read_num;
        this.is_filed = is_filed;
        this.filed_time = filed_time;
        if (is_filed == 1) {
            this.sort_time = filed_time;
        } else {
            this.sort_time = read_time_1st;
        }
        category = "7";
    }

    /**
     * Uses the same sort_time derivation as the constructor above and adds title,
     * workreport_status, status and the two copy fields. For example, is_filed 0 with
     * read_time_1st "T" leaves sort_time as "T".
     */
    public Report(int id, String post_uid, String is_image, String week,
                  String content, String post_nickname,
                  String start_time, String create_time, int is_read,
                  int is_delete, String deal_time, String do_uid,
                  String do_nickname, int do_user_num, int read_num,
                  String read_time_1st, int is_filed, String filed_time,
                  String title,  String workreport_status, String status,String copy_from_uid,String copy_nickname) {
        this.id = id;
        this.post_uid = post_uid;
        this.is_image = is_image;
        this.content = content;
        this.post_nickname = post_nickname;
        this.start_time = start_time;
        this.week = week;
        this.create_time = create_time;
        this.is_read = is_read;
        this.is_delete = is_delete;
        this.deal_time = deal_time;
        this.do_uid = do_uid;
        this.do_nickname = do_nickname;
        this.do_user_num = do_user_num;
        this.read_time_1st = read_time_1st;
        this.read_num = read_num;
        this.is_filed = is_filed;
        this.filed_time = filed_time;
        if (is_filed == 1) {
            this.sort_time = filed_time;
        } else {
            this.sort_time = read_time_1st;
        }
        this.title = title;
        this.workreport_status = workreport_status;
        this.status = status;
        this.copy_from_uid=copy_from_uid;
        this.copy_nickname=copy_nickname;
        category = "7";
    }
    /**
     * Builds a minimal report from nine values. Every other field is left unassigned, so
     * start_time stays null, is_read stays 0, and category and sort_time are not set here.
     */
    public Report(int id, String post_uid, String title, String workreport_status,
                  String copy_from_uid,String content,String post_nickname,String workgroup_name,
                  String create_time) {
        this.id = id;
        this.post_uid = post_uid;
        this.title = title;
        this.workreport_status = workreport_status;
        this.copy_from_uid = copy_from_uid;
        this.content= content;
        this.post_nickname = post_nickname;
        this.workgroup_name=workgroup_name;
        this.create_time=create_time;


    }
    /**
     * Parses a report through the inherited get and getInt helpers. A null object leaves every
     * field at its default without throwing, and a JSONException from any lookup is rethrown as
     * RequestException.
     */
    public Report(JSONObject info) throws RequestException {
        try {
            if (info != null) {
                id = getInt(info, "id");
                post_uid = get(info, "post_uid");
                is_image = get(info, "is_image");
                week = get(info, "week");
                content = get(info, "content");
                post_nickname = get(info, "post_nickname");
                workgroup_name = get(info, "workgroup_name");
                title = get(info, "title");
                workreport_status = get(info, "workreport_status");
                copy_from_uid = get(info, "copy_from_uid");
                copy_nickname = get(info, "copy_nickname");
                status = get(info, "status");
                // When the status lookup returns null, user_identity is tried as a second source
                // for the same field.
                if (status == null) {
                    status = get(info, "user_identity");
                }
                start_time = get(info, "create_time");
                create_time = get(info, "create_time");
                is_read = getInt(info, "is_read");
                is_delete = getInt(info, "is_delete");
                deal_time = get(info, "deal_time");
                do_uid = get(info, "do_uid");
                do_nickname = get(info, "do_nickname");
                do_user_num = getInt(info, "do_user_num");
                read_time_1st = get(info, "read_time_1st");
                read_num = getInt(info, "read_num");
                is_filed = getInt(info, "is_filed");
                filed_time = get(info, "filed_time");
                add_workmate_uids = get(info, "add_workmate_uids");
                workreport_phone_usernames = get(info, "workreport_phone_usernames");
                ma_id = get(info, "ma_id");
                
                category = "7";

                // A missing, empty or zero-leading deal_time falls back to create_time. For
                // example, deal_time "" with create_time "C" ends as "C", while any value not
                // starting with "0" is kept.
                if (deal_time == null || deal_time.length() == 0 || deal_time.startsWith("0")) {
                    deal_time = create_time;
                }

                // Unlike the explicit constructors, the non-filed fallback here is create_time
                // rather than read_time_1st.
                if (is_filed == 1) {
                    this.sort_time = filed_time;
                } else {
                    this.sort_time = create_time;
                }
            }
        } catch (JSONException e) {
            throw new RequestException(e);
        }
    }

    /**
     * Converts a WorkList item into a report and renames several fields on the way. finish_time
     * becomes week, start_time also fills read_time_1st, the multi_ counters become do_user_num
     * and read_num, and the period_summary fields become title and status.
     */
    public Report(WorkList item) {
        id = item.id;
        post_uid = item.post_uid;
        content = item.content;
        post_nickname = item.post_nickname;
        start_time = item.start_time;
        week = item.finish_time;
        create_time = item.create_time;
        // Only the exact string "1" counts as read; null, "0" or any other status gives 0.
        if ("1".equals(item.task_status)) {
            is_read = 1;
        } else {
            is_read = 0;
        }
        deal_time = item.deal_time;
        do_uid = item.do_uid;
        do_nickname = item.do_nickname;
        do_user_num = item.multi_do_user_num;
        read_time_1st = item.start_time;
        read_num = item.multi_finish_num;
        is_filed = item.is_filed;
        filed_time = item.filed_time;
        if (is_filed == 1) {
            this.sort_time = filed_time;
        } else {
            // This is a three-step choice: filed_time when filed, else read_time_1st when isNull
            // does not flag it, else the item's create_time. For example, is_filed 0 with a
            // read_time_1st that isNull flags falls through to create_time.
            if (!isNull(read_time_1st)) {
                this.sort_time = read_time_1st;
            } else {
                this.sort_time = item.create_time;
            }
        }
        local_create_time = item.local_create_time;

        category = "7";
        // String.valueOf turns the task id into text, so an id of 42 is stored as "42".
        copy_from_uid =String.valueOf(item.multi_task_id);
        copy_nickname=item.ccname;

        title=item.period_summary_name;
        workreport_status = item.task_status;
        status = item.period_summary_val;
    }

    public int getId() {
        return id;
    }

    public String getpost_uid() {
        return post_uid;
    }

    public String getis_image() {
        return is_image;
    }

    public String getweek() {
        return week;
    }

    public String getcontent() {
        return content;
    }

    public String getpost_nickname() {
        return post_nickname;
    }

    public String getstart_time() {
        return start_time;
    }

    /**
     * Returns create_time. It matches start_time for JSON-built reports but can differ for the
     * other constructors.
     */
    public String getcreate_time() {
        return create_time;
    }

    public int getis_read() {
        return is_read;
    }

    public int getis_delete() {
        return is_delete;
    }

    public String getdeal_time() {
        return deal_time;
    }

    public String getdo_uid() {
        return do_uid;
    }

    public String getdo_nickname() {
        return do_nickname;
    }

    public int getdo_user_num() {
        return do_user_num;
    }

    public String getread_time_1st() {
        return read_time_1st;
    }

    public int getread_num() {
        return read_num;
    }

    public String getfiled_time() {
        return filed_time;
    }

    public void setfiled_time(String filed_time) {
        this.filed_time = filed_time;
    }

    public String getAdd_workmate_uids() {
        return add_workmate_uids;
    }

    public void setAdd_workmate_uids(String add_workmate_uids) {
        this.add_workmate_uids = add_workmate_uids;
    }

    public String getWorkreport_phone_usernames() {
        return workreport_phone_usernames;
    }

    public void setWorkreport_phone_usernames(String workreport_phone_usernames) {
        this.workreport_phone_usernames = workreport_phone_usernames;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWorkreport_status() {
        return workreport_status;
    }

    public void setWorkreport_status(String workreport_status) {
        this.workreport_status = workreport_status;
    }

    public String getCopy_from_uid() {
        return copy_from_uid;
    }

    public void setCopy_from_uid(String copy_from_uid) {
        this.copy_from_uid = copy_from_uid;
    }



    public String getWorkgroup_name() {
        return workgroup_name;
    }

    public void setWorkgroup_name(String workgroup_name) {
        this.workgroup_name = workgroup_name;
    }

    public String getCopy_nickname() {
        return copy_nickname;
    }

    public void setCopy_nickname(String copy_nickname) {
        this.copy_nickname = copy_nickname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMa_id() {
        return ma_id;
    }

    public void setMa_id(String ma_id) {
        this.ma_id = ma_id;
    }

    /**
     * Returns 0, declaring no special objects such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match Report(Parcel) exactly. id, is_filed, sort_time, category and
     * local_create_time are written last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.post_uid);
        dest.writeString(this.is_image);
        dest.writeString(this.week);
        dest.writeString(this.title);
        dest.writeString(this.workreport_status);
        dest.writeString(this.copy_from_uid);
        dest.writeString(this.copy_nickname);
        dest.writeString(this.status);
        dest.writeString(this.content);
        dest.writeString(this.post_nickname);
        dest.writeString(this.workgroup_name);
        dest.writeString(this.create_time);
        dest.writeInt(this.is_read);
        dest.writeInt(this.is_delete);
        dest.writeString(this.start_time);
        dest.writeString(this.do_uid);
        dest.writeString(this.do_nickname);
        dest.writeInt(this.do_user_num);
        dest.writeString(this.read_time_1st);
        dest.writeInt(this.read_num);
        dest.writeString(this.deal_time);
        dest.writeString(this.filed_time);
        dest.writeString(this.add_workmate_uids);
        dest.writeString(this.workreport_phone_usernames);
        dest.writeString(this.ma_id);
        dest.writeInt(this.id);
        dest.writeInt(this.is_filed);
        dest.writeString(this.sort_time);
        dest.writeString(this.category);
        dest.writeLong(this.local_create_time);
    }

    /**
     * Restores a report written by writeToParcel, reading each value with the matching type.
     * Reading a string where an int was written would shift every later field.
     */
    protected Report(Parcel in) {
        this.post_uid = in.readString();
        this.is_image = in.readString();
        this.week = in.readString();
        this.title = in.readString();
        this.workreport_status = in.readString();
        this.copy_from_uid = in.readString();
        this.copy_nickname = in.readString();
        this.status = in.readString();
        this.content = in.readString();
        this.post_nickname = in.readString();
        this.workgroup_name = in.readString();
        this.create_time = in.readString();
        this.is_read = in.readInt();
        this.is_delete = in.readInt();
        this.start_time = in.readString();
        this.do_uid = in.readString();
        this.do_nickname = in.readString();
        this.do_user_num = in.readInt();
        this.read_time_1st = in.readString();
        this.read_num = in.readInt();
        this.deal_time = in.readString();
        this.filed_time = in.readString();
        this.add_workmate_uids = in.readString();
        this.workreport_phone_usernames = in.readString();
        this.ma_id = in.readString();
        this.id = in.readInt();
        this.is_filed = in.readInt();
        this.sort_time = in.readString();
        this.category = in.readString();
        this.local_create_time = in.readLong();
    }

    /**
     * Parcel-based creation goes through this creator. newArray returns an array whose slots are
     * all null.
     */
    public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel source) {
            return new Report(source);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
}
