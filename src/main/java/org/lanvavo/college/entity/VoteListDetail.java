/*
 * Holds one option's tally read from a JSON object: option id, name, vote count, voter ids and
 * proportion, all kept as strings. The constructor fills them through the inherited get helper and
 * logs the result; getters and setters then give plain access.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class VoteListDetail extends BaseManager {

	
	protected String option_id;
	protected String option_name;
	protected String vote_num;
	protected String vote_uids;
	protected String proportion;

	
	
	/**
	 * 使用JSONObject对象来初始化
	 * 
	 * @param jo
	 * @throws RequestException
	 */
	public VoteListDetail(JSONObject jo) throws RequestException {
		super();

		try {
			// A null jo skips reading and leaves all five fields null; any JSONException is
			// rethrown as RequestException.
			if (jo != null) {
				this.option_id = get(jo, "option_id");
				this.option_name = get(jo, "option_name");
				this.vote_num = get(jo, "vote_num");
				// Stored as the single string that get returns, without being split into separate
				// ids.
				this.vote_uids = get(jo, "vote_uids");
				this.proportion = get(jo, "proportion");

				log_i(this.toString());
			}
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}

	public String getOption_id() {
		return option_id;
	}

	public void setOption_id(String option_id) {
		this.option_id = option_id;
	}

	public String getOption_name() {
		return option_name;
	}

	public void setOption_name(String option_name) {
		this.option_name = option_name;
	}

	public String getVote_num() {
		return vote_num;
	}

	public void setVote_num(String vote_num) {
		this.vote_num = vote_num;
	}

	public String getVote_uids() {
		return vote_uids;
	}

	public void setVote_uids(String vote_uids) {
		this.vote_uids = vote_uids;
	}

	public String getProportion() {
		return proportion;
	}

	public void setProportion(String proportion) {
		this.proportion = proportion;
	}

}
