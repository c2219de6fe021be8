package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wendu.dsbridge.DWebView;

/**
 * A team's attendance rule page asking the app for the rule's place (the page's call over the JS bridge):
 * the place picker lists "any place" and the places around the user, and the one chosen is handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class RulePlaceTest {

	@After
	public void away() {
		Signed.nowhere();
	}

	@Test
	public void theRulePageGetsThePlaceChosenAroundTheUser() throws Exception {
		DingdingApplication app = Signed.in("7308", "Zhao Min");
		Intent open = new Intent(app, AttendanceManagementActivity.class).putExtra("team_id", "4400").putExtra("sign_type", 12);
		AttendanceManagementActivity page = Robolectric.buildActivity(AttendanceManagementActivity.class, open).setup().get();
		DWebView web = page.findViewById(R.id.webview);
		JSONObject call = new JSONObject().put("parameter", new JSONObject().put("isOpen", "1").put("category", "16")
				.put("workAttendanceLocation", new JSONObject())).put("_dscbstub", "cb");
		((DWebView.Bridge) shadowOf(web).getJavascriptInterface(DWebView.BRIDGE_NAME)).call("h5workAttendanceLocation", call.toString());

		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("16", pick.getStringExtra("category"));
		AttendanceLocationActivity picker = Robolectric.buildActivity(AttendanceLocationActivity.class, pick).setup().get();
		ListView places = picker.findViewById(R.id.listview);
		Signed.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 2);
		places.performItemClick(null, 0, 0); // "any place" comes first for a rule
		picker.findViewById(R.id.button_title_right).performClick();
		assertEquals("free", shadowOf(picker).getResultIntent().getStringExtra("type"));

		picker = Robolectric.buildActivity(AttendanceLocationActivity.class, pick).setup().get();
		ListView around = picker.findViewById(R.id.listview);
		Signed.waitFor(() -> around.getAdapter() != null && around.getAdapter().getCount() > 2);
		around.performItemClick(around.getAdapter().getView(1, null, around), 1, 1);
		picker.findViewById(R.id.button_title_right).performClick();
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("location", chosen.getStringExtra("type"));
		assertEquals(30.27, Double.parseDouble(chosen.getStringExtra("save_lat")), 0.01);
	}
}
