package com.amap.api.services.geocoder;

/** An area of interest around a reverse geocoded point (a campus, an estate). */
public class AoiItem {
	private final String aoiName;

	public AoiItem(String aoiName) {
		this.aoiName = aoiName;
	}

	public String getAoiName() {
		return aoiName;
	}
}
