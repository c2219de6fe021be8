package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.QianDaoActivity;
import org.lanvavo.college.activity.QianDaoHisActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

/** Checking in from a team's check-in list, the place found where the user stands, and a member's check-in history. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	@After
	public void away() {
		Signed.nowhere();
	}

	private static QianDaoActivity open(DingdingApplication app) {
		Intent open = new Intent(app, QianDaoActivity.class).putExtra("groupid", "4200").putExtra("groupname", "蓝河");
		QianDaoActivity a = Robolectric.buildActivity(QianDaoActivity.class, open).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // the anti-cheat notice, then locating
		return a;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void checksInAtTheLocatedPlaceWithARemark() throws Exception {
		DingdingApplication app = Signed.in("7302", "Lin Tao");
		QianDaoActivity a = open(app);
		TextView address = a.findViewById(R.id.addresstxt);
		Signed.waitFor(() -> address.getText().toString().contains("1 Lakeside Road"));

		((EditText) a.findViewById(R.id.ed_remark)).setText("拜访客户");
		a.findViewById(R.id.qdimg).performClick();
		Signed.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Map<String, String> sign = null;
		for (Map<String, String> s : (List<Map<String, String>>) Backend.state.get("attendance.signs")) {
			sign = sign == null && "7302".equals(s.get("uid")) ? s : sign;
		}
		assertEquals("4200", sign.get("workgroup_id"));
		assertEquals("拜访客户", sign.get("remark"));
		assertEquals("30.27415", sign.get("lat"));
	}

	@Test
	public void withoutALocationTheCheckInIsRefused() throws Exception {
		Signed.in("7303", "Zhou Yi");
		Signed.nowhere();
		QianDaoActivity a = open((DingdingApplication) org.robolectric.RuntimeEnvironment.getApplication());
		TextView address = a.findViewById(R.id.addresstxt);
		Signed.waitFor(() -> address.getText().toString().startsWith("位置加载失败"));
		a.findViewById(R.id.qdimg).performClick();
		assertTrue(ShadowToast.showedToast("位置加载失败，请刷新位置后再签到!"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aMembersHistoryListsTheirCheckIns() throws Exception {
		DingdingApplication app = Signed.in("7304", "Wu Di");
		List<Map<String, String>> signs = (List<Map<String, String>>) Backend.state.computeIfAbsent("attendance.signs",
				k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>());
		for (String day : new String[] {"2026-03-02", "2026-03-01"}) {
			Map<String, String> s = new ConcurrentHashMap<>();
			String[] kv = {"id", "90" + day.substring(9), "uid", "7304", "workgroup_id", "4201", "sign_date", day, "create_time", day + " 09:01:00",
					"lat", "30.27415", "lng", "120.15505", "location", "Lakeside Office Park", "address", "1 Lakeside Road", "remark", "",
					"sign_num", "1", "image_str", "", "image_thumb_str", "", "device_sn", ""};
			for (int i = 0; i < kv.length; i += 2) {
				s.put(kv[i], kv[i + 1]);
			}
			signs.add(s);
		}
		Intent open = new Intent(app, QianDaoHisActivity.class).putExtra("workgroup_id", "4201").putExtra("member_id", "7304")
				.putExtra("nickname", "Wu Di");
		QianDaoHisActivity a = Robolectric.buildActivity(QianDaoHisActivity.class, open).setup().get();
		RecyclerView list = a.findViewById(R.id.list);
		Signed.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
		assertTrue(list.getAdapter().getItemCount() >= 2);
	}
}
