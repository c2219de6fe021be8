/*
 * Drives the app's dialogs and pop-up menus inside a Robolectric activity, clicking their views as
 * a user would and checking what reaches each listener. Most tests record listener calls as
 * strings in the shared chosen list and compare the whole list at the end, so a missing, extra or
 * reordered callback fails the test. The window and tap helpers drain the main looper after each
 * step, so work that a show or a click posts has run before the next view lookup or assertion.
 */
package org.lanvavo.college.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.lanvavo.college.dialog.BuyIconDialogFragment;
import org.lanvavo.college.dialog.MonthPickerDialog;
import org.lanvavo.college.dialog.MyNewDialog;
import org.lanvavo.college.dialog.YanShouDialog;
import org.lanvavo.college.view.DDPopupMenu;
import org.lanvavo.college.view.DateTimePickDialogUtil;
import org.lanvavo.college.view.FullScreenTransparentDialog;
import org.lanvavo.college.view.OptionPopupMenu;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Dialogs and pop-up menus open, show their content and hand the choice back to their caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogTest {

	/**
	 * Built fresh for each test; the dialogs use it as their context, and the fragment dialog uses
	 * its support fragment manager.
	 */
	private AppCompatActivity activity;
	/**
	 * JUnit makes a new test instance per test method, so this list starts empty in every test.
	 */
	private final List<String> chosen = new ArrayList<>();

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so dialogs can attach their
		// windows to it.
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	/**
	 * Drains pending main-looper work so the newest dialog is showing, then returns its decor view
	 * for id lookups. It takes whichever dialog was shown last, so call it right after the dialog
	 * under test opens and before another one does.
	 */
	private static View window() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Clicking and then idling lets a listener the click posts, or a dismissal, run before the
	 * caller asserts anything.
	 */
	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buttonDialogsHandBackWhichButtonAndWhatWasTyped() {
		// The test expects the second button's callback, with checked true, because the check box
		// is ticked before button_2 is tapped.
		new ConfirmDialog(activity, "删除", "确定删除吗？", "取消", "删除", 0, 0, true, new ConfirmDialog.CheckedButtonListener() {
			@Override
			public void sel_button_1(boolean checked) {
				chosen.add("cancel " + checked);
			}

			@Override
			public void sel_button_2(boolean checked) {
				chosen.add("delete " + checked);
			}
		}).showDialog();
		View confirm = window();
		assertEquals("确定删除吗？", ((TextView) confirm.findViewById(R.id.msg)).getText().toString());
		((CheckBox) confirm.findViewById(R.id.select_check)).setChecked(true);
		tap(confirm, R.id.button_2);

		// Nothing here calls show; window() can find this dialog only because building it opens
		// it, and the same holds for the dialog built below.
		new MyNewDialog(activity, "提示", "退出团队？", "退出", new MyNewDialog.MySelListener() {
			@Override
			public void cancelmydialog() {
				chosen.add("stay");
			}

			@Override
			public void confirmmydialog() {
				chosen.add("quit");
			}
		});
		// The ok button should reach confirmmydialog, adding the second entry.
		tap(window(), R.id.ok);

		new YanShouDialog(activity, new YanShouDialog.YanShouSelListener() {
			@Override
			public void yanshousel(boolean isok, String str) {
				chosen.add(isok + " " + str);
			}
		});
		// The text typed into the field is expected back at the listener together with isok true.
		View yanshou = window();
		((EditText) yanshou.findViewById(R.id.edittext)).setText("合格");
		tap(yanshou, R.id.ok);
		// Exactly three entries prove that each dialog answered once, with the right button and
		// the typed text.
		assertEquals(Arrays.asList("delete true", "quit", "true 合格"), chosen);
	}

	@Test
	public void aFullScreenDialogMadeToCloseOnATouchOutsideCloses() {
		// The third argument asks for the dialog to close on an outside touch; the instance is not
		// kept, so the shown dialog is read back from ShadowDialog.
		new FullScreenTransparentDialog(activity, R.layout.dialog_tips_okr, true);
		Dialog shown = ShadowDialog.getLatestDialog();
		// An ACTION_OUTSIDE event stands for a touch beyond the dialog's window; its coordinates
		// do not matter.
		shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(shown.isShowing());
	}

	@Test
	public void monthDialogWrapsTheMonthWithoutCarryingTheYear() {
		// The expected value is derived from this date, so the test assumes the picker opens on
		// the current year and month.
		Calendar now = Calendar.getInstance();
		new MonthPickerDialog(activity, new MonthPickerDialog.MonthSelListener() {
			@Override
			public void select(int year, int month) {
				chosen.add(year + "-" + month);
			}
		});
		View root = window();
		// Thirteen steps forward are one full year plus one month, which should land one month
		// after the starting month.
		for (int i = 0; i < 13; i++) {
			tap(root, R.id.monthaddbtn);
		}
		// This single tap is the only year change the test expects.
		tap(root, R.id.yeardelbtn);
		tap(root, R.id.ok);
		// Calendar.MONTH is zero-based, so adding 2 gives the displayed month plus one. In
		// December, MONTH 11 gives 13, which wraps to 1. In May, MONTH 4 gives 6. The year stays
		// one less than now even after a wrap, so stepping past December must not add a year.
		int month = now.get(Calendar.MONTH) + 2;
		assertEquals(Arrays.asList((now.get(Calendar.YEAR) - 1) + "-" + (month > 12 ? month - 12 : month)), chosen);
	}

	@Test
	public void dateTimeDialogHandsBackThePickedDate() {
		Calendar start = Calendar.getInstance();
		// The start time is 09:30 on 5 March 2024; the hour is later checked to show that picking
		// a new date leaves the time alone.
		start.set(2024, Calendar.MARCH, 5, 9, 30);
		// A one-element array lets the anonymous listener store its result, since a local it
		// captures must be effectively final.
		final Calendar[] result = new Calendar[1];
		// The method returns the AlertDialog it builds, so the test can reach the date picker and
		// the buttons directly.
		AlertDialog dialog = new DateTimePickDialogUtil(activity, start, 0, true)
				.dateTimePicKDialog(new DateTimePickDialogUtil.OnDateCompleteListener() {
					@Override
					public void onComplete(Calendar c) {
						result[0] = c;
					}
				});
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2024, Calendar.APRIL, 20);
		// The positive button confirms the choice and should hand the picker's date to onComplete.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2024, result[0].get(Calendar.YEAR));
		assertEquals(Calendar.APRIL, result[0].get(Calendar.MONTH));
		assertEquals(20, result[0].get(Calendar.DAY_OF_MONTH));
		// Hour 9 is still set, so only the date fields were replaced.
		assertEquals(9, result[0].get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void popupMenusHandTheTappedItemToTheirCaller() {
		DDPopupMenu menu = new DDPopupMenu(activity);
		menu.setbt1lisner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chosen.add("bt1");
			}
		});
		// The menu is shown as a PopupWindow, and Robolectric records the latest one on the
		// application's shadow, which is how the next line reaches its content.
		menu.show();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popbt1).performClick();
		// One listener serves both options and records the tapped view's text, so the entry shows
		// which label sat on the clicked view.
		View.OnClickListener option = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chosen.add(((TextView) v).getText().toString());
			}
		};
		OptionPopupMenu options = new OptionPopupMenu(activity, 2);
		options.setoptiontxt_1("编辑");
		options.setoptiontxt_2("删除");
		options.setop1lisner(option);
		options.setop2lisner(option);
		options.show();
		// getpopwindow gives the popup directly, so no looper idle is needed before reading its
		// content.
		View content = options.getpopwindow().getContentView();
		// option1_2 should carry the second label, so the list gains that text.
		content.findViewById(R.id.option1_2).performClick();
		assertEquals(Arrays.asList("bt1", "删除"), chosen);
	}

	@Test
	public void theBuyDialogPaysOnlyATypedAmount() {
		BuyIconDialogFragment buy = new BuyIconDialogFragment();
		// show only commits a fragment transaction; the fragment's view exists after the looper
		// idles, which is why getView is read only after that.
		buy.show(activity.getSupportFragmentManager(), "buy");
		buy.setPaylistener(new BuyIconDialogFragment.PayListener() {
			@Override
			public void pay(double price) {
				chosen.add(String.valueOf(price));
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		View pay = buy.getView().findViewById(R.id.paybtn);
		// With the amount field still empty, the pay button starts disabled.
		assertFalse(pay.isEnabled());
		((EditText) buy.getView().findViewById(R.id.edittext)).setText("8.8");
		// The button turns enabled right after setText, with no looper step in between.
		assertTrue(pay.isEnabled());
		pay.performClick();
		// The amount arrives as a double; String.valueOf(8.8) gives "8.8", matching the typed
		// text.
		assertEquals(Arrays.asList("8.8"), chosen);
	}

	@Test
	public void theBuyDialogTakesALonePointAsNoAmountYet() {
		BuyIconDialogFragment buy = new BuyIconDialogFragment();
		buy.show(activity.getSupportFragmentManager(), "buy");
		shadowOf(Looper.getMainLooper()).idle();
		View pay = buy.getView().findViewById(R.id.paybtn);
		EditText amount = buy.getView().findViewById(R.id.edittext);
		// A lone decimal point is not yet an amount, so pay stays disabled.
		amount.setText(".");
		assertFalse(pay.isEnabled());
		// Appending gives ".5", which counts as an amount and enables pay.
		amount.append("5");
		assertTrue(pay.isEnabled());
	}
}
