/*
 * A parcelable person identified by uid: equality and hashing use uid alone, so a user decoded
 * from an intent matches the same user in the picker's lists. Several getters are aliases over the
 * same fields, and the displayed name prefers the remark name over the nickname.
 */
package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A person the member picker shows and hands back: read from the local user tables or built by
 * the screens that open the picker.
 */
public class DdUser implements Parcelable {
	private String uid;
	private String usercode;
	private String nickname;
	private String pinyin;
	private String mobile;
	private String avatar;
	private String avatarLarge;
	private String isActivated;
	private String remarkName;
	private String note;

	/**
	 * Leaves every field null, so the user equals nothing until setUserId gives it a uid.
	 */
	public DdUser() {
	}

	public DdUser(String uid, String nickname, String avatar) {
		this.uid = uid;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	public DdUser(String uid, String usercode, String nickname, String pinyin, String mobile, String avatar,
			String avatarLarge, String isActivated, String remarkName, String note) {
		this.uid = uid;
		this.usercode = usercode;
		this.nickname = nickname;
		this.pinyin = pinyin;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatarLarge = avatarLarge;
		this.isActivated = isActivated;
		this.remarkName = remarkName;
		this.note = note;
	}

	/**
	 * Reads in the same order writeToParcel writes; both sides must change together.
	 */
	protected DdUser(Parcel in) {
		uid = in.readString();
		usercode = in.readString();
		nickname = in.readString();
		pinyin = in.readString();
		mobile = in.readString();
		avatar = in.readString();
		avatarLarge = in.readString();
		isActivated = in.readString();
		remarkName = in.readString();
		note = in.readString();
	}

	/** The name the user sees: the remark name where one is set, else the nickname. */
	public String getName() {
		// TextUtils.isEmpty covers null and zero length. A remark "A" with nickname "B" shows "A";
		// with no remark it shows "B".
		return TextUtils.isEmpty(remarkName) ? nickname : remarkName;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * getId, getUid and getUserId all return uid.
	 */
	public String getId() {
		return uid;
	}

	public String getUserId() {
		return uid;
	}

	/**
	 * Changes the identity that equals and hashCode use, so a user already in a HashSet or picked
	 * list may no longer be found.
	 */
	public void setUserId(String uid) {
		this.uid = uid;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public String getIsActivated() {
		return isActivated;
	}

	public String getRemarkName() {
		return remarkName;
	}

	/**
	 * Returns the remark name, as getRemarkName does.
	 */
	public String getNoteNickname() {
		return remarkName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public boolean equals(Object o) {
		// A user without a uid equals no user, not even itself, and hashCode gives it 0.
		return o instanceof DdUser && uid != null && uid.equals(((DdUser) o).uid);
	}

	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(usercode);
		dest.writeString(nickname);
		dest.writeString(pinyin);
		dest.writeString(mobile);
		dest.writeString(avatar);
		dest.writeString(avatarLarge);
		dest.writeString(isActivated);
		dest.writeString(remarkName);
		dest.writeString(note);
	}

	public static final Creator<DdUser> CREATOR = new Creator<DdUser>() {
		@Override
		public DdUser createFromParcel(Parcel in) {
			return new DdUser(in);
		}

		@Override
		public DdUser[] newArray(int size) {
			return new DdUser[size];
		}
	};
}
