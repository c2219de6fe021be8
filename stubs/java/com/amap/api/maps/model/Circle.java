package com.amap.api.maps.model;

/** Part of the map renderer's stand-in (see com.amap.api.maps.MapView): a circle the map holds. */
public class Circle {
	private LatLng center;
	private double radius;

	public Circle(CircleOptions options) {
		center = options.getCenter();
		radius = options.getRadius();
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void remove() {
	}
}
