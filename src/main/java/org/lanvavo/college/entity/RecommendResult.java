/*
 * Wraps the single is_recommend value read from a JSON object, kept as text, with a setter that
 * lets callers replace it after parsing.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class RecommendResult extends BaseManager
{
	protected String is_recommend;

	public RecommendResult(JSONObject obj) throws RequestException
	{
		// A null object leaves is_recommend null.
		if (obj == null) return;
		try
		{
			this.is_recommend = get(obj, "is_recommend");
		}
		catch (JSONException e)
		{
			throw new RequestException(e);
		}
	}

	public String getIs_recommend()
	{
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend)
	{
		this.is_recommend = is_recommend;
	}

}
