/*
 * Opens AttendanceSignStatisticsActivity through its static startAction from a bare Activity,
 * after creating a system rule task and punches on Backend. It then reads the count of members who
 * signed from the first row. The date bar, AttendanceSignStatisticsTopDateLayout, turns a day into
 * a Monday-to-Sunday range, and choosing week on its wheel makes the screen fetch that whole range
 * again. A last test opens LocationActivity for a check-in and waits for the address that a nearby
 * search fills in.
 */
package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brirobex.commonview.pictimeview.WheelView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.LocationActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * A team's attendance statistics as its admin opens them from the team home (the members who punched,
 * counted by the sign service), by day and, chosen on the date bar, by week, and a check-in's place on the map screen (named from the places around it).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAndPlaceTest {

	@After
	public void away() {
		Signed.nowhere();
	}

	@Test
	public void theTeamsStatisticsCountTheMembersWhoPunched() throws Exception {
		DingdingApplication app = Signed.in("7305", "Qian Li");
		int task = Signed.post("http://sign.example/settings/schedule/sysCreateScheduleTask", "team_id=4300").getJSONObject("data").getInt("task_id");
		// Two users punch at the signed-in coordinates, so the rule's first row counts 2 members.
		for (String user : new String[] {"7305", "7306"}) {
			Signed.post("http://sign.example/settings/schedule/punch", "task_id=" + task + "&user_id=" + user + "&latitude=30.27415&longitude=120.15505");
		}

		android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		AttendanceSignStatisticsActivity.startAction(home, 0, 0, 4300, 0, "Qian Li", 0, 1, "");
		Intent open = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		AttendanceSignStatisticsActivity a = Robolectric.buildActivity(AttendanceSignStatisticsActivity.class, open).setup().get();
		RecyclerView rows = a.findViewById(R.id.statistics_log_listview);
		Signed.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
		View row = rows.getChildAt(0);
		assertEquals("系统考勤规则", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.sign_members)).getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theDateBarsWeekAsksTheStatisticsOfTheWholeWeek() throws Exception {
		Signed.in("7308", "Zhou Min");
		int task = Signed.post("http://sign.example/settings/schedule/sysCreateScheduleTask", "team_id=4301").getJSONObject("data").getInt("task_id");
		// a punch made on Monday 2026-03-02
		((Map<String, JSONObject>) Backend.state.computeIfAbsent("attendance.punches", k -> new ConcurrentHashMap<>()))
				.put("7308/" + task + "/2026-03-02/0", new JSONObject().put("punch_time", "2026-03-02 08:55:00").put("status", "1"));

		android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The screen opens on a single later day of that week, so the count is 0 until the range
		// widens to the week.
		AttendanceSignStatisticsActivity.startAction(home, 0, 0, 4301, 0, "Zhou Min", 0, 0, "2026-03-04", "2026-03-04", "", 4, null);
		Intent open = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		AttendanceSignStatisticsActivity a = Robolectric.buildActivity(AttendanceSignStatisticsActivity.class, open).setup().get();
		RecyclerView rows = a.findViewById(R.id.statistics_log_listview);
		Signed.waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.sign_members) != null);
		assertEquals("0", ((TextView) rows.getChildAt(0).findViewById(R.id.sign_members)).getText().toString());

		// a tap on the date; the wheel turned one step up, to 周; 确定
		TextView date = (TextView) ((AttendanceSignStatisticsTopDateLayout) a.findViewById(R.id.top_date)).getChildAt(1);
		date.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView wheel = picker.findViewById(R.id.wheel_single);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// Lifting the finger one item height above where it went down turns the wheel one step.
		// The existing comment says that step moves from day to week.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200 - wheel.getItemHeight(), 0));
		ArrayList<View> ok = new ArrayList<>();
		picker.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();

		// The range runs from the Monday to the Sunday of the week that holds the opened day. The
		// refetch then includes the earlier punch, so the count becomes 1.
		assertEquals("2026-03-02 ~ 2026-03-08", date.getText().toString());
		Signed.waitFor(() -> "1".equals(((TextView) rows.getChildAt(0).findViewById(R.id.sign_members)).getText().toString()));
	}

	@Test
	public void aWeekIsMondayToSundayAcrossTheYearsEnd() {
		AttendanceSignStatisticsTopDateLayout bar = new AttendanceSignStatisticsTopDateLayout(org.robolectric.RuntimeEnvironment.getApplication(), null);
		TextView range = (TextView) bar.getChildAt(1);
		// For a Sunday the week ends on that day and starts six days earlier, which here falls in
		// the previous year.
		bar.setDateTypeAndRange(AttendanceSignStatisticsTopDateLayout.TYPE_WEEK, "2027-01-03", null); // a Sunday
		assertEquals("2026-12-28 ~ 2027-01-03", range.getText().toString());
		// move(1) shifts both ends by seven days, giving the next Monday to Sunday.
		bar.move(1);
		assertEquals("2027-01-04 ~ 2027-01-10", range.getText().toString());
	}

	@Test
	public void aCheckInsPlaceIsShownWithItsAddress() throws Exception {
		DingdingApplication app = Signed.in("7307", "Sun Yu");
		// The name comes from the intent unchanged, while the address is filled in later from the
		// places found around the coordinates, hence the wait on its ending.
		Intent open = new Intent(app, LocationActivity.class).putExtra("lat", 30.2752).putExtra("lng", 120.1573)
				.putExtra("location", "Riverside Residences").putExtra("qiandao_loc", true);
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
		TextView address = a.findViewById(R.id.location_address);
		Signed.waitFor(() -> address.getText().toString().endsWith("8 Riverside Street"));
		assertEquals("Riverside Residences", ((TextView) a.findViewById(R.id.location_name)).getText().toString());
	}
}
