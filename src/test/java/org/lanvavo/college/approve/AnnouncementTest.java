package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.AnnouncementActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;
import xtom.frame.util.Prefs;

/** A department's announcement: refused while empty, then stored for the team, read by its sender, and the screen closed. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void announcementIsRefusedEmptyThenSent() throws Exception {
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "821");
		u.put("nickname", "Eve");
		AccountActions.users().put("821", u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t821", "821");
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "821").put("nickname", "Eve").put("token", "t821")));
		Prefs.saveString(app, "teamId", "91");

		Activity a = Robolectric.buildActivity(AnnouncementActivity.class, new Intent().putExtra("deptId", "92"))
				.create().start().visible().get();
		a.findViewById(R.id.button_title_right).performClick();
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_announce)));

		((EditText) a.findViewById(R.id.announce_edit)).setText("Fire drill at ten");
		a.findViewById(R.id.button_title_right).performClick();
		OkrTest.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		Map<String, JSONObject> notices = (Map<String, JSONObject>) Backend.state.get("approve.notice");
		JSONObject n = notices.values().stream().filter(o -> "92".equals(o.optString("workgroup_id"))).findFirst().get();
		assertEquals("Fire drill at ten", n.getString("content"));
		assertEquals("92", n.getString("workgroup_id"));
		assertEquals("1", n.getString("read_num"));
	}
}
