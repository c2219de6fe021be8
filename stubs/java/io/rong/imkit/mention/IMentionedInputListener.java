package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

/** Part of the IM cloud replacement (io.rong is not served): told when "@" is typed in a conversation's input. */
public interface IMentionedInputListener {
	boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
