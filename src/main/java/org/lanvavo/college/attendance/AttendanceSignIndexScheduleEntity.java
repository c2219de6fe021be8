/*
 * Models one attendance schedule entry, built either from a server JSON object or from explicit
 * values. The JSON constructor reads every key through the overridden get and getBoolean, so an
 * absent or JSON-null key becomes null or false and does not throw. turnToIndexWorklist then
 * copies a subset of the fields into a WorkList so the entry can be shown with other work-list
 * items.
 */
package org.lanvavo.college.attendance;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.entity.WorkList;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class AttendanceSignIndexScheduleEntity extends BaseManager {
	private String id;
	private String team_id;
	private String date;
	private String push_time;
	private String schedule;
	private String schedule_id;
	private String punch_txt;
	private String punch_txt_final;
	private boolean enabled;
	private String number;
	private String photo;
	private String type;

	public AttendanceSignIndexScheduleEntity() {
		super();
	}

	/**
	 * A null postData leaves every String field null and enabled false. A JSONException from any
	 * read is rethrown wrapped in RequestException, so callers handle only that one type.
	 */
	public AttendanceSignIndexScheduleEntity(JSONObject postData) throws RequestException {
		super();
		if (postData == null)
			return;
		try {
			setId(get(postData, "id"));
			setTeam_id(get(postData, "team_id"));
			setDate(get(postData, "date"));
			setPush_time(get(postData, "push_time"));
			setSchedule(get(postData, "schedule"));
			setSchedule_id(get(postData, "schedule_id"));
			setPunch_txt(get(postData, "punch_txt"));
			setPunch_txt_final(get(postData, "punch_txt_final"));
			setEnabled(getBoolean(postData, "enabled"));
			setNumber(get(postData, "number"));
			setPhoto(get(postData, "photo"));
			setType(get(postData, "type"));
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}
	/**
	 * Assigns every field directly, with no parsing or null handling; the arguments are kept
	 * exactly as given.
	 */
	public AttendanceSignIndexScheduleEntity(String id, String team_id, String date, String push_time, String schedule,
			String schedule_id, String punch_txt, String punch_txt_final, boolean enabled, String number, String photo,
			String type) {
		super();
		this.id = id;
		this.team_id = team_id;
		this.date = date;
		this.push_time = push_time;
		this.schedule = schedule;
		this.schedule_id = schedule_id;
		this.punch_txt = punch_txt;
		this.punch_txt_final = punch_txt_final;
		this.enabled = enabled;
		this.number = number;
		this.photo = photo;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTeam_id() {
		return team_id;
	}

	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPush_time() {
		return push_time;
	}

	public void setPush_time(String push_time) {
		this.push_time = push_time;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	public String getPunch_txt() {
		return punch_txt;
	}

	public void setPunch_txt(String punch_txt) {
		this.punch_txt = punch_txt;
	}

	public String getPunch_txt_final() {
		return punch_txt_final;
	}

	public void setPunch_txt_final(String punch_txt_final) {
		this.punch_txt_final = punch_txt_final;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected String get(JSONObject jo, String key) throws JSONException {
		if (jo.isNull(key))
			return null;
		return jo.getString(key);
	}

	@Override
	protected boolean getBoolean(JSONObject jo, String key) throws JSONException {
		if (jo.isNull(key))
			return false;
		return jo.getBoolean(key);
	}
	
	/**
	 * Copies id, push time, punch text, schedule, team id and schedule id into a new WorkList.
	 * Date, final punch text, enabled, number, photo and type are not carried over. The id must be
	 * a decimal integer string, for example "42" becomes 42. A null or non-numeric id makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public WorkList turnToIndexWorklist(){
		WorkList worklistItem = new WorkList();
		worklistItem.id = Integer.parseInt(getId());
		worklistItem.create_time = getPush_time();
		worklistItem.content = getPunch_txt();
		// Every converted entry gets the same fixed category string, whatever the entry's own type
		// is.
		worklistItem.category = "17";
		worklistItem.period_schedule_val = getSchedule();
		worklistItem.do_uid = getTeam_id();
		worklistItem.workgroup_id = getSchedule_id();
		return worklistItem;
	}
}
