package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.stuffLocation.activity.LocationMemberListActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A location-sharing group's members as its owner sees them: a member who agreed and sent a location
 * is listed first with the place and the distance from the owner, the owner without one after the separator.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffLocationTest {

	@After
	public void away() {
		Signed.nowhere();
	}

	private static void texts(View v, List<String> into) {
		if (v instanceof TextView) {
			into.add(((TextView) v).getText().toString());
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				texts(((android.view.ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	@Test
	public void membersSharingTheirLocationComeFirstWithTheirDistance() throws Exception {
		DingdingApplication app = Signed.in("7309", "Ma Lin");
		Signed.in("7310", "Gao Fei");
		app.setUser(new org.lanvavo.college.entity.User(new JSONObject().put("id", "7309").put("nickname", "Ma Lin").put("token", "t7309")
				.put("usercode", "107309")));
		String group = Signed.post("http://location.example/app/group/addGroup", "user_id=7309&user_ids=[\"7310\"]")
				.getJSONObject("data").getString("id");
		Signed.post("http://location.example/app/message/agree", "user_id=7310&group_id=" + group + "&status=1");
		Signed.post("http://location.example/app/location/add", "user_id=7310&lat=30.2752&lng=120.1573&address=8 Riverside Street");

		Intent open = new Intent(app, LocationMemberListActivity.class).putExtra("groupId", group).putExtra("groupName", "外勤组");
		LocationMemberListActivity a = Robolectric.buildActivity(LocationMemberListActivity.class, open).setup().get();
		RecyclerView rows = a.findViewById(R.id.rv);
		List<String> seen = new ArrayList<>();
		Signed.waitFor(() -> {
			seen.clear();
			texts(rows, seen);
			return seen.contains("Gao Fei");
		});
		// the group's name, the member sharing at the top with where and how far, the separator, then the owner
		assertTrue(seen.toString(), seen.indexOf("当前位置:8 Riverside Street") > seen.indexOf("Gao Fei"));
		assertTrue(seen.toString(), seen.get(seen.size() - 1).startsWith("(距我"));
		assertEquals(4, rows.getAdapter().getItemCount());
	}
}
