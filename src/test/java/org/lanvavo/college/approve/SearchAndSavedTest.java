/*
 * Covers two screens that need no backend. The search screen filters the approvals handed to it in
 * its intent. The saved-OKR screen lists what the OKR database holds for the signed-in user.
 * Search is driven by typing into the key field and polling the list's own row count, since the
 * filtering may land after the text change.
 */
package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SearchApproveActivity;
import org.lanvavo.college.activity.StoreOKRActivity;
import org.lanvavo.college.db.OKRDBClient;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A team's approvals searched by a word of their title or content; the OKRs sent from this phone kept as saved. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSavedTest {

	private static DingdingApplication signIn() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "881").put("nickname", "user881").put("token", "t881")));
		return app;
	}

	@Test
	public void approvalsAreFoundByTitleOrContent() throws Exception {
		signIn();
		ArrayList<Approve> list = new ArrayList<>();
		// Each entry is an id, a title and a content.
		String[][] given = {{"1", "报销", "Taxi to the airport"}, {"2", "请假", "Dentist"}, {"3", "采购", "Two monitors"}};
		for (String[] a : given) {
			list.add(new Approve(new JSONObject().put("id", a[0]).put("title", a[1]).put("content", a[2])
					.put("create_time", "2026-12-14 08:00:00")));
		}
		Activity a = Robolectric.buildActivity(SearchApproveActivity.class, new Intent().putParcelableArrayListExtra("approvelist", list))
				.setup().get();
		ListView rows = (ListView) a.findViewById(R.id.listview);
		EditText key = (EditText) a.findViewById(R.id.exittxt);
		// "Taxi" occurs only in the first item's content.
		key.setText("Taxi");
		OkrTest.waitFor(() -> OkrTest.rows(rows) == 1);
		assertEquals(1, OkrTest.rows(rows));
		// Lower-case "o" is in "Taxi to the airport" and "Two monitors" but not in "Dentist" or
		// any title, so two rows match.
		key.setText("o");
		OkrTest.waitFor(() -> OkrTest.rows(rows) == 2);
		assertEquals(2, OkrTest.rows(rows));
		// by the title
		key.setText("请假");
		OkrTest.waitFor(() -> OkrTest.rows(rows) == 1);
		assertEquals(1, OkrTest.rows(rows));
		// Nothing matches, so the list empties to 0 rows.
		key.setText("Holiday");
		OkrTest.waitFor(() -> OkrTest.rows(rows) == 0);
		assertEquals(0, OkrTest.rows(rows));
	}

	@Test
	public void sentOkrIsListedAsSaved() throws Exception {
		DingdingApplication app = signIn();
		OKRInfo okr = new OKRInfo(new JSONObject().put("id", "77").put("post_uid", "881").put("post_nickname", "user881")
				.put("objective", "Grow the customer base").put("create_time", "2026-12-14 08:00:00")
				.put("start_date", "2026-12-01").put("end_date", "2026-12-31"));
		// The row is stored in user 881's database under 881, matching the signed-in id the screen
		// shows.
		OKRDBClient.get(app, "881").insert(okr, "881");
		Activity a = Robolectric.buildActivity(StoreOKRActivity.class).setup().get();
		RecyclerView rows = (RecyclerView) a.findViewById(R.id.listview);
		OkrTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
		assertEquals(1, rows.getAdapter().getItemCount());
	}
}
