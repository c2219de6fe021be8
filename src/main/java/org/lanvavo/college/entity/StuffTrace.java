/*
 * Holds one trace record with status, address, coordinates, time spans and offline state. It can
 * be parsed from a server JSON object through the BaseManager helpers, copied from another
 * instance, or filled by Gson. For Gson, @SerializedName maps the JSON "lng" and "lat" keys onto
 * lng_d and lat_d. The JSON constructor reads those keys through getdouble, and all other values
 * through get or getInt.
 */
package org.lanvavo.college.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class StuffTrace extends BaseManager {
	public String id;
	public String uid;
	public String status;
	public String address;
	@SerializedName("lng")
	public double lng_d;
	@SerializedName("lat")
	public double lat_d;
	public String remain_time;
	public String remain_long;
	public String move_long;
	public String starttime;
	public String endtime;
	public int offline;
	public String offline_long;

	/**
	 * No constructor sets start or end, not even the copy constructor, so they stay 0 until a
	 * caller assigns them.
	 */
	public int start;
	public int end;

	public StuffTrace(JSONObject data) throws RequestException {
		if (data != null) {
			try {
				id = get(data, "id");
				uid = get(data, "uid");
				status = get(data, "status");
				address = get(data, "address");
				lng_d = getdouble(data, "lng");
				lat_d = getdouble(data, "lat");
				remain_time = get(data, "remain_time");
				remain_long = get(data, "remain_long");
				move_long = get(data, "move_long");
				starttime = get(data, "starttime");
				endtime = get(data, "endtime");
				offline = getInt(data, "offline");
				offline_long = get(data, "offline_long");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public StuffTrace() {
	}

	/**
	 * Copies each parsed field from the source by reference; a null argument throws
	 * NullPointerException.
	 */
	public StuffTrace(StuffTrace data) {
		this.id = data.id;
		this.uid = data.uid;
		this.status = data.status;
		this.address = data.address;
		this.lng_d = data.lng_d;
		this.lat_d = data.lat_d;
		this.remain_time = data.remain_time;
		this.remain_long = data.remain_long;
		this.move_long = data.move_long;
		this.starttime = data.starttime;
		this.endtime = data.endtime;
		this.offline = data.offline;
		this.offline_long = data.offline_long;
	}
}
