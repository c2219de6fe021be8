/*
 * Holds a plan record as six strings: id, content, summary period name, summary notice time, the
 * server's current time and a flag. It is filled from JSON or rebuilt from a Parcel. writeToParcel
 * and the private Parcel constructor must list the six fields in the same order, because a Parcel
 * is read back by position.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Planinfo extends BaseManager implements Parcelable{
	private String id;
	private String content;
	private String period_summary_name;
	private String summary_notice_time;
	private String current_time;
	private String flag;
	
	/**
	 * A null object leaves all six fields null. A JSONException from any read is rethrown as a
	 * RequestException, so a partly read object is never returned.
	 */
	public Planinfo(JSONObject planinfo) throws RequestException {
		super();
		if (planinfo != null) {
			try {
				id = get(planinfo,"id");
				content = get(planinfo,"content");
				period_summary_name = get(planinfo,"period_summary_name");	
				summary_notice_time = get(planinfo,"summary_notice_time");
				current_time = get(planinfo,"current_time");
				flag = get(planinfo,"flag");
				// The log line shows only id, notice time and flag, because toString prints
				// nothing else.
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	@Override
	public String toString() {
		return "Planinfo [id=" + id + ",stime=" + summary_notice_time + ",flag =" + flag + "]";
	}
	public String getId() {
		return id;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getPeriod_summary_name() {
		return period_summary_name;
	}
	
	public String getsummary_notice_time() {
		return summary_notice_time;
	}
	
	public String getcurrent_time() {
		return current_time;
	}

	
	public String getflag() {
		return flag;
	}
	/**
	 * flag is the only field with a setter, so it alone can change after parsing.
	 */
	public void setflag(String flag){
		this.flag = flag;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(id);
		 dest.writeString(content);
		 dest.writeString(period_summary_name);
		 dest.writeString(summary_notice_time);
		 dest.writeString(current_time);
		 dest.writeString(flag);
	}
	/**
	 * Reads the six strings in the order writeToParcel wrote them.
	 */
	private Planinfo(Parcel in) {
		id = in.readString();  
		content = in.readString();
		period_summary_name = in.readString();
		summary_notice_time = in.readString();  
		current_time = in.readString();
		flag = in.readString();
	}
	public static final Parcelable.Creator<Planinfo> CREATOR = new Parcelable.Creator<Planinfo>() {  
        public Planinfo createFromParcel(Parcel in) {  
            return new Planinfo(in);  
        }  

        public Planinfo[] newArray(int size) {  
            return new Planinfo[size];  
        }  
    };
}
