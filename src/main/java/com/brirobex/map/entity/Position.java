/*
 * Subclasses the app's Position so map code can pass it where that type is expected, and adds
 * getLatitude/getLongitude aliases and a toJson writer. All fields and the JSON-string constructor
 * come from the base class.
 */
package com.brirobex.map.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map module's name for the app's location (org.lanvavo.college.entity.Position), which it
 * also writes back as the JSON that the app's Position reads (the last position kept in prefs).
 */
public class Position extends org.lanvavo.college.entity.Position {

	public Position(String lng, String lat, String province, String city, String citycode, String district,
			String sitename, float accuracy) {
		super(lng, lat, province, city, citycode, district, sitename, accuracy);
	}

	public Position(String lng, String lat, String province, String city, String citycode, String district,
			String sitename, float accuracy, String locationName) {
		super(lng, lat, province, city, citycode, district, sitename, accuracy, locationName);
	}

	public Position(String jsonData) {
		super(jsonData);
	}

	public String getLatitude() {
		return getLat();
	}

	public String getLongitude() {
		return getLng();
	}

	/** The position as JSON, every key present (JSON null for a missing value). */
	public String toJson() {
		try {
			// JSONObject.wrap turns null into JSON null, so every key stays in the output; a plain
			// put with null would remove the key instead.
			return new JSONObject().put("lng", JSONObject.wrap(getLng())).put("lat", JSONObject.wrap(getLat()))
					.put("province", JSONObject.wrap(getProvince())).put("city", JSONObject.wrap(getCity()))
					.put("citycode", JSONObject.wrap(getCityCode())).put("district", JSONObject.wrap(getDistrict()))
					.put("sitename", JSONObject.wrap(getSitename())).put("accuracy", getAccuracy())
					.put("locationName", JSONObject.wrap(getLocationName())).toString();
		} catch (JSONException e) {
			// put rejects a NaN or infinite accuracy with a JSONException, which is rethrown here
			// as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
