package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.mediaaccount.activity.BlackListActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import backend.Backend;

/** A media account's blacklist: the blocked users are listed, and lifting one tells the server and marks the row. */
@RunWith(RobolectricTestRunner.class)
public class MediaAccountTest {
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	private static void waitFor(RecyclerView list, String text) throws Exception {
		for (int t = 0; t < 5000; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			list.measure(0, 0);
			list.layout(0, 0, 1080, 1920);
			View row = list.getChildAt(0);
			if (row != null && text.equals(((TextView) row.findViewById(R.id.blacklistUnbind)).getText().toString())) {
				return;
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void theBlacklistListsTheBlockedAndLiftsOne() throws Exception {
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "711").put("username", "13900000711").put("token", "t711")));
		try (InputStream in = new URL("http://api.example/app/blacklist/addBlacklist?user_id=711&blacklist_id=88").openStream()) {
			in.read();
		}
		BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		RecyclerView list = activity.findViewById(R.id.blackListRlv);
		waitFor(list, "解除");
		View row = list.getChildAt(0);
		assertEquals("用户88", ((TextView) row.findViewById(R.id.blacklistNickname)).getText().toString());

		row.findViewById(R.id.blacklistUnbind).performClick();
		waitFor(list, "已解除");
		assertEquals("已解除", ((TextView) list.getChildAt(0).findViewById(R.id.blacklistUnbind)).getText().toString());
		try (InputStream in = new URL("http://api.example/app/blacklist/getlList?user_id=711").openStream()) {
			assertEquals("[]", new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("data").toString());
		}
	}
}
