/*
 * Drives the account and settings screens end to end under Robolectric, against the in-process
 * Backend started once for the class. Most tests seed a user and a token in Backend.state, build a
 * screen, type into fields by id and click. They then use next to inspect the started intent, or
 * follow to build that screen, and finally assert on the backend's user record, the app's Prefs or
 * a toast. Backend.state, Prefs and the StartActions.init() data outlive a single test. For that
 * reason tests mostly use distinct user ids, and a test that changes the shared init data puts it
 * back or works on a copy.
 */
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
import org.lanvavo.college.activity.AccountManageActivity;
import org.lanvavo.college.activity.ModifyPswActivity;
import org.lanvavo.college.activity.PhoneMsgSetActivity;
import org.lanvavo.college.activity.OffLineDialogActivity;
import org.lanvavo.college.activity.MyInfoActivity;
import org.lanvavo.college.activity.PauseServiceActivity;
import org.lanvavo.college.activity.PersonalInfoActivity;
import org.lanvavo.college.activity.QuitSetPassWordActivity;
import org.lanvavo.college.activity.RecommedAppsActivity;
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

/** The user's own account from the settings tab: sign out, passwords (set, change, forgotten), register (a phone with an account
 * asks whether it is the user's), my name; system notices;
 * the paused service; a complaint from the new-device check; a tapped push; recommended apps. */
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
		// Each test gets a new SysInitInfo built from the shared init data, so a test that only
		// edits a copy of that data leaves the next test unaffected.
		app.setSysInitInfo(new SysInitInfo(StartActions.init()));
		TokenManager.getInstance().setTokenTime(System.currentTimeMillis());
	}

	/** The code screens' resend countdowns run a minute on threads of their own: end them within the test. */
	@After
	public void endCountdowns() throws Exception {
		// Each thread's stack is searched for a frame of Time. The break stops at the first match,
		// so each such thread is interrupted and joined only once, waiting at most a second for it
		// to end.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals(Time.class.getName())) {
					t.interrupt();
					t.join(1000);
					break;
				}
			}
		}
		// Idling the main looper runs whatever the ended countdowns posted, so none of that work
		// lands in the next test.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A user signed in on the server and in the app; password empty for one who signed in by SMS code. */
	@SuppressWarnings("unchecked")
	private Map<String, String> signedIn(String id, String password) throws Exception {
		// For id "401" the phone becomes "139222401" and the token "t401".
		Map<String, String> u = user(id, "139222" + id, password);
		u.put("token", "t" + id);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new java.util.concurrent.ConcurrentHashMap<>())).put("t" + id, id);
		app.setUser(new User(AccountActions.user(u)));
		Prefs.putString(app, "username", u.get("mobile"));
		// The saved password matters: the push test below treats an empty saved password as signed
		// out.
		Prefs.putString(app, "password", password);
		return u;
	}

	/** The screen the activity opened, started with the intent it was given. */
	private static Activity follow(Activity from) throws Exception {
		// The next started intent names the screen class. Building the screen with that same
		// intent keeps its extras, and setup takes it through create, start, resume and visible.
		Intent intent = next(from);
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toast(String text) throws InterruptedException {
		// If the toast still has not shown once waitFor returns, the assert fails the test.
		waitFor(() -> ShadowToast.showedToast(text));
		assertTrue(ShadowToast.showedToast(text));
	}

	@Test
	public void theSettingsTabShowsTheUserAndOpensTheSettings() throws Exception {
		signedIn("401", "pw401");
		FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		main.findViewById(R.id.firstpage_tab_settings).performClick();
		// Idling the main looper runs the work queued by the tab click before the user's name is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("用户401", ((TextView) main.findViewById(R.id.manage_username)).getText().toString());
		main.findViewById(R.id.manage_setting).performClick();
		// next only inspects the started intent here, so SettingsActivity is checked by class name
		// without being built.
		assertEquals(SettingsActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void signingOutEndsTheSessionAndReturnsToSignIn() throws Exception {
		signedIn("402", "pw402");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logout).performClick();
		assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
		// Signing out turns automatic login off locally and removes t402 from the backend's tokens
		// map, so the token no longer maps to a user.
		assertEquals("off", Prefs.getString(settings, "automaticlogin"));
		assertNull(((Map<?, ?>) Backend.state.get("tokens")).get("t402"));
	}

	@Test
	public void aUserWithoutPasswordSetsOneBeforeSigningOut() throws Exception {
		// An empty password stands for a user who signed in by SMS code. For such a user, sign-out
		// leads to the set-password screen first.
		Map<String, String> u = signedIn("403", "");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logout).performClick();
		Activity quit = follow(settings);
		assertEquals(QuitSetPassWordActivity.class, quit.getClass());
		// Five characters are refused with the minimum-length toast. The nine-character password
		// then passes and is written to the backend record u.
		type(quit, R.id.oldpassword, "12345");
		quit.findViewById(R.id.next).performClick();
		toast("密码最少6位");

		type(quit, R.id.oldpassword, "secret403");
		quit.findViewById(R.id.next).performClick();
		assertEquals(LoginActivity.class.getName(), next(quit).getComponent().getClassName());
		// u is read after the request, so this assertion depends on u being the backend's own
		// record rather than a copy of it.
		assertEquals("secret403", u.get("password"));
	}

	@Test
	public void changingThePasswordAsksForTheOldOneFirst() throws Exception {
		Map<String, String> u = signedIn("404", "old404");
		ModifyPswActivity modify = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
		assertEquals("修改密码", ((TextView) modify.findViewById(R.id.text_title)).getText().toString());
		// The first screen takes the old password in restpsw_new1. A wrong one is refused before
		// any new password is asked for.
		type(modify, R.id.restpsw_new1, "wrong404");
		modify.findViewById(R.id.resetpsw_finish).performClick();
		toast("原密码错误");

		type(modify, R.id.restpsw_new1, "old404");
		modify.findViewById(R.id.resetpsw_finish).performClick();
		// Only the correct old password opens the second screen, which takes the new one. That
		// screen closes when done, and both the backend record and the saved password must change.
		Activity set = follow(modify);
		type(set, R.id.restpsw_new1, "new404");
		set.findViewById(R.id.resetpsw_finish).performClick();
		waitFor(set::isFinishing);
		assertEquals("new404", u.get("password"));
		assertEquals("new404", Prefs.getString(set, "password"));
	}

	@Test
	public void aForgottenPasswordIsResetWithAnSmsCodeInThreeSteps() throws Exception {
		// No one is signed in here: the user exists only on the backend, and each step's intent is
		// followed to build the next screen.
		Map<String, String> u = user("405", "13922200405", "lost405");
		ForgetPassword1Activity step1 = Robolectric.buildActivity(ForgetPassword1Activity.class).setup().get();
		type(step1, R.id.phonenumber, "13922200405");
		step1.findViewById(R.id.phonum_next).performClick();
		Activity step2 = follow(step1);
		// The code typed is the one the backend recorded for this phone in AccountActions.sms().
		type(step2, R.id.vertifycode, AccountActions.sms().get("13922200405"));
		step2.findViewById(R.id.vertify_next).performClick();
		Activity step3 = follow(step2);
		type(step3, R.id.restpsw_new1, "found405");
		// Differing entries are refused with the mismatch toast. Matching entries send the user to
		// sign in, with the new password stored.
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
		// The code is requested through the resend control, and the test waits for the backend to
		// record it before typing it.
		verify.findViewById(R.id.again).performClick();
		waitFor(() -> AccountActions.sms().containsKey("13922200406"));
		type(verify, R.id.vertifycode, AccountActions.sms().get("13922200406"));
		verify.findViewById(R.id.vertify_next).performClick();
		Activity password = follow(verify);
		type(password, R.id.restpsw_new1, "reg406pw");
		password.findViewById(R.id.resetpsw_finish).performClick();

		// A new account ends on the personal info screen, signed in with the new phone and with
		// its password stored on the backend.
		assertEquals(PersonalInfoActivity.class.getName(), next(password).getComponent().getClassName());
		User user = app.getCurrentUser();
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
		// After the edit is confirmed the new name shows on this screen at once. The backend
		// record is checked only after the back button closes the screen, which is when the change
		// is saved.
		edit.findViewById(R.id.okbtn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("韩梅梅", ((TextView) info.findViewById(R.id.nickname)).getText().toString());

		info.findViewById(R.id.button_title_left).performClick();
		waitFor(info::isFinishing);
		assertEquals("韩梅梅", u.get("nickname"));
		assertEquals("韩梅梅", app.getCurrentUser().getNickname());
	}

	@Test
	public void systemNoticesListTheUsersOwnAndThoseForEveryone() throws Exception {
		signedIn("408", "pw408");
		// Notices are kept as JSON text in a synchronized list. The first has no uid and so is
		// meant for everyone; the second belongs to user 999 and must stay hidden from user 408.
		List<Object> notices = (List<Object>) Backend.state.computeIfAbsent("account.notices",
				k -> java.util.Collections.synchronizedList(new java.util.ArrayList<>()));
		notices.add(new JSONObject().put("title", "系统升级").put("content", "今晚十点升级").put("create_time", "2026-12-14 10:00:00").toString());
		notices.add(new JSONObject().put("uid", "999").put("title", "别人的通知").put("content", "x").put("create_time", "2026-12-14 10:00:00").toString());

		SystemNoticeActivity list = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
		// Waiting for the shared notice's title means the list has loaded before its content and
		// the other user's notice are checked.
		waitFor(() -> SignInJobsTest.shown(list.getWindow().getDecorView(), "系统升级") != null);
		assertNotNull(SignInJobsTest.shown(list.getWindow().getDecorView(), "今晚十点升级"));
		assertNull(SignInJobsTest.shown(list.getWindow().getDecorView(), "别人的通知"));
	}

	@Test
	public void whileTheServiceIsPausedTheStartShowsThePauseScreen() throws Exception {
		// init() returns the shared start data, so the flag is changed in place. It is put back in
		// finally because later tests build their SysInitInfo from that data.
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
		// The screen is opened as after a sign-in from a new device, with the phone and the
		// account's uid info as extras.
		Activity verify = Robolectric.buildActivity(VerifyAccountActivity.class,
				new Intent(app, VerifyAccountActivity.class).putExtra("user_mobile", "13922200409")
						.putExtra("uidInfo", new UidInfo("409", "用户409", ""))).setup().get();
		verify.findViewById(R.id.button_title_right).performClick();
		Activity complain = follow(verify);
		// An empty complaint is refused with a toast. A filled one closes the screen, and the
		// backend's feedback record must then hold both the phone and the reason.
		complain.findViewById(R.id.advice_submit).performClick();
		toast("请输入申诉理由");

		type(complain, R.id.advice_content, "账号被别人登录了");
		complain.findViewById(R.id.advice_submit).performClick();
		waitFor(complain::isFinishing);
		assertTrue(ShadowToast.showedToast("申诉已提交"));
		String sent = String.valueOf(Backend.state.get("account.feedback"));
		assertTrue(sent.contains("13922200409") && sent.contains("账号被别人登录了"));
	}

	@Test
	public void aTappedPushOpensItsPageForASignedInUserAndSignInOtherwise() throws Exception {
		String body = new JSONObject().put("extra", new JSONObject().put("type", "1").put("url", "http://h5.campus.example/news/1")).toString();
		Intent tapped = new Intent(app, UMPushActivity.class).putExtra("body", body);
		// An empty saved password makes the tap count as signed out, so the intent leads to sign
		// in. After signedIn, the same intent opens the web page with the pushed address passed as
		// weburl.
		Prefs.putString(app, "password", "");
		UMPushActivity signedOut = Robolectric.buildActivity(UMPushActivity.class, tapped).setup().get();
		assertEquals(LoginActivity.class.getName(), next(signedOut).getComponent().getClassName());

		signedIn("410", "pw410");
		UMPushActivity push = Robolectric.buildActivity(UMPushActivity.class, tapped).setup().get();
		Intent page = next(push);
		assertEquals(InfoStreamWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://h5.campus.example/news/1", page.getStringExtra("weburl"));
	}

	@Test
	public void registeringAPhoneThatHasAnAccountAsksWhetherItIsTheUsersAndSignsInIfSo() throws Exception {
		user("412", "13922200412", "pw412");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.loginname, "13922200412");
		register.findViewById(R.id.next).performClick();
		Activity check = follow(register);
		// The check screen shows the name of the account that owns the phone. The mybtn choice
		// then hands the phone to sign in through the hasphone extra.
		assertEquals("用户412", ((TextView) check.findViewById(R.id.nametxt)).getText().toString());
		check.findViewById(R.id.mybtn).performClick();
		Intent login = next(check);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("13922200412", login.getStringExtra("hasphone"));
	}

	@Test
	public void recommendedAppsAreListedAndATapOpensTheirPage() throws Exception {
		RecommedAppsActivity apps = Robolectric.buildActivity(RecommedAppsActivity.class).setup().get();
		waitFor(() -> SignInJobsTest.shown(apps.getWindow().getDecorView(), "团队日历") != null);
		android.widget.ListView list = apps.findViewById(R.id.listview);
		// Tapping the first row starts a view intent for that app's page rather than a screen of
		// this app.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent page = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://apps.example/calendar", page.getDataString());
	}

	@Test
	public void aDownloadedUpgradeGoesToTheSystemsInstallerNotToTheApp() throws Exception {
		// The file and the prefs describe an already downloaded package of the version that the
		// init data below demands.
		java.io.File apk = new java.io.File(app.getFilesDir(), "college_9.1.apk");
		java.nio.file.Files.write(apk.toPath(), "package 9.1".getBytes("UTF-8"));
		Prefs.putString(app, "loadversion", "9.1");
		Prefs.putString(app, "saveappdir", apk.getParent());
		Prefs.putString(app, "saveappname", apk.getName());
		// The init data is copied through its text before the version and the must-update flag are
		// added, so the shared StartActions.init() object is left unchanged.
		app.setSysInitInfo(new SysInitInfo(new JSONObject(StartActions.init().toString()).put("android_version", "9.1").put("sys_must_update", "1")));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent install = shadowOf(login).getNextStartedActivity();
		// The intent carries the package-archive type, and no activity of this app resolves it, so
		// it can only go to the system's installer.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertNull(app.getPackageManager().resolveActivity(install, 0));
		// a document opened with the app still comes to it
		Intent pdf = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(new java.io.File("/sdcard/plan.pdf")), "application/pdf");
		// A PDF view intent still resolves to FileDealActivity, which shows the app does take
		// documents, just not packages.
		assertEquals(org.lanvavo.college.activity.FileDealActivity.class.getName(), app.getPackageManager().resolveActivity(pdf, 0).activityInfo.name);
	}

	@Test
	public void signedInOnAnotherDeviceTheNoticeOffersToLeaveOrSignInAgain() throws Exception {
		signedIn("413", "pw413");
		// the IM listener is made once a JVM, with the first test's application: make it with this one's
		java.lang.reflect.Field once = org.lanvavo.college.rongIM.RongCloudEvent.class.getDeclaredField("mRongCloudInstance");
		once.setAccessible(true);
		once.set(null, null);
		org.lanvavo.college.rongIM.RongCloudEvent.init(app);
		// Being kicked offline starts the offline notice from the application rather than from an
		// activity, so the intent is read from the app's shadow.
		io.rong.imlib.RongIMClient.getInstance().kickedOffline();
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(OffLineDialogActivity.class.getName(), notice.getComponent().getClassName());
		Activity offline = Robolectric.buildActivity(OffLineDialogActivity.class, notice).setup().get();
		// button_2 closes the notice and leaves the client connected. button_1, tapped on a fresh
		// notice, sends the user to sign in again with automatic login off.
		offline.findViewById(R.id.button_2).performClick();
		assertTrue(offline.isFinishing());
		assertEquals(io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
				io.rong.imlib.RongIMClient.getInstance().getCurrentConnectionStatus());

		offline = Robolectric.buildActivity(OffLineDialogActivity.class, notice).setup().get();
		offline.findViewById(R.id.button_1).performClick();
		assertEquals(LoginActivity.class.getName(), next(offline).getComponent().getClassName());
		assertEquals("off", Prefs.getString(offline, "automaticlogin"));
		// Logging the client out leaves the shared client disconnected once this test ends.
		io.rong.imlib.RongIMClient.getInstance().logout();
	}

	/** The code screen as account and security opens it: ask for a code to TO, type it, go on. */
	private static Activity verified(Activity verify, String to) throws Exception {
		// The code is requested through the resend control and typed only after the backend has
		// recorded it for TO. The activity is returned so the caller can wait for it to close.
		verify.findViewById(R.id.again).performClick();
		waitFor(() -> AccountActions.sms().containsKey(to));
		type(verify, R.id.vertifycode, AccountActions.sms().get(to));
		verify.findViewById(R.id.vertify_next).performClick();
		return verify;
	}

	@Test
	public void anEmailIsBoundWithTheCodeSentToIt() throws Exception {
		Map<String, String> u = signedIn("414", "pw414");
		AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		manage.findViewById(R.id.account_email_lay).performClick();
		Activity bind = follow(manage);
		type(bind, R.id.phonenumber, "mail414.example");
		bind.findViewById(R.id.phonum_next).performClick();
		// The format check answers at once, so this toast is asserted without waiting.
		assertTrue(ShadowToast.showedToast("邮箱格式不正确"));

		type(bind, R.id.phonenumber, "u414@mail.example");
		bind.findViewById(R.id.phonum_next).performClick();
		Activity verify = verified(follow(bind), "u414@mail.example");
		waitFor(verify::isFinishing);
		assertEquals("u414@mail.example", u.get("email"));
	}

	@Test
	public void aPhoneIsBoundWithTheCodeSentToIt() throws Exception {
		Map<String, String> u = signedIn("418", "pw418");
		Activity bind = Robolectric.buildActivity(org.lanvavo.college.activity.Bind1Activity.class,
				new Intent(app, org.lanvavo.college.activity.Bind1Activity.class).putExtra("type", "1")).setup().get();
		type(bind, R.id.phonenumber, "13922233418");
		bind.findViewById(R.id.phonum_next).performClick();
		Activity code = follow(bind);
		// The code is read without waiting, so this relies on the bind screen's next button having
		// already recorded it on the backend.
		type(code, R.id.vertifycode, AccountActions.sms().get("13922233418"));
		code.findViewById(R.id.vertify_next).performClick();
		waitFor(code::isFinishing);
		// Type "1" binds a phone: the number is stored under bind_1, and the email stays empty.
		assertEquals("13922233418", u.get("bind_1"));
		assertEquals("", u.get("email"));
	}

	@Test
	public void thePhoneNumberIsChangedAfterTheOldOneAndTheNewOnesCode() throws Exception {
		Map<String, String> u = signedIn("415", "pw415");
		// The record's phone is set to what the old-number screen must accept. A different number
		// is then refused with a toast.
		u.put("mobile", "13922200415");
		AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		manage.findViewById(R.id.account_phone_lay).performClick();
		Activity old = follow(manage);
		type(old, R.id.phonenumber, "13900000000");
		old.findViewById(R.id.phonum_next).performClick();
		toast("手机号不正确");

		type(old, R.id.phonenumber, "13922200415");
		old.findViewById(R.id.phonum_next).performClick();
		Activity fresh = follow(old);
		type(fresh, R.id.loginname, "13922211415");
		fresh.findViewById(R.id.next).performClick();
		verified(follow(fresh), "13922211415");
		// The new number reaches the backend only after its code is checked, so the test waits for
		// the record to change.
		waitFor(() -> "13922211415".equals(u.get("mobile")));
		assertEquals("13922211415", u.get("mobile"));
	}

	@Test
	public void onAPhoneThatStopsAppsInTheBackgroundHelpOpensItsMessageSettings() throws Exception {
		signedIn("416", "pw416");
		// The manufacturer is set before the main screen is built, and it selects the help text
		// shown for that kind of phone.
		org.robolectric.shadows.ShadowBuild.setManufacturer("oppo");
		FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		main.findViewById(R.id.firstpage_tab_settings).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.manage_help).performClick();
		Activity help = follow(main);
		assertEquals(PhoneMsgSetActivity.class, help.getClass());
		assertTrue(((TextView) help.findViewById(R.id.phone_info)).getText().toString().startsWith("由于OPPO手机"));
		// notifications are allowed: no fourth row
		assertEquals(android.view.View.GONE, help.findViewById(R.id.set_lay_4).getVisibility());
	}

	/** From where a QQ sign-in the server doesn't know hands over (LoginActivity, request 275 failed): the phone has an
	 * account, the user says it is his and binds the QQ account to it with its password. */
	@Test
	public void aThirdPartyAccountIsBoundToTheAccountOfThePhoneWithItsPassword() throws Exception {
		// The extras open registration as the binding of a third-party sign-in with the given
		// openid. Because the phone already has an account, the flow goes through the owner check
		// to a password screen.
		Map<String, String> u = user("417", "13922200417", "pw417pw");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)
				.putExtra("type", "bind").putExtra("openid", "qq417").putExtra("lastlogintype", "QQ")).setup().get();
		type(register, R.id.loginname, "13922200417");
		register.findViewById(R.id.next).performClick();
		Activity check = follow(register);
		check.findViewById(R.id.mybtn).performClick();
		Activity bind = follow(check);
		type(bind, R.id.restpsw_new1, "wrong417");
		bind.findViewById(R.id.resetpsw_finish).performClick();
		// A wrong password is refused. The right one stores the openid under bind_ plus the
		// sign-in type, keeps that type in Prefs and opens the main screen.
		toast("用户名或密码错误");

		type(bind, R.id.restpsw_new1, "pw417pw");
		bind.findViewById(R.id.resetpsw_finish).performClick();
		assertEquals(FirstPageActivity.class.getName(), next(bind).getComponent().getClassName());
		assertEquals("qq417", u.get("bind_QQ"));
		assertEquals("QQ", Prefs.getString(bind, "lastlogintype"));
	}

	/** Tips: a shake on a web page of the college (its home, as a subject's buy area opens it) shows the page's parameters. */
	@Test
	public void shakingTheCollegesWebPageShowsItsParametersAsATip() throws Exception {
		signedIn("418", "pw418");
		Prefs.putInt(app, "school_lable_418", 2); // the server said the user has no labels yet
		// The accelerometer is added before the home page is built so the page can find it. The
		// event's second reading, 25, is far above gravity's 9.8.
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Activity home = Robolectric.buildActivity(org.lanvavo.college.activity.SchoolHomePageActivity.class).setup().get();
		shadowOf(sensors).sendSensorEventToListeners(
				org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[] {3f, 25f, 9.8f}).build());
		// The tip screen is built from the intent that the shake started, and it must carry the
		// web-parameter title.
		Intent tip = shadowOf(home).getNextStartedActivity();
		assertEquals(org.lanvavo.college.activity.TipActivity.class.getName(), tip.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(org.lanvavo.college.activity.TipActivity.class, tip).setup().get();
		assertEquals("网页参数信息", ((TextView) shown.findViewById(R.id.text_title)).getText().toString());
	}
}
