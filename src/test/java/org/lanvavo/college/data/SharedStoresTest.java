/*
 * Runs the stores for recent chats, workmates and attendance under Robolectric with a plain
 * Application. Most clients come from a get factory with a user id and take that id again on each
 * call; the workmates client takes only the context. The tests check that a repeated key replaces
 * the earlier row, soft deletion through set_delete with the select_deled and select_nodel views,
 * and text searches by content and by team. Most tests remove their rows with delete or clear at
 * the end.
 */
package org.lanvavo.college.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.brirobex.share.entity.Recent;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.attendance.AttendanceSignIndexScheduleEntity;
import org.lanvavo.college.db.AttendanceClockDBClient;
import org.lanvavo.college.db.AttendanceHistoryDBClient;
import org.lanvavo.college.db.AttendanceScheduleDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.db.RecentDbClient;
import org.lanvavo.college.entity.AttendanceInfo;
import org.lanvavo.college.entity.SimpleUser;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recent chats, the workmates' table and the attendance stores: save, read, change, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedStoresTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void recentChatsKeepOneRowPerPersonOrGroupAndNotMyself() {
		RecentDbClient client = RecentDbClient.get(context, "1");
		// Rows are told apart by id and the group flag: id 5 as a person and id 5 as a group make
		// two rows.
		assertTrue(client.insert(new Recent("5", false, "u5", "Bo", "135", "", "", 0, ""), "1"));
		assertTrue(client.insert(new Recent("5", true, "", "Sales", "", "", "", 1, "S"), "1"));
		// Same id and flag as the first insert, so this replaces that row and the list stays at 2.
		assertTrue(client.insert(new Recent("5", false, "u5", "Bo Li", "135", "", "", 0, ""), "1"));
		// The signed-in user's own id "1" is refused.
		assertFalse(client.insert(new Recent("1", false, "u1", "Me", "", "", "", 0, ""), "1"));
		ArrayList<Recent> recent = client.select("1");
		assertEquals(2, recent.size());
		// The replacing row is listed first, with the new name.
		assertEquals("Bo Li", recent.get(0).getNickname());
		assertTrue(client.delete("5", true, "1"));
		// After the group row is deleted, the person row left reads back with rid "05" for id 5.
		assertEquals("05", client.select("1").get(0).getRid());
	}

	@Test
	public void workmateIsSavedChangedAndDeleted() throws Exception {
		// Takes only the context; no user id goes into any call.
		PersionDBClient client = PersionDBClient.get(context);
		assertTrue(client.insert(new SimpleUser(new JSONObject("{uid:'7',nickname:'Cy',mobile:'136'}"))));
		assertEquals("Cy", client.getuserbyuid("7").getNickname());
		// update finds the workmate by uid and replaces the nickname.
		assertTrue(client.update(new SimpleUser(new JSONObject("{uid:'7',nickname:'Cyd',mobile:'136'}"))));
		assertEquals("Cyd", client.getuserbyuid("7").getNickname());
		assertTrue(client.delete("7"));
		assertNull(client.getuserbyuid("7"));
	}

	@Test
	public void attendanceHistoryAndScheduleAreSavedAndDeleted() throws Exception {
		AttendanceHistoryDBClient history = AttendanceHistoryDBClient.get(context, "1");
		assertTrue(history.insert(new AttendanceInfo("3", "09:00", "morning", "1", "12"), "1"));
		assertEquals("morning", history.selectone(3, "1").getSchedule());
		assertTrue(history.delete("3", "1"));
		assertNull(history.selectone(3, "1"));

		AttendanceScheduleDBClient schedule = AttendanceScheduleDBClient.get(context, "1");
		assertTrue(schedule.insert(new AttendanceSignIndexScheduleEntity(new JSONObject("{id:'4',team_id:'12',schedule:'early',enabled:true}")), "1"));
		// A second insert with id 4 leaves one row holding the later schedule.
		assertTrue(schedule.insert(new AttendanceSignIndexScheduleEntity(new JSONObject("{id:'4',team_id:'12',schedule:'late',enabled:true}")), "1"));
		assertEquals("late", schedule.selectone(4, "1").getSchedule());
		assertTrue(schedule.delete("4", "1"));
		assertNull(schedule.selectone(4, "1"));
	}

	@Test
	public void punchReminderMarkedDeletedLeavesTheUndeletedList() {
		AttendanceClockDBClient clock = AttendanceClockDBClient.get(context, "1");
		assertTrue(clock.insert(new AttendanceInfo("5", "2099-01-01 07:40:00", "08:05-17:20", "上班打卡", "", "1", "1"), "1"));
		assertTrue(clock.insert(new AttendanceInfo("6", "2099-01-01 17:10:00", "08:05-17:20", "下班打卡", "", "1", "1"), "1"));
		// Marks reminder 5 deleted; it moves to select_deled while reminder 6 stays in
		// select_nodel, and getnum_nodel counts 1.
		assertTrue(clock.set_delete(5, "1"));
		assertEquals("5", clock.select_deled("1").get(0).getId());
		assertEquals("6", clock.select_nodel("1").get(0).getId());
		assertEquals(1, clock.getnum_nodel("1"));
		// Empties this user's reminders so the later punch test starts from none.
		clock.clear("1");
	}

	@Test
	public void attendanceHistoryIsFoundByItsText() {
		AttendanceHistoryDBClient history = AttendanceHistoryDBClient.get(context, "1");
		assertTrue(history.insert(new AttendanceInfo("7", "2024-01-02 09:00", "08:05-17:20", "上班打卡", "", "1", "12"), "1"));
		// select_search matches both the punch text and the schedule text.
		assertEquals("7", history.select_search("1", "上班").get(0).getId());
		assertEquals("7", history.select_search("1", "17:20").get(0).getId());
		// select_search_other also filters by the last value, "12".
		assertEquals("7", history.select_search_other("1", "17:20", "12").get(0).getId());
		history.clear("1");
	}

	@Test
	public void punchReminderIsFoundByItsText() {
		AttendanceClockDBClient clock = AttendanceClockDBClient.get(context, "1");
		assertTrue(clock.insert(new AttendanceInfo("9", "2099-01-01 17:10:00", "08:05-17:20", "下班打卡", "", "1", "1"), "1"));
		assertEquals("9", clock.select_search("1", "下班").get(0).getId());
		assertEquals("9", clock.select_search_other("1", "17:20", "1").get(0).getId());
		clock.clear("1");
	}

	@Test
	public void attendanceScheduleIsFoundByTeam() throws Exception {
		AttendanceScheduleDBClient schedule = AttendanceScheduleDBClient.get(context, "1");
		assertTrue(schedule.insert(new AttendanceSignIndexScheduleEntity(new JSONObject("{id:'8',team_id:'12',schedule:'early',enabled:true}")), "1"));
		// "ear" is part of "early", and the team filter decides: team 12 finds row 8, team 13
		// gives null.
		assertEquals("8", schedule.select_search_other("1", "ear", "12").get(0).getId());
		assertNull(schedule.select_search_other("1", "ear", "13"));
		schedule.clear("1");
	}
}
