/*
 * Wraps one playlist entry's JSON and reads url, title and extraInfo from it on every call.
 * pageUrl and limitTime are kept as separate mutable fields, first taken from the same JSON.
 * toJson merges those two fields back into a copy for saving. getSourcePath resolves a relative
 * url against the directory part of pageUrl.
 */
package com.brirobex.audio;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 播放列表中的一段音频, 由课程页给出的 JSON 建立 (url、title、extraInfo 等); 原 JSON 保存在 jsonInfo 中,
 * 播放状态保存时原样写回。相对地址按所在页面的地址补全。
 */
public class AudioInfo2 {
	private final JSONObject jsonInfo;
	private String pageUrl;
	private int limitTime;

	public AudioInfo2(JSONObject json) {
		this.jsonInfo = json;
		// optString with a null fallback leaves pageUrl null when the key is absent, and
		// getSourcePath then returns the url unchanged.
		this.pageUrl = json.optString("pageUrl", null);
		this.limitTime = json.optInt("limitTime", 0);
	}

	/** 保存播放状态用: 原 JSON 加上页面地址和限时。 */
	public JSONObject toJson() {
		try {
			// Copying through toString leaves the wrapped object untouched; if the copy or put
			// fails, the original is returned without the current pageUrl and limitTime.
			JSONObject json = new JSONObject(jsonInfo.toString());
			json.put("pageUrl", pageUrl);
			json.put("limitTime", limitTime);
			return json;
		} catch (Exception e) {
			return jsonInfo;
		}
	}

	public JSONObject getJsonInfo() {
		return jsonInfo;
	}

	public String getUrl() {
		return jsonInfo.optString("url");
	}

	public String getTitle() {
		return jsonInfo.optString("title");
	}

	public String getName() {
		return getTitle();
	}

	public String getExtraInfo() {
		return jsonInfo.optString("extraInfo");
	}

	/** 可播放的完整地址: 相对地址按页面地址补全。 */
	public String getSourcePath() {
		String url = getUrl();
		// Absolute URLs (containing "://") and root-relative paths starting with "/" are returned
		// as they are, not joined to the page address.
		if (TextUtils.isEmpty(pageUrl) || url.contains("://") || url.startsWith("/")) {
			return url;
		}
		return pageUrl.substring(0, pageUrl.lastIndexOf('/') + 1) + url;
	}

	public String getPath() {
		return getSourcePath();
	}

	/** 所在课程页的地址, 点通知时回到这一页。 */
	public String getWebUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setBaseUrl(String baseUrl) {
		setPageUrl(baseUrl);
	}

	/** 试听限时 (毫秒), 0 为不限。 */
	public void setLimitTime(int limitTime) {
		this.limitTime = limitTime;
	}

	public int getEndTime() {
		return limitTime;
	}
}
