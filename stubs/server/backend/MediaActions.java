package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The media part's actions of the backend stand-in: the wallet (coin balance, the coin goods on sale), orders
 * for coins through Alipay or WeChat pay, and the trade list. Payment itself is billing, which the pay SDK
 * stand-ins answer as unpaid, so an order stays unpaid (status 0) and the balance stays as it was.
 * QR sign-in: the phone scans the code another device (a computer's sign-in page) shows, then confirms or cancels
 * that device's sign-in; a code confirmed or cancelled is used up.
 * Kept in Backend.state: "media.coins" (user id to coins), "media.goods" (the goods on sale), "media.trades",
 * "media.qrlogins" (each code's user, type and status: scanned, confirmed, cancelled).
 */
public final class MediaActions {
	private static int nextId = 5000;

	private MediaActions() {
	}

	public static void install() {
		user("get_my_wallet", (r, me) -> ok(new JSONObject().put("coin_num", String.valueOf(coins().getOrDefault(me, 0)))
				.put("ma_num", "0")));
		user("get_coin_goods_list", (r, me) -> ok(goods()));
		user("add_ali_order", (r, me) -> {
			JSONObject order = order(r, me, "1");
			return order == null ? fail("商品不存在") : ok(new JSONObject().put("order_string", "order_id=" + order.get("id")
					+ "&total_amount=" + order.get("price") + "&subject=" + order.get("content")));
		});
		user("add_wx_order", (r, me) -> {
			JSONObject order = order(r, me, "2");
			return order == null ? fail("商品不存在") : ok(new JSONObject().put("appid", "wx-stand-in").put("partnerid", "stand-in")
					.put("prepayid", "prepay-" + order.get("id")).put("package", "Sign=WXPay").put("noncestr", order.get("id"))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "stand-in"));
		});
		user("scan_qrcode_v2", (r, me) -> qrLogin(r, me, "scanned"));
		user("login_qrcode_v2", (r, me) -> "2".equals(r.get("operate")) ? qrLogin(r, me, "confirmed")
				: "3".equals(r.get("operate")) ? qrLogin(r, me, "cancelled") : fail("操作错误"));
		user("get_trade_list", (r, me) -> {
			List<JSONObject> mine = new ArrayList<>();
			synchronized (trades()) {
				for (JSONObject t : trades()) {
					if (me.equals(t.optString("uid"))) {
						mine.add(0, t);
					}
				}
			}
			return ok(mine);
		});
	}

	/** Records what the user did with a sign-in code; a code already confirmed or cancelled is refused. */
	@SuppressWarnings("unchecked")
	private static String qrLogin(Backend.Request r, String me, String status) throws Exception {
		Map<String, JSONObject> codes = (Map<String, JSONObject>) Backend.state.computeIfAbsent("media.qrlogins", k -> new ConcurrentHashMap<>());
		String code = String.valueOf(r.get("qrcode"));
		JSONObject old = codes.get(code);
		if (old != null && !"scanned".equals(old.getString("status"))) {
			return fail("二维码已失效，请刷新后重新扫描");
		}
		JSONObject login = new JSONObject().put("qrcode", code).put("type", String.valueOf(r.get("type"))).put("uid", me).put("status", status);
		codes.put(code, login);
		return ok(login);
	}

	/**
	 * An unpaid order for one of the goods on sale, or for another amount (coin_goods_id 0: the amount typed, sent as
	 * coin_num, is its coins and its price, as the wallet's own CoinGood holds it), listed among the user's trades.
	 */
	private static JSONObject order(Backend.Request r, String me, String payType) throws Exception {
		List<JSONObject> offer = new ArrayList<>(goods());
		if ("0".equals(r.get("coin_goods_id")) && r.get("coin_num") != null && Double.parseDouble(r.get("coin_num")) > 0) {
			offer.add(new JSONObject().put("id", "0").put("coin_num", r.get("coin_num")).put("price", Double.parseDouble(r.get("coin_num"))));
		}
		for (JSONObject g : offer) {
			if (g.getString("id").equals(r.get("coin_goods_id"))) {
				JSONObject t = new JSONObject().put("id", String.valueOf(nextId++)).put("uid", me).put("pay_type", payType)
						.put("type", "1").put("coin_num", g.getString("coin_num")).put("price", g.get("price"))
						.put("content", "充值" + g.getString("coin_num") + "盯币")
						.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("status", 0);
				trades().add(t);
				return t;
			}
		}
		return null;
	}

	private interface UserAction {
		Object handle(Backend.Request r, String me) throws Exception;
	}

	private static void user(String action, UserAction a) {
		Backend.on("system_service.php?action=" + action, r -> {
			String me = ((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>()))
					.get(String.valueOf(r.get("token")));
			return me == null ? AccountActions.expired() : a.handle(r, me);
		});
	}

	private static String ok(Object infor) {
		return Backend.json("status", 1, "msg", "操作成功", "infor", infor);
	}

	private static String fail(String msg) {
		return Backend.json("status", 0, "msg", msg, "error_code", 0);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Integer> coins() {
		return (Map<String, Integer>) Backend.state.computeIfAbsent("media.coins", k -> new ConcurrentHashMap<>());
	}

	/** The goods on sale, one for each of the wallet's nine places: 10 coins a yuan, from 6 to 2998 yuan. */
	@SuppressWarnings("unchecked")
	private static List<JSONObject> goods() {
		return (List<JSONObject>) Backend.state.computeIfAbsent("media.goods", k -> {
			List<JSONObject> g = new ArrayList<>();
			int[][] rows = {{1, 60, 6}, {2, 300, 30}, {3, 980, 98}, {4, 1980, 198}, {5, 2980, 298}, {6, 5180, 518},
					{7, 9980, 998}, {8, 19980, 1998}, {9, 29980, 2998}};
			for (int[] row : rows) {
				try {
					g.add(new JSONObject().put("id", String.valueOf(row[0])).put("coin_num", String.valueOf(row[1])).put("price", row[2]));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return g;
		});
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> trades() {
		return (List<JSONObject>) Backend.state.computeIfAbsent("media.trades", k -> Collections.synchronizedList(new ArrayList<>()));
	}
}
