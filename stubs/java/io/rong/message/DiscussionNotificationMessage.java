package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a discussion membership notice. */
@MessageTag(value = "RC:DizNtf", flag = MessageTag.ISPERSISTED)
public class DiscussionNotificationMessage extends JsonContent {

	private int type;
	private String operator;
	private String extension;

	public DiscussionNotificationMessage() {
	}

	public DiscussionNotificationMessage(byte[] data) {
		super(data);
	}

	public int getType() {
		return type;
	}

	public String getOperator() {
		return operator;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("type", type);
		json.put("operator", operator);
		json.put("extension", extension);
	}

	@Override
	void read(JSONObject json) {
		type = json.optInt("type");
		operator = str(json, "operator");
		extension = str(json, "extension");
	}
}
