/*
 * Holds a ranking and task counters for three states: in progress, overdue and finished. Each
 * state is split into "my" and "been" counts with warning variants, and the finished state also
 * has overdue variants; a comment template string is kept too. The JSON constructor reads the raw
 * counters, then derives doing_nums, overdue_nums and finish_nums as their sums. The Parcel path
 * carries the stored sums instead of recomputing them. All fields are public and mutable, so a
 * caller that changes a raw counter also has to update the matching total.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class PowerChart extends BaseManager implements Parcelable{
	// 排行
	public int ranking;
	// 进行中
	public int doing_my_sum;
	public int doing_my_warning_sum;
	public int doing_been_sum;
	public int doing_been_warning_sum;
	// 已逾期
	public int overdue_my_sum;
	public int overdue_my_warning_sum;
	public int overdue_been_sum;
	public int overdue_been_warning_sum;
	// 已完成
	public int finish_my_sum;
	public int finish_my_warning_sum;
	public int finish_my_overdue_sum;
	public int finish_been_sum;
	public int finish_been_warning_sum;
	public int finish_been_overdue_sum;
	// 进行中
	public int doing_nums;
	// 已逾期
	public int overdue_nums;
	// 已完成
	public int finish_nums;
	// 评语模板
	public String comment_tpl;
	/**
	 * A null object leaves every counter at 0 and comment_tpl null. A JSONException from any read
	 * is rethrown as a RequestException.
	 */
	public PowerChart(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				ranking = getInt(json, "ranking");
				
				doing_my_sum = getInt(json, "doing_my_sum");
				doing_my_warning_sum = getInt(json, "doing_my_warning_sum");
				doing_been_sum = getInt(json, "doing_been_sum");
				doing_been_warning_sum = getInt(json, "doing_been_warning_sum");
				
				overdue_my_sum = getInt(json, "overdue_my_sum");
				overdue_my_warning_sum = getInt(json, "overdue_my_warning_sum");
				overdue_been_sum = getInt(json, "overdue_been_sum");
				overdue_been_warning_sum = getInt(json, "overdue_been_warning_sum");
				
				finish_my_sum = getInt(json, "finish_my_sum");
				finish_my_warning_sum = getInt(json, "finish_my_warning_sum");
				finish_my_overdue_sum = getInt(json, "finish_my_overdue_sum");
				finish_been_sum = getInt(json, "finish_been_sum");
				finish_been_warning_sum = getInt(json, "finish_been_warning_sum");
				finish_been_overdue_sum = getInt(json, "finish_been_overdue_sum");
				
				// For example, counts 2, 1, 3 and 0 give doing_nums 6.
				doing_nums = doing_my_sum + doing_my_warning_sum + doing_been_sum + doing_been_warning_sum;
				overdue_nums = overdue_my_sum + overdue_my_warning_sum + overdue_been_sum + overdue_been_warning_sum;
				// The finished total adds six terms, including the two finished-overdue counts;
				// for example 1+0+2+4+1+0 gives 8.
				finish_nums = finish_my_sum + finish_my_warning_sum + finish_my_overdue_sum + finish_been_sum + finish_been_warning_sum + finish_been_overdue_sum;
				
				comment_tpl = get(json, "comment_tpl");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		} 
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 18 ints, then the template string: ranking, four doing counts, four overdue counts,
	 * six finish counts and the three totals. The Parcel constructor must read them in this same
	 * sequence.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ranking);
		
		dest.writeInt(doing_my_sum);
		dest.writeInt(doing_my_warning_sum);
		dest.writeInt(doing_been_sum);
		dest.writeInt(doing_been_warning_sum);
		
		dest.writeInt(overdue_my_sum);
		dest.writeInt(overdue_my_warning_sum);
		dest.writeInt(overdue_been_sum);
		dest.writeInt(overdue_been_warning_sum);
		
		dest.writeInt(finish_my_sum);
		dest.writeInt(finish_my_warning_sum);
		dest.writeInt(finish_my_overdue_sum);
		dest.writeInt(finish_been_sum);
		dest.writeInt(finish_been_warning_sum);
		dest.writeInt(finish_been_overdue_sum);
		
		// The totals are written as stored rather than recomputed, so the receiver gets them
		// unchanged even if a raw counter was edited without updating its total.
		dest.writeInt(doing_nums);
		dest.writeInt(overdue_nums);
		dest.writeInt(finish_nums);
		
		dest.writeString(comment_tpl);
	}

	/**
	 * Reads the 18 ints, then the template string, in the order writeToParcel used. Adding or
	 * moving a field in only one of the two methods shifts every later value.
	 */
	private PowerChart(Parcel in) {
		ranking = in.readInt();
		
		doing_my_sum = in.readInt();
		doing_my_warning_sum = in.readInt();
		doing_been_sum = in.readInt();
		doing_been_warning_sum = in.readInt();
		
		overdue_my_sum = in.readInt();
		overdue_my_warning_sum = in.readInt();
		overdue_been_sum = in.readInt();
		overdue_been_warning_sum = in.readInt();
		
		finish_my_sum = in.readInt();
		finish_my_warning_sum = in.readInt();
		finish_my_overdue_sum = in.readInt();
		finish_been_sum = in.readInt();
		finish_been_warning_sum = in.readInt();
		finish_been_overdue_sum = in.readInt();
		
		doing_nums = in.readInt();
		overdue_nums = in.readInt();
		finish_nums = in.readInt();
		
		comment_tpl = in.readString();
	}

	public static final Parcelable.Creator<PowerChart> CREATOR = new Parcelable.Creator<PowerChart>() {
		public PowerChart createFromParcel(Parcel in) {
			return new PowerChart(in);
		}
		public PowerChart[] newArray(int size) {
			return new PowerChart[size];
		}
	};
	
}
