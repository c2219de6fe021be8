/*
 * Robolectric tests push files through the app's storage client (OssManager and AppendPutFileTask)
 * and then read what was stored via OutsideActions.object and the Backend state map. Before each
 * test, the Backend is started, the OssManager singleton is cleared, and user 781 with token t781
 * is registered there and set on the application, along with the sts_url and user_secret
 * preferences. The tests cover an avatar change in my info, the same change with a wrong secret,
 * voice replies and notes recorded and stored, clip downloads that fail, an appended upload, and a
 * company file that shows in its files list. Most outcomes come from other threads, so each test
 * waits with idleUntil before asserting.
 */
package org.lanvavo.college.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.brirobex.filemanager.OssManager;
import com.brirobex.photopicker.activity.PictureSelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.AppendPutFileTask;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.MyInfoActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.AccountActions;
import backend.Backend;
import backend.OutsideActions;
import xtom.frame.util.Prefs;

/** Uploads through the storage SDK to the storage stand-in: a new avatar in my info is stored, and its address saved as the user's avatar. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private DingdingApplication app;

	/**
	 * Up to 250 rounds, each advancing the main looper 20 ms before a 20 ms real sleep, so about 5
	 * s. On timeout it returns quietly and the caller's assertion reports the failure.
	 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
		for (int t = 0; t < 250 && !done.getAsBoolean(); t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * Delivers a result as the system would, always with RESULT_OK; reflection is needed because
	 * onActivityResult is protected.
	 */
	private static void result(Activity a, int requestCode, Intent data) throws Exception {
		Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		m.setAccessible(true);
		m.invoke(a, requestCode, Activity.RESULT_OK, data);
	}

	@SuppressWarnings("unchecked")
	@Before
	public void signedIn() throws Exception {
		// Called before every test, so each test finds the backend running before any screen talks
		// to it.
		Backend.start();
		// the storage client is one per process, bound to the first context: this test's app gets its own
		Field instance = OssManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes the next getInstance build a new client for this test's
		// application.
		instance.set(null, null);
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "781");
		u.put("mobile", "13900000781");
		u.put("nickname", "Li Lei");
		u.put("usercode", "100781");
		u.put("token", "t781");
		u.put("user_secret", "secret781");
		// The backend's record for user 781; the avatar tests later read its "avatar" entry from
		// this same map.
		AccountActions.users().put("781", u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t781", "781");
		app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// The app's signed-in user is built from the backend's own view of the record, so ids and
		// token agree.
		app.setUser(new User(AccountActions.user(u)));
		// as the start stores them after the system settings
		Prefs.putString(app, "sts_url", "http://app.example/web/webservice/system_service.php?action=get_sts_detail");
		// Matches the record's user_secret; the failure test overrides it with a different value
		// before changing the avatar.
		Prefs.putString(app, "user_secret", "secret781");
	}

	/** My info, as the settings tab opens it: a picture picked, framed by the phone's crop screen, then saved; the framed file. */
	private File changeAvatar() throws Exception {
		// The bytes are arbitrary; the test only compares the stored object with the cropped copy
		// byte for byte.
		File picture = new File(app.getExternalFilesDir(null), "face.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write("a picture of a face".getBytes("UTF-8"));
		}
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class,
				new Intent(app, MyInfoActivity.class).putExtra("formset", true)).setup().get();
		info.findViewById(R.id.headlay).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(PictureSelActivity.class.getName(), picker.intent.getComponent().getClassName());
		ArrayList<Uri> picked = new ArrayList<>();
		picked.add(Uri.fromFile(picture));
		// The picker's answer is a list of URIs under EXTRA_RETURN_RESULT, here holding the single
		// picture.
		result(info, picker.requestCode, new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, picked));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request names its output file in EXTRA_OUTPUT; the test writes the picture
		// there itself, as a crop screen would, before reporting success.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(picture.toPath(), cropped.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// An empty intent is enough because the framed file is already in place.
		result(info, crop.requestCode, new Intent());
		// Clears earlier toasts so a failure toast checked later can only come from the save.
		org.robolectric.shadows.ShadowToast.reset();
		info.findViewById(R.id.okbtn).performClick();
		return cropped;
	}

	@Test
	public void aNewAvatarIsUploadedAndItsAddressSaved() throws Exception {
		File cropped = changeAvatar();
		Map<String, String> u = AccountActions.users().get("781");
		// The upload and the avatar save run in the background; the record gains a non-empty
		// avatar only when both finish.
		idleUntil(() -> u.get("avatar") != null && !u.get("avatar").isEmpty());
		String host = "http://files.example/"; // the files host's address my page and my info load
		// The message argument shows the actual address if the prefix does not match.
		assertTrue(u.get("avatar"), u.get("avatar").startsWith(host + "avatar/"));
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(OutsideActions.object(u.get("avatar").substring(host.length())).toPath()));
	}

	@Test
	public void withoutCredentialsTheUploadFailsAndTheAvatarStays() throws Exception {
		// A secret that differs from the backend record's "secret781", so getting upload
		// credentials fails.
		Prefs.putString(app, "user_secret", "not-a-signed-in-user");
		changeAvatar();
		idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("无网络连接，请检查网络设置"));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("无网络连接，请检查网络设置"));
		// The record never gained an avatar entry, so the value is still null.
		assertEquals(null, AccountActions.users().get("781").get("avatar"));
	}

	/** The system settings the start screen fetches, and the sign-in kept, as the start leaves them. */
	private void systemSettings() throws Exception {
		// Reads the whole init response: the \A delimiter makes Scanner return the full stream as
		// one token.
		try (java.util.Scanner init = new java.util.Scanner(new java.net.URL("http://app.example/web/webservice/system.php?action=get_init").openStream(), "UTF-8")) {
			app.setSysInitInfo(new org.lanvavo.college.entity.SysInitInfo(new org.json.JSONObject(init.useDelimiter("\\A").next()).getJSONObject("infor")));
		}
		Prefs.putString(app, "automaticlogin", "on");
		// Recording starts only with the microphone permission, so it is granted before any voice
		// screen opens.
		shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
	}

	/** A voice reply on a task's replies screen, recorded by the MP3 recorder from the microphone: stored, and the reply sent with it. */
	@Test
	public void aVoiceReplyToATaskIsStoredAndSent() throws Exception {
		systemSettings();
		Map<String, String> task = new ConcurrentHashMap<>();
		for (String[] kv : new String[][] {{"id", "5781"}, {"multi_task_id", "5781"}, {"content", "订会议室"}, {"post_uid", "781"},
				{"do_uid", "781"}, {"task_status", "1"}, {"is_ignore", "0"}, {"is_delete", "0"}, {"hear_uids", ""}, {"images", "[]"},
				{"period_schedule_val", "-1"}, {"create_time", "2026-12-01 09:00:00"}, {"end_time", "0000-00-00 00:00:00"}}) {
			task.put(kv[0], kv[1]);
		}
		// Registered under the id passed as work_id, so the task screen loads this task.
		backend.WorkActions.tasks().put("5781", task);
		Activity info = Robolectric.buildActivity(org.lanvavo.college.activity.TaskInfoActivity.class,
				new Intent(app, org.lanvavo.college.activity.TaskInfoActivity.class).putExtra("work_id", 5781)).setup().get();
		// The finish button shows once the task has loaded, which is when add_message can be used.
		idleUntil(() -> info.findViewById(R.id.button_finish).getVisibility() == android.view.View.VISIBLE);
		info.findViewById(R.id.add_message).performClick();
		// The replies screen is built from the very intent the task screen started.
		Activity replies = Robolectric.buildActivity(org.lanvavo.college.activity.TaskInfoMessageListsActivity.class,
				shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
		replies.findViewById(R.id.btn_set_mode_voice).performClick(); // recording starts once the voice panel is in
		// About 1.8 s of real time pass while recording runs.
		long talk = System.currentTimeMillis() + 1800;
		idleUntil(() -> System.currentTimeMillis() > talk);
		replies.findViewById(R.id.recode_ani).performClick(); // stop
		// The private field holds the recording's path; it is read by reflection and is null until
		// stopping has finished writing.
		Field recorded = replies.getClass().getDeclaredField("rec_filepath");
		recorded.setAccessible(true);
		idleUntil(() -> {
			try {
				return recorded.get(replies) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		replies.findViewById(R.id.condirm_recode_btn).performClick();
		// The reply reaches the backend only after the clip has been stored, so its list for 5781
		// then mentions an .mp3 key.
		idleUntil(() -> String.valueOf(Backend.state.get("work.replies.5781")).contains(".mp3"));
		String key = new org.json.JSONObject(((java.util.List<?>) Backend.state.get("work.replies.5781")).get(0).toString()).getString("audio");
		byte[] stored = Files.readAllBytes(OutsideActions.object(key).toPath());
		// The size must be a whole multiple of 104 bytes and at least 38 of them, 38 * 104 = 3952
		// bytes; the message shows the key and length on failure.
		assertTrue(key + " " + stored.length, key.startsWith("task/5781/") && stored.length >= 38 * 104 && stored.length % 104 == 0);
		// The first two bytes read big-endian: 0xFF then 0xFB give 0xFFFB.
		assertEquals(0xFFFB, ((stored[0] & 0xFF) << 8) | (stored[1] & 0xFF)); // MPEG-1 layer III frames: a second and more
		// The seconds view exists only once the reply's row is inflated in the list.
		idleUntil(() -> replies.findViewById(R.id.seconds) != null); // the reply's row, with its length, in the list
		assertTrue(((android.widget.TextView) replies.findViewById(R.id.seconds)).getText().toString().endsWith("''"));
	}

	/** A voice reply whose clip the storage no longer holds, tapped to play: the person is told the download failed. */
	@Test
	public void aVoiceReplyWhoseClipIsGoneSaysTheDownloadFailed() throws Exception {
		systemSettings();
		org.lanvavo.college.activity.TaskInfoMessageListsActivity replies = Robolectric.buildActivity(org.lanvavo.college.activity.TaskInfoMessageListsActivity.class,
				new Intent(app, org.lanvavo.college.activity.TaskInfoMessageListsActivity.class).putExtra("work_id", 5782)).setup().get();
		// Called directly with a reply whose audio key was never stored, so the download has
		// nothing to fetch.
		replies.recode_down(new org.lanvavo.college.entity.WorkReply(new org.json.JSONObject().put("audio", "task/5782/gone.mp3")));
		// The message is read from resources, so the assertion follows the string's text.
		String failed = app.getString(R.string.downloaderr);
		idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast(failed));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast(failed));
	}

	/** A note whose voice clip the storage no longer holds, opened: the person is told the download failed. */
	@Test
	public void aNoteWhoseVoiceClipIsGoneSaysTheDownloadFailed() throws Exception {
		systemSettings();
		org.lanvavo.college.activity.NoteActivity note = Robolectric.buildActivity(org.lanvavo.college.activity.NoteActivity.class,
				new Intent(app, org.lanvavo.college.activity.NoteActivity.class)).setup().get();
		// A key never stored, so fetching it fails.
		note.recode_down("note/781/gone.amr");
		String failed = app.getString(R.string.downloaderr);
		idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast(failed));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast(failed));
	}

	/** A voice reply whose clip cannot be written on the phone (its download folder is taken by a file), tapped to play: the person is told the download failed. */
	@Test
	public void aVoiceReplyWhoseClipCannotBeSavedSaysTheDownloadFailed() throws Exception {
		systemSettings();
		// The clip is stored with three bytes, so this test's failure can only come from writing
		// on the phone.
		File clip = OutsideActions.object("task/5783/kept.mp3");
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[] {1, 2, 3});
		org.lanvavo.college.activity.TaskInfoMessageListsActivity replies = Robolectric.buildActivity(org.lanvavo.college.activity.TaskInfoMessageListsActivity.class,
				new Intent(app, org.lanvavo.college.activity.TaskInfoMessageListsActivity.class).putExtra("work_id", 5783)).setup().get();
		File downloads = new File(app.getFilesDir(), "download");
		// listFiles gives null when the folder is absent, hence the empty array.
		for (File f : downloads.listFiles() == null ? new File[0] : downloads.listFiles()) {
			f.delete();
		}
		downloads.delete();
		// An empty file now takes the download folder's path, so the clip cannot be written under
		// it.
		Files.write(downloads.toPath(), new byte[0]);
		replies.recode_down(new org.lanvavo.college.entity.WorkReply(new org.json.JSONObject().put("audio", "task/5783/kept.mp3")));
		String failed = app.getString(R.string.downloaderr);
		idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast(failed));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast(failed));
	}

	/** A note with a voice clip, recorded through the phone's microphone: the clip is stored, and the note goes to the server with its key. */
	@Test
	@org.robolectric.annotation.Config(shadows = driver.PhoneMicrophone.class)
	public void aVoiceClipInANoteIsStoredAndTheNoteReachesTheServer() throws Exception {
		Field sender = org.lanvavo.college.DingBackgroundNetter.class.getDeclaredField("mNetterInstance");
		sender.setAccessible(true);
		// Clearing the static instance lets the following init bind the sender to this test's
		// application.
		sender.set(null, null);
		systemSettings();
		org.lanvavo.college.DingBackgroundNetter.init(app);
		Intent audio = new Intent(app, com.brirobex.audio.AudioService.class);
		// Binding to AudioService returns the binder of a service built by Robolectric, so the
		// note screen talks to a real instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(audio, new android.content.ComponentName(app, com.brirobex.audio.AudioService.class),
				Robolectric.buildService(com.brirobex.audio.AudioService.class, audio).create().get().onBind(audio));
		// Every MediaPlayer source reports a 1500 ms duration, so playback length is known without
		// real audio.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1500, 0));
		Activity note = Robolectric.buildActivity(org.lanvavo.college.activity.NoteActivity.class, new Intent(app, org.lanvavo.college.activity.NoteActivity.class))
				.setup().get();
		((android.widget.EditText) note.findViewById(R.id.editText1)).setText("周会纪要: 语音见下");
		note.findViewById(R.id.work_voice).performClick();
		long talk = System.currentTimeMillis() + 1500; // a second and a half of talk
		idleUntil(() -> System.currentTimeMillis() > talk);
		android.view.View bar = note.findViewById(R.id.record_layout);
		note.findViewById(R.id.record_stop).performClick(); // 完成
		// The record bar hides once stopping has been handled; saving earlier could miss the clip.
		idleUntil(() -> bar.getVisibility() != android.view.View.VISIBLE);
		note.findViewById(R.id.donebtn).performClick();
		idleUntil(() -> String.valueOf(Backend.state.get("work.notes")).contains("语音见下"));
		org.json.JSONObject sent = null; // this note, among those of earlier tests
		for (Object n : ((Map<?, ?>) Backend.state.get("work.notes")).values()) {
			// Keeps the last note whose content matches, leaving sent null if none does.
			sent = ((org.json.JSONObject) n).optString("content").contains("语音见下") ? (org.json.JSONObject) n : sent;
		}
		String key = sent.getString("attachment_url");
		// The content embeds an audio tag whose src is exactly the attachment key.
		assertTrue(sent.getString("content"), key.startsWith("note/") && sent.getString("content").contains("<audio src='" + key + "'"));
		byte[] stored = Files.readAllBytes(OutsideActions.object(key).toPath());
		// The first 6 bytes must be the AMR file header text "#!AMR\n".
		assertEquals("#!AMR\n", new String(stored, 0, 6, "US-ASCII"));
		// The data after the 6-byte header must exceed 50 bytes.
		assertTrue(stored.length > 6 + 50); // a second and more of 20 ms frames
	}

	/** AppendPutFileTask (nothing in the app makes one): a recording sent as it grows, each time from where the stored object ends. */
	@Test
	public void aGrowingRecordingIsAppendedToItsObject() throws Exception {
		File voice = new File(app.getExternalFilesDir(null), "talk.amr");
		Files.write(voice.toPath(), "first".getBytes("UTF-8"));
		AppendPutFileTask task = new AppendPutFileTask(app);
		java.util.List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
		task.setUploadListener(new AppendPutFileTask.UploadListener() {
			@Override
			public void onUploadSuccess(String objectKey) {
				sent.add(objectKey);
			}

			@Override
			public void onUploadFail() {
				sent.add("failed");
			}
		});
		// Object key first, local file path second.
		task.setVoiceInfo("voice/talk.amr", voice.getPath());
		task.stop(100);
		// After stop(100) the test waits for the first success callback before the file grows.
		idleUntil(() -> sent.size() == 1);
		Files.write(voice.toPath(), " and more".getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND);
		// Advances the main looper by the task's upload interval so its next scheduled send runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(task.UPLOAD_INTERVAL));
		idleUntil(() -> sent.size() == 2);
		// Destroyed only after the second callback, so both sends are in the list.
		task.destroy();
		assertEquals(Arrays.asList("voice/talk.amr", "voice/talk.amr"), sent);
		// "first" is 5 bytes, so the second send appends " and more" at offset 5, giving 14 bytes
		// that read "first and more".
		assertEquals("first and more", new String(Files.readAllBytes(OutsideActions.object("voice/talk.amr").toPath()), "UTF-8"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aFileUploadedForACompanyIsListedAmongItsFiles() throws Exception {
		File plan = new File(app.getExternalFilesDir(null), "plan.pdf");
		Files.write(plan.toPath(), "the plan".getBytes("UTF-8"));
		// the upload as a company's file message makes it: the storage calls the server back with the file's owner
		Map<String, String> callback = new java.util.HashMap<>();
		callback.put("callbackUrl", "http://app.example/web/webservice/system_service.php?action=upload_callback");
		// Each ${x:...} placeholder is filled from the vars map below, so the callback tells the
		// server the owner, company and file name.
		callback.put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&uid=${x:uid}&workgroup_id=${x:workgroup_id}&file_name=${x:file_name}");
		Map<String, String> vars = new java.util.HashMap<>();
		vars.put("x:uid", "781");
		vars.put("x:workgroup_id", "5781");
		vars.put("x:file_name", "plan.pdf");
		boolean[] done = {false};
		// waitUntilFinished blocks until the upload ends, so done can be checked right after.
		OssManager.getInstance(app).putObjectAsyncWithOptions(plan.getPath(), "workgroup_file/5781/plan_781.pdf", callback, vars,
				new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, com.alibaba.sdk.android.oss.model.PutObjectResult>() {
					@Override
					public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.model.PutObjectResult result) {
						done[0] = true;
					}

					// A failure leaves done false, and the assertion below then fails.
					@Override
					public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException client,
							com.alibaba.sdk.android.oss.ServiceException service) {
					}
				}, null, null).waitUntilFinished();
		assertTrue(done[0]);

		org.lanvavo.college.entity.Group company = new org.lanvavo.college.entity.Group("5781", "Lanhe", "105781", "", "", 2);
		Activity files = Robolectric.buildActivity(org.lanvavo.college.activity.GroupAllFilesListActivity.class,
				new Intent(app, org.lanvavo.college.activity.GroupAllFilesListActivity.class).putExtra("groupid", "5781")
						.putParcelableArrayListExtra("groupmembers", new ArrayList<org.lanvavo.college.entity.SimpleUser>())
						.putExtra("groupinfo", company)).setup().get();
		// The private list the files screen fills after loading, read by reflection because it is
		// private.
		Field listed = files.getClass().getDeclaredField("allFilesList");
		listed.setAccessible(true);
		java.util.List<org.lanvavo.college.rongIM.utils.FileInfoEx> list = (java.util.List<org.lanvavo.college.rongIM.utils.FileInfoEx>) listed.get(files);
		// The listing loads in the background; the list is empty until it arrives.
		idleUntil(() -> !list.isEmpty());
		assertEquals("plan.pdf", list.get(0).getFileName());
		// The web path listed is the object key the upload used.
		assertEquals("workgroup_file/5781/plan_781.pdf", list.get(0).getWebPath());
		assertEquals("the plan", new String(Files.readAllBytes(OutsideActions.object("workgroup_file/5781/plan_781.pdf").toPath()), "UTF-8"));
	}
}
