/*
 * Reads the single notice_id string from a server JSON reply and logs it, and getId returns it; a
 * null object leaves it null, and a JSONException is rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class NoticeId extends BaseManager {

	private String notice_id;
	
	

	public NoticeId(JSONObject json) throws RequestException {
		if (json != null) {
			try{
				notice_id = get(json, "notice_id");
				log_i(this.toString());
			}catch(JSONException e){
				throw new RequestException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "notice_id [notice_id=" + notice_id + "]";
	}

	public String getId() {
		return notice_id;
	}



	
	


	
}
