/*
 * Checks save, read, change and delete round trips of the per-user office stores under Robolectric
 * with a plain Application, so the app's own application class does not start. Each test gets a
 * client for user "1" or "2" from a factory, builds an entity from a lenient JSON literal, and
 * asserts each step's boolean result or read-back value. The LitePal-backed report and receiver
 * stores need LitePal.initialize first, while the other clients take a user id on each call.
 * Several tests delete what they wrote at the end so those rows do not carry into later tests.
 */
package org.lanvavo.college.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.db.AttendanceCorrectDBClient;
import org.lanvavo.college.db.DefaultChoosedUserDBClient;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.OKRDBClient;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.db.ReportNewDBClient;
import org.lanvavo.college.db.TodayWorkDBClient;
import org.lanvavo.college.db.VoteDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.AttendanceCorrect;
import org.lanvavo.college.entity.DefaultChoosedUser;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.Vote;
import org.lanvavo.college.entity.WorkList;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The office items each user keeps locally (tasks, approvals, reports, votes, notices, OKR, corrections). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfficeStoresTest {
	/**
	 * Robolectric's application, passed to every client factory.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * org.json accepts the unquoted keys and single-quoted strings the literals below use.
	 */
	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}

	@Test
	public void taskIsSavedChangedAndDeleted() throws Exception {
		WorkDBClient client = WorkDBClient.get(context, "1");
		// The id is a number in the JSON but is looked up as the string "21".
		assertTrue(client.insert(new WorkList(json("{id:21,content:'paint wall',task_status:'1',post_uid:'1',d_type:'1'}")), "1"));
		assertEquals("paint wall", client.select("21", "1").content);
		WorkList changed = new WorkList(json("{id:21,content:'paint door',task_status:'2',post_uid:'1',d_type:'1'}"));
		// update finds the task by id 21 and replaces its fields; the read-back shows status "1"
		// changed to "2".
		assertTrue(client.update(changed, "1"));
		assertEquals("2", client.select("21", "1").task_status);
		assertTrue(client.delete("21", "1"));
		// select gives null once the row is gone.
		assertNull(client.select("21", "1"));
	}

	@Test
	public void todaysTasksReplaceTheListBefore() throws Exception {
		TodayWorkDBClient client = TodayWorkDBClient.get(context, "1");
		ArrayList<WorkList> today = new ArrayList<WorkList>();
		today.add(new WorkList(json("{id:1,content:'call Bo',d_type:'1'}")));
		today.add(new WorkList(json("{id:2,content:'send invoice',d_type:'1'}")));
		// insert_today replaces the day's list: two items, then a second call with only the second
		// item, leaves one row, not three.
		assertTrue(client.insert_today(today, "1"));
		today.remove(0);
		assertTrue(client.insert_today(today, "1"));
		assertEquals("send invoice", client.select_today("1").get(0).content);
		assertEquals(1, client.select_today("1").size());
		client.delete_today("1");
		// Passes whether an emptied store is read back as null or as an empty list.
		assertTrue(client.select_today("1") == null || client.select_today("1").isEmpty());
	}

	@Test
	public void approvalIsSavedItsStatusSetAndDeleted() throws Exception {
		ApproveDBClient client = ApproveDBClient.get(context, "1");
		assertTrue(client.insert(new Approve(json("{id:5,title:'Leave',content:'two days',approve_status:'0',post_uid:'1'}")), "1"));
		// selectone takes the id as an int while delete takes it as a String.
		assertEquals("two days", client.selectone(5, "1").getcontent());
		// Both string arguments here are "1", so this call does not show which one is the user and
		// which the new status.
		assertTrue(client.set_approve_status(5, "1", "1"));
		assertEquals("1", client.selectone(5, "1").getapprove_status());
		assertTrue(client.delete("5", "1"));
		assertNull(client.selectone(5, "1"));
	}

	@Test
	public void reportIsSavedReadAndDeleted() throws Exception {
		ReportDBClient client = ReportDBClient.get(context, "1");
		assertTrue(client.insert(new Report(json("{id:8,title:'Daily',content:'done',is_read:0,post_uid:'2'}")), "1"));
		assertEquals("done", client.selectone(8, "1").getcontent());
		// The time given to set_read is read back as the report's deal time.
		assertTrue(client.set_read(8, "1", "2024-01-02 10:00:00"));
		assertEquals("2024-01-02 10:00:00", client.selectone(8, "1").getdeal_time());
		assertTrue(client.delete("8", "1"));
		assertNull(client.selectone(8, "1"));
	}

	@Test
	public void reportKeptByLitePalIsFoundAndDeleted() throws Exception {
		// LitePal has to be initialized with the context before the LitePal-backed clients are
		// used.
		LitePal.initialize(context);
		// The client wraps the report, and insert is called with the client itself as argument.
		ReportNewDBClient report = new ReportNewDBClient(new Report(json("{id:9,title:'Weekly',content:'shipped',post_uid:'2'}")));
		assertTrue(report.insert(report));
		assertEquals("shipped", report.select().get(0).getContent());
		report.delete("9");
		// isEmpty is given "2", the report's post_uid.
		assertTrue(report.isEmpty("2"));
	}

	@Test
	public void reportKeptByLitePalIsFoundByTheTimeItWasWritten() throws Exception {
		LitePal.initialize(context);
		Report written = new Report(json("{id:10,title:'Daily',content:'tested',post_uid:'2'}"));
		// A fixed millisecond value set by hand, so select_bytime can look the report up by
		// exactly that value.
		written.local_create_time = 1700000000123L;
		ReportNewDBClient report = new ReportNewDBClient(written);
		assertTrue(report.insert(report));
		assertEquals("tested", report.select_bytime("2", 1700000000123L).getContent());
		report.delete("10");
	}

	@Test
	public void chosenReceiversAreFoundByUserKindAndGroup() {
		LitePal.initialize(context);
		assertTrue(DefaultChoosedUserDBClient.insert(new DefaultChoosedUser("5", "Bo", "31", "Sales", "report", "1", "1")));
		// The same query ending in "2" finds nothing, so the last argument also filters.
		assertEquals("Bo", DefaultChoosedUserDBClient.select("1", "report", "31", "1").get(0).getUserName());
		assertTrue(DefaultChoosedUserDBClient.select("1", "report", "31", "2").isEmpty());
		// delete returns the number of rows removed, 1 here.
		assertEquals(1, DefaultChoosedUserDBClient.delete("1", "report", "31", "1"));
		assertTrue(DefaultChoosedUserDBClient.select("1", "report", "31", "1").isEmpty());
	}

	@Test
	public void voteIsSavedItsStatusSetAndDeleted() throws Exception {
		VoteDBClient client = VoteDBClient.get(context, "1");
		assertTrue(client.insert(new Vote(json("{id:3,title:'Lunch',user_vote_status:'0',post_uid:'2'}")), "1"));
		assertEquals("Lunch", client.selectone(3, "1").getVote_title());
		// Of the string arguments, two are "1", so the read-back of "1" does not show which one is
		// the status.
		assertTrue(client.set_vote_status(3, "1", "2024-01-02 10:00:00", "1"));
		assertEquals("1", client.selectone(3, "1").getVote_status());
		assertTrue(client.delete("3", "1"));
		assertNull(client.selectone(3, "1"));
	}

	@Test
	public void announcementIsSavedReadAndDeleted() throws Exception {
		GongGaoDBClient client = GongGaoDBClient.get(context, "1");
		assertTrue(client.insert(new GongGao(json("{id:4,workgroup_id:'31',title:'Holiday',content:'closed friday',is_read:'0'}")), "1"));
		// select lists the user's notices, read here by position rather than by id.
		assertEquals("closed friday", client.select("1").get(0).getcontent());
		// Marks notice 4 read; is_read goes from "0" to "1".
		assertTrue(client.update("1", "2024-01-02 10:00:00", "1", 4));
		assertEquals("1", client.select("1").get(0).getis_read());
		assertTrue(client.delete(4, "1"));
		assertTrue(client.select("1") == null || client.select("1").isEmpty());
	}

	@Test
	public void objectiveIsSavedItsStatusSetAndDeleted() throws Exception {
		OKRDBClient client = OKRDBClient.get(context, "1");
		assertTrue(client.insert(new OKRInfo(json("{id:6,objective:'Grow sales',okr_status:0,post_uid:'1'}")), "1"));
		assertEquals("Grow sales", client.selectone(6, "1").getObjective());
		// The status goes in as the string "2" and is read back as the int 2.
		assertTrue(client.set_okr_status(6, "2", "1"));
		assertEquals(2, client.selectone(6, "1").getOkr_status());
		assertTrue(client.delete("6", "1"));
		assertNull(client.selectone(6, "1"));
	}

	@Test
	public void attendanceCorrectionIsSavedAndDeleted() throws Exception {
		AttendanceCorrectDBClient client = AttendanceCorrectDBClient.get(context, "1");
		assertTrue(client.insert(new AttendanceCorrect(json("{task_detail_id:'77',status:'0',username:'Ann',punch_time:'09:05'}")), "1"));
		assertEquals("Ann", client.select("1").get(0).getUsername());
		// Corrections are deleted by task_detail_id, not by the row id.
		assertTrue(client.delete("77", "1"));
		assertTrue(client.select("1") == null || client.select("1").isEmpty());
	}

	@Test
	public void attendanceCorrectionMarkedDeletedIsListedAmongTheDeleted() throws Exception {
		AttendanceCorrectDBClient client = AttendanceCorrectDBClient.get(context, "1");
		assertTrue(client.insert(new AttendanceCorrect(json("{task_detail_id:'78',status:'0',username:'Bo',punch_time:'18:01'}")), "1"));
		// The row id set_delete needs is not in the JSON, so it is read straight from table
		// correct1, whose name ends in this user's id.
		android.database.Cursor row = client.getReadableDatabase().rawQuery("select id from correct1 where task_detail_id=?", new String[] {"78"});
		row.moveToFirst();
		int id = row.getInt(0);
		row.close();
		// After set_delete the row is listed by select_deled, and select_nodel gives null, not an
		// empty list, when no undeleted row is left.
		assertTrue(client.set_delete(id, "1"));
		assertEquals("Bo", client.select_deled("1").get(0).getUsername());
		assertNull(client.select_nodel("1"));
		// Removes the row so later tests start without it.
		client.delete("78", "1");
	}

	@Test
	public void attendanceCorrectionIsFoundByApplicantStatusAndTime() throws Exception {
		AttendanceCorrectDBClient client = AttendanceCorrectDBClient.get(context, "2");
		assertTrue(client.insert(new AttendanceCorrect(json("{task_detail_id:'79',status:'0',create_time:'2024-05-06 09:10:11',original_status_text:'迟到',user_id:'12',username:'Cy',punch_time:'09:05'}")), "2"));
		// getlast_content gives the applicant's name of the latest correction.
		assertEquals("Cy", client.getlast_content("2"));
		assertEquals("79", client.select_search("2", "Cy").get(0).getTask_detail_id());
		// select_search matches both the applicant's name and the original status text.
		assertEquals("79", client.select_search("2", "迟到").get(0).getTask_detail_id());
		assertEquals("79", client.select_search_other("2", "迟到", "12").get(0).getTask_detail_id());
		// select_search_other also filters by user id: "12" finds the row, "13" gives null.
		assertNull(client.select_search_other("2", "迟到", "13"));
		// Parses the create_time text in the default time zone into epoch milliseconds, the form
		// select_bytime takes.
		long time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 09:10:11").getTime();
		assertEquals("79", client.select_bytime("2", time).getTask_detail_id());
		client.delete("79", "2");
	}
}
