/*
 * Keeps the order_string value from a JSON response, stored through setResult and returned by
 * getResult. A JSONException is logged rather than thrown, so a failed parse leaves the result
 * null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class AlipayOrderInfo extends BaseManager{
	
	private String order_string;
	
	public AlipayOrderInfo(JSONObject json) {
		if (json != null) {
			try {
				setResult(get(json, "order_string"));
			} catch (JSONException e) {
				e.printStackTrace();
				log_e("parse AlipayOrderInfo json error");
			}
		}
	}

	public String getResult() {
		return order_string;
	}

	public void setResult(String order_string) {
		this.order_string = order_string;
	}
}
