/*
 * WorkDo holds one work-group task record, built either from a server JSON object or from an
 * Android Parcel, and written back to a Parcel for passing between components. The JSON
 * constructor pulls each key through BaseManager's get and getInt helpers. writeToParcel and the
 * private Parcel constructor must handle the same 20 values in the same order; CREATOR calls that
 * constructor when the system rebuilds an object. After construction, four fields can change
 * through setters, and three public fields can be changed directly.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class WorkDo extends BaseManager implements Parcelable {
	private String id;
	private String workgroup_id;
	private String post_uid;
	private String task_status;
	private String start_time;
	private String end_time;
	private String period_summary_name;
	private String period_summary_val;
	private String content;
	private String post_nickname;
	private String summary_notice_time;
	private String deal_time;
	private String notice_color;
	private String content_color;
	private String current_time;
	/**
	 * is_deal is the only int field, so it is read with getInt from JSON and with readInt/writeInt
	 * in the parcel; every other value is a String.
	 */
	private int is_deal;
	private String is_diary;
	/**
	 * These three public fields are filled only by the JSON and Parcel constructors; the
	 * positional constructor leaves them null.
	 */
	public String is_ignore;
	public String do_uid;
	public String do_nickname;
	
	
	/**
	 * Because writeToParcel also writes is_ignore, do_uid and do_nickname, an object made here
	 * travels through a Parcel with those three as null.
	 */
	public WorkDo(String id, String workgroup_id, String post_uid,
			String task_status, String start_time, String end_time,
			String period_summary_name, String period_summary_val,
			String content, String post_nickname, String summary_notice_time,
			String deal_time, String notice_color, String content_color,
			String current_time, int is_deal, String is_diary) {
		super();
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.post_uid = post_uid;
		this.task_status = task_status;
		this.start_time = start_time;
		this.end_time = end_time;
		this.period_summary_name = period_summary_name;
		this.period_summary_val = period_summary_val;
		this.content = content;
		this.post_nickname = post_nickname;
		this.summary_notice_time = summary_notice_time;
		this.deal_time = deal_time;
		this.notice_color = notice_color;
		this.content_color = content_color;
		this.current_time = current_time;
		this.is_deal = is_deal;
		this.is_diary = is_diary;
	}


	/**
	 * A null json is accepted and leaves every field null and is_deal 0, with no exception. A
	 * JSONException from any key is rethrown as RequestException, so one bad field discards the
	 * whole object.
	 */
	public WorkDo(JSONObject json) throws RequestException {
		if(json != null) {
			try {
				id = get(json, "id");
				content = get(json, "content");
				start_time = get(json, "start_time");
				end_time = get(json, "end_time");
				current_time = get(json, "current_time");
				workgroup_id = get(json, "workgroup_id");
				task_status = get(json, "task_status");
				post_uid = get(json, "post_uid");
				post_nickname = get(json, "post_nickname");
				period_summary_name = get(json, "period_summary_name");
				period_summary_val = get(json, "period_summary_val");
				summary_notice_time = get(json, "summary_notice_time");
				deal_time = get(json, "deal_time");

				notice_color = get(json, "notice_color");
				content_color = get(json, "content_color");
				current_time = get(json, "current_time");

				// getInt is used here because is_deal is stored as an int, unlike every other key.
				is_deal = getInt(json, "is_deal");
				is_diary = get(json, "is_diary");

				is_ignore = get(json, "is_ignore");
				do_uid = get(json, "do_uid");
				do_nickname = get(json, "do_nickname");
				
				// toString includes only id, so this passes a short string such as "WorkDo [id=7]"
				// to log_i rather than the whole record.
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	@Override
	public String toString() {
		return "WorkDo [id=" + id + "]";
	}
	public String getId() {
		return id;
	}
	public String getworkgroup_id() {
		return workgroup_id;
	}
	public String getpost_uid() {
		return post_uid;
	}
	public String gettask_status() {
		return task_status;
	}
	/**
	 * task_status, notice_color, is_deal and is_diary are the only private fields with setters, so
	 * these are the only private values that can change after construction.
	 */
	public void settask_status(String ts){
		this.task_status=ts;
	}
	public String getstart_time() {
		return start_time;
	}
	public String getend_time() {
		return end_time;
	}
	public String getperiod_summary_name() {
		return period_summary_name;
	}
	public String getperiod_summary_val() {
		return period_summary_val;
	}
	public String getcontent() {
		return content;
	}
	public String getpost_nickname() {
		return post_nickname;
	}
	public String getsummary_notice_time() {
		return summary_notice_time;
	}
	public String getdeal_time() {
		return deal_time;
	}
	public String getnotice_color() {
		return notice_color;
	}
	public void setnotice_color(String nc) {
		this.notice_color=nc;
	}
	public String getcontent_color() {
		return content_color;
	}
	public String getcurrent_time() {
		return current_time;
	}
	public int getis_deal() {
		return is_deal;
	}
	public void setis_deal(int is_deal) {
		this.is_deal=is_deal;
	}
	public String getis_diary() {
		return is_diary;
	}
	public void setis_diary(String id) {
		this.is_diary=id;
	}

	/**
	 * Private, so it is reached only through CREATOR. It reads 15 strings, then the is_deal int as
	 * the 16th value, then 4 more strings, matching writeToParcel position for position.
	 */
	private WorkDo(Parcel in) {
		this.id = in.readString();
		this.workgroup_id = in.readString();
		this.post_uid = in.readString();
		this.task_status = in.readString();
		this.start_time = in.readString();
		this.end_time = in.readString();
		this.period_summary_name = in.readString();
		this.period_summary_val = in.readString();
		this.content = in.readString();
		this.post_nickname = in.readString();
		this.summary_notice_time = in.readString();
	
		this.deal_time = in.readString();
		this.notice_color = in.readString();
		this.content_color = in.readString();
		this.current_time = in.readString();

		this.is_deal = in.readInt();
		this.is_diary = in.readString();
		
		this.is_ignore = in.readString();
		this.do_uid = in.readString();
		this.do_nickname = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild WorkDo objects from a Parcel;
	 * newArray returns an array whose slots are all null.
	 */
	public static final Parcelable.Creator<WorkDo> CREATOR = new Parcelable.Creator<WorkDo>() {
		@Override
		public WorkDo createFromParcel(Parcel in) {
			return new WorkDo(in);
		}

		@Override
		public WorkDo[] newArray(int size) {
			return new WorkDo[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the class holds only Strings and an int, with no file descriptors to
		// flag.
		return 0;
	}

	/**
	 * 写出的顺序和读的顺序应该保持一致，否则报错
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// To add a field, insert its write here and its read in WorkDo(Parcel) at the same
		// position. A write without a matching read shifts every later value onto the wrong field.
		// For example, dropping the deal_time read would put the stored notice_color value into
		// deal_time.
		out.writeString(this.id);
		out.writeString(this.workgroup_id);
		out.writeString(this.post_uid);
		out.writeString(this.task_status);
		out.writeString(this.start_time);
		out.writeString(this.end_time);
		out.writeString(this.period_summary_name);
		out.writeString(this.period_summary_val);
		out.writeString(this.content);
		out.writeString(this.post_nickname);
		out.writeString(this.summary_notice_time);
		out.writeString(this.deal_time);
		out.writeString(this.notice_color);
		out.writeString(this.content_color);
		out.writeString(this.current_time);
		out.writeInt(this.is_deal);
		out.writeString(this.is_diary);
		
		out.writeString(this.is_ignore);
		out.writeString(this.do_uid);
		out.writeString(this.do_nickname);
	}
}
