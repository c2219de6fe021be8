/*
 * Calls AttendanceManagementActivity's JS bridge directly, with the JSON a page would send and a
 * _dscbstub naming the page's callback. A bridge call either starts a picker or preview activity
 * for a result, or answers by evaluating script that begins with that callback name. In the first
 * case the test rebuilds the started activity from the captured intent and drives it by hand, then
 * reads its result or the punches Backend keeps. All positions are relative to the coordinates
 * that Signed.in puts in system properties, which the after-hook clears.
 */
package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Map;

import backend.Backend;

import wendu.dsbridge.DWebView;

/**
 * A team's attendance rule page asking the app for the rule's place (the page's call over the JS bridge):
 * the place picker lists "any place" and the places around the user, and the one chosen is handed back. And the page
 * previewing its places: how far each is, the Wi-Fi networks a place accepts, and a punch only on one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class RulePlaceTest {

	@After
	public void away() {
		Signed.nowhere();
	}

	@Test
	public void theRulePageGetsThePlaceChosenAroundTheUser() throws Exception {
		DingdingApplication app = Signed.in("7308", "Zhao Min");
		Intent open = new Intent(app, AttendanceManagementActivity.class).putExtra("team_id", "4400").putExtra("sign_type", 12);
		AttendanceManagementActivity page = Robolectric.buildActivity(AttendanceManagementActivity.class, open).setup().get();
		DWebView web = page.findViewById(R.id.webview);
		// The category value is passed on unchanged, and the picker's intent is checked for it.
		// The empty location object means no place is chosen yet.
		JSONObject call = new JSONObject().put("parameter", new JSONObject().put("isOpen", "1").put("category", "16")
				.put("workAttendanceLocation", new JSONObject())).put("_dscbstub", "cb");
		((DWebView.Bridge) shadowOf(web).getJavascriptInterface(DWebView.BRIDGE_NAME)).call("h5workAttendanceLocation", call.toString());

		// The bridge starts the picker for a result, so the intent comes from the for-result queue
		// and not from getNextStartedActivity.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("16", pick.getStringExtra("category"));
		AttendanceLocationActivity picker = Robolectric.buildActivity(AttendanceLocationActivity.class, pick).setup().get();
		ListView places = picker.findViewById(R.id.listview);
		// The nearby places arrive after a search, so waiting for more than two rows makes sure
		// real places follow the leading rows before any row is clicked.
		Signed.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 2);
		places.performItemClick(null, 0, 0); // "any place" comes first for a rule
		picker.findViewById(R.id.button_title_right).performClick();
		assertEquals("free", shadowOf(picker).getResultIntent().getStringExtra("type"));

		// A fresh picker is built from the same intent, so the place branch is checked without the
		// selection the first picker kept.
		picker = Robolectric.buildActivity(AttendanceLocationActivity.class, pick).setup().get();
		ListView around = picker.findViewById(R.id.listview);
		Signed.waitFor(() -> around.getAdapter() != null && around.getAdapter().getCount() > 2);
		// Position 1 is the first place after "any place". The returned latitude is only checked
		// to within 0.01 of 30.27, so any place near the signed-in position at 30.27415 passes.
		around.performItemClick(around.getAdapter().getView(1, null, around), 1, 1);
		picker.findViewById(R.id.button_title_right).performClick();
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("location", chosen.getStringExtra("type"));
		assertEquals(30.27, Double.parseDouble(chosen.getStringExtra("save_lat")), 0.01);
	}

	@Test
	public void theRulePagePreviewsItsPlacesAndTheirWiFiAndThePunchNeedsThePlacesWiFi() throws Exception {
		DingdingApplication app = Signed.in("7330", "Xu Lan");
		// The task is created on the server first because its id is part of the key under which
		// the punch is looked up at the end.
		String task = String.valueOf(Signed.post("http://api.example/settings/schedule/sysCreateScheduleTask", "team_id=4430")
				.getJSONObject("data").getInt("task_id"));
		Intent open = new Intent(app, AttendanceManagementActivity.class).putExtra("team_id", "4430").putExtra("id", task).putExtra("sign_type", 12);
		AttendanceManagementActivity page = Robolectric.buildActivity(AttendanceManagementActivity.class, open).setup().get();
		// The office is 0.00005 degrees in latitude and 0.00005 in longitude from the signed-in
		// position. That is about 5.5 m and 4.8 m, so about 7 m in all, which shows as 0.01km at
		// two decimals.
		JSONObject office = new JSONObject().put("caption", "Lakeside Office Park").put("latitude", "30.27410").put("longitude", "120.15510")
				.put("scope", "3").put("wifi", new JSONArray().put(new JSONObject().put("ssid", "Lakeside-Office").put("mac", "AA:BB:CC:DD:EE:01")));
		JSONObject call = new JSONObject().put("type", "map").put("locations", new JSONArray().put(office)).put("_dscbstub", "cb");
		((DWebView.Bridge) shadowOf((DWebView) page.findViewById(R.id.webview)).getJavascriptInterface(DWebView.BRIDGE_NAME))
				.call("previewAttendanceScope", call.toString());

		// in range but not on the place's Wi-Fi: no punch, the Wi-Fi preview lists the network the place accepts
		AttendancePreviewLocationActivity preview = Robolectric.buildActivity(AttendancePreviewLocationActivity.class,
				shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
		ListView places = preview.findViewById(R.id.listview);
		View connect = preview.findViewById(R.id.connect_wifi);
		// The connect view is shown only after the device's Wi-Fi has been checked against the
		// place, so this wait confirms the off-network state before any punch is tried.
		Signed.waitFor(() -> places.getAdapter() != null && connect.isShown());
		assertEquals("0.01km", ((TextView) places.getAdapter().getView(0, null, places).findViewById(R.id.distance)).getText().toString());
		connect.performClick();
		AttendancePreviewWiFiActivity wifis = Robolectric.buildActivity(AttendancePreviewWiFiActivity.class, shadowOf(preview).getNextStartedActivity())
				.setup().get();
		ListView rows = wifis.findViewById(R.id.listview);
		assertEquals("AA:BB:CC:DD:EE:01", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.wifi_mac)).getText().toString());

		// on the place's Wi-Fi the place's row (chosen again: the check reads the Wi-Fi read before) shows the punch, which is kept
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The BSSID is given in lower case while the place lists it in upper case, so the punch
		// appearing proves the match ignores case.
		shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:01");
		shadowOf((WifiManager) preview.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		places.performItemClick(null, 0, 0);
		// Draining the main looper between the two clicks lets the first click's Wi-Fi read
		// finish, so the second click checks against the new connection.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		places.performItemClick(null, 0, 0);
		View punch = preview.findViewById(R.id.punch_layout);
		Signed.waitFor(punch::isShown);
		punch.performClick();
		// Punches are keyed as user/task/date/0, with the date from the test's own clock, so the
		// check assumes the punch and the lookup fall on the same day.
		Signed.waitFor(() -> Backend.state.get("attendance.punches") != null && ((Map<?, ?>) Backend.state.get("attendance.punches"))
				.containsKey("7330/" + task + "/" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "/0"));
	}

	@Test
	public void aPlaceWithoutCoordinatesPutsNoPunchInRange() throws Exception {
		DingdingApplication app = Signed.in("7331", "Qin Yu");
		Intent open = new Intent(app, AttendanceManagementActivity.class).putExtra("team_id", "4431").putExtra("sign_type", 12);
		AttendanceManagementActivity page = Robolectric.buildActivity(AttendanceManagementActivity.class, open).setup().get();
		DWebView web = page.findViewById(R.id.webview);
		// This location has a caption and a scope but no latitude or longitude, so no distance
		// from the user can be measured.
		JSONObject call = new JSONObject().put("locations", new JSONArray().put(new JSONObject().put("caption", "Head Office").put("scope", "3")))
				.put("_dscbstub", "cb");
		((DWebView.Bridge) shadowOf(web).getJavascriptInterface(DWebView.BRIDGE_NAME)).call("isInAttendanceScope", call.toString());
		// The answer is script of the form window.cb(...), where cb is the _dscbstub name. The
		// backslashes are stripped because the JSON comes escaped inside that script.
		Signed.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("window.cb("));
		String answer = shadowOf(web).getLastEvaluatedJavascript().replace("\\", "");
		assertTrue(answer, answer.contains("\"inscope\":\"0\""));
	}
}
