package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchServer;

import org.json.JSONObject;

/** One input tip: a place whose name matches what was typed. */
public class Tip {
	private String poiID = "";
	private String name = "";
	private String district = "";
	private String adcode = "";
	private String address = "";
	private LatLonPoint point;

	static Tip fromJson(JSONObject o) {
		Tip t = new Tip();
		t.poiID = o.optString("id");
		t.name = o.optString("name");
		t.district = o.optString("district");
		t.adcode = o.optString("adcode");
		t.address = o.optString("address");
		t.point = SearchServer.point(o.optString("location"));
		return t;
	}

	public String getPoiID() {
		return poiID;
	}

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdcode() {
		return adcode;
	}

	public String getAddress() {
		return address;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	@Override
	public String toString() {
		return name;
	}
}
