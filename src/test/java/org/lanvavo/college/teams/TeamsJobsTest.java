/*
 * Drives the team and company screens under Robolectric against the backend from Backend.start,
 * whose maps in Backend.state (teams.groups, teams.members, teams.admins and others) the
 * assertions read back. setUp clears the group, member, admin and notice maps, empties the
 * PersionDBClient store, loads the system init info with post and signs the app in as a fresh
 * owner. user registers an account and its token, call posts a form as that user, and signIn sets
 * the app's current user; user must come before call or signIn for the same id. settle alternates
 * sleeps and looper idling so background replies reach the screens.
 */
package org.lanvavo.college.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CompanyDepartmentActivity;
import org.lanvavo.college.activity.CompanyHomePageSettingActivity;
import org.lanvavo.college.activity.CompanyMemberActivity;
import org.lanvavo.college.activity.EditCompanyInfoActivity;
import org.lanvavo.college.activity.EditNameActivity;
import org.lanvavo.college.activity.ManageCompanyActivity;
import org.lanvavo.college.activity.ManageGroupActivity;
import org.lanvavo.college.activity.CompanySystemActivity;
import org.lanvavo.college.activity.CompanyTypeActivity;
import org.lanvavo.college.activity.CompanyTypeTwoActivity;
import org.lanvavo.college.activity.CreatTeamNameActivity;
import org.lanvavo.college.activity.DeleteDeparmentActivity;
import org.lanvavo.college.activity.DepartmentSortActivity;
import org.lanvavo.college.activity.SelMemberFragmentActivity;
import org.lanvavo.college.receiver.MyBootReceiver;
import org.lanvavo.college.activity.VerifyPersionActivity;
import org.lanvavo.college.activity.TeamNoticeActivity;
import org.lanvavo.college.activity.StartActivity;
import org.lanvavo.college.activity.SearchGroupActivity;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.GroupHomePageSettingActivity;
import org.lanvavo.college.activity.GroupPageActivity2;
import org.lanvavo.college.activity.GroupWorkActivity;
import org.lanvavo.college.activity.CreateCompany1Activity;
import org.lanvavo.college.activity.PbBackupSettingActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.view.SwitchView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;
import xtom.frame.util.Prefs;

