/*
 * Holds one group or organisation unit as the app sees it. That covers its name, code, avatars,
 * location, pinyin, hierarchy position, member and verification flags, and two extra string slots.
 * Instances come from a server JSON object, from three constructors taking plain values, or from a
 * Parcel. The JSON constructor maps server key names onto differently named fields. writeToParcel
 * and the Parcel constructor share one fixed field order. Most fields are protected, so subclasses
 * can read them directly.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Group extends BaseManager implements Parcelable {
	/**
	 * Several server keys land in fields with other names. "group_name" goes to nickname, "id" to
	 * group_id, "group_code" to group_usercode and "group_pinyin" to pinyin.
	 */
	protected String group_id;
	protected String nickname;
	protected String group_usercode;
	/**
	 * Set only through setCompany_name. Neither the JSON constructor nor the Parcel reads or
	 * writes it, so it is lost across a Parcel round trip.
	 */
	private String company_name;
	protected String group_avatar;
	protected String group_avatar_large;
	protected String lng;
	protected String lat;
	protected String location;
	protected String pinyin;
	/**
	 * back1 receives the JSON "uid" value and back2 the group id that geteasemob_groupid also
	 * returns.
	 */
	protected String back1;
	protected String back2;
	protected String notice_title;				// 公告标题
	protected String task_num;					// 任务数量
	protected String add_workmate_uids;			// 添加的同事uid列表
	protected String phone_usernames;
	protected int is_added;
	protected String is_create_avatar;				// 是否生成头像
	protected int group_type;						// 组类型
	/**
	 * These four are private, unlike most fields here, so subclasses reach them only through their
	 * getters and setters.
	 */
	private String short_name;						// 简称
	private String parent_id;						// 父id
	private String company_id;						// 公司id
	private int order_num;							// 排序号
	protected int is_verified;						// 是否认证
	protected int admin_flag;
	protected String group_scale;
	protected String industry_name;
	protected int member_status;

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	/**
	 * When json is null, every field keeps its default: null for strings and 0 for ints. Int
	 * fields go through the inherited getInt and strings through get. Any JSONException is
	 * rethrown as RequestException.
	 */
	public Group(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.nickname = get(json, "group_name");
				this.group_id = get(json, "id");
				this.group_usercode = get(json, "group_code");
				this.group_avatar = get(json, "group_avatar");
				this.group_avatar_large = get(json, "group_avatar_large");
				this.lng = get(json, "lng");
				this.lat = get(json, "lat");
				this.location = get(json, "location");
				this.pinyin = get(json, "group_pinyin");
				this.back1 = get(json, "uid");
				this.back2 = get(json, "easemob_groupid");
				this.notice_title = get(json, "notice_title");
				this.task_num = get(json, "task_num");
				this.add_workmate_uids = get(json, "add_workmate_uids");
				this.phone_usernames = get(json, "phone_usernames");
				this.is_added = getInt(json, "is_added");
				this.is_create_avatar = get(json, "is_create_avatar");
				this.group_type = getInt(json, "group_type");
				this.short_name = get(json, "short_name");
				this.parent_id = get(json, "parent_id");
				this.company_id = get(json,"company_id");
				this.order_num = getInt(json, "order_num");
				this.admin_flag = getInt(json, "admin_flag");
				this.member_status = getInt(json, "member_status");
				this.is_verified = getInt(json, "is_verified");
				this.group_scale = get(json, "group_scale");
				this.industry_name = get(json,"industry_name");
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	/**
	 * The int fields is_added, group_type, order_num, is_verified, admin_flag and member_status
	 * stay 0. short_name, parent_id, company_id, notice_title and the other strings not passed in
	 * stay null.
	 */
	public Group(String group_id, String nickname, String group_usercode, String pinyin, String group_avatar, String group_avatar_large, String lng,
			String lat, String location, String back1, String back2) {
		this.group_id = group_id;
		this.nickname = nickname;
		this.group_usercode = group_usercode;
		this.pinyin = pinyin;
		this.group_avatar = group_avatar;
		this.group_avatar_large = group_avatar_large;
		this.lng = lng;
		this.lat = lat;
		this.location = location;
		this.back1 = back1;
		this.back2 = back2;
	}

	/**
	 * Adds the hierarchy and sorting fields to the eleven basic ones. is_added, is_verified and
	 * admin_flag still stay 0, and industry_name, notice_title, task_num and the other unlisted
	 * strings stay null.
	 */
	public Group(String group_id, String nickname, String group_usercode, String pinyin, String group_avatar, String group_avatar_large, String lng,
			String lat, String location, String back1, String back2, int group_type, String short_name, String parent_id, String company_id, int order_num, int member_status, String group_scale) {
		this.group_id = group_id;
		this.nickname = nickname;
		this.group_usercode = group_usercode;
		this.pinyin = pinyin;
		this.group_avatar = group_avatar;
		this.group_avatar_large = group_avatar_large;
		this.lng = lng;
		this.lat = lat;
		this.location = location;
		this.back1 = back1;
		this.back2 = back2;
		this.group_type = group_type;
		this.short_name = short_name;
		this.parent_id = parent_id;
		this.company_id = company_id;
		this.order_num = order_num;
		this.member_status = member_status;
		this.group_scale = group_scale;
	}

	/**
	 * Sets only the fields needed to show and name a group. Location, pinyin, hierarchy and flag
	 * fields keep their defaults.
	 */
	public Group(String group_id, String nickname, String group_usercode, String group_avatar, String short_name, int group_type) {
		this.group_id = group_id;
		this.nickname = nickname;
		this.group_usercode = group_usercode;
		this.group_avatar = group_avatar;
		this.short_name = short_name;
		this.group_type = group_type;
	}

	@Override
	public String toString() {
		return "Group " + "group_id=" + group_id + ", nickname=" + nickname + "]";
	}

	/**
	 * Returns pinyin, the same value as getPinyin, so setPinyin changes both.
	 */
	public String getCharindex() {
		return this.pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPinyin() {
		return this.pinyin;
	}

	public String getGroup_usercode() {
		return group_usercode;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setgroup_avatar(String group_avatar) {
		this.group_avatar = group_avatar;
	}

	public void setgroup_avatar_large(String group_avatar_large) {
		this.group_avatar_large = group_avatar_large;
	}

	public String getNickname() {
		return nickname;
	}

	public String getgroup_avatar() {
		return group_avatar;
	}

	public String getgroup_avatar_large() {
		return group_avatar_large;
	}

	public String getlng() {
		return lng;
	}

	public String getlat() {
		return lat;
	}

	public String getlocation() {
		return location;
	}

	public void setlat(String lat) {
		this.lat = lat;
	}

	public void setlng(String lng) {
		this.lng = lng;
	}

	public void setlocation(String location) {
		this.location = location;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getback1() {
		return back1;
	}

	public String getback2() {
		return back2;
	}

	/**
	 * Returns back2, so it always equals getback2.
	 */
	public String geteasemob_groupid() {
		return back2;
	}

	public String getnotice_title() {
		return notice_title;
	}
	
	public String gettask_num() {
		return task_num;
	}
	
	public String getadd_workmate_uids() {
		return add_workmate_uids;
	}

	public String getphone_usernames() {
		return phone_usernames;
	}

	public int getis_added() {
		return is_added;
	}

	public String getIs_create_avatar() {
		return is_create_avatar;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public int getOrder_num() {
		return order_num;
	}

	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getShort_name() {
		return short_name;
	}

	/**
	 * Falls back to nickname when short_name is null or empty. For example, short_name "" and
	 * nickname "Sales" gives "Sales". The result is null when both are unset.
	 */
	public String getShort_nameOrNick_name() {
		String result = null;
		if (short_name == null || short_name.isEmpty()) {
			result = nickname;
		} else {
			result = short_name;
		}
		return result;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public int getGroup_type() {
		return group_type;
	}

	public void setGroup_type(int group_type) {
		this.group_type = group_type;
	}

	public void setIs_create_avatar(String is_create_avatar) {
		this.is_create_avatar = is_create_avatar;
	}

	public int getIs_verified() {
		return is_verified;
	}

	public void setIs_verified(int is_verified) {
		this.is_verified = is_verified;
	}

	public int getAdmin_flag() {
		return admin_flag;
	}

	public void setAdmin_flag(int admin_flag) {
		this.admin_flag = admin_flag;
	}

	public String getGroup_scale() {
		return group_scale;
	}

	public void setGroup_scale(String group_scale) {
		this.group_scale = group_scale;
	}

	public String getIndustry_name() {
		return industry_name;
	}

	public void setIndustry_name(String industry_name) {
		this.industry_name = industry_name;
	}

	public int getMember_status() {
		return member_status;
	}

	public void setMember_status(int member_status) {
		this.member_status = member_status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the Parcel constructor exactly, or every later value is read
	 * into the wrong field. company_name is not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.nickname);
		dest.writeString(this.group_id);
		dest.writeString(this.group_usercode);
		dest.writeString(this.group_avatar);
		dest.writeString(this.group_avatar_large);
		dest.writeString(this.lng);
		dest.writeString(this.lat);
		dest.writeString(this.location);
		dest.writeString(this.pinyin);
		dest.writeString(this.back1);
		dest.writeString(this.back2);
		dest.writeString(this.notice_title);
		dest.writeString(this.task_num);
		dest.writeString(this.add_workmate_uids);
		dest.writeString(this.phone_usernames);
		dest.writeInt(this.is_added);
		dest.writeString(this.is_create_avatar);
		dest.writeInt(this.group_type);
		dest.writeString(this.short_name);
		dest.writeString(this.parent_id);
		dest.writeString(this.company_id);
		dest.writeInt(this.order_num);
		dest.writeInt(this.is_verified);
		dest.writeInt(this.admin_flag);
		dest.writeString(this.group_scale);
		dest.writeString(this.industry_name);
		dest.writeInt(this.member_status);
	}

	/**
	 * Rebuilds instances through the protected Parcel constructor when a Group is passed between
	 * Android components.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	/**
	 * Reads in the order writeToParcel writes, starting with nickname. company_name stays null
	 * after a round trip.
	 */
	protected Group(Parcel in) {
		this.nickname = in.readString();
		this.group_id = in.readString();
		this.group_usercode = in.readString();
		this.group_avatar = in.readString();
		this.group_avatar_large = in.readString();
		this.lng = in.readString();
		this.lat = in.readString();
		this.location = in.readString();
		this.pinyin = in.readString();
		this.back1 = in.readString();
		this.back2 = in.readString();
		this.notice_title = in.readString();
		this.task_num = in.readString();
		this.add_workmate_uids = in.readString();
		this.phone_usernames = in.readString();
		this.is_added = in.readInt();
		this.is_create_avatar = in.readString();
		this.group_type = in.readInt();
		this.short_name = in.readString();
		this.parent_id = in.readString();
		this.company_id = in.readString();
		this.order_num = in.readInt();
		this.is_verified = in.readInt();
		this.admin_flag = in.readInt();
		this.group_scale = in.readString();
		this.industry_name = in.readString();
		this.member_status = in.readInt();
	}
}
