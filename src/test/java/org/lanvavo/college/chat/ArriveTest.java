/*
 * Tests must-arrive (DING) messages end to end against the arrive and order services, which are
 * reached over HTTP with form posts. It reuses ConversationTest's sign-in, chat opening, sending
 * and text lookup, and adds a polling wait and a row tap that climbs to the clickable parent.
 * Buying sends checks that an order lands on the server with the expected amount and unpaid
 * status. Sending or reminding checks that the chat's latest message is an ArriveMessageContentEx
 * whose extra points to a record the service stores. The read test checks that one LitePal read
 * record is kept for the reminded message.
 */
package org.lanvavo.college.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.lanvavo.college.chat.ConversationTest.latest;
import static org.lanvavo.college.chat.ConversationTest.openChat;
import static org.lanvavo.college.chat.ConversationTest.send;
import static org.lanvavo.college.chat.ConversationTest.signIn;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.lanvavo.college.messagearrive.ArriveMessageReadRecords;
import org.lanvavo.college.messagearrive.ArriveMessageRechargeActivity;
import org.lanvavo.college.rongIM.activity.ContextMenuActivity;
import org.lanvavo.college.rongIM.utils.ArriveMessageUtils;
import org.lanvavo.college.rongIM.widget.provider.ArriveMessageContentEx;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Must-arrive (DING) messages: sent from the chat's input through the arrive service, and read receipts. */
@RunWith(RobolectricTestRunner.class)
public class ArriveTest {

	/**
	 * The arrive service holds DING records, looked up by id and uid, while the order service
	 * holds recharge orders.
	 */
	static JSONObject arrive(String path, String... params) throws Exception {
		return post("http://api.arrive.example/mustarrive/" + path, params);
	}

	static JSONObject order(String path, String... params) throws Exception {
		return post("http://api.example/mustarriveorder/" + path, params);
	}

