/*
 * Holds an OKR's final score and its list of single scores parsed from a JSON object. final_score
 * is read through get, and when the score_list key exists its array is turned element by element
 * into OKRScoreInfo objects. allScoresList starts empty, so it is never null, and a missing key
 * leaves it empty.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class OKRScoreList extends BaseManager {
		private String final_score;
		/**
		 * Never filled by the constructor, which reads the array straight into allScoresList; it
		 * holds text only after setScore_list is called.
		 */
		private String score_list;
		private ArrayList<OKRScoreInfo> allScoresList = new ArrayList<OKRScoreInfo>();
	 
		//---------------------------- 构造函数 ----------------------------
	    public OKRScoreList(JSONObject json) throws RequestException {
	        try {
            	setFinal_score(get(json,"final_score")); 
            	if(json.has("score_list")){
            		// A score_list value that is not an array, or an element that is not an
            		// object, throws JSONException and so ends as a RequestException.
            		JSONArray array = json.getJSONArray("score_list");
	        	       for (int i = 0; i < array.length(); i++) {
		         	        JSONObject object = array.getJSONObject(i);
		            	    allScoresList.add(new OKRScoreInfo(object)); 
	        	       } 
            	} 
            } catch (JSONException e) {
                throw new RequestException(e);
            } 
	    }

		public String getFinal_score() {
			return final_score;
		}

		public void setFinal_score(String final_score) {
			this.final_score = final_score;
		}

		public String getScore_list() {
			return score_list;
		}

		public void setScore_list(String score_list) {
			this.score_list = score_list;
		}

		public ArrayList<OKRScoreInfo> getAllScoresList() {
			return allScoresList;
		}

	    
}
