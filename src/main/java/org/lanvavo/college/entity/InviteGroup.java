/*
 * Parses one group entry from a JSON object into read-only string fields and logs a short summary
 * of each entry it parses. Every value is kept as a string, including flag-like ones such as
 * is_added, so callers compare strings. A null json leaves all fields null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 解析邀请的群信息
 */
public class InviteGroup extends BaseManager {

	private String id;
	private String uid;
	private String group_avatar;
	private String group_avatar_large;
	private String group_name;
	private String group_pinyin;
	private String create_mobile;
	private String is_added;
	private String group_code;
	private String create_nickname;
	private String city_name;

	public InviteGroup(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.id = get(json, "id");
				this.uid = get(json, "uid");
				this.group_avatar = get(json, "group_avatar");
				this.group_avatar_large = get(json, "group_avatar_large");
				this.group_name = get(json, "group_name");
				this.group_pinyin = get(json, "group_pinyin");
				this.create_mobile = get(json, "create_mobile");
				this.is_added = get(json, "is_added");
				this.group_code = get(json, "group_code");
				this.create_nickname = get(json, "create_nickname");
				// city_name is read from the "location" key, not from a "city_name" key;
				// getcity_name returns this value.
				this.city_name = get(json, "location");
				// Runs only after every field has parsed. A JSONException skips the log and
				// escapes the constructor, so no partly filled object reaches the caller.
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}

		}
	}

	/**
	 * Only id and group_name appear, which keeps log lines short; the other nine fields are left
	 * out.
	 */
	@Override
	public String toString() {
		return "InviteGroup [" + "id=" + id + ", group_name=" + group_name + "]";
	}

	public String getid() {
		return id;
	}

	public String getuid() {
		return uid;
	}

	public String getgroup_avatar() {
		return group_avatar;
	}

	public String getgroup_avatar_large() {
		return group_avatar_large;
	}

	public String getgroup_pinyin() {
		return group_pinyin;
	}

	public String getgroup_name() {
		return group_name;
	}

	public String getcreate_mobile() {
		return create_mobile;
	}

	public String getis_added() {
		return is_added;
	}

	public String getgroup_code() {
		return group_code;
	}

	public String getcreate_nickname() {
		return create_nickname;
	}

	public String getcity_name() {
		return city_name;
	}

}
