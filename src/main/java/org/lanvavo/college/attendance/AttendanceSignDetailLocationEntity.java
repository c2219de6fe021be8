/*
 * Getter-only holder filled from JSON by field name; the coordinates and the scope stay strings as
 * received, unparsed.
 */
package org.lanvavo.college.attendance;

import java.util.ArrayList;
import java.util.List;

/** A place a punch rule accepts: its point, the radius in metres (scope) and its Wi-Fi networks (read by Gson). */
public class AttendanceSignDetailLocationEntity {
	private String name;
	private String address;
	private String latitude;
	private String longitude;
	private String scope;
	/**
	 * Starts as an empty list, so getWifi gives an empty list, not null, when the JSON has no wifi
	 * key.
	 */
	private List<Wifi> wifi = new ArrayList<Wifi>();

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getScope() {
		return scope;
	}

	public List<Wifi> getWifi() {
		return wifi;
	}
}
