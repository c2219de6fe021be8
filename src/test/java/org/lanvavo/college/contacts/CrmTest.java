/*
 * Robolectric tests that drive the CRM customer screens against an in-process backend, which is
 * started once for the class. Each test seeds the backend's user map (and, in the first test, its
 * token map), sets the application's init info and signed-in user, and then builds an activity or
 * widget service. The first test clicks each of the three add-customer choices and two widget
 * rows, and checks the intent each one starts. The second test waits for the first page of
 * workmates to load, then calls a non-public load-more method by reflection and waits for the
 * rest.
 */
package org.lanvavo.college.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.crm.AddCustomerChooseActivity;
import org.lanvavo.college.crm.AddPhoneToCustomerActivity;
import org.lanvavo.college.crm.CRMActivity;
import org.lanvavo.college.crm.StoreCRMFollowListActivity;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.widget.TempService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountActions;
import backend.Backend;
import backend.StartActions;

/** CRM customers: the screens the ways to add one lead to, and the widget's customer rows. */
@RunWith(RobolectricTestRunner.class)
public class CrmTest {

	@BeforeClass
	public static void server() throws Exception {
		// Both tests need the backend running before any screen sends a request.
		Backend.start();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theWaysToAddACustomerAndTheWidgetsCustomerRowsOpenTheirScreens() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// The init info comes from the backend's start response and is set before any screen is
		// built.
		app.setSysInitInfo(new SysInitInfo(StartActions.init()));
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "4721");
		u.put("mobile", "13900000721");
		u.put("nickname", "李雷");
		AccountActions.users().put("4721", u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t4721", "4721");
		// The signed-in user's token must match the one registered for 4721 above.
		app.setUser(new User(new JSONObject().put("id", "4721").put("token", "t4721").put("nickname", "李雷")));
		Group company = new Group(new JSONObject().put("id", "7001").put("group_name", "蓝河").put("group_type", 2)
				.put("parent_id", "0"));
		// Stores the company group under user 4721 in the local group database.
		GroupListDBClient.get(app).insert(company, "4721");

		// contacts tab -> + -> 添加客户: 扫名片 hands the company to the card reader, the phone import takes the count on by
		// one, 手动添加 opens the company's add page
		AddCustomerChooseActivity choose = Robolectric.buildActivity(AddCustomerChooseActivity.class,
				new Intent(app, AddCustomerChooseActivity.class).putExtra("categary", "company").putExtra("groupinfo", company)
						.putExtra("count_before", 1)).setup().get();
		RecyclerView kinds = choose.findViewById(R.id.rv);
		// The list must be measured and laid out before it creates view holders; without this,
		// findViewHolderForAdapterPosition returns null.
		kinds.measure(0, 0);
		kinds.layout(0, 0, 1080, 1920);
		kinds.findViewHolderForAdapterPosition(0).itemView.performClick();
		// getNextStartedActivity removes the intent it returns, so each later call yields the
		// intent started by the click just before it.
		assertEquals("7001", ((Group) shadowOf(choose).getNextStartedActivity().getParcelableExtra("groupinfo")).getGroup_id());
		kinds.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(AddPhoneToCustomerActivity.class.getName(), next.getComponent().getClassName());
		// The screen was opened with count_before 1, and the phone import is expected to pass on
		// 2.
		assertEquals(2, next.getIntExtra("count_before", 0));
		assertEquals(AddPhoneToCustomerActivity.TYPE_PHONE, next.getIntExtra("type", -1));
		kinds.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent page = shadowOf(choose).getNextStartedActivity();
		assertEquals(CRMActivity.class.getName(), page.getComponent().getClassName());
		// The URL is also the failure message. It must carry group 7001 and end with
		// count_before=2, the same incremented count.
		assertTrue(page.getStringExtra("weburl"), page.getStringExtra("weburl").contains("/crm/v5/company/#/1?entrance=&group_id=7001")
				&& page.getStringExtra("weburl").endsWith("&count_before=2"));

		// the widget's follow-up row opens the follow-up list; its add-customer row, for one with no company, the add page
		Robolectric.buildService(TempService.class, new Intent().putExtra("action", "org.lanvavo.college.action.APPWIDGET_JUMP_LISTITEM")
				.putExtra("category", "18").putExtra("period_summary_name", "customer_follow_up")).create().startCommand(0, 1);
		// The widget service starts activities through the application, so the intent is read from
		// the application's shadow, not an activity's.
		assertEquals(StoreCRMFollowListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Robolectric.buildService(TempService.class, new Intent().putExtra("action", "org.lanvavo.college.action.APPWIDGET_JUMP_LISTITEM")
				.putExtra("category", "18").putExtra("period_summary_name", "customer_manager")).create().startCommand(0, 1);
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(CRMActivity.class.getName(), add.getComponent().getClassName());
		// For a user with no company, the customer_manager row opens the person add page with
		// entrance=today.
		assertTrue(add.getStringExtra("weburl").endsWith("/crm/v5/person/#/1?entrance=today"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void loadingMoreOfTheWorkmatesToAddAsCustomersBringsTheNextPage() throws Exception {
		Backend.start(); // this sandbox's HTTPS defaults
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setSysInitInfo(new SysInitInfo(StartActions.init()));
		// Builds 25 workmates with ids 4900 to 4924 and mobiles 13900004910 to 13900004934. The
		// LinkedHashSet keeps them in insertion order.
		java.util.Set<String> friends = new java.util.LinkedHashSet<>();
		for (int i = 0; i < 25; i++) {
			Map<String, String> u = new ConcurrentHashMap<>();
			u.put("id", String.valueOf(4900 + i));
			u.put("mobile", "139000049" + (10 + i));
			u.put("nickname", "同事" + i);
			AccountActions.users().put(u.get("id"), u);
			friends.add(u.get("id"));
		}
		((Map<String, java.util.Set<String>>) Backend.state.computeIfAbsent("contacts.friends", k -> new ConcurrentHashMap<>()))
				.put("4722", friends);
		app.setUser(new User(new JSONObject().put("id", "4722").put("token", "t4722").put("nickname", "韩梅梅")));

		AddPhoneToCustomerActivity pick = Robolectric.buildActivity(AddPhoneToCustomerActivity.class,
				new Intent(app, AddPhoneToCustomerActivity.class).putExtra("type", AddPhoneToCustomerActivity.TYPE_DINGWORK)
						.putExtra("category", "person")).setup().get();
		RecyclerView.Adapter<?> rows = ((RecyclerView) pick.findViewById(R.id.content_list)).getAdapter();
		// Polls up to 250 times, each advancing the main looper 20 ms and sleeping 20 ms, so the
		// background request has about 5 seconds to deliver rows.
		for (int t = 0; t < 250 && rows.getItemCount() == 0; t++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// With 25 workmates, the first page holds 20.
		assertEquals(20, rows.getItemCount()); // the first page
		// loadMoreData is declared on CustomerCollect and invoked on the activity, so
		// AddPhoneToCustomerActivity is a CustomerCollect. setAccessible is needed because the
		// method is not public.
		java.lang.reflect.Method more = org.lanvavo.college.crm.CustomerCollect.class.getDeclaredMethod("loadMoreData");
		more.setAccessible(true);
		more.invoke(pick);
		// Waits until the count moves past the first page's 20.
		for (int t = 0; t < 250 && rows.getItemCount() == 20; t++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertEquals(25, rows.getItemCount()); // the five on the second page, none twice
	}
}
