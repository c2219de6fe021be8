/*
 * Exercises the sign-in paths of LoginActivity, StartActivity and the verify-account screen
 * against Backend. The tests seed user records in AccountActions.users() and read the sent SMS
 * codes from AccountActions.sms(). Before each test the application gets the SysInitInfo built
 * from StartActions.init(). Answers arrive off the main thread, so waitFor and next poll with real
 * sleeps while advancing the paused main looper, and shown and clickItem find a view by its exact
 * text. The last test has an expired token renewed from the stored username and password before
 * the feedback request is sent again.
 */
package org.lanvavo.college.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.AdviceActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.ForgetPassword1Activity;
import org.lanvavo.college.activity.LoginActivity;
import org.lanvavo.college.activity.PersonalInfoActivity;
import org.lanvavo.college.activity.StartActivity;
import org.lanvavo.college.activity.VerifyAccountActivity;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;
import backend.StartActions;
import xtom.frame.TokenManager;
import xtom.frame.util.Prefs;

/** Signing in: by SMS code, by password, a returning user at the start, and a token the server no longer takes. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	/**
	 * Started once for the class; every test below talks to it.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/** What the start fetched: the system settings. */
	@Before
	public void started() throws Exception {
		((DingdingApplication) RuntimeEnvironment.getApplication()).setSysInitInfo(new SysInitInfo(StartActions.init()));
	}

	/**
	 * Polls at most 200 times: each round sleeps 20 ms so background work can progress and idles
	 * the main looper 20 ms so posted callbacks run. It returns after about 4 s without failing,
	 * and callers assert afterwards.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The next screen the activity opens, waiting for the server's answers. */
	static Intent next(Activity activity) throws InterruptedException {
		// The one-element array lets the lambda keep the intent it pulled. getNextStartedActivity
		// takes the intent off the queue, so it is read once per round and returned, or null when
		// the wait runs out.
		Intent[] next = {null};
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A user kept by the backend stand-in, as registering makes one. */
	static Map<String, String> user(String id, String phone, String password) {
		Map<String, String> u = new ConcurrentHashMap<>();
		// The profile fields are preset to empty strings; callers overwrite the ones a test needs,
		// such as teamid and teamname below.
		for (String k : new String[]{"avatar", "userjob", "teamid", "teamname", "email", "token"}) {
			u.put(k, "");
		}
		u.put("id", id);
		u.put("mobile", phone);
		u.put("username", phone);
		u.put("nickname", "用户" + id);
		// For id 305 this gives usercode "2305"; rc_token is the id itself, which the SMS test
		// compares with the signed-in user's id.
		u.put("usercode", "2" + id);
		u.put("rc_token", id);
		u.put("password", password);
		// Registered under the id; the same map is returned so callers can add keys to it later.
		AccountActions.users().put(id, u);
		return u;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void smsCodeSignsInANewUserWhoseImTokenIsHisId() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, "13911110001");
		// Requesting a code puts it in sms() under the phone number; the test waits for it there
		// and types it into the password field.
		login.findViewById(R.id.send_phone_code).performClick();
		waitFor(() -> AccountActions.sms().containsKey("13911110001"));
		type(login, R.id.password, AccountActions.sms().get("13911110001"));
		login.findViewById(R.id.login).performClick();

		// A number with no record becomes a new user, who is sent on to fill in personal info.
		assertEquals(PersonalInfoActivity.class.getName(), next(login).getComponent().getClassName());
		User user = ((DingdingApplication) RuntimeEnvironment.getApplication()).getCurrentUser();
		assertEquals("13911110001", user.getMobile());
		assertEquals(user.getId(), user.getRc_token());
	}

	@Test
	public void aMissingOrMalformedPhoneIsToldAndGetsNoCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no phone number the toast asks for one; a seven-digit number such as 1581234 is
		// rejected as malformed, and no code is requested.
		login.findViewById(R.id.send_phone_code).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "1581234");
		login.findViewById(R.id.send_phone_code).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		// The forgotten-password screen applies the same check, here to 1357.
		ForgetPassword1Activity forget = Robolectric.buildActivity(ForgetPassword1Activity.class).setup().get();
		type(forget, R.id.phonenumber, "1357");
		forget.findViewById(R.id.phonum_next).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
	}

	/** The visible view showing the text, in the activity or the dialog on top. */
	static android.view.View shown(android.view.View root, String text) {
		// Depth-first search from root: a TextView whose whole text equals text is returned;
		// otherwise the children are searched in order and the first hit wins, with null when none
		// matches.
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				android.view.View v = shown(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static void clickItem(Activity a, String text) throws InterruptedException {
		// Waits until the text appears, because the list may be filled after a server answer. It
		// then walks up from that view to the nearest ancestor with a click listener and clicks
		// it; if no ancestor has a listener, nothing is clicked.
		waitFor(() -> shown(a.getWindow().getDecorView(), text) != null);
		for (android.view.View v = shown(a.getWindow().getDecorView(), text); v != null; v = (android.view.View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
	}

	@Test
	public void signingInOnAnotherDeviceAsksForTheUsersTeamFirst() throws Exception {
		// User 305 has a device_sn from another phone, which leads to the verify step; user 306
		// adds a second team name, so the verify screen offers a wrong choice.
		Map<String, String> u = user("305", "13911110305", "");
		u.put("device_sn", "another-phone");
		u.put("teamid", "305");
		u.put("teamname", "研发部");
		user("306", "13911110306", "").put("teamid", "306");
		AccountActions.users().get("306").put("teamname", "市场部");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, "13911110305");
		login.findViewById(R.id.send_phone_code).performClick();
		waitFor(() -> AccountActions.sms().containsKey("13911110305"));
		type(login, R.id.password, AccountActions.sms().get("13911110305"));
		login.findViewById(R.id.login).performClick();
		// the dialog that asks to verify (not an upgrade offer the start may show)
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
		// Confirming the dialog starts the verify screen. Robolectric does not launch started
		// activities, so that screen is built by hand from the queued intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

		Intent verifyIntent = next(login);
		Activity verify = Robolectric.buildActivity(VerifyAccountActivity.class, verifyIntent).setup().get();
		// Choosing 306's team is refused: a dialog owned by the verify screen appears, and the
		// screen stays open.
		clickItem(verify, "市场部");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getOwnerActivity() == verify);
		assertTrue(!verify.isFinishing());
		// Choosing the user's own team finishes the verify screen.
		clickItem(verify, "研发部");
		waitFor(verify::isFinishing);
		assertTrue(verify.isFinishing());

		// The result is fed back by hand, with the same intent the login screen started; the login
		// screen then finishes signing in and opens the main screen.
		shadowOf(login).receiveResult(verifyIntent, Activity.RESULT_OK, null);
		assertEquals(FirstPageActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("305", ((DingdingApplication) RuntimeEnvironment.getApplication()).getCurrentUser().getId());
	}

	@Test
	public void passwordSignInRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
		user("302", "13911110302", "right302");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Switches the login screen to password mode, so the password field is sent as a password
		// and not as an SMS code.
		login.findViewById(R.id.login_user_password).performClick();
		type(login, R.id.username, "13911110302");
		type(login, R.id.password, "wrong302");
		login.findViewById(R.id.login).performClick();
		// The refusal comes from the server's answer, so the test waits for it; on failure no next
		// screen is started.
		waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
		assertTrue(ShadowToast.showedToast("用户名或密码错误"));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.password, "right302");
		login.findViewById(R.id.login).performClick();
		assertEquals(FirstPageActivity.class.getName(), next(login).getComponent().getClassName());
		// After success the password is kept in Prefs and automaticlogin is set to on, the same
		// key the returning-user test sets for StartActivity.
		assertEquals("right302", Prefs.getString(login, "password"));
		assertEquals("on", Prefs.getString(login, "automaticlogin"));
	}

	@Test
	public void returningUserWhoSignedInBySmsGoesStraightToTheMainScreen() throws Exception {
		// The user's rand_password must equal the temppwd kept in Prefs below, here rand303.
		user("303", "13911110303", "").put("rand_password", "rand303");
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		Prefs.putBoolean(app, "first_481_autologin0ff", true);
		Prefs.putString(app, "automaticlogin", "on");
		Prefs.putBoolean(app, "isthirdtypelogin", true);
		Prefs.putInt(app, "dinglogintype", 360);
		Prefs.putString(app, "username", "13911110303");
		Prefs.putString(app, "temppwd", "rand303");

		// Building StartActivity is enough: with these Prefs it signs in and starts the main
		// screen without any click.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(FirstPageActivity.class.getName(), next(start).getComponent().getClassName());
		assertEquals("303", app.getCurrentUser().getId());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aTokenTheServerNoLongerTakesIsRenewedAndTheRequestSentAgain() throws Exception {
		user("304", "13911110304", "pw304");
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// The application holds the token expired304, which Backend has no entry for, while Prefs
		// keep the username and password needed to get a new one.
		app.setUser(new User(new JSONObject().put("id", "304").put("username", "13911110304").put("token", "expired304")));
		Prefs.putString(app, "username", "13911110304");
		Prefs.putString(app, "password", "pw304");
		// Marks the token as just fetched, with no renewal in progress, so the renewal here comes
		// from the server refusing the token and not from its age.
		TokenManager.getInstance().setTokenTime(System.currentTimeMillis());
		TokenManager.getInstance().setRequesting(false);

		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		type(advice, R.id.advice_content, "签到定位不准");
		advice.findViewById(R.id.advice_submit).performClick();
		waitFor(advice::isFinishing);

		assertTrue(advice.isFinishing());
		// A different token shows that a renewal happened, and the feedback found in Backend shows
		// that the request was sent again with it.
		assertNotEquals("expired304", app.getCurrentUser().getToken());
		List<Object> sent = (List<Object>) Backend.state.get("account.feedback");
		assertTrue(String.valueOf(sent).contains("签到定位不准"));
	}
}
