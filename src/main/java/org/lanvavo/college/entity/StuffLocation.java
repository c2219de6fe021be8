/*
 * Public fields that Gson fills from the location list. The copy constructor copies every field;
 * strings are shared by reference, which is harmless because they cannot change, so a copy can be
 * edited without touching the original.
 */
package org.lanvavo.college.entity;

/**
 * A member's last place on the staff-location map, read with Gson from the location list; isonline
 * 1 shows the member as on line.
 */
public class StuffLocation {

	public String id;
	public String uid;
	public String user_name;
	public String avatar;
	public String address;
	public double lng_d;
	public double lat_d;
	public int isonline;

	public StuffLocation() {
	}

	public StuffLocation(StuffLocation other) {
		id = other.id;
		uid = other.uid;
		user_name = other.user_name;
		avatar = other.avatar;
		address = other.address;
		lng_d = other.lng_d;
		lat_d = other.lat_d;
		isonline = other.isonline;
	}
}
