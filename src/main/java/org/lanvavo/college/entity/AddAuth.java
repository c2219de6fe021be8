/*
 * Holds the add_auth_id and remove_auth_id strings read from a JSON object. With a null object
 * both stay null, and a JSONException during either read is rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class AddAuth extends BaseManager{
	
	private String add_auth_id;

	private String remove_auth_id;
	
	public AddAuth(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				add_auth_id = get(json, "add_auth_id");
				remove_auth_id = get(json, "remove_auth_id");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	public String getadd_auth_id() {
		return add_auth_id;
	}
	
	public String getremove_auth_id() {
		return remove_auth_id;
	}
	
	
}
