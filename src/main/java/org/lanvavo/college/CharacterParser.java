/*
 * Converts Chinese text to pinyin through BaseUtil and highlights a search keyword in one fixed
 * color, for plain text and for chat text messages. A single shared instance serves all callers.
 */
package org.lanvavo.college;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.lanvavo.college.util.BaseUtil;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * 汉字转拼音, 以及搜索结果中关键字的高亮
 */
public class CharacterParser {
	private static final int HIGHLIGHT = Color.parseColor("#1cb49d");
	private static CharacterParser instance;

	/**
	 * Created lazily on first use; the synchronized method keeps concurrent first calls from
	 * making two instances.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 全拼, 不带空格 */
	public String getSelling(String chs) {
		return BaseUtil.getLetter2(chs);
	}

	/** 全拼, 每个字之间以空格隔开 */
	public String getSelling_2(String chs) {
		return BaseUtil.getLetter(chs);
	}

	/**
	 * text 中从 start 起含有 filter (不分大小写) 时, 返回高亮了 filter 的 text; 不含时返回空串
	 */
	public SpannableStringBuilder getOmitColored(String filter, String text, int start) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// A start equal to the text length is allowed, but since filter cannot be empty the search
		// then finds nothing; a start past the end returns the empty builder at once.
		if (filter == null || text == null || filter.length() == 0 || start > text.length()) {
			return ssb;
		}
		// Both strings are lowercased, so "AB" matches "ab"; the index found in the lowercased
		// text is used on the original text.
		int index = text.toLowerCase().indexOf(filter.toLowerCase(), start);
		if (index < 0) {
			return ssb;
		}
		ssb.append(text);
		// Only the first match at or after start is colored. For example, filter "ab" in "xAbab"
		// colors indices 1 to 3, and the later "ab" stays plain.
		ssb.setSpan(new ForegroundColorSpan(HIGHLIGHT), index, index + filter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/** 聊天记录的文字内容中高亮 filter; 不是文字消息时为空串 */
	public SpannableStringBuilder getColoredChattingRecord(String filter, MessageContent content) {
		if (content instanceof TextMessage) {
			SpannableStringBuilder ssb = getOmitColored(filter, ((TextMessage) content).getContent(), 0);
			// A text message with no match comes back as plain text, not as an empty builder; any
			// other message type gives an empty one.
			return ssb.length() > 0 ? ssb : new SpannableStringBuilder(((TextMessage) content).getContent());
		}
		return new SpannableStringBuilder();
	}
}
