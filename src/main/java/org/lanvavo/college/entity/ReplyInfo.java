/*
 * Holds one reply's user id, nickname, avatar, text and time, filled either from a JSON object
 * through the inherited get helper or directly from five strings.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class ReplyInfo extends BaseManager
{
	public ReplyInfo(JSONObject obj) throws RequestException
	{
		// A null object leaves every field null.
		if (obj == null) return;
		try
		{
			this.uid = get(obj, "uid");
			this.nickname = get(obj, "nickname");
			this.avatar = get(obj, "avatar");
			this.content_reply = get(obj, "content_reply");
			this.create_time = get(obj, "create_time");
		}
		catch (JSONException e)
		{
			throw new RequestException(e);
		}
	}
	/**
	 * Takes uid first, then nickname, avatar, content_reply and create_time, and assigns them
	 * without parsing, so no RequestException can arise here.
	 */
	public ReplyInfo(String uid,String nickname,String avatar,String content_reply,String create_time)
	{
		this.nickname=nickname;
		this.avatar=avatar;
		this.content_reply=content_reply;
		this.create_time=create_time;
		this.uid=uid;
	}
	public String uid;// 用户id
	public String nickname;// 昵称
	public String avatar;// 头像
	public String content_reply;// 内容
	public String create_time;// 发表时间

}
