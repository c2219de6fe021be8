/*
 * Reads only the task_id key of a JSON object into a public field, turning a JSONException into a
 * RequestException; a null object leaves it null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class TaskId extends BaseManager {

	public String task_id;
	

	public TaskId(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			try {
				task_id = get(jsonInfo, "task_id");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}

	}

}
