/*
 * Drives WalletActivity under Robolectric against the Backend the test starts, checking a recharge
 * that is never paid and a goods place with nothing behind it. Each test first puts its token into
 * the Backend.state "tokens" map and sets a User with the same token on the application, so the
 * activity's requests are accepted as that user. idleUntil bridges the gap between the activity's
 * background requests and the main looper that delivers their results.
 */
package org.lanvavo.college.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.WalletActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.Backend;

/** A coin recharge through Alipay: the order is made on the server, the pay stand-in answers unpaid, the balance stays. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * Each round advances the paused main looper by 20 ms and sleeps 20 ms so other threads can
	 * answer, for at most 250 rounds (about 5 s of wall time). It returns quietly on timeout, so
	 * the assertion that follows reports the failure.
	 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
		for (int t = 0; t < 250 && !done.getAsBoolean(); t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void anUnpaidRechargeLeavesAnUnpaidOrderAndTheBalance() throws Exception {
		// computeIfAbsent keeps a tokens map that already exists, so tokens from earlier tests
		// stay valid.
		Backend.start();
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t771", "771");
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "771").put("username", "13900000771").put("token", "t771")));
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		TextView secondPrice = wallet.findViewById(R.id.price_txt_2);
		// The formatted price appears only once the goods request has returned. Clicking the place
		// before that would act on an empty layout.
		idleUntil(() -> "30.00元".equals(secondPrice.getText().toString()));
		wallet.findViewById(R.id.num_lay_2).performClick();
		wallet.findViewById(R.id.paybtn).performClick();
		// Idling runs the pending fragment transaction, so the pay-type dialog can be found by its
		// tag on the next line.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment payType = (DialogFragment) wallet.getSupportFragmentManager().findFragmentByTag("paySelTypeDialogFragment");
		payType.getDialog().findViewById(R.id.alipaylay).performClick();
		// The expected toast comes only after the payment step answers. Waiting first keeps the
		// assert from racing it.
		idleUntil(() -> ShadowToast.showedToast("已取消支付!"));
		assertTrue(ShadowToast.showedToast("已取消支付!"));
		assertEquals("0.00", ((TextView) wallet.findViewById(R.id.moneytxt)).getText().toString());
		// The trade list is read straight from the server with the same token. Exactly one trade
		// with status 0 shows that the order was made and left unpaid.
		try (InputStream in = new URL("http://app.example/web/webservice/system_service.php?action=get_trade_list&token=t771").openStream()) {
			JSONArray trades = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("infor");
			assertEquals(1, trades.length());
			assertEquals(0, trades.getJSONObject(0).getInt("status"));
			assertEquals("充值300盯币", trades.getJSONObject(0).getString("content"));
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aPlaceWithoutGoodsTakesNoPayment() throws Exception {
		Backend.start();
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t772", "772");
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "772").put("username", "13900000772").put("token", "t772")));
		// A single item leaves every later place empty. The finally block removes the key so later
		// tests in this run don't get the one-item list.
		Backend.state.put("media.goods", new java.util.ArrayList<>(java.util.Arrays.asList(
				new JSONObject().put("id", "1").put("coin_num", "60").put("price", 6))));
		try {
			WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
			TextView firstPrice = wallet.findViewById(R.id.price_txt_1);
			idleUntil(() -> "6.00元".equals(firstPrice.getText().toString()));
			// Place 9 has no goods behind it, so selecting it must leave the pay button disabled.
			wallet.findViewById(R.id.num_lay_9).performClick();
			assertFalse(wallet.findViewById(R.id.paybtn).isEnabled());
		} finally {
			Backend.state.remove("media.goods");
		}
	}
}
