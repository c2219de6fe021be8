/*
 * Extends the envelope parse with the "infor" object: the subclass's parse turns it into one T,
 * stored as the only element of objects. Without usable infor the list stays empty, and a
 * non-object infor string raises RequestException.
 */
package org.lanvavo.college;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

/**
 * 具体接口结果基类
 * 
 * @param <T>
 */
public abstract class BaseResultObject<T> extends BaseResult {
	private ArrayList<T> objects = new ArrayList<T>();
	public BaseResultObject(JSONObject json) throws RequestException {
		super(json);
		try {
			if(json!=null){
				if(!json.isNull("infor")&&!isNull(json.getString("infor"))){
					objects.add(parse(json.getJSONObject("infor")));
				}
			}
			
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}
	
	public abstract T parse(JSONObject json) throws RequestException;
	
	public ArrayList<T> getObjects() {
		return objects;
	}
}
