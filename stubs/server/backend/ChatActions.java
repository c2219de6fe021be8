/*
 * Registers handlers with Backend for must-arrive messages and for buying phone sends, keeping
 * every message, send count, log row and order in the static in-memory collections that all
 * handlers share. install must run before any request is served, because it fills the price list
 * and publishes the send counts under Backend.state "arriveTimes". A phone message takes one send
 * per receiver. Paying with coins (paytype 3) takes 10 coins a yuan and adds the sends at once.
 * Paytypes 1 and 2 only store an order with status 0. The order-status route always answers "0".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part "chat": the must-arrive message service (api.arrive.example / api.example / bida.app.example
 * mustarrive and mustarriveorder, answering {"errcode":..,"data":..}). A must-arrive message sent by
 * phone uses one of the sender's phone sends per receiver; sends are bought with the in-app coins
 * of the wallet (Backend.state "media.coins", uid -> coins) or through Alipay/WeChat, whose stand-ins answer unpaid,
 * so such an order stays open and adds no sends.
 */
public final class ChatActions {
	/** Must-arrive messages by id, each with its sender, receivers and who has read it. */
	static final Map<String, JSONObject> arrives = new ConcurrentHashMap<>();
	/** Phone sends left, by user id. */
	static final Map<String, Integer> times = new ConcurrentHashMap<>();
	/** Usage log rows (EntityArriveLog) and recharge orders, newest last. */
	static final List<JSONObject> log = new ArrayList<>();
	static final List<JSONObject> orders = new ArrayList<>();
	static final java.util.concurrent.atomic.AtomicInteger ids = new java.util.concurrent.atomic.AtomicInteger();
	/** What a number of phone sends costs: the service's price list, each at the app's own rate of 0.2 yuan a send. */
	static final JSONArray goods = new JSONArray();
	static final double RATE = 0.2;

	private ChatActions() {
	}

	public static void install() throws Exception {
		Backend.state.put("arriveTimes", times);
		goods.put(good("1", 10)).put(good("2", 50)).put(good("3", 100));
		Backend.on("/mustarriveorder/times", r -> ok(goods));
		Backend.on("/mustarriveorder/phone", r -> ok(new JSONObject().put("times", String.valueOf(times.getOrDefault(r.get("uid"), 0)))));
		Backend.on("/mustarriveorder/status", r -> ok(new JSONObject().put("status", "0")));
		Backend.on("/mustarrive/add", ChatActions::add);
		Backend.on("/mustarrive/delete", r -> {
			JSONObject a = arrives.get(String.valueOf(r.get("id")));
			if (a == null || !a.getString("uid").equals(r.get("uid"))) {
				return fail("消息不存在");
			}
			arrives.remove(r.get("id"));
			return ok("");
		});
		Backend.on("/mustarrive/detail", r -> {
			JSONObject a = arrives.get(String.valueOf(r.get("id")));
			if (a == null) {
				return fail("消息不存在");
			}
			String uid = r.get("uid");
			JSONArray read = a.getJSONArray("read_users");
			if (!uid.equals(a.getString("uid")) && !read.toString().contains("\"" + uid + "\"")) {
				read.put(uid);
			}
			return ok(a);
		});
		Backend.on("/mustarriveorder/timesrecord", r -> {
			JSONArray rows = new JSONArray();
			synchronized (log) {
				for (JSONObject row : log) {
					if (row.getString("uid").equals(r.get("uid"))) {
						rows.put(row);
					}
				}
			}
			return ok(rows);
		});
		Backend.on("/mustarriveorder/recharge", r -> {
			JSONArray rows = new JSONArray();
			synchronized (orders) {
				for (JSONObject o : orders) {
					if (o.getString("uid").equals(r.get("uid"))) {
						rows.put(o);
					}
				}
			}
			return ok(rows);
		});
		Backend.on("/mustarriveorder/add", ChatActions::recharge);
		// the IM token of a user who signs in again: the IM replacement connects as the user whose id is the token
		Backend.on("system_service.php?action=get_rc_token", r -> {
			for (Map<String, String> u : AccountActions.users().values()) {
				if (String.valueOf(r.get("username")).equals(u.get("username")) && String.valueOf(r.get("password")).equals(u.get("password"))) {
					return AccountActions.ok(new JSONObject().put("rc_token", u.get("id")));
				}
			}
			return AccountActions.fail("用户名或密码错误", 0);
		});
	}

