package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * Part of the IM cloud replacement (io.rong is not served): the emoji set of the input panel. Text
 * shows emoji as the characters they are (the kit's emoji pictures are not here); each emoji of the
 * panel has a plain coloured placeholder picture.
 */
public class AndroidEmoji {

	private static final int[] CODES = { 0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
			0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F61C, 0x1F620, 0x1F622, 0x1F62D, 0x1F631, 0x1F44D, 0x1F44E,
			0x1F44F };

	public static void init(Context context) {
	}

	/** Whether the text holds an emoji character. */
	public static boolean isEmoji(String text) {
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if (cp >= 0x1F300 && cp <= 0x1FAFF || cp >= 0x2600 && cp <= 0x27BF) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	public static int getEmojiSize() {
		return CODES.length;
	}

	public static int getEmojiCode(int index) {
		return CODES[index % CODES.length];
	}

	public static Drawable getEmojiDrawable(Context context, int index) {
		return new ColorDrawable(Color.rgb(255, 200, 0));
	}

	/**
	 * The text comes back unchanged, unlike the real AndroidEmoji.ensure, which replaces emoji
	 * characters with its picture spans.
	 */
	public static CharSequence ensure(String input) {
		return input == null ? null : new SpannableStringBuilder(input);
	}

	public static Spannable ensure(Spannable input) {
		return input;
	}

	public static SpannableStringBuilder ensure(SpannableStringBuilder input) {
		return input;
	}
}
