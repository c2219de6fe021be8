/*
 * Carries a single public uid, either read from the uid key of a JSON object, with a JSONException
 * rethrown as RequestException, or passed in directly.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class Uid extends BaseManager {

	public String uid;

	public Uid(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			try {
				uid = get(jsonInfo, "uid");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}

	}
	
	public Uid(String uid) {
		super();
		this.uid = uid;
	}

}
