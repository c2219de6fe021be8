/*
 * Before each test, the bundled database is copied into place with DBClient.copyDataBase. Then
 * three of its clients are exercised: the system init info, the signed-in user, and the per-user
 * group list. Each test checks that a write returns true, reads the row back, overwrites or
 * changes it, and reads it again.
 */
package org.lanvavo.college.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.db.DBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.SysInitInfoDBClient;
import org.lanvavo.college.db.UserDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The main database (dingding.db): its tables come from the asset, then each client keeps its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainDatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void copyDatabase() {
		// Runs before every test, so each test starts from a fresh copy; a failed copy fails the
		// test here.
		assertTrue(DBClient.copyDataBase(context));
	}

	/**
	 * Closes every init literal in this class, so those literals end just before the
	 * sys_period_list key. Both period lists are empty.
	 */
	private static final String PERIODS = ",sys_period_list:{do_period_list:[],summary_period_list:[]}}";

	@Test
	public void systemInitIsSavedThenReplaced() throws Exception {
		SysInitInfoDBClient client = SysInitInfoDBClient.get(context);
		// Before anything is saved, select returns null.
		assertNull(client.select());
		assertTrue(client.insertOrUpdate(new SysInitInfo(new JSONObject(
				"{sys_web_root:'http://app.example/web/',sys_web_service:'http://app.example/web/webservice/',sys_pagesize:20,sys_share_content:'join us'" + PERIODS))));
		SysInitInfo saved = client.select();
		assertEquals("http://app.example/web/webservice/", saved.getSys_web_service());
		assertEquals(20, saved.getSys_pagesize());
		assertEquals("join us", saved.getsys_share_content());

		// A second insertOrUpdate replaces the first row: the root and a page size of 10 both come
		// from the newer object.
		assertTrue(client.insertOrUpdate(new SysInitInfo(new JSONObject("{sys_web_root:'http://api.example/',sys_pagesize:10" + PERIODS))));
		assertEquals("http://api.example/", client.select().getSys_web_root());
		assertEquals(10, client.select().getSys_pagesize());
	}

	@Test
	public void signedInUserIsFoundByMobileAndReplacedUnderItsId() throws Exception {
		UserDBClient client = UserDBClient.get(context);
		assertTrue(client.insertOrUpdate(new User(new JSONObject("{id:'7',mobile:'13800000007',nickname:'Ann',token:'t1'}"))));
		// The same id saved twice is updated in place, so lookup by mobile returns the later
		// nickname "Anna" and token t2.
		assertTrue(client.insertOrUpdate(new User(new JSONObject("{id:'7',mobile:'13800000007',nickname:'Anna',token:'t2'}"))));
		User user = client.selectByMobile("13800000007");
		assertEquals("7", user.getId());
		assertEquals("Anna", user.getNickname());
		assertEquals("t2", user.getToken());
		assertNull(client.selectByMobile("13900000000"));
	}

	@Test
	public void groupsAreKeptPerUserCode() throws Exception {
		GroupListDBClient client = GroupListDBClient.get(context);
		Group group = new Group(new JSONObject("{id:'31',group_name:'Sales',group_code:'g31',group_type:2,order_num:1}"));
		assertTrue(client.insert(group, "u1"));
		assertEquals("Sales", client.select("31", "u1").getNickname());
		// Rows are kept per user code: u2 sees nothing even though group 31 exists under u1.
		assertTrue(client.isEmpty("u2"));

		Group renamed = new Group(new JSONObject("{id:'31',group_name:'Sales East',group_code:'g31',group_type:2}"));
		assertTrue(client.update(renamed, "u1"));
		assertEquals("Sales East", client.select("31", "u1").getNickname());

		// After delete, select for the same id and user code returns null.
		assertTrue(client.delete(renamed, "u1"));
		assertNull(client.select("31", "u1"));
	}
}
