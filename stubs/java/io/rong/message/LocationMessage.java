package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a location message (point, place name, map picture). */
@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED)
public class LocationMessage extends JsonContent {

	private double lat;
	private double lng;
	private String poi;
	private Uri imgUri;

	public LocationMessage() {
	}

	public LocationMessage(byte[] data) {
		super(data);
	}

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		LocationMessage m = new LocationMessage();
		m.lat = lat;
		m.lng = lng;
		m.poi = poi;
		m.imgUri = imgUri;
		return m;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getPoi() {
		return poi;
	}

	public Uri getImgUri() {
		return imgUri;
	}

	public void setImgUri(Uri uri) {
		imgUri = uri;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("latitude", lat);
		json.put("longitude", lng);
		json.put("poi", poi);
		json.put("imgUri", imgUri == null ? null : imgUri.toString());
	}

	@Override
	void read(JSONObject json) {
		lat = json.optDouble("latitude");
		lng = json.optDouble("longitude");
		poi = str(json, "poi");
		imgUri = ImageMessage.uri(str(json, "imgUri"));
		extra = str(json, "extra");
	}
}
