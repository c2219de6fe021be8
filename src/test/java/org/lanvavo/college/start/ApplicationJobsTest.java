/*
 * Calls DingdingApplication's own jobs directly and checks what they leave behind. Reminders are
 * checked on the AlarmManager through ShadowAlarmManager, pushed attendance clocks in their local
 * store, locating through its broadcast and kept position, and group and member lists in the local
 * databases. The Backend is started once for the class. signIn only sets the current User, so a
 * test whose job calls the server also registers the token in Backend.state. waitFor pumps the
 * main looper while the jobs' background work finishes.
 */
package org.lanvavo.college.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.AttendanceClockDBClient;
import org.lanvavo.college.db.ChangUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.WorkNoticeDBClient;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkNotice;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.AccountActions;
import backend.Backend;

/** The application's own jobs: reminders on the alarm clock, locating, and the groups and members it keeps. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationJobsTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started once here and shared by every test in the class, so state put into Backend.state
		// by one test stays visible to the next.
		Backend.start();
	}

	/**
	 * Up to 200 rounds of a 25 ms sleep and 25 ms of looper time, about 5 s. It returns without
	 * failing on timeout, and the assertions catch that.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	/**
	 * The username is "139000" followed by the id, so "911" gives "13900911".
	 */
	private static DingdingApplication signIn(String id, String token) throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", id).put("username", "139000" + id).put("token", token)));
		return app;
	}

	@Test
	public void theNearestReminderIsOnTheAlarmClockUntilItIsCancelled() throws Exception {
		DingdingApplication app = signIn("911", "t911");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Three notices: 31 at one hour past soon, 32 at soon, and 33 one hour before now, which
		// is already past. The alarm must go to 32, the nearest one still ahead, and skip 33.
		long soon = System.currentTimeMillis() + 3600000L;
		WorkNoticeDBClient notices = WorkNoticeDBClient.get(app, "911");
		notices.insert(new WorkNotice("31", "1", "投票截止", format.format(new Date(soon + 3600000L)), "12"), "911");
		notices.insert(new WorkNotice("32", "1", "周报", format.format(new Date(soon)), "5"), "911");
		notices.insert(new WorkNotice("33", "1", "已过", format.format(new Date(soon - 7200000L)), "5"), "911");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		app.loadandsetAlarm();
		ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
		assertNotNull(next);
		// The stored dates keep whole seconds only, so the trigger loses soon's milliseconds.
		// Comparing in seconds, for example 1700000123456 against 1700000123000, both give
		// 1700000123.
		assertEquals(soon / 1000, next.getTriggerAtMs() / 1000);
		Intent fired = shadowOf(next.operation).getSavedIntent();
		assertEquals("32", fired.getStringExtra("workinfo_id"));
		assertEquals("周报", fired.getStringExtra("workinfo_content"));

		// With 32 cancelled the next alarm is 31. Once 31 is removed nothing is left, because 33
		// lies in the past.
		app.canceloneAlarm("32", "5");
		next = alarms.getNextScheduledAlarm();
		assertEquals("31", shadowOf(next.operation).getSavedIntent().getStringExtra("workinfo_id"));
		app.removetaskafter("31");
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void pushedClockListIsStoredAndItsNextReminderSet() throws Exception {
		DingdingApplication app = signIn("916", "t916");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 41 is due at soon plus one hour, 42 at soon (now plus 30 minutes) and 43 ten minutes
		// before soon. 43 is the earliest but is disabled, so all three are stored while the alarm
		// goes to 42.
		long soon = System.currentTimeMillis() + 1800000L;
		String clocks = new org.json.JSONArray()
				.put(new JSONObject().put("id", "41").put("date", format.format(new Date(soon + 3600000L))).put("enabled", "1").put("team_id", "7001"))
				.put(new JSONObject().put("id", "42").put("date", format.format(new Date(soon))).put("enabled", "1").put("team_id", "7001"))
				.put(new JSONObject().put("id", "43").put("date", format.format(new Date(soon - 600000L))).put("enabled", "0").put("team_id", "7001"))
				.toString();

		app.setAttendanceAlarms(clocks);

		assertEquals(3, AttendanceClockDBClient.get(app, "916").select("916").size());
		ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(soon / 1000, next.getTriggerAtMs() / 1000);
		assertEquals("42", shadowOf(next.operation).getSavedIntent().getStringExtra("id"));
	}

	@Test
	public void locatingKeepsThePositionOfTheRunAndSaysSo() throws Exception {
		DingdingApplication app = signIn("912", "t912");
		List<Boolean> told = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent.getBooleanExtra("success", false));
			}
		}, new IntentFilter("org.lanvavo.college.location"));
		// With no latitude property the first run fails and broadcasts false. maybegetlocation
		// stays true until a run keeps a position.
		System.clearProperty("location.latitude");
		app.nowgetlocation();
		waitFor(() -> told.size() == 1);
		assertEquals(Arrays.asList(false), told);
		assertTrue(app.maybegetlocation());

		System.setProperty("location.latitude", "31.2304");
		System.setProperty("location.longitude", "121.4737");
		try {
			app.nowgetlocation();
			waitFor(() -> told.size() == 2);
		} finally {
			// The properties are cleared in finally so a failing wait doesn't leave a position for
			// other tests.
			System.clearProperty("location.latitude");
			System.clearProperty("location.longitude");
		}
		assertEquals(Arrays.asList(false, true), told);
		assertEquals(31.2304, Double.parseDouble(app.getPosition().getLat()), 1e-6);
		assertEquals(121.4737, Double.parseDouble(app.getPosition().getLng()), 1e-6);
		assertFalse(app.maybegetlocation());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void myGroupsAndTheirMembersAreFetchedIntoTheLocalStores() throws Exception {
		for (String id : new String[]{"913", "914", "915"}) {
			Map<String, String> u = new ConcurrentHashMap<>();
			u.put("id", id);
			u.put("nickname", "用户" + id);
			u.put("mobile", "139000" + id);
			AccountActions.users().put(id, u);
		}
		Map<String, String> team = new HashMap<>();
		team.put("group_name", "研发组");
		team.put("group_type", "0");
		((Map<String, Map<String, String>>) Backend.state.computeIfAbsent("teams.groups", k -> new ConcurrentHashMap<>())).put("7001", team);
		// The same map object was already stored under 7001, so this id also lands in the stored
		// team. other is a copy with its own id and name.
		team.put("id", "7001");
		Map<String, String> other = new HashMap<>(team);
		other.put("id", "7002");
		other.put("group_name", "别人的组");
		((Map<String, Map<String, String>>) Backend.state.get("teams.groups")).put("7002", other);
		Map<String, List<String>> members = (Map<String, List<String>>) Backend.state.computeIfAbsent("teams.members", k -> new ConcurrentHashMap<>());
		// 913 and 914 belong to 7001 and 915 only to 7002. The group and member fetch must
		// therefore bring back exactly two members and leave 915 out.
		members.put("7001", new ArrayList<>(Arrays.asList("913", "914")));
		members.put("7002", new ArrayList<>(Arrays.asList("915")));
		AccountActions.users().get("913").put("token", "t913");
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t913", "913");
		DingdingApplication app = signIn("913", "t913");
		List<String> told = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent.getAction());
			}
		};
		IntentFilter filter = new IntentFilter("org.lanvavo.college.mygrouplist");
		filter.addAction("org.lanvavo.college.alluserlist");
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

		app.join_group_after("7001");
		// The flag is already set when join_group_after returns, before any answer has arrived.
		assertTrue(app.isGettingGroup());
		// Two broadcasts are expected, one for the group list and one for the all-user list. Both
		// flags must be clear afterwards.
		waitFor(() -> told.size() == 2);

		assertFalse(app.isGettingGroup() || app.isGettingUser());
		assertEquals(1, GroupListDBClient.get(app).select("913").size());
		assertEquals("研发组", GroupListDBClient.get(app).select("913").get(0).getNickname());
		assertEquals(2, AllUserDBClient.get(app, "913").getGroupUers("913", "7001").size());
		// 915 is only in 7002, a group 913 never joined, so no record for 915 may be kept.
		assertNull(AllUserDBClient.get(app, "913").getOnesUer("913", "915"));
	}

	@Test
	public void aPickedPersonIsACommonContactUntilTakenOff() throws Exception {
		DingdingApplication app = signIn("917", "t917");
		// The person must already be in the all-user store, since save_work_chang_db is given only
		// the uid.
		AllUserDBClient.get(app, "917").insert(new OneUser(new JSONObject()
				.put("uid", "918").put("nickname", "韩梅梅").put("workgroup_id", "7001")), "917");

		app.save_work_chang_db("918");
		assertEquals(1, ChangUserDBClient.get(app, "917").select("917").size());

		app.delete_work_chang_db("918");
		// Once the last common contact is removed, select returns null rather than an empty list.
		assertNull(ChangUserDBClient.get(app, "917").select("917"));
	}
}
