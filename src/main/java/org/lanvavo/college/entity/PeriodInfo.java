/*
 * Parses two parallel sets of period settings, one for "do" and one for "summary". Each set has a
 * tip string, an integer option and a list of Periodlist entries. Both lists are filled by walking
 * their JSON arrays in index order, so the list order follows the server's order.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class PeriodInfo extends BaseManager{
	private String do_period_tip;
	private String summary_period_tip;
	private int do_period_option;
	private int summary_period_option;
	private ArrayList<Periodlist> do_period_list = new ArrayList<Periodlist>();
	private ArrayList<Periodlist> summary_period_list = new ArrayList<Periodlist>();
	public PeriodInfo(JSONObject json) throws RequestException{
		if (json != null) {
			try {
				do_period_tip = get(json, "do_period_tip");
				do_period_option = getInt(json, "do_period_option");
				summary_period_tip = get(json, "summary_period_tip");
				summary_period_option = getInt(json, "summary_period_option");	
				// getJSONArray throws when the key is missing or not an array. Both list keys are
				// therefore required, and losing either one fails the whole parse with a
				// RequestException.
				JSONArray jsonArray = json.getJSONArray("do_period_list");
				for (int i = 0; i < jsonArray.length(); i++) {  
					// Each element is cast straight to JSONObject. The catch below handles only
					// JSONException, so an element that is not an object is not caught here.
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);  
					do_period_list.add(new Periodlist(jsonObject));
				}
				// The summary list is read only after the do list has been fully parsed.
				JSONArray jsonArray_sub = json.getJSONArray("summary_period_list");
				for (int i = 0; i < jsonArray_sub.length(); i++) {  
					JSONObject jsonObject = (JSONObject) jsonArray_sub.get(i);  
					summary_period_list.add(new Periodlist(jsonObject));
				}
			} catch (JSONException e) {
				throw new RequestException(e);
			}
			
		}
	}
	public String getdo_period_tip(){
		return do_period_tip;
	}
	public String getsummary_period_tip(){
		return summary_period_tip;
	}
	public int getdo_period_op(){
		return do_period_option;
	}
	public int getsummary_period_op(){
		return summary_period_option ;
	}
	public ArrayList<Periodlist> getdo_period_list(){
		return do_period_list;
	}
	public ArrayList<Periodlist> getsummary_period_list(){
		return summary_period_list;
	}
}
