/*
 * Plain in-memory contact row with public name, phone, pinyin, selection flag and uid fields.
 */
package org.lanvavo.college.entity;

public class ContactInfo {

	// 姓名
	public String name;
	// 电话 
	public String phone;
	// 拼音
	public String py;
	// 选择
	public boolean sel;


	public ContactInfo(String name, String phone
			, String py, boolean sel){

		this.name = name;
		this.phone = phone;
		this.py = py;
		this.sel = sel;
	}

	/**
	 * Returns the pinyin string itself as the index key.
	 */
	public String getCharindex() {
		return py ;
	}
	
	// id
	public String uid;
}
