/*
 * Stores, as one LitePal table row, a mapping of myid and note_id to a nickname and a notekname
 * value. Fields map to columns of the same names, so renaming one changes the stored schema.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

public class NoteNameInfo extends LitePalSupport {
	
	private String myid;
	private String note_id;
	private String nickname;
	private String notekname;

	public String getMyid() {
		return myid;
	}
	public void setMyid(String myid) {
		this.myid = myid;
	}
	public String getNote_id() {
		return note_id;
	}
	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNotekname() {
		return notekname;
	}
	public void setNotekname(String notekname) {
		this.notekname = notekname;
	}
}
