/*
 * Parses one score entry, reading every field as a string through BaseManager.get, score and
 * admin_flag included. A JSONException becomes a RequestException, so a bad entry fails the parse,
 * and a null object leaves all fields null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * One score or message on an OKR: who gave it, the score, the text, an image and when.
 */
public class OKRScoreInfo extends BaseManager {

	private String uid;
	private String score;
	private String content;
	private String admin_flag;
	private String image;
	/**
	 * Both picture sizes come from the answer, so a view can show image and open image_large
	 * without another request.
	 */
	private String image_large;
	private String create_time;

	public OKRScoreInfo(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				uid = get(json, "uid");
				// score stays text, so no number format is checked here; callers must parse it
				// before doing arithmetic.
				score = get(json, "score");
				content = get(json, "content");
				admin_flag = get(json, "admin_flag");
				image = get(json, "image");
				image_large = get(json, "image_large");
				create_time = get(json, "create_time");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public String getUid() {
		return uid;
	}

	public String getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	public String getAdmin_flag() {
		return admin_flag;
	}

	public String getImage() {
		return image;
	}

	public String getImage_large() {
		return image_large;
	}

	public String getCreate_time() {
		return create_time;
	}
}
