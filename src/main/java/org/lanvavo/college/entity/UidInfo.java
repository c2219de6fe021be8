/*
 * Builds a user reference from JSON, from three plain values or from a Ccpersion, and carries it
 * through intents as a Parcelable. All five fields are written and read back in the order uid,
 * nickname, avatar, usercode, is_read.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * A user named by uid, nickname and avatar: the account an account check answers, a report's
 * receiver (with is_read), or a group member. It travels in intents as a Parcelable.
 */
public class UidInfo extends BaseManager implements Parcelable {

	/**
	 * Fields are public as well as exposed through getters, so other code may read and write them
	 * directly.
	 */
	public String uid;
	public String nickname;
	public String avatar;
	public String usercode;
	public int is_read;

	public UidInfo(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				uid = get(json, "uid");
				nickname = get(json, "nickname");
				avatar = get(json, "avatar");
				usercode = get(json, "usercode");
				// is_read is the only int field, read with getInt while the others are strings; it
				// stays 0 when the object is null.
				is_read = getInt(json, "is_read");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	/**
	 * This constructor leaves usercode null and is_read at 0.
	 */
	public UidInfo(String uid, String nickname, String avatar) {
		this.uid = uid;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	/**
	 * Takes uid from the person's id and also copies usercode, which the three-value constructor
	 * leaves unset.
	 */
	public UidInfo(Ccpersion person) {
		this(person.getId(), person.getNickname(), person.getAvatar());
		usercode = person.getusercode();
	}

	/**
	 * Must match the order of writeToParcel exactly; a mismatch moves strings into the wrong
	 * fields.
	 */
	protected UidInfo(Parcel in) {
		uid = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		usercode = in.readString();
		is_read = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(usercode);
		dest.writeInt(is_read);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<UidInfo> CREATOR = new Creator<UidInfo>() {
		@Override
		public UidInfo createFromParcel(Parcel in) {
			return new UidInfo(in);
		}

		@Override
		public UidInfo[] newArray(int size) {
			return new UidInfo[size];
		}
	};

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUsercode() {
		return usercode;
	}
}
