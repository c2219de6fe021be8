package org.lanvavo.college.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.rongIM.activity.ChatActivity;
import org.lanvavo.college.rongIM.activity.ContextMenuActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import backend.Backend;

/** The messages tab and a chat, through the app's IM code over the IM cloud replacement. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

	/** The app after sign-in: the system settings fetched, the user kept and connected to the IM cloud. */
	static DingdingApplication signIn(String id) throws Exception {
		Backend.start();
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/web/webservice/system.php?action=get_init").openConnection();
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			app.setSysInitInfo(new SysInitInfo(new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("infor")));
		}
		app.setUser(new User(new JSONObject().put("id", id).put("nickname", "Lin").put("token", "t" + id).put("rc_token", id)));
		app.Logineasemob();
		return app;
	}

	/** The chat screen as RongIM.startConversation opens it. */
	static Activity openChat(Conversation.ConversationType type, String targetId) {
		Uri uri = Uri.parse("rong://org.lanvavo.college/conversation/" + type.getName() + "?targetId=" + targetId + "&title=" + targetId);
		return Robolectric.buildActivity(ChatActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView && v.isShown()) {
			into.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), into);
		}
		return into;
	}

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

	static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
		byText(chat.findViewById(R.id.rc_extension), "Send").performClick();
		idle();
	}

	static Message latest(Conversation.ConversationType type, String targetId) {
		return RongIMClient.getInstance().getLatestMessages(type, targetId, 1).get(0);
	}

	@Test
	public void theMessagesTabListsAReceivedChatAndATapOpensIt() throws Exception {
		signIn("301");
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "0", "305", TextMessage.obtain("周五聚餐"));
		Activity main = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		idle();
		ListView list = main.findViewById(R.id.list);
		View row = byText(list, "周五聚餐");
		assertTrue(texts(list, new ArrayList<String>()).toString(), row != null);
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("rong://org.lanvavo.college/conversation/private?targetId=305&title=305", opened.getData().toString());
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
		assertEquals("", ((EditText) chat.findViewById(R.id.rc_edit_text)).getText().toString());

		// a long press opens the message menu; its recall comes back to the chat
		((View) byText(list, "几点？").getParent()).performLongClick();
		ShadowActivity.IntentForResult menu = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ContextMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
		shadowOf(chat).receiveResult(menu.intent, 5, menu.intent);
		idle();
		assertTrue(latest(Conversation.ConversationType.PRIVATE, "306").getContent() instanceof RecallNotificationMessage);
		assertTrue(texts(list, new ArrayList<String>()).contains("你撤回了一条消息"));
	}

	@Test
	public void aPickedPictureIsSentIntoTheChat() throws Exception {
		signIn("303");
		Activity chat = openChat(Conversation.ConversationType.GROUP, "g303");
		byText(chat.findViewById(R.id.rc_extension), chat.getString(R.string.attach_picture)).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		Intent picked = new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, "{\"file:///sdcard/DCIM/a.jpg\":1}");
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		idle();
		ImageMessage image = (ImageMessage) latest(Conversation.ConversationType.GROUP, "g303").getContent();
		assertEquals("file:///sdcard/DCIM/a.jpg", image.getLocalUri().toString());
	}

	@Test
	public void aGroupMutedBeforeItsFirstMessageStaysMuted() throws Exception {
		signIn("304");
		DingdingApplication.setConverstionNotif(Conversation.ConversationType.GROUP, "g304", true);
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.GROUP, "g304", "307", TextMessage.obtain("hi"));
		assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
				RongIMClient.getInstance().getConversation(Conversation.ConversationType.GROUP, "g304").getNotificationStatus());
	}
}
