/*
 * Runs the work report screens under Robolectric against the in-process Backend. Reports are
 * written by posting actions through ApprovalTest.page on a built screen, or directly with
 * OkrTest.call. They land in the approve.report map of Backend.state, which the tests read and
 * edit to check read counts and replies or to backdate a report. Lists are checked through the
 * rows the RecyclerView has laid out, collected by titles, once OkrTest.waitFor has seen the rows
 * it waits for.
 */
package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.activity.ReportListActivity;
import org.lanvavo.college.activity.ReportNewActivity;
import org.lanvavo.college.activity.ReportTypeActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountActions;
import backend.Backend;

/** A work report written on its page, found by the one it is sent to, read and replied to; an empty report or reply is refused; each kind of report listed under its title. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	private static void signIn(String id) throws Exception {
		// Both users and their tokens are put on every call, so either user can be switched to
		// later; only the app's current user depends on id.
		for (String u : new String[] {"841", "842"}) {
			Map<String, String> m = new ConcurrentHashMap<>();
			m.put("id", u);
			m.put("nickname", "user" + u);
			AccountActions.users().put(u, m);
			((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t" + u, u);
		}
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", id).put("nickname", "user" + id).put("token", "t" + id)));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void reportIsWrittenReadAndRepliedTo() throws Exception {
		signIn("841");
		Activity write = Robolectric.buildActivity(ReportNewActivity.class, new Intent().putExtra("report_type", 1).putExtra("title", "日报"))
				.create().start().visible().get();
		// Without content the add is refused, and the response carries the prompt to enter the
		// report's content.
		String refused = ApprovalTest.page(write, "system_service.php?action=add_workreport", new JSONObject().put("workreport_uids", "842"));
		assertTrue(refused, refused.contains("请输入汇报内容"));
		ApprovalTest.page(write, "system_service.php?action=add_workreport",
				new JSONObject().put("content", "Shipped the release").put("workreport_uids", "842"));
		Map<String, JSONObject> reports = (Map<String, JSONObject>) Backend.state.get("approve.report");
		// reduce keeps the last value the map yields, which is taken as the report just added.
		JSONObject report = reports.values().stream().reduce((a, b) -> b).get();
		String id = report.getString("id");

		signIn("842");
		Activity list = Robolectric.buildActivity(ReportListActivity.class, new Intent().putExtra("userid", "842"))
				.create().start().visible().get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
		OkrTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
		assertTrue(rows.getAdapter().getItemCount() > 0);

		Activity detail = Robolectric.buildActivity(ReportInfoNewActivity.class, new Intent().putExtra("report_id", id))
				.create().start().visible().get();
		String shown = ApprovalTest.page(detail, "system_service.php?action=get_workreport_detail", new JSONObject().put("workreport_id", id));
		assertTrue(shown, shown.contains("Shipped the release"));
		// Opening the detail once as the recipient raises read_num on the stored report to 1.
		assertEquals(1, report.getInt("read_num"));

		String empty = ApprovalTest.page(detail, "system_service.php?action=add_workreport_reply", new JSONObject().put("workreport_id", id));
		// The status may appear with escaped quotes inside a string or as plain JSON, so either
		// form of status 0 counts as a refusal.
		assertTrue(empty, empty.contains("status\\\":0") || empty.contains("\"status\":0"));
		ApprovalTest.page(detail, "system_service.php?action=add_workreport_reply",
				new JSONObject().put("workreport_id", id).put("content_reply", "Well done"));
		// The reply is kept in the report's reply_list, where it is the first and only entry, at
		// index 0.
		assertEquals("Well done", report.getJSONArray("reply_list").getJSONObject(0).getString("content_reply"));
	}

	@Test
	public void aWeeklyAndAProjectReportAreListedUnderTheirOwnTitles() throws Exception {
		signIn("841");
		// Kinds 2 and 4 are the weekly and project reports. Each title must end its own line in
		// the text that titles builds.
		for (int kind : new int[] {2, 4}) {
			Activity write = Robolectric.buildActivity(ReportNewActivity.class, new Intent().putExtra("report_type", kind)).create().start().visible().get();
			ApprovalTest.page(write, "system_service.php?action=add_workreport",
					new JSONObject().put("report_type", String.valueOf(kind)).put("content", "Kind " + kind).put("workreport_uids", "841"));
		}
		Activity list = Robolectric.buildActivity(ReportListActivity.class, new Intent().putExtra("userid", "841")).create().start().visible().get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
		OkrTest.waitFor(() -> titles(rows).contains("周报") && titles(rows).contains("进度汇报"));
		assertTrue(titles(rows), titles(rows).contains("周报\n") && titles(rows).contains("进度汇报\n"));
		// the type screen's button that writes kind 4 reads the name the list gives it
		Activity types = Robolectric.buildActivity(ReportTypeActivity.class).create().start().visible().get();
		assertEquals("进度汇报", ((TextView) types.findViewById(R.id.pro_lay)).getText().toString());
	}

	@Test
	public void olderReportsAreLoadedAtTheEndOfTheList() throws Exception {
		signIn("841");
		// 21 reports make one full page of 20 plus one more, so loading the next page must add
		// exactly one row.
		for (int i = 0; i < 21; i++) { // a page and one more
			OkrTest.call("add_workreport", "token", "t841", "content", "Day " + i, "workreport_uids", "844");
		}
		Activity list = Robolectric.buildActivity(ReportListActivity.class, new Intent().putExtra("userid", "844")).create().start().visible().get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
		OkrTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 20);
		int shown = rows.getAdapter().getItemCount();
		// Scrolling to the last position and then reporting an idle scroll state is what asks the
		// list for its next page.
		rows.scrollToPosition(shown); // the last row, under the list's header
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
		OkrTest.waitFor(() -> rows.getAdapter().getItemCount() > shown);
		assertEquals(shown + 1, rows.getAdapter().getItemCount());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aDayPickedListsTheReportsOfThatDayAndBefore() throws Exception {
		signIn("841");
		for (int kind : new int[] {2, 4}) {
			OkrTest.call("add_workreport", "token", "t841", "report_type", String.valueOf(kind), "content", "Kind " + kind, "workreport_uids", "845");
		}
		for (JSONObject report : ((Map<String, JSONObject>) Backend.state.get("approve.report")).values()) {
			if ("Kind 2".equals(report.getString("content"))) {
				// Backdating the weekly report separates it from the project report, which keeps
				// its creation time.
				report.put("create_time", "2020-03-02 09:00:00");
			}
		}
		Activity list = Robolectric.buildActivity(ReportListActivity.class, new Intent().putExtra("userid", "845")).create().start().visible().get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
		OkrTest.waitFor(() -> titles(rows).contains("周报") && titles(rows).contains("进度汇报"));
		// the day's title opens the picker; the day picked lists the report of that day, not the later one
		list.findViewById(R.id.day_title).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker counts months from zero, so 2 is the third month, the one now set on the
		// weekly report. The later project report drops out, and only the weekly title remains.
		picker.updateDate(2020, 2, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OkrTest.waitFor(() -> !titles(rows).contains("进度汇报"));
		assertEquals("周报\n", titles(rows));
	}

	/**
	 * Reads only the children currently laid out, not the whole adapter. A row without an
	 * approve_title view adds nothing, and each title found is followed by a newline.
	 */
	private static String titles(RecyclerView rows) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.approve_title);
			s.append(title == null ? "" : title.getText() + "\n");
		}
		return s.toString();
	}
}
