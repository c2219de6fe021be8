/*
 * Builds a custom repeat rule for a task from a unit (day, week or month), an interval and an end
 * date, and hands them back as an activity result. The task's own date and time arrive as extras
 * and serve both as the lower bound for the end date and as the source of the returned hour and
 * minute. The unit is picked in listdialog and the end date in a date-time picker checked by
 * end_compltelisener2. confirm checks the interval and end date before setting RESULT_OK. A hint
 * line restates the rule as the interval is typed.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.DateTimePickDialogUtil;

import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 任务-重复-自定义
 */
public class RepeatDefineActivity extends BaseActivity {

	private ImageButton back;
	private Button right;
	private TextView title;
	private View typelay;
	private View inputlay;
	private TextView unit_txt;
	private TextView pl_txt;
	private EditText editpl;
	private View chooserepeatendtime;
	private TextView repeatendtime;
	private TextView repeathint;

	private AlertDialog dlg;
	private DateTimePickDialogUtil mdatetimePickDialog;

	/**
	 * Initial value of the end-date picker. It is created on first open and then holds the last
	 * picked time, whether that pick was accepted or not.
	 */
	private Calendar endcalendar;
	/**
	 * Set to the current time in setListener and passed to the picker as its earliest time.
	 */
	private Calendar min_endcalendar;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int min;

	private long endtime;
	private String start_time;
	/**
	 * 0 is day, 1 week, 2 month; 3 (year) is set only from item3.
	 */
	private int sel_repeat_type = 0;
	/**
	 * End date of the last accepted pick; setmonth is 1-based for display.
	 */
	int setyear = 0;
	int setmonth = 0;
	int setday = 0;
	/**
	 * Last interval parsed in confirm.
	 */
	int t_n = 0;

