/*
 * Robolectric tests of the contact and friend screens, run against an in-process backend started
 * once for the class. The helpers do the shared work: one registers users in the backend's user
 * and token maps under an id derived from the mobile, one signs a user into the application, one
 * pumps the main looper while background requests finish, and two read or write the backend's
 * friendship sets. setUp empties the local friends database and resets init info before each test.
 * The tests cover a request and acceptance, a note name and then removal from a friend's page, a
 * note name resent after a refusal, and the empty search message.
 */
package org.lanvavo.college.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.DdFriendActivity;
import org.lanvavo.college.activity.EditNoteNameActivity;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.HomePageActivity2;
import org.lanvavo.college.activity.HomePageSetting;
import org.lanvavo.college.activity.MyNewFriendActivity;
import org.lanvavo.college.activity.SearchLianxirenActivity;
import org.lanvavo.college.activity.SearchPersionActivity;
import org.lanvavo.college.activity.VerifyPersionActivity;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;
import backend.StartActions;

/** Adding a contact: found by phone, asked, and the other user agreeing in his new friends list. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Set in setUp before every test.
	 */
	private DingdingApplication app;

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Before
	public void setUp() throws Exception {
		app = (DingdingApplication) RuntimeEnvironment.getApplication();
		PersionDBClient.get(app).clear(); // the friends kept by earlier tests (a singleton)
		app.setSysInitInfo(new SysInitInfo(StartActions.init()));
	}

	@SuppressWarnings("unchecked")
	private String user(String mobile, String nickname) {
		// The id is the absolute value of the mobile's hash, so a mobile always maps to the same
		// id. The refusal test relies on this to name a user before he signs up.
		String id = String.valueOf(Math.abs(mobile.hashCode()));
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", id);
		u.put("mobile", mobile);
		u.put("username", mobile);
		u.put("nickname", nickname);
		// Each call makes a fresh token and maps it to the id. Calling again for the same mobile
		// replaces the user record and adds a new token.
		u.put("token", UUID.randomUUID().toString());
		AccountActions.users().put(id, u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put(u.get("token"), id);
		return id;
	}

	/**
	 * The id must already be registered through user(); otherwise u is null and u.get throws a
	 * NullPointerException. Reading the record gives the app the same token the backend maps to
	 * this id.
	 */
	private void signIn(String id) throws Exception {
		Map<String, String> u = AccountActions.users().get(id);
		app.setUser(new User(new JSONObject().put("id", id).put("token", u.get("token")).put("nickname", u.get("nickname"))
				.put("mobile", u.get("mobile"))));
	}

	/**
	 * Runs 100 rounds of a 20 ms sleep followed by idling the main looper, about 2 seconds in
	 * total. This lets background requests finish and their posted results run on the main thread.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View row(ListView list) {
		// Builds the first row past any headers from the adapter with no view to reuse. Each call
		// inflates a fresh row whose click listeners are the adapter's.
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void aContactFoundByPhoneIsAFriendOnceHeAgrees() throws Exception {
		String zhang = user("13900000022", "小张");
		String wang = user("13900000021", "王老板");
		signIn(wang);
		SearchPersionActivity search = Robolectric.buildActivity(SearchPersionActivity.class).setup().get();
		EditText input = search.findViewById(R.id.exittxt);
		input.setText("13900000022");
		// Fires the search the keyboard's search key would start.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		ListView found = search.findViewById(R.id.listview);
		assertEquals("小张", ((TextView) row(found).findViewById(R.id.list_member_name)).getText().toString());
		row(found).findViewById(R.id.addbtn).performClick();

		Intent ask = shadowOf(search).getNextStartedActivity();
		VerifyPersionActivity verify = Robolectric.buildActivity(VerifyPersionActivity.class, ask).setup().get();
		verify.findViewById(R.id.button_title_right).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("已成功发送申请!"));
		assertTrue(!friends(wang).contains(zhang));

		signIn(zhang);
		// The permission is granted before the new friends screen is set up.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		MyNewFriendActivity notices = Robolectric.buildActivity(MyNewFriendActivity.class).setup().get();
		settle();
		ListView list = notices.findViewById(R.id.newfriend_listview);
		TextView agree = row(list).findViewById(R.id.actionbtn);
		assertEquals("同意", agree.getText().toString());
		agree.performClick();
		settle();

		assertTrue(friends(wang).contains(zhang));
		// Agreeing makes the friendship hold in both directions on the backend.
		assertTrue(friends(zhang).contains(wang));

		// a person's page hands a friend on to the friend's home page, which shows him and goes nowhere else
		AccountActions.users().get(wang).put("usercode", "88000021");
		HomePageActivity2 page = Robolectric.buildActivity(HomePageActivity2.class,
				new Intent(app, HomePageActivity2.class).putExtra("useridstr", wang)).setup().get();
		settle();
		Intent friend = shadowOf(page).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), friend.getComponent().getClassName());
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, friend).setup().get();
		settle();
		assertEquals("王老板", ((TextView) home.findViewById(R.id.username)).getText().toString());
		assertEquals("13900000021", friend.getStringExtra("usermobile"));
		assertEquals("13900000021", ((TextView) home.findViewById(R.id.phonenum)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.mobilelay).getVisibility());
		// Null means the friend's home page started no further screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		// opened with his id alone, the page reads his phone from the stored contact
		PersionDBClient.get(app).insert(new SimpleUser(new JSONObject().put("uid", wang).put("nickname", "王老板").put("mobile", "13900000021")));
		HomePageActivity byId = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app, HomePageActivity.class).putExtra("useridstr", wang).putExtra("usernamestr", "王老板")).setup().get();
		assertEquals("13900000021", ((TextView) byId.findViewById(R.id.phonenum)).getText().toString());
	}

	/** The friends list's row that reads the given name, laid out as shown. */
	private static View friendRow(Activity list, String name) {
		RecyclerView rows = list.findViewById(R.id.list);
		// Measures and lays out at 320 by 2000 px so the list creates its child rows. Only rows
		// that fit are scanned, and null is returned if none reads the name.
		rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 320, 2000);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView n = rows.getChildAt(i).findViewById(R.id.list_member_name);
			if (n != null && name.equals(n.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void aFriendsNoteNameIsSetAndHeIsRemovedFromHisPage() throws Exception {
		String shao = user("13900000025", "邵峰");
		String wang = user("13900000024", "王老板");
		befriend(wang, shao);
		befriend(shao, wang);
		signIn(wang);
		// the friends the contacts tab stored from the server
		PersionDBClient.get(app).insert(new SimpleUser(new JSONObject().put("uid", shao).put("nickname", "邵峰").put("mobile", "13900000025")));
		PersionDBClient.get(app).insert(new SimpleUser(new JSONObject().put("uid", wang).put("nickname", "王老板").put("mobile", "13900000024")));
		DdFriendActivity list = Robolectric.buildActivity(DdFriendActivity.class).setup().get();
		// Up to 30 settle rounds, about 60 seconds at most.
		for (int i = 0; i < 30 && friendRow(list, "邵峰") == null; i++) {
			settle(); // the list is sorted by pinyin, whose tables are slow to load the first time in a process
		}
		assertEquals(null, friendRow(list, "王老板")); // the user is no friend of his own
		friendRow(list, "邵峰").performClick();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

		// the page's setting button opens the note name and removal; the name typed there comes back to the page
		home.findViewById(R.id.button_title_right).performClick();
		// This intent is kept because both later results are returned to the home page against it.
		Intent open = shadowOf(home).getNextStartedActivity();
		HomePageSetting setting = Robolectric.buildActivity(HomePageSetting.class, open).setup().get();
		settle();
		setting.findViewById(R.id.beizhu_layout).performClick();
		EditNoteNameActivity edit = Robolectric.buildActivity(EditNoteNameActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.name)).setText("老邵");
		edit.findViewById(R.id.okbtn).performClick();
		settle();
		// Robolectric does not deliver results between activities, so the editor's result code and
		// intent are handed back to the settings screen by hand.
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Leaving settings sets its result. That result is passed to the home page, which then
		// shows the note name.
		setting.findViewById(R.id.button_title_left).performClick();
		shadowOf(home).receiveResult(open, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertEquals("老邵", ((TextView) home.findViewById(R.id.nickname)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.nicknamelay).getVisibility());
		// The friends list, laid out again, now shows the note name.
		assertTrue(friendRow(list, "老邵") != null);

		// 删除好友 on his page's settings: the server forgets the friendship, the page closes, the list drops him
		setting = Robolectric.buildActivity(HomePageSetting.class, open).setup().get();
		settle();
		setting.findViewById(R.id.delview).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The delete button opens a dialog, and its ok button confirms the removal.
		sheet.getWindow().findViewById(R.id.ok).performClick();
		settle();
		// Passing the settings result back makes the home page finish.
		shadowOf(home).receiveResult(open, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertTrue(home.isFinishing());
		assertTrue(!friends(wang).contains(shao));
		assertEquals(null, friendRow(list, "老邵"));
	}

	@Test
	public void aNoteNameTheServerRefusedIsSentAgainWithTheSameText() throws Exception {
		signIn(user("13900000026", "王老板"));
		// Computes the id the same way user() does, without registering it.
		String shao = String.valueOf(Math.abs("13900000027".hashCode())); // not yet signed up: the server refuses
		EditNoteNameActivity edit = Robolectric.buildActivity(EditNoteNameActivity.class,
				new Intent(app, EditNoteNameActivity.class).putExtra("to_uid", shao)).setup().get();
		((EditText) edit.findViewById(R.id.name)).setText("老邵");
		edit.findViewById(R.id.okbtn).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("用户不存在"));
		user("13900000027", "邵峰");
		edit.findViewById(R.id.okbtn).performClick();
		settle();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void theContactsSearchSaysWhenNothingMatches() throws Exception {
		signIn(user("13900000023", "小王"));
		SearchLianxirenActivity search = Robolectric.buildActivity(SearchLianxirenActivity.class).setup().get();
		EditText input = search.findViewById(R.id.exittxt);
		input.setText("读书会");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TextView empty = search.findViewById(R.id.emptyview);
		// Up to 30 settle rounds, until the empty view is shown.
		for (int i = 0; i < 30 && !empty.isShown(); i++) {
			settle(); // the search matches pinyin too, whose tables are slow to load the first time in a process
		}
		assertTrue(empty.isShown());
		assertEquals("没有找到相关的联系人或团队", empty.getText().toString());
	}

	@SuppressWarnings("unchecked")
	private static void befriend(String uid, String friend) {
		((Map<String, Set<String>>) Backend.state.computeIfAbsent("contacts.friends", k -> new ConcurrentHashMap<>()))
				.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(friend);
	}

	@SuppressWarnings("unchecked")
	private static Set<String> friends(String uid) {
		Object all = Backend.state.get("contacts.friends");
		Object mine = all == null ? null : ((Map<String, ?>) all).get(uid);
		return mine == null ? java.util.Collections.<String>emptySet() : (Set<String>) mine;
	}
}
