/*
 * Holds one attendance schedule record, built from JSON or from plain strings, and converts itself
 * into a WorkList with category "17".
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class AttendanceInfo extends BaseManager {
	/**
	 * 考勤信息
	 */
	private String id;
	private String date;
	private String schedule;
	private String txt1;
	private String txt2;
	private boolean enabled;
	private String team_id;
	

	public AttendanceInfo(JSONObject jObject) throws RequestException {

		if (jObject != null) {
			try {
				setId(get(jObject, "id"));
				setDate(get(jObject, "date"));
				setSchedule(get(jObject, "schedule"));
				setTxt1( get(jObject, "txt1"));
				setTxt2(get(jObject, "txt2"));
				setEnabled( getBoolean(jObject, "enabled"));
				setTeam_id(get(jObject, "team_id"));
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	/**
	 * This form leaves txt1 and txt2 null, so a WorkList made from it has null content.
	 */
	public AttendanceInfo(String id, String date, String schedule,String enable,String team_id)
	{
		this.id=id;
		this.date=date;
		this.schedule=schedule;
		// enabled is true only when enable equals "1"; any other text gives false, and a null
		// enable throws NullPointerException.
		this.enabled=enable.equals("1");
		this.team_id=team_id;
	}
	public AttendanceInfo(String id, String date, String schedule,String txt1,String txt2,String enable,String team_id)
	{
		this.id=id;
		this.date=date;
		this.schedule=schedule;
		this.txt1=txt1;
		this.txt2=txt2;
		this.enabled=enable.equals("1");
		this.team_id=team_id;
	}
	
	
	 public WorkList turnToIndexWorklist(){
		 WorkList wl=new WorkList();
		 // id must parse as an int or Integer.parseInt throws NumberFormatException. txt2 and
		 // enabled are not carried into the WorkList, and team_id is stored in do_uid.
		 wl.id=Integer.parseInt(this.getId());
		 wl.create_time=this.getDate();
		 wl.content=this.getTxt1();
		 wl.category="17";
		 wl.period_schedule_val=this.getSchedule();
		 wl.do_uid=this.getTeam_id();
		 return wl;
	 }
	  
	
	
	/**考勤信息id*/
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	/**date*/
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

	/**schedule*/
	public String getSchedule() {
		return schedule;
	}
	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}
	
	/**txt1*/
	public String getTxt1() {
		return txt1;
	}
	public void setTxt1(String txt1) {
		this.txt1 = txt1;
	}
	
	/**txt2*/
	public String getTxt2() {
		return txt2;
	}
	public void setTxt2(String txt2) {
		this.txt2 = txt2;
	}
	
	/**enabled*/
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**team_id*/
	public String getTeam_id() {
		return team_id;
	}
	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}
}
