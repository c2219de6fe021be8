/*
 * Holds coin_num and ma_num strings parsed from server JSON. A JSONException is printed and logged
 * rather than thrown, so a partly parsed object with ma_num still null can reach callers.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class DingCoin extends BaseManager{
	private String coin_num;
	private String ma_num;
	
	public DingCoin(JSONObject json){
		if(json!=null){
			try {
				setCoin_num(get(json, "coin_num"));
				setMa_num(get(json, "ma_num"));
			} catch (JSONException e) {
				e.printStackTrace();
				log_e("parse DingCoin json error");
			}
		}
	}

	public String getCoin_num() {
		return coin_num;
	}

	public void setCoin_num(String coin_num) {
		this.coin_num = coin_num;
	}

	public String getMa_num() {
		return ma_num;
	}

	public void setMa_num(String ma_num) {
		this.ma_num = ma_num;
	}
	
	
}
