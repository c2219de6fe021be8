/*
 * Tests CRMDBClient, the local store of customer follow-ups keyed by user id, under a plain
 * Application. The tests cover inserting and selecting, keeping one row per customer, converting a
 * row into a today-list WorkList, upgrading a version 4 file, and the various lookups. Each test
 * uses its own user id, so rows left by one test do not disturb another's counts. The client is
 * cached in the static field mClient; the upgrade test clears it so the database file is opened
 * afresh.
 */
package org.lanvavo.college.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.crm.CRMDBClient;
import org.lanvavo.college.crm.CustomerSchedule;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Customer follow-ups kept per user, and how each shows on the today list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerScheduleTest {

	@Test
	public void aFollowUpIsKeptOncePerCustomerAndShowsAsACustomerItem() {
		CRMDBClient db = CRMDBClient.get(RuntimeEnvironment.getApplication(), "7");
		db.insert(new CustomerSchedule("Acme", "c1", "Ann", "1700000000", "1", "7", "明天 10:00", "Ann"), "7");
		db.insert(new CustomerSchedule("Acme", "c1", "Ann", "1700000500", "0", "7", "后天 09:00", "Ann"), "7");
		db.insert(new CustomerSchedule("Bolt", "c2", "Ann", "1700000100", "1", "7", "周五", "Ann"), "7");

		ArrayList<CustomerSchedule> all = db.select("7");
		assertEquals(2, all.size());
		// The order of select is not relied on, so Acme is picked out by name.
		CustomerSchedule acme = "Acme".equals(all.get(0).getCustomer_name()) ? all.get(0) : all.get(1);
		// The seventh constructor argument is what getType returns.
		assertEquals("后天 09:00", acme.getType());

		// The converted item uses category 18 and customer_manager, the values the widget's
		// customer rows carry.
		WorkList item = acme.turntoWorkList();
		assertEquals("18", item.category);
		assertEquals("customer_manager", item.period_summary_name);
		assertEquals("Acme", item.period_summary_val);
		assertEquals("后天 09:00", item.period_schedule_val);
	}

	@Test
	public void anUpdateOfTheDatabaseKeepsTheSignedInUsersFollowUps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the file as an older version left it: the signed-in user's table with a row, and another user's
		android.database.sqlite.SQLiteDatabase old = app.openOrCreateDatabase("crm.db", 0, null);
		old.execSQL("create table schedule9 (id integer primary key,customer_name text,customer_id text,user_name text,"
				+ "create_time text,unread text,user_id text,punch_time text,username text)");
		old.execSQL("insert into schedule9 (customer_name,user_id,punch_time) values ('Acme','9','周五')");
		old.execSQL("create table schedule8 (id integer primary key)");
		// Version 4 makes the client's own open run its upgrade path on this file.
		old.setVersion(4);
		old.close();
		java.lang.reflect.Field client = CRMDBClient.class.getDeclaredField("mClient");
		client.setAccessible(true);
		// Without this reset, get could return an instance an earlier test already opened, and the
		// upgrade would not run.
		client.set(null, null); // the app starts again after the update

		// Only user 9's one row is checked to survive.
		ArrayList<CustomerSchedule> kept = CRMDBClient.get(app, "9").select("9");
		assertEquals(1, kept.size());
		assertEquals("Acme", kept.get(0).getCustomer_name());
	}

	@Test
	public void theLastContentIsTheCustomerOfTheNewestFollowUp() {
		CRMDBClient db = CRMDBClient.get(RuntimeEnvironment.getApplication(), "6");
		db.insert(new CustomerSchedule("Acme", "c1", "Ann", "1700000000", "1", "6", "明天 10:00", "Ann"), "6");
		db.insert(new CustomerSchedule("Bolt", "c2", "Ann", "1700000100", "1", "6", "周五", "Ann"), "6");
		// Bolt has both the later create time (1700000100 versus 1700000000) and the later insert.
		assertEquals("Bolt", db.getlast_content("6"));
	}

	@Test
	public void aFollowUpIsFoundByItsTextItsUserAndItsTime() {
		CRMDBClient db = CRMDBClient.get(RuntimeEnvironment.getApplication(), "5");
		db.insert(new CustomerSchedule("Acme", "c1", "Ann", BaseUtil.TransLongTimeAndDate(1700000000000L), "1", "5", "明天 10:00", "Ann"), "5");
		// "cm" matches part of the customer name Acme, and 明天 on the next line matches the punch
		// time text.
		assertEquals("Acme", db.select_search("5", "cm").get(0).getCustomer_name());
		assertEquals("Acme", db.select_search("5", "明天").get(0).getCustomer_name());
		assertEquals("Acme", db.select_search_other("5", "cm", "5").get(0).getCustomer_name());
		assertEquals("Acme", db.select_bytime("5", 1700000000000L).getCustomer_name());
	}
}
