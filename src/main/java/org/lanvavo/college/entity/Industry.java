/*
 * Reads id and name as strings through BaseManager.get. A JSONException is rethrown as a
 * RequestException, and a null object yields an industry with both fields null; the same class
 * serves both levels.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * One industry of the company-type lists; a first-level industry's id is the parent id of its
 * second level.
 */
public class Industry extends BaseManager {

	private String id;
	private String name;

	public Industry(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				id = get(json, "id");
				name = get(json, "name");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
