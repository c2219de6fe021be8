/*
 * Reads a group chat's id and easemob_groupid strings from a JSON object into public fields. A
 * null object leaves both fields null, and a parse failure is thrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 群聊信息实体类
 * 
 */
public class GroupChatAuth extends BaseManager {
	public String id;//主键id

	public String easemob_groupid;//环信id

	/**
	 * 给这个类得类进行json解析
	 * 
	 * @param json
	 * @throws RequestException
	 */
	public GroupChatAuth(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.id = get(json, "id");
				this.easemob_groupid = get(json, "easemob_groupid");




			} catch (JSONException e) {
				throw new RequestException(e);
			}


		}
	}
}
