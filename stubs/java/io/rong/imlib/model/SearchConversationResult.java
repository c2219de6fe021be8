package io.rong.imlib.model;

/** Part of the IM cloud replacement (io.rong is not served): a conversation that matched a search, with its match count. */
public class SearchConversationResult {

	private final Conversation conversation;
	private final int matchCount;

	public SearchConversationResult(Conversation conversation, int matchCount) {
		this.conversation = conversation;
		this.matchCount = matchCount;
	}

	public Conversation getConversation() {
		return conversation;
	}

	public int getMatchCount() {
		return matchCount;
	}
}
