/*
 * Holds a uid and a token parsed from a JSON object, converting a JSONException into a
 * RequestException and leaving both null for a null object. After parsing, it logs a line that
 * carries only the uid.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class Token extends BaseManager {

	private String uid;
	private String token;
	

	public Token(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			try {
				uid = get(jsonInfo, "uid");
				token = get(jsonInfo, "token");
				//测试打印 (不输出token本身)
				log_i("Token [uid=" + uid + "]");
				
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	@Override
	public String toString(){
		return "Token [token=" + token + "]";
	}
	
	public String getToken(){
		return token;
	}
	

	public String getUid() {
		return uid;
	}

}
