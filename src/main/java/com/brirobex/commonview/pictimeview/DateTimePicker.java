/*
 * Holds the selected year, month, day, hour and minute, plus range bounds, as plain ints. Each
 * level's allowed interval depends on the values of the levels above it. createBodyView makes a
 * wheel for each shown level and then clamps and fills every level from top to bottom. When a
 * wheel stops, its value is stored and all lower levels are rebuilt, so the month, day and minute
 * lists shrink or grow with the choice above. Range and selection setters must be called before
 * the first show, because the body is built only once.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.lanvavo.college.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间选择器：年、月、日（按模式）和时、分滚轮，只能在设置的范围内选择
 */
public class DateTimePicker extends BasePicker {

	public static final int NONE = -1;
	public static final int YEAR_MONTH_DAY = 0;
	public static final int YEAR_MONTH = 1;

	/** 年、月、日、时、分滚轮的级别，onWheeled使用 */
	protected static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;

	protected final int dateMode;
	protected final boolean withTime;
	/**
	 * Months and days are 1-based. The year range defaults to 50 years each side of the current
	 * year, set in the constructor.
	 */
	private int startYear, startMonth = 1, startDay = 1, endYear, endMonth = 12, endDay = 31;
	private int startHour = 0, startMinute = 0, endHour = 23, endMinute = 59;
	private int year, month, day, hour, minute;
	private boolean resetWhileWheel = true;
	/**
	 * Entries stay null for levels that are not shown; refresh skips those.
	 */
	private final WheelView[] wheels = new WheelView[5];
	private final List<List<String>> lists = new ArrayList<>();
	private OnDateTimePickListener onDateTimePickListener;

	public DateTimePicker(Activity activity, int dateMode, boolean withTime) {
		super(activity);
		this.dateMode = dateMode;
		this.withTime = withTime;
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
		startYear = year - 50;
		endYear = year + 50;
		for (int i = 0; i < 5; i++) {
			lists.add(new ArrayList<String>());
		}
	}

	public void setRangeStart(int year, int month, int day) {
		startYear = year;
		startMonth = month;
		startDay = day;
	}

	public void setRangeEnd(int year, int month, int day) {
		endYear = year;
		endMonth = month;
		endDay = day;
	}

