/*
 * Runs a colleague's vote through the vote screen against the in-process backend. Two accounts and
 * their tokens are written straight into the backend's user and token maps. One account creates a
 * two-option vote with the add_vote action, and the app is signed in as the other. The screen is
 * then driven twice, in this order: a submit with nothing picked, checked to leave no stored vote,
 * and a submit after picking the second row, checked in the backend's vote map and in the
 * refreshed voter count.
 */
package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.TouPiaoActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;

/** Voting on a colleague's vote: refused with nothing picked, then the picked option is counted. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	/**
	 * Starts the backend once for the class, since the test seeds its shared state map and reads
	 * it back.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pickedOptionIsVotedFor() throws Exception {
		// Both accounts need an entry in the user map and a token before add_vote is called: the
		// creator acts with its token, and the voter's token is the one the signed-in app sends.
		for (String u : new String[] {"851", "852"}) {
			Map<String, String> m = new ConcurrentHashMap<>();
			m.put("id", u);
			m.put("nickname", "user" + u);
			AccountActions.users().put(u, m);
			((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t" + u, u);
		}
		// The new vote's id comes back as the first element of the infor array and is handed to
		// the screen as the vote_id extra.
		String id = OkrTest.call("add_vote", "token", "t852", "workgroup_id", "95", "title", "Lunch", "vote_type", "1",
				"options[1]", "Noodles", "options[2]", "Rice", "end_time", "2099-01-01 00:00").getJSONArray("infor").getJSONObject(0).getString("id");
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "851").put("nickname", "user851").put("token", "t851")));

		Activity a = Robolectric.buildActivity(TouPiaoActivity.class, new Intent().putExtra("vote_id", id).putExtra("workgroup_id", "95"))
				.create().start().visible().get();
		ListView choices = (ListView) a.findViewById(R.id.choicelist);
		// Submitting before both options are listed would hit an empty screen, so the test waits
		// for the adapter to hold two rows.
		OkrTest.waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 2);
		a.findViewById(R.id.submint).performClick();
		assertTrue(ShadowToast.showedToast("请选择投票项!"));
		Map<String, JSONObject> votes = (Map<String, JSONObject>) Backend.state.get("approve.vote");
		assertFalse(votes.get(id).has("votes.851"));

		// Row 1 is the second option, and options are numbered from 1 in add_vote, so the stored
		// choice is expected to be 2.
		choices.getAdapter().getView(1, null, choices).performClick();
		a.findViewById(R.id.submint).performClick();
		OkrTest.waitFor(() -> votes.get(id).has("votes.851"));
		assertEquals("2", votes.get(id).getString("votes.851"));
		// the screen then shows the vote again, counted
		android.widget.TextView num = (android.widget.TextView) a.findViewById(R.id.num);
		// One voter counted out of one eligible gives the 1/1 the text is waited on and then
		// compared in full.
		OkrTest.waitFor(() -> num.getText().toString().contains("1/"));
		assertEquals("投票人数：1/1", num.getText().toString());
	}
}
