package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.DeclareActivity;
import org.lanvavo.college.activity.DsWebActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DWebView;
import xtom.frame.util.Prefs;

/** Web pages the app opens, and a page's call through the bridge that the screen answers. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	@Before
	public void signIn() throws Exception {
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "701").put("username", "13900000701").put("token", "t701")));
	}

	@Test
	public void theActivityPageAsksForWeChatWhenThePageWantsAnAnswer() throws Exception {
		Prefs.putString(RuntimeEnvironment.getApplication(), "yy_activity_url", "https://h5.campus.example/activity/quiz.html");
		DsWebActivity activity = Robolectric.buildActivity(DsWebActivity.class).setup().get();
		ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview));
		assertEquals("https://h5.campus.example/activity/quiz.html", page.getLastLoadedUrl());
		((DWebView.Bridge) page.getJavascriptInterface(DWebView.BRIDGE_NAME)).call("goAnswer", "{\"_dscbstub\":\"cb\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先安装微信再查看!", ShadowToast.getTextOfLatestToast());
		assertTrue(page.getLastEvaluatedJavascript().startsWith("window.cb("));
	}

	@Test
	public void theDeclarationOpensItsPage() {
		DeclareActivity activity = Robolectric.buildActivity(DeclareActivity.class).setup().get();
		assertEquals("http://www.app.example/college/agreement.html",
				shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
