package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.LocationActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A team's attendance statistics as its admin opens them from the team home (the members who punched,
 * counted by the sign service), and a check-in's place on the map screen (named from the places around it).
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
	public void aCheckInsPlaceIsShownWithItsAddress() throws Exception {
		DingdingApplication app = Signed.in("7307", "Sun Yu");
		Intent open = new Intent(app, LocationActivity.class).putExtra("lat", 30.2752).putExtra("lng", 120.1573)
				.putExtra("location", "Riverside Residences").putExtra("qiandao_loc", true);
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
		TextView address = a.findViewById(R.id.location_address);
		Signed.waitFor(() -> address.getText().toString().endsWith("8 Riverside Street"));
		assertEquals("Riverside Residences", ((TextView) a.findViewById(R.id.location_name)).getText().toString());
	}
}
