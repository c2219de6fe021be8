/*
 * Robolectric tests that open the app's web screens, check the address each one loads, and call
 * the page's bridge methods by name with JSON arguments. The `_dscbstub` value in the arguments
 * names the callback through which the screen answers, so the answer shows as evaluated JavaScript
 * starting with `window.<name>(`. Before each test, the app's user is 701. `Backend` is started
 * only where a call reaches the server.
 */
package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.DeclareActivity;
import org.lanvavo.college.activity.DsWebActivity;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.college.infostream.activity.SearchInfoActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import backend.Backend;
import wendu.dsbridge.DWebView;
import xtom.frame.util.Prefs;

/** Web pages the app opens, and the page's calls through the bridge that the screen answers (server requests, opening a page). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * The user is built straight from JSON, with only an id, username and token.
	 */
	@Before
	public void signIn() throws Exception {
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "701").put("username", "13900000701").put("token", "t701")));
	}

	@Test
	public void theActivityPageAsksForWeChatWhenThePageWantsAnAnswer() throws Exception {
		// `DsWebActivity` loads the address stored under this preference.
		Prefs.putString(RuntimeEnvironment.getApplication(), "yy_activity_url", "https://h5.campus.example/activity/quiz.html");
		DsWebActivity activity = Robolectric.buildActivity(DsWebActivity.class).setup().get();
		ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview));
		assertEquals("https://h5.campus.example/activity/quiz.html", page.getLastLoadedUrl());
		((DWebView.Bridge) page.getJavascriptInterface(DWebView.BRIDGE_NAME)).call("goAnswer", "{\"_dscbstub\":\"cb\"}");
		// With WeChat not installed, the screen shows the toast and still answers the page's
		// callback.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("请先安装微信再查看!"));
		assertTrue(page.getLastEvaluatedJavascript().startsWith("window.cb("));
	}

	@Test
	public void aCoursePageAsksTheServerThroughTheAppAndOpensTheNextPageInItsPlace() throws Exception {
		Backend.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolWebActivity.class)
				.putExtra("weburl", "http://h5.campus.example/dingdinghtml/academy/v15/ztjj/ztjj.html?sid=101");
		SchoolWebActivity activity = Robolectric.buildActivity(SchoolWebActivity.class, intent).setup().get();
		ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview));
		DWebView.Bridge bridge = (DWebView.Bridge) page.getJavascriptInterface(DWebView.BRIDGE_NAME);
		// `args` is itself a JSON string inside the JSON. The screen sends the request for the
		// page and answers through the callback `cb`.
		bridge.call("h5NetRequest", "{\"method\":\"system_service.php?action=college_sp_new\",\"args\":\"{}\",\"_dscbstub\":\"cb\"}");
		// Polls for up to 250 rounds of 20 ms fake time plus 20 ms of real sleep, until any
		// JavaScript has been evaluated.
		for (int t = 0; t < 250 && page.getLastEvaluatedJavascript() == null; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// The quotes are escaped, so the server's JSON reaches the callback as a string holding
		// `"one":2`.
		assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("\\\"one\\\":2"));

		// Opens the next address in a new `SchoolWebActivity` and finishes this one, so the new
		// page takes its place.
		bridge.call("h5openWebView", "{\"url\":\"http://h5.campus.example/code.html\",\"_dscbstub\":\"cb2\"}");
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SchoolWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://h5.campus.example/code.html", next.getStringExtra("weburl"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anArticlesSearchLooksUpTheTypedWordsOnly() {
		Intent article = new Intent(RuntimeEnvironment.getApplication(), InfoStreamWebActivity.class)
				.putExtra("weburl", "http://web.campus.example/articleDetail.html?id=88&media=0");
		InfoStreamWebActivity activity = Robolectric.buildActivity(InfoStreamWebActivity.class, article).setup().get();
		// `button_title_right2` on an article opens the search screen.
		activity.findViewById(R.id.button_title_right2).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchInfoActivity.class.getName(), search.getComponent().getClassName());

		SearchInfoActivity searching = Robolectric.buildActivity(SearchInfoActivity.class, search).setup().get();
		EditText words = searching.findViewById(R.id.edit_txt);
		ShadowWebView results = shadowOf((WebView) searching.findViewById(R.id.webview));
		// Searching with an empty box loads no page.
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(results.getLastLoadedUrl());
		words.setText("管理");
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The keyword is put into the search page's address as typed, without encoding.
		assertEquals("http://h5.campus.example/dingdinghtml/academy/v15/sousuo/sousuo.html?keyword=管理", results.getLastLoadedUrl());
	}

	@Test
	public void aVideoTheArticleOpensTakesACommentForItsPage() throws Exception {
		Intent article = new Intent(RuntimeEnvironment.getApplication(), InfoStreamWebActivity.class)
				.putExtra("weburl", "http://web.campus.example/articleDetail.html?id=88&media=0");
		InfoStreamWebActivity reading = Robolectric.buildActivity(InfoStreamWebActivity.class, article).setup().get();
		((DWebView.Bridge) shadowOf((WebView) reading.findViewById(R.id.webview)).getJavascriptInterface(DWebView.BRIDGE_NAME))
				.call("h5OpenVideoDetailVC", "{\"detailid\":\"89\",\"source_type\":\"inforFlow\",\"media_type\":\"0\",\"_dscbstub\":\"opened\"}");
		shadowOf(Looper.getMainLooper()).idle();
		Intent video = shadowOf(reading).getNextStartedActivity();
		assertEquals(InfoStreamVideoActivity.class.getName(), video.getComponent().getClassName());

		InfoStreamVideoActivity watching = Robolectric.buildActivity(InfoStreamVideoActivity.class, video).setup().get();
		ShadowWebView page = shadowOf((WebView) watching.findViewById(R.id.webview));
		((DWebView.Bridge) page.getJavascriptInterface(DWebView.BRIDGE_NAME)).call("h5GetInputMessage", "{\"replyName\":\"回复 王五\",\"_dscbstub\":\"cb\"}");
		EditText box = watching.findViewById(R.id.et_sendmessage);
		// The comment box appears after a delay, so the test waits for up to 100 rounds of 50 ms.
		for (int t = 0; t < 100 && !box.isShown(); t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// The page's `replyName` becomes the box's hint.
		assertEquals("回复 王五", box.getHint().toString());
		watching.findViewById(R.id.btn_send).performClick();
		// An empty reply is refused with a toast and is not sent.
		assertTrue(ShadowToast.showedToast("回复不能为空"));
		box.setText("讲得很清楚");
		watching.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The typed text goes back to the page through its `cb` callback, and the box is hidden
		// afterwards.
		assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().startsWith("window.cb(")
				&& page.getLastEvaluatedJavascript().contains("讲得很清楚"));
		assertFalse(box.isShown());
	}

	@Test
	public void aCoursePagesPlayerStepsBackToTheLessonBefore() throws Exception {
		// The audio player is a shared instance. Releasing it makes this test bind its own
		// service.
		com.brirobex.audio.AudioUtil.getInstance(RuntimeEnvironment.getApplication()).release(); // an earlier test's player is bound to its own service
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), com.brirobex.audio.AudioService.class);
		// Binding to `AudioService` returns the binder of a service built here, so the player can
		// bind in the test.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
				Robolectric.buildService(com.brirobex.audio.AudioService.class, bind).create().get().onBind(bind));
		// Every source reports 1000 ms of media and no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolWebActivity.class)
				.putExtra("weburl", "http://h5.campus.example/dingdinghtml/academy/v15/playAudio/playAudio.html?id=102");
		SchoolWebActivity activity = Robolectric.buildActivity(SchoolWebActivity.class, intent).setup().get();
		ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview));
		DWebView.Bridge bridge = (DWebView.Bridge) page.getJavascriptInterface(DWebView.BRIDGE_NAME);
		// `currentIndex` "1" starts on the second lesson, "第2课". Stepping back goes to index 0,
		// "第1课", and the current item the page asks for next must be that one.
		bridge.call("h5AudioPlayList", "{\"playlist\":[{\"url\":\"http://h5.campus.example/a1.mp3\",\"title\":\"第1课\"},"
				+ "{\"url\":\"http://h5.campus.example/a2.mp3\",\"title\":\"第2课\"}],\"currentIndex\":\"1\",\"audioSource\":\"Academy\",\"_dscbstub\":\"list\"}");
		shadowOf(Looper.getMainLooper()).idle();
		bridge.call("h5AudioPlayPrevious", "{\"_dscbstub\":\"back\"}");
		shadowOf(Looper.getMainLooper()).idle();
		bridge.call("h5AudioCurrentPlayItem", "{\"_dscbstub\":\"cb\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("第1课"));
	}

	@Test
	public void theDeclarationOpensItsPage() {
		// The declaration screen loads a fixed agreement address.
		DeclareActivity activity = Robolectric.buildActivity(DeclareActivity.class).setup().get();
		assertEquals("http://www.app.example/college/agreement.html",
				shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
