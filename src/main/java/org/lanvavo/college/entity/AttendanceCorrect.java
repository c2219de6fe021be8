/*
 * Holds one attendance-correction request and converts it into a WorkList so it can be handled
 * like other work items. The JSON constructor fills it through the setters; the eight-argument
 * constructor takes every value directly.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class AttendanceCorrect extends BaseManager {
	
	/**
	@param task_detail_id 任务明细id
	@param original_status  原打卡状态
	@param status 操作结果
	@param create_time 申请时间 
	@param original_status_text 原打卡状态转换
	@param user_id 申请人id
	@param punch_time 打卡时间
	@param username  申请人姓名
	 */
	
	private String task_detail_id;
	private String original_status;
	private String status;
	private String create_time;
	private String original_status_text;
	private String user_id;
	private String punch_time;
	private String username;

	
	public AttendanceCorrect(JSONObject jObject) throws RequestException {

		if (jObject != null) {
			try {
				// With a null jObject every field stays null, and turntoWorkList would then fail
				// at Integer.parseInt.
				setCreate_time(get(jObject, "create_time"));
				setOriginal_status(get(jObject, "original_status"));
				setOriginal_status_text(get(jObject, "original_status_text"));
				setPunch_time(get(jObject, "punch_time"));
				setStatus(get(jObject, "status"));
				setTask_detail_id(get(jObject, "task_detail_id"));
				setUser_id(get(jObject, "user_id"));
				setUsername(get(jObject, "username"));

			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	/**
	 * 转换成WorkList类来解析
	 */
	public  WorkList turntoWorkList()
	{
		// The WorkList gets category "16". punch_time becomes deal_time, the original status and
		// its text go into period_schedule_val and period_summary_val, and user_id becomes do_uid.
		WorkList wl=new WorkList();
		wl.task_status=this.getStatus();
		wl.category="16";
		wl.create_time = this.getCreate_time();
		wl.deal_time = this.getPunch_time();
		wl.period_schedule_val=this.getOriginal_status();
		wl.period_summary_val = this.getOriginal_status_text();
		// task_detail_id must be a decimal int string; otherwise, including when it is null,
		// Integer.parseInt throws NumberFormatException.
		wl.id=Integer.parseInt(this.getTask_detail_id());
		wl.post_nickname = this.getUsername();
		wl.do_uid = this.getUser_id();
		
		return wl;
	}
	

	/**
	 * All eight arguments are Strings taken by position, so a swapped order still compiles but
	 * stores values in the wrong fields. The order is task detail id, original status, status,
	 * create time, original status text, user id, punch time, username.
	 */
	public AttendanceCorrect(String task_detail_id, String original_status,
			String status, String create_time, String original_status_text,
			String user_id, String punch_time, String username) {
		
		this.task_detail_id = task_detail_id;
		this.original_status = original_status;
		this.status = status;
		this.create_time = create_time;
		this.original_status_text = original_status_text;
		this.user_id = user_id;
		this.punch_time = punch_time;
		this.username = username;
	}


	

	public String getTask_detail_id() {
		return task_detail_id;
	}

	public void setTask_detail_id(String task_detail_id) {
		this.task_detail_id = task_detail_id;
	}

	public String getOriginal_status() {
		return original_status;
	}

	public void setOriginal_status(String original_status) {
		this.original_status = original_status;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getOriginal_status_text() {
		return original_status_text;
	}

	public void setOriginal_status_text(String original_status_text) {
		this.original_status_text = original_status_text;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPunch_time() {
		return punch_time;
	}

	public void setPunch_time(String punch_time) {
		this.punch_time = punch_time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}



	

}
