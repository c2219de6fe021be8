/*
 * Reads reply_id from a JSON object, hands its toString text to the inherited log_i, and exposes
 * the id through getId.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class ReplyId extends BaseManager
{
	public ReplyId(JSONObject obj) throws RequestException
	{
		if (obj == null) return;
		try
		{
			this.reply_id = get(obj, "reply_id");
			// Runs after the read so the logged text shows the parsed id.
			log_i(toString());
		}
		catch (JSONException e)
		{
			throw new RequestException(e);
		}
	}

	private String reply_id;

	@Override
	public String toString()
	{
		return "reply [reply_id=" + reply_id + "]";
	}

	public String getId()
	{
		return reply_id;
	}

}
