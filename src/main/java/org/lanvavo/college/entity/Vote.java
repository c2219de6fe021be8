/*
 * Models a vote as a Work_Common item, adding title, content, the current user's vote status,
 * creation, end and filing times, and the sender. The JSON constructor fills these fields and
 * derives sort_time from the filing state, while the field constructor takes values directly.
 * writeToParcel and the private Parcel constructor copy every field, including the inherited id,
 * is_filed, sort_time and category, so an instance passed between components keeps its sort order
 * and category. Both public constructors set category to the same fixed value.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

public class Vote extends Work_Common implements Parcelable {

	private String vote_title, vote_content, vote_status, create_time, sender_uid, sender_name,
			filed_time, end_time;
	/**
	 * Not read from JSON: the JSON constructor falls back to create_time for it, and the field
	 * constructor also copies it into sort_time.
	 */
	public String deal_time;

	public Vote(JSONObject jsonInfo) throws RequestException {
		try {
			if (jsonInfo != null) {
				// 获取投票ID
				id = getInt(jsonInfo, "id");
				// 获取投票标题
				vote_title = get(jsonInfo, "title");
				// 获取投票具体内容
				vote_content = get(jsonInfo, "vote_content");
				// 获取当前用户的投票状态
				vote_status = get(jsonInfo, "user_vote_status");
				// 获取当前投票的创建时间
				create_time = get(jsonInfo, "create_time");
				// 获取当前投票的发起人ID
				sender_uid = get(jsonInfo, "post_uid");
				// 获取当前投票的发起人姓名
				sender_name = get(jsonInfo, "post_nickname");
				filed_time = get(jsonInfo, "filed_time");
				is_filed = getInt(jsonInfo, "is_filed");
				// 获取投票结束时间
				end_time = get(jsonInfo, "end_time");
				category = "12";
				// In the JSON path deal_time has not been assigned before this check, so it is
				// null here and takes create_time; an empty value, or one starting with "0", is
				// also treated as unset.
				if (deal_time == null || deal_time.length() == 0
						|| deal_time.startsWith("0")) {
					deal_time = create_time;
				}
				// Filed votes sort by filed_time and others by create_time. For example, with
				// is_filed 1, filed_time "b" and create_time "a", sort_time becomes "b"; with
				// is_filed 0 it becomes "a".
				if (is_filed == 1) {
					sort_time = filed_time;
				} else {
					sort_time = create_time;
				}
			}
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}

	public Vote(int id, String sender_uid, String sender_name, String vote_status, String vote_title,
                String vote_content,
                String create_time, String deal_time, int is_filed, String filed_time,
                String end_time) {
		super();
		this.id = id;
		this.sender_uid = sender_uid;
		this.sender_name = sender_name;
		this.vote_title = vote_title;
		this.vote_content = vote_content;
		this.vote_status = vote_status;
		this.create_time = create_time;
		this.deal_time = deal_time;
		// Here sort_time copies deal_time whatever is_filed holds, unlike the JSON constructor,
		// which chooses between filed_time and create_time.
		this.sort_time = deal_time;
		this.end_time = end_time;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.category = "12";
	}
	
	public int getId() {
		return id;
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

	public String getVote_status() {
		return vote_status;
	}

	public void setVote_status(String vote_status) {
		this.vote_status = vote_status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSender_uid() {
		return sender_uid;
	}

	public void setSender_uid(String sender_uid) {
		this.sender_uid = sender_uid;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	public String getFiled_time() {
		return filed_time;
	}

	public void setFiled_time(String filed_time) {
		this.filed_time = filed_time;
	}

	public int getis_filed() {
		return is_filed;
	}

	public void setis_filed(int is_filed) {
		this.is_filed = is_filed;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in Vote(Parcel) exactly: id, the seven strings from
		// title through end_time, then deal_time, filed_time, sort_time, is_filed and category.
		dest.writeInt(id);
		dest.writeString(vote_title);
		dest.writeString(vote_content);
		dest.writeString(vote_status);
		dest.writeString(create_time);
		dest.writeString(sender_uid);
		dest.writeString(sender_name);
		dest.writeString(end_time);
		dest.writeString(deal_time);
		dest.writeString(filed_time);
		dest.writeString(sort_time);
		dest.writeInt(is_filed);
		dest.writeString(category);
	}

	public static final Parcelable.Creator<Vote> CREATOR = new Parcelable.Creator<Vote>() {

		@Override
		public Vote createFromParcel(Parcel source) {
			return new Vote(source);
		}

		@Override
		public Vote[] newArray(int size) {
			return new Vote[size];
		}
	};

	private Vote(Parcel in) {
		id = in.readInt();
		vote_title = in.readString();
		vote_content = in.readString();
		vote_status = in.readString();
		create_time = in.readString();
		sender_uid = in.readString();
		sender_name = in.readString();
		end_time = in.readString();
		deal_time = in.readString();
		filed_time = in.readString();
		sort_time = in.readString();
		is_filed = in.readInt();
		category = in.readString();
	}

}
