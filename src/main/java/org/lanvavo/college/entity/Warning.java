/*
 * Reads an id and a content string from a JSON object into fields that have getters only. A null
 * object leaves both null, a JSONException is rethrown as RequestException, and nothing is logged.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Warning extends BaseManager {

	private String id;
	private String content;

	/**
	 * 使用JSONObject对象来初始化
	 * 
	 * @param jo
	 * @throws RequestException
	 */
	public Warning(JSONObject jo) throws RequestException {
		super();

		try {
			if (jo != null) {
				this.id   = get(jo, "id");
				this.content   = get(jo, "content");
			}
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}

	public String getid() {
		return id;
	}
	
	public String getcontent() {
		return content;
	}

}
