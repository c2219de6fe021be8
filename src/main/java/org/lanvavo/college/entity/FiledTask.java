/*
 * Parses a task's archive result (task_id, is_filed, filed_time, multi_task_id) from JSON and can
 * be passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must use the same order (int, int, string, int) or values land in the wrong fields.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class FiledTask extends BaseManager implements Parcelable {
	private int task_id;
	// is_filed 归档状态
	private int is_filed,multi_task_id;
	private String filed_time;

	public FiledTask(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				task_id = getInt(json, "task_id");
				is_filed = getInt(json, "is_filed");
				filed_time = get(json, "filed_time");
				// multi_task_id is read last, but a JSONException on it still makes the
				// constructor throw, so no partial object is returned.
				multi_task_id = getInt(json, "multi_task_id");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public int gettask_id() {
		return task_id;
	}

	public int getis_filed() {
		return is_filed;
	}

	public String gettfiled_time() {
		return filed_time;
	}

	public int getMulti_task_id() {
		return multi_task_id;
	}

	/**
	 * Only multi_task_id has a setter; the other fields change only through parsing or
	 * unparceling.
	 */
	public void setMulti_task_id(int multi_task_id) {
		this.multi_task_id = multi_task_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(task_id);
		dest.writeInt(is_filed);
		dest.writeString(filed_time);
		dest.writeInt(multi_task_id);
	}

	public static final Creator<FiledTask> CREATOR = new Creator<FiledTask>() {
		@Override
		public FiledTask createFromParcel(Parcel in) {
			return new FiledTask(in);
		}

		@Override
		public FiledTask[] newArray(int size) {
			return new FiledTask[size];
		}
	};

	private FiledTask(Parcel in) {
		this.task_id = in.readInt();
		this.is_filed = in.readInt();
		this.filed_time = in.readString();
		this.multi_task_id = in.readInt();
	}
}
