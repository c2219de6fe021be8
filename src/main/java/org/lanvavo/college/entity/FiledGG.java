/*
 * Parses a notice's archive result from JSON: notice_id and is_filed as integers and filed_time as
 * a string. JSON errors are rethrown as RequestException, and a null json leaves the integers 0
 * and the time null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class FiledGG extends BaseManager{
	private int notice_id;
	// is_filed 归档状态
	private int is_filed;
	private String filed_time;
	
	public FiledGG(JSONObject json)throws RequestException{
		if(json!=null){
			try {
				notice_id = getInt(json, "notice_id");
				is_filed = getInt(json, "is_filed");
				filed_time = get(json, "filed_time");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	public int getnotice_id() {
		return notice_id;
	}
	public int getis_filed() {
		return is_filed;
	}
	public String gettfiled_time() {
		return filed_time;
	}
	
	

}
