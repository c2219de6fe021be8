package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选人界面里的一个群组或部门: id, 名称, 头像, 拼音, 群类型, 排序用的类型, 简称, 上级 id, 公司 id, 成员数。
 */
public class DdGroup implements Parcelable {
	private String groupId;
	private String nickname;
	private String avatar;
	private String pinyin;
	private int groupType;
	private int type;
	private String shortName;
	private String parentId;
	private String companyId;
	private String memberCount;

	public DdGroup(String groupId, String nickname, String avatar, String pinyin, int groupType, int type,
				   String shortName, String parentId, String companyId, String memberCount) {
		this.groupId = groupId;
		this.nickname = nickname;
		this.avatar = avatar;
		this.pinyin = pinyin;
		this.groupType = groupType;
		this.type = type;
		this.shortName = shortName;
		this.parentId = parentId;
		this.companyId = companyId;
		this.memberCount = memberCount;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPinyin() {
		return pinyin;
	}

	public int getGroupType() {
		return groupType;
	}

	public int getType() {
		return type;
	}

	public String getShortName() {
		return shortName;
	}

	public String getParentId() {
		return parentId;
	}

	public String getCompanyId() {
		return companyId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[]{groupId, nickname, avatar, pinyin, shortName, parentId, companyId, memberCount});
		dest.writeInt(groupType);
		dest.writeInt(type);
	}

	public static final Creator<DdGroup> CREATOR = new Creator<DdGroup>() {
		@Override
		public DdGroup createFromParcel(Parcel in) {
			String[] f = in.createStringArray();
			int groupType = in.readInt();
			return new DdGroup(f[0], f[1], f[2], f[3], groupType, in.readInt(), f[4], f[5], f[6], f[7]);
		}

		@Override
		public DdGroup[] newArray(int size) {
			return new DdGroup[size];
		}
	};
}
