/*
 * Adds formatDate(pattern), the current time through TimeUtil.getCurrentTime, beside the inherited
 * formatDate(date, pattern).
 */
package xtom.frame.util;

/** Another name of TimeUtil that callers use. */
public class DateUtils extends TimeUtil {

	/** Now, in the given pattern. */
	public static String formatDate(String pattern) {
		return getCurrentTime(pattern);
	}
}
