/*
 * Wraps the single okr_id value from a JSON response, read through the inherited get helper; a
 * null object leaves it null, and a JSONException is rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class OKRId extends BaseManager {
		public String okr_id;
	 
		//---------------------------- 构造函数 ----------------------------
	    public OKRId(JSONObject json) throws RequestException {
	        if (json != null) {
	            try {
	            	okr_id = get(json, "okr_id");  
	            	
	            } catch (JSONException e) {
	                throw new RequestException(e);
	            }
	        }
	    }
  
}
