/*
 * Builds a read-only user record (uid, nickname, avatar, is_receipt) from a server JSON object,
 * reading each value through the inherited get helper and rethrowing any JSONException as
 * RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class CallUser extends BaseManager{
	private String uid;
	private String nickname;
	private String avatar;
	private String is_receipt;
	
	/**
	 * A null json is not an error; it leaves every field null.
	 */
	public CallUser(JSONObject json)throws RequestException{
		if(json!=null){
			try {
				uid = get(json, "uid");
				nickname = get(json, "nickname");
				avatar = get(json, "avatar");
				is_receipt = get(json, "is_receipt");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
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
	public String getis_receipt() {
		return is_receipt;
	}
}
