/*
 * Parses a server JSON object into two unread counts and the latest task message text, then logs
 * the counts.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

/**
 * 新消息的数量
 */
public class Newsnum extends BaseManager {

	private int task_message_num;
	private String task_message_content;
	private int team_notice_num;

	/**
	 * A null object leaves both counts at 0 and the content null. A JSONException from any read is
	 * rethrown as RequestException, so no half-filled object is returned.
	 */
	public Newsnum(JSONObject obj) throws RequestException {
		if (obj != null) {
			try {
				task_message_num = getInt(obj, "task_message_num");
				task_message_content = get(obj,"task_message_content");
				team_notice_num = getInt(obj, "team_notice_num");
				log_i(this.toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Newsnum [task_message_num=" + task_message_num + ", team_notice_num=" + team_notice_num
				+ "]";
	}

	public int gettask_message_num() {
		return task_message_num;
	}
	public String gettask_message_content() {
		return task_message_content;
	}

	public int getteam_notice_num() {
		return team_notice_num;
	}

}
