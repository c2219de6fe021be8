/*
 * Holds the payload of a custom message as 56 string fields, filled either from JSON text through
 * the inherited get helper or from an Android Parcel. The JSON constructor copies each key into
 * the field of the same name through that field's setter. The Parcel constructor and writeToParcel
 * instead move the same 56 fields directly, in one fixed order that both sides must share. CREATOR
 * lets the platform rebuild instances from a parcel. Apart from parsing and parceling, the class
 * consists of accessors that do no checking.
 */
package org.lanvavo.college.rongIM.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

/**
 * <p>消息相关工具类</p>
 *
 */
public class ExMessageUtils extends BaseManager implements Parcelable {

    /**
     * First field written to and read from the parcel. The declaration order of all 56 fields
     * matches the order used by writeToParcel and by the Parcel constructor, so a new field should
     * be added at the same position in all three places.
     */
    private String category;
    private String notice_id;
    private String create_uid;
    private String title;
    private String content;
    private String create_nickname;
    private String create_time;
    private String workid;
    private String workcontent;
    private String task_news_type;
    private String post_nickname;
    private String user_id;
    private String user_nickname;
    private String user_avatar;
    private String user_mobile;
    private String user_code;
    private String user_job;
    private String user_company;
    private String workgroup_id;
    private String workgroup_name;
    private String workgroup_avatar;
    private String workgroup_code;
    private String workgroup_location;
    private String group_type;
    private String company_name;
    private String company_id;
    private String parent_id;
    private String cmd_action;
    private String approve_id;
    private String approve_title;
    private String approve_content;
    private String approve_canceled;
    private String share_note_id;
    private String note_content;
    private String note_title;
    private String workreport_id;
    private String workreport_content;
    private String multi_task_id;
    private String attachment_type;
    private String second_line;
    private String notify_title;
    private String notify_content;
    private String okr_id;
    private String okr_objective;
    private String okr_result;
    private String vote_id;
    private String vote_title;
    private String vote_content;
    private String report_title;
    private String reportShareURL;
    private String lesson_id;
    private String lesson_title;
    private String lesson_img;
    private String lesson_subtitle;
    private String lesson_buyed;
    /**
     * Last of the 56 fields, and also the last string in the parcel; a field appended after it
     * must be written and read after it as well.
     */
    private String lesson_type;

