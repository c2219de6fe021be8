/*
 * Builds a saved-team record from a server JSON object, keeping its "id" value in tid and its
 * "team_name" value; a null object leaves both null, and a JSONException is rethrown as
 * RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class SaveTeam extends BaseManager {
	private String tid;
	private String team_name;

	public SaveTeam(JSONObject jo) throws RequestException {
		if (jo != null) {
			try {
				this.tid = get(jo, "id");
				this.team_name = get(jo, "team_name");
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "SaveTeam [tid=" + tid + "]";
	}

	/**
	 * Returns the value read from the JSON "id" key.
	 */
	public String getTeam_id() {
		return tid;
	}

	public String getTeam_name() {
		return team_name;
	}
}
