/*
 * Drives the messages tab, the chat screen and its plugins through Robolectric. Each test first
 * calls signIn, which resets the app's singletons, fetches system settings from the backend,
 * registers a user and token there, and connects the IM client. Screens are built with
 * Robolectric, clicked through views found by their label text, and the main looper is then
 * drained with idle. Results are checked on the IM client's stored messages and on the activities
 * each screen starts. The static helpers are shared with the other chat tests, and the @After
 * method waits for the app's pending server calls so they cannot spill into the next test.
 */
package org.lanvavo.college.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.notification.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ApproveTypeActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.GroupHomePageSettingActivity;
import org.lanvavo.college.activity.GroupMemberActivity;
import org.lanvavo.college.activity.ReportTypeActivity;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.activity.SendTaskActivityNew;
import org.lanvavo.college.activity.SystemNoticeActivity;
import org.lanvavo.college.db.RecentDbClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.rongIM.RongCloudEvent;
import org.lanvavo.college.rongIM.activity.ChatActivity;
import org.lanvavo.college.rongIM.activity.ContextMenuActivity;
import org.lanvavo.college.rongIM.activity.TakingPicturesActivity;
import org.lanvavo.college.rongIM.receiver.RongNotificationReceiver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import backend.AccountActions;
import backend.Backend;

