/*
 * Parses a group's id, founder uid, name, small and large image, the current user's admin flag and
 * its admin list from one JSON object. The admin_list array must be present, since getJSONArray
 * throws on a missing key and the constructor then fails with RequestException. Each element of
 * that array becomes a Manager, in array order. After parsing, the constructor logs toString,
 * which shows only the id, name and avatar.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class TeamInfo extends BaseManager {

	private JSONArray  manager_arr;
	private String id;
    private String founder_uid;
	private String team_name;
	private String avatar;
	private String avatar_big;
	private String admin_flag;
	private  ArrayList<Manager> manager_list = new ArrayList<Manager>();

	public TeamInfo(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			try {
				//获取群组编号
				id = get(jsonInfo, "id");
				//获取群主Uid
				founder_uid=get(jsonInfo,"founder_uid");
				//获取群组名称
				team_name = get(jsonInfo, "team_name");
				//获取群组头像
				avatar = get(jsonInfo, "image");
				//获取群组大头像
				avatar_big = get(jsonInfo, "image_large");
				//获取当前用户是否有群管理权限
				admin_flag = get(jsonInfo, "admin_flag");
				//获取并解析群组所有管理员
				manager_arr=jsonInfo.getJSONArray("admin_list");
				// A null element or one that is not a JSONObject fails the cast with
				// ClassCastException, which the JSONException handler does not catch.
				for(int i=0 ; i<manager_arr.length();i++){
					JSONObject json=(JSONObject) manager_arr.get(i); 
					Manager user=new Manager(json);
					manager_list.add(user);
				}

				//测试打印
				log_i(this.toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	/**
	 * Returns the parsed Manager list, not the raw JSON array kept in manager_arr.
	 */
	public ArrayList<Manager> getManager_arr(){
		return manager_list;
	}
	@Override
	public String toString() {
		return "TeamInfo [id=" + id + ", team_name=" + team_name + ", avatar="
				+ avatar + "]";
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
	
	public String getAvatarBig() {
		return avatar_big;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getFounder_uid() {
		return founder_uid;
	}
    public String getAdmin_flag() {
		return admin_flag;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
