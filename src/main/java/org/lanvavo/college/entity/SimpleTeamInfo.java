/*
 * Parses a team summary from a server JSON object, mapping "image" to avatar and "image_large" to
 * avatar_big alongside id, team_name and distance. A null object leaves every field null, and JSON
 * errors are rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 这个类包含以下数据： id 队伍id
 */
public class SimpleTeamInfo extends BaseManager {
	private String id;
	private String team_name;
	private String distance;
	private String avatar;
	private String avatar_big;

	public SimpleTeamInfo(JSONObject jo) throws RequestException {
		if (jo != null) {
			try {
				id = get(jo, "id");
				team_name = get(jo, "team_name");
				avatar = get(jo, "image");
				avatar_big = get(jo, "image_large");
				distance = get(jo, "distance");
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}

	}

	/**
	 * The label reads "TeamInfo" and lists only id, team_name and avatar, so distance and
	 * avatar_big never appear in the log line.
	 */
	@Override
	public String toString() {
		return "TeamInfo [id=" + id + ", team_name=" + team_name + ", avatar=" + avatar + "]";
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
