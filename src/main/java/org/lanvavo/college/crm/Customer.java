/*
 * Holds one contact or customer record, built in one of three ways: by the seven-argument
 * constructor for a phone-book entry, from a server JSON object, or field by field through
 * setters. Every constructor creates empty email and phone lists, so addEmail and addPhone can
 * append at once. The JSON constructor sets isCustomer from the is_add flag. The selection flag is
 * kept apart from the contact data and starts false.
 */
package org.lanvavo.college.crm;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * The fields are plain values with no checks, so any field not filled by the chosen constructor
 * stays null, or false for the booleans.
 */
public class Customer extends BaseManager{

	private String phone_mobile;
	private String phone_nickname;
	private String avatar;
	private String uid;
	private String avatar_small;
	private String id;
	private String contactid;

	public Customer(){
		email = new ArrayList<String>();
		allphone = new ArrayList<String>();
	}

	/**
	 * Meant for phone-book rows, so id, contactid, avatar_small and the detail fields stay null
	 * until set; callers fill contactid and the extras afterwards.
	 */
	public Customer(String phone_mobile, String phone_nickname, String avatar,
			String uid,String pinyin,String pb_device_name,boolean isCustomer) {
		super();
		email = new ArrayList<String>();
		allphone = new ArrayList<String>();
		this.phone_mobile = phone_mobile;
		this.phone_nickname = phone_nickname;
		this.avatar = avatar;
		this.uid = uid;
		this.pinyin = pinyin;
		this.pb_device_name = pb_device_name;
		this.isCustomer = isCustomer;
	}
	
	/**
	 * When json is null only the two empty lists are made and every other field stays unset; a
	 * JSONException from the lookups is rethrown wrapped in RequestException.
	 */
	public Customer(JSONObject json) throws RequestException {
		email = new ArrayList<String>();
		allphone = new ArrayList<String>();
		if(json != null){
			try {
				phone_mobile = get(json, "mobile");
				phone_nickname = get(json, "name");
				avatar = get(json, "avatar");
				avatar_small = get(json, "avatar_thumb");
				uid = get(json, "dingding_id");
				// Only an is_add of exactly 1 marks the record as an existing customer; 0 or any
				// other value gives false.
				isCustomer = (getInt(json, "is_add") == 1)?true:false;
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	
	private String pinyin;
	private String pb_device_name;
	private boolean isCustomer;


	public String getPhone_mobile() {
		return phone_mobile;
	}

	public void setPhone_mobile(String phone_mobile) {
		this.phone_mobile = phone_mobile;
	}

	public String getPhone_nickname() {
		return phone_nickname;
	}

	public void setPhone_nickname(String phone_nickname) {
		this.phone_nickname = phone_nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPb_device_name() {
		return pb_device_name;
	}

	public void setPb_device_name(String pb_device_name) {
		this.pb_device_name = pb_device_name;
	}

	public boolean isCustomer() {
		return isCustomer;
	}

	public void setCustomer(boolean isCustomer) {
		this.isCustomer = isCustomer;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getEmail() {
		return email;
	}

	/**
	 * Replaces the list itself, so a null passed here turns later addEmail calls into silent
	 * no-ops.
	 */
	public void setEmail(ArrayList<String> email) {
		this.email = email;
	}

	public ArrayList<String> getAllphone() {
		return allphone;
	}

	/**
	 * Same rule as setEmail: a null list makes addPhone skip every number.
	 */
	public void setAllphone(ArrayList<String> allphone) {
		this.allphone = allphone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEtc() {
		return etc;
	}

	public void setEtc(String etc) {
		this.etc = etc;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}
	
	
	/**
	 * Appends only a non-null, non-empty number; duplicates are not filtered, so the same number
	 * added twice appears twice.
	 */
	public void addPhone(String s){
		if(allphone != null && s!= null && !s.isEmpty()){
			allphone.add(s);
		}
	}
	
	/**
	 * Same guard as addPhone: null or empty addresses are dropped and repeats are kept.
	 */
	public void addEmail(String s){
		if(email != null && s!= null && !s.isEmpty()){
			email.add(s);
		}
	}

	private ArrayList<String> email ;
	private ArrayList<String> allphone;
	private String company;
	private String job;
	private String address;
	private String birthday;
	private String etc;
	/**
	 * UI selection state only; no constructor sets it, so it starts false.
	 */
	private boolean isSelect;

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
