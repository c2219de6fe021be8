package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

/**
 * Part of the IM cloud replacement (io.rong is not served): the base of the built-in message types,
 * which encode their fields as a JSON object and travel in parcels as those bytes.
 */
abstract class JsonContent extends MessageContent {

	protected String extra;

	JsonContent() {
	}

	JsonContent(byte[] data) {
		try {
			read(new JSONObject(new String(data, "UTF-8")));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	abstract void write(JSONObject json) throws JSONException;

	abstract void read(JSONObject json) throws JSONException;

	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			write(json);
			if (extra != null) {
				json.put("extra", extra);
			}
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	static String str(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
