/*
 * Tests that the wheel pickers hand back the value the user scrolled to. Each test shows a picker
 * on a bare Activity and takes the dialog's decor view. It finds the wheels in layout order, turns
 * one with a synthetic touch drag of whole item heights, and presses the confirm button found by
 * its label. Listeners append strings to `picked`, and the asserts check the clamping to ranges,
 * the reset of lower wheels and the stop at the ends.
 */
package org.lanvavo.college.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirobex.commonview.pictimeview.DistrictPicker;
import com.brirobex.commonview.pictimeview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.lanvavo.college.view.DateWeekPickDialogUtil;
import org.lanvavo.college.view.pictimeview.MyDatePicker;
import org.lanvavo.college.view.pictimeview.SinglePicker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Pickers: a wheel dragged by touch, then 确定, hands the picked value back; ranges bound the wheels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerTest {

	private Activity activity;
	private final List<String> picked = new ArrayList<>();

	@Before
	public void setUp() {
		// setup() resumes the activity so the pickers' dialogs can attach to it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a wheel by whole items: positive steps move to later items. */
	static void drag(View wheel, int steps) {
		int h = ((WheelView) wheel).getItemHeight();
		long t = SystemClock.uptimeMillis();
		float y0 = wheel.getHeight() / 2f, y1 = y0 - steps * h;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (y0 + y1) / 2, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y1, 0));
		idle();
	}

	/**
	 * Collects wheels depth-first in layout order, so index 0 is the first wheel on screen. It
	 * does not look inside a WheelView.
	 */
	static List<WheelView> wheels(View root) {
		List<WheelView> out = new ArrayList<>();
		if (root instanceof WheelView) {
			out.add((WheelView) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(wheels(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	static View text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Idles before reading, so the picker's posted show has completed and the latest dialog is
	 * this picker.
	 */
	static View shownRoot() {
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.getWindow().getDecorView();
	}

	@Test
	public void datePickerHandsBackTheDraggedDateWithinItsRange() {
		MyDatePicker picker = new MyDatePicker(activity);
		// The range runs from 2020-03-15 to 2022-02-10, and the start is 2020-03-20.
		picker.setRangeStart(2020, 3, 15);
		picker.setRangeEnd(2022, 2, 10);
		picker.setSelectedItem(2020, 3, 20);
		// With reset off, moving the year keeps month and day unless the range forbids them, so
		// day 20 is also pulled back to the end day 10.
		picker.setResetWhileWheel(false);
		picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				picked.add(year + "-" + month + "-" + day);
			}
		});
		picker.show();
		View root = shownRoot();
		List<WheelView> w = wheels(root);
		assertEquals(3, w.size());
		drag(w.get(0), 2); // 2020 -> 2022: month 3 is past the end (2022-02), so it is clamped
		text(root, "确定").performClick();
		assertEquals(Arrays.asList("2022-02-10"), picked);
	}

	@Test
	public void yearMonthPickerResetsTheMonthWhenTheYearWheelMoves() {
		// The 1 here gives a year-and-month picker, so only two wheels are expected.
		MyDatePicker picker = new MyDatePicker(activity, 1);
		picker.setRangeStart(2020, 1, 1);
		picker.setRangeEnd(2030, 12, 31);
		picker.setSelectedItem(2021, 6);
		// With reset on, moving the year sends the month back to the first in range. Month 06
		// dragged to 08, then the year moved from 2021 to 2020, gives 2020-01.
		picker.setResetWhileWheel(true);
		picker.setOnDatePickListener(new MyDatePicker.OnYearMonthPickListener() {
			@Override
			public void onDatePicked(String year, String month) {
				picked.add(year + "-" + month);
			}
		});
		picker.show();
		View root = shownRoot();
		List<WheelView> w = wheels(root);
		assertEquals(2, w.size());
		drag(w.get(1), 2);
		drag(w.get(0), -1);
		text(root, "确定").performClick();
		assertEquals(Arrays.asList("2020-01"), picked);
	}

	@Test
	public void singlePickerHandsBackTheChosenItem() {
		SinglePicker<String> picker = new SinglePicker<>(activity, Arrays.asList("100米", "200米", "300米"));
		// Three items and a start at index 0; a drag of five items can only reach index 2.
		picker.setSelectedIndex(0);
		picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
			@Override
			public void onItemPicked(int index, String item) {
				picked.add(index + ":" + item);
			}
		});
		picker.show();
		View root = shownRoot();
		drag(wheels(root).get(0), 5); // past the end stops at the last item
		text(root, "确定").performClick();
		assertEquals(Arrays.asList("2:300米"), picked);
	}

	@Test
	public void weekPickerHandsBackTheWeekAndItsFirstDay() {
		Calendar day = Calendar.getInstance();
		// Wednesday 2024-03-06 sets the starting week. Each dateTimePicKDialog call opens a fresh
		// dialog, so the root is fetched again after each one.
		day.set(2024, Calendar.MARCH, 6);
		DateWeekPickDialogUtil util = new DateWeekPickDialogUtil(activity, day, 0);
		DateWeekPickDialogUtil.OnWeekCompleteListener listener = new DateWeekPickDialogUtil.OnWeekCompleteListener() {
			@Override
			public void onComplete(String weekstr, int weekI, String firstDate) {
				// Each entry is "index flag firstDate", where the flag tells whether the label
				// starts with 第, the week number and 周.
				picked.add(weekI + " " + weekstr.startsWith("第" + weekI + "周") + " " + firstDate);
			}
		};
		util.dateTimePicKDialog(listener);
		View root = shownRoot();
		text(root, "确定").performClick();
		// The second round moves the week wheel one step and should give the next week's number
		// and a first day seven days later.
		util.dateTimePicKDialog(listener);
		root = shownRoot();
		drag(wheels(root.findViewById(R.id.weekpicker)).get(0), 1);
		root.findViewById(R.id.ok).performClick();
		util.dateTimePicKDialog(listener);
		root = shownRoot();
		drag(wheels(root.findViewById(R.id.yearpicker)).get(0), -1); // another year: its name leads the week
		root.findViewById(R.id.ok).performClick();
		String[] first = picked.get(0).split(" "), next = picked.get(1).split(" "), other = picked.get(2).split(" ");
		assertEquals(Integer.parseInt(first[0]) + 1, Integer.parseInt(next[0]));
		assertEquals("true true", first[1] + " " + next[1]);
		Calendar monday = Calendar.getInstance();
		// java.sql.Date.valueOf parses the yyyy-MM-dd first day; adding 7 days must give the next
		// week's first day in the same format.
		monday.setTime(java.sql.Date.valueOf(first[2]));
		monday.add(Calendar.DATE, 7);
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()), next[2]);
		assertEquals("false", other[1]);
		assertTrue(other[2].startsWith("2023-"));
	}

	@Test
	public void districtPickerStartsAtTheGivenCodesAndResetsLowerLevels() {
		DistrictPicker picker = new DistrictPicker(activity, 0);
		// The picker starts at province 440000, city 440300 and district 440305, and the first
		// confirm reports them unchanged.
		picker.setSelectedCodes(440000, 440300, 440305);
		picker.setPickListener(new DistrictPicker.OnDistrictTimePickedListener() {
			@Override
			public void onDistrictTimePicked(String province, int provinceCode, String city, int cityCode,
					String district, int districtCode) {
				// Each entry joins province name, city code, district name and district code with
				// no separator.
				picked.add(province + cityCode + district + districtCode);
			}
		});
		picker.show();
		View root = shownRoot();
		text(root, "确定").performClick();
		// The root from the first show is used again, so the test relies on show() re-showing the
		// same dialog window.
		picker.show();
		drag(wheels(root).get(0), 1); // next province: its first city and district
		text(root, "确定").performClick();
		assertEquals(Arrays.asList("广东省440300南山区440305", "广西壮族自治区450100兴宁区450102"), picked);
	}
}
