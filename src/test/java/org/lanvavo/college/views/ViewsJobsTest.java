/*
 * Drives real screens against the in-process backend: a list that loads more and refreshes, the
 * vote and export pickers, the invite pop-up and the wallet's dialogs. The backend starts once per
 * class. Before each test, signIn fetches init info over HTTP, registers user 81 in AccountActions
 * and maps token t81 to that user in Backend.state, so the screens' requests are accepted. Tests
 * put data into Backend.state, which lasts across tests, so any data a test adds must be cleared.
 */
package org.lanvavo.college.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.brirobex.commonview.pictimeview.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ExportActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.MyNewFriendActivity;
import org.lanvavo.college.activity.SendTouPiaoActivity;
import org.lanvavo.college.activity.WalletActivity;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.AccountActions;
import backend.Backend;
import xtom.frame.view.XtomListView;

/**
 * The part's views as the screens use them, against the backend stand-in: a list that refreshes and loads
 * more, the date/time and month pickers of the vote and export screens, the invite pop-up of the my page and
 * the wallet's amount and pay-type dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsJobsTest {
	private DingdingApplication app;

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	@Before
	public void signIn() throws Exception {
		app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setSysInitInfo(new SysInitInfo(new JSONObject(post())));
		user("81", "李雷");
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t81", "81");
		app.setUser(new User(new JSONObject().put("id", "81").put("username", "13900081").put("token", "t81")
				.put("nickname", "李雷")));
	}

	/**
	 * Reads the whole body as one token, because the \A delimiter matches only at the start of
	 * input. Only the "infor" object is returned, and that is what SysInitInfo is built from.
	 */
	private static String post() throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://app.example/web/webservice/system.php?action=get_init").openConnection();
		try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.next()).getJSONObject("infor").toString();
		}
	}

	/**
	 * For id "81" the mobile and username are both "13900081". The user is stored by id in the
	 * backend's user table, and a repeated id replaces the earlier entry.
	 */
	private static Map<String, String> user(String id, String nickname) {
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", id);
		u.put("mobile", "139000" + id);
		u.put("username", "139000" + id);
		u.put("nickname", nickname);
		AccountActions.users().put(id, u);
		return u;
	}

	/** Runs the main looper while the screens' server calls come back. */
	private static void settle() throws InterruptedException {
		// Sixty rounds give about 1.2 s of real time and looper time, enough for the screens'
		// requests to come back and be handled.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * The touch point moves by dy in ten equal steps 20 ms apart and is released at 250 ms; dy 900
	 * moves it 90 px per step. A positive dy pulls down and a negative one pushes up.
	 */
	private static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	private static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(id);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void newFriendsListLoadsMoreAtItsFooterAndStartsAgainOnAPull() throws Exception {
		// Twenty-one friend requests are added, from users 8100 to 8120, all addressed to user 81.
		Map<String, Map<String, String>> notices = (Map<String, Map<String, String>>) Backend.state
				.computeIfAbsent("contacts.notices", k -> new ConcurrentHashMap<>());
		for (int i = 0; i < 21; i++) { // one more than the server's page of 20
			user(String.valueOf(8100 + i), "同事" + i);
			Map<String, String> n = new ConcurrentHashMap<>();
			n.put("id", "n" + i);
			n.put("from_uid", String.valueOf(8100 + i));
			n.put("to_uid", "81");
			n.put("notice_type", "1");
			n.put("status", "0");
			n.put("is_read", "0");
			n.put("origin", "0");
			n.put("content", "请求添加你为好友" + i);
			n.put("create_time", "1700000000");
			notices.put("n" + i, n);
		}
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		Activity a = Robolectric.buildActivity(MyNewFriendActivity.class).setup().get();
		settle();
		XtomListView list = a.findViewById(R.id.newfriend_listview);
		// The header and footer are subtracted, so only data rows are counted.
		int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertEquals(20, list.getCount() - rows);
		// The footer is taken from the adapter at the last position and clicked to load the next
		// page.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick(); // the footer under the last row: 加载更多
		settle();
		assertEquals(21, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(0, list.getFooterViewsCount()); // a short page: nothing more to load

		// A 900 px pull down on the refresh layout reloads from page one, so the count goes back
		// to one page of 20.
		drag(a.findViewById(R.id.refreshLoadmoreLayout), 900);
		settle();
		assertEquals(20, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Backend.state lasts beyond this test, so the requests are removed.
		notices.clear();
	}

	@Test
	public void voteEndTimeIsTheDatePickedAndMustBeLaterThanNow() throws Exception {
		// The workgroup_id extra is given because the screen is opened for a team.
		Activity a = Robolectric.buildActivity(SendTouPiaoActivity.class,
				new Intent(app, SendTouPiaoActivity.class).putExtra("workgroup_id", "1")).setup().get();
		TextView end = a.findViewById(R.id.tpstoptimetxt);
		String before = end.getText().toString();
		a.findViewById(R.id.tpstoptime).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // now: not later than now
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, end.getText().toString());
		assertTrue(ShadowToast.showedToast("结束时间必须大于当前时间!"));

		// Reopening reuses the dialog reference from the first open, so the test relies on the
		// screen showing the same AlertDialog again.
		a.findViewById(R.id.tpstoptime).performClick();
		Calendar later = Calendar.getInstance();
		// A date three days ahead is later than now whatever the time of day.
		later.add(Calendar.DATE, 3);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH),
				later.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The end text is passed as the failure message, so a mismatch shows what the screen
		// wrote.
		assertTrue(end.getText().toString(), end.getText().toString().startsWith(
				new java.text.SimpleDateFormat("yyyy-MM-dd").format(later.getTime())));
	}

	@Test
	public void exportMonthIsTheOneTheWheelStopsAt() {
		Activity a = Robolectric.buildActivity(ExportActivity.class).setup().get();
		TextView month = a.findViewById(R.id.month_txt);
		Calendar shown = Calendar.getInstance();
		// The screen shows yyyy-MM, so "-01" is appended to parse it as a date.
		shown.setTime(java.sql.Date.valueOf(month.getText() + "-01"));
		a.findViewById(R.id.monthlay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WheelView wheel = (WheelView) dialogView(R.id.wheel_month);
		// A drag of one item height upward turns the wheel one item later, to the next month.
		drag(wheel, -wheel.getItemHeight());
		shadowOf(Looper.getMainLooper()).idle();
		PickerTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		shown.add(Calendar.MONTH, shown.get(Calendar.MONTH) == Calendar.DECEMBER ? 0 : 1); // the wheel ends at December
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM").format(shown.getTime()), month.getText().toString());
	}

	@Test
	public void invitePopupHandsTheSmsChoiceToTheMyPage() throws Exception {
		// The settings tab shows the my page; settle lets its requests finish before the invite
		// row is clicked.
		FirstPageActivity a = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		a.findViewById(R.id.firstpage_tab_settings).performClick();
		settle();
		a.findViewById(R.id.setting_invite).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.temp4).performClick(); // 短信
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body should contain the signed-in user's nickname.
		assertTrue(sms.getStringExtra("sms_body").contains("李雷"));
	}

	@Test
	public void walletAmountDialogHandsItsAmountToThePayTypeDialog() throws Exception {
		WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
		settle();
		// The other-amount option opens the amount dialog. The amount 12.5 is then passed to the
		// pay button, which must close that dialog and open a different pay-type dialog.
		a.findViewById(R.id.num_lay_qita).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog amount = ShadowDialog.getLatestDialog();
		((EditText) dialogView(R.id.edittext)).setText("12.5");
		dialogView(R.id.paybtn).performClick();
		settle();
		assertFalse(amount.isShowing());
		Dialog payType = ShadowDialog.getLatestDialog();
		assertTrue(payType.isShowing() && payType != amount);
		dialogView(R.id.alipaylay).performClick(); // the order for 12.5 goes to the server
		settle();
		assertFalse(payType.isShowing());
		// After the order is placed, the pay-type dialog closes and the screen's own pay button is
		// disabled.
		assertFalse(a.findViewById(R.id.paybtn).isEnabled());
	}
}
