/*
 * Holds an approver's uid and name together with the id and name of their group and the approval
 * type they were saved for. All five values are fixed at construction, and there are no setters.
 */
package org.lanvavo.college.entity;

/**
 * An approver remembered for one approval type of one group, as ApproveUserDBClient keeps it.
 */
public class ApproveSaveUser {

	private String uid;
	private String uname;
	private String groupid;
	private String groupname;
	private String approvetype;

	public ApproveSaveUser(String uid, String uname, String groupid, String groupname, String approvetype) {
		this.uid = uid;
		this.uname = uname;
		this.groupid = groupid;
		this.groupname = groupname;
		this.approvetype = approvetype;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}
}
