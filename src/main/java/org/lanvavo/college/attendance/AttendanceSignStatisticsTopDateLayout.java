/*
 * Holds the shown range in two Calendars, start and end, which every method shares:
 * setDateTypeAndRange, the arrows and the type picker change start, align then snaps start to its
 * range's first day and derives end, and show writes both into the three texts. Only move tells
 * the listener, so a range set from code is shown without a report, while one chosen by the user
 * is reported. setmActivity has to be called before the date is tapped, since the picker is built
 * on that activity, which is null until then.
 */
package org.lanvavo.college.attendance;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.lanvavo.college.view.pictimeview.SinglePicker;

/**
 * The date bar of the attendance statistics: the day, week or month shown (date type 0, 1 or 2)
 * between a previous and a next button, each named for the step it takes (上月/下月, 上周/下周, 前一天/后一天);
 * moving tells the listener the new range (yyyy-MM-dd). A tap on the date chooses 日, 周 or 月 (a picker over the
 * screen's activity); the range of that type around the date shown is shown and told with its type.
 */
public class AttendanceSignStatisticsTopDateLayout extends LinearLayout {
	public interface OnDateSelectListener {
		void onDateSelect(String startDateStr, String endDateStr, int mDateType);
	}

	public static final int TYPE_DAY = 0;
	public static final int TYPE_WEEK = 1;
	public static final int TYPE_MONTH = 2;

	/**
	 * The one format both shows and reports dates; Locale.US keeps the yyyy-MM-dd text independent
	 * of the device language.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final TextView dateText, prev, next;
	private Activity mActivity;
	private OnDateSelectListener listener;
	private int dateType;
	private final Calendar start = Calendar.getInstance();
	private final Calendar end = Calendar.getInstance();

	public AttendanceSignStatisticsTopDateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The arrows get their step here, but their texts only in show, so they are blank until a
		// range is first set.
		prev = arrow(-1);
		dateText = new TextView(context);
		dateText.setGravity(Gravity.CENTER);
		dateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View ignored) {
				chooseType();
			}
		});
		next = arrow(1);
		addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(dateText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
		addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	private TextView arrow(final int step) {
		TextView v = new TextView(getContext());
		v.setGravity(Gravity.CENTER);
		v.setPadding(0, 16, 0, 16);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View ignored) {
				move(step);
			}
		});
		return v;
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setSelectListener(OnDateSelectListener listener) {
		this.listener = listener;
	}

	/** Shows the range; a missing start is today's day, week or month. */
	public void setDateTypeAndRange(int type, String startStr, String endStr) {
		dateType = type;
		try {
			// A null or empty start, or one that fails to parse, means today; example: type 1 with
			// no start shows this week's Monday to Sunday.
			start.setTime(startStr == null || startStr.isEmpty() ? new Date() : format.parse(startStr));
		} catch (ParseException e) {
			start.setTime(new Date());
		}
		align();
		show();
	}

	private void chooseType() {
		SinglePicker<String> picker = new SinglePicker<>(mActivity, Arrays.asList("日", "周", "月"));
		picker.setSelectedIndex(dateType);
		picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
			@Override
			public void onItemPicked(int index, String item) {
				// The picker's index is taken as the type directly, so the order 日, 周, 月 must stay
				// that of TYPE_DAY, TYPE_WEEK and TYPE_MONTH.
				dateType = index;
				// A step of 0 keeps the date, aligns it to the new type and reports the new range.
				move(0);
			}
		});
		picker.show();
	}

	/** Moves the range one day, week or month back (-1) or on (1); 0 keeps it, in the type now set. */
	void move(int step) {
		// Calendar.add carries over month and year ends; example: day type with step 1 on a
		// month's last day moves start to the next month's 1st.
		start.add(dateType == TYPE_MONTH ? Calendar.MONTH : dateType == TYPE_WEEK ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_MONTH, step);
		align();
		show();
		if (listener != null) {
			// Reported in the same yyyy-MM-dd format the bar shows.
			listener.onDateSelect(format.format(start.getTime()), format.format(end.getTime()), dateType);
		}
	}

	private void align() {
		if (dateType == TYPE_WEEK) {
			// The first day is set to Monday first, so a Sunday counts in the week before it and
			// start moves back six days, not one day forward.
			start.setFirstDayOfWeek(Calendar.MONDAY);
			start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		} else if (dateType == TYPE_MONTH) {
			start.set(Calendar.DAY_OF_MONTH, 1);
		}
		// end is rebuilt from start each time, so it never drifts as start moves across months of
		// different lengths.
		end.setTime(start.getTime());
		if (dateType == TYPE_WEEK) {
			end.add(Calendar.DAY_OF_MONTH, 6);
		} else if (dateType == TYPE_MONTH) {
			// getActualMaximum gives the month's real last day, 28, 29, 30 or 31.
			end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	private void show() {
		String s = format.format(start.getTime());
		String e = format.format(end.getTime());
		// A day range has start equal to end and shows one date; week and month ranges show "start
		// ~ end".
		dateText.setText(s.equals(e) ? s : s + " ~ " + e);
		prev.setText(dateType == TYPE_MONTH ? "上月" : dateType == TYPE_WEEK ? "上周" : "前一天");
		next.setText(dateType == TYPE_MONTH ? "下月" : dateType == TYPE_WEEK ? "下周" : "后一天");
	}
}
