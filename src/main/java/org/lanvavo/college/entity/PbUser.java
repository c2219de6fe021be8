/*
 * Holds one entry of a device's user list, as built by PbAllUser from each element of a device's
 * array. The constructor reads only phone_mobile, phone_nickname, avatar and uid. pinyin and
 * pb_device_name stay null until their setters are called.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class PbUser extends BaseManager{
	private String pb_device_name;
	private String phone_mobile;
	private String phone_nickname;
	private String avatar;
	private String uid;
	private String pinyin;
	/**
	 * A null object leaves every field null, and a JSONException is rethrown wrapped in a
	 * RequestException.
	 */
	public PbUser(JSONObject pbuser) throws RequestException{
		if (pbuser != null) {
			try {
				phone_mobile = get(pbuser,"phone_mobile");
				phone_nickname = get(pbuser,"phone_nickname");
				avatar = get(pbuser,"avatar");
				uid = get(pbuser,"uid");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public String getPhone_mobile() {
		return phone_mobile;
	}

	public void setPhone_mobile(String phone_mobile) {
		this.phone_mobile = phone_mobile;
	}

	public String getPhone_nickname() {
		return phone_nickname;
	}

	public void setPhone_nickname(String phone_nickname) {
		this.phone_nickname = phone_nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPb_device_name() {
		return pb_device_name;
	}

	public void setPb_device_name(String pb_device_name) {
		this.pb_device_name = pb_device_name;
	}

}
