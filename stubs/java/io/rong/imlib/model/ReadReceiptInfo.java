package io.rong.imlib.model;

import java.util.HashMap;

/** Part of the IM cloud replacement (io.rong is not served): who has read a group message. */
public class ReadReceiptInfo {

	private boolean isReadReceiptMessage;
	private boolean hasRespond;
	private HashMap<String, Long> respondUserIdList;

	public boolean isReadReceiptMessage() {
		return isReadReceiptMessage;
	}

	public void setIsReadReceiptMessage(boolean value) {
		isReadReceiptMessage = value;
	}

	public boolean hasRespond() {
		return hasRespond;
	}

	public void setHasRespond(boolean value) {
		hasRespond = value;
	}

	public HashMap<String, Long> getRespondUserIdList() {
		return respondUserIdList;
	}

	public void setRespondUserIdList(HashMap<String, Long> list) {
		respondUserIdList = list;
	}
}
