/*
 * Describes a purchasable coin package: an id, the coin count as a string, and the price as a
 * double, built directly or from server JSON.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class CoinGood extends BaseManager{
	private String id;
	private String coin_num;
	private double price;
	
	public CoinGood(String id,String coin_num,double price){
		this.id = id;
		this.coin_num = coin_num;
		this.price = price;
	}
	
	/**
	 * A JSONException here is only printed and logged, not rethrown. Fields read before the
	 * failing key (coin_num, then id, then price) keep their values, and the rest stay null or
	 * 0.0.
	 */
	public CoinGood(JSONObject json){
		if(json!=null){
			try {
				setCoin_num(get(json, "coin_num"));
				setId(get(json, "id"));
				setPrice(getdouble(json, "price"));
			} catch (JSONException e) {
				e.printStackTrace();
				log_e("parse CoinGood json error");
			}
		}
	}

	public String getCoin_num() {
		return coin_num;
	}

	public void setCoin_num(String coin_num) {
		this.coin_num = coin_num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	
}
