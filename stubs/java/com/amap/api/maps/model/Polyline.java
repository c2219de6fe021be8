package com.amap.api.maps.model;

/** Part of the map renderer's stand-in (see com.amap.api.maps.MapView): a line added to the map. */
public class Polyline {
	/**
	 * Empty here, whereas the SDK takes the line off the map.
	 */
	public void remove() {
	}
}
