/*
 * Backs the phone's contacts up to the in-process backend and lists them. The test checks pinyin
 * order and that the side letter bar scrolls the list. It signs in a seeded account, fills the
 * emulated phone book, and opens the contacts screen. It accepts the backup offer in the dialog,
 * then reads the stored backup progress and the list's rows. settle() lets the upload and the
 * reload from the server finish between steps.
 */
package org.lanvavo.college.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.MyContactsActivity;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xtom.frame.util.Prefs;

import backend.AccountActions;
import backend.Backend;
import backend.StartActions;
import driver.PhoneContacts;

/** The phone book: the phone's contacts backed up on the server, listed by pinyin, and a letter of the side bar picked. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void thePhonesContactsAreBackedUpAndALetterOfTheSideBarScrollsToThem() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setSysInitInfo(new SysInitInfo(StartActions.init()));
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "4711");
		u.put("mobile", "13900000047");
		u.put("nickname", "韩梅梅");
		u.put("token", UUID.randomUUID().toString());
		AccountActions.users().put("4711", u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put(u.get("token"), "4711");
		app.setUser(new User(new JSONObject().put("id", "4711").put("token", u.get("token")).put("mobile", u.get("mobile"))));
		// Six contacts go into the phone book; the list below is expected to show five of them.
		PhoneContacts.add("赵敏", "13800000005");
		PhoneContacts.add("Amy", "+86 138-0000-0004");
		PhoneContacts.add("张伟", "13800000001");
		PhoneContacts.add("李娜", "13800000002");
		PhoneContacts.add("王芳", "13800000003");
		PhoneContacts.add("座机", "010-12345678");
		// Without the contacts permission the screen cannot read the phone book.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);

		MyContactsActivity book = Robolectric.buildActivity(MyContactsActivity.class).setup().get();
		settle();
		// the first visit offers the backup; taken, the phone's book goes to the server and is listed from there
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		settle();
		// The stored backup value for this user, keyed by id 4711, is expected to reach 100.
		assertEquals(100, Prefs.getInt(app, "pbsetting_backup_4711"));

		RecyclerView list = book.findViewById(R.id.contact_listview);
		assertEquals(5, list.getAdapter().getItemCount());
		assertEquals("Amy", name(list, 0));
		View bar = book.findViewById(R.id.sliderbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// a touch on Z, the 26th of the bar's 27 letters, brings 张伟 (the first Z, after A, L and W) into view
		long t = SystemClock.uptimeMillis();
		// The touch is made at 25.5/27 of the bar's height, the middle of the 26th slot, so
		// rounding can't land it on a neighbouring letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
		settle();
		// The row for Z is at position 3; it must have scrolled into view for its holder to exist.
		int last = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
		assertTrue("last row shown " + last, last >= 3);
		assertEquals("张伟", name(list, 3));
	}

	private static String name(RecyclerView list, int position) {
		// Returns null for a position not laid out, so callers read only rows on screen.
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
		return ((TextView) row.itemView.findViewById(R.id.list_member_name)).getText().toString();
	}

	/**
	 * About two seconds of sleeps and main-looper drains, so the backup and reload callbacks run.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