	public void setRangeStart(Calendar c) {
		setRangeStart(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	public void setRangeEnd(Calendar c) {
		setRangeEnd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	public void setTimeRangeStart(int hour, int minute) {
		startHour = hour;
		startMinute = minute;
	}

	public void setTimeRangeEnd(int hour, int minute) {
		endHour = hour;
		endMinute = minute;
	}

	/**
	 * Values are not checked here; they are clamped into range when the body is built.
	 */
	public void setSelectedItem(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public void setSelectedItem(int year, int month) {
		setSelectedItem(year, month, 1);
	}

	public void setSelectedItem(Calendar c) {
		setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
	}

	/** 滚动上一级时，下一级是否回到第一项（否则尽量保留原来的值） */
	public void setResetWhileWheel(boolean resetWhileWheel) {
		this.resetWhileWheel = resetWhileWheel;
	}

	public void setOnDateTimePickListener(OnDateTimePickListener listener) {
		this.onDateTimePickListener = listener;
	}

	public String getSelectedYear() {
		return String.valueOf(year);
	}

	public String getSelectedMonth() {
		return two(month);
	}

	public String getSelectedDay() {
		return two(day);
	}

	public String getSelectedHour() {
		return two(hour);
	}

	public String getSelectedMinute() {
		return two(minute);
	}

	private static String two(int value) {
		return String.format(Locale.US, "%02d", value);
	}

	private int[] bounds(int level) {
		switch (level) {
		case YEAR:
			return new int[] { startYear, endYear };
		case MONTH:
			// Months are limited only in the boundary years: for a range 2020-03-05 to 2022-10-01,
			// 2020 gives 3..12, 2021 gives 1..12 and 2022 gives 1..10.
			return new int[] { year == startYear ? startMonth : 1, year == endYear ? endMonth : 12 };
		case DAY:
			// GregorianCalendar takes a 0-based month, hence month - 1; February 2024 gives 29.
			int max = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
			// startDay applies only in the start year and month. The upper end is capped by the
			// month length: endDay 31 in February 2023 gives 28.
			return new int[] { year == startYear && month == startMonth ? startDay : 1,
					Math.min(max, year == endYear && month == endMonth ? endDay : 31) };
		case HOUR:
			return new int[] { startHour, endHour };
		default:
			// Minutes are limited only at the start and end hours. These time bounds are the same
			// for every date.
			return new int[] { hour == startHour ? startMinute : 0, hour == endHour ? endMinute : 59 };
		}
	}

	private int value(int level) {
		return level == YEAR ? year : level == MONTH ? month : level == DAY ? day : level == HOUR ? hour : minute;
	}

	private void setValue(int level, int value) {
		if (level == YEAR) {
			year = value;
		} else if (level == MONTH) {
			month = value;
		} else if (level == DAY) {
			day = value;
		} else if (level == HOUR) {
			hour = value;
		} else {
			minute = value;
		}
	}

	/** 把某一级的值限制在范围内并重建它的列表；reset时回到第一项 */
	private void refresh(int level, boolean reset) {
		int[] b = bounds(level);
		// Clamps into the bounds: 31 with bounds 1..30 becomes 30. With reset, the level always
		// goes back to the first item.
		int v = reset ? b[0] : Math.max(b[0], Math.min(value(level), b[1]));
		setValue(level, v);
		List<String> list = lists.get(level);
		list.clear();
		for (int i = b[0]; i <= b[1]; i++) {
			list.add(level == YEAR ? String.valueOf(i) : two(i));
		}
		if (wheels[level] != null) {
			// The wheel index is the offset from the lower bound: months 3..12 with value 5 give
			// index 2.
			wheels[level].setItems(list, v - b[0], "");
		}
	}

	private boolean shown(int level) {
		// Hour and minute need withTime; day needs YEAR_MONTH_DAY; NONE hides every date wheel.
		if (level >= HOUR) {
			return withTime;
		}
		return dateMode != NONE && (level != DAY || dateMode == YEAR_MONTH_DAY);
	}

	@Override
	protected View createBodyView() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		String[] labels = { "年", "月", "日", "时", "分" };
		int[] ids = { R.id.wheel_year, R.id.wheel_month, R.id.wheel_day, R.id.wheel_hour, R.id.wheel_minute };
		for (int level = YEAR; level <= MINUTE; level++) {
			if (!shown(level)) {
				continue;
			}
			final int current = level;
			WheelView wheel = newWheelView();
			wheel.setId(ids[level]);
			wheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
				@Override
				public void onItemSelected(int index) {
					// Adding the lower bound turns the list index back into a value. Upper levels
					// have not changed, so the bounds still match the list shown.
					setValue(current, bounds(current)[0] + index);
					for (int next = current + 1; next <= MINUTE; next++) {
						// Levels must be refreshed top-down, because each level's bounds read the
						// values just clamped above it.
						refresh(next, resetWhileWheel);
					}
					// The text passed is the list entry, e.g. "03" for month 3 or "2024" for a
					// year.
					onWheeled(current, index, lists.get(current).get(index));
				}
			});
			wheels[level] = wheel;
			layout.addView(wheel);
			layout.addView(newLabel(labels[level]));
		}
		// Runs after the wheels are stored so each wheel gets its list. Hidden levels are clamped
		// too, keeping their fields within range.
		for (int level = YEAR; level <= MINUTE; level++) {
			refresh(level, false);
		}
		return layout;
	}

	/** 滚轮停下时调用，level为YEAR..MINUTE */
	protected void onWheeled(int level, int index, String value) {
	}

	@Override
	protected void onSubmit() {
		Calendar time = Calendar.getInstance();
		// clear resets every field, including milliseconds, so only the values set next remain.
		time.clear();
		// YEAR_MONTH forces day 1, and without time the hour and minute are 0. The month is turned
		// back to 0-based.
		time.set(year, month - 1, dateMode == YEAR_MONTH_DAY ? day : 1, withTime ? hour : 0, withTime ? minute : 0, 0);
		// The string arguments come straight from the fields; only the Calendar follows the mode
		// rules above.
		onPicked(getSelectedYear(), getSelectedMonth(), getSelectedDay(), getSelectedHour(), getSelectedMinute(), time);
	}

	/** 把选中的日期时间交给监听者 */
	protected void onPicked(String year, String month, String day, String hour, String minute, Calendar time) {
		if (onDateTimePickListener != null) {
			onDateTimePickListener.onDateTimePicked(year, month, day, hour, minute, time);
		}
	}

	public interface OnDateTimePickListener {
		void onDateTimePicked(String year, String month, String day, String hour, String minute, Calendar time);
	}
}
