package io.rong.imlib.model;

import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * Part of the IM cloud replacement (io.rong is not served): the content of a message, which a
 * message type encodes to bytes (JSON) and decodes from them.
 */
public abstract class MessageContent implements Parcelable {

	private UserInfo userInfo;
	private MentionedInfo mentionedInfo;

	public MessageContent() {
	}

	public MessageContent(byte[] data) {
	}

	public abstract byte[] encode();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	public MentionedInfo getMentionedInfo() {
		return mentionedInfo;
	}

	public void setMentionedInfo(MentionedInfo info) {
		mentionedInfo = info;
	}

	/** The type name of a content class, from its MessageTag. */
	public static String objectNameOf(Class<?> contentClass) {
		MessageTag tag = contentClass.getAnnotation(MessageTag.class);
		return tag == null ? contentClass.getSimpleName() : tag.value();
	}

	/** Whether messages of this content are counted as unread. */
	public static boolean isCounted(Class<?> contentClass) {
		MessageTag tag = contentClass.getAnnotation(MessageTag.class);
		return tag != null && (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED;
	}
}
