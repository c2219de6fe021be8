package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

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

	/** The sender's user info as JSON ("id", "name", "portrait"), or null when none is set. */
	public JSONObject getJSONUserInfo() {
		if (userInfo == null || userInfo.getUserId() == null)
			return null;
		JSONObject json = new JSONObject();
		try {
			json.put("id", userInfo.getUserId());
			json.put("name", userInfo.getName());
			if (userInfo.getPortraitUri() != null)
				json.put("portrait", userInfo.getPortraitUri().toString());
		} catch (JSONException e) {
			return null;
		}
		return json;
	}

	/** The user info that getJSONUserInfo() wrote, or null when it has no id. */
	public UserInfo parseJsonToUserInfo(JSONObject json) {
		String id = json.optString("id", null);
		if (id == null)
			return null;
		String portrait = json.optString("portrait", null);
		return new UserInfo(id, json.optString("name", null), portrait == null ? null : Uri.parse(portrait));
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
