/*
 * Gathers user and group records from several source types into one flat, read-only entry with a
 * shared set of fields. Each constructor copies the fields its source has, fills the rest with an
 * empty string or 0, and then builds rid from bgroup and id. No setters exist, so every value is
 * fixed at construction.
 */
package com.brirobex.share.entity;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.BaseManager;

public class Recent extends BaseManager {

	private String id;

	private boolean bgroup;

	private String usercode;

	private String nickname;

	private String mobile;

	private String avatar;

	private String note_nickname;

	private String short_name;

	private int group_type;

	/** The id prefixed with "1" for groups and "0" for users. */
	private String rid;

	/**
	 * The caller chooses bgroup here, and rid follows it. For example, id "42" with bgroup true
	 * gives rid "142", and with false gives "042".
	 */
	public Recent(String id, boolean bgroup, String usercode, String nickname, String mobile,
			String avatar, String note_nickname, int group_type, String short_name) {
		this.id = id;
		this.bgroup = bgroup;
		this.usercode = usercode;
		this.nickname = nickname;
		this.mobile = mobile;
		this.avatar = avatar;
		this.note_nickname = note_nickname;
		this.short_name = short_name;
		this.group_type = group_type;
		// The prefix keeps a user and a group with the same id apart, so id "7" becomes "07" for a
		// user and "17" for a group. A null id becomes "null" through string concatenation.
		if (bgroup) {
			this.rid = "1" + this.id;
		} else {
			this.rid = "0" + this.id;
		}
	}

	/**
	 * bgroup is set to false just above, so this test always takes the "0" branch. It reads the
	 * field, so the field must be assigned before the test runs.
	 */
	public Recent(OneUser user) {
		this.id = user.getUid();
		this.bgroup = false;
		this.usercode = user.getusercode();
		this.nickname = user.getNickname();
		this.mobile = user.getmobile();
		this.avatar = user.getAvatar();
		this.note_nickname = user.getnote_nickname();
		this.short_name = "";
		this.group_type = 0;
		if (bgroup) {
			this.rid = "1" + this.id;
		} else {
			this.rid = "0" + this.id;
		}
	}

	/**
	 * The id comes from the client id, not from a uid.
	 */
	public Recent(SimpleUser user) {
		this.id = user.getClient_id();
		this.bgroup = false;
		this.usercode = user.getusercode();
		this.nickname = user.getNickname();
		this.mobile = user.getmobile();
		this.avatar = user.getAvatar();
		this.note_nickname = user.getnote_nickname();
		this.short_name = "";
		this.group_type = 0;
		if (bgroup) {
			this.rid = "1" + this.id;
		} else {
			this.rid = "0" + this.id;
		}
	}

	/**
	 * Groups have no mobile or note nickname, so those become empty strings. rid is always "1"
	 * followed by the group id.
	 */
	public Recent(Group group) {
		this.id = group.getGroup_id();
		this.bgroup = true;
		this.usercode = group.getGroup_usercode();
		this.nickname = group.getNickname();
		this.mobile = "";
		this.avatar = group.getgroup_avatar();
		this.note_nickname = "";
		this.short_name = group.getShort_name();
		this.group_type = group.getGroup_type();
		if (bgroup) {
			this.rid = "1" + this.id;
		} else {
			this.rid = "0" + this.id;
		}
	}

	/**
	 * The group id is used for both id and usercode.
	 */
	public Recent(DdGroup group) {
		this.id = group.getId();
		this.bgroup = true;
		this.usercode = group.getId();
		this.nickname = group.getName();
		this.mobile = "";
		this.avatar = group.getAvatar();
		this.note_nickname = "";
		this.short_name = group.getShortName();
		this.group_type = group.getGroupType();
		if (bgroup) {
			this.rid = "1" + this.id;
		} else {
			this.rid = "0" + this.id;
		}
	}

	public Recent(DdUser user) {
		this.id = user.getUid();
		this.bgroup = false;
		this.usercode = user.getUsercode();
		this.nickname = user.getNickname();
		this.mobile = user.getMobile();
		this.avatar = user.getAvatar();
		// The user's remark name is stored as note_nickname.
		this.note_nickname = user.getRemarkName();
		this.short_name = "";
		this.group_type = 0;
		if (bgroup) {
			this.rid = "1" + this.id;
		} else {
			this.rid = "0" + this.id;
		}
	}

	public String getId() {
		return id;
	}

	public boolean isBgroup() {
		return bgroup;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNote_nickname() {
		return note_nickname;
	}

	public String getShort_name() {
		return short_name;
	}

	public int getGroup_type() {
		return group_type;
	}

	/**
	 * Returns the key that combines the kind of entry with its id.
	 */
	public String getRid() {
		return rid;
	}

}
