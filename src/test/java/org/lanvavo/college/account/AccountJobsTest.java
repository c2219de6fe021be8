package org.lanvavo.college.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lanvavo.college.account.SignInJobsTest.next;
import static org.lanvavo.college.account.SignInJobsTest.user;
import static org.lanvavo.college.account.SignInJobsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.ForgetPassword1Activity;
import org.lanvavo.college.activity.LoginActivity;
import org.lanvavo.college.activity.ModifyPswActivity;
import org.lanvavo.college.activity.MyInfoActivity;
import org.lanvavo.college.activity.PauseServiceActivity;
import org.lanvavo.college.activity.PersonalInfoActivity;
import org.lanvavo.college.activity.QuitSetPassWordActivity;
import org.lanvavo.college.activity.RegisterActivity;
import org.lanvavo.college.activity.SettingsActivity;
import org.lanvavo.college.activity.StartActivity;
import org.lanvavo.college.activity.SystemNoticeActivity;
import org.lanvavo.college.activity.UMPushActivity;
import org.lanvavo.college.activity.VerifyAccountActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.util.Time;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;
import backend.StartActions;
import xtom.frame.TokenManager;
import xtom.frame.util.Prefs;

/** The user's own account from the settings tab: sign out, passwords (set, change, forgotten), register, my name; system notices;
 * the paused service; a complaint from the new-device check; a tapped push. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private DingdingApplication app;

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Before
	public void started() throws Exception {
		app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setSysInitInfo(new SysInitInfo(StartActions.init()));
		TokenManager.getInstance().setTokenTime(System.currentTimeMillis());
	}

	/** The code screens' resend countdowns run a minute on threads of their own: end them within the test. */
	@After
	public void endCountdowns() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(Time.class.getName())) {
					t.interrupt();
					t.join(1000);
					break;
				}
			}
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A user signed in on the server and in the app; password empty for one who signed in by SMS code. */
	@SuppressWarnings("unchecked")
	private Map<String, String> signedIn(String id, String password) throws Exception {
		Map<String, String> u = user(id, "139222" + id, password);
		u.put("token", "t" + id);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new java.util.concurrent.ConcurrentHashMap<>())).put("t" + id, id);
		app.setUser(new User(AccountActions.user(u)));
		Prefs.putString(app, "username", u.get("mobile"));
		Prefs.putString(app, "password", password);
		return u;
	}

	/** The screen the activity opened, started with the intent it was given. */
	private static Activity follow(Activity from) throws Exception {
		Intent intent = next(from);
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSettingsTabShowsTheUserAndOpensTheSettings() throws Exception {
		signedIn("401", "pw401");
		FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		main.findViewById(R.id.firstpage_tab_settings).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("用户401", ((TextView) main.findViewById(R.id.manage_username)).getText().toString());
		main.findViewById(R.id.manage_setting).performClick();
		assertEquals(SettingsActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void signingOutEndsTheSessionAndReturnsToSignIn() throws Exception {
		signedIn("402", "pw402");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logout).performClick();
		assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
		assertEquals("off", Prefs.getString(settings, "automaticlogin"));
		assertNull(((Map<?, ?>) Backend.state.get("tokens")).get("t402"));
	}

	@Test
	public void aUserWithoutPasswordSetsOneBeforeSigningOut() throws Exception {
		Map<String, String> u = signedIn("403", "");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logout).performClick();
		Activity quit = follow(settings);
		assertEquals(QuitSetPassWordActivity.class, quit.getClass());
		type(quit, R.id.oldpassword, "12345");
		quit.findViewById(R.id.next).performClick();
		toast("密码最少6位");

		type(quit, R.id.oldpassword, "secret403");
		quit.findViewById(R.id.next).performClick();
		assertEquals(LoginActivity.class.getName(), next(quit).getComponent().getClassName());
		assertEquals("secret403", u.get("password"));
	}

	@Test
	public void changingThePasswordAsksForTheOldOneFirst() throws Exception {
		Map<String, String> u = signedIn("404", "old404");
		ModifyPswActivity modify = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
		type(modify, R.id.restpsw_new1, "wrong404");
		modify.findViewById(R.id.resetpsw_finish).performClick();
		toast("原密码错误");

		type(modify, R.id.restpsw_new1, "old404");
		modify.findViewById(R.id.resetpsw_finish).performClick();
		Activity set = follow(modify);
		type(set, R.id.restpsw_new1, "new404");
		set.findViewById(R.id.resetpsw_finish).performClick();
		waitFor(set::isFinishing);
		assertEquals("new404", u.get("password"));
		assertEquals("new404", Prefs.getString(set, "password"));
	}

	@Test
	public void aForgottenPasswordIsResetWithAnSmsCodeInThreeSteps() throws Exception {
		Map<String, String> u = user("405", "13922200405", "lost405");
		ForgetPassword1Activity step1 = Robolectric.buildActivity(ForgetPassword1Activity.class).setup().get();
		type(step1, R.id.phonenumber, "13922200405");
		step1.findViewById(R.id.phonum_next).performClick();
		Activity step2 = follow(step1);
		type(step2, R.id.vertifycode, AccountActions.sms().get("13922200405"));
		step2.findViewById(R.id.vertify_next).performClick();
		Activity step3 = follow(step2);
		type(step3, R.id.restpsw_new1, "found405");
		type(step3, R.id.restpsw_new2, "found406");
		step3.findViewById(R.id.resetpsw_finish).performClick();
		toast("两次输入的密码不一致");

		type(step3, R.id.restpsw_new2, "found405");
		step3.findViewById(R.id.resetpsw_finish).performClick();
		assertEquals(LoginActivity.class.getName(), next(step3).getComponent().getClassName());
		assertEquals("found405", u.get("password"));
	}

	@Test
	public void registeringANewPhoneSetsItsPasswordAndAsksForTheName() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.loginname, "13922200406");
		register.findViewById(R.id.next).performClick();
		Activity verify = follow(register);
		verify.findViewById(R.id.again).performClick();
		waitFor(() -> AccountActions.sms().containsKey("13922200406"));
		type(verify, R.id.vertifycode, AccountActions.sms().get("13922200406"));
		verify.findViewById(R.id.vertify_next).performClick();
		Activity password = follow(verify);
		type(password, R.id.restpsw_new1, "reg406pw");
		password.findViewById(R.id.resetpsw_finish).performClick();

		assertEquals(PersonalInfoActivity.class.getName(), next(password).getComponent().getClassName());
		User user = app.getUser_2();
		assertEquals("13922200406", user.getMobile());
		assertEquals("reg406pw", AccountActions.users().get(user.getId()).get("password"));
	}

	@Test
	public void aChangedNameIsSavedWhenLeavingMyInfo() throws Exception {
		Map<String, String> u = signedIn("407", "pw407");
		// as the settings tab opens it
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(app, MyInfoActivity.class).putExtra("formset", true)).setup().get();
		info.findViewById(R.id.namelay).performClick();
		Activity edit = follow(info);
		type(edit, R.id.name4, "韩梅梅");
		edit.findViewById(R.id.okbtn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("韩梅梅", ((TextView) info.findViewById(R.id.nickname)).getText().toString());

		info.findViewById(R.id.button_title_left).performClick();
		waitFor(info::isFinishing);
		assertEquals("韩梅梅", u.get("nickname"));
		assertEquals("韩梅梅", app.getUser_2().getNickname());
	}

	@Test
	public void systemNoticesListTheUsersOwnAndThoseForEveryone() throws Exception {
		signedIn("408", "pw408");
		List<Object> notices = (List<Object>) Backend.state.computeIfAbsent("account.notices",
				k -> java.util.Collections.synchronizedList(new java.util.ArrayList<>()));
		notices.add(new JSONObject().put("title", "系统升级").put("content", "今晚十点升级").put("create_time", "2026-12-14 10:00:00").toString());
		notices.add(new JSONObject().put("uid", "999").put("title", "别人的通知").put("content", "x").put("create_time", "2026-12-14 10:00:00").toString());

		SystemNoticeActivity list = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
		waitFor(() -> SignInJobsTest.shown(list.getWindow().getDecorView(), "系统升级") != null);
		assertNotNull(SignInJobsTest.shown(list.getWindow().getDecorView(), "今晚十点升级"));
		assertNull(SignInJobsTest.shown(list.getWindow().getDecorView(), "别人的通知"));
	}

	@Test
	public void whileTheServiceIsPausedTheStartShowsThePauseScreen() throws Exception {
		StartActions.init().put("sys_pause_service", "1");
		try {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			assertEquals(PauseServiceActivity.class.getName(), next(start).getComponent().getClassName());
		} finally {
			StartActions.init().put("sys_pause_service", "0");
		}
	}

	@Test
	public void aComplaintAboutTheAccountOnAnotherDeviceReachesTheServer() throws Exception {
		Activity verify = Robolectric.buildActivity(VerifyAccountActivity.class,
				new Intent(app, VerifyAccountActivity.class).putExtra("user_mobile", "13922200409")
						.putExtra("uidInfo", new UidInfo("409", "用户409", ""))).setup().get();
		verify.findViewById(R.id.button_title_right).performClick();
		Activity complain = follow(verify);
		complain.findViewById(R.id.advice_submit).performClick();
		toast("请输入申诉理由");

		type(complain, R.id.advice_content, "账号被别人登录了");
		complain.findViewById(R.id.advice_submit).performClick();
		waitFor(complain::isFinishing);
		assertEquals("申诉已提交", ShadowToast.getTextOfLatestToast());
		String sent = String.valueOf(Backend.state.get("account.feedback"));
		assertTrue(sent.contains("13922200409") && sent.contains("账号被别人登录了"));
	}

	@Test
	public void aTappedPushOpensItsPageForASignedInUserAndSignInOtherwise() throws Exception {
		String body = new JSONObject().put("extra", new JSONObject().put("type", "1").put("url", "http://h5.campus.example/news/1")).toString();
		Intent tapped = new Intent(app, UMPushActivity.class).putExtra("body", body);
		Prefs.putString(app, "password", "");
		UMPushActivity signedOut = Robolectric.buildActivity(UMPushActivity.class, tapped).setup().get();
		assertEquals(LoginActivity.class.getName(), next(signedOut).getComponent().getClassName());

		signedIn("410", "pw410");
		UMPushActivity push = Robolectric.buildActivity(UMPushActivity.class, tapped).setup().get();
		Intent page = next(push);
		assertEquals(InfoStreamWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://h5.campus.example/news/1", page.getStringExtra("weburl"));
	}
}
