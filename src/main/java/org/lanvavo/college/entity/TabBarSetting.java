/*
 * Wraps the academy_cid value of a JSON object; a JSONException from the read becomes a
 * RequestException, and a null object leaves the field null until setAcademy_cid overwrites it.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class TabBarSetting extends BaseManager{

	String academy_cid;

	public TabBarSetting(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			try {
				academy_cid = get(jsonInfo, "academy_cid");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}

	}

	public String getAcademy_cid() {
		return academy_cid;
	}

	public void setAcademy_cid(String academy_cid) {
		this.academy_cid = academy_cid;
	}
	
}
