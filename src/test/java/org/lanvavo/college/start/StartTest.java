/*
 * Runs StartActivity under Robolectric against the backend from Backend.start and checks which
 * screen it opens first. Each test first seeds saved preferences, and where needed a backend user
 * in AccountActions.users, and then calls nextScreen, which polls for the first started activity
 * and compares its class name. A new user, and one with automatic login but nothing else saved,
 * land on LoginActivity. A third-type login with a saved username and temporary password that
 * match a backend user lands on FirstPageActivity. A separate test drags the guide pager and
 * expects LoginActivity to start exactly once.
 */
package org.lanvavo.college.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.LoginActivity;
import org.lanvavo.college.activity.ShowActivity;
import org.lanvavo.college.activity.StartActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.AccountActions;
import backend.Backend;
import xtom.frame.util.Prefs;

/** The app's start: StartActivity fetches the system settings, sends a new user to sign in and signs a returning one in again. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Starts the backend once for the class, before any StartActivity is built, because nextScreen
	 * waits on the start screen's own server round trip.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void newUserIsSentToSignIn() throws Exception {
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}

	@Test
	public void returningSmsUserIsSignedInWithTheTemporaryPasswordAndSeesTheMainScreen() throws Exception {
		// The backend's user 903 carries username 13900000903 and rand_password tmp903, the same
		// values saved under username and temppwd below.
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "903");
		u.put("username", "13900000903");
		u.put("mobile", "13900000903");
		u.put("nickname", "Wu");
		u.put("rand_password", "tmp903");
		AccountActions.users().put("903", u);
		Context app = RuntimeEnvironment.getApplication();
		Prefs.putString(app, "automaticlogin", "on");
		Prefs.putBoolean(app, "isthirdtypelogin", true);
		Prefs.putInt(app, "dinglogintype", 360);
		Prefs.putString(app, "username", "13900000903");
		Prefs.putString(app, "temppwd", "tmp903");
		assertEquals(FirstPageActivity.class.getName(), nextScreen());
	}

	@Test
	public void autoLoginWithNoSavedSignInIsSentToSignIn() throws Exception {
		Prefs.putString(RuntimeEnvironment.getApplication(), "automaticlogin", "on");
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}

	@Test
	public void aDragOnTheGuidesLastPageOpensSignInOnce() {
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		View root = show.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		ViewPager pager = show.findViewById(R.id.viewpager);
		pager.setCurrentItem(3, false);
		// the finger goes on past the last page, in several moves
		long t = SystemClock.uptimeMillis();
		// A leftward drag in time order: down at x 900, seven moves from 800 to 200 at 16 ms each,
		// then up at 200, which is 700 px in all.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 900, 0));
		for (int x = 800; x >= 200; x -= 100) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, 900, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 200, 900, 0));
		// getNextStartedActivity removes each intent it returns, so the second call is null only
		// if exactly one activity was started.
		assertEquals(LoginActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(show).getNextStartedActivity());
	}

	/**
	 * Waits at most 200 rounds of a 25 ms sleep plus 25 ms of main-looper time. The sleep lets the
	 * background reply arrive and idleFor delivers it. If nothing was started by the end, next
	 * stays null and the return throws NullPointerException, which fails the test.
	 */
	private static String nextScreen() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			next = shadowOf(start).getNextStartedActivity();
		}
		return next.getComponent().getClassName();
	}
}
