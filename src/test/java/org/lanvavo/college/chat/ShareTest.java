/*
 * Tests sharing into a chat from both entry points. In one, DdShareManager.startShare opens the
 * recent-contacts screen. In the other, another app's shared text opens DdShareSelActivity. Both
 * tests reuse ConversationTest's sign-in, chat and view-search helpers. Each lists colleagues,
 * taps one, confirms in the dialog that appears, and checks the last message in that colleague's
 * private conversation.
 */
package org.lanvavo.college.chat;

import static org.junit.Assert.assertEquals;
import static org.lanvavo.college.chat.ArriveTest.waitFor;
import static org.lanvavo.college.chat.ConversationTest.latest;
import static org.lanvavo.college.chat.ConversationTest.openChat;
import static org.lanvavo.college.chat.ConversationTest.send;
import static org.lanvavo.college.chat.ConversationTest.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirobex.share.DdShareManager;
import com.brirobex.share.activity.DdShareRecentActivity;
import com.brirobex.share.activity.DdShareSelActivity;

import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import backend.AccountActions;
import backend.Backend;

/** Sharing a link card into the app: the colleague last chatted with is offered, and on confirming gets the card. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void aSharedCardGoesToARecentContactOnConfirming() throws Exception {
		signIn("501");
		// The colleague is stored in user 501's local user database so the recent list can show a
		// name for id 502.
		AllUserDBClient.get(RuntimeEnvironment.getApplication(), "501").insert(new OneUser(new JSONObject()
				.put("uid", "502").put("nickname", "王五").put("usercode", "100502").put("pinyin", "wangwu").put("workgroup_id", "50")), "501");
		Activity chat = openChat(Conversation.ConversationType.PRIVATE, "502");
		// Sending a message makes 502 a recent conversation, which is what the share screen
		// offers.
		send(chat, "好的");

		DdShareManager.startShare(chat, ShareMessageContent.obtain("管理学院第1课", "http://h5.campus.example/lesson/1", ""), "501", 39, "分享", "分享");
		Intent share = shadowOf(chat).getNextStartedActivity();
		// startShare must open the recent-contacts screen first. The test then builds that screen
		// from the same intent.
		assertEquals(DdShareRecentActivity.class.getName(), share.getComponent().getClassName());
		Activity recent = Robolectric.buildActivity(DdShareRecentActivity.class, share).setup().get();
		RecyclerView list = recent.findViewById(R.id.teammember_listview);
		// The list fills asynchronously, so the test waits for an adapter and at least one row.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// a tap on the colleague's name reaches the row's listener
		View row = ConversationTest.byText(list, "王五");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		// button_2 is the confirming button of the dialog that the tap opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_2).performClick();
		ConversationTest.idle();

		ShareMessageContent sent = (ShareMessageContent) latest(Conversation.ConversationType.PRIVATE, "502").getContent();
		// The card's title is its content, and the shared link is its extra.
		assertEquals("管理学院第1课", sent.getContent());
		assertEquals("http://h5.campus.example/lesson/1", sent.getExtra());
	}

	/** Another app shares a text with no link in it: the colleague picked gets the text. */
	@SuppressWarnings("unchecked")
	@Test
	public void aSharedTextWithNoLinkGoesToTheColleaguePicked() throws Exception {
		signIn("503");
		// Colleague 504 is added to the backend's accounts and to user 503's friends, so the
		// server's contact list holds them.
		Map<String, String> zhao = new ConcurrentHashMap<>();
		zhao.put("id", "504");
		zhao.put("nickname", "赵六");
		zhao.put("usercode", "100504");
		AccountActions.users().put("504", zhao);
		((Map<String, Set<String>>) Backend.state.computeIfAbsent("contacts.friends", k -> new ConcurrentHashMap<>()))
				.computeIfAbsent("503", k -> ConcurrentHashMap.newKeySet()).add("504");
		PersionDBClient.get(RuntimeEnvironment.getApplication()).clear(); // the workmates kept by earlier tests (a singleton)
		// The shared text contains no link, and "fromShareLink" marks the screen as entered from
		// another app.
		Activity pick = Robolectric.buildActivity(DdShareSelActivity.class, new Intent()
				.putExtra("sharedurl", "今晚七点开会").putExtra("fromShareLink", true)).setup().get();
		RecyclerView list = pick.findViewById(R.id.teammember_listview);
		// The colleague comes from the server on another thread, so the test waits for the name to
		// appear.
		waitFor(() -> list.getAdapter() != null && ConversationTest.byText(list, "赵六") != null);
		View row = ConversationTest.byText(list, "赵六");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_2).performClick();
		ConversationTest.idle();

		// Text without a link must arrive as a plain text message rather than as a link card.
		assertEquals("今晚七点开会", ((TextMessage) latest(Conversation.ConversationType.PRIVATE, "504").getContent()).getContent());
	}
}
