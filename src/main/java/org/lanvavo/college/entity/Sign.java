/*
 * Wraps a sign-related server reply by reading the "is_same" and "sign_id" strings from a JSON
 * object; a null object leaves both null, and JSON errors become RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Sign extends BaseManager {
	private String is_same;
	private String sign_id;

	public Sign(JSONObject data) throws RequestException {
		if (data != null) {
			try {
				is_same = get(data, "is_same");
				sign_id = get(data, "sign_id");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public String issame() {
		return is_same;
	}

	public String getSign_id() {
		return sign_id;
	}

}
