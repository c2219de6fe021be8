/*
 * Extends an editable text field so that numbered lists continue on Enter, and image, audio and
 * attach tag ranges in the text cannot be split by cut, paste or a plain newline. Web addresses
 * and phone-like digit runs also become underlined clickable spans. The static patterns are built
 * once at class load and shared by setText and setallMyClcikSpan. A span click passes the text it
 * currently covers to the registered MySpannableListener. The key listener and the context-menu
 * override both call getcurselection. It scans the text for tag ranges and, as a side effect,
 * stores in enterSelection the tag boundary where a newline should go.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichNoteEdit extends EditText {

	/**
	 * Top-level suffixes joined into the alternation group of WEB_URL; adding one here widens
	 * which host names get linked.
	 */
	private static final String[] ext = { 
			"top", "com", "net", "org", "edu", "gov", "cn", "cc", "me" };

	static Pattern WEB_URL = null;

	static Pattern PHONE_URL = null;

	private int enterSelection = 0;

	/**
	 * Matches a list marker at the start of a line: one or more digits followed by exactly one
	 * separator character, so the match always ends with the separator. For example, "12. item"
	 * matches "12.".
	 */
	private final String STARTINFO = "^(\\d+)[\\.,、。:：，/\\s]";

	static {
		StringBuilder EXT_S = new StringBuilder();

		EXT_S.append("(");

		for (int i = 0; i < ext.length; i++) {

			EXT_S.append(ext[i]).append("|");

		}

		// Drops the trailing "|" left by the loop, so the group ends with the last suffix and not
		// an empty alternative.
		EXT_S.deleteCharAt(EXT_S.length() - 1);

		EXT_S.append(")");

		// An optional http or https scheme comes first. Then comes either a dotted four-number
		// address, or an optional www or dotted prefix, a label, one of the suffixes and an
		// optional port. The tail is either a path of URL characters, or a run of characters that
		// are not CJK ideographs, whitespace or URL characters.
		WEB_URL = Pattern
				.compile("((https?)://)?((\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|((www\\.|[a-zA-Z\\.]+\\.)?"
						+ "[a-zA-Z0-9\\-]+\\."
						+ EXT_S.toString()
						+ "(:[0-9]{1,5})?))((/[a-zA-Z0-9\\./,;\\?'\\+&%\\$#=~_\\-]*)|([^\\u4e00-\\u9fa5\\s0-9a-zA-Z\\./,;\\?'\\+&%\\$#=~_\\-]*))");

		// Phone-like runs are either five or more digits not starting with 0, or 0 plus two or
		// three digits, a hyphen and at least three digits. For example, "010-1234" matches the
		// second branch.
		PHONE_URL = Pattern
				.compile("(?:[1-9][0-9]{4,})|(?:0[1-9][0-9]{1,2}-[0-9]{3,})");
	}

	private MySpannableListener mSpannableListener;

	/**
	 * Handles only Enter key-down. Returning true consumes the key so the default newline is not
	 * inserted; false lets the field insert it normally.
	 */
	View.OnKeyListener onKey = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			boolean isfalse = false;

			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {

				int selection = getSelectionStart();

				// Text from the start of the field up to the caret; its last newline marks where
				// the current line begins.
				String preTxt = getText().toString().substring(0, selection);

				// Index just after the last newline, or 0 when the caret is on the first line.
				int stopIndex = preTxt.lastIndexOf("\n") >= 0 ? preTxt
						.lastIndexOf("\n") + 1 : 0;

				String line = getText().toString()
						.substring(stopIndex, selection);

				Pattern pattern=Pattern.compile(STARTINFO);
				
				Matcher m = pattern.matcher(line);

				// When the current line starts with a marker, a newline, the next number and the
				// same separator are inserted at the caret. For example, the line "3、abc" gives
				// str "3、", ext "、" and num 3, so "\n4、" is inserted.
				if (m.find()) {
					
					String str = m.group(); 
					
					String ext = str.substring(str.length()-1);
					
					String intNum =str.substring(0,str.length()-1);

					try {

						int num = Integer.parseInt(intNum);

						getText().insert(selection, "\n" + (num + 1)+ext);

						isfalse = true;

					} catch (NumberFormatException e) {
						// 序号超出int范围时不自动续号
					}

				} else if (getcurselection()) {

					// When the caret or selection touches a tag range, the newline goes at the
					// boundary getcurselection chose rather than inside the tag.
					getText().insert(enterSelection, "\n");

					isfalse = true;

				}
			}

			return isfalse;
		}
	};

	/**
	 * Cut and paste are reported as handled, with the text unchanged, whenever the selection
	 * touches a tag range, so a tag cannot be partly removed or split. Every other menu item goes
	 * to the default handling.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {

		boolean consumed;

		switch (id) {

		case android.R.id.cut:

			if (getcurselection()) {

				consumed = true;

			} else {

				consumed = super.onTextContextMenuItem(id);

			}
			break;

		case android.R.id.paste:

			if (getcurselection()) {

				consumed = true;

			} else {

				consumed = super.onTextContextMenuItem(id);

			}
			break;

		default:

			consumed = super.onTextContextMenuItem(id);

		}

		return consumed;

	}

	/**
	 * Returns true when either end of the selection lies inside any tag range [start, end).
	 * Without focus, the whole text 0..length counts as selected. If no range matches a branch
	 * below, enterSelection keeps its earlier value. For example, with a tag at 10..30 and the
	 * caret at 15, the result is true and enterSelection becomes 10 through the second branch.
	 */
	private boolean getcurselection() {

		boolean isfalse = false;

		String text = getText().toString();

		int maxlen = getText().length();

		int selectionStart = 0;
		int selectionEnd = maxlen;

		if (isFocused()) {

			int start = getSelectionStart();
			int end = getSelectionEnd();

			// Orders the two ends, because a backward selection has its start after its end, and
			// clamps a negative offset (no selection) to 0.
			selectionStart = Math.max(0,
					Math.min(start, end));

			selectionEnd = Math.max(0, Math.max(start, end));
		}

		final List<Point> Points = new ArrayList<Point>();

		// Non-greedy, so each tag ends at its own first closing marker rather than the last one in
		// the text.
		Matcher m_other = Pattern.compile("<img src.*?/>").matcher(text);

		while (m_other.find()) {

			String str = m_other.group();

			Point p = new Point();

			p.x = m_other.start();

			p.y = m_other.end();

			Points.add(p);

		}

		Matcher m_audio = Pattern.compile("<audio src.*?</audio>").matcher(text);

		while (m_audio.find()) {

			String str = m_audio.group();

			Point p = new Point();

			p.x = m_audio.start();

			p.y = m_audio.end();

			Points.add(p);

		}
		Matcher m_face = Pattern.compile("<attach src.*?</attach>").matcher(text);
		while (m_face.find()) {

			String str = m_face.group();

			Point p = new Point();

			p.x = m_face.start();

			p.y = m_face.end();

			Points.add(p);

		}
		// Sorting by start means that when several ranges match, the last one in text order sets
		// enterSelection.
		Collections.sort(Points, new Comparator() {

			@Override
			public int compare(Object l, Object r) {

				return ((Point) l).x - ((Point) r).x;

			}
		});
		for (int i = 0; i < Points.size(); i++) {

			Point p = Points.get(i);

			if ((selectionStart >= p.x && selectionStart < p.y)
					|| (selectionEnd >= p.x && selectionEnd < p.y)) {

				isfalse = true;

			}

			// A selection that starts before the tag and ends within it, or lies wholly inside it,
			// picks the tag start. One that starts within the tag and ends at or after its end
			// picks the tag end.
			if (selectionStart <= p.x && selectionEnd >= p.x
					&& selectionEnd <= p.y) {

				enterSelection = p.x;

			} else if (selectionStart >= p.x && selectionEnd <= p.y) {

				enterSelection = p.x;

			} else if (selectionStart >= p.x && selectionStart <= p.y
					&& selectionEnd >= p.y) {

				enterSelection = p.y;

			}

		}
		return isfalse;
	}

	public RichNoteEdit(Context context, AttributeSet attrs) {

		super(context, attrs);

		// Installs the numbered-list and tag-boundary Enter handling on every instance.
		setOnKeyListener(onKey);
	}

	public void setmSpannableListener(MySpannableListener mSpannableListener) {
		this.mSpannableListener = mSpannableListener;
	}

	/**
	 * 将内容中所有的可点击超链接点击不可点击
	 */
	public void clearallMyClcikSpan() {

		Spannable spannable;

		CharSequence text = getText();

		if (text instanceof Spannable) {
			spannable = (Spannable) text;
		} else {
			spannable = new SpannableString(text);
		}
		// Collects every span of this class across the whole text and detaches each, leaving the
		// characters unchanged.
		MyClickableSpan spans[] = spannable.getSpans(0, spannable.length(),
				MyClickableSpan.class);
		for (int i = 0; i < spans.length; i++) {
			MyClickableSpan span = spans[i];
			spannable.removeSpan(spans[i]);
		}
	}

	/**
	 * 将内容中所有电话和url设置可点击超链接
	 */
	public void setallMyClcikSpan() {
		Spannable spannable;
		CharSequence text = getText();
		if (text instanceof Spannable) {
			spannable = (Spannable) text;
		} else {
			spannable = new SpannableString(text);
		}
		// Web matches are added first and phone matches second, so a digit run inside a URL can
		// carry both spans.
		Matcher webMatcher = WEB_URL.matcher(text);
		while (webMatcher.find()) {
			int start = webMatcher.start();
			int end = webMatcher.end();
			spannable.setSpan(new MyClickableSpan(start, end), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Matcher mAddrmatch = PHONE_URL.matcher(text);
		while (mAddrmatch.find()) {
			int start = mAddrmatch.start();
			int end = mAddrmatch.end();
			spannable.setSpan(new MyClickableSpan(start, end), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null) text = "";
		// The incoming text is copied into a new SpannableString with one link span per match
		// before it reaches the field, so links appear for any text set; null becomes empty.
		SpannableString spanText = new SpannableString(text);
		Matcher webMatcher = WEB_URL.matcher(text);
		while (webMatcher.find()) {
			int start = webMatcher.start();
			int end = webMatcher.end();
			spanText.setSpan(new MyClickableSpan(start, end), start,
					end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Matcher mAddrmatch = PHONE_URL.matcher(text);
		while (mAddrmatch.find()) {
			int start = mAddrmatch.start();
			int end = mAddrmatch.end();
			spanText.setSpan(new MyClickableSpan(start, end), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		super.setText(spanText, type);
	}

	/**
	 * Stores the offsets at creation time; onClick reads the span's current range in the
	 * text instead.
	 */
	private class MyClickableSpan extends ClickableSpan {
		int start = 0;
		int end = 0;

		public MyClickableSpan(int start, int end) {
			super();

			this.start = start;
			this.end = end;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Adds underlining on top of the default link styling applied by the superclass.
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {

			if (mSpannableListener != null) {
				CharSequence text = getText();
				try {
					// A span no longer attached yields -1 offsets, so out-of-range failures
					// are swallowed and the click is ignored.
					CharSequence clickedStr = text.subSequence(getText().getSpanStart(this),
							getText().getSpanEnd(this));
					// The listener receives the characters the span covers now, so edits made
					// after the span was attached are reflected.
					mSpannableListener.onSpannableClick(clickedStr);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Callback that receives the text of a clicked link span.
	 */
	public interface MySpannableListener {
		/**
		 * 点击可点击Span片段进行下一步处理
		 * 
		 * @param clickedString
		 *            点击Span内字符串
		 */
		void onSpannableClick(CharSequence clickedString);
	}

}
