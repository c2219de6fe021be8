/*
 * Builds plain text from a dictation result by reading each segment in order. For example, two
 * segments whose first candidates are "a" and "b" give "ab"; later candidates in a cw list are
 * never read.
 */
package org.lanvavo.college.speechutil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音听写结果解析: {"ws":[{"cw":[{"w":"词"}]}, ...]} 取每段的第一个候选词连成文字
 */
public class JsonParser {
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			// 格式不对时返回已解析的部分
		}
		return ret.toString();
	}
}
