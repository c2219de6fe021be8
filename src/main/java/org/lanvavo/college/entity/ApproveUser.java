/*
 * Holds one approver's entry in an approval flow, filled either from a server JSON object or from
 * a Ccpersion with a status and deal time supplied by the caller.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class ApproveUser extends BaseManager {

	public String uid; // 审批人UID
	public String nickname; // 审批人昵称
	public String avatar;// 审批人头像
	public String approve_status; // 审批状态
	public String remark; // 备注
	public String deal_time; // 操作时间
	
	// 接口返回
	public ApproveUser(JSONObject jObject) throws RequestException {

		if (jObject != null) {
			try {
				uid = get(jObject, "uid");
				nickname = get(jObject, "nickname");
				avatar = get(jObject, "avatar");
				approve_status = get(jObject, "approve_status");
				remark = get(jObject, "remark");
				deal_time = get(jObject, "deal_time");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	/**
	 * Builds an approver entry from a copy-list person; remark becomes "" rather than null, while
	 * status and deal_time are stored exactly as passed.
	 */
	public ApproveUser(Ccpersion ccpersion,String status,String deal_time) {
		uid = ccpersion.getId();
		nickname = ccpersion.getNickname();
		avatar = ccpersion.getAvatar();
		approve_status = status;
		remark = "";
		this.deal_time = deal_time;
	}
}
