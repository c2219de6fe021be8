/*
 * Reads category and num as ints through BaseManager.getInt. A JSONException becomes a
 * RequestException, and a null object leaves both counts at 0, so an empty entry reads as category
 * 0 with no items.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * How many items of one category (2 tasks, 6 approvals, 7 reports, ...) a group holds, for the
 * menu of the group's home page.
 */
public class GroupMenu extends BaseManager {

	private int category;
	private int num;

	public GroupMenu(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				category = getInt(json, "category");
				num = getInt(json, "num");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public int getCategory() {
		return category;
	}

	public int getNum() {
		return num;
	}
}
