/*
 * Holds one listed application parsed from a server JSON object; the fields are private and have
 * getters but no setters, so they are fixed once the constructor returns.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Apps extends BaseManager {
	/**
	@param appname ;// 应用名称
	@param image ;// 应用logo
	@param image_large ;// logo较大的图
	@param introduction ;// 应用介绍
	@param android_url ;// 下载地址
	 */
	private String id;
	private String appname;
	private String image;
	private String image_large;
	private String introduction;
	private String android_url;
	
	public Apps(JSONObject jObject) throws RequestException {

		// A null jObject leaves every field null and logs nothing.
		if (jObject != null) {
			try {
				this.id = get(jObject, "id");
				this.appname = get(jObject, "appname");
				this.image = get(jObject, "image");
				this.image_large = get(jObject, "image_large");
				this.introduction = get(jObject, "introduction");
				this.android_url = get(jObject, "android_url");
				// Logs the parsed record with log_i through toString, which includes only id,
				// appname and android_url.
				log_i(this.toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	@Override
	public String toString() {
		return "Apps [id=" + id + ",appname=" + appname + ",android_url =" + android_url + "]";
	}

	public String getId() {
		return id;
	}	
	public String getappname() {
		return appname;
	}
	public String getimage() {
		return image;
	}
	public String getimage_large() {
		return image_large;
	}
	public String getintroduction() {
		return introduction;
	}
	public String getandroid_url() {
		return android_url;
	}	
}
