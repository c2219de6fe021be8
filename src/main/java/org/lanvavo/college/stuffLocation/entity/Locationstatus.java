/*
 * Gson fills these from the keys uid, status and is_exit, and they stay strings; a key missing
 * from the JSON leaves its field null.
 */
package org.lanvavo.college.stuffLocation.entity;

/**
 * A member's state in a staff location group (read by Gson): whether the member left the group
 * (is_exit "1") and the sharing status ("0" asked, "1" sharing, "2" refused).
 */
public class Locationstatus {
	private String uid;
	private String status;
	private String is_exit;

	public String getUid() {
		return uid;
	}

	public String getStatus() {
		return status;
	}

	public String getIs_exit() {
		return is_exit;
	}
}
