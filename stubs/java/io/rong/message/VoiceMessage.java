package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a voice message (a sound file and its length in seconds). */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends JsonContent {

	private Uri uri;
	private int duration;

	public VoiceMessage() {
	}

	public VoiceMessage(byte[] data) {
		super(data);
	}

	public static VoiceMessage obtain(Uri uri, int duration) {
		VoiceMessage m = new VoiceMessage();
		m.uri = uri;
		m.duration = duration;
		return m;
	}

	public Uri getUri() {
		return uri;
	}

	public int getDuration() {
		return duration;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("uri", uri == null ? null : uri.toString());
		json.put("duration", duration);
	}

	@Override
	void read(JSONObject json) {
		uri = ImageMessage.uri(str(json, "uri"));
		duration = json.optInt("duration");
		extra = str(json, "extra");
	}
}
