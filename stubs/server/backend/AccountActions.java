package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account part's actions of the backend stand-in: sign-in with password and with an SMS code,
 * register, forgotten password, change password and phone, bind email, personal info, sign out,
 * system notices and feedback. Users live in memory: Backend.state "users" (id to the user's fields)
 * and "tokens" (token to user id). No SMS leaves the machine: a code sent is kept in "account.sms"
 * and printed, so that the person at the driver (or a test) can type it.
 */
public final class AccountActions {
	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountActions() {
	}

	public static void install() {
		ws("login", r -> {
			Map<String, String> u;
			String name = r.get("username");
			String phone = temp().get(String.valueOf(first(r, "temp_token", "username")));
			if (phone != null) { // sign-in with the temp_token of a verified SMS code
				u = byPhone(phone);
			} else {
				u = byName(name);
				// the password, or the rand_password a returning user who signed in by SMS code keeps
				if (u == null || !(same(u.get("password"), r.get("password")) || same(u.get("rand_password"), r.get("password")))) {
					return fail("用户名或密码错误", 0);
				}
			}
			return u == null ? fail("用户不存在", 0) : signIn(u, r);
		});
		ws("reg", r -> {
			String phone = temp().get(String.valueOf(r.get("temp_token")));
			if (phone == null || !phone.equals(r.get("username"))) {
				return fail("验证已过期，请重新获取验证码", 0);
			}
			Map<String, String> u = byPhone(phone);
			if (u == null) {
				u = newUser(phone);
			}
			u.put("password", r.get("password"));
			return signIn(u, r);
		});
		ws("reg_sms", r -> {
			String phone = temp().get(String.valueOf(r.get("temp_token")));
			if (phone == null) {
				return fail("验证已过期，请重新获取验证码", 0);
			}
			Map<String, String> u = byPhone(phone);
			return signIn(u == null ? newUser(phone) : u, r);
		});
		ws("verify_device", r -> {
			Map<String, String> u = users().get(String.valueOf(r.get("uid")));
			if (u == null) {
				return fail("用户不存在", 0);
			}
			String known = u.get("device_sn");
			return isEmpty(known) || known.equals(r.get("device_sn")) ? ok() : fail("新设备登录需要验证身份", 0);
		});
		ws("get_security_question", r -> {
			// the teams that users are in: the user picks his own
			Map<String, JSONObject> teams = new LinkedHashMap<>();
			for (Map<String, String> u : users().values()) {
				if (!isEmpty(u.get("teamid"))) {
					teams.put(u.get("teamid"), new JSONObject().put("id", u.get("teamid")).put("group_name", u.get("teamname")));
				}
			}
			for (Map<String, String> g : TeamsActions.groups().values()) { // and the teams made in the app that he is in
				if (TeamsActions.members(g.get("id")).contains(String.valueOf(r.get("uid")))) {
					teams.put(g.get("id"), new JSONObject().put("id", g.get("id")).put("group_name", g.get("group_name")));
				}
			}
			return ok(new JSONArray(teams.values()));
		});
		ws("check_security_question", r -> {
			Map<String, String> u = users().get(String.valueOf(r.get("uid")));
			boolean member = u != null && r.get("answer") != null && TeamsActions.groups().containsKey(r.get("answer"))
					&& TeamsActions.members(r.get("answer")).contains(u.get("id"));
			if (!member && (u == null || isEmpty(u.get("teamid")) || !u.get("teamid").equals(r.get("answer")))) {
				return fail("验证失败", 0);
			}
			u.put("device_sn", "");
			return ok();
		});
		ws("verify_old_password", r -> {
			Map<String, String> u = byToken(r);
			return u != null && r.get("old_password") != null && r.get("old_password").equals(u.get("password"))
					? ok() : fail("原密码错误", 0);
		});
		ws("verify_old_mobile", r -> {
			Map<String, String> u = byToken(r);
			return u != null && u.get("mobile").equals(r.get("old_mobile")) ? ok() : fail("手机号不正确", 0);
		});
		ws("save_user", r -> {
			Map<String, String> u = byToken(r);
			if (u == null) {
				return expired();
			}
			for (String k : new String[]{"nickname", "userjob", "sex"}) {
				if (r.get(k) != null) {
					u.put(k, r.get(k));
				}
			}
			if (r.get("avatar_large") != null) { // the storage key of the picture uploaded; the files host serves it
				u.put("avatar", OutsideActions.fileAddress(r.get("avatar_large")));
				u.put("avatarbig", u.get("avatar"));
			}
			return ok(user(u));
		});
		ws("bind_email", r -> {
			// the email with its code, or the temp_token of a code already checked for it
			Map<String, String> u = byToken(r);
			String email = r.get("temp_token") != null ? temp().get(r.get("temp_token"))
					: checkCode(r.get("email"), r.get("code")) ? r.get("email") : null;
			if (u == null || email == null) {
				return fail("验证码错误", 0);
			}
			u.put("email", email);
			return ok();
		});
		ws("login_out", r -> {
			Map<String, String> u = byToken(r);
			if (u == null) {
				return expired();
			}
			tokens().remove(u.get("token"));
			u.put("token", "");
			return ok();
		});
		// the SMS code, its check and the calls of BaseActivity that go with them
		ws("get_code", r -> {
			String to = first(r, "username", "mobile", "email");
			if (isEmpty(to)) {
				return fail("手机号不能为空", 0);
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			sms().put(to, code);
			System.err.println("backend: SMS code for " + to + " is " + code);
			return ok();
		});
		ws("verify_code", r -> {
			String to = first(r, "username", "mobile", "email");
			if (!checkCode(to, r.get("code"))) {
				return fail("验证码错误", 0);
			}
			String token = UUID.randomUUID().toString();
			temp().put(token, to);
			return ok(new JSONObject().put("temp_token", token));
		});
		ws("get_user_by_phone", r -> {
			Map<String, String> u = byPhone(first(r, "username", "mobile"));
			return u == null ? fail("该手机号尚未注册", 107)
					: ok(new JSONObject().put("uid", u.get("id")).put("nickname", u.get("nickname")).put("avatar", u.get("avatar"))
							.put("usercode", u.get("usercode")));
		});
		ws("set_password", r -> {
			Map<String, String> u = byToken(r);
			String phone = temp().get(String.valueOf(r.get("temp_token")));
			if (u == null && phone != null) {
				u = byPhone(phone);
			}
			if (u == null) {
				return expired();
			}
			String old = r.get("old_password");
			if (!isEmpty(old) && !old.equals(u.get("password"))) {
				return fail("原密码错误", 0);
			}
			u.put("password", r.get("new_password"));
			return ok();
		});
		ws("bind_login", r -> { // a third-party account bound to an account that signs in with its password
			Map<String, String> u = byName(r.get("username"));
			if (u == null || isEmpty(u.get("password")) || !u.get("password").equals(r.get("password"))) {
				return fail("用户名或密码错误", 0);
			}
			u.put("bind_" + r.get("login_type"), String.valueOf(r.get("openid")));
			return signIn(u, r);
		});
		ws("change_mobile", r -> {
			Map<String, String> u = byToken(r);
			String phone = temp().get(String.valueOf(r.get("temp_token")));
			if (u == null || phone == null) {
				return fail("验证已过期，请重新获取验证码", 0);
			}
			if (byPhone(phone) != null) {
				return fail("该手机号已注册", 0);
			}
			u.put("mobile", phone);
			u.put("username", phone);
			return ok();
		});
		Backend.on("system_service.php?action=reset_password", r -> {
			Map<String, String> u = byPhone(temp().get(String.valueOf(r.get("temp_token"))));
			if (u == null) {
				return fail("验证已过期，请重新获取验证码", 0);
			}
			u.put("password", r.get("new_password"));
			return ok();
		});
		Backend.on("system_service.php?action=save_bind", r -> {
			Map<String, String> u = byToken(r);
			if (u == null) {
				return expired();
			}
			u.put("bind_" + r.get("keytype"), r.get("keyid"));
			return ok();
		});
		Backend.on("system_service.php?action=get_system_notice_list", r -> {
			Map<String, String> u = byToken(r);
			List<JSONObject> all = new ArrayList<>();
			for (Object n : list("account.notices")) {
				JSONObject o = new JSONObject(String.valueOf(n));
				if (u != null && (!o.has("uid") || u.get("id").equals(o.optString("uid")))) {
					all.add(o);
				}
			}
			return ok(new JSONArray(page(all, r)));
		});
		Backend.on("system_service.php?action=save_feedback", r -> {
			// feedback from a signed-in user, or a complaint about an account that names its phone
			Map<String, String> u = byToken(r);
			if (u == null && !isEmpty(r.get("token"))) {
				return expired();
			}
			String from = u != null ? u.get("id") : r.get("mobile");
			if (isEmpty(from) || isEmpty(r.get("content"))) {
				return fail(isEmpty(from) ? "请重新登录" : "请输入反馈内容", 0);
			}
			list("account.feedback").add(new JSONObject().put("from", from).put("content", r.get("content")).toString());
			return ok();
		});
		// the head of "my" page: the user's media account (BaseResult_New) and whether the identity check was passed
		Backend.on("/app/user/center", r -> {
			Map<String, String> u = users().get(String.valueOf(r.get("user_id")));
			if (u == null) {
				return Backend.json("errcode", 1, "msg", "用户不存在");
			}
			return Backend.json("errcode", 0, "msg", "", "data", new JSONObject().put("user_name", u.get("nickname"))
					.put("avatar", u.get("avatar")).put("article_num", "0").put("fans_num", "0").put("attention_num", "0"));
		});
		Backend.on("/aliauth/check.php", r -> Backend.json("code", list("account.authenticated").contains(r.get("uid")) ? 0 : -1));
		// the apps the server recommends (its own data, kept by the stand-in)
		String[][] recommended = {{"1", "团队日历", "排班、会议与日程，一目了然", "http://apps.example/calendar"},
				{"2", "扫描全能王", "文档扫描，拍照即成PDF", "http://apps.example/scanner"},
				{"3", "企业网盘", "团队文件集中存放与共享", "http://apps.example/netdisk"}};
		for (String[] a : recommended) {
			try {
				list("account.apps").add(new JSONObject().put("id", a[0]).put("appname", a[1]).put("introduction", a[2])
						.put("android_url", a[3]).put("image", "http://apps.example/icon/" + a[0] + ".png").toString());
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		// their icons, one colour each (the server's pictures can't be had here)
		Backend.on("apps.example", r -> {
			if (!r.path.startsWith("/icon/")) {
				r.status = 404;
				return new byte[0];
			}
			java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 96 * 96; i++) {
				icon.setRGB(i % 96, i / 96, java.awt.Color.HSBtoRGB(Math.floorMod(r.path.hashCode(), 360) / 360f, 0.6f, 0.8f));
			}
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(icon, "png", png);
			return png.toByteArray();
		});
		Backend.on("system_service.php?action=get_recommend_apps", r -> {
			List<JSONObject> apps = new ArrayList<>();
			for (Object a : list("account.apps")) {
				apps.add(new JSONObject(String.valueOf(a)));
			}
			return ok(new JSONArray(apps));
		});
	}

	/** The user a request's token belongs to, or null: for the other parts' actions too. */
	public static Map<String, String> byToken(Backend.Request r) {
		String id = r.get("token") == null ? null : tokens().get(r.get("token"));
		return id == null ? null : users().get(id);
	}

	/** The user's fields as the app's User parses them. */
	public static JSONObject user(Map<String, String> u) throws Exception {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, String> e : u.entrySet()) {
			if (!"password".equals(e.getKey())) {
				o.put(e.getKey(), e.getValue());
			}
		}
		return o;
	}

	/** Registers an action of webservice.php, whose actions are told apart by the "a" parameter. */
	@SuppressWarnings("unchecked")
	public static synchronized void ws(String a, Backend.Action action) {
		Map<String, Backend.Action> all = (Map<String, Backend.Action>) Backend.state.computeIfAbsent("webservice.php",
				k -> new ConcurrentHashMap<String, Backend.Action>());
		all.put(a, action);
		Backend.on("webservice.php", r -> {
			Backend.Action h = all.get(String.valueOf(r.get("a")));
			return h == null ? fail("no action webservice.php?a=" + r.get("a"), 0) : h.handle(r);
		});
	}

	private static String signIn(Map<String, String> u, Backend.Request r) throws Exception {
		if (u.get("token") != null) {
			tokens().remove(u.get("token"));
		}
		String token = UUID.randomUUID().toString();
		u.put("token", token);
		u.put("rand_password", UUID.randomUUID().toString().substring(0, 8));
		u.put("user_secret", UUID.randomUUID().toString());
		if (r.get("device_sn") != null) {
			u.put("device_sn", r.get("device_sn"));
		}
		tokens().put(token, u.get("id"));
		return ok(user(u));
	}

	static Map<String, String> newUser(String phone) {
		Map<String, String> u = new ConcurrentHashMap<>();
		String id = String.valueOf(100 + users().size());
		u.put("id", id);
		u.put("username", phone);
		u.put("mobile", phone);
		u.put("nickname", "");
		u.put("avatar", "");
		u.put("userjob", "");
		u.put("teamid", "");
		u.put("teamname", "");
		u.put("usercode", String.valueOf(100000 + users().size()));
		u.put("rc_token", id); // the IM stand-in connects a user by his id
		u.put("password", "");
		users().put(id, u);
		return u;
	}

	private static boolean checkCode(String to, String code) {
		return to != null && code != null && code.equals(sms().get(to));
	}

	static Map<String, String> byPhone(String phone) {
		for (Map<String, String> u : users().values()) {
			if (phone != null && phone.equals(u.get("mobile"))) {
				return u;
			}
		}
		return null;
	}

	private static Map<String, String> byName(String name) {
		for (Map<String, String> u : users().values()) {
			if (name != null && (name.equals(u.get("mobile")) || name.equals(u.get("username")))) {
				return u;
			}
		}
		return null;
	}

	private static List<JSONObject> page(List<JSONObject> all, Backend.Request r) {
		int size = 20;
		int page = r.get("page") == null ? 0 : Integer.parseInt(r.get("page"));
		return all.subList(Math.min(all.size(), page * size), Math.min(all.size(), page * size + size));
	}

	private static String first(Backend.Request r, String... names) {
		for (String n : names) {
			if (!isEmpty(r.get(n))) {
				return r.get(n);
			}
		}
		return null;
	}

	private static boolean same(String kept, String given) {
		return !isEmpty(kept) && kept.equals(given);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static String ok() {
		return Backend.json("status", 1, "msg", "操作成功");
	}

	static String ok(Object infor) {
		return Backend.json("status", 1, "msg", "操作成功", "infor", infor);
	}

	/** The answer to a token the server no longer takes: error_code 200, on which the app signs in again. */
	static String expired() {
		return fail("请重新登录", 200);
	}

	static String fail(String msg, int code) {
		return Backend.json("status", 0, "msg", msg, "error_code", code);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> users() {
		return (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("users", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> tokens() {
		return (Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> sms() {
		return (Map<String, String>) Backend.state.computeIfAbsent("account.sms", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> temp() {
		return (Map<String, String>) Backend.state.computeIfAbsent("account.temp", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(String key) {
		return (List<Object>) Backend.state.computeIfAbsent(key, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
	}
}
