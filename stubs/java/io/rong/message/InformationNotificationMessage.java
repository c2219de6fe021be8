package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a grey notice line in a conversation. */
@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends JsonContent {

	private String message;

	public InformationNotificationMessage() {
	}

	public InformationNotificationMessage(byte[] data) {
		super(data);
	}

	public static InformationNotificationMessage obtain(String message) {
		InformationNotificationMessage m = new InformationNotificationMessage();
		m.message = message;
		return m;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("message", message);
	}

	@Override
	void read(JSONObject json) {
		message = str(json, "message");
		extra = str(json, "extra");
	}
}
