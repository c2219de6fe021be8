/*
 * Describes one user from an invite list and can be built in three ways: from JSON, from five
 * explicit values, or from a Parcel. writeToParcel and the Parcel constructor share a fixed layout
 * of thirteen strings followed by one int. A field added to one of them must be added to the other
 * at the same position. sortid is public and mutable, so callers can set it after construction.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 解析邀请的用户信息
 */
public class InviteUser extends BaseManager  implements Parcelable {

	private String uid;
	private String nickname;
	private String mobile;
	private String user_nickname;
	private String usercode;
	private String city_name;
	private String workgroup_id;
	private String group_name;
	private String is_workmate;
	private String pinyin;
	private String is_activated;
	private String avatar;
	private String avatar_large;
	/**
	 * sortid is the only public field and the only int. It is never read from JSON and is written
	 * to the Parcel last.
	 */
	public int sortid;



	/**
	 * Each JSON key here matches its field name. A null json leaves every string null and sortid
	 * at 0.
	 */
	public InviteUser(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.uid = get(json, "uid");
				this.nickname = get(json, "nickname");
				this.mobile = get(json, "mobile");
				this.workgroup_id = get(json, "workgroup_id");
				this.group_name = get(json, "group_name");
				this.is_workmate = get(json, "is_workmate");
				this.pinyin = get(json, "pinyin");
				this.is_activated = get(json, "is_activated");
				this.avatar = get(json, "avatar");
				this.avatar_large = get(json, "avatar_large");
				this.user_nickname = get(json, "user_nickname");
				this.usercode = get(json, "usercode");
				this.city_name = get(json, "city_name");
				// sortid is already 0 by default, so this line only makes the starting value
				// explicit.
				this.sortid= 0;
				// Logs only uid and nickname, and only after every field has parsed.
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}

		}
	}

	/**
	 * Fills five fields. The other eight strings stay null and sortid stays 0, so getters such as
	 * getpinyin or getavatar return null for objects built this way.
	 */
	public InviteUser(String uid,String nickname,String mobile, String workgroup_id,String group_name) {
		this.uid = uid;
		this.nickname = nickname;
		this.mobile = mobile;
		this.workgroup_id = workgroup_id;
		this.group_name=group_name;

	}

	@Override
	public String toString() {
		return "InviteUser [" + "uid=" + uid + ", nickname=" + nickname + "]";
	}

	public String getuid() {
		return uid;
	}

	public String getnickname() {
		return nickname;
	}

	public String getmobile() {
		return mobile;
	}

	public String getworkgroup_id() {
		return workgroup_id;
	}

	public String getgroup_name() {
		return group_name;
	}

	public String getis_workmate() {
		return is_workmate;
	}

	public String getpinyin() {
		return pinyin;
	}

	public String getis_activated() {
		return is_activated;
	}

	public String getavatar() {
		return avatar;
	}

	public String getavatar_large() {
		return avatar_large;
	}

	public String getuser_nickname() {
		return user_nickname;
	}

	public String getusercode() {
		return usercode;
	}

	public String getcity_name() {
		return city_name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the Parcel layout and must match the reads in the Parcel
		// constructor one for one.
		dest.writeString(this.uid);
		dest.writeString(this.nickname);
		dest.writeString(this.mobile);
		dest.writeString(this.user_nickname);
		dest.writeString(this.usercode);
		dest.writeString(this.city_name);
		dest.writeString(this.workgroup_id);
		dest.writeString(this.group_name);
		dest.writeString(this.is_workmate);
		dest.writeString(this.pinyin);
		dest.writeString(this.is_activated);
		dest.writeString(this.avatar);
		dest.writeString(this.avatar_large);
		// sortid goes last as an int, so it has to be read last with readInt.
		dest.writeInt(this.sortid);
	}

	/**
	 * Android looks up this static field to rebuild InviteUser objects from a Parcel; newArray
	 * returns an array of nulls.
	 */
	public static final Creator<InviteUser> CREATOR = new Creator<InviteUser>() {
		public InviteUser createFromParcel(Parcel source) {
			return new InviteUser(source);
		}

		public InviteUser[] newArray(int size) {
			return new InviteUser[size];
		}
	};

	/**
	 * Reads in the same order as writeToParcel. For example, if city_name were read before
	 * usercode here but not moved in writeToParcel, the two values would swap.
	 */
	protected InviteUser(Parcel in) {
		this.uid = in.readString();
		this.nickname = in.readString();
		this.mobile = in.readString();
		this.user_nickname = in.readString();
		this.usercode = in.readString();
		this.city_name = in.readString();
		this.workgroup_id = in.readString();
		this.group_name = in.readString();
		this.is_workmate = in.readString();
		this.pinyin = in.readString();
		this.is_activated = in.readString();
		this.avatar = in.readString();
		this.avatar_large = in.readString();
		this.sortid = in.readInt();
	}
}
