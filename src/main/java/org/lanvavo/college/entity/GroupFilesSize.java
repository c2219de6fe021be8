/*
 * Reads the "size" value from a JSON object and keeps it as a string, so callers convert it to a
 * number themselves. A null json leaves size null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 群文件大小实体类
 * 
 */
public class GroupFilesSize extends BaseManager {
	private String size;




	/**
	 * 给这个类得类进行json解析
	 * 
	 * @param json
	 * @throws RequestException
	 */
	public GroupFilesSize(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.size = get(json, "size");


			} catch (JSONException e) {
				throw new RequestException(e);
			}


		}
	}

	public String getSize() {
		return size;
	}
}
