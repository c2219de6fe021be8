/*
 * Reads the nickname key of a JSON object, turning a JSONException into a RequestException; with a
 * null object the nickname stays null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class Thanks extends BaseManager {

	private String nickname;
	public Thanks(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			try {
				nickname = get(jsonInfo, "nickname");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
 
	public String getnickname() {
		return nickname;
	}

}
