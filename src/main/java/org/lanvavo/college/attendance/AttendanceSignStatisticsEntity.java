/*
 * Reads one JSON object into final fields, once, in the constructor. The same class serves group
 * rows and punch rows, so each object fills only some fields and the rest take defaults. A missing
 * key never throws: the opt calls give 0, an empty string or the stated default.
 */
package org.lanvavo.college.attendance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One row of the attendance statistics: for a group, its member counts (total, signed, late, early,
 * missing, on leave, out); for a member's punch, its time, type, status, date, place, approval,
 * remark and photos.
 */
public class AttendanceSignStatisticsEntity {
	private final int id;
	private final String groupName;
	private final String totalMembers;
	private final String signMembers;
	private final String laterMembers;
	private final String earlyMembers;
	private final String emptyMembers;
	private final String breakMembers;
	private final String outgoingMembers;
	private final String signTime;
	private final int signType;
	private final int signStatus;
	private final String signDate;
	private final String signAddress;
	private final String signApprove;
	private final String remark;
	private final JSONArray photos;

	public AttendanceSignStatisticsEntity(JSONObject json) {
		// optInt gives 0 when the key is missing or not a number.
		id = json.optInt("id");
		groupName = json.optString("group_name");
		// Counts stay strings and default to "0"; example: a group row with no total_members key
		// shows "0".
		totalMembers = json.optString("total_members", "0");
		signMembers = json.optString("sign_members", "0");
		laterMembers = json.optString("later_members", "0");
		earlyMembers = json.optString("early_members", "0");
		emptyMembers = json.optString("empty_members", "0");
		breakMembers = json.optString("break_members", "0");
		outgoingMembers = json.optString("outgoing_members", "0");
		// An empty string, not null, when sign_time is missing; the same holds for the other
		// optString fields without a default.
		signTime = json.optString("sign_time");
		signType = json.optInt("sign_type");
		signStatus = json.optInt("sign_status");
		signDate = json.optString("sign_date");
		signAddress = json.optString("sign_address");
		// optString would turn a JSON null into the text "null", so a missing or null approval is
		// kept as null instead.
		signApprove = json.has("sign_approve") && !json.isNull("sign_approve") ? json.optString("sign_approve") : null;
		remark = json.optString("remark");
		// A photo value that is missing or not an array gives null here.
		JSONArray p = json.optJSONArray("photo");
		// Replaced by an empty array, so both photo getters never meet null.
		photos = p == null ? new JSONArray() : p;
	}

	public int getId() {
		return id;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getTotalMembers() {
		return totalMembers;
	}

	public String getSignMembers() {
		return signMembers;
	}

	public String getLaterMembers() {
		return laterMembers;
	}

	public String getEarlyMembers() {
		return earlyMembers;
	}

	public String getEmptyMembers() {
		return emptyMembers;
	}

	public String getBreakMembers() {
		return breakMembers;
	}

	public String getOutgoingMembers() {
		return outgoingMembers;
	}

	public String getSignTime() {
		return signTime;
	}

	public int getSignType() {
		return signType;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public String getSignDate() {
		return signDate;
	}

	public String getSignAddress() {
		return signAddress;
	}

	public String getSignApprove() {
		return signApprove;
	}

	public String getRemark() {
		return remark;
	}

	/** The photos' addresses. */
	public ArrayList<String> getPhotoArray() {
		// Builds a new list on each call; example: ["a.jpg", 5] gives "a.jpg" and "5", as
		// optString turns non-strings into text.
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < photos.length(); i++) {
			list.add(photos.optString(i));
		}
		return list;
	}

	public JSONArray getPhotoJsonArray() {
		// Returns the held array itself, so changes made through it also change what getPhotoArray
		// returns.
		return photos;
	}
}
