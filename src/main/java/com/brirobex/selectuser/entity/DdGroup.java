/*
 * A parcelable group with identity fields, display names and an optional member list. The member
 * picker reads its name, short name and pinyin for search and labels, and its users to decide
 * whether it is listed and what opens. Members travel inside the same parcel, so a group passed
 * through an intent arrives with new user objects.
 */
package com.brirobex.selectuser.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A team, company or department the member picker shows: picked whole when the picker chooses a
 * group, or opened to pick among its users.
 */
public class DdGroup implements Parcelable {
	private String id;
	private String name;
	private String avatar;
	private String pinyin;
	private int type;
	private int groupType;
	private String shortName;
	private String parentId;
	private String companyId;
	/**
	 * May be null; the picker then hides the group outside group mode and shows no member count.
	 */
	private ArrayList<DdUser> users;

	public DdGroup(String id, String name, String avatar, String pinyin, int type, int groupType, String shortName,
			String parentId, String companyId, ArrayList<DdUser> users) {
		this.id = id;
		this.name = name;
		this.avatar = avatar;
		this.pinyin = pinyin;
		this.type = type;
		this.groupType = groupType;
		this.shortName = shortName;
		this.parentId = parentId;
		this.companyId = companyId;
		this.users = users;
	}

	protected DdGroup(Parcel in) {
		id = in.readString();
		name = in.readString();
		avatar = in.readString();
		pinyin = in.readString();
		type = in.readInt();
		groupType = in.readInt();
		shortName = in.readString();
		parentId = in.readString();
		companyId = in.readString();
		// A list written as null by writeTypedList is read back as null here.
		users = in.createTypedArrayList(DdUser.CREATOR);
	}

	public String getId() {
		return id;
	}


	public String getName() {
		return name;
	}

	/**
	 * Returns the group name; there is no separate nickname field.
	 */
	public String getNickname() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPinyin() {
		return pinyin;
	}

	public int getType() {
		return type;
	}

	public int getGroupType() {
		return groupType;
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

	public ArrayList<DdUser> getUsers() {
		return users;
	}

	/**
	 * Stores the list as given, not a copy.
	 */
	public void setUsers(ArrayList<DdUser> users) {
		this.users = users;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(avatar);
		dest.writeString(pinyin);
		dest.writeInt(type);
		dest.writeInt(groupType);
		dest.writeString(shortName);
		dest.writeString(parentId);
		dest.writeString(companyId);
		// Written last, matching the read order in the Parcel constructor.
		dest.writeTypedList(users);
	}

	public static final Creator<DdGroup> CREATOR = new Creator<DdGroup>() {
		@Override
		public DdGroup createFromParcel(Parcel in) {
			return new DdGroup(in);
		}

		@Override
		public DdGroup[] newArray(int size) {
			return new DdGroup[size];
		}
	};
}
