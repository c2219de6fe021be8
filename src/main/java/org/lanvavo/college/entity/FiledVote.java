/*
 * Parses a vote's archive result from JSON: vote_id and is_filed as integers and filed_time as a
 * string. JSON errors are rethrown as RequestException, and a null json leaves the integers 0 and
 * the time null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class FiledVote extends BaseManager{
	private int vote_id;
	// is_filed 归档状态
	private int is_filed;
	private String filed_time;
	
	public FiledVote(JSONObject json)throws RequestException{
		if(json!=null){
			try {
				vote_id = getInt(json, "vote_id");
				is_filed = getInt(json, "is_filed");
				filed_time = get(json, "filed_time");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	public int getvote_id() {
		return vote_id;
	}
	public int getis_filed() {
		return is_filed;
	}
	public String gettfiled_time() {
		return filed_time;
	}
	
	

}
