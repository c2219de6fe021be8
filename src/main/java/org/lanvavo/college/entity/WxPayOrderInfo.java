/*
 * Reads the seven order fields as strings through BaseManager.get. Unlike the other parsers here,
 * the constructor does not throw: a JSONException leaves the fields read before it set and the
 * rest null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

/**
 * A WeChat Pay order as the server signs it (appid, partnerid, prepayid, package, noncestr,
 * timestamp, sign), handed to the WeChat SDK's PayReq. Like AlipayOrderInfo, a parse error is
 * only logged.
 */
public class WxPayOrderInfo extends BaseManager {

	private String appid;
	/**
	 * Holds the value of the answer's partnerid key.
	 */
	private String partid;
	private String prepayid;
	/**
	 * Holds the package value; package is a Java keyword, so it cannot be the field's name.
	 */
	private String packageName;
	private String noncestr;
	private String timestamp;
	private String sign;

	public WxPayOrderInfo(JSONObject json) {
		if (json != null) {
			try {
				appid = get(json, "appid");
				partid = get(json, "partnerid");
				prepayid = get(json, "prepayid");
				packageName = get(json, "package");
				noncestr = get(json, "noncestr");
				timestamp = get(json, "timestamp");
				sign = get(json, "sign");
			} catch (JSONException e) {
				e.printStackTrace();
				log_e("parse WxPayOrderInfo json error");
			}
		}
	}

	public String getAppid() {
		return appid;
	}

	public String getPartid() {
		return partid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
