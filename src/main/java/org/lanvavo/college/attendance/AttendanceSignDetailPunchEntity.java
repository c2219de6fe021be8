/*
 * Holds one attendance punch as plain strings (time, latitude, longitude, device id and caption),
 * read through getters only; the class declares no constructor or setter that assigns them.
 */
package org.lanvavo.college.attendance;

public class AttendanceSignDetailPunchEntity {
	private String punch_time;
	private String latitude;
	private String longitude;
	private String device_id;
	private String caption;
	private String ssid;

	public String getPunch_time() {
		return punch_time;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getCaption() {
		return caption;
	}
}
