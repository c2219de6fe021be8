/*
 * Holds one location record parsed from a server JSON object: id, uid, longitude, latitude, place
 * text and creation time, all kept as strings and exposed through read-only getters.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class FootMark extends BaseManager {
	private String id;
	private String uid;
	private String lng;
	private String lat;
	private String location;
	private String create_time;

	/**
	 * A null json leaves every field null. A JSONException from the inherited get helper is
	 * rethrown as RequestException, so callers handle one failure type.
	 */
	public FootMark(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.id = get(json, "id");
				this.uid = get(json, "uid");
				this.lng = get(json, "lng");
				this.lat = get(json, "lat");
				this.location = get(json, "location");
				this.create_time = get(json, "create_time");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public String getid() {
		return id;
	}

	public String getuid() {
		return uid;
	}

	public String getlng() {
		return lng;
	}

	public String getlat() {
		return lat;
	}

	public String getlocation() {
		return location;
	}

	public String getcreate_time() {
		return create_time;
	}
}