	private static Object add(Backend.Request r) throws Exception {
		String uid = r.get("uid");
		String content = r.get("content");
		if (uid == null || content == null || content.trim().isEmpty()) {
			return fail("内容不能为空");
		}
		JSONArray users = new JSONArray(r.params.getOrDefault("users", "[]"));
		boolean phone = "2".equals(r.get("type"));
		int left = times.getOrDefault(uid, 0);
		if (phone && left < users.length()) {
			return fail("电话提醒次数不足");
		}
		String id = String.valueOf(ids.incrementAndGet());
		JSONObject a = new JSONObject().put("id", id).put("uid", uid).put("content", content)
				.put("info_id", r.params.getOrDefault("info_id", "")).put("info_type", r.params.getOrDefault("info_type", "1"))
				.put("type", phone ? "2" : "1").put("users", users).put("read_users", new JSONArray())
				.put("accept_id", r.params.getOrDefault("accept_id", "")).put("accept_type", r.params.getOrDefault("accept_type", "1"))
				.put("regdate", now());
		arrives.put(id, a);
		if (phone) {
			times.put(uid, left - users.length());
			synchronized (log) {
				log.add(new JSONObject().put("ma_id", id).put("uid", uid).put("times", String.valueOf(users.length())).put("regdate", now()));
			}
		}
		return ok(id);
	}

	/**
	 * An order of as many sends as the amount buys at the listed rate (a listed item's price, or the app's other count,
	 * which sends only its amount). paytype 3 pays with the user's coins; 1 (Alipay) and 2 (WeChat) open an order their
	 * stand-ins leave unpaid.
	 */
	private static Object recharge(Backend.Request r) throws Exception {
		String uid = r.get("uid");
		String money = r.params.getOrDefault("money", "0");
		int sends = (int) Math.round(Double.parseDouble(money) / RATE);
		if (uid == null || sends <= 0) {
			return fail("充值项目不存在");
		}
		String paytype = r.params.getOrDefault("paytype", "");
		JSONObject order = new JSONObject().put("id", String.valueOf(orders.size() + 1)).put("uid", uid).put("money", money)
				.put("times", String.valueOf(sends)).put("keytype", paytype).put("regdate", now()).put("status", 0);
		if ("3".equals(paytype)) { // the wallet's coins (Backend.state "media.coins", 10 coins a yuan)
			@SuppressWarnings("unchecked")
			Map<String, Integer> coins = (Map<String, Integer>) Backend.state.computeIfAbsent("media.coins", k -> new ConcurrentHashMap<String, Integer>());
			int cost = (int) Math.round(Double.parseDouble(money) * 10);
			int have = coins.getOrDefault(uid, 0);
			if (have < cost) {
				return fail("余额不足");
			}
			coins.put(uid, have - cost);
			times.merge(uid, sends, Integer::sum);
			order.put("status", 1);
		} else if (!"1".equals(paytype) && !"2".equals(paytype)) {
			return fail("支付方式不存在");
		}
		synchronized (orders) {
			orders.add(order);
		}
		return Backend.json("errcode", 0, "msg", "1".equals(order.get("status").toString()) ? "充值成功" : "",
				"data", new JSONObject().put("order_id", order.get("id")).put("order_string", "order_id=" + order.get("id")));
	}

	private static JSONObject good(String id, int n) throws Exception {
		return new JSONObject().put("id", id).put("times", String.valueOf(n)).put("money", String.valueOf(n * RATE));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String ok(Object data) {
		return Backend.json("errcode", 0, "data", data);
	}

	static String fail(String msg) {
		return Backend.json("errcode", 1, "msg", msg, "data", msg);
	}
}
