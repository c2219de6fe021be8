/*
 * LitePal row that summarises one conversation's unread pushes. Its fields can be written but,
 * apart from num, cannot be read back through this class; num is the only count, and the row is
 * kept under targetId.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

/**
 * The pushes of one conversation not yet read, kept by LitePal under the conversation's targetId:
 * num counts them, lastcontent is the newest.
 */
public class RongPushInfo extends LitePalSupport {

	private String targetId;
	private String targetUserName;
	private String senderId;
	private String senderUserName;
	private String objectName;
	private String lastcontent;
	/**
	 * Raw push payload, stored as received next to the readable lastcontent.
	 */
	private String pushdata;
	private int converType;
	private boolean pushFlag;
	/**
	 * Changes only through setNum; this class never counts pushes itself, so whoever stores a new
	 * push must write the new total.
	 */
	private int num;

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSenderUserName(String senderUserName) {
		this.senderUserName = senderUserName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setLastcontent(String lastcontent) {
		this.lastcontent = lastcontent;
	}

	public void setPushdata(String pushdata) {
		this.pushdata = pushdata;
	}

	public void setConverType(int converType) {
		this.converType = converType;
	}

	public void setPushFlag(boolean pushFlag) {
		this.pushFlag = pushFlag;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
