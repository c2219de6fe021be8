/*
 * LitePal row that pairs a channel type with the searched words. Both are set once in the
 * constructor, and the table columns take the field names.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

/**
 * One search of the info search (table infoSearchTag): the channel it was made in (type) and the words
 * (tagstring); the search page lists a channel's last five.
 */
public class InfoSearchTag extends LitePalSupport {

	private String type;
	private String tagstring;

	public InfoSearchTag(String type, String tagstring) {
		this.type = type;
		this.tagstring = tagstring;
	}
}
