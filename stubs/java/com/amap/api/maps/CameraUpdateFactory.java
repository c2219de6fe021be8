package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** Part of the map renderer's stand-in (see MapView): makes camera moves. */
public class CameraUpdateFactory {
	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(target, null, 0, null);
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, 0, null);
	}

	/**
	 * The padding is ignored here; the AMap SDK keeps that margin free around the fitted bounds.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, 0, bounds);
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(null, null, 1, null);
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(null, null, -1, null);
	}
}
