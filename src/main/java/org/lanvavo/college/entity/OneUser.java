/*
 * Holds one user's profile, filled from a JSON object, from one of three field-by-field
 * constructors, or from an Android Parcel. The JSON constructor reads each field through the
 * inherited get and getInt helpers and wraps any JSONException in a RequestException, so callers
 * handle a single checked failure type. writeToParcel and the private Parcel constructor must keep
 * the same field order, because a Parcel gives values back by position only. CREATOR is what
 * Android calls to rebuild an instance on the receiving side.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class OneUser extends BaseManager implements Parcelable {
	protected String uid;
	protected String usercode;
	protected String nickname;
	protected String pinyin;
	protected String mobile;
	protected String avatar;
	protected String avatar_large;
	protected String is_activated;
	/**
	 * The explicit null is the same as Java's default for a field, so any constructor that does
	 * not assign these fields leaves them null.
	 */
	protected String workgroup_id = null;
	protected String note_nickname = null;
	protected String job;
	protected String company;
	protected int admin_flag;
	protected int leader_flag;
	/**
	 * A null JSON object is accepted and leaves every field at its Java default: null strings and
	 * zero flags.
	 */
	public OneUser(JSONObject user) throws RequestException {
		if (user != null) { 
			try {
				nickname=get(user, "nickname");
				avatar=get(user, "avatar");
				avatar_large=get(user, "avatar_large");
				uid=get(user, "uid");
				pinyin=get(user, "pinyin");
				mobile=get(user, "mobile");
				usercode=get(user, "usercode");
				workgroup_id=get(user, "workgroup_id");
				is_activated=get(user, "is_activated");
				note_nickname=get(user, "note_nickname");
				job=get(user, "job");
				// The company field is read from the JSON key "corporation", not "company".
				company=get(user, "corporation");
				leader_flag=getInt(user, "leader_flag");
				
				// admin_flag is read as a string and parsed by hand. For example, "3" gives 3,
				// while a null or empty value skips the block and leaves the default 0.
				String str=get(user, "admin_flag");
				if (str != null && str.length()>0) {
					// The field is reset to 0 before parsing, so a value such as "x" that makes
					// parseInt throw ends as 0 once the exception is swallowed.
					admin_flag=0;
					try {
						admin_flag=Integer.parseInt(str);
					} catch (NumberFormatException e) {}
				}
				
				// The log line carries only uid, nickname and avatar, since toString prints
				// nothing else.
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	/**
	 * job and company stay null here, and both flags stay 0.
	 */
	public OneUser(String uid, String usercode, String nickname,String pinyin,
			String mobile, String avatar, String avatar_large,
			String is_activated, String workgroup_id, String note_nickname) {
		super();
		this.uid = uid;
		this.usercode = usercode;
		this.nickname = nickname;
		this.pinyin = pinyin;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.workgroup_id = workgroup_id;
		this.note_nickname = note_nickname;
	}
	
	public OneUser(String uid, String usercode, String nickname,String pinyin,
			String mobile, String avatar, String avatar_large,
			String is_activated, String workgroup_id, String note_nickname,String job,String company,
			int admin_flag,int leader_flag) {
		super();
		this.uid = uid;
		this.usercode = usercode;
		this.nickname = nickname;
		this.pinyin = pinyin;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.is_activated = is_activated;
		this.workgroup_id = workgroup_id;
		this.note_nickname = note_nickname;
		this.job = job;
		this.company = company;
		this.admin_flag = admin_flag;
		this.leader_flag = leader_flag;
	}

	/**
	 * Only these four fields are set; every other string stays null and both flags stay 0.
	 */
	public OneUser(String uid, String usercode, String nickname, String avatar) {
		super();
		this.uid = uid;
		this.usercode = usercode;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	@Override
	public String toString() {
		return "User "
				+ "uid=" + uid + ", nickname=" + nickname + ", avatar=" + avatar
				+ "]";
	}

	public String getPinyin() {
		return pinyin;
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

	/**
	 * Despite its name, this setter writes uid, so getUid returns whatever value was passed here.
	 */
	public void setClient_id(String client_id) {
		this.uid = client_id;
	}
	public String getUid() {
		return uid;
	}

	
	public String getmobile() {
		return mobile;
	}
	
	public String getusercode() {
		return usercode;
	}
	
	public String getworkgroup_id() {
		return workgroup_id;
	}
	
	public String getis_activated() {
		return is_activated;
	}

	public String getnote_nickname() {
		return note_nickname;
	}

	
	public String getjob() {
		return job;
	}

	public String getcompany() {
		return company;
	}
	
	public int getadmin_flag() {
		return admin_flag;
	}

	public int getLeader_flag() {
		return leader_flag;
	}

	public void setWorkgroup_id(String workgroup_id) {
		this.workgroup_id = workgroup_id;
	}

	public void setAdmin_flag(int admin_flag) {
		this.admin_flag = admin_flag;
	}

	public void setLeader_flag(int leader_flag) {
		this.leader_flag = leader_flag;
	}

	/**
	 * Returning 0 declares that the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Fourteen values are written: twelve strings, then the two int flags. The private constructor
	 * must read them back in exactly this order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(usercode);
		dest.writeString(nickname);
		dest.writeString(pinyin);
		dest.writeString(mobile);
		dest.writeString(avatar);
		dest.writeString(avatar_large);
		dest.writeString(is_activated);
		dest.writeString(workgroup_id);
		dest.writeString(note_nickname);
		dest.writeString(job);
		dest.writeString(company);
		dest.writeInt(admin_flag);
		dest.writeInt(leader_flag);
	}

	/**
	 * Reads the fields in the same order writeToParcel wrote them. A new field has to be added at
	 * the same position in both methods, or every later value shifts into the wrong field.
	 */
	private OneUser(Parcel in) {
		uid = in.readString();
		usercode = in.readString();
		nickname = in.readString();
		pinyin = in.readString();
		mobile = in.readString();
		avatar = in.readString();
		avatar_large = in.readString();
		is_activated = in.readString();
		workgroup_id = in.readString();
		note_nickname = in.readString();
		job = in.readString();
		company = in.readString();
		admin_flag = in.readInt();
		leader_flag = in.readInt();
	}

	public static final Parcelable.Creator<OneUser> CREATOR = new Parcelable.Creator<OneUser>() {
		public OneUser createFromParcel(Parcel in) {
			return new OneUser(in);
		}
		public OneUser[] newArray(int size) {
			return new OneUser[size];
		}
	};

}
