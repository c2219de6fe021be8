/*
 * Robolectric tests drive the screens where the person hands the app something: the video picker
 * and its preview, the image album with a selection cap, voice recognition into the vote form, the
 * card-reader screen with its camera permission and its result handling, and the NFC screen. Each
 * test builds a screen with Robolectric and clicks its views. It then reads the outcome through
 * shadows: started activities, result intents, finishing state and shown toasts. The preview
 * helper stores the picker's start request in the asked field, and the video test reads it
 * afterwards to replay the result.
 */
package org.lanvavo.college.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brirobex.photopicker.activity.VideoPreViewActivity;
import com.brirobex.photopicker.activity.VideoSelActivity;

import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ImageSelActivity;
import org.lanvavo.college.activity.NFCTestActivity;
import org.lanvavo.college.activity.OcrActivity;
import org.lanvavo.college.activity.SendTouPiaoActivity;
import org.lanvavo.college.activity.StartActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import xtom.frame.util.FileUtil;

/**
 * What the person hands the app from his phone: a video and pictures picked from the gallery, words spoken into a
 * form, a business card photographed for the card reader; the NFC screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InputsTest {
	/**
	 * The application Robolectric provides, taken when the test instance is built; the vote test
	 * casts it to DingdingApplication to set a user.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Polls the condition up to 150 times. Each round sleeps 20 ms of real time, so background
	 * threads can run, and then advances the main looper's clock by 20 ms so posted work runs.
	 * That gives roughly 3 s, and the method returns quietly on timeout, so callers must assert
	 * afterwards.
	 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
		for (int t = 0; t < 150 && !done.getAsBoolean(); t++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The video picker, as publishing a video opens it, with the phone's newest video tapped: its preview. */
	private Activity preview(VideoSelActivity[] picker, long maxSize) throws Exception {
		// Storage permission is granted before the picker is built so it can read the gallery at
		// setup.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The maxsize extra carries the byte limit. The picker goes back through the one-element
		// array so the caller can still reach it after the preview is returned.
		picker[0] = Robolectric.buildActivity(VideoSelActivity.class, new Intent(app, VideoSelActivity.class).putExtra("maxsize", maxSize)).setup().get();
		GridView grid = picker[0].findViewById(R.id.gridlist);
		// Only the position counts here: the view is null and the id is 0.
		grid.performItemClick(null, 0, 0);
		// Kept in the field so the test can replay the preview's result to the picker under the
		// same request code.
		asked = shadowOf(picker[0]).getNextStartedActivityForResult();
		// The preview is built from the intent the picker started, so it gets exactly the extras
		// the picker put in.
		return Robolectric.buildActivity(VideoPreViewActivity.class, asked.intent).setup().get();
	}

	private ShadowActivity.IntentForResult asked;

	@Test
	public void aVideoPickedIsPreviewedThenHandedBackToWhoAsked() throws Exception {
		// The returned file's path is what the picker must hand back at the end.
		File video = driver.PhoneGallery.add("trip.mp4");
		VideoSelActivity[] picker = new VideoSelActivity[1];
		// 100L << 20 is 104857600 bytes, far above the size of the added file.
		Activity preview = preview(picker, 100L << 20);
		preview.findViewById(R.id.send).performClick();
		// onActivityResult is protected on Activity, so it is reached by reflection to deliver the
		// preview's code and data as the system would.
		Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(picker[0], asked.requestCode, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		// The picker forwards the previewed item as a parcelable under "item" in its own result.
		VideoSelActivity.VideoItem item = shadowOf(picker[0]).getResultIntent().getParcelableExtra("item");
		assertEquals(video.getPath(), item.getPath());
		assertTrue(picker[0].isFinishing());
	}

	@Test
	public void aVideoOverTheLimitCannotBeSent() throws Exception {
		// Opened in append mode so the gallery file keeps its content and gains 2 << 20 = 2097152
		// bytes, more than the 1L << 20 = 1048576 limit passed below.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(driver.PhoneGallery.add("long.mp4"), true)) {
			out.write(new byte[2 << 20]);
		}
		Activity preview = preview(new VideoSelActivity[1], 1L << 20);
		assertEquals("上传视频大小不能超过1M", ((TextView) preview.findViewById(R.id.maxhint)).getText().toString());
		assertFalse(preview.findViewById(R.id.send).isEnabled());
	}

	@Test
	public void picturesPickedInTheAlbumAreHandedBackUpToItsLimit() throws Exception {
		File lunch = driver.PhoneGallery.add("lunch.jpg");
		driver.PhoneGallery.add("menu.jpg");
		// maxnum 1 caps the selection at one picture.
		Activity album = Robolectric.buildActivity(ImageSelActivity.class, new Intent(app, ImageSelActivity.class).putExtra("maxnum", 1)).setup().get();
		GridView grid = album.findViewById(R.id.id_gridView);
		// The adapter is set only once the album has loaded, on another thread, so the test waits
		// for it.
		idleUntil(() -> grid.getAdapter() != null);
		// Position 1 is tapped first and accepted, and the result below is lunch.jpg, so the grid
		// lists the later-added menu.jpg at position 0; that second tap is the one refused with
		// the toast.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_item_select).performClick();
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_select).performClick();
		assertTrue(ShadowToast.showedToast("只能选择这么多图片，不能再选了!"));
		assertEquals("确定(1/1)", ((TextView) album.findViewById(R.id.confirm_btn)).getText().toString());
		album.findViewById(R.id.confirm_btn).performClick();
		// Only the first pick comes back under "selimgs".
		assertEquals(java.util.Arrays.asList(lunch.getPath()), shadowOf(album).getResultIntent().getStringArrayListExtra("selimgs"));
	}

	@Test
	public void wordsSpokenIntoAVoteAreWrittenInTheFieldBeingEdited() throws Exception {
		((DingdingApplication) app).setUser(new User(new JSONObject().put("id", "81").put("token", "t81").put("nickname", "李雷")));
		Activity vote = Robolectric.buildActivity(SendTouPiaoActivity.class,
				new Intent(app, SendTouPiaoActivity.class).putExtra("workgroup_id", "1")).setup().get();
		EditText title = vote.findViewById(R.id.titleedit);
		// Focus decides which field receives the recognized words.
		title.requestFocus();
		vote.findViewById(R.id.voicebtn).performClick(); // nothing said: the recognizer's error
		assertTrue(ShadowToast.showedToast("您好像没有说话哦 (10118)"));
		// The words are set before the second click, which then writes them into the focused title
		// field.
		RecognizerDialog.hear("周五团建");
		vote.findViewById(R.id.voicebtn).performClick();
		assertEquals("周五团建", title.getText().toString());
	}

	@Test
	@Config(shadows = driver.PhoneCamera.class)
	public void aPhotographedCardGoesToTheCardReaderWhoseFailureIsShown() throws Exception {
		// Camera permission is granted up front here, unlike the next test, which answers the
		// request afterwards.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Activity ocr = Robolectric.buildActivity(OcrActivity.class, new Intent(app, OcrActivity.class).putExtra("category", "1")).setup().get();
		// Runs the work the screen posted at setup so the camera is running before the capture
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		ocr.findViewById(R.id.iv_capture).performClick();
		// Under the PhoneCamera shadow, a non-empty temp2.jpeg in the app's temp folder shows a
		// picture was taken.
		assertTrue(new File(FileUtil.getTempDirPath(app) + "temp2.jpeg").length() > 0);
		ocr.findViewById(R.id.tv_use).performClick();
		// Recognition answers off the main thread, so this polls for the failure toast for up to
		// 100 rounds of 20 ms.
		for (int t = 0; t < 100 && !ShadowToast.showedToast("名片识别失败"); t++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(ShadowToast.showedToast("名片识别失败"));
	}

	/** The first time, the camera is asked for: the screen waits for the answer, and the camera starts once it is allowed. */
	@Test
	@Config(shadows = driver.PhoneCamera.class)
	public void theCardCameraWaitsForThePermissionAndStartsWhenAllowed() throws Exception {
		Activity ocr = Robolectric.buildActivity(OcrActivity.class, new Intent(app, OcrActivity.class).putExtra("category", "1")).setup().get();
		assertFalse(ocr.isFinishing());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// In grantResults, 0 is PackageManager.PERMISSION_GRANTED; the permission is also granted
		// on the shadow first, so a later check agrees with the answer.
		ocr.onRequestPermissionsResult(0x7e01, new String[] {Manifest.permission.CAMERA}, new int[] {0});
		shadowOf(Looper.getMainLooper()).idle();
		ocr.findViewById(R.id.iv_capture).performClick();
		assertTrue(new File(FileUtil.getTempDirPath(app) + "temp2.jpeg").length() > 0);
	}

	@Test
	public void aCardTheReaderRecognizedOpensTheNewCustomerWithItsAnswer() throws Exception {
		Group company = new Group(new JSONObject().put("id", "7001").put("group_name", "蓝河").put("group_type", 2));
		// Only create() runs, so the camera never starts; the card reader's answer is fed straight
		// into the task below.
		Activity ocr = Robolectric.buildActivity(OcrActivity.class, new Intent(app, OcrActivity.class).putExtra("category", "company")
				.putExtra("groupinfo", company)).create().get();
		Class<?> task = Class.forName(OcrActivity.class.getName() + "$TestTask");
		// The constructor takes an OcrActivity and an Activity, and the same screen is passed as
		// both.
		java.lang.reflect.Constructor<?> make = task.getDeclaredConstructor(OcrActivity.class, Activity.class);
		make.setAccessible(true);
		Method done = task.getDeclaredMethod("onPostExecute", String.class);
		done.setAccessible(true);
		// A result whose code is -1101 is treated as a failed reading and only shows a toast.
		done.invoke(make.newInstance(ocr, ocr), "{\"result_list\":[{\"code\":-1101}]}"); // not a card
		assertTrue(ShadowToast.showedToast("名片识别失败"));
		// Code 0 with data makes the screen open the CRM page with the raw JSON passed along.
		String card = "{\"result_list\":[{\"code\":0,\"data\":[{\"item\":\"姓名\",\"value\":\"张伟\"}]}]}";
		done.invoke(make.newInstance(ocr, ocr), card);
		Intent crm = shadowOf(ocr).getNextStartedActivity();
		assertEquals(org.lanvavo.college.crm.CRMActivity.class.getName(), crm.getComponent().getClassName());
		assertEquals(card, crm.getStringExtra("scan_result"));
		// Giving the fragment a scheme lets its query parameters be read with getQueryParameter.
		Uri page = Uri.parse("r:" + Uri.parse(crm.getStringExtra("weburl")).getEncodedFragment()); // the page reads its route after the #
		assertEquals("7001", page.getQueryParameter("group_id"));
		assertEquals(card, page.getQueryParameter("scan_result"));
		// After a successful reading the card screen closes itself.
		assertTrue(ocr.isFinishing());
	}

	@Test
	public void theNfcScreenStartsTheAppWhenItsMainScreenIsNotOpen() {
		// The stack is static, so without clearing it screens from earlier tests in the process
		// would count as an open main screen.
		if (xtom.frame.ActivityStack.getActivities() != null) {
			xtom.frame.ActivityStack.getActivities().clear(); // screens that earlier tests left in the one-per-process stack
		}
		NFCTestActivity nfc = Robolectric.buildActivity(NFCTestActivity.class).setup().get();
		nfc.findViewById(R.id.okbtn).performClick();
		// With no main screen in the stack, OK starts StartActivity and closes the NFC screen.
		assertEquals(StartActivity.class.getName(), shadowOf(nfc).getNextStartedActivity().getComponent().getClassName());
		assertTrue(nfc.isFinishing());
	}
}
