/*
 * Holds a period name and value, built either from JSON or from a "name,value" string. getString
 * writes the pair back in that comma form with a trailing semicolon.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Periodlist extends BaseManager{
	private String period_name;
	private String period_val;
	public Periodlist(JSONObject json) throws RequestException{
		if (json != null) {
			try {
				period_name = get(json, "period_name");
				period_val = get(json, "period_val");		
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	/**
	 * Splits at the first comma, so "Week,7" gives name "Week" and value "7", and "a,b,c" gives
	 * "a" and "b,c". With no comma, indexOf returns -1 and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public Periodlist(String str){
		int idx=str.indexOf(",");
		period_name=str.substring(0, idx);
		period_val=str.substring(idx+1);
		log_d("period_name="+period_name+", period_val="+period_val);
	}
	public String getperiod_name(){
		return period_name;
	}
	public String getperiod_val(){
		return period_val;
	}
	/**
	 * For name "Week" and value "7" this returns "Week,7;", so several entries concatenated read
	 * as "a,1;b,2;".
	 */
	public String getString(){
		return period_name+","+period_val+";";
	}
}
