/*
 * Read-only holder of a course title and its update time, exposed through two getters.
 */
package org.lanvavo.college.entity;

/**
 * The first course of the college, shown at the top of the day's work list.
 */
public class AcCourseFirst {

	private String title;
	private String update_time;

	public String getTitle() {
		return title;
	}

	public String getUpdate_time() {
		return update_time;
	}
}
