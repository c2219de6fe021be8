package org.lanvavo.college.stuffLocation.entity;

/** A staff location group: its id and name (read by Gson). */
public class LocationGrouplistinfo {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
