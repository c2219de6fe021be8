/*
 * An immutable place value passed between activities as a Parcelable. getLat and getLatitude, and
 * getLng and getLongitude, return the same fields.
 */
package com.brirobex.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A place picked on the map: its point, name and address; handed back to the caller in an intent. */
public class MapPoi implements Parcelable {
	private final double lat;
	private final double lng;
	private final String name;
	private final String address;

	public MapPoi(double lat, double lng, String name, String address) {
		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lng;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here must match the read order in createFromParcel: lat, lng, name,
		// address.
		out.writeDouble(lat);
		out.writeDouble(lng);
		out.writeString(name);
		out.writeString(address);
	}

	public static final Creator<MapPoi> CREATOR = new Creator<MapPoi>() {
		@Override
		public MapPoi createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the four reads happen in the order
			// written.
			return new MapPoi(in.readDouble(), in.readDouble(), in.readString(), in.readString());
		}

		@Override
		public MapPoi[] newArray(int size) {
			return new MapPoi[size];
		}
	};
}
