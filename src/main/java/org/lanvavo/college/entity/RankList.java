/*
 * Holds one ranking entry: user id, code, nickname, two avatar values and executive_power, all
 * kept as strings read through the inherited get helper.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class RankList extends BaseManager
{
	public RankList(JSONObject obj) throws RequestException
	{
		// A null object leaves every field null instead of throwing.
		if (obj == null) return;
		try
		{
			this.uid = get(obj, "uid");
			this.usercode = get(obj, "usercode");
			this.nickname = get(obj, "nickname");
			this.avatar = get(obj, "avatar");
			this.avatar_large = get(obj, "avatar_large");
			this.executive_power = get(obj, "executive_power");
		}
		catch (JSONException e)
		{
			throw new RequestException(e);
		}
	}
	public String uid;
	public String usercode;
	public String nickname;
	public String avatar;
	public String avatar_large;
	public String executive_power;

}
