/*
 * Wraps the library date picker, routing picks to a year-month-day listener or a year-month
 * listener and routing wheel movement to per-column callbacks.
 */
package org.lanvavo.college.view.pictimeview;

import android.app.Activity;

import java.util.Calendar;

import com.brirobex.commonview.pictimeview.DateTimePicker;

/**
 * 日期选择器：默认年月日，mode为1时只选年月
 */
public class MyDatePicker extends DateTimePicker {

	private OnYearMonthDayPickListener onYearMonthDayPickListener;
	private OnYearMonthPickListener onYearMonthPickListener;
	private OnWheelListener onWheelListener;

	public MyDatePicker(Activity activity) {
		// Without a mode, the picker uses YEAR_MONTH_DAY.
		this(activity, YEAR_MONTH_DAY);
	}

	public MyDatePicker(Activity activity, int mode) {
		super(activity, mode, false);
	}

	public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
		this.onYearMonthDayPickListener = listener;
	}

	/**
	 * An overload of the method above; the listener's type decides which one is called, and each
	 * listener keeps its own field.
	 */
	public void setOnDatePickListener(OnYearMonthPickListener listener) {
		this.onYearMonthPickListener = listener;
	}

	public void setOnWheelListener(OnWheelListener listener) {
		this.onWheelListener = listener;
	}

	@Override
	protected void onWheeled(int level, int index, String value) {
		// With no wheel listener, wheel moves are dropped.
		if (onWheelListener == null) {
			return;
		}
		// Levels other than YEAR, MONTH and DAY are ignored.
		if (level == YEAR) {
			onWheelListener.onYearWheeled(index, value);
		} else if (level == MONTH) {
			onWheelListener.onMonthWheeled(index, value);
		} else if (level == DAY) {
			onWheelListener.onDayWheeled(index, value);
		}
	}

	@Override
	protected void onPicked(String year, String month, String day, String hour, String minute, Calendar time) {
		super.onPicked(year, month, day, hour, minute, time);
		// Both pick listeners may be set; the day listener is called first, and each gets the same
		// strings.
		if (onYearMonthDayPickListener != null) {
			onYearMonthDayPickListener.onDatePicked(year, month, day);
		}
		if (onYearMonthPickListener != null) {
			onYearMonthPickListener.onDatePicked(year, month);
		}
	}

	public interface OnYearMonthDayPickListener {
		void onDatePicked(String year, String month, String day);
	}

	public interface OnYearMonthPickListener {
		void onDatePicked(String year, String month);
	}

	public interface OnWheelListener {
		void onYearWheeled(int index, String year);

		void onMonthWheeled(int index, String month);

		void onDayWheeled(int index, String day);
	}
}
