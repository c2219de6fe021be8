/*
 * Represents a user or contact. An instance is built from one of two JSON shapes, from many
 * positional constructors that each fill a different subset of fields, or from a Ccpersion or
 * OneUser. It is passed between Android components as a Parcelable. Fields that the chosen
 * constructor does not set stay null for strings and 0 or false otherwise, so callers must know
 * which path created an instance before relying on a field. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class SimpleUser extends BaseManager implements Parcelable {
	protected String nickname;
	protected String avatar;
	protected String client_id;
	protected String lng;
	protected String lat;
	protected String distance;
	protected String charindex;
	protected String mobile;
	protected String usercode;
	protected String note_nickname;
	/**
	 * Set only by the constructors that take a boolean and by unparcelling; both JSON constructors
	 * leave it false.
	 */
	protected boolean isgroup;
	protected int workgroup_id;
	protected int is_added;
	protected int is_workmate;
	protected int is_activated;
	protected int admin_flag;
	protected int leader_flag;
	protected String job;
	protected String company;
	protected String back;
	protected String user_nickname;
	protected String avatar_large;
	/**
	 * att_name and att_num are filled by no constructor; only their setters and unparcelling
	 * assign them.
	 */
	protected String att_name;
	protected String att_num;
	protected String group_id;

	public SimpleUser() {

	}

	/**
	 * Renames keys on the way in: "uid" goes to client_id, "pinyin" to charindex, "corporation" to
	 * company and "city_name" to back. workgroup_id and the five flags are read as ints through
	 * getInt. A null object yields an instance with every field at its default. Any JSONException
	 * is wrapped in RequestException, so a partly read object never reaches the caller.
	 */
	public SimpleUser(JSONObject data) throws RequestException {
		if (data != null) {
			try {
				nickname = get(data, "nickname");
				avatar = get(data, "avatar");
				avatar_large = get(data, "avatar_large");
				client_id = get(data, "uid");
				lng = get(data, "lng");
				lat = get(data, "lat");
				charindex = get(data, "pinyin");
				distance = get(data, "distance");
				mobile = get(data, "mobile");
				usercode = get(data, "usercode");
				note_nickname = get(data, "note_nickname");
				workgroup_id = getInt(data, "workgroup_id");
				is_added = getInt(data, "is_added");
				is_workmate = getInt(data, "is_workmate");
				is_activated = getInt(data, "is_activated");
				admin_flag = getInt(data, "admin_flag");
				leader_flag = getInt(data, "leader_flag");
				job = get(data, "job");
				company = get(data, "corporation");
				back = get(data, "city_name");
				user_nickname = get(data, "user_nickname");
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	/**
	 * Reads the alternate "linkMan", "linkImage" and "linkManId" shape. A JSONException is caught
	 * and dropped, so fields read before the failure keep their values, the rest stay null, and
	 * the caller gets no error.
	 */
	public SimpleUser(JSONObject data, int is_friend) {
		if (data != null) {
			try {
				nickname = get(data, "linkMan");
				avatar = get(data, "linkImage");
				client_id = get(data, "linkManId");

			} catch (JSONException e) {
			}
		}
	}

	/**
	 * The positional constructors below differ only in which fields they set. With many String
	 * parameters in a row, swapping two arguments still compiles, so the parameter order must be
	 * matched exactly.
	 */
	public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile,
			String avatar, String avatar_large) {

		this.client_id = client_id;
		this.usercode = usercode;
		this.nickname = nickname;
		this.charindex = charindex;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;

	}

	public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile,
			String avatar, String avatar_large, int is_activated) {
		this.client_id = client_id;
		this.usercode = usercode;
		this.nickname = nickname;
		this.charindex = charindex;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
	}

	public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile,
			String avatar, String avatar_large, int is_activated, String note_nickname) {
		this.client_id = client_id;
		this.usercode = usercode;
		this.nickname = nickname;
		this.charindex = charindex;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.note_nickname = note_nickname;
	}

	public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile,
			String avatar, String avatar_large, int is_activated, String note_nickname, String job, String company,
			String back) {
		this.client_id = client_id;
		this.usercode = usercode;
		this.nickname = nickname;
		this.charindex = charindex;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.note_nickname = note_nickname;
		this.job = job;
		this.company = company;
		this.back = back;
	}

	/**
	 * Sets admin_flag and leader_flag. is_workmate is filled only by the full JSON constructor and
	 * by unparcelling.
	 */
	public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile,
			String avatar, String avatar_large, int is_activated, String note_nickname, String job, String company,
			int admin_flag, int leader_flag) {
		this.client_id = client_id;
		this.usercode = usercode;
		this.nickname = nickname;
		this.charindex = charindex;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.note_nickname = note_nickname;
		this.job = job;
		this.company = company;
		this.admin_flag = admin_flag;
		this.leader_flag = leader_flag;
	}

	/**
	 * The only constructor that sets group_id; otherwise it comes from setGroup_id or
	 * unparcelling.
	 */
	public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile,
			String avatar, String avatar_large, int is_activated, String note_nickname, String job, String company,
			int admin_flag, int leader_flag, String group_id) {
		this.client_id = client_id;
		this.usercode = usercode;
		this.nickname = nickname;
		this.charindex = charindex;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.note_nickname = note_nickname;
		this.job = job;
		this.company = company;
		this.admin_flag = admin_flag;
		this.leader_flag = leader_flag;
		this.group_id = group_id;
	}

	/**
	 * Sets isgroup and workgroup_id together with the basic identity fields; usercode, charindex
	 * and avatar_large stay null.
	 */
	public SimpleUser(String client_id, String nickname, String avatar, boolean isgroup, int workgroup_id) {
		this.client_id = client_id;
		this.nickname = nickname;
		this.avatar = avatar;
		this.isgroup = isgroup;
		this.workgroup_id = workgroup_id;

	}

	public SimpleUser(String client_id, String nickname, String avatar, boolean isgroup, int workgroup_id,
			int is_activated) {
		this.client_id = client_id;
		this.nickname = nickname;
		this.avatar = avatar;
		this.isgroup = isgroup;
		this.workgroup_id = workgroup_id;
		this.is_activated = is_activated;

	}

	public SimpleUser(String client_id, String nickname, String avatar, boolean isgroup, int workgroup_id,
			int is_activated, String usercode) {
		this.client_id = client_id;
		this.nickname = nickname;
		this.avatar = avatar;
		this.isgroup = isgroup;
		this.workgroup_id = workgroup_id;
		this.is_activated = is_activated;
		this.usercode = usercode;

	}

	/**
	 * Fills distance, lng and lat along with the identity and contact fields. Apart from the full
	 * JSON constructor, it is the only path that sets location values.
	 */
	public SimpleUser(String distance, String nickname, String avatar, String client_id, String lng, String lat,
			String workgroup_id, String charindex, String mobile, String usercode) {
		this.distance = distance;
		this.nickname = nickname;
		this.avatar = avatar;
		this.client_id = client_id;
		this.lng = lng;
		this.lat = lat;
		this.charindex = charindex;
		this.mobile = mobile;
		this.usercode = usercode;

	}

	/**
	 * The int workgroup_id comes first here, unlike the group constructors, where it follows
	 * isgroup.
	 */
	public SimpleUser(int workgroup_id, String usercode, String nickname, String avatar, String avatar_large) {
		this.workgroup_id = workgroup_id;
		this.usercode = usercode;
		this.nickname = nickname;
		this.avatar = avatar;
		this.avatar_large = avatar_large;

	}

	/**
	 * Copies identity and activation state from a Ccpersion; a null argument throws
	 * NullPointerException on the first getter call.
	 */
	public SimpleUser(Ccpersion persion) {

		client_id = persion.getId();
		usercode = persion.getusercode();
		nickname = persion.getNickname();
		avatar = persion.getAvatar();
		avatar_large = persion.getAvatar_large();
		is_activated = persion.getis_activated();
	}

	/**
	 * Here usercode is the second argument and nickname the third. The other six-parameter
	 * constructor is told apart only by its boolean fourth parameter, so a String in fourth place
	 * selects this one.
	 */
	public SimpleUser(String client_id, String usercode, String nickname, String avatar, String avatar_large,
			int is_activated) {
		this.client_id = client_id;
		this.nickname = nickname;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.usercode = usercode;
	}

	/**
	 * Copies identity fields from a OneUser. Unlike the Ccpersion constructor, it leaves
	 * is_activated at 0, and a null argument throws NullPointerException.
	 */
	public SimpleUser(OneUser oneuser) {

		client_id = oneuser.getUid();
		usercode = oneuser.getusercode();
		nickname = oneuser.getNickname();
		avatar = oneuser.getAvatar();
		avatar_large = oneuser.getAvatar_large();
	}

	public SimpleUser(String client_id, String usercode, String nickname) {

		this.client_id = client_id;
		this.nickname = nickname;
		this.usercode = usercode;

	}

	public SimpleUser(String client_id, String usercode, String nickname, String avatar) {

		this.client_id = client_id;
		this.usercode = usercode;
		this.nickname = nickname;
		this.avatar = avatar;

	}

	/**
	 * Apart from the full JSON constructor, this is the only path that sets user_nickname and
	 * is_added.
	 */
	public SimpleUser(String client_id, String usercode, String nickname, String charindex, String mobile,
			String avatar, String avatar_large, int is_activated, String note_nickname, String user_nickname,
			String job, String company, int is_added) {
		this.client_id = client_id;
		this.usercode = usercode;
		this.nickname = nickname;
		this.charindex = charindex;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.note_nickname = note_nickname;
		this.user_nickname = user_nickname;
		this.job = job;
		this.company = company;
		this.is_added = is_added;
	}

	/**
	 * Log text written by the full JSON constructor; it leaves out usercode, mobile and all flags.
	 */
	@Override
	public String toString() {
		return "User client_id=" + client_id + ", nickname=" + nickname + ", avatar=" + avatar + ", lng=" + lng
				+ ", lat=" + lat + ", pinyin=" + charindex + ", charindex= " + charindex + "]";
	}

	public String getCharindex() {
		return charindex;
	}

	public void setCharindex(String charindex) {
		this.charindex = charindex;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getDistance() {
		return distance;
	}

	public String getmobile() {
		return mobile;
	}

	public void setmobile(String str) {
		this.mobile = str;
	}

	public String getusercode() {
		return this.usercode;
	}

	public void setusercode(String str) {
		this.usercode = str;
	}

	public String getnote_nickname() {
		return this.note_nickname;
	}

	public void setnote_nickname(String str) {
		this.note_nickname = str;
	}

	public int getworkgroup_id() {
		return this.workgroup_id;
	}

	public boolean getisgroup() {
		return this.isgroup;
	}

	public int getis_added() {
		return this.is_added;
	}

	public void setis_added(int n) {
		this.is_added = n;
	}

	public int getis_workmate() {
		return this.is_workmate;
	}

	public int getis_activated() {
		return this.is_activated;
	}

	public int getadmin_flag() {
		return this.admin_flag;
	}

	public void setadmin_flag(int n) {
		this.admin_flag = n;
	}

	public int getLeader_flag() {
		return leader_flag;
	}

	public void setLeader_flag(int leader_flag) {
		this.leader_flag = leader_flag;
	}

	public String getjob() {
		return this.job;
	}

	public void setjob(String str) {
		this.job = str;
	}

	public String getcompany() {
		return this.company;
	}

	public void setcompany(String str) {
		this.company = str;
	}

	/**
	 * Returns back, which the full JSON constructor fills from "city_name"; setback writes the
	 * same field.
	 */
	public String getcity_name() {
		return this.back;
	}

	public void setback(String str) {
		this.back = str;
	}

	public void setuser_nickname(String str) {
		this.user_nickname = str;
	}

	public String getuser_nickname() {
		return this.user_nickname;
	}

	public String getAtt_name() {
		return att_name;
	}

	public void setAtt_name(String att_name) {
		this.att_name = att_name;
	}

	public String getAtt_num() {
		return att_num;
	}

	public void setAtt_num(String att_num) {
		this.att_num = att_num;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	/**
	 * Reads all 25 fields in the exact order writeToParcel writes them. isgroup travels as one
	 * byte, and any non-zero value reads as true. The constructor is protected so that subclasses
	 * can reuse it.
	 */
	protected SimpleUser(Parcel in) {
		client_id = in.readString();
		usercode = in.readString();
		nickname = in.readString();
		charindex = in.readString();
		mobile = in.readString();
		avatar = in.readString();
		avatar_large = in.readString();
		lng = in.readString();
		lat = in.readString();
		distance = in.readString();
		isgroup = in.readByte() != 0x00 ? true : false;
		workgroup_id = in.readInt();
		is_added = in.readInt();
		is_workmate = in.readInt();
		is_activated = in.readInt();
		note_nickname = in.readString();
		admin_flag = in.readInt();
		leader_flag = in.readInt();
		job = in.readString();
		company = in.readString();
		back = in.readString();
		user_nickname = in.readString();
		att_name = in.readString();
		att_num = in.readString();
		group_id = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field to rebuild instances from a Parcel; it always creates a
	 * SimpleUser, never a subclass.
	 */
	public static final Creator<SimpleUser> CREATOR = new Creator<SimpleUser>() {
		@Override
		public SimpleUser createFromParcel(Parcel in) {
			return new SimpleUser(in);
		}

		@Override
		public SimpleUser[] newArray(int size) {
			return new SimpleUser[size];
		}
	};

	/**
	 * Writes all 25 fields, and this order is the format that the Parcel constructor reads back. A
	 * new field must go in at the same position on both sides. isgroup is written as the byte 0x01
	 * or 0x00.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(client_id);
		dest.writeString(usercode);
		dest.writeString(nickname);
		dest.writeString(charindex);
		dest.writeString(mobile);
		dest.writeString(avatar);
		dest.writeString(avatar_large);
		dest.writeString(lng);
		dest.writeString(lat);
		dest.writeString(distance);
		dest.writeByte((byte) (isgroup ? 0x01 : 0x00));
		dest.writeInt(workgroup_id);
		dest.writeInt(is_added);
		dest.writeInt(is_workmate);
		dest.writeInt(is_activated);
		dest.writeString(note_nickname);
		dest.writeInt(admin_flag);
		dest.writeInt(leader_flag);
		dest.writeString(job);
		dest.writeString(company);
		dest.writeString(back);
		dest.writeString(user_nickname);
		dest.writeString(att_name);
		dest.writeString(att_num);
		dest.writeString(group_id);
	}

}
