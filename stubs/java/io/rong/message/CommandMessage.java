package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a command with a name and its data. */
@MessageTag(value = "RC:CmdMsg", flag = MessageTag.NONE)
public class CommandMessage extends JsonContent {

	private String name;
	private String data;

	public CommandMessage() {
	}

	public CommandMessage(byte[] bytes) {
		super(bytes);
	}

	public static CommandMessage obtain(String name, String data) {
		CommandMessage m = new CommandMessage();
		m.name = name;
		m.data = data;
		return m;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("name", name);
		json.put("data", data);
	}

	@Override
	void read(JSONObject json) {
		name = str(json, "name");
		data = str(json, "data");
	}
}
