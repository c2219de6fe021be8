/*
 * Text view that wraps web addresses and phone-like digit runs in underlined clickable spans
 * whenever text is set. The spans can be tinted with span_color. The patterns are compiled once at
 * class load from a list of top-level suffixes. A span click reports the clicked characters to the
 * registered MySpannableListener.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RongSpannableTextView extends TextView {

	private static final String[] ext = { 
			"top", "com", "net", "org", "edu", "gov", "cn", "cc", "me" };

	static Pattern WEB_URL = null;

	static Pattern PHONE_URL = null;

	/**
	 * Zero means no tint, so the spans keep the paint's default link color.
	 */
	private int span_color = 0;

	static {
		StringBuilder EXT_S = new StringBuilder();

		EXT_S.append("(");

		for (int i = 0; i < ext.length; i++) {

			EXT_S.append(ext[i]).append("|");

		}

		EXT_S.deleteCharAt(EXT_S.length() - 1);

		EXT_S.append(")");

		WEB_URL = Pattern
				.compile("((https?)://)?((\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|((www\\.|[a-zA-Z\\.]+\\.)?"
						+ "[a-zA-Z0-9\\-]+\\."
						+ EXT_S.toString()
						+ "(:[0-9]{1,5})?))((/[a-zA-Z0-9\\./,;\\?'\\+&%\\$#=~_\\-]*)|([^\\u4e00-\\u9fa5\\s0-9a-zA-Z\\./,;\\?'\\+&%\\$#=~_\\-]*))");

		PHONE_URL = Pattern
				.compile("(?:[1-9][0-9]{4,})|(?:0[1-9][0-9]{1,2}-[0-9]{3,})");
	}

	private MySpannableListener mSpannableListener;

	public RongSpannableTextView(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	public void setmSpannableListener(MySpannableListener mSpannableListener) {
		this.mSpannableListener = mSpannableListener;
	}
	
	/**
	 * Read when the spans are next drawn; 0 switches tinting off.
	 */
	public void setSpanTextColor(int span_color) {
		this.span_color = span_color;
	}



	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null) {
			text = "";
		}
		// Every text set, with null treated as empty, is copied into a new SpannableString with
		// one span per match. Web matches come first, phone matches second.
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
	 * Keeps the offsets of its match, which onClick uses directly to cut the clicked text.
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
			// Overrides the default link color only when a nonzero color was set.
			if(span_color != 0){
				ds.setColor(span_color);
			}
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {

			if (mSpannableListener != null) {
				CharSequence text = getText();
				try {
					// Uses the offsets captured when setText ran. If they fall outside the current
					// text, the exception is caught and the click does nothing.
					CharSequence clickedStr = text.subSequence(start, end);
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
