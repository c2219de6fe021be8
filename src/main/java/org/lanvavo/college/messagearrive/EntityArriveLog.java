/*
 * Read-only Gson holder. Every field, including the count in times, arrives as a String, so
 * callers parse it themselves and get null for absent keys.
 */
package org.lanvavo.college.messagearrive;

/**
 * One row of the must-arrive usage log (mustarriveorder/timesrecord), read with Gson: which
 * must-arrive message (ma_id) the user (uid) sent, how many sends it used and when.
 */
public class EntityArriveLog {
	private String ma_id;
	private String uid;
	private String times;
	private String regdate;

	public String getMa_id() {
		return ma_id;
	}

	public String getUid() {
		return uid;
	}

	public String getTimes() {
		return times;
	}

	public String getRegdate() {
		return regdate;
	}
}
