package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.service.PunchSignService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

/**
 * The attendance punch as the team home opens it: the team's rule is made and read, the user is
 * located and the place named, a punch is kept by the sign service, and a second one at once is refused. And the
 * automatic punch: the phone joining the Wi-Fi of a rule's place has the sign service punch on duty by itself. And the
 * punch reminder: its alarm rings the reminder's receiver, whose notification opens the rule's clock-in page; a day's
 * reminders each ring once, counting to the time each is for.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchTest {

	@After
	public void away() {
		Signed.nowhere();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void punchesOnceAndRefusesASecondPunchWithinTenSeconds() throws Exception {
		DingdingApplication app = Signed.in("7301", "Han Mei");
		Intent open = new Intent(app, AttendanceSignActionActivity.class).putExtra("group_id", "4100").putExtra("from", 1);
		AttendanceSignActionActivity a = Robolectric.buildActivity(AttendanceSignActionActivity.class, open).setup().get();
		TextView address = a.findViewById(R.id.addresstxt);
		TextView punchTitle = a.findViewById(R.id.punch_title);
		Signed.waitFor(() -> address.getText().toString().endsWith("1 Lakeside Road") && punchTitle.getText().length() > 0);

		a.findViewById(R.id.qiandaolay).performClick();
		TextView count = a.findViewById(R.id.count_sign);
		Signed.waitFor(() -> count.getText().toString().contains("1"));
		Map<String, JSONObject> punches = (Map<String, JSONObject>) Backend.state.get("attendance.punches");
		JSONObject punch = null;
		for (Map.Entry<String, JSONObject> e : punches.entrySet()) {
			punch = e.getKey().startsWith("7301/") ? e.getValue() : punch;
		}
		assertEquals("30.27415", punch.getString("latitude"));
		assertTrue(punch.getString("caption").endsWith("1 Lakeside Road"));

		a.findViewById(R.id.qiandaolay).performClick();
		assertTrue(ShadowToast.showedToast("10秒内不可连续打卡哟~"));
	}

	/** A punch on a rule the server no longer holds ends: the user is told, and the sign service stops for the next punch. */
	@Test
	public void aPunchOnARuleTheServerDoesNotHoldEndsAsFailed() throws Exception {
		DingdingApplication app = Signed.in("7302", "Han Mei");
		PunchSignService.startPunch(app, "7302", "4199");
		ServiceController<PunchSignService> sign = Robolectric.buildService(PunchSignService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Signed.waitFor(() -> ShadowToast.showedToast("打卡失败"));
		assertTrue(shadowOf(sign.get()).isStoppedBySelf());
	}

	/**
	 * A punch on a day with nothing to punch, or on a rule an admin deleted, ends and says so, and the screen it began on
	 * is free again: its spinner goes and the sign service stops for the next punch.
	 */
	@Test
	public void aPunchWithNothingToPunchOrOnADeletedRuleEndsAndLeavesNoSpinner() throws Exception {
		DingdingApplication app = Signed.in("7303", "Han Mei");
		JSONObject noPunches = new JSONObject().put("schedule_deleted", "0").put("schedule_enabled", "1").put("participant_status", 1)
				.put("work_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("list", new JSONArray());
		try {
			for (JSONObject detail : new JSONObject[] {noPunches, new JSONObject().put("schedule_deleted", "1")}) {
				Backend.on("taskDetail", r -> Backend.json("errcode", 0, "data", detail));
				Robolectric.buildActivity(org.lanvavo.college.activity.AboutActivity.class).setup();
				PunchSignService.startPunch(app, "7303", "4198");
				ServiceController<PunchSignService> sign = Robolectric.buildService(PunchSignService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
				Signed.waitFor(() -> shadowOf(sign.get()).isStoppedBySelf());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
			assertTrue(ShadowToast.showedToast("打卡失败"));
			assertEquals(AttErrorDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			backend.AttendanceActions.install();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void joiningTheWiFiOfARulesPlacePunchesOnDutyByItself() throws Exception {
		DingdingApplication app = Signed.in("7340", "Lu Yan");
		String task = String.valueOf(Signed.post("http://api.example/settings/schedule/sysCreateScheduleTask", "team_id=4440")
				.getJSONObject("data").getInt("task_id"));
		// the rule, as its settings page saved it: at the office park, on its Wi-Fi, on duty this minute
		((Map<String, Object>) Backend.state.computeIfAbsent("attendance.places", k -> new ConcurrentHashMap<>())).put(task,
				new JSONArray().put(new JSONObject().put("caption", "Lakeside Office Park").put("latitude", "30.27410").put("longitude", "120.15510")
						.put("scope", "3").put("wifi", new JSONArray().put(new JSONObject().put("ssid", "Lakeside-Office").put("mac", "AA:BB:CC:DD:EE:01")))));
		String soon = new SimpleDateFormat("HH:mm").format(new Date());
		((Map<String, Object>) Backend.state.computeIfAbsent("attendance.hours", k -> new ConcurrentHashMap<>())).put(task, new String[] {soon, "23:59"});

		ServiceController<AutoPunchService> auto = Robolectric.buildService(AutoPunchService.class).create();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Lakeside-Office");
		shadowOf(wifi).setBSSID("AA:BB:CC:DD:EE:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_BSSID, "AA:BB:CC:DD:EE:01")
				.putExtra(WifiManager.EXTRA_WIFI_INFO, wifi).putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		Signed.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent punch = shadowOf(app).getNextStartedService();
		assertTrue(punch.getBooleanExtra("isautopunch", false));
		Robolectric.buildService(PunchSignService.class, punch).create().startCommand(0, 1);
		Map<String, JSONObject> punches = (Map<String, JSONObject>) Backend.state.computeIfAbsent("attendance.punches", k -> new ConcurrentHashMap<>());
		String onDuty = "7340/" + task + "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/0";
		Signed.waitFor(() -> punches.containsKey(onDuty));
		assertTrue(punches.get(onDuty).getString("ssid").contains("Lakeside-Office"));
		auto.destroy();
		((Map<String, Object>) Backend.state.get("attendance.places")).remove(task);
		((Map<String, Object>) Backend.state.get("attendance.hours")).remove(task);
	}

	@Test
	public void thePunchReminderRingsAndItsNotificationOpensTheRulesClockIn() throws Exception {
		DingdingApplication app = Signed.in("7350", "Qin Yu");
		// the server's list of the user's reminders (its command through the IM cloud): the alarm is set for the one due
		app.setAttendanceAlarms("[{\"id\":\"5\",\"date\":\"2099-01-01 08:50:00\",\"schedule\":\"09:00-18:00\",\"txt1\":\"上班打卡\","
				+ "\"enabled\":true,\"team_id\":\"4450\"}]");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-01-01 08:50:00").getTime(), due.getTriggerAtMs());
		alarms.fireAlarm(due);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertTrue(shadowOf(shown).getContentText().toString().startsWith("还有10分钟就要上班啦")); // 08:50 for work at 09:00
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(AttendanceManagementActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5", open.getStringExtra("id"));
		assertEquals(9, open.getIntExtra("sign_type", 0));
	}

	@Test
	public void twoRemindersEachRingOnceAndCountToTheTimeTheyAreFor() throws Exception {
		DingdingApplication app = Signed.in("7351", "Qin Yu");
		app.setAttendanceAlarms("[{\"id\":\"6\",\"date\":\"2099-01-01 07:40:00\",\"schedule\":\"08:05-17:20\",\"txt1\":\"上班打卡\",\"enabled\":true,\"team_id\":\"4450\"},"
				+ "{\"id\":\"7\",\"date\":\"2099-01-01 17:10:00\",\"schedule\":\"08:05-17:20\",\"txt1\":\"下班打卡\",\"enabled\":true,\"team_id\":\"4450\"}]");
		// each alarm that rings says what it is for, until no alarm is left (a third ring would be one again)
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		java.util.List<String> said = new java.util.ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm(); due != null && said.size() < 3; due = alarms.peekNextScheduledAlarm()) {
			alarms.fireAlarm(due);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
			said.add(new SimpleDateFormat("HH:mm").format(new Date(due.getTriggerAtMs())) + " " + shadowOf(shown).getContentText());
		}
		assertEquals(java.util.Arrays.asList("07:40 还有25分钟就要上班啦，请记得打卡哟~", "17:10 还有10分钟就要上班啦，请记得打卡哟~"), said);
	}
}
