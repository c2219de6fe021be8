/*
 * Reads eight string fields from a JSON object: id, task_id, content, create_time, uid, nickname,
 * avatar and usercode. The fields are private and have getters only, so their values are fixed
 * once the constructor returns. A null object leaves every field null, and a JSONException is
 * rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class WorkChange extends BaseManager {

	private String id;

	private String task_id;

	private String content;

	private String create_time;

	private String uid;

	private String nickname;
	private String avatar;
	private String usercode;

	/**
	 * 使用JSONObject对象来初始化
	 * 
	 * @param jo
	 * @throws RequestException
	 */
	public WorkChange(JSONObject jo) throws RequestException {
		super();

		try {
			if (jo != null) {
				this.id   = get(jo, "id");
				this.task_id   = get(jo, "task_id");
				this.content   = get(jo, "content");
				this.create_time   = get(jo, "create_time");
				this.uid   = get(jo, "uid");
				this.nickname   = get(jo, "nickname");
				this.avatar   = get(jo, "avatar");
				this.usercode   = get(jo, "usercode");
			}
		} catch (JSONException e) {
			throw new RequestException(e);
		}
		
	}

	public String getid() {
		return id;
	}
	
	public String gettask_id() {
		return task_id;
	}
	
	public String getcontent() {
		return content;
	}
	

	public String getcreate_time() {
		return create_time;
	}
	
	public String getuid() {
		return uid;
	}

	public String getnickname() {
		return nickname;
	}
	
	public String getavatar() {
		return avatar;
	}
	

	public String getusercode() {
		return usercode;
	}

}
