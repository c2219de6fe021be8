/*
 * Robolectric tests of the attendance-record screens, run against the in-process backend. Each
 * test signs a user in with Signed.in and seeds Backend.state, either through the schedule
 * endpoints or by adding maps and lists directly. It then builds the screen with the intent the
 * app would use and waits with Signed.waitFor for the asynchronous result. Results are read from
 * views, from toasts, or from what the backend recorded, such as the entries under
 * attendance.exports. Every test here uses user and team ids that no other test in the file uses,
 * since Backend.state is shared and its lists are appended to.
 */
package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ExportActivity;
import org.lanvavo.college.activity.ExportSignActivity;
import org.lanvavo.college.activity.GroupQianSetActivity;
import org.lanvavo.college.activity.QianDaoHisActivity;
import org.lanvavo.college.activity.SearchQiandaoActivity;
import org.lanvavo.college.activity.StoreSignActivity;
import org.lanvavo.college.activity.WorkStoreActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

/** What is kept of check-ins and punches: the saved attendance days, the check-in search, the export by mail, the group's setting. */
@RunWith(RobolectricTestRunner.class)
public class CheckInRecordsTest {

	/**
	 * Runs after every test; Signed.nowhere is the same call CheckInTest makes before opening a
	 * check-in whose locating must fail, so no test begins with the location an earlier one left.
	 */
	@After
	public void away() {
		Signed.nowhere();
	}

	/** A rule made for the team, and a punch of the user against it; the rule's id. */
	private static int punched(String team, String user) throws Exception {
		// The rule is created first because the punch must name its task_id, which is read from
		// the response's data object.
		int task = Signed.post("http://sign.example/settings/schedule/sysCreateScheduleTask", "team_id=" + team).getJSONObject("data").getInt("task_id");
		Signed.post("http://sign.example/settings/schedule/punch", "task_id=" + task + "&user_id=" + user + "&latitude=30.27415&longitude=120.15505");
		return task;
	}

