package io.rong.imlib.location.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** Part of the IM cloud replacement (io.rong is not served): the start of a shared live location; the app only recognises its type. */
@MessageTag(value = "RC:RLStart", flag = MessageTag.ISPERSISTED)
public class RealTimeLocationStartMessage extends MessageContent {

	public RealTimeLocationStartMessage() {
	}

	public RealTimeLocationStartMessage(byte[] data) {
	}

	@Override
	public byte[] encode() {
		return "{}".getBytes();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
