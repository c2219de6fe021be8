/*
 * Turns a JSON response, after the base class has read it, into a typed item list: infor, whether
 * a single object or an array, is parsed item by item by the subclass's parse, and its raw text
 * and two counters are kept.
 */
package org.lanvavo.college;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

/**
 * 接口结果: infor 为一个对象或一个对象数组, 每个对象由 parse 解析
 *
 * @param <T>
 */
public abstract class MResult<T> extends BaseResult {
	private ArrayList<T> objects = new ArrayList<T>();
	/** 同事列表的版本时间 */
	private String workmate_time;
	/** 符合条件的总数, 没有给出时为本次的条数 */
	private String totalCount;
	/** infor 的原文 */
	private String jsonInfoString;

	public MResult(JSONObject json) throws RequestException {
		super(json);
		try {
			if (json != null && !json.isNull("infor")) {
				Object infor = json.get("infor");
				if (infor instanceof JSONArray) {
					JSONArray array = (JSONArray) infor;
					for (int i = 0; i < array.length(); i++) {
						objects.add(parse(array.getJSONObject(i)));
					}
				} else if (infor instanceof JSONObject) {
					objects.add(parse((JSONObject) infor));
				}
			}
			if (json != null) {
				workmate_time = json.optString("workmate_time");
				// If totalCount is absent, it defaults to the parsed count, so an infor array of
				// three objects gives "3".
				totalCount = json.optString("totalCount", String.valueOf(objects.size()));
				jsonInfoString = json.isNull("infor") ? null : json.get("infor").toString();
			}
		} catch (JSONException e) {
			// Any malformed entry, such as a non-object inside the infor array, stops
			// construction.
			throw new RequestException(e);
		}
	}

	public String getWorkmate_time() {
		return workmate_time;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public String getJsonInfoString() {
		return jsonInfoString;
	}

	public abstract T parse(JSONObject json) throws RequestException;

	public ArrayList<T> getObjects() {
		return objects;
	}
}
