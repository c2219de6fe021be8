/*
 * Parses one group from a nearby or search result list in JSON. Most values are kept as strings,
 * but group_type and attestation_status are ints read through getInt. After parsing it logs the id
 * and group_name. attestation_status is the only field with a setter, so it can change after
 * construction; the others cannot.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 群查询实体
 * 
 * 
 */
public class NearGroup extends BaseManager {

	private String id;// 组的id
	private String uid;
	private String group_avatar;
	private String group_avatar_large;
	private String group_name;
	private String group_pinyin;
	private String group_code;
	private String is_added;
	/**
	 * location and distance are kept as strings exactly as received, and no numeric conversion
	 * happens here.
	 */
	private String location;
	private String distance;
	private String easemob_groupid;
	private int group_type;
	private int attestation_status;



	public NearGroup(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.id = get(json, "id");
				this.uid = get(json, "uid");
				this.group_avatar = get(json, "group_avatar");
				this.group_avatar_large = get(json, "group_avatar_large");
				this.group_name = get(json, "group_name");
				this.group_pinyin = get(json, "group_pinyin");
				this.group_code = get(json, "group_code");
				this.is_added = get(json, "is_added");
				this.location = get(json, "location");
				this.distance = get(json, "distance");
				this.easemob_groupid = get(json, "easemob_groupid");
				// If either getInt call fails, the JSONException leaves the constructor as
				// RequestException. The string fields may already be set by then, but the object
				// never reaches the caller.
				this.group_type = getInt(json, "group_type");
				this.attestation_status = getInt(json, "attestation_status");
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}

		}
	}

	public int getAttestation_status() {
		return attestation_status;
	}

	/**
	 * The only setter in this class, so callers can update a group's attestation_status on an
	 * object they already hold.
	 */
	public void setAttestation_status(int attestation_status) {
		this.attestation_status = attestation_status;
	}

	@Override
	public String toString() {
		return "NearGroup [" + "id=" + id + ", group_name=" + group_name + "]";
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

	public String getgroup_code() {
		return group_code;
	}

	public String getdistance() {
		return distance;
	}
	public String geteasemob_groupid() {
		return easemob_groupid;
	}

	public String getis_added() {
		return is_added;
	}
	public String getlocation() {
		return location;
	}
	public int getGroup_type() {
		return group_type;
	}

}
