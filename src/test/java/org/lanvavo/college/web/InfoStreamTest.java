/*
 * Checks the information stream on FirstPageActivity against the in-process Backend. It covers how
 * a long pull on a tab page hides that page and shows the stream, how the stream's lists, video
 * page and tabs behave, and how the stream opens from an intent. It also checks how the search
 * page keeps recent searches. Tests seed the server's shared state (tokens, web.infos) and the
 * LitePal tables, which last across tests in the same process. Each test therefore resets the
 * InfoTab table before use, and the first removes its items in a finally block. The idle helper
 * advances the main looper and also sleeps the test thread, and the polling loops call it up to
 * 250 times.
 */
package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.lanvavo.college.BasePullFragment;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.entity.InfoTab;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.SearchInfoActivity;
import org.lanvavo.college.view.PullRefreshView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;
import backend.StartActions;
import wendu.dsbridge.DWebView;

/**
 * The information stream on the main screen, behind the tab pages: a long pull on 学院 shows it, each channel lists its
 * own items from the server, a video item opens the video's page, a tab tap brings the page back and an article's "back
 * to 推荐" opens the stream on 推荐. The info search lists the channel's last searches.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoStreamTest {
	@SuppressWarnings("unchecked")
	@Test
	public void aLongPullOnCollegeShowsTheStreamAndATabTapBringsItBack() throws Exception {
		Backend.start();
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t761", "761");
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "761").put("username", "13900000761").put("token", "t761")));
		// The server's list of stream items, shared through Backend.state. It is created as a
		// synchronized list if absent, so the test's adds and removes are guarded.
		List<Object> infos = (List<Object>) Backend.state.computeIfAbsent("web.infos", k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
		// The video belongs to channel c2 and the article to c3, so only the video may appear on
		// the first channel's list.
		JSONObject video = new JSONObject().put("id", "v9").put("type", "video").put("source_type", "0").put("title", "三分钟学会OKR")
				.put("pic", new JSONArray()).put("createtime", 1797200000L).put("channel", "c2");
		JSONObject elsewhere = new JSONObject().put("id", "a3").put("type", "article").put("source_type", "0").put("title", "别的频道")
				.put("pic", new JSONArray()).put("createtime", 1797200000L).put("channel", "c3");
		infos.add(video);
		infos.add(elsewhere);
		try {
			// the channels as the start keeps them
			LitePal.deleteAll(InfoTab.class);
			// The stream's tabs become exactly c2 (推荐) followed by c3.
			LitePal.saveAll(Arrays.asList(new InfoTab(new JSONObject().put("channelid", "c2").put("name", "推荐")),
					new InfoTab(new JSONObject().put("channelid", "c3").put("name", "管理"))));
			FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
			main.findViewById(R.id.firstpage_tab_college).performClick();
			idle(10);
			BasePullFragment college = (BasePullFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
			PullRefreshView pull = college.getView().findViewById(R.id.frag_pull_view);
			// One large move followed by an up counts as the long pull. The view's touch handler
			// is called directly instead of dispatching MotionEvents.
			pull.onPullTouchEvent(MotionEvent.ACTION_MOVE, -2000);
			pull.onPullTouchEvent(MotionEvent.ACTION_UP, 0);
			View stream = main.getSupportFragmentManager().findFragmentByTag("info").getView();
			RecyclerView list = null;
			// Polls until the stream's list exists and has a laid-out row.
			for (int t = 0; t < 250 && (list == null || list.getChildCount() == 0); t++) {
				idle(1);
				list = stream.findViewById(R.id.recyclerview);
			}
			assertTrue(college.isHidden());
			assertEquals(View.VISIBLE, main.findViewById(R.id.firstpage_info).getVisibility());
			// There is exactly one item because the c3 article is kept out of the c2 channel.
			assertEquals(1, list.getAdapter().getItemCount());
			assertEquals("三分钟学会OKR", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
			list.getChildAt(0).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(InfoStreamVideoActivity.class.getName(), opened.getComponent().getClassName());
			// The message prints the URL if the check fails. The URL must end with the video's id
			// and media 0.
			assertTrue(opened.getStringExtra("weburl"), opened.getStringExtra("weburl").endsWith("videoDetail.html?id=v9&media=0"));
			// the video's page finds it has no content: its row leaves the stream
			InfoStreamVideoActivity watching = Robolectric.buildActivity(InfoStreamVideoActivity.class, opened).setup().get();
			((DWebView.Bridge) shadowOf((WebView) watching.findViewById(R.id.webview)).getJavascriptInterface(DWebView.BRIDGE_NAME))
					.call("h5InforFlowDetailEmpty", "{\"_dscbstub\":\"cb\"}");
			// One idle round is enough for the row to leave the list.
			idle(1);
			assertEquals(0, list.getAdapter().getItemCount());

			// Tapping the college tab while the stream shows brings the tab page back and hides
			// the stream.
			main.findViewById(R.id.firstpage_tab_college).performClick();
			idle(20);
			assertFalse(college.isHidden());
			assertEquals(View.GONE, main.findViewById(R.id.firstpage_info).getVisibility());

			// on another channel, an article's "back to 推荐" opens the stream there
			((ViewGroup) main.findViewById(R.id.firstpage_info_tabs)).getChildAt(1).performClick();
			ViewPager pager = stream.findViewById(R.id.viewPager);
			// The tap on the second tab moved the stream's pager to page 1.
			assertEquals(1, pager.getCurrentItem());
			// The broadcast goes through LocalBroadcastManager, which delivers it on the main
			// looper during the idle that follows.
			LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("org.lanvavo.college.school.h5goRecommendInfo"));
			idle(20);
			assertTrue(college.isHidden());
			assertEquals(View.VISIBLE, main.findViewById(R.id.firstpage_info).getVisibility());
			// Page 0 is 推荐, the first stored channel.
			assertEquals(0, pager.getCurrentItem());
		} finally {
			// Removes exactly these two items and the web.infos_shown entry for 761, so later
			// tests sharing Backend.state do not see them.
			infos.remove(video);
			infos.remove(elsewhere);
			((Map<String, ?>) Backend.state.get("web.infos_shown")).remove("761");
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aPagePulledAwayComesBackWhicheverWayAndTheCollegeChannelKeepsItsPage() throws Exception {
		Backend.start();
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t764", "764");
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "764").put("username", "13900000764").put("token", "t764")));
		((DingdingApplication) RuntimeEnvironment.getApplication()).setSysInitInfo(new SysInitInfo(StartActions.init()));
		// Three channels with 学院 first, so the pager can move two pages away from it.
		LitePal.deleteAll(InfoTab.class);
		LitePal.saveAll(Arrays.asList(new InfoTab(new JSONObject().put("channelid", "c6").put("name", "学院")),
				new InfoTab(new JSONObject().put("channelid", "c7").put("name", "职场")),
				new InfoTab(new JSONObject().put("channelid", "c8").put("name", "管理"))));
		FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		// Starts on the settings tab, whose fragment is tagged tab4.
		main.findViewById(R.id.firstpage_tab_settings).performClick();
		idle(10);
		// 我的 pulled down to the stream, then 消息, then 我的: its rows slide back up
		BasePullFragment mine = (BasePullFragment) main.getSupportFragmentManager().findFragmentByTag("tab4");
		PullRefreshView pull = mine.getView().findViewById(R.id.frag_pull_view);
		pull.onPullTouchEvent(MotionEvent.ACTION_MOVE, -2000);
		pull.onPullTouchEvent(MotionEvent.ACTION_UP, 0);
		// Thirty rounds, about 600 ms of looper time, let the page's hiding finish.
		idle(30);
		assertTrue(mine.isHidden());
		main.findViewById(R.id.firstpage_tab_message).performClick();
		idle(10);
		main.findViewById(R.id.firstpage_tab_settings).performClick();
		idle(30);
		assertFalse(mine.isHidden());
		// Coming back through another tab, the pull view's second child must have slid back to
		// translation 0.
		assertEquals(0f, pull.getChildAt(1).getTranslationY(), 0f);

		// the stream's 学院 page, destroyed by the pager on 管理, is its loaded page again on 学院
		View stream = main.getSupportFragmentManager().findFragmentByTag("info").getView();
		ViewPager pager = stream.findViewById(R.id.viewPager);
		// Kept from before the page change, to compare with the page found after returning.
		WebView college = stream.findViewById(R.id.webview);
		// Jumps without smooth scrolling. Two pages away is beyond ViewPager's default offscreen
		// limit of one, so page 0 is torn down.
		pager.setCurrentItem(2, false);
		idle(10);
		pager.setCurrentItem(0, false);
		idle(10);
		assertTrue(shadowOf(college).getLastLoadedUrl(), shadowOf(college).getLastLoadedUrl().endsWith("collageInfo/collageInfo.html"));
		// The WebView found after returning must show the same URL as the one kept from before.
		assertEquals(shadowOf(college).getLastLoadedUrl(), shadowOf((WebView) stream.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void anArticleFromAPushOpensTheMainScreenOnTheStream() throws Exception {
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "763").put("username", "13900000763").put("token", "t763")));
		LitePal.deleteAll(InfoTab.class);
		LitePal.saveAll(Arrays.asList(new InfoTab(new JSONObject().put("channelid", "c4").put("name", "职场")),
				new InfoTab(new JSONObject().put("channelid", "c5").put("name", "推荐"))));
		// The toInfo extra makes the main screen open straight onto the stream.
		Intent toInfo = new Intent(RuntimeEnvironment.getApplication(), FirstPageActivity.class).putExtra("toInfo", true);
		FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class, toInfo).setup().get();
		// The first tab's page, tagged tab0, is hidden behind the stream.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
		assertEquals(View.VISIBLE, main.findViewById(R.id.firstpage_info).getVisibility());
		// Here 推荐 is the second stored channel, and the stream still opens on it at page 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
		// the article's close starts it twice (its own finish, then CommonWebActivity's): the one screen takes both
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
	}

	@Test
	public void aSearchIsListedAmongTheRecentOnTheNextSearchPage() throws Exception {
		Backend.start();
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "762").put("username", "13900000762").put("token", "t762")));
		LitePal.deleteAll(org.lanvavo.college.entity.InfoSearchTag.class); // the searches of earlier tests (one store per process)
		// The search URL ends with keyword=, and the chosen word is appended to it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInfoActivity.class).putExtra("search_url", "http://h5.example/sousuo.html?keyword=");
		SearchInfoActivity first = Robolectric.buildActivity(SearchInfoActivity.class, intent).setup().get();
		EditText edit = first.findViewById(R.id.edit_txt);
		edit.setText("绩效面谈");
		// The search action stores the typed text as a recent search.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		first.finish();
		SearchInfoActivity second = Robolectric.buildActivity(SearchInfoActivity.class, intent).setup().get();
		ViewGroup tags = second.findViewById(R.id.fbl_tag);
		// Waits until the recent search and at least one hot word are shown.
		for (int t = 0; t < 250 && tags.getChildCount() < 2; t++) {
			idle(1);
		}
		// the recent search, cut to five characters, then the server's hot words
		assertEquals("绩效面谈", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("绩效", ((TextView) tags.getChildAt(1)).getText().toString());
		tags.getChildAt(1).performClick();
		// Tapping a tag loads the search URL with that tag's text appended.
		assertEquals("http://h5.example/sousuo.html?keyword=绩效", shadowOf((WebView) second.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Runs the given number of rounds. Each round advances the main looper by 20 ms and sleeps 20
	 * ms of real time, so work on other threads can finish and post back.
	 */
	private static void idle(int times) throws InterruptedException {
		for (int t = 0; t < times; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