	/**
	 * The params alternate between name and value: only values are URL-encoded, and an odd count
	 * makes params[i + 1] go past the end.
	 */
	static JSONObject post(String url, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/**
	 * Unlike Signed.waitFor, this gives up silently after 200 rounds of 25 ms (about 5 s), so
	 * callers must assert the outcome themselves.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	/**
	 * The matched text is often a plain TextView with no listener, so the walk climbs to the
	 * nearest ancestor that has one. The text must exist and sit inside a clickable view. Idling
	 * afterwards lets the click's dialogs and fragments attach.
	 */
	static View tapRow(View in, String text) {
		View row = ConversationTest.byText(in, text);
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		ConversationTest.idle();
		return row;
	}

	@Test
	public void fiftyPhoneSendsPaidByWechatAreOrderedOnTheServerAndStayUnpaid() throws Exception {
		signIn("410");
		AppCompatActivity page = Robolectric.buildActivity(ArriveMessageRechargeActivity.class).setup().get();
		View prices = page.findViewById(R.id.recharge_price_list);
		waitFor(() -> ConversationTest.byText(prices, "50次") != null);
		tapRow(prices, "50次");
		page.findViewById(R.id.paybtn).performClick();
		ConversationTest.idle();
		// the pay types' dialog lists each type in a row of its own
		View dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment")).getView();
		tapRow(dialog, "微信");
		dialog.findViewById(R.id.ok_btn).performClick();
		JSONArray orders = placedOrders("410");
		// 50 sends cost 10.0 here and 25 cost 5.0 below, which is consistent with 0.2 per send.
		assertEquals("10.0", orders.getJSONObject(0).getString("money"));
		// A status of 0 is the order as placed, before any payment.
		assertEquals(0, orders.getJSONObject(0).getInt("status"));
	}

	@Test
	public void anotherCountOfSendsPaidByAlipayIsOrderedOnTheServerAndStaysUnpaid() throws Exception {
		signIn("411");
		AppCompatActivity page = Robolectric.buildActivity(ArriveMessageRechargeActivity.class).setup().get();
		View prices = page.findViewById(R.id.recharge_price_list);
		waitFor(() -> ConversationTest.byText(prices, "50次") != null);
		assertFalse(page.findViewById(R.id.paybtn).isEnabled()); // no count chosen yet
		ViewGroup rows = (ViewGroup) prices; // each row holds the words 其他次数, shown in the last one only
		// Every row holds the 其他次数 text, so the tap has to start from the last row to open the
		// custom-count dialog.
		tapRow(rows.getChildAt(rows.getChildCount() - 1), "其他次数");
		waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
		View buy = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment")).getView();
		((EditText) buy.findViewById(R.id.edittext)).setText("."); // a point typed first: no count yet
		// A lone point leaves no number, so buying stays disabled until digits are typed.
		assertFalse(buy.findViewById(R.id.paybtn).isEnabled());
		((EditText) buy.findViewById(R.id.edittext)).setText("25");
		buy.findViewById(R.id.paybtn).performClick();
		waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment") != null);
		View dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment")).getView();
		tapRow(dialog, "支付宝");
		dialog.findViewById(R.id.ok_btn).performClick();
		JSONArray orders = placedOrders("411");
		assertEquals("5.0", orders.getJSONObject(0).getString("money"));
		assertEquals("25", orders.getJSONObject(0).getString("times"));
		assertEquals(0, orders.getJSONObject(0).getInt("status"));
	}

	/** The user's orders on the service, once it has taken his first. */
	private static JSONArray placedOrders(String uid) throws Exception {
		// The one-element array lets the lambda store the list. Exceptions are rethrown unchecked
		// because BooleanSupplier cannot throw checked ones.
		JSONArray[] orders = new JSONArray[1];
		waitFor(() -> {
			try {
				orders[0] = order("recharge", "uid", uid).getJSONArray("data");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Polling stops once the server lists an order. Since waitFor does not assert, a list
			// that is still empty fails later at getJSONObject(0).
			return orders[0].length() > 0;
		});
		return orders[0];
	}

	@Test
	public void aDingTypedInTheChatIsStoredByTheServiceAndSentIntoTheChat() throws Exception {
		signIn("401");
		Activity chat = openChat(Conversation.ConversationType.PRIVATE, "402");
		chat.findViewById(R.id.arrive_input_tips).performClick();
		((CheckBox) chat.findViewById(R.id.chat_inner_message_mode)).setChecked(true);
		send(chat, "九点整，会议室A");
		// The send goes through the arrive service before the chat message appears, so the wait
		// covers both.
		waitFor(() -> !RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "402", 1).isEmpty());

		ArriveMessageContentEx sent = (ArriveMessageContentEx) latest(Conversation.ConversationType.PRIVATE, "402").getContent();
		ArriveMessageUtils extra = new ArriveMessageUtils(sent.getExtra());
		assertEquals("九点整，会议室A", extra.getArrive_message());
		// The extra's arrive_id finds the stored record, which lists the single chat partner as
		// its receiver.
		JSONObject stored = arrive("detail", "id", extra.getArrive_id(), "uid", "401").getJSONObject("data");
		assertEquals("九点整，会议室A", stored.getString("content"));
		assertEquals("[402]", stored.getJSONArray("users").toString());
	}

	@Test
	public void anUnreadAnswerIsRemindedAsADingFromItsMenu() throws Exception {
		signIn("405");
		// An incoming message is received first so that the answer sent next is a reply in an
		// existing conversation.
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "0", "406", TextMessage.obtain("几点开会？"));
		Activity chat = openChat(Conversation.ConversationType.PRIVATE, "406");
		send(chat, "下午三点开会");
		((android.view.View) ConversationTest.byText(chat.findViewById(R.id.rc_list), "下午三点开会").getParent()).performLongClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult menu = Shadows.shadowOf(chat).getNextStartedActivityForResult();
		Activity options = Robolectric.buildActivity(ContextMenuActivity.class, menu.intent).setup().get();
		options.findViewById(R.id.remind_text).performClick();
		// The result is handed back by hand, because the menu activity is built separately and its
		// result would not otherwise reach the chat.
		Shadows.shadowOf(chat).receiveResult(menu.intent, Shadows.shadowOf(options).getResultCode(), Shadows.shadowOf(options).getResultIntent());
		android.view.Window dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow();

		// no way chosen: nothing is sent
		dialog.findViewById(R.id.send).performClick();
		// With no mode checked, the latest message is still the plain text answer.
		assertEquals("下午三点开会", ((TextMessage) latest(Conversation.ConversationType.PRIVATE, "406").getContent()).getContent());
		((CheckBox) dialog.findViewById(R.id.inner_message_mode)).setChecked(true);
		dialog.findViewById(R.id.send).performClick();
		waitFor(() -> latest(Conversation.ConversationType.PRIVATE, "406").getContent() instanceof ArriveMessageContentEx);

		ArriveMessageUtils extra = new ArriveMessageUtils(((ArriveMessageContentEx) latest(Conversation.ConversationType.PRIVATE, "406").getContent()).getExtra());
		assertEquals("下午三点开会", extra.getArrive_message());
		assertEquals("[406]", arrive("detail", "id", extra.getArrive_id(), "uid", "405").getJSONObject("data").getJSONArray("users").toString());
	}

	@Test
	public void theReceiverSeeingTheRemindedMessageSendsItsReadReceipt() throws Exception {
		signIn("404");
		// The service creates the DING first so its id can go into the message extra. The extra
		// also links to the original message's uid and to the accepting user.
		String id = arrive("add", "uid", "403", "content", "交周报", "type", "1", "users", "[404]").getString("data");
		Message text = RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "0", "403", TextMessage.obtain("交周报"));
		String extra = new JSONObject().put("arrive_id", id).put("arrive_message", "交周报")
				.put("arrive_original_message_uid", text.getUId()).put("arrive_accept_users", "[404]").toString();
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "0", "403", ArriveMessageContentEx.obtain("[必达]", extra));

		// the chat shows both; the next message refreshes it, and the reminded one tells the service it was seen, once
		openChat(Conversation.ConversationType.PRIVATE, "403");
		// The next incoming message refreshes the open chat. Exactly one record for this arrive id
		// shows the receipt was kept once, not per refresh.
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "0", "403", TextMessage.obtain("收到请回复"));
		waitFor(() -> !LitePal.where("arriveid = ?", id).find(ArriveMessageReadRecords.class).isEmpty());
		assertEquals(1, LitePal.where("arriveid = ?", id).find(ArriveMessageReadRecords.class).size());
	}
}
