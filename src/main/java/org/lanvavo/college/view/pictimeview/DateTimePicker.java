/*
 * Wraps the library DateTimePicker, forwarding range limits and passing each pick to a listener
 * without the Calendar.
 */
package org.lanvavo.college.view.pictimeview;

import android.app.Activity;

import java.util.Calendar;

/**
 * 年月日时分选择器；timeMode为小时制（只支持24小时制）
 */
public class DateTimePicker extends com.brirobex.commonview.pictimeview.DateTimePicker {

	private OnYearMonthDayTimePickListener onYearMonthDayTimePickListener;

	public DateTimePicker(Activity activity, int timeMode) {
		// Always builds the parent in YEAR_MONTH_DAY mode with true as the third argument;
		// timeMode is not passed on.
		super(activity, YEAR_MONTH_DAY, true);
	}

	public void setDateRangeStart(int year, int month, int day) {
		setRangeStart(year, month, day);
	}

	public void setDateRangeEnd(int year, int month, int day) {
		setRangeEnd(year, month, day);
	}

	public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
		this.onYearMonthDayTimePickListener = listener;
	}

	@Override
	protected void onPicked(String year, String month, String day, String hour, String minute, Calendar time) {
		// The parent handles the pick first; then the listener, if one is set, gets the five
		// strings.
		super.onPicked(year, month, day, hour, minute, time);
		if (onYearMonthDayTimePickListener != null) {
			onYearMonthDayTimePickListener.onDateTimePicked(year, month, day, hour, minute);
		}
	}

	public interface OnYearMonthDayTimePickListener {
		void onDateTimePicked(String year, String month, String day, String hour, String minute);
	}
}
