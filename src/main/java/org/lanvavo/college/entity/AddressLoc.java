/*
 * Pairs an AMap LatLonPoint with the address text found for it; both come from the constructor,
 * and either can be replaced later through its setter.
 */
package org.lanvavo.college.entity;

import com.amap.api.services.core.LatLonPoint;

/**
 * The address found for the map's centre, shown as the first row of the place list.
 */
public class AddressLoc {

	private LatLonPoint latLng;
	private String address;

	public AddressLoc(LatLonPoint latLng, String address) {
		this.latLng = latLng;
		this.address = address;
	}

	public LatLonPoint getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLonPoint latLng) {
		this.latLng = latLng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
