/*
 * Serves both as the Gson target for a group's member lists and as one row of a multi-type list
 * adapter. Gson fills online and offline from the server's answer. The screen then builds rows
 * with the ten-argument constructor, one per member, and marks each row with setOnline and
 * setItemType. Member holds the shared fields, and OnlineBean and OfflineBean only tell which list
 * a member came from.
 */
package org.lanvavo.college.stuffLocation.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * A staff location group's members (read by Gson): the members sharing their location (online) and
 * the others (offline). The screen's list rows are PersonLocationInfo too: a member, with whether
 * it is online, or the separator row (item type 1) before the offline members.
 */
public class PersonLocationInfo implements MultiItemEntity {
	private String id;
	private String uid;
	private String group_id;
	private String status;
	private String createtime;
	private String user_name;
	private String avatar;
	private String distance;
	private String address;
	private String is_location;
	/**
	 * Gson leaves these lists null when the key is absent, so check them for null before
	 * iterating.
	 */
	private List<OnlineBean> online;
	private List<OfflineBean> offline;
	/**
	 * isOnline and itemType are row state that the caller sets after building a row; itemType
	 * stays 0 unless setItemType changes it.
	 */
	private boolean isOnline;
	private int itemType;

	public PersonLocationInfo() {
	}

	/**
	 * Copies one member's fields into a row, so an OnlineBean or OfflineBean can become a list
	 * entry; the online and offline lists stay null on such a row.
	 */
	public PersonLocationInfo(String id, String uid, String group_id, String status, String createtime, String user_name,
			String avatar, String distance, String address, String is_location) {
		this.id = id;
		this.uid = uid;
		this.group_id = group_id;
		this.status = status;
		this.createtime = createtime;
		this.user_name = user_name;
		this.avatar = avatar;
		this.distance = distance;
		this.address = address;
		this.is_location = is_location;
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getStatus() {
		return status;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}

	public String getIs_location() {
		return is_location;
	}

	public List<OnlineBean> getOnline() {
		return online;
	}

	public List<OfflineBean> getOffline() {
		return offline;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean online) {
		isOnline = online;
	}

	@Override
	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	/** A member sharing its location. */
	public static class OnlineBean extends Member {
	}

	/** A member not sharing its location. */
	public static class OfflineBean extends Member {
	}

	/** A member as the server lists it. */
	public static class Member {
		/**
		 * OnlineBean and OfflineBean add nothing, so both lists share these fields, which Gson
		 * fills through the inherited declarations.
		 */
		private String id;
		private String uid;
		private String group_id;
		private String status;
		private String createtime;
		private String user_name;
		private String avatar;
		private String distance;
		private String address;
		private String is_location;

		public String getId() {
			return id;
		}

		public String getUid() {
			return uid;
		}

		public String getGroup_id() {
			return group_id;
		}

		public String getStatus() {
			return status;
		}

		public String getCreatetime() {
			return createtime;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getDistance() {
			return distance;
		}

		public String getAddress() {
			return address;
		}

		public String getIs_location() {
			return is_location;
		}

	}
}
