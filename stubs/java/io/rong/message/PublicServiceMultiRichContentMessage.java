package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** Part of the IM cloud replacement (io.rong is not served): a public service message of several link cards; the app only recognises its type. */
@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = MessageTag.ISPERSISTED)
public class PublicServiceMultiRichContentMessage extends MessageContent {

	public PublicServiceMultiRichContentMessage() {
	}

	/**
	 * The bytes are ignored here, so no card is read; the IM kit's class decodes its cards from
	 * them.
	 */
	public PublicServiceMultiRichContentMessage(byte[] data) {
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
