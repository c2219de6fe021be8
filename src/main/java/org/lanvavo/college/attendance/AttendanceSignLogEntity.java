/*
 * Immutable: all four values are set once in the constructor and only read afterwards.
 */
package org.lanvavo.college.attendance;

/**
 * A row of the day's punch timeline: its time text, category (0 the required time, 1 the punch
 * made), status and the rule type (0 on duty, 1 off duty, 2 free punch).
 */
public class AttendanceSignLogEntity {
	private final String title;
	private final int category;
	private final int status;
	private final int type;

	/**
	 * The codes are stored as given, with no range check, so any int passes.
	 */
	public AttendanceSignLogEntity(String title, int category, int status, int type) {
		this.title = title;
		this.category = category;
		this.status = status;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public int getcategory() {
		return category;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}
}
