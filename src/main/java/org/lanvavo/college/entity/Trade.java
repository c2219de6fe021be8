/*
 * Represents one transaction record with status, coin amount, content, creation time, pay type,
 * type and id. It can be built field by field or parsed from JSON. When parsing, every value is
 * read as a string through BaseManager's get helper except status, which goes through getInt, and
 * a JSONException becomes a RequestException. All fields are public as well as exposed through
 * getters, so callers can change them either way.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class Trade extends BaseManager {

	public int status;
	
	public String coin_num;

	public String content;

	public String create_time;
	
	public String pay_type;
	
	public String type;

	public String id;

	
	public Trade(int status, String coin_num, String content, String create_time, String pay_type, String type, String id) {
		super();
		this.status = status;
		this.coin_num = coin_num;
		this.content = content;
		this.create_time = create_time;
		this.pay_type = pay_type;
		this.type = type;
		this.id = id;
	}
	
	public Trade(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			try {
				id = get(jsonInfo, "id");
				pay_type = get(jsonInfo, "pay_type");
				type = get(jsonInfo, "type");
				coin_num = get(jsonInfo, "coin_num");
				content = get(jsonInfo, "content");
				create_time = get(jsonInfo, "create_time");
				// status is read last, so a failure here comes after all the string fields are
				// assigned, but the exception still discards the whole object.
				status = getInt(jsonInfo, "status");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCoin_num() {
		return coin_num;
	}

	public void setCoin_num(String coin_num) {
		this.coin_num = coin_num;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getId() {
		return id;
	}
	
	public String getPay_type() {
		return pay_type;
	}

	public String getType() {
		return type;
	}

}
