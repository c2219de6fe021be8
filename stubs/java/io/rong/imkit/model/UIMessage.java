package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/** Part of the IM cloud replacement (io.rong is not served): a message as the conversation screen shows it. */
public class UIMessage {

	private Message message;
	private UserInfo userInfo;
	private int progress;

	public static UIMessage obtain(Message message) {
		UIMessage m = new UIMessage();
		m.message = message;
		return m;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public int getMessageId() {
		return message.getMessageId();
	}

	public Conversation.ConversationType getConversationType() {
		return message.getConversationType();
	}

	public String getTargetId() {
		return message.getTargetId();
	}

	public Message.MessageDirection getMessageDirection() {
		return message.getMessageDirection();
	}

	public String getSenderUserId() {
		return message.getSenderUserId();
	}

	public Message.SentStatus getSentStatus() {
		return message.getSentStatus();
	}

	public void setSentStatus(Message.SentStatus status) {
		message.setSentStatus(status);
	}

	public Message.ReceivedStatus getReceivedStatus() {
		return message.getReceivedStatus();
	}

	public long getSentTime() {
		return message.getSentTime();
	}

	public long getReceivedTime() {
		return message.getReceivedTime();
	}

	public String getObjectName() {
		return message.getObjectName();
	}

	public MessageContent getContent() {
		return message.getContent();
	}

	public void setContent(MessageContent content) {
		message.setContent(content);
	}

	public String getExtra() {
		return message.getExtra();
	}

	public String getUId() {
		return message.getUId();
	}

	/** The text of a text message, as the screen shows it. */
	public android.text.SpannableStringBuilder getTextMessageContent() {
		MessageContent c = message.getContent();
		return c instanceof io.rong.message.TextMessage
				? new android.text.SpannableStringBuilder(((io.rong.message.TextMessage) c).getContent()) : null;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
