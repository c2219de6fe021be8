package io.rong.imlib.model;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): content of a type this app does not know. */
@MessageTag(value = "RC:UnknownMsg")
public class UnknownMessage extends MessageContent {

	public UnknownMessage() {
	}

	public UnknownMessage(byte[] data) {
	}

	@Override
	public byte[] encode() {
		return new byte[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
