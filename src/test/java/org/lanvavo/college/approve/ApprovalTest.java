/*
 * Drives the approval screens, whose forms live in a WebView that talks to the app through the
 * dsbridge interface. page sends a request as the web page would, through h5NetRequest. It then
 * waits until the app evaluates new JavaScript carrying the answer, and stored reads the approval
 * Backend kept. Every signIn registers users 831 and 832 and only changes who the application is
 * signed in as, so one test can act first as sender and then as approver. The last test checks
 * that an approver chosen in the picker reaches the page and is offered again by a new form.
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
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.activity.ApproveListActivity;
import org.lanvavo.college.activity.SendApproveNewActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import backend.AccountActions;
import backend.Backend;

/**
 * An approval as its pages drive it: the form's page sends it through the app's server call, the approver finds it
 * in her list and agrees on its detail page; a second one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	private static void signIn(String id) throws Exception {
		// Both users are written on every call, so either can be the other's approver; the tokens
		// map is created on first use.
		for (String u : new String[] {"831", "832"}) {
			Map<String, String> m = new ConcurrentHashMap<>();
			m.put("id", u);
			m.put("nickname", "user" + u);
			AccountActions.users().put(u, m);
			((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t" + u, u);
		}
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", id).put("nickname", "user" + id).put("token", "t" + id)));
	}

	/** What the page in the screen's web view asks the app through the bridge; the app's answer to the page. */
	static String page(Activity a, String method, JSONObject args) throws Exception {
		// Uses the WebView's JavaScript interface directly, with no page loaded, so this call
		// takes the place of the page's script.
		ShadowWebView web = shadowOf((android.webkit.WebView) a.findViewById(R.id.webview));
		// The last evaluated script is remembered, so the wait ends only when a newer reply is
		// evaluated; a reply identical to the previous one would make it wait the full time.
		String before = web.getLastEvaluatedJavascript();
		// The message follows the dsbridge shape: args as a JSON string, and _dscbstub naming the
		// callback, here cb.
		JSONObject msg = new JSONObject().put("method", method).put("args", args.toString()).put("_dscbstub", "cb");
		((wendu.dsbridge.DWebView.Bridge) web.getJavascriptInterface("_dsbridge")).call("h5NetRequest", msg.toString());
		OkrTest.waitFor(() -> !java.util.Objects.equals(before, web.getLastEvaluatedJavascript()));
		return web.getLastEvaluatedJavascript();
	}

	@SuppressWarnings("unchecked")
	private static JSONObject stored(String id) {
		return ((Map<String, JSONObject>) Backend.state.get("approve.approve")).get(id);
	}

	@Test
	public void leaveIsSentListedAndAgreed() throws Exception {
		signIn("831");
		// Group 93 is passed as the form's groupinfo extra; approve_type 1 with the leave title
		// makes it a leave form.
		Group g = new Group("93", "Lanhe", "", "", "", 0);
		Activity form = Robolectric.buildActivity(SendApproveNewActivity.class, new Intent().putExtra("approve_type", 1)
				.putExtra("title", "请假").putExtra("groupinfo", g)).create().start().visible().get();
		String answer = page(form, "system_service.php?action=add_approve_v2", new JSONObject().put("approve_type", "1")
				.put("workgroup_id", "93").put("approve_uids", "832").put("leave_type", "1").put("content", "Dentist"));
		// The answer is JavaScript that embeds the JSON, so status 1 may appear with escaped or
		// plain quotes.
		assertTrue(answer, answer.contains("\\\"status\\\":1") || answer.contains("\"status\":1"));
		// reduce((a, b) -> b) keeps the last key the map iterates, taken as the approval just
		// sent.
		String id = ((Map<String, JSONObject>) Backend.state.get("approve.approve")).keySet().stream().reduce((a, b) -> b).get();
		// do_uid is the approver who must act, 832 from approve_uids.
		assertEquals("832", stored(id).getString("do_uid"));

		signIn("832");
		Activity list = Robolectric.buildActivity(ApproveListActivity.class, new Intent().putExtra("userid", "832"))
				.create().start().visible().get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
		// The list fills after a server answer; the progress bar being gone confirms that loading
		// ended.
		OkrTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
		assertTrue(rows.getAdapter().getItemCount() > 0);
		assertEquals(android.view.View.GONE, list.findViewById(R.id.progressbar).getVisibility());

		Activity detail = Robolectric.buildActivity(ApproveDetailNewActivity.class, new Intent().putExtra("approve_id", id))
				.create().start().visible().get();
		// agree 1 sets approve_status to 1; the second call, with agree 0, must leave it at 1, and
		// its answer need only contain a status.
		page(detail, "system_service.php?action=deal_approve", new JSONObject().put("approve_id", id).put("agree", "1"));
		assertEquals("1", stored(id).getString("approve_status"));
		// once dealt with, it is not hers to deal with again
		String again = page(detail, "system_service.php?action=deal_approve", new JSONObject().put("approve_id", id).put("agree", "0"));
		assertTrue(again, again.contains("status") && stored(id).getString("approve_status").equals("1"));
	}

	/** Daily approval from the app list, with no group stored for approvals: a type tapped opens its form with no group. */
	@Test
	public void aTypeTappedWithNoGroupStoredOpensItsForm() throws Exception {
		signIn("831");
		Activity types = Robolectric.buildActivity(org.lanvavo.college.activity.ApproveTypeActivity.class,
				new Intent().putExtra("entry", "3")).setup().get();
		// The started intent is read without being launched, then built into an activity to show
		// that the form opens with approve_type 0 and no group.
		types.findViewById(R.id.normal_lay).performClick();
		Intent form = shadowOf(types).getNextStartedActivity();
		assertEquals(SendApproveNewActivity.class.getName(), form.getComponent().getClassName());
		// The default -1 tells a missing extra apart from 0.
		assertEquals(0, form.getIntExtra("approve_type", -1));
		Robolectric.buildActivity(SendApproveNewActivity.class, form).create().start().visible().get();
	}

	/** The approver picked for the form's page is handed to it, and offered first the next time a leave is written. */
	@Test
	public void pickedApproverIsHandedToThePageAndOfferedNextTime() throws Exception {
		signIn("831");
		Group g = new Group("94", "Lanhe", "", "", "", 0);
		// the group the contacts tab stored on the phone
		org.lanvavo.college.db.GroupListDBClient.get(RuntimeEnvironment.getApplication())
				.insert(new java.util.ArrayList<>(java.util.Arrays.asList(g)), "831");
		Intent start = new Intent().putExtra("approve_type", 1).putExtra("title", "请假").putExtra("groupinfo", g);
		Activity form = Robolectric.buildActivity(SendApproveNewActivity.class, start).create().start().visible().get();
		ShadowWebView web = shadowOf((android.webkit.WebView) form.findViewById(R.id.webview));
		((wendu.dsbridge.DWebView.Bridge) web.getJavascriptInterface("_dsbridge")).call("chooseSomeone",
				new JSONObject().put("groupid", "94").put("_dscbstub", "cb").toString());
		// chooseSomeone starts the picker for a result, and its intent is answered by hand with
		// user 832 under add_users.
		Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
		java.util.ArrayList<org.lanvavo.college.entity.SimpleUser> picked = new java.util.ArrayList<>();
		picked.add(new org.lanvavo.college.entity.SimpleUser("832", "1832", "user832"));
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("add_users", picked));
		// The app hands the choice to the page by evaluating JavaScript that holds personId, the
		// id and the name.
		OkrTest.waitFor(() -> web.getLastEvaluatedJavascript() != null);
		String handed = web.getLastEvaluatedJavascript();
		assertTrue(handed, handed != null && handed.contains("personId") && handed.contains("832") && handed.contains("user832"));

		// A new form from the same intent; h5createAppreveParams answers with its starting
		// parameters, which now include user832 from the last choice.
		Activity next = Robolectric.buildActivity(SendApproveNewActivity.class, start).create().start().visible().get();
		ShadowWebView web2 = shadowOf((android.webkit.WebView) next.findViewById(R.id.webview));
		((wendu.dsbridge.DWebView.Bridge) web2.getJavascriptInterface("_dsbridge")).call("h5createAppreveParams",
				new JSONObject().put("_dscbstub", "cb").toString());
		OkrTest.waitFor(() -> web2.getLastEvaluatedJavascript() != null);
		assertTrue(web2.getLastEvaluatedJavascript(), web2.getLastEvaluatedJavascript().contains("user832"));
	}
}
