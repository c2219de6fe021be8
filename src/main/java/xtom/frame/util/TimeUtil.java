/*
 * Formats dates with Chinese-locale patterns and turns a past time into a relative label by
 * comparing it with the clock.
 */
package xtom.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static String formatDate(Date date, String pattern) {
		// A new formatter each call, so calls from different threads share no SimpleDateFormat
		// state.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Now, in the given pattern. */
	public static String getCurrentTime(String pattern) {
		return formatDate(new Date(), pattern);
	}

	/** How long ago: 刚刚, N分钟前, N小时前, N天前, then the date. */
	public static String getTimeFormatText(Date date) {
		long diff = System.currentTimeMillis() - date.getTime();
		long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
		// Checked smallest first: 90 minutes ago is 5,400,000 ms, past the hour mark, so 5,400,000
		// / 3,600,000 gives "1小时前"; a date in the future gives "刚刚".
		if (diff < minute) {
			return "刚刚";
		} else if (diff < hour) {
			return diff / minute + "分钟前";
		} else if (diff < day) {
			return diff / hour + "小时前";
		} else if (diff < 30 * day) {
			return diff / day + "天前";
		}
		return formatDate(date, "yyyy-MM-dd");
	}
}
