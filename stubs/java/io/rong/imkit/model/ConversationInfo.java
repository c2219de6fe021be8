package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/** Part of the IM cloud replacement (io.rong is not served): a conversation that is open on screen. */
public class ConversationInfo {

	private final Conversation.ConversationType conversationType;
	private final String targetId;

	public ConversationInfo(Conversation.ConversationType type, String targetId) {
		conversationType = type;
		this.targetId = targetId;
	}

	public static ConversationInfo obtain(Conversation.ConversationType type, String targetId) {
		return new ConversationInfo(type, targetId);
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}
}
