package com.amap.api.services.core;

import org.json.JSONObject;

/** A place found by the search service. */
public class PoiItem {
	private final String poiId;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private String typeDes = "";
	private String provinceName = "";
	private String cityName = "";
	private String cityCode = "";
	private String adName = "";
	private String adCode = "";
	private int distance = -1;

	public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
		this.poiId = poiId;
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
	}

	/** A place as the search server lists it ("location" is "longitude,latitude"). */
	public static PoiItem fromJson(JSONObject o) {
		PoiItem item = new PoiItem(o.optString("id"), SearchServer.point(o.optString("location")), o.optString("name"),
				o.optString("address"));
		item.typeDes = o.optString("type");
		item.provinceName = o.optString("pname");
		item.cityName = o.optString("cityname");
		item.cityCode = o.optString("citycode");
		item.adName = o.optString("adname");
		item.adCode = o.optString("adcode");
		item.distance = o.optInt("distance", -1);
		return item;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTypeDes() {
		return typeDes;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdName() {
		return adName;
	}

	/** Metres from the search centre, or -1. */
	public int getDistance() {
		return distance;
	}

	@Override
	public String toString() {
		return title;
	}
}
