package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选人界面里的一个人: 通讯录各表的一行 (uid, 账号, 昵称, 拼音, 手机, 头像, 大头像, 是否激活, 备注名, 索引字母),
 * 随 Intent 在选人界面间传递 ("sel_users")。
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
	private String noteNickname;
	private String charindex;

	public DdUser() {
	}

	public DdUser(String uid, String nickname, String avatar) {
		this.uid = uid;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	public DdUser(String uid, String usercode, String nickname, String pinyin, String mobile, String avatar,
				  String avatarLarge, String isActivated, String noteNickname, String charindex) {
		this.uid = uid;
		this.usercode = usercode;
		this.nickname = nickname;
		this.pinyin = pinyin;
		this.mobile = mobile;
		this.avatar = avatar;
		this.avatarLarge = avatarLarge;
		this.isActivated = isActivated;
		this.noteNickname = noteNickname;
		this.charindex = charindex;
	}

	public String getId() {
		return uid;
	}

	public String getUid() {
		return uid;
	}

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

	public String getNoteNickname() {
		return noteNickname;
	}

	public String getCharindex() {
		return charindex;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[]{uid, usercode, nickname, pinyin, mobile, avatar, avatarLarge, isActivated,
				noteNickname, charindex});
	}

	public static final Creator<DdUser> CREATOR = new Creator<DdUser>() {
		@Override
		public DdUser createFromParcel(Parcel in) {
			String[] f = in.createStringArray();
			return new DdUser(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9]);
		}

		@Override
		public DdUser[] newArray(int size) {
			return new DdUser[size];
		}
	};
}
