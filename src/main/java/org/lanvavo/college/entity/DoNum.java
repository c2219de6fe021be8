/*
 * Reads the task_do_num integer from server JSON and exposes it through getdo_num. A null json
 * leaves it at 0, and a parse failure becomes a RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class DoNum extends BaseManager{

	private int task_do_num;
	
	public DoNum(JSONObject json)throws RequestException{
		if(json!=null){
			try {
				task_do_num = getInt(json, "task_do_num");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	public int getdo_num() {
		return task_do_num;
	}

}
