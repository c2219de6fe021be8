/*
 * Holds the start-up configuration parsed from one JSON object: server roots, page size, Android
 * update details, default avatars, service contacts, share text and a nested period list. The JSON
 * constructor reads each key through BaseManager's get helper and turns any JSONException into a
 * RequestException, so a caller gets either a filled object or that exception. A null object
 * leaves every String field null and the page size at 0. The second constructor fills only the
 * fields it takes as arguments, and several getters are named after the JSON key rather than the
 * field.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class SysInitInfo extends BaseManager {

	private String sys_must_update;
	private String sys_web_root;
	private String sys_web_service;
	private String android_version;
	private String android_update_url;
	private String sys_default_avatar;
	private String sys_default_avatarbig;
	private String sys_service_phone;
	private String update_log;
	private String msg_invite;
	private String sys_website_url;
	private String sys_bbs_url;
	private String sys_service_rongId;
	/**
	 * The three back fields hold the JSON keys sys_share_content, sys_service_uid and
	 * package_filesize, and are read through getsys_share_content, getsys_service_uid and
	 * getpackage_filesize.
	 */
	private String back1;
	private String back2;
	private String back3;
	/**
	 * Stays 0 when the key is missing or JSON null, because the constructor skips the read in that
	 * case.
	 */
	private int sys_pagesize;
	
	private String sys_pause_service;
	private PeriodInfo sys_period_list;
	private String dd_yearreport_show,dd_yearreport_url;
	private String activity_url,attendance_card_activity;
	
	public SysInitInfo(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			try {
				sys_must_update = get(jsonInfo, "sys_must_update");
				sys_web_root = get(jsonInfo, "sys_web_root");
				sys_web_service = get(jsonInfo, "sys_web_service");
				// isNull is true both for an absent key and for an explicit null, so either leaves
				// sys_pagesize at 0; a non-numeric value makes getInt throw, which surfaces as
				// RequestException.
				if (!jsonInfo.isNull("sys_pagesize")) {
					sys_pagesize = jsonInfo.getInt("sys_pagesize");
				}
				android_version = get(jsonInfo, "android_version");
				android_update_url = get(jsonInfo, "android_update_url");
				sys_service_phone = get(jsonInfo, "sys_service_phone");
				sys_default_avatar = get(jsonInfo, "sys_default_avatar");
				sys_default_avatarbig = get(jsonInfo, "sys_default_avatarbig");
				update_log = get(jsonInfo, "update_log");
				msg_invite = get(jsonInfo, "msg_invite");
				sys_website_url = get(jsonInfo, "sys_website_url");
				sys_pause_service = get(jsonInfo, "sys_pause_service");
				sys_bbs_url = get(jsonInfo, "sys_bbs_url");
				back1 = get(jsonInfo, "sys_share_content");
				back2 = get(jsonInfo, "sys_service_uid");
				back3 = get(jsonInfo, "package_filesize");
				activity_url = get(jsonInfo, "activity_url");
				attendance_card_activity = get(jsonInfo, "attendance_card_activity");
				sys_service_rongId = get(jsonInfo, "rc_customer_service_id");
				// Unlike the other keys, sys_period_list is required: getJSONObject throws when it
				// is missing or not an object, the whole constructor then fails with
				// RequestException, and the year-report fields after it are never read.
				JSONObject object = jsonInfo.getJSONObject("sys_period_list");
				sys_period_list = new PeriodInfo(object);
				setDd_yearreport_show(get(jsonInfo, "dd_yearreport_show"));
				setDd_yearreport_url(get(jsonInfo, "dd_yearreport_url"));
				
			} catch (JSONException e) {
				throw new RequestException(e);
			}

		}

	}

	/**
	 * Fields that are not parameters here, such as sys_pause_service, sys_period_list,
	 * activity_url and the Rong service id, stay null.
	 */
	public SysInitInfo(String sys_must_update, String sys_web_root,
			String sys_web_service, String android_version,
			String android_update_url, int sys_pagesize,
			String sys_service_phone, String sys_default_avatar, String sys_default_avatarbig,
			String msg_invite, String update_log, String sys_website_url,
			String sys_bbs_url, String back1, String back2, String back3) {
		super();
		this.sys_must_update = sys_must_update;
		this.sys_web_root = sys_web_root;
		this.sys_web_service = sys_web_service;
		this.sys_pagesize = sys_pagesize;
		this.android_version = android_version;
		this.sys_service_phone = sys_service_phone;
		this.sys_default_avatar = sys_default_avatar;
		this.sys_default_avatarbig = sys_default_avatarbig;	
		this.update_log = update_log;
		this.sys_website_url = sys_website_url;
		this.msg_invite = msg_invite;
		this.android_update_url = android_update_url;
		this.sys_bbs_url = sys_bbs_url;
		this.back1 = back1;
		this.back2 = back2;
		this.back3 = back3;
	}

	public String getSys_must_update() {
		return sys_must_update;
	}

	public String getSys_web_root() {
		return sys_web_root;
	}

	public String getSys_web_service() {
		return sys_web_service;
	}

	public int getSys_pagesize() {
		return sys_pagesize;
	}

	/**
	 * Returns the value read from the android_version key.
	 */
	public String getSys_last_version() {
		return android_version;
	}
	
	public String getSys_service_phone() {
		return sys_service_phone;
	}

	public String getSys_default_avatar() {
		return sys_default_avatar;
	}
	
	public String getSys_default_avatarbig() {
		return sys_default_avatarbig;
	}


	public String getandroid_update_url() {
		return android_update_url;
	}

	public String getupdate_log() {
		return update_log;
	}

	public String getSys_msg_invite() {
		return msg_invite;
	}

	public String getsys_website_url() {
		return sys_website_url;
	}
	
	public String getsys_pause_service() {
		return sys_pause_service;
	}
	
	public String getsys_bbs_url() {
		return sys_bbs_url;
	}
	
	public PeriodInfo getsys_period_list() {
		return sys_period_list;
	}
	
	

	public String getsys_share_content() {
		return back1;
	}

	public String getsys_service_uid() {
		return back2;
	}
	
	public String getpackage_filesize() {
		return back3;
	}
	/**
	 * Returns the value read from the rc_customer_service_id key.
	 */
	public String getsys_service_rongId() {
		return sys_service_rongId;
	}
	public String getActivity_url() {
		return activity_url;
	}
	
	
	public String getAttendance_card_activity() {
		return attendance_card_activity;
	}

	public String getDd_yearreport_show() {
		return dd_yearreport_show;
	}

	public void setDd_yearreport_show(String dd_yearreport_show) {
		this.dd_yearreport_show = dd_yearreport_show;
	}

	public String getDd_yearreport_url() {
		return dd_yearreport_url;
	}

	public void setDd_yearreport_url(String dd_yearreport_url) {
		this.dd_yearreport_url = dd_yearreport_url;
	}

}
