package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.RongIMClient;

/**
 * Part of the IM cloud replacement (io.rong is not served): one message of a conversation, kept on
 * this machine. In a parcel it travels as its id, and comes out as the stored message.
 */
public class Message implements Parcelable {

	public static final Creator<Message> CREATOR = new Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			int id = in.readInt();
			Message stored = RongIMClient.getInstance().getMessage(id);
			if (stored != null) {
				return stored;
			}
			// When RongIMClient holds no message with this id, only the id, type, target and
			// sender are restored, so the content, statuses, times and extra are lost. The
			// library's Message carries all of these in the parcel itself.
			Message m = new Message();
			m.messageId = id;
			m.conversationType = Conversation.ConversationType.setValue(in.readInt());
			m.targetId = in.readString();
			m.senderUserId = in.readString();
			return m;
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(messageId);
		dest.writeInt(conversationType == null ? 0 : conversationType.getValue());
		dest.writeString(targetId);
		dest.writeString(senderUserId);
	}

	public enum MessageDirection {
		SEND(1), RECEIVE(2);

		private final int value;

		MessageDirection(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum SentStatus {
		SENDING(10), FAILED(20), SENT(30), RECEIVED(40), READ(50), DESTROYED(60), CANCELED(70);

		private final int value;

		SentStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static SentStatus setValue(int code) {
			for (SentStatus s : values()) {
				if (s.value == code) {
					return s;
				}
			}
			return SENDING;
		}
	}

	public static class ReceivedStatus {
		private int flag;

		public ReceivedStatus(int flag) {
			this.flag = flag;
		}

		public int getFlag() {
			return flag;
		}

		public boolean isRead() {
			return (flag & 1) == 1;
		}

		public void setRead() {
			flag |= 1;
		}

		public boolean isListened() {
			return (flag & 2) == 2;
		}

		public void setListened() {
			flag |= 2;
		}
	}

	private int messageId;
	private Conversation.ConversationType conversationType;
	private String targetId;
	private MessageDirection messageDirection = MessageDirection.SEND;
	private String senderUserId;
	private SentStatus sentStatus = SentStatus.SENDING;
	private ReceivedStatus receivedStatus = new ReceivedStatus(0);
	private long sentTime;
	private long receivedTime;
	private String objectName;
	private MessageContent content;
	private String extra;
	private String uId;
	private ReadReceiptInfo readReceiptInfo;

	public Message() {
	}

	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message m = new Message();
		m.targetId = targetId;
		m.conversationType = type;
		m.setContent(content);
		return m;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int id) {
		messageId = id;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(Conversation.ConversationType type) {
		conversationType = type;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String id) {
		targetId = id;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public void setMessageDirection(MessageDirection direction) {
		messageDirection = direction;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String id) {
		senderUserId = id;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus status) {
		sentStatus = status;
	}

	public ReceivedStatus getReceivedStatus() {
		return receivedStatus;
	}

	public void setReceivedStatus(ReceivedStatus status) {
		receivedStatus = status;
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

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String name) {
		objectName = name;
	}

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
		if (content != null) {
			objectName = MessageContent.objectNameOf(content.getClass());
		}
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getUId() {
		return uId;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}

	public ReadReceiptInfo getReadReceiptInfo() {
		return readReceiptInfo;
	}

	public void setReadReceiptInfo(ReadReceiptInfo info) {
		readReceiptInfo = info;
	}
}
