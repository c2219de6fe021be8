/*
 * Builds a date-and-time picker dialog once and reuses it, keeping the chosen moment in its own
 * Calendar and handing that Calendar to a listener when the positive button is pressed. The
 * constructors and setInittime copy in the start moment and minimum date. dateTimePicKDialog
 * builds the dialog on its first call; on later calls it pushes the stored values back into the
 * same pickers through update. Date and time changes both go through onDateChanged, which reads
 * the pickers into the Calendar and refreshes the title.
 */
package org.lanvavo.college.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.lanvavo.college.R;

public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	public static final int START_TYPE = 1;
	public static final int END_TYPE = 2;

	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	private boolean showTimePicker = true;

	private Activity activity;
	private Calendar calendar;
	private long minDate;
	private OnDateCompleteListener moncompleteListener;
	private int type = 0;// START_TYPE与END_TYPE

	public DateTimePickDialogUtil(Activity activity, Calendar calendar, long minDate, int type) {
		this.activity = activity;
		// Copies only the time value, so picker changes never write into the caller's Calendar.
		this.calendar = Calendar.getInstance();
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
		this.minDate = minDate;
		this.type = type;
	}

	public DateTimePickDialogUtil(Activity activity, Calendar calendar, long minDate, boolean showTimePicker) {
		this.activity = activity;
		this.calendar = Calendar.getInstance();
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
		this.minDate = minDate;
		this.type = 0;
		this.showTimePicker = showTimePicker;
	}

	public DateTimePickDialogUtil(Activity activity, Calendar calendar, long minDate) {
		this(activity, calendar, minDate, 0);
	}

	public void setInittime(Calendar calendar, long minDate) {
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
		this.minDate = minDate;
	}

	public void setInittime(Calendar calendar, long minDate, int type) {
		this.calendar.setTimeInMillis(calendar.getTimeInMillis());
		this.minDate = minDate;
		this.type = type;
	}

	public void init(DatePicker datePicker, TimePicker timePicker) {
		// Keeps child views of the pickers, such as their inner text fields, from taking focus.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// 初始化时间
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Registers this object as the date listener, so each date change reaches onDateChanged.
		datePicker.init(year, monthOfYear, dayOfMonth, this);
		datePicker.setMinDate(minDate);
	}

	public void update(DatePicker datePicker, TimePicker timePicker) {

		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// 初始化时间
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
		datePicker.updateDate(year, monthOfYear, dayOfMonth);
		datePicker.setMinDate(minDate);
	}

	public AlertDialog dateTimePicKDialog(OnDateCompleteListener onDateCompleteListener) {

		this.moncompleteListener = onDateCompleteListener;
		final String _ok;
		if (type == START_TYPE) {
			_ok = "下一步";
		} else if (type == END_TYPE) {
			_ok = "完成";
		} else {
			_ok = "设置";
		}

		// The dialog is built only once; later calls reapply the stored Calendar and minDate to
		// the existing pickers and change only the positive label.
		if (ad == null) {
			LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime,
					null);
			datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
			timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
			timePicker.setIs24HourView(true);

			if (showTimePicker) {
				timePicker.setVisibility(View.VISIBLE);
			} else {
				timePicker.setVisibility(View.GONE);
			}

			init(datePicker, timePicker);
			// A one-space title makes the dialog create its title area, which onDateChanged fills
			// in later.
			ad = new AlertDialog.Builder(activity, R.style.defdialog2).setView(dateTimeLayout).setTitle(" ").create();

			ad.setButton(DialogInterface.BUTTON_POSITIVE, _ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Reads the field at click time, so the listener from the most recent call is
					// the one notified.
					moncompleteListener.onComplete(calendar);
				}
			});

			ad.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			ad.show();
		} else {
			update(datePicker, timePicker);
			// getButton returns the button here because the dialog has already been shown once.
			ad.getButton(DialogInterface.BUTTON_POSITIVE).setText(_ok);
			ad.show();
		}
		// Syncs the Calendar and title with the pickers right away; the arguments are ignored
		// because onDateChanged reads the pickers directly.
		onDateChanged(null, 0, 0, 0);
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		timePicker.setOnTimeChangedListener(this);
		return ad;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	@Override
	public void onDateChanged(DatePicker view, int oldYear, int oldMonth, int oldDay) {
		// Skips work until ad is assigned; init runs before that, while the pickers are still
		// being set up.
		if (ad != null) {
			// Only the year through the minute are overwritten; seconds and milliseconds keep the
			// values from the starting moment.
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			if (type == START_TYPE) {
				ad.setTitle("开始时间");
			} else if (type == END_TYPE) {
				ad.setTitle("结束时间");
			} else {
				SimpleDateFormat sdf;
				if (showTimePicker) {
					sdf = new SimpleDateFormat("yyyy/MM/dd EEE HH:mm");
				} else {
					sdf = new SimpleDateFormat("yyyy/MM/dd");
				}
				String Str_time = sdf.format(calendar.getTime());
				ad.setTitle(Str_time);
			}
		}
	}

	public void clear() {
		// After this the object should not build another dialog, because building needs the
		// activity.
		ad = null;
		activity = null;
	}

	/**
	 * 实现此接口可以在点击按钮后相应
	 */
	public interface OnDateCompleteListener {
		public void onComplete(Calendar c);
	}

}
