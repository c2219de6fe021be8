/*
 * Parses one device entry with BaseManager.get for id, device_sn and device_name. A JSONException
 * is turned into a RequestException, and a null object leaves all three fields null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * One device of the user's phone-book backup list ("device_list"); its id keys the device's
 * contacts in the same answer.
 */
public class DeviceMy extends BaseManager {

	private String id;
	private String device_sn;
	private String device_name;

	public DeviceMy(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				id = get(json, "id");
				device_sn = get(json, "device_sn");
				device_name = get(json, "device_name");
			} catch (JSONException e) {
				// Wrapping the error keeps the frame's request-error path, so a malformed entry
				// makes the constructor throw instead of returning a device.
				throw new RequestException(e);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getDevice_sn() {
		return device_sn;
	}

	public String getDevice_name() {
		return device_name;
	}
}
