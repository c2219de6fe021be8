package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ApplicationListActivity;
import org.lanvavo.college.activity.ApproveTypeActivity;
import org.lanvavo.college.activity.MoreFunctionActivity;
import org.lanvavo.college.activity.ShowTipActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

/** More functions: asking for one counts the user once on the server; an empty suggestion is refused, a written one is sent. The app list, opened by a finished guide. */
@RunWith(RobolectricTestRunner.class)
public class MoreFunctionTest {
	private static View item(MoreFunctionActivity activity, String name) throws Exception {
		for (int t = 0; t < 250; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			GridView grid = activity.findViewById(R.id.gridview);
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.functxt)).getText().toString())) {
					return grid.getChildAt(i);
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + name);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void askingForAFunctionCountsOnceAndASuggestionIsSent() throws Exception {
		Backend.start();
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t741", "741");
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "741").put("username", "13900000741").put("token", "t741").put("nickname", "王五")));
		MoreFunctionActivity first = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		View row = item(first, "会议室预定");
		assertEquals("(812人)", ((TextView) row.findViewById(R.id.number)).getText().toString());
		row.findViewById(R.id.numberlay).performClick();
		assertEquals("(813人)", ((TextView) row.findViewById(R.id.number)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.needtxt).getVisibility());
		JSONObject asked = ((java.util.List<JSONObject>) Backend.state.get("web.functions")).get(1);
		for (int t = 0; t < 100 && !"813".equals(asked.getString("need_user_num")); t++) {
			Thread.sleep(20);
		}

		MoreFunctionActivity again = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		row = item(again, "会议室预定");
		assertEquals("(813人)", ((TextView) row.findViewById(R.id.number)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.seledimg).getVisibility());
		assertEquals("(2w人)", ((TextView) item(again, "工资条").findViewById(R.id.number)).getText().toString());

		again.findViewById(R.id.sendbtn).performClick();
		assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) again.findViewById(R.id.edittext)).setText("加一个打卡排行");
		again.findViewById(R.id.sendbtn).performClick();
		for (int t = 0; t < 250 && !again.isFinishing(); t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(again.isFinishing());
		assertEquals("感谢您的宝贵意见!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAttendanceGuideDoneOpensTheAppListWhoseApprovalOpensItsTypes() throws Exception {
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "742").put("username", "13900000742").put("token", "t742")));
		ShowTipActivity guide = Robolectric.buildActivity(ShowTipActivity.class, new android.content.Intent().putExtra("type", 1)).setup().get();
		guide.otherMothdForH5("h5GuideFinished", new JSONObject().put("type", "16"));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
		android.content.Intent list = shadowOf(guide).getNextStartedActivity();
		assertEquals(ApplicationListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		ApplicationListActivity apps = Robolectric.buildActivity(ApplicationListActivity.class, list).setup().get();
		apps.findViewById(R.id.new_approve).performClick();
		android.content.Intent types = shadowOf(apps).getNextStartedActivity();
		assertEquals(ApproveTypeActivity.class.getName(), types.getComponent().getClassName());
		assertEquals("3", types.getStringExtra("entry"));
	}
}
