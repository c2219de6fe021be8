/*
 * Drives the team-member picker against a team built through the app's own web action. group()
 * seeds three users with tokens, signs the app in as 811, and creates a team whose other members
 * are 812 and 813. The test first switches the screen into gathering several members, taps both
 * rows and checks the confirm button's count. It then switches back to single mode, where one tap
 * ends the screen and returns the picked member. group() posts to the backend and writes its maps,
 * so it needs the class's Backend.start to have run.
 */
package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ChooseCcMembersActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountActions;
import backend.Backend;

/** Choosing who an item is copied to from the group's members: one picked and returned, or several gathered. */
@RunWith(RobolectricTestRunner.class)
public class CcMembersTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class; group() and the screen's own list request both
		// depend on it.
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	private static String group() throws Exception {
		// Each id gets a profile in the user store and a token "t" + id mapped back to it, so t811
		// authenticates as 811 on every later request.
		for (String id : new String[] {"811", "812", "813"}) {
			Map<String, String> u = new ConcurrentHashMap<>();
			u.put("id", id);
			u.put("nickname", "user" + id);
			u.put("mobile", "13900000" + id);
			u.put("usercode", "1" + id);
			AccountActions.users().put(id, u);
			((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t" + id, id);
		}
		// LitePal is set up on the Robolectric application here, the only setup step before the
		// screen is built.
		org.litepal.LitePal.initialize(RuntimeEnvironment.getApplication());
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "811").put("nickname", "user811").put("token", "t811")));
		// The token t811 makes 811 the creator, and uids names the other two members; infor.id is
		// the new team's id, which both intent extras below carry.
		return OkrTest.call("add_workgroup", "token", "t811", "group_name", "Team", "uids", "812,813")
				.getJSONObject("infor").getString("id");
	}

	@Test
	public void oneMemberIsPickedAndTheOthersGathered() throws Exception {
		String id = group();
		// Only the id and name matter here; the other text fields are empty and the count is 0.
		Group g = new Group(id, "Team", "", "", "", 0);
		Activity a = Robolectric.buildActivity(ChooseCcMembersActivity.class,
				new Intent().putExtra("groupinfo", g).putExtra("groupid", id)).create().start().visible().get();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
		// The rows arrive through the screen's own asynchronous request, so the test polls rather
		// than asserting straight after building.
		OkrTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
		// the signed-in user is not offered
		assertEquals(2, list.getAdapter().getItemCount());

		// The first press of the title bar's right button switches the list into gathering several
		// members.
		a.findViewById(R.id.button_title_right).performClick();
		tap(list, 0);
		tap(list, 1);
		// With both rows tapped, the confirm label ends with the bracketed count, here "(2)".
		assertTrue(((android.widget.Button) a.findViewById(R.id.confirm_btn)).getText().toString().endsWith("(2)"));

		// A second press returns to single-pick mode. Row 0 holds 812 because the signed-in 811 is
		// left out, so one tap finishes the screen with 812 in the "user" extra.
		a.findViewById(R.id.button_title_right).performClick();
		tap(list, 0);
		assertTrue(a.isFinishing());
		SimpleUser picked = shadowOf(a).getResultIntent().getParcelableExtra("user");
		assertEquals("812", picked.getClient_id());
	}

	/** A tap on a row of the list as the list shows it: the row made and bound by the list's adapter. */
	@SuppressWarnings("unchecked")
	private static void tap(RecyclerView list, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		// The row is created and bound by hand rather than taken from the laid-out children, so
		// the click goes through the adapter's own wiring for any position, on screen or not.
		RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(row, position);
		row.itemView.performClick();
	}
}
