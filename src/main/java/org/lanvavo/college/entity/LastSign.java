/*
 * Plain holder for a sign-in group's id, its creator's nickname and its creator's uid. The
 * constructor sets all three and the setters can change them. It does no JSON or Parcel work, even
 * though it extends BaseManager.
 */
package org.lanvavo.college.entity;

import xtom.frame.BaseManager;

/**
 * 最后操作的签到组
 *
 */
public class LastSign extends BaseManager {

	private String groupid;//群组id
	private String usernickname;//创建人名字
	private String uid;//组的创建者id

	public LastSign(String groupid,String usernickname,String uid) {
		super();
		this.groupid=groupid;
		this.usernickname=usernickname;
		this.uid=uid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getUsernickname() {
		return usernickname;
	}

	public void setUsernickname(String usernickname) {
		this.usernickname = usernickname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
