/*
 * Holds one work item as public fields and carries it between Android components through a Parcel.
 * writeToParcel and the private Parcel constructor must visit the fields in the same order and
 * with the same types, because a Parcel is read back by position. CREATOR is the entry point
 * Android uses to rebuild instances.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import xtom.frame.BaseManager;

public class SendWorkinfo extends BaseManager implements Parcelable {
	public String id;
	public String content;
	public String workgroup_id;
	public long summary_notice_time;
	public long start_time;
	public long end_time;
	public String period_summary_val;
	public String do_uid;
	public String do_nickname;
	public String hear_uids;
	public String period_summary_name;
	public String start_time_str;
	public String end_time_str;
	public String summary_time_str;

	/**
	 * Leaves every String null and every long 0, so callers fill the public fields directly.
	 */
	public SendWorkinfo() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(id);
		parcel.writeString(content);
		parcel.writeString(workgroup_id);
		parcel.writeLong(summary_notice_time);
		parcel.writeLong(start_time);
		parcel.writeLong(end_time);
		parcel.writeString(period_summary_val);
		parcel.writeString(do_uid);
		parcel.writeString(do_nickname);
		parcel.writeString(hear_uids);
		parcel.writeString(period_summary_name);
		parcel.writeString(start_time_str);
		parcel.writeString(end_time_str);
		parcel.writeString(summary_time_str);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; adding or moving a field on
	 * only one side shifts every later value.
	 */
	private SendWorkinfo(Parcel parcel) {
		id = parcel.readString();
		content = parcel.readString();
		workgroup_id = parcel.readString();
		summary_notice_time = parcel.readLong();
		start_time = parcel.readLong();
		end_time = parcel.readLong();
		period_summary_val = parcel.readString();
		do_uid = parcel.readString();
		do_nickname = parcel.readString();
		hear_uids = parcel.readString();
		period_summary_name = parcel.readString();
		start_time_str = parcel.readString();
		end_time_str = parcel.readString();
		summary_time_str = parcel.readString();
	}

	public static final Creator<SendWorkinfo> CREATOR = new Creator<SendWorkinfo>() {
		@Override
		public SendWorkinfo createFromParcel(Parcel parcel) {
			return new SendWorkinfo(parcel);
		}

		@Override
		public SendWorkinfo[] newArray(int i) {
			return new SendWorkinfo[i];
		}
	};
}
