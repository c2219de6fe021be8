package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/** Part of the map renderer's stand-in (see com.amap.api.maps.MapView): a marker the map holds. */
public class Marker {
	private final String id;
	private final AMap map;
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private Object object;
	private boolean clickable = true;
	private boolean infoWindowShown;

	public Marker(String id, AMap map, MarkerOptions options) {
		this.id = id;
		this.map = map;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.icon = options.getIcon();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}


	public void showInfoWindow() {
		infoWindowShown = true;
		map.renderInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/**
	 * Only the flag is cleared here; the map is not told, whereas the SDK takes the window off the
	 * screen.
	 */
	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public void remove() {
		map.removeMarker(this);
	}

	public void destroy() {
		remove();
	}
}
