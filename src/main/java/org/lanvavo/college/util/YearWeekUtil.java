/*
 * Week numbering where weeks start on Monday and week 1 is the week holding 1 January. Callers use
 * 0-based week indexes: getWeekOfYear returns one, and the two date methods take one.
 */
package org.lanvavo.college.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 一年中的周: 周一为一周的第一天, 第 1 周含 1 月 1 日
 */
public class YearWeekUtil {
	private static Calendar calendar() {
		Calendar c = new GregorianCalendar();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(1);
		return c;
	}

	/** date 是第几周 (从 0 起, 与周列表下标一致) */
	public static int getWeekOfYear(Date date) {
		Calendar c = calendar();
		c.setTime(date);
		int week = c.get(Calendar.WEEK_OF_YEAR);
		// A late-December date in the week that holds the next 1 January reads as week 1, so it is
		// moved to the last week of its own year.
		if (c.get(Calendar.MONTH) == Calendar.DECEMBER && week == 1) {
			week = getMaxWeekNumOfYear(c.get(Calendar.YEAR));
		}
		return week - 1;
	}

	/** 一年有几周 */
	public static int getMaxWeekNumOfYear(int year) {
		Calendar c = calendar();
		c.set(year, Calendar.DECEMBER, 31, 0, 0, 0);
		int week = c.get(Calendar.WEEK_OF_YEAR);
		// If 31 December reads week 1, its week is counted in the next year. Going back seven days
		// gives the previous week, for example 52, so the year has 53 weeks.
		if (week == 1) {
			c.add(Calendar.DATE, -7);
			week = c.get(Calendar.WEEK_OF_YEAR) + 1;
		}
		return week;
	}

	/** 第 week 周 (从 0 起) 的周一 0 点 */
	public static Date getFirstDayOfWeek(int year, int week) {
		Calendar c = calendar();
		c.set(year, Calendar.JANUARY, 1, 0, 0, 0);
		// The six-field set leaves the current milliseconds in place, so they are cleared here.
		// getLastDayOfWeek inherits this zero.
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c.add(Calendar.DATE, week * 7);
		return c.getTime();
	}

	/** 第 week 周 (从 0 起) 的周日 23:59:59 */
	public static Date getLastDayOfWeek(int year, int week) {
		Calendar c = calendar();
		c.setTime(getFirstDayOfWeek(year, week));
		c.add(Calendar.DATE, 6);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		return c.getTime();
	}
}
