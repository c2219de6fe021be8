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

import io.rong.imlib.model.Conversation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a link card into the app: the colleague last chatted with is offered, and on confirming gets the card. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void aSharedCardGoesToARecentContactOnConfirming() throws Exception {
		signIn("501");
		AllUserDBClient.get(RuntimeEnvironment.getApplication(), "501").insert(new OneUser(new JSONObject()
				.put("uid", "502").put("nickname", "王五").put("usercode", "100502").put("pinyin", "wangwu").put("workgroup_id", "50")), "501");
		Activity chat = openChat(Conversation.ConversationType.PRIVATE, "502");
		send(chat, "好的");

		DdShareManager.startShare(chat, ShareMessageContent.obtain("管理学院第1课", "http://h5.campus.example/lesson/1", ""), "501", 39, "分享", "分享");
		Intent share = shadowOf(chat).getNextStartedActivity();
		assertEquals(DdShareRecentActivity.class.getName(), share.getComponent().getClassName());
		Activity recent = Robolectric.buildActivity(DdShareRecentActivity.class, share).setup().get();
		RecyclerView list = recent.findViewById(R.id.teammember_listview);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// a tap on the colleague's name reaches the row's listener
		View row = ConversationTest.byText(list, "王五");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_2).performClick();
		ConversationTest.idle();

		ShareMessageContent sent = (ShareMessageContent) latest(Conversation.ConversationType.PRIVATE, "502").getContent();
		assertEquals("管理学院第1课", sent.getContent());
		assertEquals("http://h5.campus.example/lesson/1", sent.getExtra());
	}
}