	private boolean end_on;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_repeat_define);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		dlg = null;
		super.onDestroy();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult result) {
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		right = (Button) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		typelay = this.findViewById(R.id.typelay);
		inputlay = this.findViewById(R.id.inputlay);
		unit_txt = (TextView) this.findViewById(R.id.unit_txt);
		pl_txt = (TextView) this.findViewById(R.id.pl_txt);
		editpl = (EditText) this.findViewById(R.id.editpl);
		chooserepeatendtime = this.findViewById(R.id.chooserepeatendtime);
		repeatendtime = (TextView) this.findViewById(R.id.repeatendtime);
		repeathint = (TextView) this.findViewById(R.id.repeathint);
	}

	@Override
	protected void getExras() {
		// Task date and time. month is passed straight to Calendar.set, so it is read as 0-based.
		year = mIntent.getIntExtra("year", 0);
		month = mIntent.getIntExtra("month", 0);
		day = mIntent.getIntExtra("day", 0);
		hour = mIntent.getIntExtra("hour", 0);
		min = mIntent.getIntExtra("min", 0);
	}

	@Override
	protected void setListener() {
		min_endcalendar = Calendar.getInstance();
		title.setText("自定义");
		right.setText("确定");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});

		typelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listdialog();
			}
		});

		chooserepeatendtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEndPopupMenu();
			}
		});

		editpl.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only one of hint0, hint1 and hint is filled for a given unit, so the
				// concatenation yields that unit's phrase; for example "3" with type 1 gives 每3周.
				// Changing the unit does not refresh the hint until the text changes again.
				String etp = editpl.getText().toString();
				String hint = "";
				String hint0 = "";
				String hint1 = "";
				if (sel_repeat_type == 0) {
					hint0 = "每" + etp + "天";
				} else if (sel_repeat_type == 1) {
					hint1 = "每" + etp + "周";
				}
				if (sel_repeat_type == 2) {
					hint = "每" + etp + "月";
				}
				hint = hint0 + hint1 + hint;
				repeathint.setText("事件将" + hint + "重复");
			}
		});
	}

	private void confirm() {
		String points = editpl.getText().toString();
		if (isNull(points)) {
			ToastUtils.showLongToast(mappContext, "请输入时间!");
		} else {
			// A non-numeric entry leaves t_n unchanged, which is 0 until some number has been
			// parsed, so it triggers the toast below. Any non-zero integer passes.
			try {
				t_n = Integer.parseInt(points);
			} catch (NumberFormatException e) {
			}
			if (t_n == 0) {
				ToastUtils.showLongToast(mappContext, "请输入时间!");
			} else {
				String ends = repeatendtime.getText().toString();
				if (isNull(ends)) {
					ToastUtils.showLongToast(mappContext, "请输入重复截止时间!");
				} else {
					View view = getWindow().peekDecorView();
					if (view != null) {
						mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
								0);
					}
					// Calendar normalizes the task time here, and get(11) and get(12) are
					// HOUR_OF_DAY and MINUTE, so the result keeps the task's time of day with the
					// picked end date. Month goes back to 0-based: a picked March is shown as 3
					// and returned as 2.
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, month, day, hour, min);
					Intent intent = new Intent();
					intent.putExtra("selunit", sel_repeat_type);
					intent.putExtra("editpl", t_n);
					intent.putExtra("year", setyear);
					intent.putExtra("month", (setmonth - 1));
					intent.putExtra("day", setday);
					intent.putExtra("hour", calendar.get(11));
					intent.putExtra("min", calendar.get(12));

					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	private void showEndPopupMenu() {
		// The later set overwrites the date, hour and minute, so of the day-plus-one and 17:30
		// steps only the zeroed seconds remain, and the first picker opens at the task's time.
		if (endcalendar == null) {
			if (!isNull(start_time)) {
				endcalendar = BaseUtil.TransCalendar2(start_time);
			} else {
				endcalendar = Calendar.getInstance();
			}
			endcalendar.add(Calendar.DATE, 1);
			endcalendar.set(Calendar.HOUR_OF_DAY, 17);
			endcalendar.set(Calendar.MINUTE, 30);
			endcalendar.set(Calendar.SECOND, 0);

			endcalendar.set(year, month, day, hour, min);
		}

		// The dialog is built once and then reseeded with the current end time and minimum on each
		// open.
		if (mdatetimePickDialog == null) {
			mdatetimePickDialog = new DateTimePickDialogUtil(this, endcalendar,
					min_endcalendar.getTimeInMillis(), false);
		} else {
			mdatetimePickDialog.setInittime(endcalendar,
					min_endcalendar.getTimeInMillis());
		}
		mdatetimePickDialog.dateTimePicKDialog(end_compltelisener2);
	}

	private DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener2 = new DateTimePickDialogUtil.OnDateCompleteListener() {
		@Override
		public void onComplete(Calendar start_t) {
			// endcalendar takes the picked time before the checks, so a rejected pick still
			// becomes the picker's starting point next time.
			long millis = start_t.getTimeInMillis();
			endcalendar.setTimeInMillis(millis);

			Calendar maxcalender = Calendar.getInstance();
			// maxcalender holds the task's time, and the end date must be strictly after it.
			maxcalender.set(year, month, day, hour, min);
			if (endcalendar.after(maxcalender)) {
				// Minutes from now to the pick; three days ahead, for example, gives 4320, well
				// under the limit.
				long span = (millis - Calendar.getInstance()
						.getTimeInMillis())
						/ (60 * 1000);
				// 1051200 minutes = two years
				if (span > 1051200) {
					ToastUtils.showLongToast(mappContext, "重复截止时间应小于两年!");
				} else {
					// Only an accepted pick fills these fields and the end-date text that confirm
					// requires.
					setyear = start_t.get(Calendar.YEAR);
					setmonth = start_t.get(Calendar.MONTH) + 1;
					setday = start_t.get(Calendar.DATE);
					repeatendtime.setText(setyear + "-" + setmonth + "-"
							+ setday);
				}

			} else {
				ToastUtils.showLongToast(mappContext, "重复截止时间应大于任务截止时间!");
			}

		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {

	}

	private void listdialog() {
		// Dialog with four rows; item3 is hidden and gets no listener, so only day, week and month
		// can be picked here.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_type);
		TextView item0 = (TextView) window.findViewById(R.id.item0);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		TextView item3 = (TextView) window.findViewById(R.id.item3);
		item0.setOnClickListener(diaglistclicklistener);
		item1.setOnClickListener(diaglistclicklistener);
		item2.setOnClickListener(diaglistclicklistener);
		item3.setVisibility(View.GONE);

		item0.setText("每天");
		item1.setText("每周");
		item2.setText("每月");
	}

	private View.OnClickListener diaglistclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Updates both labels, closes the dialog and records the unit that the hint and
			// confirm read.
			switch (v.getId()) {
			case R.id.item0: {
				unit_txt.setText("每天");
				pl_txt.setText("天");
				dlg.dismiss();
				sel_repeat_type = 0;
			}
				break;
			case R.id.item1: {
				unit_txt.setText("每周");
				pl_txt.setText("周");
				dlg.dismiss();
				sel_repeat_type = 1;
			}
				break;
			case R.id.item2: {
				unit_txt.setText("每月");
				pl_txt.setText("月");
				dlg.dismiss();
				sel_repeat_type = 2;
			}
				break;
			case R.id.item3: {
				unit_txt.setText("每年");
				pl_txt.setText("年");
				dlg.dismiss();
				sel_repeat_type = 3;
			}
				break;
			}
		}
	};
}
