/*
 * Holds one work item in public mutable fields. It can be built from ten explicit values, left
 * empty, or rebuilt from a Parcel. samedata tells whether two items start on the same date by
 * comparing the first ten characters of start_time. The Parcel layout is the int id followed by
 * nine strings, and writeToParcel and the Parcel constructor must keep that layout identical.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import xtom.frame.BaseManager;

/**
 * 工作实体
 *
 * 
 */
public class NewDoWork extends BaseManager implements Parcelable{

	public int id;// 工作id
	public String post_uid;// 工作的发布者id，不是创建者id
	public String post_nickname;// 工作的发布者名字
	public String task_status;// 工作是否是完成
	public String start_time;// 开始时间
	public String end_time;// 结束时间
	public String content;// 内容
	public String create_time;// 创建时间
	public String finish_time;// 完成时间
	public String is_read;//是否已读

	/**
	 * Parameters and fields are matched by name, not by position. The assignments run in a
	 * different order from the parameters, but each value lands in its own field.
	 */
	public NewDoWork(int id, String post_uid, String post_nickname, String task_status,
					 String start_time, String end_time, String content, String create_time,
					 String finish_time, String is_read) {
		super();
		this.id = id;
		this.post_uid = post_uid;
		this.task_status = task_status;
		this.start_time = start_time;
		this.end_time = end_time;
		this.content = content;
		this.post_nickname = post_nickname;
		this.create_time = create_time;
		this.finish_time = finish_time;
		this.is_read = is_read;
	}

	/**
	 * Leaves id at 0 and every string null; callers fill the public fields directly.
	 */
	public NewDoWork() {
	}

	@Override
	public String toString() {
		return "NewDoWork [" + "id=" + id + "]";
	}

	// 比较两个工作的开始时间前10个字符（日期部分）是否相同
	public boolean samedata(NewDoWork mNewDoWork) {
		// Both start_time values must be non-null and at least ten characters long, or subSequence
		// throws. Two sixteen-character strings that share their first ten characters give true
		// even if their last six differ.
		CharSequence date = mNewDoWork.start_time.subSequence(0, 10);
		// String.subSequence returns a String, so equals compares the text, not the object
		// identity.
		return this.start_time.subSequence(0, 10).equals(date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id is written first as an int, so the Parcel constructor reads it first with readInt
		// before the nine strings.
		dest.writeInt(this.id);
		dest.writeString(this.post_uid);
		dest.writeString(this.post_nickname);
		dest.writeString(this.task_status);
		dest.writeString(this.start_time);
		dest.writeString(this.end_time);
		dest.writeString(this.content);
		dest.writeString(this.create_time);
		dest.writeString(this.finish_time);
		dest.writeString(this.is_read);
	}
	/**
	 * Android looks up this static field to rebuild NewDoWork objects; newArray returns an array
	 * of nulls.
	 */
	public static final Creator<NewDoWork> CREATOR = new Creator<NewDoWork>() {
		public NewDoWork createFromParcel(Parcel source) {
			return new NewDoWork(source);
		}

		public NewDoWork[] newArray(int size) {
			return new NewDoWork[size];
		}
	};
	/**
	 * Private, so only CREATOR calls it; it reads in the same order writeToParcel wrote.
	 */
	private NewDoWork(Parcel in){
		this.id = in.readInt();
		this.post_uid = in.readString();
		this.post_nickname=in.readString();
		this. task_status=in.readString();
		this.start_time = in.readString();
		this.end_time = in.readString();
		this.content = in.readString();
		this.create_time= in.readString();
		this. finish_time = in.readString();
		this.is_read = in.readString();
	}

}
