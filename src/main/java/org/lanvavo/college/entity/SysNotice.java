/*
 * Parses one notice: title, content, create_time, image_large and site_url are read as strings
 * through BaseManager.get. A JSONException is rethrown as a RequestException, so the request
 * fails, and a null object leaves every field null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * One system notice of the notice list (get_system_notice_list); a tap opens its site_url.
 */
public class SysNotice extends BaseManager {

	private String title;
	private String content;
	private String create_time;
	private String image_large;
	private String site_url;

	public SysNotice(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				title = get(json, "title");
				content = get(json, "content");
				create_time = get(json, "create_time");
				image_large = get(json, "image_large");
				site_url = get(json, "site_url");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getImage_large() {
		return image_large;
	}

	public String getSite_url() {
		return site_url;
	}
}
