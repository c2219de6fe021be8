package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/** Part of the IM cloud replacement (io.rong is not served): a conversation as the list screen shows it. */
public class UIConversation {

	private Conversation conversation;
	private String title;
	private Uri portrait;
	private android.text.Spannable conversationContent;

	/**
	 * The gathered flag is ignored in this stub, and the title is always the conversation's own.
	 * In RongCloud's IM kit, a gathered item stands for all conversations of its type.
	 */
	public static UIConversation obtain(Conversation conversation, boolean gathered) {
		UIConversation c = new UIConversation();
		c.conversation = conversation;
		c.title = conversation.getConversationTitle();
		return c;
	}

	/** A summary set in place of the latest message's (null: the message's own summary). */
	public android.text.Spannable getConversationContent() {
		return conversationContent;
	}

	public void setConversationContent(android.text.Spannable content) {
		conversationContent = content;
	}

	public Conversation getConversation() {
		return conversation;
	}

	public Conversation.ConversationType getConversationType() {
		return conversation.getConversationType();
	}

	public String getConversationTargetId() {
		return conversation.getTargetId();
	}

	public String getUIConversationTitle() {
		return title;
	}

	public void setUIConversationTitle(String title) {
		this.title = title;
	}

	public Uri getIconUrl() {
		return portrait;
	}

	public void setIconUrl(Uri uri) {
		portrait = uri;
	}

	public int getUnReadMessageCount() {
		return conversation.getUnreadMessageCount();
	}

	public void setUnReadMessageCount(int count) {
		conversation.setUnreadMessageCount(count);
	}

	public long getUIConversationTime() {
		return conversation.getSentTime();
	}

	public MessageContent getMessageContent() {
		return conversation.getLatestMessage();
	}

	public int getLatestMessageId() {
		return conversation.getLatestMessageId();
	}

	public String getConversationSenderId() {
		return conversation.getSenderUserId();
	}

	public boolean isTop() {
		return conversation.isTop();
	}

	public String getDraft() {
		return conversation.getDraft();
	}

	public Conversation.ConversationNotificationStatus getNotificationStatus() {
		return conversation.getNotificationStatus();
	}

	public int getMentionedCount() {
		return conversation.getMentionedCount();
	}
}
