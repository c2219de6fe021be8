package org.lanvavo.college.attendance;

import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/** A Wi-Fi network an attendance place accepts punches from: its name (ssid) and router address (mac). */
public class Wifi extends BaseManager {
	public String ssid;
	public String mac;

	public Wifi() {
	}

	public Wifi(JSONObject json) throws RequestException {
		if (json == null) {
			return;
		}
		ssid = json.optString("ssid");
		mac = json.optString("mac");
	}
}