    /**
     * Parses json once, then copies each key into its field through that field's setter. All of
     * this sits in one try block. If the text is not valid JSON, the JSONObject constructor throws
     * before any setter runs, so every field stays null. If a JSONException is thrown later,
     * copying stops at that key: a failure on task_news_type, for example, leaves category through
     * workcontent set and every later field at its default null. Callers get a partly filled or
     * empty object, never an exception of this type.
     */
    public ExMessageUtils(String json){
        JSONObject jobj;
        try {
            jobj = new JSONObject(json);

            //添加属性
            this.setCategory(this.get(jobj, "category"));
            this.setNotice_id(this.get(jobj, "notice_id"));
            this.setCreate_uid(this.get(jobj, "create_uid"));
            this.setTitle(this.get(jobj, "title"));
            this.setContent(this.get(jobj, "content"));
            this.setCreate_nickname(this.get(jobj, "create_nickname"));
            this.setCreate_time(this.get(jobj, "create_time"));
            this.setWorkid(this.get(jobj, "workid"));
            this.setWorkcontent(this.get(jobj, "workcontent"));
            this.setTask_news_type(this.get(jobj, "task_news_type"));
            this.setPost_nickname(this.get(jobj, "post_nickname"));
            this.setUser_id(this.get(jobj, "user_id"));
            this.setUser_nickname(this.get(jobj, "user_nickname"));
            this.setUser_avatar(this.get(jobj, "user_avatar"));
            this.setUser_mobile(this.get(jobj, "user_mobile"));
            this.setUser_code(this.get(jobj, "user_code"));
            this.setUser_job(this.get(jobj, "user_job"));
            this.setUser_company(this.get(jobj, "user_company"));
            this.setWorkgroup_id(this.get(jobj, "workgroup_id"));
            this.setWorkgroup_name(this.get(jobj, "workgroup_name"));
            this.setWorkgroup_avatar(this.get(jobj, "workgroup_avatar"));
            this.setWorkgroup_code(this.get(jobj, "workgroup_code"));
            this.setWorkgroup_location(this.get(jobj, "workgroup_location"));
            this.setGroup_type(this.get(jobj, "group_type"));
            this.setCompany_name(this.get(jobj, "company_name"));
            this.setCompany_id(this.get(jobj, "company_id"));
            this.setParent_id(this.get(jobj, "parent_id"));
            this.setCmd_action(this.get(jobj, "cmd_action"));
            this.setApprove_id(this.get(jobj, "approve_id"));
            this.setApprove_title(this.get(jobj, "approve_title"));
            this.setApprove_content(this.get(jobj, "approve_content"));
            this.setApprove_canceled(this.get(jobj, "approve_canceled"));
            this.setShare_note_id(this.get(jobj, "share_note_id"));
            this.setNote_content(this.get(jobj, "note_content"));
            this.setNote_title(this.get(jobj, "note_title"));
            this.setWorkreport_id(this.get(jobj, "workreport_id"));
            this.setWorkreport_content(this.get(jobj, "workreport_content"));
            this.setMulti_task_id(this.get(jobj, "multi_task_id"));
            this.setAttachment_type(this.get(jobj, "attachment_type"));
            this.setSecond_line(this.get(jobj, "second_line"));
            // The setters run independently of one another, so their order here does not matter.
            // notify_content is set before notify_title here, the reverse of their order in the
            // parcel, and that is harmless.
            this.setNotify_content(this.get(jobj, "notify_content"));
            this.setNotify_title(this.get(jobj, "notify_title"));
            this.setOkr_id(this.get(jobj, "okr_id"));
            this.setOkr_objective(this.get(jobj, "okr_objective"));
            this.setOkr_result(this.get(jobj, "okr_result"));
            this.setVote_id(this.get(jobj, "vote_id"));
            this.setVote_title(this.get(jobj, "vote_title"));
            this.setVote_content(this.get(jobj, "vote_content"));
            this.setReport_title(this.get(jobj, "report_title"));
            // This key and its field use camel case, unlike the other keys. A payload that spelled
            // it report_share_url would not fill this field.
            this.setReportShareURL(this.get(jobj,"reportShareURL"));
            this.setLesson_id(this.get(jobj,"lesson_id"));
            this.setLesson_title(this.get(jobj, "lesson_title"));
            this.setLesson_img(this.get(jobj, "lesson_img"));
            this.setLesson_subtitle(this.get(jobj,"lesson_subtitle"));
            this.setLesson_buyed(this.get(jobj, "lesson_buyed"));
            this.setLesson_type(this.get(jobj, "lesson_type"));

        } catch (JSONException e) {
            // The exception is only logged. The constructor still returns normally, keeping
            // whatever fields were set before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Getters return the stored reference unchanged. It is null when the key was never copied, for
     * example after a parse failure, so callers should check before using it.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Setters replace the value without any check. The JSON constructor goes through them too, so
     * any validation added to a setter also runs during parsing.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public String getCreate_uid() {
        return create_uid;
    }

    public void setCreate_uid(String create_uid) {
        this.create_uid = create_uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_nickname() {
        return create_nickname;
    }

    public void setCreate_nickname(String create_nickname) {
        this.create_nickname = create_nickname;
    }

    /**
     * Kept exactly as the text from the payload. Nothing here parses it into a date or a number.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getWorkcontent() {
        return workcontent;
    }

    public void setWorkcontent(String workcontent) {
        this.workcontent = workcontent;
    }

    public String getTask_news_type() {
        return task_news_type;
    }

    public void setTask_news_type(String task_news_type) {
        this.task_news_type = task_news_type;
    }

    public String getPost_nickname() {
        return post_nickname;
    }

    public void setPost_nickname(String post_nickname) {
        this.post_nickname = post_nickname;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getUser_job() {
        return user_job;
    }

    public void setUser_job(String user_job) {
        this.user_job = user_job;
    }

    public String getUser_company() {
        return user_company;
    }

    public void setUser_company(String user_company) {
        this.user_company = user_company;
    }

    public String getWorkgroup_id() {
        return workgroup_id;
    }

    public void setWorkgroup_id(String workgroup_id) {
        this.workgroup_id = workgroup_id;
    }

    public String getWorkgroup_name() {
        return workgroup_name;
    }

    public void setWorkgroup_name(String workgroup_name) {
        this.workgroup_name = workgroup_name;
    }

    public String getWorkgroup_avatar() {
        return workgroup_avatar;
    }

    public void setWorkgroup_avatar(String workgroup_avatar) {
        this.workgroup_avatar = workgroup_avatar;
    }

    public String getWorkgroup_code() {
        return workgroup_code;
    }

    public void setWorkgroup_code(String workgroup_code) {
        this.workgroup_code = workgroup_code;
    }

    public String getWorkgroup_location() {
        return workgroup_location;
    }

    public void setWorkgroup_location(String workgroup_location) {
        this.workgroup_location = workgroup_location;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getCmd_action() {
        return cmd_action;
    }

    public void setCmd_action(String cmd_action) {
        this.cmd_action = cmd_action;
    }

    public String getApprove_id() {
        return approve_id;
    }

    public void setApprove_id(String approve_id) {
        this.approve_id = approve_id;
    }

    public String getApprove_title() {
        return approve_title;
    }

    public void setApprove_title(String approve_title) {
        this.approve_title = approve_title;
    }

    public String getApprove_content() {
        return approve_content;
    }

    public void setApprove_content(String approve_content) {
        this.approve_content = approve_content;
    }

    /**
     * Returned as raw text, not as a boolean. Deciding what counts as cancelled is left to the
     * caller.
     */
    public String getApprove_canceled() {
        return approve_canceled;
    }

    public void setApprove_canceled(String approve_canceled) {
        this.approve_canceled = approve_canceled;
    }

    public String getShare_note_id() {
        return share_note_id;
    }

    public void setShare_note_id(String share_note_id) {
        this.share_note_id = share_note_id;
    }

    public String getNote_content() {
        return note_content;
    }

    public void setNote_content(String note_content) {
        this.note_content = note_content;
    }

    public String getNote_title() {
        return note_title;
    }

    public void setNote_title(String note_title) {
        this.note_title = note_title;
    }

    public String getWorkreport_id() {
        return workreport_id;
    }

    public void setWorkreport_id(String workreport_id) {
        this.workreport_id = workreport_id;
    }

    public String getWorkreport_content() {
        return workreport_content;
    }

    public void setWorkreport_content(String workreport_content) {
        this.workreport_content = workreport_content;
    }

    public String getMulti_task_id() {
        return multi_task_id;
    }

    public void setMulti_task_id(String multi_task_id) {
        this.multi_task_id = multi_task_id;
    }

    public String getAttachment_type() {
        return attachment_type;
    }

    public void setAttachment_type(String attachment_type) {
        this.attachment_type = attachment_type;
    }

    public String getSecond_line() {
        return second_line;
    }

    public void setSecond_line(String second_line) {
        this.second_line = second_line;
    }

    public String getNotify_title() {
        return notify_title;
    }

    public void setNotify_title(String notify_title) {
        this.notify_title = notify_title;
    }

    public String getNotify_content() {
        return notify_content;
    }

    public void setNotify_content(String notify_content) {
        this.notify_content = notify_content;
    }

    public String getOkr_id() {
        return okr_id;
    }

    public void setOkr_id(String okr_id) {
        this.okr_id = okr_id;
    }

    public String getOkr_objective() {
        return okr_objective;
    }

    public void setOkr_objective(String okr_objective) {
        this.okr_objective = okr_objective;
    }

    public String getOkr_result() {
        return okr_result;
    }

    public void setOkr_result(String okr_result) {
        this.okr_result = okr_result;
    }

    public String getVote_id() {
        return vote_id;
    }

    public void setVote_id(String vote_id) {
        this.vote_id = vote_id;
    }

    public String getVote_title() {
        return vote_title;
    }

    public void setVote_title(String vote_title) {
        this.vote_title = vote_title;
    }

    public String getVote_content() {
        return vote_content;
    }

    public void setVote_content(String vote_content) {
        this.vote_content = vote_content;
    }

    public String getReport_title() {
        return report_title;
    }

    public void setReport_title(String report_title) {
        this.report_title = report_title;
    }

    public String getReportShareURL() {
        return reportShareURL;
    }

    public void setReportShareURL(String reportShareURL) {
        this.reportShareURL = reportShareURL;
    }

    public String getLesson_id() {
        return lesson_id;
    }

    public void setLesson_id(String lesson_id) {
        this.lesson_id = lesson_id;
    }

    public String getLesson_title() {
        return lesson_title;
    }

    public void setLesson_title(String lesson_title) {
        this.lesson_title = lesson_title;
    }

    public String getLesson_img() {
        return lesson_img;
    }

    public void setLesson_img(String lesson_img) {
        this.lesson_img = lesson_img;
    }

    public String getLesson_subtitle() {
        return lesson_subtitle;
    }

    public void setLesson_subtitle(String lesson_subtitle) {
        this.lesson_subtitle = lesson_subtitle;
    }

    /**
     * Also raw text with no conversion. Any comparison against a flag value happens in the caller.
     */
    public String getLesson_buyed() {
        return lesson_buyed;
    }

    public void setLesson_buyed(String lesson_buyed) {
        this.lesson_buyed = lesson_buyed;
    }

    public String getLesson_type() {
        return lesson_type;
    }

    public void setLesson_type(String lesson_type) {
        this.lesson_type = lesson_type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.notice_id);
        dest.writeString(this.create_uid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.create_nickname);
        dest.writeString(this.create_time);
        dest.writeString(this.workid);
        dest.writeString(this.workcontent);
        dest.writeString(this.task_news_type);
        dest.writeString(this.post_nickname);
        dest.writeString(this.user_id);
        dest.writeString(this.user_nickname);
        dest.writeString(this.user_avatar);
        dest.writeString(this.user_mobile);
        dest.writeString(this.user_code);
        dest.writeString(this.user_job);
        dest.writeString(this.user_company);
        dest.writeString(this.workgroup_id);
        dest.writeString(this.workgroup_name);
        dest.writeString(this.workgroup_avatar);
        dest.writeString(this.workgroup_code);
        dest.writeString(this.workgroup_location);
        dest.writeString(this.group_type);
        dest.writeString(this.company_name);
        dest.writeString(this.company_id);
        dest.writeString(this.parent_id);
        dest.writeString(this.cmd_action);
        dest.writeString(this.approve_id);
        dest.writeString(this.approve_title);
        dest.writeString(this.approve_content);
        dest.writeString(this.approve_canceled);
        dest.writeString(this.share_note_id);
        dest.writeString(this.note_content);
        dest.writeString(this.note_title);
        dest.writeString(this.workreport_id);
        dest.writeString(this.workreport_content);
        dest.writeString(this.multi_task_id);
        dest.writeString(this.attachment_type);
        dest.writeString(this.second_line);
        // notify_title comes before notify_content here and in the reading constructor. The two
        // must stay in the same order on both sides even though the JSON constructor sets them the
        // other way round.
        dest.writeString(this.notify_title);
        dest.writeString(this.notify_content);
        dest.writeString(this.okr_id);
        dest.writeString(this.okr_objective);
        dest.writeString(this.okr_result);
        dest.writeString(this.vote_id);
        dest.writeString(this.vote_title);
        dest.writeString(this.vote_content);
        dest.writeString(this.report_title);
        dest.writeString(this.reportShareURL);
        dest.writeString(this.lesson_id);
        dest.writeString(this.lesson_title);
        dest.writeString(this.lesson_img);
        dest.writeString(this.lesson_subtitle);
        dest.writeString(this.lesson_buyed);
        dest.writeString(this.lesson_type);
    }

    /**
     * Rebuilds an instance by reading the strings back in exactly the order writeToParcel wrote
     * them. It assigns fields directly, bypassing both JSON parsing and the setters. Being
     * protected, it can be called only from CREATOR, subclasses and the same package.
     */
    protected ExMessageUtils(Parcel in) {
        this.category = in.readString();
        this.notice_id = in.readString();
        this.create_uid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.create_nickname = in.readString();
        this.create_time = in.readString();
        this.workid = in.readString();
        this.workcontent = in.readString();
        this.task_news_type = in.readString();
        this.post_nickname = in.readString();
        this.user_id = in.readString();
        this.user_nickname = in.readString();
        this.user_avatar = in.readString();
        this.user_mobile = in.readString();
        this.user_code = in.readString();
        this.user_job = in.readString();
        this.user_company = in.readString();
        this.workgroup_id = in.readString();
        this.workgroup_name = in.readString();
        this.workgroup_avatar = in.readString();
        this.workgroup_code = in.readString();
        this.workgroup_location = in.readString();
        this.group_type = in.readString();
        this.company_name = in.readString();
        this.company_id = in.readString();
        this.parent_id = in.readString();
        this.cmd_action = in.readString();
        this.approve_id = in.readString();
        this.approve_title = in.readString();
        this.approve_content = in.readString();
        this.approve_canceled = in.readString();
        this.share_note_id = in.readString();
        this.note_content = in.readString();
        this.note_title = in.readString();
        this.workreport_id = in.readString();
        this.workreport_content = in.readString();
        this.multi_task_id = in.readString();
        this.attachment_type = in.readString();
        this.second_line = in.readString();
        this.notify_title = in.readString();
        this.notify_content = in.readString();
        this.okr_id = in.readString();
        this.okr_objective = in.readString();
        this.okr_result = in.readString();
        this.vote_id = in.readString();
        this.vote_title = in.readString();
        this.vote_content = in.readString();
        this.report_title = in.readString();
        this.reportShareURL = in.readString();
        this.lesson_id = in.readString();
        this.lesson_title = in.readString();
        this.lesson_img = in.readString();
        this.lesson_subtitle = in.readString();
        this.lesson_buyed = in.readString();
        // The 56 reads must stay equal in number and order to the 56 writes. A mismatch shifts
        // values between fields or reads past what was written.
        this.lesson_type = in.readString();
    }

    /**
     * Parcel looks up this field by the name CREATOR to recreate instances, so it must stay
     * public, static and final under exactly this name.
     */
    public static final Creator<ExMessageUtils> CREATOR = new Creator<ExMessageUtils>() {
        public ExMessageUtils createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which reads the strings in the order they
            // were written.
            return new ExMessageUtils(source);
        }

        public ExMessageUtils[] newArray(int size) {
            // Allocates an array of the requested size with every element null.
            return new ExMessageUtils[size];
        }
    };
}
