/*
 * Reads the single integer is_backup through the inherited getInt helper and turns a JSONException
 * into a RequestException; a null object leaves the value 0.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class PbBackUpSetting extends BaseManager{
	private int is_backup;
	public PbBackUpSetting(JSONObject backup) throws RequestException{
		if (backup != null) {
			try {
				is_backup =getInt(backup,"is_backup");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	public int getis_backup(){
		return is_backup;
	}
	
}
