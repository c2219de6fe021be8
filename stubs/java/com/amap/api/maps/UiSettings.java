package com.amap.api.maps;

/** Part of the map renderer's stand-in (see MapView): the map's control and gesture switches, kept. */
public class UiSettings {
	private boolean zoomControls = true;
	private boolean myLocationButton;
	private boolean gestures = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		gestures = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}
}
