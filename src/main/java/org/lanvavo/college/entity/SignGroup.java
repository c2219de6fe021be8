/*
 * Plain holder for a user id, a sign name and a group number, filled through the three-argument
 * constructor or through setters; unlike the other entities it neither parses JSON nor extends
 * BaseManager.
 */
package org.lanvavo.college.entity;

public class SignGroup {
	String user_id;
	String signname;
	int groupnum;

	public SignGroup() {
	}

	public SignGroup(String user_id, String signname, int groupnum) {
		super();
		this.user_id = user_id;
		this.signname = signname;
		this.groupnum = groupnum;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSignname() {
		return signname;
	}

	public void setSignname(String signname) {
		this.signname = signname;
	}

	public int getGroupnum() {
		return groupnum;
	}

	public void setGroupnum(int groupnum) {
		this.groupnum = groupnum;
	}

}
