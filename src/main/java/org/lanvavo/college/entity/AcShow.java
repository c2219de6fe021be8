/*
 * Holds the is_show string read from a JSON object through BaseManager's get. A null object leaves
 * it null, and a JSONException is rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class AcShow extends BaseManager{
	
	private String is_show;
	

	public AcShow(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				is_show = get(json, "is_show");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	public String getIs_show() {
		return is_show;
	}
	}