/**
 * The jobs of teams and companies as their screens run them against the backend stand-in: create a company,
 * pick its industry on two levels, find a team and ask to join it, the owner agreeing in the team notices, and
 * the app coming back after a reboot.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class TeamsJobsTest {
	/**
	 * Set anew in each setUp from RuntimeEnvironment, so every test sees the application of its
	 * own run.
	 */
	private DingdingApplication app;

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Before
	public void setUp() throws Exception {
		// Only these four maps are emptied; teams.backups and the tokens map keep their entries
		// from earlier tests.
		for (String k : new String[] {"teams.groups", "teams.members", "teams.admins", "teams.notices"}) {
			Backend.state.remove(k);
		}
		app = (DingdingApplication) RuntimeEnvironment.getApplication();
		org.lanvavo.college.db.PersionDBClient.get(app).clear(); // the pickers' workmates kept by the last test (a singleton)
		// The screens read the init info from the application, so it is fetched from system.php
		// and set before any activity is built; its body sits under "infor".
		app.setSysInitInfo(new SysInitInfo(post("system.php?action=get_init", "").getJSONObject("infor")));
		// Every test begins signed in as the owner 王老板 with mobile 13900000001, whose id the tests
		// read back through getCurrentUser.
		signIn(user("13900000001", "王老板"));
	}

	/** A user of the stand-in with a token of its own; the app is signed in as the one last given here. */
	@SuppressWarnings("unchecked")
	private String user(String mobile, String nickname) {
		// The id is Math.abs of the mobile's hashCode, so one mobile always gives one id, which
		// lets later tests recompute 小张's id from 13900000022. Calling again with the same mobile
		// replaces the record under a new token, while the old token still maps to the id.
		String id = String.valueOf(Math.abs(mobile.hashCode()));
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", id);
		u.put("mobile", mobile);
		u.put("username", mobile);
		u.put("nickname", nickname);
		String token = UUID.randomUUID().toString();
		u.put("token", token);
		AccountActions.users().put(id, u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put(token, id);
		return id;
	}

	/**
	 * Builds the app's User only from the id, token, nickname and mobile stored by user, so the id
	 * must have been registered there first; an unknown id throws NullPointerException.
	 */
	private void signIn(String id) throws Exception {
		Map<String, String> u = AccountActions.users().get(id);
		app.setUser(new User(new JSONObject().put("id", id).put("token", u.get("token")).put("nickname", u.get("nickname"))
				.put("mobile", u.get("mobile"))));
	}

	/** Runs the main looper until the screens' server calls have come back. */
	private static void settle() throws InterruptedException {
		// 100 rounds of a 20 ms sleep and an idle, about two seconds of wall time. idle runs only
		// tasks that are already due, so it does not move the looper clock forward.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Each call takes the intent off the shadow's queue, so a second call returns the next start
	 * or null.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void industryIsPickedOnTwoLevels() throws Exception {
		// The picker starts with both industry extras empty.
		Intent in = new Intent(app, CompanyTypeActivity.class).putExtra("indutryone", "").putExtra("indutrytwo", "");
		CompanyTypeActivity one = Robolectric.buildActivity(CompanyTypeActivity.class, in).setup().get();
		settle();
		ListView list = one.findViewById(R.id.listview);
		// The first level lists four industries from the init info; row 1 is 教育培训.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.ct_layout).performClick();

		// The row click starts the second level for a result and passes the chosen name as
		// typename.
		Intent second = shadowOf(one).getNextStartedActivityForResult().intent;
		assertEquals("教育培训", second.getStringExtra("typename"));
		CompanyTypeTwoActivity two = Robolectric.buildActivity(CompanyTypeTwoActivity.class, second).setup().get();
		settle();
		ListView list2 = two.findViewById(R.id.listview);
		assertEquals(3, list2.getAdapter().getCount());
		// The title button is GONE before a second-level row is chosen; after row 2 (在线教育) is
		// picked, pressing it sets RESULT_OK with both levels.
		assertEquals(View.GONE, two.findViewById(R.id.button_title_right).getVisibility());
		list2.getAdapter().getView(2, null, list2).findViewById(R.id.ct_layout).performClick();
		click(two, R.id.button_title_right);

		assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
		assertEquals("教育培训", shadowOf(two).getResultIntent().getStringExtra("indutryone"));
		assertEquals("在线教育", shadowOf(two).getResultIntent().getStringExtra("indutrytwo"));
	}

	@Test
	public void aDepartmentIsDismissedFromItsCompany() throws Exception {
		String me = app.getCurrentUser().getId();
		JSONObject company = call(me, "webservice.php?a=add_company", "group_name", "蓝河科技").getJSONObject("infor");
		for (String name : new String[] {"研发部", "市场部"}) {
			// Two departments of the new company: 研发部 and 市场部.
			call(me, "webservice.php?a=add_department", "company_id", company.getString("id"), "group_name", name);
		}
		Intent in = new Intent(app, DeleteDeparmentActivity.class).putExtra("groupinfo", new Group(company))
				.putExtra("groupid", company.getString("id"));
		DeleteDeparmentActivity a = Robolectric.buildActivity(DeleteDeparmentActivity.class, in).setup().get();
		settle();
		// Saving with no department chosen only shows the prompt toast.
		click(a, R.id.savebtn);
		assertTrue(ShadowToast.showedToast("请选择部门"));

		ListView list = a.findViewById(R.id.deparment_listview);
		assertEquals(2, rows(list));
		// Choosing the row at index 1 and saving opens a confirm dialog; its ok button sends the
		// dismissal.
		list.getAdapter().getView(1, null, list).performClick();
		click(a, R.id.savebtn);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		settle();

		assertEquals(1, rows(list));
		// The backend keeps one group whose parent_id is the company's id, and the list on screen
		// also shows one row.
		assertEquals(1, departments(company.getString("id")));
		// The remaining departments reach the caller only through the result set when the screen
		// finishes, here one department.
		a.finish();
		assertEquals(1, shadowOf(a).getResultIntent().getParcelableArrayListExtra("departlist").size());
	}

	@Test
	public void addressBookBackupIsTurnedOn() throws Exception {
		PbBackupSettingActivity a = Robolectric.buildActivity(PbBackupSettingActivity.class).setup().get();
		settle();
		SwitchView box = a.findViewById(R.id.pbsetting_box);
		assertTrue(!box.isOpened());
		long t = SystemClock.uptimeMillis();
		// A down and an up at (5,5), 50 ms apart, act as a tap on the SwitchView, which turns it
		// on.
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		settle();

		assertTrue(box.isOpened());
		// Turning it on stores "1" for the user in teams.backups on the backend and 100 in
		// preferences under pbsetting_backup_ plus the user's id.
		assertEquals("1", ((Map<?, ?>) Backend.state.get("teams.backups")).get(app.getCurrentUser().getId()));
		assertEquals(100, Prefs.getInt(app, "pbsetting_backup_" + app.getCurrentUser().getId()));
	}

	@Test
	public void aCompanysRulesAreListed() throws Exception {
		String me = app.getCurrentUser().getId();
		JSONObject company = call(me, "webservice.php?a=add_company", "group_name", "蓝河科技").getJSONObject("infor");
		// One rule titled 考勤制度, with no images and a file size of 0.
		call(me, "webservice.php?a=add_rules", "workgroup_id", company.getString("id"), "title", "考勤制度", "images", "", "file_size", "0");
		Intent in = new Intent(app, CompanySystemActivity.class).putExtra("groupinfo", new Group(company))
				.putExtra("groupid", company.getString("id"));
		CompanySystemActivity a = Robolectric.buildActivity(CompanySystemActivity.class, in).setup().get();
		settle();

		XRecyclerView list = a.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getItemCount());
		((EditText) a.findViewById(R.id.exittxt)).setText("报销");
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void creatingACompanyOpensItsHomePage() throws Exception {
		CreateCompany1Activity a = Robolectric.buildActivity(CreateCompany1Activity.class).setup().get();
		// With the name fields empty, pressing next shows the name prompt toast and starts
		// nothing.
		click(a, R.id.nextstep);
		click(a, R.id.nextstep);
		assertTrue(ShadowToast.showedToast("请输入企业名称"));

		((EditText) a.findViewById(R.id.nickname)).setText("蓝河科技有限公司");
		((EditText) a.findViewById(R.id.notename)).setText("蓝河");
		click(a, R.id.nextstep);
		settle();

		Intent home = next(a);
		assertEquals(GroupHomePageActivity.class.getName(), home.getComponent().getClassName());
		// The home page is opened with type 2, and groupidstr is the new company's key in
		// teams.groups.
		assertEquals(2, home.getIntExtra("type", 0));
		Map<String, String> company = groups().get(home.getStringExtra("groupidstr"));
		assertEquals("蓝河科技有限公司", company.get("group_name"));
		assertEquals("蓝河", company.get("short_name"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aJoinRequestIsAgreedInTheOwnersTeamNotices() throws Exception {
		// The owner's team 周末读书会 is created over HTTP as the owner; the app is then signed in as
		// 小张, who finds it by the word 读书.
		String owner = user("13900000002", "李队长");
		String teamId = call(owner, "system_service.php?action=add_workgroup", "group_name", "周末读书会").getJSONObject("infor")
				.getString("id");
		String me = user("13900000003", "小张");
		signIn(me);

		SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
		((EditText) search.findViewById(R.id.exittxt)).setText("读书");
		// Pressing search_cancel runs the search; settle then lets the result list fill.
		click(search, R.id.search_cancel);
		settle();
		ListView found = search.findViewById(R.id.listview);
		assertEquals(1, rows(found));
		// getHeaderViewsCount gives the first data row, and its addbtn opens VerifyPersionActivity
		// for that team.
		found.getAdapter().getView(found.getHeaderViewsCount(), null, found).findViewById(R.id.addbtn).performClick();

		Intent verify = next(search);
		assertEquals(VerifyPersionActivity.class.getName(), verify.getComponent().getClassName());
		VerifyPersionActivity v = Robolectric.buildActivity(VerifyPersionActivity.class, verify).setup().get();
		click(v, R.id.button_title_right);
		settle();
		assertTrue(ShadowToast.showedToast("已成功发送申请!"));
		// Sending the request alone adds no membership; 小张 joins only when the owner agrees.
		assertTrue(!members(teamId).contains(me));

		// Signed in as the owner, the notices screen fetches the pending request as its first row.
		signIn(owner);
		TeamNoticeActivity notices = Robolectric.buildActivity(TeamNoticeActivity.class).setup().get();
		settle();
		ListView list = notices.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.notice_agree).performClick();
		settle();

		assertTrue(members(teamId).contains(me));
		// After agreeing, 小张 is in the team's member list and the row's view type becomes 1.
		assertEquals(1, list.getAdapter().getItemViewType(0));
	}

	@Test
	public void theAppStartsAgainAfterABoot() {
		// The receiver is called directly with BOOT_COMPLETED, and the start it makes is read from
		// the application's shadow.
		new MyBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void aTeamNeedsANameAndThreePeople() throws Exception {
		// two friends are picked from the 盯友 list, whose rows fit the picker's screen
		String me = app.getCurrentUser().getId();
		// Each friend gets an invite from the owner and agrees to it, which puts them in the
		// owner's 盯友 list on the picker.
		for (String friend : new String[] {user("13900000012", "小张"), user("13900000013", "小李")}) {
			String notice = call(me, "system_service.php?action=add_invite", "to_uid", friend).getJSONObject("infor").getString("notice_id");
			call(friend, "system_service.php?action=agree_request", "notice_id", notice);
		}
		Prefs.putString(app, "automaticlogin", "on");
		CreatTeamNameActivity a = Robolectric.buildActivity(CreatTeamNameActivity.class).setup().get();
		// Pressing next with the name empty shows the empty-name toast.
		click(a, R.id.nextstep);
		click(a, R.id.nextstep);
		assertTrue(ShadowToast.showedToast("团队/公司名不能为空"));
		((EditText) a.findViewById(R.id.nickname)).setText("周末球队");
		click(a, R.id.nextstep);

		Intent pick = next(a);
		assertEquals(SelMemberFragmentActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("周末球队", pick.getStringExtra("group_name"));
		SelMemberFragmentActivity picker = Robolectric.buildActivity(SelMemberFragmentActivity.class, pick).setup().get();
		settle();
		// Confirming with nobody picked shows the at-least-three toast.
		click(picker, R.id.confirm_btn);
		assertTrue(ShadowToast.showedToast("最少要选择三个人才能创建团队!"));

		// Switches the picker to the 盯友 tab and waits for its list before picking both friends.
		tap(picker, "盯友");
		settle();
		tap(picker, "小张");
		tap(picker, "小李");
		click(picker, R.id.confirm_btn);
		settle();
		assertEquals(GroupHomePageActivity.class.getName(), next(picker).getComponent().getClassName());
		// The owner plus the two picked friends give exactly three members of the new 周末球队.
		assertTrue(groups().values().stream().anyMatch(g -> "周末球队".equals(g.get("group_name"))
				&& members(g.get("id")).contains(me) && members(g.get("id")).size() == 3));
	}

	@Test
	public void aCompanysMembersAreListed() throws Exception {
		// A company holding the owner and 小张, opened with admin flag 2 and type 2.
		Intent in = company(CompanyMemberActivity.class, 2).putExtra("type", 2);
		CompanyMemberActivity a = Robolectric.buildActivity(CompanyMemberActivity.class, in).setup().get();
		settle();
		XRecyclerView list = a.findViewById(R.id.list);
		// Both members are listed, and the owner's name is a shown text view.
		assertEquals(2, list.getAdapter().getItemCount());
		assertNotNull(find(a.getWindow().getDecorView(), "王老板"));
	}

	@Test
	public void aTeamsMemberListInvitesThePeoplePicked() throws Exception {
		String me = app.getCurrentUser().getId(), zhang = user("13900000023", "小张");
		JSONObject team = call(me, "system_service.php?action=add_workgroup", "group_name", "周末读书会").getJSONObject("infor");
		Intent in = new Intent(app, CompanyMemberActivity.class).putExtra("groupinfo", new Group(team)).putExtra("type", 0);
		CompanyMemberActivity a = Robolectric.buildActivity(CompanyMemberActivity.class, in).setup().get();
		settle();
		// The title button starts the member picker for a result. The picker's answer is handed
		// back directly as RESULT_OK with 小张 under add_users, so the picker screen itself never
		// runs.
		click(a, R.id.button_title_right);
		ArrayList<SimpleUser> picked = new ArrayList<>();
		picked.add(new SimpleUser(new JSONObject().put("uid", zhang).put("nickname", "小张")));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("add_users", picked));
		settle();
		assertTrue(members(team.getString("id")).contains(zhang));
		// The team now lists two members: the owner and 小张.
		assertEquals(2, ((XRecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount());
	}

	@Test
	public void aTeamsHandOverListColoursMembersWhoseCodeEndsInALetterOrIsMissing() throws Exception {
		ArrayList<SimpleUser> members = new ArrayList<>();
		// Three members: a code of digits only, a code ending in a letter, and no uid or code at
		// all.
		members.add(new SimpleUser(new JSONObject().put("uid", "18").put("usercode", "100018").put("nickname", "王老板")));
		members.add(new SimpleUser(new JSONObject().put("uid", "19").put("usercode", "dd2024x").put("nickname", "小张")));
		members.add(new SimpleUser(new JSONObject().put("nickname", "小李")));
		Intent in = new Intent(app, ManageGroupActivity.class).putExtra("type", 3).putParcelableArrayListExtra("members", members);
		ManageGroupActivity a = Robolectric.buildActivity(ManageGroupActivity.class, in).setup().get();
		ListView list = a.findViewById(R.id.teammember_listview);
		// Checks only the second and third data rows. A missing drawable reads as 0, which does
		// not equal the bg_oval_0 resource id.
		for (int i = 1; i < 3; i++) {
			android.widget.ImageView colour = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(R.id.color_img);
			assertEquals(R.drawable.bg_oval_0, colour.getDrawable() == null ? 0 : shadowOf(colour.getDrawable()).getCreatedFromResId());
		}
	}

	/** The owner's company with 小张 in it, as the home page hands it to the screens it opens. */
	private Intent company(Class<?> screen, int adminFlag) throws Exception {
		// Opening a screen needs the company twice: the company JSON (with admin_flag as a string)
		// as groupinfo, and the id and the int admin flag as separate extras. Members come from
		// get_company_member_list, so the list holds the owner and 小张 (mobile 13900000022) as the
		// server returns them.
		String me = app.getCurrentUser().getId();
		JSONObject company = call(me, "webservice.php?a=add_company", "group_name", "蓝河科技").getJSONObject("infor");
		call(me, "webservice.php?a=add_company_member", "workgroup_id", company.getString("id"), "uids", user("13900000022", "小张"));
		signIn(me);
		ArrayList<SimpleUser> members = new ArrayList<>();
		JSONArray list = call(me, "webservice.php?a=get_company_member_list", "workgroup_id", company.getString("id")).getJSONArray("infor");
		for (int i = 0; i < list.length(); i++) {
			members.add(new SimpleUser(list.getJSONObject(i)));
		}
		return new Intent(app, screen).putExtra("groupinfo", new Group(company.put("admin_flag", String.valueOf(adminFlag))))
				.putExtra("groupid", company.getString("id")).putExtra("admin_flag", adminFlag).putParcelableArrayListExtra("members", members);
	}

	@Test
	public void aMemberIsMadeAdminThenLetGo() throws Exception {
		Intent in = company(ManageCompanyActivity.class, 2).putExtra("type", 2);
		// 小张's id is rebuilt from his mobile the same way user derives it.
		String id = in.getStringExtra("groupid"), zhang = String.valueOf(Math.abs("13900000022".hashCode()));
		ManageCompanyActivity a = Robolectric.buildActivity(ManageCompanyActivity.class, in).setup().get();
		settle();
		// tapRow picks 小张, save opens a confirm dialog, and ok sends the change. With type 2 the
		// change makes him an admin of the company.
		tapRow(a, "小张");
		click(a, R.id.savebtn);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("设置成功"));
		assertTrue(((Map<?, List<?>>) Backend.state.get("teams.admins")).get(id).contains(zhang));

		// The same intent, switched to type 1, reopens the screen; the same steps then remove 小张
		// from the company's members.
		a = Robolectric.buildActivity(ManageCompanyActivity.class, in.putExtra("type", 1)).setup().get();
		settle();
		tapRow(a, "小张");
		click(a, R.id.savebtn);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		settle();
		assertTrue(!members(id).contains(zhang));
	}

	@Test
	public void aMemberIsTakenOutOfADepartmentOnceChosen() throws Exception {
		// Type 7 with companyid set to the company's own id takes a chosen member out; saving
		// before choosing only shows 请选择成员.
		Intent in = company(ManageCompanyActivity.class, 2).putExtra("type", 7);
		String id = in.getStringExtra("groupid"), zhang = String.valueOf(Math.abs("13900000022".hashCode()));
		ManageCompanyActivity a = Robolectric.buildActivity(ManageCompanyActivity.class, in.putExtra("companyid", id)).setup().get();
		settle();
		click(a, R.id.savebtn);
		assertTrue(ShadowToast.showedToast("请选择成员"));
		tapRow(a, "小张");
		click(a, R.id.savebtn);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		settle();
		assertTrue(!members(id).contains(zhang));
	}

	@Test
	public void theOwnerHandsTheCompanyOver() throws Exception {
		Intent in = company(ManageCompanyActivity.class, 2).putExtra("type", 3);
		ManageCompanyActivity a = Robolectric.buildActivity(ManageCompanyActivity.class, in).setup().get();
		settle();
		tapRow(a, "小张");
		click(a, R.id.savebtn);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		settle();
		// With type 3 the confirmed choice makes 小张 the company's owner: its uid in teams.groups
		// becomes his id.
		assertEquals(String.valueOf(Math.abs("13900000022".hashCode())), groups().get(in.getStringExtra("groupid")).get("uid"));
	}

	@Test
	public void theOwnerDismissesTheCompany() throws Exception {
		Intent in = company(CompanyHomePageSettingActivity.class, 2);
		CompanyHomePageSettingActivity a = Robolectric.buildActivity(CompanyHomePageSettingActivity.class, in).setup().get();
		settle();
		// The first dialog is cancelled and the company stays; the second is confirmed, which
		// removes the group from the backend and finishes the screen.
		click(a, R.id.delview);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.cancel).performClick();
		assertTrue(groups().containsKey(in.getStringExtra("groupid")));
		click(a, R.id.delview);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		settle();
		assertTrue(!groups().containsKey(in.getStringExtra("groupid")));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aDepartmentIsAddedAndGetsAMember() throws Exception {
		// The intent has to exist before its groupid can be read, so companyid is set to an empty
		// value first and then overwritten with the company id.
		Intent in = company(CompanyDepartmentActivity.class, 2).putExtra("companyid", "");
		in.putExtra("companyid", in.getStringExtra("groupid"));
		CompanyDepartmentActivity a = Robolectric.buildActivity(CompanyDepartmentActivity.class, in).setup().get();
		settle();
		click(a, R.id.button_title_right);
		// The title button shows a popup window; its 新增部门 entry starts EditNameActivity for a
		// result.
		View option = find(shadowOf(app).getLatestPopupWindow().getContentView(), "新增部门");
		option.performClick();
		Intent name = shadowOf(a).getNextStartedActivityForResult().intent;
		EditNameActivity e = Robolectric.buildActivity(EditNameActivity.class, name).setup().get();
		// Pressing ok with the name empty shows the no-input toast.
		click(e, R.id.okbtn);
		assertTrue(ShadowToast.showedToast("没有输入内容，请重新输入!"));
		((EditText) e.findViewById(R.id.name)).setText("研发部");
		click(e, R.id.okbtn);
		// Robolectric does not pass results between activities, so EditNameActivity's result code
		// and intent are handed to the company screen by hand.
		shadowOf(a).receiveResult(name, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		settle();
		assertEquals(1, departments(in.getStringExtra("groupid")));
		assertNotNull(find(a.getWindow().getDecorView(), "研发部"));
	}

	@Test
	public void departmentsAreSortedByDraggingARow() throws Exception {
		String me = app.getCurrentUser().getId();
		JSONObject company = call(me, "webservice.php?a=add_company", "group_name", "蓝河科技").getJSONObject("infor");
		ArrayList<Group> departments = new ArrayList<>();
		for (String name : new String[] {"研发部", "市场部"}) {
			departments.add(new Group(call(me, "webservice.php?a=add_department", "company_id", company.getString("id"), "group_name", name)
					.getJSONObject("infor")));
		}
		String first = departments.get(0).getGroup_id(), second = departments.get(1).getGroup_id();
		Intent in = new Intent(app, DepartmentSortActivity.class).putParcelableArrayListExtra("departlist", departments);
		DepartmentSortActivity a = Robolectric.buildActivity(DepartmentSortActivity.class, in).setup().get();
		settle();
		// 市场部's row is held till the long press, moved up onto 研发部's (not past the list's top) and let go
		View row = find(a.getWindow().getDecorView(), "市场部");
		// x and y are the centre of 市场部's text in window coordinates. up is the distance from that
		// centre to the top of 研发部's text, so the last move lands on 研发部 and not above the list.
		int[] at = new int[2];
		row.getLocationInWindow(at);
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		find(a.getWindow().getDecorView(), "研发部").getLocationInWindow(at);
		float up = y - at[1];
		long t = SystemClock.uptimeMillis();
		row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding still for 1000 ms of looper time lets the long press fire before the row is
		// moved.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
		// Twenty moves, each after 20 ms of looper time, step y up by up/20 until the full
		// distance is covered.
		for (int i = 1; i <= 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - up * i / 20f, 0));
		}
		row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - up, 0));
		// Saving sends the new order: 市场部 gets order_num 1 and 研发部 gets 2.
		click(a, R.id.button_title_right);
		settle();

		assertEquals("1", groups().get(second).get("order_num"));
		assertEquals("2", groups().get(first).get("order_num"));
	}

	@Test
	public void theRenamedDepartmentsClearIconEmptiesItsName() throws Exception {
		String me = app.getCurrentUser().getId();
		JSONObject company = call(me, "webservice.php?a=add_company", "group_name", "蓝河科技").getJSONObject("infor");
		ArrayList<Group> departments = new ArrayList<>();
		departments.add(new Group(call(me, "webservice.php?a=add_department", "company_id", company.getString("id"), "group_name", "研发部")
				.getJSONObject("infor")));
		Intent in = new Intent(app, org.lanvavo.college.activity.RenameDeparmentActivity.class).putParcelableArrayListExtra("departlist", departments);
		Activity a = Robolectric.buildActivity(org.lanvavo.college.activity.RenameDeparmentActivity.class, in).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the first row is chosen after half a second
		EditText name = (EditText) find(a.getWindow().getDecorView(), "研发部");
		// Index 2 of getCompoundDrawables is the right-hand drawable, the clear icon. x is its
		// centre: the view width less the right padding less half the icon's width.
		android.graphics.drawable.Drawable clear = name.getCompoundDrawables()[2];
		float x = name.getWidth() - name.getPaddingRight() - clear.getIntrinsicWidth() / 2f, y = name.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot and time tap the icon, which empties the text.
		name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		name.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("", name.getText().toString());
	}

	@Test
	public void aDepartmentRenamedFromAListWithoutItsParentIsSaved() throws Exception {
		String me = app.getCurrentUser().getId();
		JSONObject company = call(me, "webservice.php?a=add_company", "group_name", "蓝河科技").getJSONObject("infor");
		ArrayList<Group> departments = new ArrayList<>();
		departments.add(new Group(call(me, "webservice.php?a=add_department", "company_id", company.getString("id"), "group_name", "研发部")
				.getJSONObject("infor")));
		String id = departments.get(0).getGroup_id();
		// The list handed to the rename screen holds only the department, not its company.
		Intent in = new Intent(app, org.lanvavo.college.activity.RenameDeparmentActivity.class).putParcelableArrayListExtra("departlist", departments);
		Activity a = Robolectric.buildActivity(org.lanvavo.college.activity.RenameDeparmentActivity.class, in).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		((EditText) find(a.getWindow().getDecorView(), "研发部")).setText("研发中心");
		click(a, R.id.savebtn);
		settle();
		assertEquals("研发中心", groups().get(id).get("group_name"));
		assertTrue(a.isFinishing());
	}

	/** Taps the shown row that has the text, as a finger would. */
	private static void tap(Activity a, String text) {
		// find matches only shown text views, so a row off screen fails here with the text as the
		// message.
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		// The matched text view is often not clickable itself, so the walk goes up to the nearest
		// clickable ancestor, the row, and clicks that.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	@Test
	public void aMemberQuitsTheTeam() throws Exception {
		String owner = app.getCurrentUser().getId(), me = user("13900000032", "小张");
		// add_workgroup with uids puts 小张 in the team when it is created, before he signs in.
		JSONObject team = call(owner, "system_service.php?action=add_workgroup", "group_name", "周末读书会", "uids", me).getJSONObject("infor");
		signIn(me);
		// the main screen fetches the groups he was put in while away; the contacts tab shows the team
		org.robolectric.android.controller.ActivityController<org.lanvavo.college.activity.FirstPageActivity> screen = Robolectric.buildActivity(org.lanvavo.college.activity.FirstPageActivity.class).setup();
		org.lanvavo.college.activity.FirstPageActivity main = screen.get();
		settle();
		click(main, R.id.firstpage_tab_contacts);
		settle();
		// Opening the team from the contacts tab carries the team as groupinfo, with the same id.
		tap(main, "周末读书会");
		Intent home = next(main);
		assertEquals(team.getString("id"), ((Group) home.getParcelableExtra("groupinfo")).getGroup_id());
		screen.destroy(); // its contacts tab would take later tests' team words
		Intent in = new Intent(app, GroupHomePageSettingActivity.class).putExtra("groupinfo", new Group(team.put("admin_flag", "0")))
				.putExtra("groupid", team.getString("id")).putExtra("admin_flag", 0).putExtra("type", 0);
		GroupHomePageSettingActivity a = Robolectric.buildActivity(GroupHomePageSettingActivity.class, in).setup().get();
		settle();
		// As a plain member (admin flag 0), delview plus the dialog's ok takes him out of the
		// team. The owner stays, and the quit toast is shown.
		click(a, R.id.delview);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		settle();
		assertTrue(!members(team.getString("id")).contains(me));
		assertTrue(members(team.getString("id")).contains(owner));
		assertTrue(ShadowToast.showedToast("已退出团队"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "h2000dp")
	public void peopleOfThePhoneBookAreInvitedToTheCompany() throws Exception {
		String me = app.getCurrentUser().getId(), zhang = user("13900000052", "小张");
		JSONObject company = call(me, "webservice.php?a=add_company", "group_name", "蓝河科技").getJSONObject("infor");
		// The phone book holds two people: 张三 has 小张's mobile, so he is a registered user, and
		// 赵六's number is not anyone's.
		driver.PhoneContacts.clear();
		driver.PhoneContacts.add("张三", "13900000052");
		driver.PhoneContacts.add("赵六", "13800000009");
		// The picker reads the phone book only once READ_CONTACTS is granted.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		Prefs.putString(app, "automaticlogin", "on");
		Intent in = new Intent(app, GroupHomePageActivity.class).putExtra("groupinfo", new Group(company.put("admin_flag", "2")))
				.putExtra("type", 2);
		GroupHomePageActivity home = Robolectric.buildActivity(GroupHomePageActivity.class, in).setup().get();
		settle();
		android.widget.GridView row = home.findViewById(R.id.gridview);
		// The first grid cell's image starts the member picker for a result.
		row.getAdapter().getView(0, null, row).findViewById(R.id.imageview).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		SelMemberFragmentActivity picker = Robolectric.buildActivity(SelMemberFragmentActivity.class, pick.intent).setup().get();
		settle();
		tap(picker, "手机通讯录");
		settle();
		tap(picker, "张三");
		tap(picker, "赵六");
		click(picker, R.id.confirm_btn);
		// The picker's result is passed back to the home page by hand, and settle lets the invite
		// go out.
		shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		// Clears the phone book so later tests start with no contacts.
		driver.PhoneContacts.clear();

		assertTrue(members(company.getString("id")).contains(zhang));
		// Only 小张 joins, so the company has two members, the owner and him; 赵六 adds no member.
		assertEquals(2, members(company.getString("id")).size());
		assertTrue(ShadowToast.showedToast("邀请已发送"));
	}

	@Test
	public void membersAddedToADepartmentReachTheAppsStoreOfItsCompany() throws Exception {
		String me = app.getCurrentUser().getId(), zhang = user("13900000072", "小张");
		JSONObject company = call(me, "webservice.php?a=add_company", "group_name", "蓝河科技").getJSONObject("infor");
		JSONObject department = call(me, "webservice.php?a=add_department", "company_id", company.getString("id"), "group_name", "研发部")
				.getJSONObject("infor");
		// Connects the app's IM listener as the owner before the invite, and logs it out after the
		// invite.
		listenAs(me);
		Prefs.putString(app, "automaticlogin", "on");
		// The home page is opened for the department, with type 1 and admin flag 2; the invite
		// adds 小张 to it.
		Intent in = new Intent(app, GroupHomePageActivity.class).putExtra("groupinfo", new Group(department.put("admin_flag", "2")))
				.putExtra("type", 1);
		GroupHomePageActivity home = Robolectric.buildActivity(GroupHomePageActivity.class, in).setup().get();
		settle();
		android.widget.GridView row = home.findViewById(R.id.gridview);
		row.getAdapter().getView(0, null, row).findViewById(R.id.imageview).performClick();
		ArrayList<SimpleUser> picked = new ArrayList<>();
		picked.add(new SimpleUser(new JSONObject().put("uid", zhang).put("nickname", "小张")));
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("add_users", picked));
		settle();
		io.rong.imlib.RongIMClient.getInstance().logout();

		assertTrue(ShadowToast.showedToast("邀请已发送"));
		// the server put him in the company too; the task and vote pickers of the company read him from the store
		List<String> stored = org.lanvavo.college.db.AllUserDBClient.get(app, me).getGroupUers_uid(me, company.getString("id"));
		// The stored list is read under the company's id, not the department's.
		assertTrue(stored != null && stored.contains(zhang));
	}

	@Test
	public void aCompanysHomePageStoresItsMembersForTheUserNowSignedIn() throws Exception {
		String me = app.getCurrentUser().getId(), zhang = String.valueOf(Math.abs("13900000022".hashCode()));
		// The company is made while the owner is signed in; the app is then signed in as 小张, and
		// the home page, opened with type 2, fetches and stores the members under his id.
		Intent in = company(GroupHomePageActivity.class, 0).putExtra("type", 2);
		org.lanvavo.college.db.AllUserDBClient.get(app, me); // the store as the user before him left it
		signIn(zhang);
		Prefs.putString(app, "automaticlogin", "on");
		Robolectric.buildActivity(GroupHomePageActivity.class, in).setup();
		settle();
		List<String> stored = org.lanvavo.college.db.AllUserDBClient.get(app, zhang).getGroupUers_uid(zhang, in.getStringExtra("groupid"));
		// The store opened as 小张 must hold both members for the company.
		assertTrue(stored != null && stored.contains(zhang) && stored.contains(me));
	}

	/** The app's IM listener made with this test's application, connected as the user (made once a JVM otherwise). */
	private void listenAs(String uid) throws Exception {
		// Clears the static RongCloudEvent instance by reflection so that init builds a new one
		// with this test's application. connect then signs the IM client in as uid, with a null
		// callback.
		java.lang.reflect.Field once = org.lanvavo.college.rongIM.RongCloudEvent.class.getDeclaredField("mRongCloudInstance");
		once.setAccessible(true);
		once.set(null, null);
		org.lanvavo.college.rongIM.RongCloudEvent.init(app);
		io.rong.imkit.RongIM.connect(uid, null);
	}

	@Test
	public void theAtPickerShowsTheStoredMembersActivated() throws Exception {
		String me = app.getCurrentUser().getId(), zhang = user("13900000082", "小张");
		JSONObject team = call(me, "system_service.php?action=add_workgroup", "group_name", "周末读书会", "uids", zhang).getJSONObject("infor");
		for (String uid : new String[] {me, zhang}) { // an account's code, as signing up gives one
			AccountActions.users().get(uid).put("usercode", "1" + uid);
		}
		// get_alluser reloads every user, now with their codes, and settle lets the reply be
		// stored before the picker reads it.
		app.get_alluser();
		settle();
		Intent in = new Intent(app, org.lanvavo.college.activity.GroupMemberSelActivity.class).putExtra("groupid", team.getString("id"))
				.putExtra("type", 0);
		// The picker is built without settle, so it shows only what the store already holds: two
		// members.
		Activity a = Robolectric.buildActivity(org.lanvavo.college.activity.GroupMemberSelActivity.class, in).setup().get();
		ListView list = a.findViewById(R.id.teammember_listview);
		assertEquals(2, rows(list));
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) { // none reads 未激活
			assertEquals(View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.list_member_id).getVisibility());
		}
	}

	@Test
	public void theCompanysShortNameIsChanged() throws Exception {
		Intent in = company(EditCompanyInfoActivity.class, 2).putExtra("userType", 2);
		EditCompanyInfoActivity a = Robolectric.buildActivity(EditCompanyInfoActivity.class, in).setup().get();
		settle();
		// The short-name row starts EditNameActivity for a result. The text typed into its name3
		// field comes back by hand, and nextstep saves it as short_name.
		click(a, R.id.shortnamelay);
		Intent name = shadowOf(a).getNextStartedActivityForResult().intent;
		EditNameActivity e = Robolectric.buildActivity(EditNameActivity.class, name).setup().get();
		((EditText) e.findViewById(R.id.name3)).setText("蓝河科技");
		click(e, R.id.okbtn);
		shadowOf(a).receiveResult(name, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		click(a, R.id.nextstep);
		settle();
		assertEquals("蓝河科技", groups().get(in.getStringExtra("groupid")).get("short_name"));
	}

	@Test
	public void aCompanysWorksAreListed() throws Exception {
		Intent in = company(GroupWorkActivity.class, 2);
		// One task in this company and one in workgroup 1; the company's work list must show only
		// its own task.
		call(app.getCurrentUser().getId(), "system_service.php?action=add_task", "content", "写周报", "workgroup_id", in.getStringExtra("groupid"));
		call(app.getCurrentUser().getId(), "system_service.php?action=add_task", "content", "别处的事", "workgroup_id", "1");
		GroupWorkActivity a = Robolectric.buildActivity(GroupWorkActivity.class, in).setup().get();
		settle();
		assertEquals(1, ((XRecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount());
	}

	@Test
	public void aFoundCompanyShowsItsPageToOneOutside() throws Exception {
		JSONObject company = call(app.getCurrentUser().getId(), "webservice.php?a=add_company", "group_name", "白沙物流").getJSONObject("infor");
		signIn(user("13900000042", "小张"));
		SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
		((EditText) search.findViewById(R.id.exittxt)).setText("白沙");
		click(search, R.id.search_cancel);
		settle();
		ListView found = search.findViewById(R.id.listview);
		// A tap on the found row of another's company opens GroupPageActivity2.
		found.getAdapter().getView(found.getHeaderViewsCount(), null, found).performClick();

		Intent page = next(search);
		assertEquals(GroupPageActivity2.class.getName(), page.getComponent().getClassName());
		GroupPageActivity2 a = Robolectric.buildActivity(GroupPageActivity2.class, page).setup().get();
		settle();
		assertEquals("白沙物流", ((android.widget.TextView) a.findViewById(R.id.username)).getText().toString());
		// The page shows the company's name and its group_code, and add_lay opens
		// VerifyPersionActivity.
		assertEquals(company.getString("group_code"), ((android.widget.TextView) a.findViewById(R.id.userid)).getText().toString());
		click(a, R.id.add_lay);
		assertEquals(VerifyPersionActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void aTeamOpenedByItsCodeAsksToJoinUnderItsId() throws Exception {
		JSONObject team = call(app.getCurrentUser().getId(), "system_service.php?action=add_workgroup", "group_name", "周末读书会")
				.getJSONObject("infor");
		signIn(user("13900000044", "小王"));
		// Opened only by group_code, the page looks the team up, then passes the team's id as the
		// uid extra of the join request.
		Intent in = new Intent(app, GroupPageActivity2.class).putExtra("groupcode", team.getString("group_code"));
		GroupPageActivity2 a = Robolectric.buildActivity(GroupPageActivity2.class, in).setup().get();
		settle();
		assertEquals("周末读书会", ((android.widget.TextView) a.findViewById(R.id.username)).getText().toString());
		click(a, R.id.add_lay);
		assertEquals(team.getString("id"), next(a).getStringExtra("uid"));
	}

	@Test
	public void aFoundCompanyOpensItsHomePageToItsMember() throws Exception {
		call(app.getCurrentUser().getId(), "webservice.php?a=add_company", "group_name", "白沙物流");
		// companyNum 1 is passed, and the owner searches for his own company; the found row then
		// opens GroupHomePageActivity and not the outside page.
		SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class,
				new Intent(app, SearchGroupActivity.class).putExtra("companyNum", 1)).setup().get();
		((EditText) search.findViewById(R.id.exittxt)).setText("白沙");
		click(search, R.id.search_cancel);
		settle();
		ListView found = search.findViewById(R.id.listview);
		found.getAdapter().getView(found.getHeaderViewsCount(), null, found).performClick();
		assertEquals(GroupHomePageActivity.class.getName(), next(search).getComponent().getClassName());
	}

	@Test
	public void theTeamSearchSaysNothingWasFoundOnlyAfterASearch() throws Exception {
		signIn(user("13900000043", "小王"));
		SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class).setup().get();
		android.widget.TextView empty = search.findViewById(R.id.emptyview);
		// Before any search the empty view has no text; only a search with no results sets 没有找到团队.
		assertEquals("", empty.getText().toString());
		((EditText) search.findViewById(R.id.exittxt)).setText("没有的团队");
		click(search, R.id.search_cancel);
		settle();
		assertEquals("没有找到团队", empty.getText().toString());
	}

	/** Taps the row of the member list that shows the text (rows that don't fit the small screen too). */
	private static void tapRow(Activity a, String text) {
		// Builds each row fresh with getView, so rows below the screen can be matched too; the
		// first row whose member name equals the text is clicked. With no match, an AssertionError
		// carrying the text is thrown.
		ListView list = a.findViewById(R.id.teammember_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((android.widget.TextView) row.findViewById(R.id.list_member_name)).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError(text);
	}

	private static View find(View v, String text) {
		// Depth-first search of the view tree that returns the first shown TextView whose text
		// equals text exactly, or null if none.
		if (v instanceof android.widget.TextView && v.isShown() && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A call another user's app makes to the stand-in. */
	private static JSONObject call(String uid, String action, String... kv) throws Exception {
		// The body starts with the user's token, followed by each key and value pair from kv.
		// Values are URL-encoded as UTF-8 and keys are sent as given. For example, kv of
		// group_name and 蓝河科技 gives token=…&group_name= followed by the encoded name. kv must hold
		// pairs; an odd count throws on the missing value.
		StringBuilder body = new StringBuilder("token=" + AccountActions.users().get(uid).get("token"));
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return post(action, body.toString());
	}

	private static JSONObject post(String action, String body) throws Exception {
		// POSTs the form body to the backend's webservice path plus action.
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/web/webservice/" + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() read the whole reply at once; it is parsed as one JSON
			// object, and callers read its infor field.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	private static int rows(ListView list) {
		// Counts only data rows, leaving out header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static int departments(String companyId) {
		int n = 0;
		for (Map<String, String> g : groups().values()) {
			// Counts groups whose parent_id equals companyId; companyId must not be null.
			n += companyId.equals(g.get("parent_id")) ? 1 : 0;
		}
		return n;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> groups() {
		// Returns null until a group has been created since setUp removed the map.
		return (Map<String, Map<String, String>>) Backend.state.get("teams.groups");
	}

	@SuppressWarnings("unchecked")
	private static List<String> members(String groupId) {
		// Returns null for a group with no member list, so callers' contains then throws.
		return ((Map<String, List<String>>) Backend.state.get("teams.members")).get(groupId);
	}
}
