/*
 * Exercises the per-user SQLite stores, each through a client from its get factory for a context
 * and user id, except the approver store, which is built directly. Each test writes through the
 * client, reads back, and removes the data again, checking both the stored values and what the
 * read methods give once nothing is left. Several read methods give null rather than an empty list
 * in that case. One test checks that a row written through one user's client is not found through
 * another user's client.
 */
package org.lanvavo.college.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.db.ApproveUserDBClient;
import org.lanvavo.college.db.ChangUserDBClient;
import org.lanvavo.college.db.NoteDBClient;
import org.lanvavo.college.db.QiandaoLastDBClient;
import org.lanvavo.college.db.WorkNoticeDBClient;
import org.lanvavo.college.db.WorkTopDBClient;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.WorkNotice;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The stores each signed-in user keeps in tables of their own: save, read, change, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalStoresTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void rememberedUsersReplaceTheListBeforeAndClear() throws Exception {
		ChangUserDBClient client = ChangUserDBClient.get(context, "1");
		ArrayList<SimpleUser> users = new ArrayList<SimpleUser>();
		users.add(new SimpleUser(new JSONObject("{uid:'5',nickname:'Bo',mobile:'135'}")));
		users.add(new SimpleUser(new JSONObject("{uid:'6',nickname:'Cy'}")));
		// The last argument names the list; each call replaces what that list held, so the second
		// call with one user leaves one row.
		assertTrue(client.insert_clear_some_user(users, "1", "approve_user_2_u"));
		users.remove(0);
		assertTrue(client.insert_clear_some_user(users, "1", "approve_user_2_u"));
		ArrayList<SimpleUser> saved = client.select_some_user("1", "approve_user_2_u");
		assertEquals(1, saved.size());
		assertEquals("Cy", saved.get(0).getNickname());
		// After clear_some_user the read gives null, not an empty list.
		assertTrue(client.clear_some_user("1", "approve_user_2_u"));
		assertNull(client.select_some_user("1", "approve_user_2_u"));
	}

	@Test
	public void noteIsSavedChangedAndDeleted() throws Exception {
		NoteDBClient client = NoteDBClient.get(context, "1");
		assertTrue(client.insert(new NoteInfo(new JSONObject("{id:9,post_uid:'1',content:'buy milk',deal_time:'2024-01-02 10:00:00'}")), "1"));
		assertEquals("buy milk", client.selectone(9, "1").getContent());
		// update_byid finds note 9 and replaces its content and deal time.
		assertTrue(client.update_byid(new NoteInfo(new JSONObject("{id:9,post_uid:'1',content:'buy tea',deal_time:'2024-01-02 11:00:00'}")), "1"));
		assertEquals("buy tea", client.select("1").get(0).getContent());
		assertTrue(client.delete("9", "1"));
		assertNull(client.select("1"));
	}

	@Test
	public void aUserWhoseNotesAndNoticesTablesAreNotMadeYetHasNone() {
		// Both calls are for user "3", for whom nothing was ever written; the test expects them to
		// work without that user's table and report it empty.
		NoteDBClient.get(context, "1").clear("3");
		assertTrue(NoteDBClient.get(context, "1").isEmpty("3"));
		assertTrue(WorkNoticeDBClient.get(context, "1").isEmpty("3"));
	}

	@Test
	public void lastCheckInNameIsKeptPerGroup() {
		QiandaoLastDBClient client = QiandaoLastDBClient.get(context, "1");
		assertTrue(client.insert(12, "Ann", "1"));
		// A second insert for group 12 replaces the first, so the later name is read back.
		assertTrue(client.insert(12, "Bo", "2"));
		assertEquals("Bo", client.selectLastName(12).getUsernickname());
		assertTrue(client.delete(12));
		assertNull(client.selectLastName(12));
	}

	@Test
	public void lastCheckInNamesOfOneUserAreNotShownToTheNext() {
		assertTrue(QiandaoLastDBClient.get(context, "1").insert(13, "Ann", "1"));
		// The client for user "2" finds nothing for group 13, while user "1" still reads the name
		// written there.
		assertNull(QiandaoLastDBClient.get(context, "2").selectLastName(13));
		assertEquals("Ann", QiandaoLastDBClient.get(context, "1").selectLastName(13).getUsernickname());
	}

	@Test
	public void workNoticeIsSavedAndDeleted() throws Exception {
		WorkNoticeDBClient client = WorkNoticeDBClient.get(context, "1");
		assertTrue(client.insert(new WorkNotice(new JSONObject("{id:'44',post_uid:'2',content:'report due',notice_type:'2'}")), "1"));
		WorkNotice saved = client.select("1").get(0);
		assertEquals("report due", saved.content);
		assertEquals("2", saved.notice_type);
		assertTrue(client.delete("44", "1"));
		assertNull(client.select("1"));
	}

	@Test
	public void workIsSetOnTopAndTakenOff() {
		WorkTopDBClient client = WorkTopDBClient.get(context, "1");
		assertTrue(client.insert(70, 1, 1700000000, "1"));
		// isSetTop takes the work id and category as strings, while insert and delete take them as
		// ints.
		assertTrue(client.isSetTop("70", "1", "1"));
		assertEquals(1, client.select("1").get(0).category);
		assertTrue(client.delete(70, 1, "1"));
		assertFalse(client.isSetTop("70", "1", "1"));
	}

	@Test
	public void approversAreRememberedPerGroupAndType() {
		// Built with the constructor, not a factory, and no user id is passed.
		ApproveUserDBClient client = new ApproveUserDBClient(context);
		ContentValues values = new ContentValues();
		values.put("uid", "5");
		values.put("uname", "Bo");
		values.put("groupid", "31");
		values.put("groupname", "Sales");
		values.put("approvetype", "3");
		client.insert(values);
		// queryData filters by group and approval type: the same group with type "4" gives an
		// empty list.
		assertEquals("Bo", client.queryData("31", "3").get(0).getUname());
		assertTrue(client.queryData("31", "4").isEmpty());
		client.delete("31", "3");
		assertTrue(client.queryData("31", "3").isEmpty());
	}
}
