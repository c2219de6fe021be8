/*
 * Builds a text avatar. The last digit of uid selects a background drawable by name through
 * reflection, and the last two characters of name go into the text view.
 */
package org.lanvavo.college.util;

import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.college.R;

/**
 * 没有头像图片时的文字头像: 按 id 的最后一位数字选底色 (bg_oval_N), 显示名称的最后两个字
 */
public class ShowUserAvatarUtil {
	private static final ShowUserAvatarUtil instance = new ShowUserAvatarUtil();

	public static ShowUserAvatarUtil getInstance() {
		return instance;
	}

	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * @param round 圆形底色 bg_oval_N, 否则 bg_oval_2_N
	 */
	public static void setAutoAvatarFromUid(String uid, ImageView colorImg, TextView avatarName, String name, boolean round) {
		int n = 0;
		if (!isNull(uid)) {
			char last = uid.charAt(uid.length() - 1);
			if (Character.isDigit(last)) {
				// An empty uid, or one whose last character is not a digit, keeps 0. So "u17"
				// gives bg_oval_7 or bg_oval_2_7, and "ab" gives bg_oval_0.
				n = last - '0';
			}
		}
		int res = R.drawable.bg_oval_0;
		try {
			res = R.drawable.class.getField((round ? "bg_oval_" : "bg_oval_2_") + n).getInt(null);
		} catch (Exception e) {
			// 没有这个颜色时用 bg_oval_0
		}
		colorImg.setImageResource(res);
		if (avatarName != null) {
			// "abcd" shows "cd". A name of one or two characters is shown whole, and an empty one
			// clears the text.
			avatarName.setText(isNull(name) ? null : name.length() > 2 ? name.substring(name.length() - 2) : name);
		}
	}
}
