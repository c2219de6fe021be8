package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** A geocoded address and its point. */
public class GeocodeAddress {
	private final String formatAddress;
	private final LatLonPoint latLonPoint;

	public GeocodeAddress(String formatAddress, LatLonPoint latLonPoint) {
		this.formatAddress = formatAddress;
		this.latLonPoint = latLonPoint;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
