/*
 * Drives the feedback and message-settings screens under Robolectric against Backend, whose shared
 * state map the tests seed and then read back. The feedback test registers user 71 and token t71
 * in Backend.state and signs the application in with them, so the submit request is accepted; it
 * then checks the refusal of empty text, types text and polls until the screen finishes. The
 * settings test flips two SwitchViews with touch events and checks the saved Prefs flags. It then
 * builds a second activity to show that the switches are read back from those flags.
 */
package org.lanvavo.college.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.AdviceActivity;
import org.lanvavo.college.activity.MsgSettingActivity;
import org.lanvavo.college.view.SwitchView;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;
import xtom.frame.util.Prefs;

/** Jobs of the settings: feedback (an empty one refused, a typed one reaches the server) and message settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Runs once for the class; both tests need Backend running before any activity makes a
	 * request.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void typedFeedbackIsSentAndAnEmptyOneIsNot() throws Exception {
		// The user record the account actions look up, stored in users() under the same id string
		// it holds.
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "71");
		u.put("mobile", "13900000071");
		u.put("username", "13900000071");
		// Under the "tokens" entry, which is created on first use, t71 is mapped to user 71, so
		// requests signed with the application's token resolve to this record.
		AccountActions.users().put("71", u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t71", "71");
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "71").put("username", "13900000071").put("token", "t71")));

		// setup() runs create, start, resume and visible, so the views are laid out and can be
		// clicked.
		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		// With the content field still empty, the click only shows the toast asking for content.
		advice.findViewById(R.id.advice_submit).performClick();
		assertTrue(ShadowToast.showedToast("请输入反馈内容"));

		((EditText) advice.findViewById(R.id.advice_content)).setText("打卡页面太慢");
		advice.findViewById(R.id.advice_submit).performClick();
		// Polls at most 200 rounds, about 4 s: each round sleeps 20 ms so the answer can arrive
		// and idles the paused main looper 20 ms so posted callbacks run; it stops once the screen
		// finishes.
		for (int i = 0; i < 200 && !advice.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(advice.isFinishing());
		assertTrue(ShadowToast.showedToast("感谢您的反馈"));
		// Backend collects each feedback under account.feedback; the list's string form is
		// searched, so any field holding the text passes.
		List<Object> sent = (List<Object>) Backend.state.get("account.feedback");
		assertTrue(String.valueOf(sent).contains("打卡页面太慢"));
	}

	private static void toggle(View box) {
		// Sends a single ACTION_UP at (1,1), with down time and event time both now; the
		// assertions after each call show that this alone flips the switch.
		long now = SystemClock.uptimeMillis();
		box.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void switchesKeepTheMessageSettingsAndNewMessagesOffHidesTheRest() {
		// Sound starts opened on a fresh install; turning it off stores disable_msg_sound as true.
		MsgSettingActivity settings = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
		SwitchView sound = settings.findViewById(R.id.sound_box);
		assertTrue(sound.isOpened());
		toggle(sound);
		assertTrue(Prefs.getBoolean(settings, "disable_msg_sound"));

		// Turning new-message alerts off stores disable_msg_remind and hides secondlay, the group
		// holding the remaining settings.
		toggle(settings.findViewById(R.id.newmsg_box));
		assertTrue(Prefs.getBoolean(settings, "disable_msg_remind"));
		assertEquals(View.GONE, settings.findViewById(R.id.secondlay).getVisibility());

		// A fresh activity shows both switches closed, so their state comes from Prefs and not
		// from the first activity's views.
		MsgSettingActivity again = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
		assertFalse(((SwitchView) again.findViewById(R.id.sound_box)).isOpened());
		assertFalse(((SwitchView) again.findViewById(R.id.newmsg_box)).isOpened());
	}
}
