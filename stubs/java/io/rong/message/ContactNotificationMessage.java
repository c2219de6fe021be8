package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a friend request notice. */
@MessageTag(value = "RC:ContactNtf", flag = MessageTag.ISPERSISTED)
public class ContactNotificationMessage extends JsonContent {

	private String operation;
	private String sourceUserId;
	private String targetUserId;
	private String message;

	public ContactNotificationMessage() {
	}

	public ContactNotificationMessage(byte[] data) {
		super(data);
	}

	public String getOperation() {
		return operation;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public String getMessage() {
		return message;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("operation", operation);
		json.put("sourceUserId", sourceUserId);
		json.put("targetUserId", targetUserId);
		json.put("message", message);
	}

	@Override
	void read(JSONObject json) {
		operation = str(json, "operation");
		sourceUserId = str(json, "sourceUserId");
		targetUserId = str(json, "targetUserId");
		message = str(json, "message");
		extra = str(json, "extra");
	}
}
