/*
 * Shows a dialog anchored to the bottom of the screen with two wheels, one for the year and one
 * for either week ranges or months, and reports the chosen entry to a listener. dateTimePicKDialog
 * shows the dialog, then replaces its content with the inflated layout, fills both wheels through
 * initWeekPicker and wires the buttons. The wheels write their selections into
 * selectedYearItemIndex and selectedItemIndex, and choosing a year rebuilds the second wheel for
 * that year. The done button turns the two indexes back into a label, a 1-based position and a
 * start-date string. The last three public methods open separate pickers with fixed ranges that
 * only toast the picked value.
 */
package org.lanvavo.college.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.YearWeekUtil;
import org.lanvavo.college.view.pictimeview.DateTimePicker;
import org.lanvavo.college.view.pictimeview.MyDatePicker;
import org.lanvavo.college.view.pictimeview.WheelView;

import xtom.frame.util.TimeUtil;
import xtom.frame.util.ToastUtils;

/**
 * 周选择
 */
public class DateWeekPickDialogUtil {
	protected AlertDialog ad;
	protected Activity activity;
	private OnWeekCompleteListener moncompleteListener;
	private Calendar calendar;
	private FrameLayout weekLayout, yearkLayout;
	private List<String> weekStrings, yearStrings;
	/**
	 * Indexes into weekStrings and yearStrings; STARTYEAR plus the year index gives the selected
	 * year.
	 */
	private int selectedItemIndex, selectedYearItemIndex;
	/**
	 * When false, the second wheel lists 12 months instead of weeks; it is set from the boolean
	 * constructor argument.
	 */
	private boolean showWeeksNotMonth = true;
	/**
	 * initYearStr replaces this with the year five years before the calendar's year.
	 */
	private int STARTYEAR = 1970;

	public DateWeekPickDialogUtil(Activity activity, Calendar calendar, long minDate, int type) {
		this.activity = activity;
		// minDate and type are accepted but not stored; only the start moment is copied.
		this.calendar = Calendar.getInstance();
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
	}

	public DateWeekPickDialogUtil(Activity activity, Calendar calendar, long minDate, boolean showTimePicker) {
		this.activity = activity;
		this.calendar = Calendar.getInstance();
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
		showWeeksNotMonth = showTimePicker;
	}

	public DateWeekPickDialogUtil(Activity activity, Calendar calendar, long minDate) {
		this(activity, calendar, minDate, 0);
	}

	public void setInittime(Calendar calendar, long minDate) {
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
	}

	public void setInittime(Calendar calendar, long minDate, int type) {
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
	}

