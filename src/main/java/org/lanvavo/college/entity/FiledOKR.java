/*
 * Parses an OKR's archive result from JSON: okr_id and is_filed as integers and filed_time as a
 * string. JSON errors are rethrown as RequestException, and a null json leaves the integers 0 and
 * the time null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class FiledOKR extends BaseManager{
	private int okr_id;
	// is_filed 归档状态
	private int is_filed;
	private String filed_time;
	
	public FiledOKR(JSONObject json)throws RequestException{
		if(json!=null){
			try {
				okr_id = getInt(json, "okr_id");
				is_filed = getInt(json, "is_filed");
				filed_time = get(json, "filed_time");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	public int getokr_id() {
		return okr_id;
	}
	public int getis_filed() {
		return is_filed;
	}
	public String gettfiled_time() {
		return filed_time;
	}
	
	

}
