package com.amap.api.maps.model;

import java.util.List;

/** Part of the map renderer's stand-in (see com.amap.api.maps.MapView): a line the map holds. */
public class Polyline {
	private final PolylineOptions options;

	public Polyline(PolylineOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public void remove() {
	}
}
