/*
 * Holds one static converter that copies only the conversation and its match count from each
 * result into a new row, keeping the input order.
 */
package org.lanvavo.college.rongIM.utils;

import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.entity.SealSearchConversationResult;

/**
 * Helpers of the chat-record search.
 */
public class CommonUtils {

	/** Wraps the IM's search results as the rows the search screens show; null gives no rows. */
	public static List<SealSearchConversationResult> convertSearchResult(List<SearchConversationResult> results) {
		// Always returns a new list, empty for null or empty input, so callers need no null check.
		List<SealSearchConversationResult> list = new ArrayList<SealSearchConversationResult>();
		if (results != null) {
			for (SearchConversationResult result : results) {
				SealSearchConversationResult row = new SealSearchConversationResult();
				row.setConversation(result.getConversation());
				row.setMatchCount(result.getMatchCount());
				list.add(row);
			}
		}
		return list;
	}
}
