package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Part of the IM cloud replacement (io.rong is not served): a conversation with a user or group, kept on this machine. */
public class Conversation implements Parcelable {

	public enum ConversationType {
		NONE(0, "none"), PRIVATE(1, "private"), DISCUSSION(2, "discussion"), GROUP(3, "group"), CHATROOM(4,
				"chatroom"), CUSTOMER_SERVICE(5, "customer_service"), SYSTEM(6, "system"), APP_PUBLIC_SERVICE(7,
						"app_public_service"), PUBLIC_SERVICE(8, "public_service"), PUSH_SERVICE(9, "push_service");

		private final int value;
		private final String name;

		ConversationType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public static ConversationType setValue(int code) {
			for (ConversationType t : values()) {
				if (t.value == code) {
					return t;
				}
			}
			return PRIVATE;
		}
	}

	public enum PublicServiceType {
		UNKNOWN(0), APP_PUBLIC_SERVICE(7), PUBLIC_SERVICE(8);

		private final int value;

		PublicServiceType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static PublicServiceType setValue(int code) {
			for (PublicServiceType t : values()) {
				if (t.value == code) {
					return t;
				}
			}
			return UNKNOWN;
		}
	}

	public enum ConversationNotificationStatus {
		DO_NOT_DISTURB(0), NOTIFY(1);

		private final int value;

		ConversationNotificationStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;
	private String portraitUrl;
	private int unreadMessageCount;
	private boolean isTop;
	private MessageContent latestMessage;
	private int latestMessageId;
	private String objectName;
	private String senderUserId;
	private String senderUserName;
	private long sentTime;
	private long receivedTime;
	private String draft;
	private Message.SentStatus sentStatus;
	private Message.ReceivedStatus receivedStatus;
	private int mentionedCount;
	private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;

	public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
		@Override
		public Conversation createFromParcel(Parcel in) {
			// Only the type, target, title and portrait are read back, so the other fields keep
			// their defaults (no unread count, no latest message, NOTIFY). The library's
			// Conversation writes and reads every field through the parcel.
			Conversation c = obtain(ConversationType.setValue(in.readInt()), in.readString(), in.readString());
			c.portraitUrl = in.readString();
			return c;
		}

		@Override
		public Conversation[] newArray(int size) {
			return new Conversation[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/** Its type, target, title and portrait travel; the rest is read again from the store. */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(conversationType == null ? 0 : conversationType.getValue());
		dest.writeString(targetId);
		dest.writeString(conversationTitle);
		dest.writeString(portraitUrl);
	}

	public static Conversation obtain(ConversationType type, String targetId, String title) {
		Conversation c = new Conversation();
		c.conversationType = type;
		c.targetId = targetId;
		c.conversationTitle = title;
		return c;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(ConversationType type) {
		conversationType = type;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String title) {
		conversationTitle = title;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String url) {
		portraitUrl = url;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int count) {
		unreadMessageCount = count;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean top) {
		isTop = top;
	}

	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(MessageContent content) {
		latestMessage = content;
	}

	public int getLatestMessageId() {
		return latestMessageId;
	}

	public void setLatestMessageId(int id) {
		latestMessageId = id;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String name) {
		objectName = name;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String id) {
		senderUserId = id;
	}

	public String getSenderUserName() {
		return senderUserName;
	}

	public void setSenderUserName(String name) {
		senderUserName = name;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long time) {
		sentTime = time;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long time) {
		receivedTime = time;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public Message.SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(Message.SentStatus status) {
		sentStatus = status;
	}

	public Message.ReceivedStatus getReceivedStatus() {
		return receivedStatus;
	}

	public void setReceivedStatus(Message.ReceivedStatus status) {
		receivedStatus = status;
	}

	public int getMentionedCount() {
		return mentionedCount;
	}

	public void setMentionedCount(int count) {
		mentionedCount = count;
	}

	public ConversationNotificationStatus getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(ConversationNotificationStatus status) {
		notificationStatus = status;
	}
}
