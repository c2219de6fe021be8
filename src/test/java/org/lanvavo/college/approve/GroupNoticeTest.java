/*
 * Checks that a team announcement is listed for a member and counted as read once she opens it.
 * User 862 creates a team with 861 and posts a notice, both through the web actions using tokens.
 * The app is then loaded with the server's startup settings and signed in as 861. The notice list
 * is opened, and then the notice itself. Finally the backend's stored notice is read directly to
 * check its read count.
 */
package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import org.lanvavo.college.activity.GongGaoInfoActivity;
import org.lanvavo.college.activity.GongGaoListActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountActions;
import backend.Backend;

/** A team's announcement: listed for a member, opened, and then counted as read by her, as by its sender. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void noticeIsListedOpenedAndRead() throws Exception {
		// Both users get profiles and tokens, so t862 and t861 each authenticate on their own
		// requests.
		for (String u : new String[] {"861", "862"}) {
			Map<String, String> m = new ConcurrentHashMap<>();
			m.put("id", u);
			m.put("nickname", "user" + u);
			AccountActions.users().put(u, m);
			((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t" + u, u);
		}
		// 862 is the creator, so 861 is the only other member named in uids.
		String group = OkrTest.call("add_workgroup", "token", "t862", "group_name", "Team", "uids", "861").getJSONObject("infor").getString("id");
		// The add action answers with an array; its first element carries the new notice's id,
		// used below both as an int extra and as a map key.
		JSONObject sent = OkrTest.call("add_workgroup_notice", "token", "t862", "workgroup_id", group, "title", "Fire drill",
				"content", "At ten on Friday").getJSONArray("infor").getJSONObject(0);
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// the system settings the start fetched (the list's page size among them)
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://app.example/web/webservice/system.php?action=get_init")
				.openStream(), "UTF-8")) {
			// With the "\A" delimiter the whole response is read as one token. Its infor object is
			// wrapped and set on the application before any screen is built.
			app.setSysInitInfo(new org.lanvavo.college.entity.SysInitInfo(new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("infor")));
		}
		// The app's user is switched only now. The earlier calls carry their own tokens and do not
		// depend on who is signed in.
		app.setUser(new User(new JSONObject().put("id", "861").put("nickname", "user861").put("token", "t861")));

		Activity list = Robolectric.buildActivity(GongGaoListActivity.class, new Intent().putExtra("workgroup_id", group))
				.create().start().visible().get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
		OkrTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
		assertTrue(rows.getAdapter().getItemCount() > 0);
		// Once rows have arrived, the list's progress bar must be gone.
		assertEquals(android.view.View.GONE, list.findViewById(R.id.progressbar).getVisibility());

		Activity info = Robolectric.buildActivity(GongGaoInfoActivity.class, new Intent().putExtra("id", sent.getInt("id"))
				.putExtra("groupid", group)).setup().get();
		TextView title = (TextView) info.findViewById(R.id.gongtitle);
		// contentEquals compares the title's CharSequence directly, so no toString is needed while
		// polling for the fetched title.
		OkrTest.waitFor(() -> "Fire drill".contentEquals(title.getText()));
		assertEquals("Fire drill", title.getText().toString());
		// The backend keeps notices in shared state under "approve.notice", keyed by the id as a
		// string.
		Map<String, JSONObject> notices = (Map<String, JSONObject>) Backend.state.get("approve.notice");
		assertEquals("2", notices.get(sent.getString("id")).getString("read_num")); // its sender and she
	}
}