	@Test
	public void theSavedAttendanceListsTheDaysOnePunched() throws Exception {
		Signed.in("7320", "Zhao Min");
		punched("4500", "7320");
		WorkStoreActivity store = Robolectric.buildActivity(WorkStoreActivity.class).setup().get();
		// The saved-attendance screen is opened from the intent WorkStoreActivity itself starts,
		// so the test gets whatever extras the app passes.
		store.findViewById(R.id.sign_store_lay).performClick();
		Intent open = shadowOf(store).getNextStartedActivity();
		StoreSignActivity a = Robolectric.buildActivity(StoreSignActivity.class, open).setup().get();
		RecyclerView list = a.findViewById(R.id.listview);
		// The list fills asynchronously; waiting for a row's date view means at least one day has
		// been bound.
		Signed.waitFor(() -> list.findViewById(R.id.datetxt) != null);
		// The punch was made today, so the row must show today's date as MM.dd, for example 03.02
		// on 2 March.
		String today = new java.text.SimpleDateFormat("MM.dd").format(new java.util.Date());
		assertEquals(today, ((TextView) list.findViewById(R.id.datetxt)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theHistorysSearchFindsCheckInsByTheirRemark() throws Exception {
		DingdingApplication app = Signed.in("7321", "Qin Feng");
		List<Map<String, String>> signs = (List<Map<String, String>>) Backend.state.computeIfAbsent("attendance.signs",
				k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>());
		for (String remark : new String[] {"拜访客户", "送货"}) {
			Map<String, String> s = new ConcurrentHashMap<>();
			// The id is 93 followed by the remark's length, giving 934 for the four-character
			// remark and 932 for the two-character one, so the two check-ins never share an id.
			String[] kv = {"id", "93" + remark.length(), "uid", "7321", "workgroup_id", "4501", "sign_date", "2026-03-02", "create_time",
					"2026-03-02 09:01:00", "lat", "30.27415", "lng", "120.15505", "location", "Lakeside Office Park", "address",
					"1 Lakeside Road", "remark", remark, "sign_num", "1", "image_str", "", "image_thumb_str", "", "device_sn", ""};
			for (int i = 0; i < kv.length; i += 2) {
				s.put(kv[i], kv[i + 1]);
			}
			signs.add(s);
		}
		Intent his = new Intent(app, QianDaoHisActivity.class).putExtra("workgroup_id", "4501").putExtra("member_id", "7321")
				.putExtra("nickname", "Qin Feng");
		QianDaoHisActivity history = Robolectric.buildActivity(QianDaoHisActivity.class, his).setup().get();
		RecyclerView rows = history.findViewById(R.id.list);
		// The search is opened only once both seeded check-ins are listed, so the search screen
		// starts from loaded history.
		Signed.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
		history.findViewById(R.id.search_lay).performClick();

		SearchQiandaoActivity a = Robolectric.buildActivity(SearchQiandaoActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
		((EditText) a.findViewById(R.id.exittxt)).setText("客户");
		ListView found = a.findViewById(R.id.listview);
		// Footer views count in the adapter but are not results, so they are subtracted; only 拜访客户
		// contains 客户, which gives exactly one hit.
		Signed.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() - found.getFooterViewsCount() == 1);
		assertEquals("拜访客户", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.remarktxt)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theGroupExportMailsTheRulesMembersPunches() throws Exception {
		DingdingApplication app = Signed.in("7322", "Tang Ning");
		((Map<String, List<String>>) Backend.state.computeIfAbsent("teams.members", k -> new ConcurrentHashMap<>()))
				.put("4502", Collections.synchronizedList(new ArrayList<>(Collections.singletonList("7322"))));
		int rule = punched("4502", "7322");
		Intent open = new Intent(app, ExportSignActivity.class).putExtra("groupexport", true).putExtra("groupname", "系统考勤规则")
				.putExtra("groupid", "4502").putExtra("schedule_id", rule).putExtra("userid", 0);
		ExportSignActivity a = Robolectric.buildActivity(ExportSignActivity.class, open).setup().get();
		// The dialog shown while the rule's members load; typing the address before it closes
		// could race the loading.
		Dialog loading = ShadowDialog.getLatestDialog();
		Signed.waitFor(() -> !loading.isShowing()); // the rule's members, to export
		((EditText) a.findViewById(R.id.editemail)).setText("tang@lanhe.example");
		a.findViewById(R.id.exportbtn).performClick();
		// The screen finishes only after the export is accepted, so by then the backend has stored
		// the mail.
		Signed.waitFor(a::isFinishing);

		JSONObject mail = null;
		for (JSONObject e : (List<JSONObject>) Backend.state.get("attendance.exports")) {
			// If the same address was exported more than once, the loop keeps the last matching
			// entry.
			mail = "tang@lanhe.example".equals(e.optString("email")) ? e : mail;
		}
		assertEquals("3", mail.getString("keytype"));
		// The export holds the punches under each user's id; the one punch made by punched gives
		// an array of length 1.
		assertEquals(1, mail.getJSONArray("7322").length());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void thePersonalExportMailsTheUsersOwnPunches() throws Exception {
		DingdingApplication app = Signed.in("7325", "Gu Yan");
		int rule = punched("4503", "7325");
		// The extra name persionexport is spelled as the screen reads it; no address-book or team
		// data is needed for a personal export.
		Intent open = new Intent(app, ExportSignActivity.class).putExtra("persionexport", true).putExtra("schedule_id", rule);
		ExportSignActivity a = Robolectric.buildActivity(ExportSignActivity.class, open).setup().get();
		((EditText) a.findViewById(R.id.editemail)).setText("gu@lanhe.example");
		a.findViewById(R.id.exportbtn).performClick();
		Signed.waitFor(a::isFinishing);

		JSONObject mail = null;
		for (JSONObject e : (List<JSONObject>) Backend.state.get("attendance.exports")) {
			mail = "gu@lanhe.example".equals(e.optString("email")) ? e : mail;
		}
		assertEquals("1", mail.getString("keytype"));
		assertEquals(1, mail.getJSONArray("7325").length());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aTeamsExportRefusedByTheServerIsToldAndTheScreenStays() throws Exception {
		DingdingApplication app = Signed.in("7326", "Xu Jie");
		// Team 4504 is owned by 7327, while the signed-in user 7326 is only a listed member, so
		// both exports below must be refused.
		Map<String, String> team = new ConcurrentHashMap<>();
		team.put("id", "4504");
		team.put("uid", "7327"); // made by another, who did not make Xu Jie an admin
		((Map<String, Map<String, String>>) Backend.state.computeIfAbsent("teams.groups", k -> new ConcurrentHashMap<>())).put("4504", team);
		((Map<String, List<String>>) Backend.state.computeIfAbsent("teams.members", k -> new ConcurrentHashMap<>()))
				.put("4504", Collections.synchronizedList(new ArrayList<>(Collections.singletonList("7326"))));
		// the month's check-ins of the team, from the export screen
		Intent month = new Intent(app, ExportActivity.class).putExtra("export_item_type", 8).putExtra("groupid", "4504")
				.putExtra("groupname", "蓝河").putExtra("group_fixed", true);
		ExportActivity a = Robolectric.buildActivity(ExportActivity.class, month).setup().get();
		((EditText) a.findViewById(R.id.editemail)).setText("xu@lanhe.example");
		a.findViewById(R.id.exportbtn).performClick();
		// The refusal comes back from the server asynchronously, so the test waits for the toast
		// rather than asserting at once.
		Signed.waitFor(() -> ShadowToast.showedToast("没有权限"));
		// Running 2.5 s of posted main-looper work means a delayed finish would have happened
		// before the check below.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
		assertTrue(!a.isFinishing());
		// the rule's members, from the attendance export screen
		ShadowToast.reset();
		Intent group = new Intent(app, ExportSignActivity.class).putExtra("groupexport", true).putExtra("groupname", "系统考勤规则")
				.putExtra("groupid", "4504").putExtra("schedule_id", punched("4504", "7326")).putExtra("userid", 0);
		ExportSignActivity b = Robolectric.buildActivity(ExportSignActivity.class, group).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		Signed.waitFor(() -> !loading.isShowing());
		((EditText) b.findViewById(R.id.editemail)).setText("xu@lanhe.example");
		b.findViewById(R.id.exportbtn).performClick();
		// The toast reset above clears the first refusal, so this wait needs a new refusal from
		// the second screen.
		Signed.waitFor(() -> ShadowToast.showedToast("没有权限"));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
		// Both screens stay open after a refusal, so the user can change the address or period and
		// try again.
		assertTrue(!b.isFinishing());
	}

	@Test
	public void theExportRefusesNoAddressAndMoreThanAMonth() throws Exception {
		DingdingApplication app = Signed.in("7323", "Lu Yao");
		// Schedule id 1 is never fetched, because both refusals happen before any request is made.
		Intent open = new Intent(app, ExportSignActivity.class).putExtra("persionexport", true).putExtra("schedule_id", 1);
		ExportSignActivity a = Robolectric.buildActivity(ExportSignActivity.class, open).setup().get();
		((EditText) a.findViewById(R.id.editemail)).setText("");
		a.findViewById(R.id.exportbtn).performClick();
		// The empty address is rejected on the click itself, with no wait, because no request is
		// made.
		assertTrue(ShadowToast.showedToast("请输入邮箱地址!"));

		((EditText) a.findViewById(R.id.editemail)).setText("lu@lanhe.example");
		((TextView) a.findViewById(R.id.starttimetv)).setText("2026-01-01");
		((TextView) a.findViewById(R.id.endtimetv)).setText("2026-02-02");
		// 1 January to 2 February 2026 is 32 days apart, one more than the 31 allowed.
		a.findViewById(R.id.exportbtn).performClick();
		assertTrue(ShadowToast.showedToast("导出报表的时间跨度不可超过31天"));
		// The screen stays open after a refused period, so the address typed above is kept.
		assertTrue(!a.isFinishing());
	}

	@Test
	public void theGroupsCheckInSettingOpensChecked() throws Exception {
		Signed.in("7324", "Ma Lin");
		// Built with no intent extras; the screen must still open with its title set and the box
		// checked.
		Activity a = Robolectric.buildActivity(GroupQianSetActivity.class).setup().get();
		assertEquals("设置", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.checkbox)).isChecked());
		// The title bar's left button closes the setting screen.
		a.findViewById(R.id.button_title_left).performClick();
		assertTrue(a.isFinishing());
	}
}
