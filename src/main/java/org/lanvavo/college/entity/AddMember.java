/*
 * Copies a workgroup id and three strings naming the users, workmates and phone accounts to add
 * from a JSON object into public fields, unchanged. A null object leaves all four null, and a
 * JSONException is rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class AddMember extends BaseManager{

	public String workgroup_id;//工作组id
	public String add_member_uids;//要添加的人的id
	public String add_workmate_uids;//要添加的同事id
	public String phone_usernames;//要添加的手机账号

	public AddMember(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				workgroup_id = get(json, "workgroup_id");
				add_member_uids = get(json, "add_member_uids");
				add_workmate_uids = get(json, "add_workmate_uids");
				phone_usernames = get(json, "phone_usernames");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	}
