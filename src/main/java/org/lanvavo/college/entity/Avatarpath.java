/*
 * Reads avatar image paths from a server JSON object and exposes them only through getters.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Avatarpath extends BaseManager{

	private String avatar;
	private String avatar_large;
	public Avatarpath(JSONObject jObject) throws RequestException {

		if (jObject != null) {
			try {
				this.avatar = get(jObject, "avatar");
				// Falls back to group_avatar when the avatar read yields null; the large image is
				// always read from group_avatar_large, whichever key filled avatar.
				if(this.avatar==null){
					this.avatar=get(jObject, "group_avatar");
				}
				this.avatar_large = get(jObject, "group_avatar_large");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	public String getAvatar() {
		return avatar;
	}
	public String getAvatar_large() {
		return avatar_large;
	}
}
