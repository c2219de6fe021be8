/*
 * Reads the single temp_token string with BaseManager.get. A JSONException becomes a
 * RequestException, and a null object leaves the token null, so callers must check for null before
 * passing it to the next step.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * The temporary token a checked SMS code answers, handed on to the next step (bind, reset password,
 * sign in by code).
 */
public class TempToken extends BaseManager {

	private String temp_token;

	public TempToken(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				temp_token = get(json, "temp_token");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public String getTemp_token() {
		return temp_token;
	}
}
