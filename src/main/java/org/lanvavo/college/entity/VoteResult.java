/*
 * Per-option tally in which id, name, vote count and proportion are all kept as the strings given.
 * Callers must parse them before doing arithmetic or sorting by count.
 */
package org.lanvavo.college.entity;

/**
 * The count of one option of a finished vote, as VoteDetail reads it.
 */
public class VoteResult {

	private String option_id;
	private String option_name;
	private String vote_num;
	private String proportion;

	public VoteResult(String option_id, String option_name, String vote_num, String proportion) {
		this.option_id = option_id;
		this.option_name = option_name;
		this.vote_num = vote_num;
		this.proportion = proportion;
	}

	public String getOption_id() {
		return option_id;
	}

	public String getOption_name() {
		return option_name;
	}

	public String getVote_num() {
		return vote_num;
	}

	public String getProportion() {
		return proportion;
	}
}
