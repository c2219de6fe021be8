package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The address of a reverse geocoded point, with the places and areas around it. */
public class RegeocodeAddress {
	private String formatAddress = "";
	private String province = "";
	private String city = "";
	private String cityCode = "";
	private String district = "";
	private String adCode = "";
	private String township = "";
	private final List<PoiItem> pois = new ArrayList<PoiItem>();
	private final List<AoiItem> aois = new ArrayList<AoiItem>();

	/** The server's "regeocode" object. */
	static RegeocodeAddress fromJson(JSONObject o) {
		RegeocodeAddress a = new RegeocodeAddress();
		a.formatAddress = o.optString("formatted_address");
		JSONObject c = o.optJSONObject("addressComponent");
		if (c != null) {
			a.province = c.optString("province");
			a.city = c.optString("city");
			a.cityCode = c.optString("citycode");
			a.district = c.optString("district");
			a.adCode = c.optString("adcode");
			a.township = c.optString("township");
		}
		JSONArray pois = o.optJSONArray("pois");
		for (int i = 0; pois != null && i < pois.length(); i++) {
			a.pois.add(PoiItem.fromJson(pois.optJSONObject(i)));
		}
		JSONArray aois = o.optJSONArray("aois");
		for (int i = 0; aois != null && i < aois.length(); i++) {
			a.aois.add(new AoiItem(aois.optJSONObject(i).optString("name")));
		}
		return a;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdCode() {
		return adCode;
	}

	public List<PoiItem> getPois() {
		return pois;
	}

	public List<AoiItem> getAois() {
		return aois;
	}
}