	public AlertDialog dateTimePicKDialog(OnWeekCompleteListener onDateCompleteListener) {
		this.moncompleteListener = onDateCompleteListener;
		ad = new AlertDialog.Builder(activity, R.style.defdialog).create();
		ad.setCanceledOnTouchOutside(true);
		ad.setCustomTitle(null);
		// The dialog is shown before setContentView because AlertDialog installs its own content
		// when first shown, and the later window.setContentView replaces that content with the
		// custom layout.
		ad.show();
		/* 在这里设置弹出菜单的位置 */
		Window window = ad.getWindow();
		window.setGravity(Gravity.BOTTOM);
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
		lp.width = display.getWidth();
		ad.getWindow().setAttributes(lp);
		window.setWindowAnimations(R.style.dialog_style);

		LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.common_weektime,
				null);
		View cancel = dateTimeLayout.findViewById(R.id.cancel);
		View done = dateTimeLayout.findViewById(R.id.ok);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad != null) {
					ad.dismiss();
				}
				String selectedTime = weekStrings.get(selectedItemIndex);
				int i = calendar.get(Calendar.YEAR);
				// The year prefix stays empty when the selected year is the calendar's own year;
				// otherwise the year wheel's label is put in front of the week label.
				String n = selectedYearItemIndex == i - STARTYEAR ? "" : yearStrings.get(selectedYearItemIndex);
				n = n + selectedTime;
				// Gives a year offset of -1 when the first week is chosen and its range does not
				// start in month 01, so its start date falls in the year before.
				i = selectedItemIndex == 0 && !selectedTime.contains("(01") ? -1 : 0;
				int k = selectedTime.indexOf("(");
				// Takes the five characters after "(", e.g. "(12月30日" gives "12月30", then becomes
				// "2023-12-30" with year 2024 and i = -1. Month labels have no "(" and give "YYYY-MM".
				selectedTime = k < 0 ? (STARTYEAR + selectedYearItemIndex) + "-" + selectedTime.replace("月", "")
						: (i + (STARTYEAR + selectedYearItemIndex)) + "-"
						+ selectedTime.substring(k + 1, k + 6).replace("月", "-");
				// weekI is 1-based; firstDate is year-month-day text for weeks or year-month text
				// for months.
				moncompleteListener.onComplete(n, selectedItemIndex + 1, selectedTime);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad != null) {
					ad.dismiss();
				}
			}
		});
		weekLayout = (FrameLayout) dateTimeLayout.findViewById(R.id.weekpicker);
		yearkLayout = (FrameLayout) dateTimeLayout.findViewById(R.id.yearpicker);
		// Must run before the wheels are built, because they read the lists and selected indexes
		// that it fills.
		initWeekPicker();
		yearkLayout.addView(getYearView());
		weekLayout.addView(getWeekView());
		window.setContentView(dateTimeLayout);
		return ad;
	}

	private void initWeekPicker() {
		int year = calendar.get(Calendar.YEAR);
		initWeekStr(year);
		initYearStr(year);
	}

	private void initYearStr(int nowYear) {
		if (yearStrings == null) {
			yearStrings = new ArrayList<String>();
		}
		yearStrings.clear();
		// Example: for a calendar year Y, STARTYEAR becomes Y-5, the selected index is 5 and
		// totalYear becomes 15, giving items from Y-5 to Y+9.
		int totalYear = 10;
		int n = totalYear / 2;
		STARTYEAR = nowYear - n;
		selectedYearItemIndex = nowYear - STARTYEAR;
		totalYear = nowYear + totalYear - STARTYEAR;
		for (int i = 0; i < totalYear; i++) {
			yearStrings.add((STARTYEAR + i) + "年");
		}
	}

	// 周的加载
	private void initWeekStr(int year) {
		if (weekStrings == null) {
			weekStrings = new ArrayList<String>();
		}
		// A starting guess from YearWeekUtil, replaced below when the calendar falls inside one of
		// this year's listed weeks; otherwise it is kept, for example after another year has been
		// picked.
		selectedItemIndex = YearWeekUtil.getWeekOfYear(calendar.getTime());
		weekStrings.clear();
		if (showWeeksNotMonth) {
			int maxWeek = YearWeekUtil.getMaxWeekNumOfYear(year);

			for (int i = 0; i < maxWeek; i++) {
				if (YearWeekUtil.getFirstDayOfWeek(year, i).getTime() <= calendar.getTime().getTime()
						&& calendar.getTime().getTime() <= YearWeekUtil.getLastDayOfWeek(year, i).getTime()) {
					selectedItemIndex = i;
				}
				// The done handler relies on this shape: it finds the first "(" and takes the
				// month and day that follow it.
				weekStrings.add(String.format("第%d周(%s ~ %s)", i + 1,
						TimeUtil.formatDate(YearWeekUtil.getFirstDayOfWeek(year, i), "MM月dd日"),
						TimeUtil.formatDate(YearWeekUtil.getLastDayOfWeek(year, i), "MM月dd日")));
			}

			// 年末不足一周的部分补为最后一周
			Date last = YearWeekUtil.getLastDayOfWeek(year, maxWeek - 1);
			Calendar endDate = new GregorianCalendar();
			endDate.set(Calendar.YEAR, year);
			endDate.set(Calendar.MONTH, Calendar.DECEMBER);
			endDate.set(Calendar.DATE, 31);
			endDate.set(Calendar.HOUR, 23);
			endDate.set(Calendar.MINUTE, 59);
			endDate.set(Calendar.SECOND, 59);
			// The extra entry sits at index maxWeek, so in that case the list holds maxWeek + 1
			// items.
			if (last.getTime() < endDate.getTimeInMillis()) {
				weekStrings.add(String.format("第%d周(%s ~ %s)", maxWeek + 1,
						TimeUtil.formatDate(YearWeekUtil.getFirstDayOfWeek(year, maxWeek), "MM月dd日"),
						TimeUtil.formatDate(YearWeekUtil.getLastDayOfWeek(year, maxWeek), "MM月dd日")));
				if (YearWeekUtil.getFirstDayOfWeek(year, maxWeek).getTime() <= calendar.getTime().getTime()
						&& calendar.getTime().getTime() <= YearWeekUtil.getLastDayOfWeek(year, maxWeek).getTime()) {
					selectedItemIndex = maxWeek;
				}
			}
		} else {
			// Calendar.MONTH is 0-based, which matches the list index of the month labels.
			selectedItemIndex = calendar.get(Calendar.MONTH);
			for (int i = 0; i < 12; i++) {
				weekStrings.add(String.format("%02d月", i + 1));
			}
		}
	}

	/**
	 * Builds a new wheel on every call; getYearView's listener calls this again after each year
	 * change.
	 */
	private WheelView getWeekView() {
		Typeface typeface = Typeface.DEFAULT;
		WheelView.DividerConfig _cfg = new WheelView.DividerConfig();
		_cfg.setVisible(false);
		_cfg.setShadowVisible(false);
		_cfg.setShadowVisible(false);
		WheelView v = new WheelView(activity);

		v.setLineSpaceMultiplier(2f);
		v.setTextPadding(-1);
		v.setTextSize(15);
		v.setTypeface(typeface);
		v.setTextColor(0xFFBBBBBB, 0xFF333333);
		v.setDividerConfig(_cfg);
		v.setOffset(3);
		v.setCycleDisable(true);
		v.setUseWeight(true);
		v.setTextSizeAutoFit(true);
		v.setBackgroundColor(activity.getResources().getColor(R.color.white));
		v.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int id) {
				// Only the index is stored; the done handler reads the label from weekStrings.
				selectedItemIndex = id;
			}
		});
		v.setItems(weekStrings, selectedItemIndex);
		return v;
	}

	private WheelView getYearView() {
		Typeface typeface = Typeface.DEFAULT;
		WheelView.DividerConfig _cfg = new WheelView.DividerConfig();
		WheelView v = new WheelView(activity);
		v.setLineSpaceMultiplier(2f);
		v.setTextPadding(-1);
		v.setTextSize(15);
		v.setTypeface(typeface);
		v.setTextColor(0xFFBBBBBB, 0xFF333333);
		v.setDividerConfig(_cfg);
		v.setOffset(3);
		v.setCycleDisable(true);
		v.setUseWeight(true);
		v.setTextSizeAutoFit(true);
		v.setBackgroundColor(activity.getResources().getColor(R.color.white));

		v.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int id) {
				selectedYearItemIndex = id;
				// Rebuilds the week or month list for the newly chosen year and swaps in a fresh
				// wheel built from that list.
				initWeekStr(STARTYEAR + id);
				weekLayout.removeAllViews();
				weekLayout.addView(getWeekView());
			}
		});
		v.setItems(yearStrings, selectedYearItemIndex);
		return v;
	}

	public void clear() {
		// Drops the dialog and activity references; building the dialog and the other pickers
		// needs the activity, so the object is not used after this.
		ad = null;
		activity = null;
	}

	/**
	 * 实现此接口可以在点击按钮后相应
	 */
	public interface OnWeekCompleteListener {
		/**
		 * weekstr is the chosen label with an optional year prefix, weekI is its 1-based position
		 * and firstDate is the start-date text built by the done handler.
		 */
		public void onComplete(String weekstr, int weekI, String firstDate);
	}

	public void onYearMonthyPicker() {
		// Picker with a fixed range and initial selection; the picked value only goes to a toast,
		// and each wheel move rewrites the title with the current selection.
		MyDatePicker picker = new MyDatePicker(activity);
		picker.setCanceledOnTouchOutside(true);
		picker.setUseWeight(true);
		picker.setTopPadding(BaseUtil.dip2px(activity, 10.0F));
		picker.setRangeEnd(2111, 1, 11);
		picker.setRangeStart(2016, 8, 29);
		picker.setSelectedItem(2050, 10, 14);
		picker.setResetWhileWheel(false);
		picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				ToastUtils.showLongToast(activity, year + "-" + month + "-" + day);
			}
		});
		picker.setOnWheelListener(new MyDatePicker.OnWheelListener() {
			@Override
			public void onYearWheeled(int index, String year) {
				picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
			}

			@Override
			public void onMonthWheeled(int index, String month) {
				picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
			}

			@Override
			public void onDayWheeled(int index, String day) {
				picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
			}
		});
		picker.show();
	}

	public void onYearMonthDayTimePicker() {
		// Date-and-time picker with fixed date and time windows and colours; the picked value is
		// shown in a toast.
		DateTimePicker picker = new DateTimePicker(activity, 3);
		picker.setDateRangeStart(2017, 1, 1);
		picker.setDateRangeEnd(2025, 11, 11);
		picker.setTimeRangeStart(9, 0);
		picker.setTimeRangeEnd(20, 30);
		picker.setTopLineColor(0x99FF0000);
		picker.setLabelTextColor(0xFFFF0000);
		picker.setDividerColor(0xFFFF0000);
		picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
			@Override
			public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
				ToastUtils.showLongToast(activity, year + "-" + month + "-" + day + " " + hour + ":" + minute);
			}
		});
		picker.show();
	}

	public void onYearMonthPicker() {
		// Year-and-month picker placed at the top at sixty percent of the screen width, with a
		// fixed range and initial selection; the result goes to a toast.
		MyDatePicker picker = new MyDatePicker(activity, 1);
		picker.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		picker.setWidth((int) (picker.getScreenWidthPixels() * 0.6));
		picker.setRangeStart(2016, 10, 14);// 开始范围
		picker.setRangeEnd(2020, 11, 11);// 结束范围
		picker.setSelectedItem(2017, 9);// 起始选中
		picker.setOnDatePickListener(new MyDatePicker.OnYearMonthPickListener() {
			@Override
			public void onDatePicked(String year, String month) {
				ToastUtils.showLongToast(activity, year + "-" + month);
			}
		});
		picker.show();

	}
}
