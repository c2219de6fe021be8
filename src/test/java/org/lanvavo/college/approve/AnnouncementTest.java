/*
 * Tests sending a department announcement through AnnouncementActivity, and showing a team
 * announcement's picture in GongGaoInfoActivity, both against Backend. signIn registers user 821
 * with token t821 in Backend.state and on the application, and requests then carry that token. The
 * second test prepares its data by calling server actions directly through OkrTest.call. It also
 * writes a JPEG to the file OutsideActions.object gives for the key, so the page loads a real
 * image. OkrTest.waitFor lets background answers reach the main thread.
 */
package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.AnnouncementActivity;
import org.lanvavo.college.activity.GongGaoInfoActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AccountActions;
import backend.Backend;
import backend.OutsideActions;
import xtom.frame.util.Prefs;

/** A department's announcement: refused while empty, then stored for the team, read by its sender, and the screen closed; a team announcement's pictures on its page. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	/**
	 * The users map and the tokens map both gain 821, so a request carrying t821 maps to this
	 * record.
	 */
	@SuppressWarnings("unchecked")
	private static DingdingApplication signIn() throws Exception {
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "821");
		u.put("nickname", "Eve");
		AccountActions.users().put("821", u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t821", "821");
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "821").put("nickname", "Eve").put("token", "t821")));
		return app;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void announcementIsRefusedEmptyThenSent() throws Exception {
		DingdingApplication app = signIn();
		// teamId 91 is stored, but the announcement is expected under deptId 92 from the intent,
		// so the test tells the two ids apart.
		Prefs.saveString(app, "teamId", "91");

		Activity a = Robolectric.buildActivity(AnnouncementActivity.class, new Intent().putExtra("deptId", "92"))
				.create().start().visible().get();
		// The title's right button submits; with empty text only the no_announce toast appears.
		a.findViewById(R.id.button_title_right).performClick();
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_announce)));

		((EditText) a.findViewById(R.id.announce_edit)).setText("Fire drill at ten");
		a.findViewById(R.id.button_title_right).performClick();
		OkrTest.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		Map<String, JSONObject> notices = (Map<String, JSONObject>) Backend.state.get("approve.notice");
		// Notices are keyed by server id, so the one for group 92 is found by its workgroup_id;
		// read_num 1 counts the sender as having read it.
		JSONObject n = notices.values().stream().filter(o -> "92".equals(o.optString("workgroup_id"))).findFirst().get();
		assertEquals("Fire drill at ten", n.getString("content"));
		assertEquals("92", n.getString("workgroup_id"));
		assertEquals("1", n.getString("read_num"));
	}

	@Test
	public void anAnnouncementsPicturesShowOnItsPage() throws Exception {
		signIn();
		// The folder for the key's file may not exist yet, hence the mkdirs.
		File picture = OutsideActions.object("workgroup_notice/drill.jpg"); // uploaded by the sender's app
		picture.getParentFile().mkdirs();
		// A 40x40 bitmap compressed as JPEG at quality 90 gives an image file that can be decoded.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Creates a team, then a notice in it whose images[0] names the uploaded key; the id of
		// the first infor entry opens the page.
		String team = OkrTest.call("add_workgroup", "token", "t821", "group_name", "Drill team").getJSONObject("infor").getString("id");
		String id = OkrTest.call("add_workgroup_notice", "token", "t821", "workgroup_id", team, "title", "Fire drill",
				"images[0]", "workgroup_notice/drill.jpg").getJSONArray("infor").getJSONObject(0).getString("id");
		// The page takes the notice id as an int extra and the team as the groupid string.
		Activity page = Robolectric.buildActivity(GongGaoInfoActivity.class,
				new Intent().putExtra("id", Integer.parseInt(id)).putExtra("groupid", team)).setup().get();
		ImageView shown = (ImageView) page.findViewById(R.id.img_1);
		// The image loads in the background; a BitmapDrawable on img_1 shows that the file was
		// fetched and decoded.
		OkrTest.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertTrue(shown.getDrawable() instanceof BitmapDrawable);
	}
}
