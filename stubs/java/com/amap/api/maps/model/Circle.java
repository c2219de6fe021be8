package com.amap.api.maps.model;

/** Part of the map renderer's stand-in (see com.amap.api.maps.MapView): a circle added to the map. */
public class Circle {
	/**
	 * Empty here, whereas the SDK takes the circle off the map.
	 */
	public void remove() {
	}
}
