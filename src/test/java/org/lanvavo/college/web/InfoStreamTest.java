package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.entity.InfoTab;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.fragment.InfoStreamFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

/**
 * The information stream, on the main screen it casts its host to (nothing of the first commit adds it there):
 * a channel lists its own items from the server, and a video item opens the video's page.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoStreamTest {
	@SuppressWarnings("unchecked")
	@Test
	public void aChannelListsItsOwnItemsAndAVideoOpensItsPage() throws Exception {
		Backend.start();
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t761", "761");
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "761").put("username", "13900000761").put("token", "t761")));
		List<Object> infos = (List<Object>) Backend.state.computeIfAbsent("web.infos", k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
		JSONObject video = new JSONObject().put("id", "v9").put("type", "video").put("source_type", "0").put("title", "三分钟学会OKR")
				.put("pic", new JSONArray()).put("createtime", 1797200000L).put("channel", "c2");
		JSONObject elsewhere = new JSONObject().put("id", "a3").put("type", "article").put("source_type", "0").put("title", "别的频道")
				.put("pic", new JSONArray()).put("createtime", 1797200000L).put("channel", "c3");
		infos.add(video);
		infos.add(elsewhere);
		try {
			FirstPageActivity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
			InfoStreamFragment stream = new InfoStreamFragment();
			main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stream).commitNow();
			List<InfoTab> tabs = new ArrayList<>();
			tabs.add(new InfoTab(new JSONObject().put("channelid", "c2").put("name", "推荐")));
			stream.setInfoTabs(tabs, 0);
			RecyclerView list = null;
			for (int t = 0; t < 250 && (list == null || list.getChildCount() == 0); t++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
				list = stream.getView().findViewById(R.id.recyclerview);
			}
			assertEquals(1, list.getAdapter().getItemCount());
			assertEquals("三分钟学会OKR", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
			list.getChildAt(0).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(InfoStreamVideoActivity.class.getName(), opened.getComponent().getClassName());
			assertTrue(opened.getStringExtra("weburl"), opened.getStringExtra("weburl").endsWith("videoDetail.html?id=v9&media=0"));
		} finally {
			infos.remove(video);
			infos.remove(elsewhere);
			((Map<String, ?>) Backend.state.get("web.infos_shown")).remove("761");
		}
	}
}
