package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Part of the map renderer's stand-in (see MapView): a camera move, applied by AMap to its camera
 * position.
 */
public class CameraUpdate {
	private final LatLng target;
	private final Float zoom;
	private final float zoomBy;
	private final LatLngBounds bounds;

	CameraUpdate(LatLng target, Float zoom, float zoomBy, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
	}

	/** Where the camera is after this move from the given position. */
	CameraPosition apply(CameraPosition from) {
		LatLng t = target != null ? target : from.target;
		// Bounds only move the centre to their midpoint and keep the zoom; the AMap SDK also zooms
		// the camera to fit them.
		if (bounds != null) {
			t = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		}
		float z = zoom != null ? zoom : from.zoom + zoomBy;
		return new CameraPosition(t, Math.max(3f, Math.min(20f, z)), from.tilt, from.bearing);
	}
}
