/*
 * Drives the app's JsApi the way a page inside a DWebView would. setUp registers JsApi as the
 * view's JavaScript interface and gives it a screen handler that only records each handed
 * JSONObject. The test then calls the bridge object directly, reads the numbered requests back
 * from that record, completes their stored CompletionHandlers out of order, and checks the script
 * the shadow view last evaluated once the main looper has been drained.
 */
package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.JsApi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * A web page's calls through the JS bridge reach the app's JsApi: the page's server requests are numbered
 * and handed to the screen, and each answer goes back to the request's own callback.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
	/**
	 * Every data object JsApi hands to the screen, in arrival order; the ids JsApi added to each
	 * request's args are read back from here.
	 */
	private final List<JSONObject> handed = new ArrayList<>();
	private JsApi jsApi;
	private ShadowWebView page;
	private DWebView.Bridge bridge;

	@Before
	public void setUp() {
		// A set-up Activity gives DWebView and JsApi a real Context; setup() takes it through
		// create, start and resume first.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DWebView web = new DWebView(activity);
		jsApi = new JsApi(activity);
		// Set before the page calls anything, so each request is recorded here instead of reaching
		// a screen.
		jsApi.setJsAndroidBridge(new JsApi.JsAndroidBridge() {
			@Override
			public void handler(String fun, JSONObject data) {
				handed.add(data);
			}
		});
		web.setJavascriptInterface(jsApi);
		page = shadowOf(web);
		// The object DWebView registered under its bridge name; calling it directly plays the
		// page's JavaScript side.
		bridge = (DWebView.Bridge) page.getJavascriptInterface(DWebView.BRIDGE_NAME);
	}

	private String answered() {
		// The answer's script is posted to the main looper, so the looper must be idled before the
		// shadow's last evaluated JavaScript holds it.
		shadowOf(Looper.getMainLooper()).idle();
		return page.getLastEvaluatedJavascript();
	}

	@Test
	public void eachServerRequestOfThePageGetsItsOwnAnswer() throws Exception {
		bridge.call("h5NetRequest", "{\"method\":\"system_service.php?action=college_index\",\"args\":\"{\\\"page\\\":\\\"2\\\"}\",\"_dscbstub\":\"first\"}");
		bridge.call("h5NetRequest", "{\"method\":\"system_service.php?action=college_sp_new\",\"_dscbstub\":\"second\"}");
		assertEquals(2, handed.size());
		JSONObject args1 = handed.get(0).getJSONObject("args"), args2 = handed.get(1).getJSONObject("args");
		assertEquals("2", args1.getString("page"));
		// JsApi writes h5_networkid into each request's args, and consecutive requests get
		// consecutive ids: if the first gets n, the second gets n + 1.
		int id1 = args1.getInt("h5_networkid"), id2 = args2.getInt("h5_networkid");
		assertEquals(id1 + 1, id2);

		// The second request is answered first: its handler calls window.second, the name given as
		// its _dscbstub, with the JSON as a string, then deletes that function.
		CompletionHandler second = jsApi.getCompleteHandler_getwork(id2);
		second.complete("{\"status\":1}");
		assertEquals("window.second(\"{\\\"status\\\":1}\");delete window.second", answered());
		// Handlers are kept per id, so removing id2's handler leaves id1's in place and still able
		// to answer its own callback.
		jsApi.removeCompleteHandler_getwork(id2);
		assertNull(jsApi.getCompleteHandler_getwork(id2));
		jsApi.getCompleteHandler_getwork(id1).complete("{}");
		assertTrue(answered().startsWith("window.first("));
	}
}
