/*
 * Seeds user 871 with four tasks straight into the backend's shared task store and checks the
 * statistics screen. The test checks the category shown first and the rank. Tapping the chart's
 * centre records an intent for the ranking screen, which is then built from it. The ranking's row
 * count must equal the distinct do_uid values across the whole store, so tasks other tests left
 * there count too. A second test checks the export screen's address check and that a valid address
 * reaches the backend's exports list.
 */
package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ExportActivity;
import org.lanvavo.college.activity.RankListActivity;
import org.lanvavo.college.activity.StatisticsActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;

/** The execution statistics of one's tasks (finished first), and from the chart's centre the ranking of everyone. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void finishedTasksAreShownAndRanked() throws Exception {
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "871");
		u.put("nickname", "user871");
		AccountActions.users().put("871", u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t871", "871");
		// The store is a synchronized, insertion-ordered map under "work.tasks", created here if
		// no earlier test has made it.
		Map<String, Map<String, String>> tasks = (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("work.tasks",
				k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
		// Three tasks have status 9 and one has status 1. All are posted and done by 871 and end
		// far ahead.
		for (String[] t : new String[][] {{"s1", "9"}, {"s2", "9"}, {"s3", "9"}, {"s4", "1"}}) {
			Map<String, String> task = new ConcurrentHashMap<>();
			task.put("id", t[0]);
			task.put("post_uid", "871");
			task.put("do_uid", "871");
			task.put("task_status", t[1]);
			task.put("end_time", "2099-01-01 00:00:00");
			tasks.put(t[0], task);
		}
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "871").put("nickname", "user871").put("token", "t871")));

		StatisticsActivity a = Robolectric.buildActivity(StatisticsActivity.class).create().start().visible().get();
		TextView type = (TextView) a.findViewById(R.id.type_txt);
		OkrTest.waitFor(() -> type.getText().length() > 0);
		assertEquals("已完成", type.getText().toString());
		// With only 871's own tasks seeded, 871 must rank first.
		assertEquals("1", ((TextView) a.findViewById(R.id.mingci)).getText().toString());

		// The chart callback is called directly rather than through a touch event; the intent it
		// starts is only recorded.
		a.onChartCenterTapUp();
		Intent rank = shadowOf(a).getNextStartedActivity();
		RankListActivity r = Robolectric.buildActivity(RankListActivity.class, rank).create().start().visible().get();
		ListView list = (ListView) r.findViewById(R.id.listview);
		// The ranking list fills asynchronously; rows skips any header views.
		OkrTest.waitFor(() -> OkrTest.rows(list) > 0);
		// everyone who has tasks is ranked
		assertEquals(tasks.values().stream().map(t -> t.get("do_uid")).distinct().count(), OkrTest.rows(list));
		// the shared stand-in keeps no half-made tasks for the other tests' to-do lists
		tasks.keySet().removeAll(java.util.Arrays.asList("s1", "s2", "s3", "s4"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void exportRefusesAMistypedAddress() throws Exception {
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t872", "872");
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "872").put("nickname", "user872").put("token", "t872")));
		ExportActivity a = Robolectric.buildActivity(ExportActivity.class).setup().get();
		android.widget.EditText email = (android.widget.EditText) a.findViewById(R.id.editemail);
		// This address has no "@", so pressing export must show the error toast and send nothing.
		email.setText("lilei-at-example");
		a.findViewById(R.id.exportbtn).performClick();
		// showedToast checks that a toast with exactly this text was shown.
		assertTrue(ShadowToast.showedToast("请输入正确的邮箱!"));

		email.setText("lilei@example.com");
		a.findViewById(R.id.exportbtn).performClick();
		// The exports list is read fresh on each call. A missing entry reads as an empty list, so
		// it means "not sent yet"; only entries for uid 872 count.
		java.util.function.Supplier<java.util.Optional<JSONObject>> sent = () -> ((java.util.List<JSONObject>) Backend.state
				.getOrDefault("approve.exports", new java.util.ArrayList<>())).stream().filter(e -> "872".equals(e.optString("uid"))).findFirst();
		// The valid address is sent asynchronously, so the test polls until it appears in the
		// backend's list.
		OkrTest.waitFor(() -> sent.get().isPresent());
		assertEquals("lilei@example.com", sent.get().get().getString("email"));
	}
}
