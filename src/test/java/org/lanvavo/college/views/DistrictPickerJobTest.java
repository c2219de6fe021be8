/*
 * Checks the path from the personal media page to the region picker on the account info screen,
 * with a running backend and a signed-in user. The application gets init info and a user first,
 * because the screens read both as they start. The test opens the media page and its title-right
 * pop-up, then starts the info screen directly and opens its address picker. It drags the province
 * wheel hard and confirms, then reads the address text. settle() gives the screens real time and
 * looper time, so server replies made on other threads are delivered.
 */
package org.lanvavo.college.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.mediaaccount.activity.MyMediaAccountInfoActivity;
import org.lanvavo.college.mediaaccount.activity.PersonalMediaActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.StartActions;

/** The district picker as the media account's 编辑资料 uses it: the wheel turned, 确定 hands the region to the screen. */
@RunWith(RobolectricTestRunner.class)
public class DistrictPickerJobTest {

	/**
	 * The backend starts once for the class, before any activity makes a request.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Test
	public void theMediaPagesEditOpensThePickerAndShowsTheRegionPicked() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// Init info and user must be set before the activities are built, because their setup
		// reads them.
		app.setSysInitInfo(new SysInitInfo(StartActions.init()));
		app.setUser(new User(new JSONObject().put("id", "741").put("token", "t741").put("nickname", "李雷")));
		// my page -> the media account (its own page: the views the code casts are of their types) -> 编辑资料
		PersonalMediaActivity page = Robolectric.buildActivity(PersonalMediaActivity.class).setup().get();
		settle();
		page.findViewById(R.id.tv_title_right).performClick();
		assertEquals("发文章", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sendarticle))
				.getText().toString());
		// The info screen is started directly with an explicit intent instead of through the
		// pop-up entry.
		Intent edit = new Intent(app, MyMediaAccountInfoActivity.class);
		MyMediaAccountInfoActivity info = Robolectric.buildActivity(MyMediaAccountInfoActivity.class, edit).setup().get();
		settle();

		info.findViewById(R.id.mediaAccountAddressRl).performClick();
		// The picker appears as a dialog, and its province wheel uses the year_wheel id.
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View provinces = sheet.findViewById(R.id.year_wheel);
		long t = SystemClock.uptimeMillis();
		// The gesture starts at mid-height and makes ten moves of 12 px upward, 20 ms apart. It is
		// then released 2000 px above the start at 250 ms, and that big last jump flings the wheel
		// to the end of its list.
		float y = provinces.getHeight() / 2f;
		provinces.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			provinces.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, y - 12 * i, 0));
		}
		// a long pull: past every province of the country to the last, 新疆, and its first city and district
		provinces.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 10, y - 2000, 0));
		settle();
		// The confirm button is found by its label, because the test looks it up by no id.
		text(sheet, "确定").performClick();
		settle();
		assertEquals("新疆维吾尔自治区-乌鲁木齐市-天山区", ((TextView) info.findViewById(R.id.mediaAccountAddressTv)).getText().toString());
	}

	/**
	 * Depth-first search that returns the first TextView in child order whose text equals the
	 * given string, or null when there is none.
	 */
	private static View text(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = text(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Fifty rounds of a 20 ms real sleep plus 20 ms of looper clock, about one second of each. The
	 * sleep lets other threads post their results, and idleFor advances the paused looper so
	 * delayed posts run.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}
}
