/*
 * Reads the single vote_id value from a JSON object and logs the result; a null object leaves
 * vote_id null, and a JSONException becomes a RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class VoteId extends BaseManager {

	protected String vote_id;
	
	public String getVote_id(){
		return vote_id;
	}
	
	public VoteId(JSONObject jo) throws RequestException {
		super();

		try {
			if (jo != null) {

				this.vote_id = get(jo, "vote_id");

				
				log_i(this.toString());
			}
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}


}
