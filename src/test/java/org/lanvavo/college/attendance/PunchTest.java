package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

/**
 * The attendance punch as the team home opens it: the team's rule is made and read, the user is
 * located and the place named, a punch is kept by the sign service, and a second one at once is refused.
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
}
