/*
 * Tests how chat messages travel in both directions. In the first test, a chat row is saved
 * locally with LitePal while the user is offline. The test then connects and polls the IM client's
 * latest group messages until the app's sender has sent that row and deleted it. The second test
 * needs no connection. It encodes an ExMessageContent to bytes and decodes it into a new instance
 * to check that nothing is lost.
 */
package org.lanvavo.college.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.entity.ChatMsgInfo;
import org.lanvavo.college.rongIM.RongImConnect;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The chat's jobs, through the app's own IM code over the IM cloud replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void connectingResendsTheMessagesQueuedWhileOffline() throws InterruptedException {
		// The test expects chat type 2 to go out as a group message to the row's target id,
		// because the query below looks in the GROUP conversation for "g-offline".
		ChatMsgInfo queued = new ChatMsgInfo();
		queued.setChat_type(2);
		queued.setChat_targetId("g-offline");
		queued.setContentstr("[审批]");
		queued.setExtra("{\"approve_id\":7}");
		queued.save();

		RongImConnect.connect_RongIM(RuntimeEnvironment.getApplication(), "u1");

		// the app's background sender resends the same rows on the connection event, on its own thread
		List<Message> sent = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, "g-offline", 10);
		// This polls up to 100 times at 20 ms, about two seconds, until a first message appears.
		// If none ever arrives, the loop simply ends and the size assertion fails instead of
		// hanging.
		for (int i = 0; i < 100 && sent.isEmpty(); i++) {
			Thread.sleep(20);
			sent = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, "g-offline", 10);
		}
		// The extra wait and the fresh query give a second send of the same row time to show up.
		// Asserting exactly one message therefore catches a row that was resent twice.
		Thread.sleep(100);
		sent = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, "g-offline", 10);
		assertEquals(1, sent.size());
		assertEquals(Message.SentStatus.SENT, sent.get(0).getSentStatus());
		ExMessageContent content = (ExMessageContent) sent.get(0).getContent();
		assertEquals("[审批]", content.getContent());
		assertEquals("{\"approve_id\":7}", content.getExtra());
		// The table must be empty after sending. A row still left here would be sent again on the
		// next connection.
		assertTrue(LitePal.findAll(ChatMsgInfo.class).isEmpty());
	}

	@Test
	public void aCustomMessageKeepsItsTextExtraAndSenderThroughTheWire() {
		ExMessageContent out = ExMessageContent.obtain("[投票]", "{\"vote_id\":3}");
		out.setUserInfo(new UserInfo("u2", "李四", Uri.parse("http://img.example/u2.png")));
		// Building a new instance from the bytes of encode() checks that the text, the extra and
		// the sender's id, name and portrait all survive the round trip.
		ExMessageContent in = new ExMessageContent(out.encode());
		assertEquals("[投票]", in.getContent());
		assertEquals("{\"vote_id\":3}", in.getExtra());
		assertEquals("u2", in.getUserInfo().getUserId());
		assertEquals("李四", in.getUserInfo().getName());
		assertEquals("http://img.example/u2.png", in.getUserInfo().getPortraitUri().toString());
		// Input that is not JSON must not throw. It decodes to an empty content string.
		assertEquals("", new ExMessageContent("not json".getBytes()).getContent());
	}
}
