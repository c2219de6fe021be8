/*
 * Drives three member-picking screens under Robolectric and checks what each hands back or shows.
 * The first two tests store a group row in the local group table for a signed-in user, start the
 * screen, and let the main looper run until the list holds a row with the group's name. They then
 * click the nearest clickable ancestor of that text and read the result code and the parcelable
 * extras of the result intent. The third delivers a private chat message before searching and
 * waits for the list to be hidden. The find helper locates the row text in the view tree for the
 * first two tests.
 */
package org.lanvavo.college.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.activity.SearchActivity;
import org.lanvavo.college.activity.SearchforGreetingCardActivity;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountActions;
import backend.Backend;
import backend.StartActions;

/** The one-pick member picker: the company home page's 定向好友 takes back the group tapped; its search hands back the group found; the greeting card's search, whose rows are people and groups, is empty for a word only a chat holds. */
@RunWith(RobolectricTestRunner.class)
public class SelOneTest {

	/**
	 * Runs once before any test in the class, so all three tests share one started backend and its
	 * static state.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theGroupTappedIsHandedBack() throws Exception {
		// No @Config application is set here, so this is the manifest's application class, which
		// can hold the init info and the signed-in user.
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// The init info is set before the picker is built, since the picker reads the application
		// when it starts.
		app.setSysInitInfo(new SysInitInfo(StartActions.init()));
		// Registers the user in the backend's user table under the same key as its "id" field.
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "4731");
		u.put("mobile", "13900000731");
		u.put("nickname", "李雷");
		AccountActions.users().put("4731", u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t4731", "4731");
		// The signed-in user carries the same id and token that were just put into the backend
		// tables.
		app.setUser(new User(new JSONObject().put("id", "4731").put("token", "t4731").put("nickname", "李雷")));
		// One top-level group, type 2 with parent "0", stored for this user so the picker list has
		// a row to show.
		GroupListDBClient.get(app).insert(new Group(new JSONObject().put("id", "7101").put("group_name", "蓝河")
				.put("group_type", 2).put("parent_id", "0")), "4731");

		// setup() runs create, start, post-create, resume and makes the activity visible, so the
		// list can begin loading.
		SelOneActivity pick = Robolectric.buildActivity(SelOneActivity.class, new Intent(app, SelOneActivity.class)).setup().get();
		// 100 rounds of 20 ms real sleep plus 20 ms of looper time, about 2 s, let background work
		// post to the main thread; this loop has no early exit.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
		View list = pick.findViewById(org.lanvavo.college.R.id.teammember_listview);
		// Measuring and laying out the list makes an adapter-backed list create its row views,
		// which find has to see.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		View row = find(list, "蓝河");
		// find returns the TextView itself, so this climbs to the nearest ancestor that carries
		// the click listener.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();

		// A tapped group comes back under "selgroup" with RESULT_OK, and "seluser" stays empty.
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("蓝河", ((Group) shadowOf(pick).getResultIntent().getParcelableExtra("selgroup")).getNickname());
		assertEquals(null, shadowOf(pick).getResultIntent().getParcelableExtra("seluser"));
	}

	@Test
	public void aGroupSearchedAfterTheWordWasClearedIsHandedBack() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "4732").put("token", "t4732").put("nickname", "韩梅")));
		GroupListDBClient.get(app).insert(new Group(new JSONObject().put("id", "7102").put("group_name", "蓝河")
				.put("group_type", 2).put("parent_id", "0")), "4732");
		// sel_result true opens the search in the mode where a tapped row is handed back as the
		// activity result.
		Activity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("sel_result", true))
				.setup().get();
		EditText word = search.findViewById(org.lanvavo.college.R.id.exittxt);
		// Three changes in a row; the test expects only the last word to decide what the list
		// shows.
		word.setText("蓝");
		word.setText(""); // cleared before the first search ended
		word.setText("蓝河");
		View list = search.findViewById(org.lanvavo.college.R.id.listview);
		// Unlike the first test this loop stops once the row shows, and it lays the list out each
		// round because rows only appear after layout.
		for (int i = 0; i < 100 && find(list, "蓝河") == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			list.measure(0, 0);
			list.layout(0, 0, 1080, 1920);
		}
		View row = find(list, "蓝河");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("蓝河", ((Group) shadowOf(search).getResultIntent().getParcelableExtra("selgroup")).getNickname());
	}

	@Test
	public void aWordOnlyAChatHoldsLeavesTheGreetingCardSearchEmpty() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "4733").put("token", "t4733").put("nickname", "李雷")));
		// The message text contains the word searched for below, so the word exists in a chat but
		// in no person's or group's name.
		io.rong.imlib.RongIMClient.getInstance().receiveMessage(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "0", "4734",
				io.rong.message.TextMessage.obtain("明天交周报"));
		Activity search = Robolectric.buildActivity(SearchforGreetingCardActivity.class, new Intent(app, SearchforGreetingCardActivity.class)
				.putExtra("fromgreetingcard", true)).setup().get();
		((EditText) search.findViewById(org.lanvavo.college.R.id.exittxt)).setText("周报");
		View list = search.findViewById(org.lanvavo.college.R.id.listview);
		// Waits up to 100 rounds for the list to go GONE; the asserts then expect the empty layout
		// in its place.
		for (int i = 0; i < 100 && list.getVisibility() != View.GONE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(org.lanvavo.college.R.id.emptylayout).getVisibility());
	}

	/**
	 * Depth-first walk over v and its descendants returning the first TextView (EditText and
	 * Button count too) whose text equals text exactly, or null when none does.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
