package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a text message. */
@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends JsonContent {

	private String content;

	public TextMessage() {
	}

	public TextMessage(byte[] data) {
		super(data);
	}

	public static TextMessage obtain(String text) {
		TextMessage m = new TextMessage();
		m.content = text;
		return m;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("content", content);
	}

	@Override
	void read(JSONObject json) {
		content = str(json, "content");
		extra = str(json, "extra");
	}
}
