/*
 * Drives the OKR screens as the signed-in user 801, with 801 and 802 seeded before every test. It
 * also holds helpers the package's other tests use. call posts a form to a web action under any
 * token. waitFor polls a condition while running the main looper. rows counts a list view's own
 * rows. Tests that send something check the outcome through call0, which reads the server's list
 * as 801, so passing proves the request really finished.
 */
package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.OKRAddScoreActivity;
import org.lanvavo.college.activity.OKRMessageListsActivity;
import org.lanvavo.college.activity.OKRScoreListsActivity;
import org.lanvavo.college.activity.OKRScoreTipsActivity;
import org.lanvavo.college.activity.ReadUsersActivity;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;

/** Scoring an OKR, its score list and its messages, and who has read a notice, as a signed-in user does them. */
@RunWith(RobolectricTestRunner.class)
public class OkrTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Before
	public void signIn() throws Exception {
		// 802 is the one who creates OKRs through call; 801 is the user the app is signed in as.
		for (String id : new String[] {"801", "802"}) {
			Map<String, String> u = new ConcurrentHashMap<>();
			u.put("id", id);
			u.put("nickname", "user" + id);
			u.put("mobile", "13900000" + id);
			AccountActions.users().put(id, u);
			tokens().put("t" + id, id);
		}
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "801").put("nickname", "user801").put("token", "t801")));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> tokens() {
		// All token seeding goes through one map in the shared backend state under "tokens".
		// computeIfAbsent creates it on first use, so every test class adds to the same map.
		return (Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>());
	}

	/** What another user's app sends: a request through the same proxy to the stand-in. */
	static JSONObject call(String action, String... kv) throws Exception {
		// kv holds keys and values in turn. For example, ("a", "1", "b", "two words") gives
		// a=1&b=two+words. A trailing key with no value is dropped, because the loop needs i + 1 <
		// length.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			// Only values are URL-encoded; keys are sent as given.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/web/webservice/system_service.php?action=" + action).openConnection();
		// Turning output on makes the request a POST, and writing the stream sends the form body.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// The "\A" delimiter reads the whole response as one token. An empty response makes next()
		// throw, and call0 turns that throw into an empty string.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 200 rounds, each with a 25 ms sleep that lets background threads progress
		// and a 25 ms run of due main-looper tasks. That is about five seconds in all. On timeout
		// it simply returns, and the assertion that follows reports the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	private static String okr() throws Exception {
		// Posts as 802 in team 77 and returns the created OKR's id from the first element of
		// infor.
		return call("add_okr", "token", "t802", "workgroup_id", "77", "objective", "Grow", "key_result", "Ten users",
				"start_date", "2026-12-01", "end_date", "2026-12-31").getJSONArray("infor").getJSONObject(0).getString("id");
	}

	@Test
	public void scoreIsGivenAndListed() throws Exception {
		String id = okr();
		Activity score = Robolectric.buildActivity(OKRAddScoreActivity.class, new Intent().putExtra("okr_id", id)).create().start().visible().get();
		((EditText) score.findViewById(R.id.score_input)).setText("80");
		((EditText) score.findViewById(R.id.message_input)).setText("Well done");
		// The title bar's right button submits the score and message typed above.
		score.findViewById(R.id.button_title_right).performClick();
		// Polls the server's score list until the message appears, so the list screen opened next
		// has something to show.
		waitFor(() -> call0("get_okr_score_list", id).contains("Well done"));

		Activity list = Robolectric.buildActivity(OKRScoreListsActivity.class, new Intent().putExtra("okr_id", id)).create().start().visible().get();
		ListView scores = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> rows(scores) > 0);
		assertEquals(1, rows(scores));

		// the row's "?" opens the page that says how the final score is worked out
		scores.getAdapter().getView(0, null, scores).findViewById(R.id.score_tips).performClick();
		// Under Robolectric the click only records the intent, so the tips screen is built from
		// that recorded intent.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(OKRScoreTipsActivity.class.getName(), next.getComponent().getClassName());
		Activity tips = Robolectric.buildActivity(OKRScoreTipsActivity.class, next).create().start().visible().get();
		assertEquals("说明", ((TextView) tips.findViewById(R.id.text_title)).getText().toString());
		assertTrue(shown(tips.getWindow().getDecorView()).contains(tips.getString(R.string.okr_score_tips)));
	}

	/** The words of every shown text view under the view. */
	private static String shown(android.view.View v) {
		// A view that is invisible or gone adds nothing, and its children are not visited.
		if (v.getVisibility() != android.view.View.VISIBLE) {
			return "";
		}
		// Any TextView, including buttons and edit texts, contributes its text followed by a
		// newline.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				s.append(shown(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	@Test
	public void messageIsSentAndListed() throws Exception {
		String id = okr();
		Activity messages = Robolectric.buildActivity(OKRMessageListsActivity.class, new Intent().putExtra("okr_id", id)).create().start().visible().get();
		// The first press comes with the field still empty. Only the message typed afterwards is
		// looked for on the server.
		messages.findViewById(R.id.btn_send).performClick();
		((EditText) messages.findViewById(R.id.et_sendmessage)).setText("How is it going?");
		messages.findViewById(R.id.btn_send).performClick();
		waitFor(() -> call0("get_okr_reply_list", id).contains("How is it going?"));
		assertTrue(call0("get_okr_reply_list", id).contains("How is it going?"));
	}

	@Test
	public void readersAndNonReadersAreShownApart() throws Exception {
		ArrayList<UidInfo> read = new ArrayList<>();
		read.add(new UidInfo("802", "Bob", ""));
		ArrayList<UidInfo> unread = new ArrayList<>();
		unread.add(new UidInfo("803", "Cat", ""));
		unread.add(new UidInfo("804", "Dan", ""));
		Activity a = Robolectric.buildActivity(ReadUsersActivity.class, new Intent().putParcelableArrayListExtra("readusers", read)
				.putParcelableArrayListExtra("noreadusers", unread).putExtra("from", "hasread")).create().start().visible().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Opened with from set to "hasread", the list starts on the readers, and its items are
		// names, so item 0 is Bob.
		assertEquals("Bob", list.getAdapter().getItem(0));
		// Tapping the unread count switches the list to the two unread users and keeps the count
		// in the label.
		a.findViewById(R.id.noreadnum).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("未读(2)", ((TextView) a.findViewById(R.id.noreadnum)).getText().toString());
	}

	@Test
	public void periodIsTheMonthsBetweenTheTwoPicked() {
		// The grid has one cell per month from the first month to the last, both included: six
		// cells, at positions 0 to 5.
		org.lanvavo.college.adapter.OKRTimeSelectorGridAdapter months =
				new org.lanvavo.college.adapter.OKRTimeSelectorGridAdapter(RuntimeEnvironment.getApplication(), "2026-11-01", "2027-04-01");
		assertEquals(6, months.getCount());
		// Taps at 3 and then 1 pick positions 1 to 3 in either order. The start is position 1's
		// month and the end is position 3's.
		months.setClickPosition(3);
		months.setClickPosition(1);
		assertEquals("2026-12-01", months.getStartDate());
		assertEquals("2027-02-01", months.getEndDate());
		// tapping the first month again leaves it out, the last one too; tapping a lone month again clears the period
		months.setClickPosition(1);
		assertEquals("2027-01-01", months.getStartDate());
		months.setClickPosition(3);
		months.setClickPosition(2);
		assertEquals(null, months.getStartDate());
	}

	/** The list's own rows, without the header and footer views a list view may wrap around them. */
	static int rows(ListView list) {
		// A list view with header or footer views wraps its adapter; the wrapped one counts only
		// the data rows.
		android.widget.ListAdapter a = list.getAdapter();
		if (a instanceof android.widget.HeaderViewListAdapter) {
			a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// A missing adapter counts as 0, so waitFor can poll before the screen has set one.
		return a == null ? 0 : a.getCount();
	}

	private static String call0(String action, String id) {
		try {
			// Reads as 801. Any failure becomes "", so a poll keeps going instead of aborting.
			return call(action, "token", "t801", "id", id).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