/** The messages tab and a chat, through the app's IM code over the IM cloud replacement. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

	/** The app's server calls still out when a test ends (the main screen's group and member lists) answer into the
	 *  next test's start, on a context that is gone: each test waits for them here. */
	@After
	public void serverCallsAnswer() throws Exception {
		// The TaskPool singleton keeps its executor in a private field named "pool". It is read by
		// reflection so the test can see how many tasks are active and queued.
		java.lang.reflect.Field field = xtom.frame.http.TaskPool.class.getDeclaredField("pool");
		field.setAccessible(true);
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) field.get(xtom.frame.http.TaskPool.getInstance());
		// Each round waits for the pool to be empty and then drains the main looper. Answers
		// handled there can start further server calls, so one pass could leave some still
		// running.
		for (int i = 0; i < 3; i++) {
			ArriveTest.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			idle();
		}
	}

	/** The app after sign-in: the system settings fetched, the user kept and connected to the IM cloud. */
	static DingdingApplication signIn(String id) throws Exception {
		// The backend must be running before the settings request below, which it answers.
		Backend.start();
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// the app's singletons outlive the application Robolectric makes for each test: they start over on this one
		for (Class<?> c : new Class<?>[] {RongCloudEvent.class, RecentDbClient.class}) {
			// This clears every static field whose type is the class itself, which holds the
			// singleton instance. The init call below then builds a fresh one bound to this test's
			// application rather than to a context from an earlier test.
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// This must come after the reset. If it ran before, it would initialise the stale
		// instance.
		RongCloudEvent.init(app);
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/web/webservice/system.php?action=get_init").openConnection();
		// The "\\A" delimiter makes next() return the whole response body. The body's "infor"
		// object becomes the app's system settings.
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			app.setSysInitInfo(new SysInitInfo(new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("infor")));
		}
		// The user is registered in the backend's account store. Username and mobile are built
		// from the id, so id "301" gives "1390000301".
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", id);
		u.put("nickname", "Lin");
		u.put("username", "1390000" + id);
		u.put("mobile", "1390000" + id);
		AccountActions.users().put(id, u);
		@SuppressWarnings("unchecked")
		Map<String, String> tokens = (Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<String, String>());
		tokens.put("t" + id, id);
		app.setUser(new User(new JSONObject().put("id", id).put("nickname", "Lin").put("token", "t" + id).put("rc_token", id)));
		app.Logineasemob();
		// Automatic login is turned on so that screens started later treat the user as signed in.
		xtom.frame.util.Prefs.saveString(app, "automaticlogin", "on");
		return app;
	}

	/** The chat screen as RongIM.startConversation opens it. */
	static Activity openChat(Conversation.ConversationType type, String targetId) {
		// This is the URI form the app itself produces for a chat. The messages-tab test asserts
		// it, for example ".../conversation/private?targetId=3057&title=3057", where the target id
		// doubles as the title.
		Uri uri = Uri.parse("rong://org.lanvavo.college/conversation/" + type.getName() + "?targetId=" + targetId + "&title=" + targetId);
		return Robolectric.buildActivity(ChatActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
	}

	static void idle() {
		// Runs everything posted to the main looper, so the effects of clicks and callbacks are
		// visible before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the tree depth first and collects the text of shown TextViews. The result is used in
	 * contains checks and as the message of failed assertions.
	 */
	static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView && v.isShown()) {
			into.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), into);
		}
		return into;
	}

	/**
	 * Returns the first view, in depth-first order, whose text exactly equals the given string, or
	 * null if there is none. Unlike texts, this search does not check whether the view is shown.
	 */
	static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Types into the input box, taps the button labelled as send in the extension bar, and idles
	 * so the send completes before the caller looks at messages.
	 */
	static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
		byText(chat.findViewById(R.id.rc_extension), "发送").performClick();
		idle();
	}

	static Message latest(Conversation.ConversationType type, String targetId) {
		// Throws if the conversation holds no messages. Callers use it only after they expect one.
		return RongIMClient.getInstance().getLatestMessages(type, targetId, 1).get(0);
	}

	@Test
	public void theMessagesTabListsAReceivedChatAndATapOpensIt() throws Exception {
		signIn("301");
		// One incoming message goes to an ordinary private chat and one to the "system_notice"
		// conversation, which the list names and opens differently.
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "0", "3057", TextMessage.obtain("周五聚餐"));
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "0", "system_notice", TextMessage.obtain("系统维护通知"));
		Activity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		ListView list = main.findViewById(R.id.list);
		// the tab loads its groups on its own thread before it lists the conversations
		ArriveTest.waitFor(() -> byText(list, "系统维护通知") != null);
		View row = byText(list, "周五聚餐");
		assertTrue(texts(list, new ArrayList<String>()).toString(), row != null);
		// Climbs from the text view up to the first ancestor with a click listener, which is the
		// row itself.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		// Tapping an ordinary chat's row starts the conversation URI built the same way as
		// openChat.
		assertEquals("rong://org.lanvavo.college/conversation/private?targetId=3057&title=3057", opened.getData().toString());

		// the system notices' row bears their name, and opens what the conversation list's listener (RongCloudEvent) gives it, not a chat
		assertTrue(texts(list, new ArrayList<String>()).toString(), byText(list, "系统通知") != null);
		row = byText(list, "系统维护通知");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		// The system notices' row starts SystemNoticeActivity instead of a conversation URI.
		assertEquals(SystemNoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewUsersMessagesTabSaysItHasNoMessages() throws Exception {
		signIn("309");
		// the IM replacement keeps the earlier tests' chats: a new user has none
		for (Conversation c : RongIMClient.getInstance().getConversationList()) {
			// With every conversation removed, the tab has nothing to list, so only its empty
			// state can appear.
			RongIMClient.getInstance().removeConversation(c.getConversationType(), c.getTargetId(), null);
		}
		Activity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		TextView empty = main.findViewById(R.id.emptytxt);
		ArriveTest.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// Visible alone would not prove the view was laid out. The check also needs real height
		// and non-empty text.
		assertTrue(empty.isShown() && empty.getHeight() > 0 && empty.getText().length() > 0);
	}

	@Test
	public void aPictureTakenWithTheCameraIsSentIntoTheChat() throws Exception {
		// The camera permission is granted to the application so the camera plugin goes straight
		// to the picture-taking screen.
		shadowOf(signIn("306")).grantPermissions(android.Manifest.permission.CAMERA);
		Activity chat = openChat(Conversation.ConversationType.PRIVATE, "308");
		byText(chat.findViewById(R.id.rc_extension), chat.getString(R.string.rc_plugins_camera)).performClick();
		ShadowActivity.IntentForResult take = shadowOf(chat).getNextStartedActivityForResult();
		// The picture-taking screen is built from the intent the chat started for result, exactly
		// as the system would hand it over.
		Activity taking = Robolectric.buildActivity(TakingPicturesActivity.class, take.intent).setup().get();
		ShadowActivity.IntentForResult capture = shadowOf(taking).getNextStartedActivityForResult();
		// The capture intent says where the camera must write the picture. This same URI is
		// expected in the image message.
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new java.io.FileOutputStream(photo.getPath()).close(); // the camera (a device) wrote its picture there
		// Results are delivered innermost first. The camera's result goes to the picture-taking
		// screen, and that screen's own result code and intent are then relayed to the chat.
		shadowOf(taking).receiveResult(capture.intent, Activity.RESULT_OK, null);
		shadowOf(chat).receiveResult(take.intent, shadowOf(taking).getResultCode(), shadowOf(taking).getResultIntent());
		idle();
		// The sent image must point at the very file the camera wrote.
		assertEquals(photo, ((ImageMessage) latest(Conversation.ConversationType.PRIVATE, "308").getContent()).getLocalUri());
	}

	@Test
	public void aHeldTalkButtonSendsAVoiceMessageThatTheMessagesTabNames() throws Exception {
		signIn("309");
		Activity chat = openChat(Conversation.ConversationType.PRIVATE, "310");
		// The toggle switches the input to voice mode, which brings up the hold-to-talk button
		// used next.
		chat.findViewById(R.id.rc_audio_input_toggle).performClick();
		byText(chat.findViewById(R.id.rc_extension), "按住 说话").performLongClick();
		idle();
		VoiceMessage voice = (VoiceMessage) latest(Conversation.ConversationType.PRIVATE, "310").getContent();
		// The test expects a long click to record a duration of exactly 1.
		assertEquals(1, voice.getDuration());
		Activity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		// The tab shows a voice message by the voice_prefix string, not by its content. The test
		// waits because the tab loads on another thread.
		ArriveTest.waitFor(() -> byText(main.findViewById(R.id.list), main.getString(R.string.voice_prefix)) != null);
		assertTrue(texts(main.findViewById(R.id.list), new ArrayList<String>()).contains(main.getString(R.string.voice_prefix)));
	}

	@Test
	public void aChatSendsTheTypedTextAndRecallsIt() throws Exception {
		signIn("302");
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "0", "306", TextMessage.obtain("明天开会"));
		Activity chat = openChat(Conversation.ConversationType.PRIVATE, "306");
		send(chat, "几点？");
		Message mine = latest(Conversation.ConversationType.PRIVATE, "306");
		assertEquals("几点？", ((TextMessage) mine.getContent()).getContent());
		assertEquals(Message.SentStatus.SENT, mine.getSentStatus());
		ListView list = chat.findViewById(R.id.rc_list);
		// A successful send must clear the input box.
		assertEquals("", ((EditText) chat.findViewById(R.id.rc_edit_text)).getText().toString());

		// a long press opens the message menu; its recall comes back to the chat
		((View) byText(list, "几点？").getParent()).performLongClick();
		ShadowActivity.IntentForResult menu = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ContextMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
		// Result code 5, with the menu intent handed back, is the choice the chat must treat as
		// recall, as the following checks require.
		shadowOf(chat).receiveResult(menu.intent, 5, menu.intent);
		idle();
		assertTrue(latest(Conversation.ConversationType.PRIVATE, "306").getContent() instanceof RecallNotificationMessage);
		// The list then shows the recall notice in place of the message.
		assertTrue(texts(list, new ArrayList<String>()).contains("你撤回了一条消息"));
	}

	@Test
	public void aMessageForwardedFromItsMenuReachesTheChosenColleague() throws Exception {
		signIn("311");
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "0", "312", TextMessage.obtain("客户下周二来访"));
		Activity chat = openChat(Conversation.ConversationType.PRIVATE, "312");
		((View) byText(chat.findViewById(R.id.rc_list), "客户下周二来访").getParent()).performLongClick();
		ShadowActivity.IntentForResult menu = shadowOf(chat).getNextStartedActivityForResult();
		// Result code 3 is the forward choice. The chat must respond by starting SelOneActivity to
		// pick a colleague.
		shadowOf(chat).receiveResult(menu.intent, 3, menu.intent);
		ShadowActivity.IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(SelOneActivity.class.getName(), choose.intent.getComponent().getClassName());

		// the contacts' chooser hands back the colleague picked and the message it was given
		Intent chosen = new Intent().putExtra("seluser", new SimpleUser("313", "", "小张"))
				.putExtra("messageItem", (android.os.Parcelable) choose.intent.getParcelableExtra("forward_msg"));
		// The chooser's result carries the picked user under "seluser". It also passes back the
		// message the chat gave it, from "forward_msg", as "messageItem". The chat must then send
		// that text to user 313.
		shadowOf(chat).receiveResult(choose.intent, Activity.RESULT_OK, chosen);
		idle();
		assertEquals("客户下周二来访", ((TextMessage) latest(Conversation.ConversationType.PRIVATE, "313").getContent()).getContent());
	}

	@Test
	public void aPickedPictureIsSentIntoTheChat() throws Exception {
		signIn("303");
		Activity chat = openChat(Conversation.ConversationType.GROUP, "g303");
		byText(chat.findViewById(R.id.rc_extension), chat.getString(R.string.attach_picture)).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// EXTRA_RETURN_RESULT holds a JSON object keyed by the picked files' URIs. Each key must
		// become an image message's local URI.
		Intent picked = new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, "{\"file:///sdcard/DCIM/a.jpg\":1}");
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		idle();
		ImageMessage image = (ImageMessage) latest(Conversation.ConversationType.GROUP, "g303").getContent();
		assertEquals("file:///sdcard/DCIM/a.jpg", image.getLocalUri().toString());
	}

	@Test
	public void aPickedFileIsUploadedAndSentIntoTheChatAsOneMessage() throws Exception {
		DingdingApplication app = signIn("317");
		// as the start keeps them after the system settings; the storage client (one per process) starts over on this app
		AccountActions.users().get("317").put("user_secret", "secret317");
		// These preferences give the storage client its credentials endpoint and the user's
		// secret. The matching secret is also set on the backend's user record.
		xtom.frame.util.Prefs.putString(app, "sts_url", "http://app.example/web/webservice/system_service.php?action=get_sts_detail");
		xtom.frame.util.Prefs.putString(app, "user_secret", "secret317");
		// The storage client's private "instance" singleton is cleared so that it is rebuilt from
		// the preferences just saved, on this test's application.
		java.lang.reflect.Field storage = com.brirobex.filemanager.OssManager.class.getDeclaredField("instance");
		storage.setAccessible(true);
		storage.set(null, null);
		Activity chat = openChat(Conversation.ConversationType.PRIVATE, "318");
		byText(chat.findViewById(R.id.rc_extension), chat.getString(R.string.attach_file)).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		java.io.File plan = new java.io.File(app.getCacheDir(), "plan.pdf");
		// Real bytes are written so the file has a non-zero length to report and upload.
		java.nio.file.Files.write(plan.toPath(), "%PDF-1.4 plan".getBytes("UTF-8"));
		ArrayList<com.brirobex.filemanager.DdFileInfo> files = new ArrayList<>();
		files.add(new com.brirobex.filemanager.DdFileInfo("plan.pdf", plan.getPath(), plan.length(), plan.lastModified()));
		// The file picker returns its choice under "sendSelectedFiles".
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("sendSelectedFiles", files));
		// The upload finishes off the main thread, so the test waits until the message is no
		// longer SENDING.
		ArriveTest.waitFor(() -> latest(Conversation.ConversationType.PRIVATE, "318").getSentStatus() != Message.SentStatus.SENDING);

		List<Message> sent = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "318", 10);
		// Exactly one message shows that the file was sent once. A URL starting with "http" shows
		// that the message carries the uploaded remote address, not a local path.
		assertEquals(1, sent.size());
		assertEquals(Message.SentStatus.SENT, sent.get(0).getSentStatus());
		io.rong.message.FileMessage file = (io.rong.message.FileMessage) sent.get(0).getContent();
		assertEquals("plan.pdf", file.getName());
		assertTrue(String.valueOf(file.getFileUrl()), file.getFileUrl().toString().startsWith("http"));
	}

	/** A file from a chat, downloaded on its page, is then among the user's own files under its name. */
	@Test
	public void aFileDownloadedFromAChatIsAmongTheUsersFiles() throws Exception {
		DingdingApplication app = signIn("319");
		// The download library's content provider is registered under the app's authority so the
		// library can initialise in the test.
		Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "org.lanvavo.college.com.liulishuo.okdownload");
		// The files directory is given 1000 total, free and available blocks to report, so the
		// download has free space to use.
		org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity page = Robolectric.buildActivity(com.brirobex.filemanager.activity.DdFileInfoActivity.class, new Intent()
				.putExtra("web_path", "http://files.academy.example/qyxy/f7.pdf").putExtra("file_name", "讲义.pdf").putExtra("myuid", "319")).setup().get();
		TextView button = page.findViewById(com.brirobex.filemanager.R.id.rc_ac_btn_download_button);
		button.performClick();
		// The button's label changes to the open-with-another-app text once the download has
		// finished. The test uses that change as its completion signal.
		ArriveTest.waitFor(() -> "其他应用打开".equals(button.getText().toString()));

		// The indexer must list the download under the given file name, not under the name at the
		// end of the remote path.
		List<java.io.File> mine = com.brirobex.filemanager.FileIndexer.getInstance(app).getFiles("319");
		assertEquals(1, mine.size());
		assertEquals("讲义.pdf", mine.get(0).getName());
	}

	@Test
	public void aGroupChatOpensTheGroupsMemberListAndHomePage() throws Exception {
		signIn("314");
		Activity chat = openChat(Conversation.ConversationType.GROUP, "g314");
		// The second right title button opens the member list, and the first opens the home page.
		// Both must carry the group id as "groupidstr".
		chat.findViewById(R.id.button_title_right2).performClick();
		Intent members = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupMemberActivity.class.getName(), members.getComponent().getClassName());
		assertEquals("g314", members.getStringExtra("groupidstr"));
		chat.findViewById(R.id.button_title_right).performClick();
		Intent home = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("g314", home.getStringExtra("groupidstr"));
	}

	/** The approval, report and task plugins of a group chat whose group the IM cache does not hold open their screens. */
	@Test
	public void aGroupChatsApprovalReportAndTaskPluginsOpenTheirScreens() throws Exception {
		signIn("320");
		Activity chat = openChat(Conversation.ConversationType.GROUP, "g320");
		// The plugins and screens arrays are parallel. Entry i of one is the label tapped and
		// entry i of the other is the screen it must open.
		String[] plugins = {chat.getString(R.string.string_approve), chat.getString(R.string.string_report), chat.getString(R.string.string_task)};
		Class<?>[] screens = {ApproveTypeActivity.class, ReportTypeActivity.class, SendTaskActivityNew.class};
		for (int i = 0; i < plugins.length; i++) {
			byText(chat.findViewById(R.id.rc_extension), plugins[i]).performClick();
			Intent opened = shadowOf(chat).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Each screen receives the chat's group id under "chat_targetId".
			assertEquals("g320", opened.getStringExtra("chat_targetId"));
		}
	}

	@Test
	public void aGroupMutedInItsSettingsBringsNoMoreNotifications() throws Exception {
		DingdingApplication app = signIn("304");
		xtom.frame.util.Prefs.save(app, "rong_connect_time", 0L);
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.GROUP, "g304", "307", TextMessage.obtain("早"));
		// Before muting, a group message produces exactly one push broadcast.
		assertEquals(1, pushes(app));

		Intent settings = new Intent(app, GroupHomePageSettingActivity.class).putExtra("groupid", "g304")
				.putParcelableArrayListExtra("members", new ArrayList<SimpleUser>()) // as the group's home page hands them on
				.putExtra("groupinfo", new Group("g304", "研发群", null, null, "", null, null, null, null, null, null));
		Activity a = Robolectric.buildActivity(GroupHomePageSettingActivity.class, settings).setup().get();
		// Tapping this box in the group's settings mutes the group.
		a.findViewById(R.id.usetx_box).performClick();
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.GROUP, "g304", "307", TextMessage.obtain("开会了"));
		// The count stays at 1, so the second message produced no push. The conversation itself
		// must also be marked DO_NOT_DISTURB in the IM client.
		assertEquals(1, pushes(app));
		assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
				RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, "g304").getNotificationStatus());
	}

	@Test
	public void aTappedNewApprovalPushOpensTheMainScreen() throws Exception {
		// No sign-in happens here. The receiver is given a clicked-push intent whose "pushData"
		// JSON holds only the new-approval title, and it must start the main screen.
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		new RongNotificationReceiver().onReceive(app, new Intent(PushMessageReceiver.ACTION_CLICKED)
				.putExtra("pushData", new JSONObject().put("notify_title", "新审批").toString()));
		assertEquals(FirstPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Counts every broadcast with the app's push action that the application has sent since the
	 * test began.
	 */
	private static int pushes(DingdingApplication app) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			n += "org.lanvavo.college.rong.push".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}
}
