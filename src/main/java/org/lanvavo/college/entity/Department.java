/*
 * Department node parsed from server JSON: its id, name, parent id and name, team id, isfinal flag
 * and next_dept value, all kept as strings. The constructor logs the parsed result through
 * toString. Every field has a setter, so callers can adjust a node after parsing.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Department extends BaseManager {
	
	private String id;
	private String deptname;
	private String parent_id;
	private String parent_name;
	private String team_id;
	private String isfinal;
	private String next_dept;
	
	/**
	 * A JSONException from any key aborts parsing and is rethrown as RequestException; a null json
	 * skips both parsing and logging.
	 */
	public Department(JSONObject json)throws RequestException{
		if(json!=null){
			try {
				id = get(json, "id");
				deptname = get(json, "deptname");
				parent_id = get(json, "parent_id");
				parent_name = get(json, "parent_name");
				team_id = get(json, "team_id");
				isfinal = get(json, "isfinal");
				next_dept = get(json, "next_dept");
				// Logging runs only after all seven keys have been read, so a failed parse logs
				// nothing.
				this.log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Department [id=" + id + ", deptname=" + deptname
				+ ", parent_id=" + parent_id + ", parent_name=" + parent_name
				+ ", team_id=" + team_id + ", isfinal=" + isfinal
				+ ", next_dept=" + next_dept + "]";
	}

	public String getParent_name() {
		return parent_name;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getTeam_id() {
		return team_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}

	public String getIsfinal() {
		return isfinal;
	}

	public void setIsfinal(String isfinal) {
		this.isfinal = isfinal;
	}

	public String getNext_dept() {
		return next_dept;
	}

	public void setNext_dept(String next_dept) {
		this.next_dept = next_dept;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	

}
