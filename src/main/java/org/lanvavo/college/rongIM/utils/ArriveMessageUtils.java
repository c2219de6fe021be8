/*
 * Parses the extra once in the constructor, then answers questions about it through the getters
 * and isInAcceptUsers.
 */
package org.lanvavo.college.rongIM.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the extra of a must-arrive message (ArriveMessageContentEx), as ArriveMessageSendModeDialog
 * writes it: arrive_id, arrive_message, and when it reminds of a chat message, that message's
 * arrive_original_message_uid and the arrive_accept_users it was sent to.
 */
public class ArriveMessageUtils {
	private String arrive_id;
	private String arrive_message;
	private String arrive_original_message_uid;
	private JSONArray arrive_accept_users;

	public ArriveMessageUtils(String extra) {
		try {
			JSONObject jo = new JSONObject(extra);
			// The ids fall back to null when absent, but arrive_message falls back to an empty
			// string, so callers can test the ids for null but must test the text for emptiness.
			arrive_id = jo.optString("arrive_id", null);
			arrive_message = jo.optString("arrive_message", "");
			arrive_original_message_uid = jo.optString("arrive_original_message_uid", null);
			// Read as text and parsed a second time, which accepts either a JSON array or a string
			// holding one. A missing or empty value leaves arrive_accept_users null. A malformed
			// list lands in the catch after the fields above are already set.
			String users = jo.optString("arrive_accept_users", "");
			if (!users.isEmpty()) {
				arrive_accept_users = new JSONArray(users);
			}
		} catch (Exception e) {
			// an extra that is no JSON carries none of the fields
		}
	}

	public String getArrive_id() {
		return arrive_id;
	}

	public String getArrive_message() {
		return arrive_message;
	}

	public String getArrive_original_message_uid() {
		return arrive_original_message_uid;
	}

	/** A message that names no receivers was sent to each one of its conversation. */
	public boolean isInAcceptUsers(String uid) {
		if (arrive_accept_users == null) {
			return true;
		}
		// Entries are compared as strings, so a number 5 in the array matches uid "5". A null uid
		// never matches, so it returns false whenever a list is present.
		for (int i = 0; i < arrive_accept_users.length(); i++) {
			if (arrive_accept_users.optString(i).equals(uid)) {
				return true;
			}
		}
		return false;
	}
}
