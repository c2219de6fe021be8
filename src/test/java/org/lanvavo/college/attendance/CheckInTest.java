/*
 * Robolectric tests of checking in and of the check-in lists built from it. Each test signs a user
 * in, seeds Backend.state or the local member database, and opens the screen with the intent the
 * app would send. It then waits with Signed.waitFor for what the backend stored or the screen
 * shows. Most check-ins go through open, which builds QianDaoActivity for team 4200 and dismisses
 * its first dialog so locating starts. hasPhotos lets the photo test poll until the background
 * uploads have reached the stored check-in.
 */
package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.GroupQianDaoListActivity;
import org.lanvavo.college.activity.QianDaoActivity;
import org.lanvavo.college.activity.QianDaoHisActivity;
import org.lanvavo.college.activity.QianDaoTraceActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.brirobex.photopicker.entity.ImageInfos;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

/**
 * Checking in from a team's check-in list, the place found where the user stands, and a member's check-in history; a new
 * company's list counts its one member once.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	/**
	 * After each test the location is taken away again, as withoutALocationTheCheckInIsRefused
	 * does before opening its screen.
	 */
	@After
	public void away() {
		Signed.nowhere();
	}

	/**
	 * Scans the stored check-ins, or an empty list if none were ever made, for one by uid whose
	 * image_str is non-empty; the photo test polls it until the uploads have been attached.
	 */
	@SuppressWarnings("unchecked")
	private static boolean hasPhotos(String uid) {
		for (Map<String, String> s : (List<Map<String, String>>) Backend.state.getOrDefault("attendance.signs", new ArrayList<>())) {
			if (uid.equals(s.get("uid")) && !s.get("image_str").isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every check-in opened here is for team 4200; the caller waits on the address text before
	 * acting.
	 */
	private static QianDaoActivity open(DingdingApplication app) {
		Intent open = new Intent(app, QianDaoActivity.class).putExtra("groupid", "4200").putExtra("groupname", "蓝河");
		QianDaoActivity a = Robolectric.buildActivity(QianDaoActivity.class, open).setup().get();
		// Locating begins only after this dialog's OK is pressed, so skipping the click would
		// leave the address empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // the anti-cheat notice, then locating
		return a;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void checksInAtTheLocatedPlaceWithARemark() throws Exception {
		DingdingApplication app = Signed.in("7302", "Lin Tao");
		QianDaoActivity a = open(app);
		TextView address = a.findViewById(R.id.addresstxt);
		// The check-in button is pressed only after the located address shows, so the stored sign
		// carries the coordinates.
		Signed.waitFor(() -> address.getText().toString().contains("1 Lakeside Road"));

		((EditText) a.findViewById(R.id.ed_remark)).setText("拜访客户");
		a.findViewById(R.id.qdimg).performClick();
		// The screen finishes with RESULT_OK once the backend has accepted the check-in.
		Signed.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Map<String, String> sign = null;
		for (Map<String, String> s : (List<Map<String, String>>) Backend.state.get("attendance.signs")) {
			// The sign == null test keeps the first check-in found for this user, not the last.
			sign = sign == null && "7302".equals(s.get("uid")) ? s : sign;
		}
		assertEquals("4200", sign.get("workgroup_id"));
		assertEquals("拜访客户", sign.get("remark"));
		assertEquals("30.27415", sign.get("lat"));
	}

	@Test
	public void withoutALocationTheCheckInIsRefused() throws Exception {
		Signed.in("7303", "Zhou Yi");
		Signed.nowhere();
		QianDaoActivity a = open((DingdingApplication) org.robolectric.RuntimeEnvironment.getApplication());
		TextView address = a.findViewById(R.id.addresstxt);
		// Locating fails because the location was removed just before opening, and the address
		// text shows the failure.
		Signed.waitFor(() -> address.getText().toString().startsWith("位置加载失败"));
		a.findViewById(R.id.qdimg).performClick();
		// The click is refused at once with the toast, and no check-in is sent.
		assertTrue(ShadowToast.showedToast("位置加载失败，请刷新位置后再签到!"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aMembersHistoryListsTheirCheckIns() throws Exception {
		DingdingApplication app = Signed.in("7304", "Wu Di");
		List<Map<String, String>> signs = (List<Map<String, String>>) Backend.state.computeIfAbsent("attendance.signs",
				k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>());
		for (String day : new String[] {"2026-03-02", "2026-03-01"}) {
			Map<String, String> s = new ConcurrentHashMap<>();
			// substring(9) takes the day's last digit, so the ids become 902 and 901, one per day.
			String[] kv = {"id", "90" + day.substring(9), "uid", "7304", "workgroup_id", "4201", "sign_date", day, "create_time", day + " 09:01:00",
					"lat", "30.27415", "lng", "120.15505", "location", "Lakeside Office Park", "address", "1 Lakeside Road", "remark", "",
					"sign_num", "1", "image_str", "", "image_thumb_str", "", "device_sn", ""};
			for (int i = 0; i < kv.length; i += 2) {
				s.put(kv[i], kv[i + 1]);
			}
			signs.add(s);
		}
		Intent open = new Intent(app, QianDaoHisActivity.class).putExtra("workgroup_id", "4201").putExtra("member_id", "7304")
				.putExtra("nickname", "Wu Di");
		QianDaoHisActivity a = Robolectric.buildActivity(QianDaoHisActivity.class, open).setup().get();
		RecyclerView list = a.findViewById(R.id.list);
		// The history loads asynchronously; the assert after the wait repeats the condition so a
		// timeout still fails the test clearly.
		Signed.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
		assertTrue(list.getAdapter().getItemCount() >= 2);
		assertFalse(a.findViewById(R.id.emptyview).isShown()); // the "no check-ins" text shows only for an empty list
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theTraceOfAnotherDayListsThatDaysMembersWithNonePicked() throws Exception {
		DingdingApplication app = Signed.in("7307", "Qian Bo");
		ArrayList<SimpleUser> members = new ArrayList<>();
		members.add(new SimpleUser("7307", "Qian Bo", "", false, 4302));
		members.add(new SimpleUser("7308", "Zheng Hao", "", false, 4302));
		// Stores both members in the local database as team 4302's member list, which the trace
		// screen draws its members from.
		AllUserDBClient.get(app, "7307").insertandclear_group(members, "7307", "4302");
		List<Map<String, String>> signs = (List<Map<String, String>>) Backend.state.computeIfAbsent("attendance.signs",
				k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>());
		for (String[] who : new String[][] {{"7308", "2026-03-02"}, {"7307", "2026-03-03"}}) {
			Map<String, String> s = new ConcurrentHashMap<>();
			// The id is 93 followed by the uid, giving 937308 and 937307, so the two check-ins
			// never clash.
			String[] kv = {"id", "93" + who[0], "uid", who[0], "workgroup_id", "4302", "sign_date", who[1], "create_time", who[1] + " 09:01:00",
					"lat", "30.27415", "lng", "120.15505", "location", "Lakeside Office Park", "address", "1 Lakeside Road", "remark", "",
					"sign_num", "1", "image_str", "", "image_thumb_str", "", "device_sn", ""};
			for (int i = 0; i < kv.length; i += 2) {
				s.put(kv[i], kv[i + 1]);
			}
			signs.add(s);
		}
		Intent open = new Intent(app, QianDaoTraceActivity.class).putExtra("workgroup_id", "4302").putExtra("sign_date", "2026-03-02");
		QianDaoTraceActivity a = Robolectric.buildActivity(QianDaoTraceActivity.class, open).setup().get();
		RecyclerView users = a.findViewById(R.id.user_recyclerview);
		View mine = a.findViewById(R.id.mytxt);
		Signed.waitFor(() -> users.findViewHolderForAdapterPosition(0) != null);
		// Zheng Hao, who checked in that day, is picked; then the next day, when only Qian Bo checked in
		users.findViewHolderForAdapterPosition(0).itemView.performClick();
		// The mytxt view hides once a member is picked, which shows the first day's list held that
		// member.
		Signed.waitFor(() -> mine.getVisibility() == View.GONE);
		a.findViewById(R.id.day_lay).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so 2 is March: 3 March 2026, when only 7307
		// checked in.
		picker.updateDate(2026, 2, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait stops on either change, so if the list changes without mytxt showing again, the
		// asserts below fail instead of the wait timing out.
		Signed.waitFor(() -> mine.getVisibility() == View.VISIBLE || users.getAdapter().getItemCount() != 1);
		assertEquals(1, users.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, mine.getVisibility()); // the whole group's markers, no member picked
	}

	@Test
	public void aCheckInsPhotosLessTheOneDeletedOpenFromTheHistory() throws Exception {
		DingdingApplication app = Signed.in("7305", "Xu Fei");
		// The camera button needs this permission before it starts the capture activity.
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
		backend.AccountActions.users().get("7305").put("user_secret", "s7305"); // the cloud storage's credentials, for the uploads
		xtom.frame.util.Prefs.putString(app, "sts_url", "http://app.example/web/webservice/system_service.php?action=get_sts_detail");
		xtom.frame.util.Prefs.putString(app, "user_secret", "s7305");
		java.lang.reflect.Field storage = com.brirobex.filemanager.OssManager.class.getDeclaredField("instance"); // one per process
		storage.setAccessible(true);
		// Setting the static field to null drops any storage instance left by an earlier test in
		// this process, before this check-in first uses storage.
		storage.set(null, null);
		QianDaoActivity a = open(app);
		TextView address = a.findViewById(R.id.addresstxt);
		Signed.waitFor(() -> address.getText().toString().contains("1 Lakeside Road"));
		List<String> taken = new ArrayList<>();
		for (int i = 0; i < 4; i++) { // the check-in camera hands back each picture it took
			File photo = File.createTempFile("checkin", ".jpg");
			// The third byte is the loop index, so the four files differ and each can be matched
			// after upload.
			byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) i};
			Files.write(photo.toPath(), picture);
			// Arrays.toString gives, for i = 0, [-1, -40, 0], because 0xFF and 0xD8 are negative
			// as signed bytes; the served copies are rendered the same way.
			taken.add(Arrays.toString(picture));
			a.findViewById(R.id.camera).performClick();
			// The result hands the file path back under picPath, as the capture activity would,
			// and the photo joins the strip.
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("picPath", photo.getPath()));
		}
		// the second photo's delete mark takes it out of the strip: three are sent
		RecyclerView strip = a.findViewById(R.id.img_rv);
		// Idling lays out the strip, so findViewHolderForAdapterPosition finds the second photo's
		// holder.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// remove(1) removes by index, not by value, matching the deleted second photo: four taken,
		// three remain.
		taken.remove(1);
		assertEquals(3, strip.getAdapter().getItemCount());
		a.findViewById(R.id.qdimg).performClick();
		// the photos upload while the success dialog shows (2 s), then the check-in keeps them
		for (int i = 0; i < 1500 && !hasPhotos("7305"); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2));
			Thread.sleep(20);
		}
		Signed.waitFor(a::isFinishing);

		// the member's history: the check-in's second photo opens the viewer at the pictures taken, on the file host
		Intent open = new Intent(app, QianDaoHisActivity.class).putExtra("workgroup_id", "4200").putExtra("member_id", "7305")
				.putExtra("nickname", "Xu Fei");
		QianDaoHisActivity history = Robolectric.buildActivity(QianDaoHisActivity.class, open).setup().get();
		// The second thumbnail is clicked only once it is shown, so the history has bound the
		// check-in with its photos.
		Signed.waitFor(() -> history.findViewById(R.id.qdpic1) != null && history.findViewById(R.id.qdpic1).isShown());
		history.findViewById(R.id.qdpic1).performClick();
		Intent viewer = shadowOf(history).getNextStartedActivity();
		// The viewer opens at index 1, the thumbnail that was clicked.
		assertEquals(1, viewer.getIntExtra("position", -1));
		List<String> served = new ArrayList<>();
		for (ImageInfos photo : viewer.<ImageInfos>getParcelableArrayListExtra("imgposlist")) {
			// Each URL is read back from the file host, so the test checks the uploaded bytes and
			// not just the links.
			try (InputStream in = new URL(photo.getImgUrl()).openStream()) {
				served.add(Arrays.toString(in.readAllBytes()));
			}
		}
		assertEquals(3, served.size());
		// Sets are compared because upload order need not follow capture order; the size check
		// above rules out duplicates hidden by the set.
		assertEquals(new HashSet<>(taken), new HashSet<>(served));
	}

	@Test
	public void aNewCompanysCheckInListCountsItsOnlyMemberOnce() throws Exception {
		DingdingApplication app = Signed.in("7306", "Sun Li");
		// The company is created through the backend, and its infor object holds the new group's
		// fields.
		JSONObject company = Signed.post("http://app.example/web/webservice/webservice.php?a=add_company",
				"token=t7306&group_name=" + URLEncoder.encode("蓝河科技", "UTF-8")).getJSONObject("infor");
		// admin_flag is set on the JSON before the Group is built from it, since the test reads
		// the created company straight from the reply.
		Group group = new Group(company.put("admin_flag", "2"));
		org.robolectric.android.controller.ActivityController<FirstPageActivity> main = Robolectric.buildActivity(FirstPageActivity.class).setup();
		main.get().findViewById(R.id.firstpage_tab_contacts).performClick();
		// the new company's home page stores its members in the background; then the creation's word reaches the contacts tab
		Robolectric.buildActivity(GroupHomePageActivity.class,
				new Intent(app, GroupHomePageActivity.class).putExtra("groupinfo", group).putExtra("type", 2)).setup();
		// The broadcast is sent only after the home page has stored the owner as a member, so the
		// contacts tab sees the member already saved.
		Signed.waitFor(() -> AllUserDBClient.get(app, "7306").isUserInGroup("7306", "7306", group.getGroup_id()));
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("org.lanvavo.college.creatgroup").putExtra("addedgroup", group));
		// Idling delivers the local broadcast to the contacts tab before the check-in list is
		// opened.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// the company's check-in list, as its home page's 签到记录 opens it for the owner
		Activity list = Robolectric.buildActivity(GroupQianDaoListActivity.class,
				new Intent(app, GroupQianDaoListActivity.class).putExtra("groupinfo", group)).setup().get();
		// The head is filled asynchronously; waiting for any text avoids reading it while it is
		// still empty.
		Signed.waitFor(() -> list.findViewById(R.id.noqian) != null && ((TextView) list.findViewById(R.id.noqian)).getText().length() > 0);
		assertEquals("未签到 (1/1)", ((TextView) list.findViewById(R.id.noqian)).getText().toString()); // in the head the answer adds
		main.destroy(); // its contacts tab would take later tests' team words
	}
}
