/*
 * Holds one appended entry: its text, time and nickname, plus the id when it comes from the
 * server. It is either parsed from a JSON object, where a JSONException becomes RequestException,
 * or built directly from three strings.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class AddContent extends BaseManager{
	
	private String id;//String : 主键id
	private String add_content;//String : 追加内容
	private String create_time;//String : 追加时间
	private String nickname;
	
	public AddContent(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				id = get(json, "id");
				add_content = get(json, "add_content");
				create_time = get(json, "create_time");
				nickname = get(json, "nickname");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	/**
	 * Builds an entry without JSON, so id stays null.
	 */
	public AddContent(String add_content, String create_time, String nickname) {
		this.add_content = add_content;
		this.create_time = create_time;
		this.nickname = nickname;
	}
	
	public String getadd_content() {
		return add_content;
	}
	
	public String getcreate_time() {
		return create_time;
	}
	
	public String getnickname() {
		return nickname;
	}
	
	
}
