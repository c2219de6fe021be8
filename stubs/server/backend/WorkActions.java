package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The work part's actions of the backend stand-in: tasks (send, detail, accept, reject, finish, delete,
 * edit, reminders, messages, progress, history, the power-chart lists), task messages and notes.
 * Tasks live in memory in Backend.state "work.tasks" (id to the task's fields, as WorkList and WorkDetail
 * parse them); a task sent to several people is one task per doer sharing multi_task_id. The signed-in
 * user comes from the account part's "tokens" and "users".
 */
public final class WorkActions {
	private static final int PAGE = 20;
	private static int nextId = 1000;

	private WorkActions() {
	}

	public static void install() {
		attendanceCount();
		task("add_task", r -> {
			String me = me(r);
			List<String> ids = new ArrayList<>();
			for (String uid : String.valueOf(r.get("do_uid")).split(",")) {
				if (uid.matches("[1-9]\\d*")) {
					ids.add(uid);
				}
			}
			for (String phone : isEmpty(r.get("do_phones")) ? new String[0] : r.get("do_phones").split(",")) {
				ids.add(invited(phone.split("\\|")).get("id")); // "name|mobile|pinyin": a phone-book person, invited
			}
			String[] doers = ids.isEmpty() ? new String[] {me} : ids.toArray(new String[0]);
			JSONArray out = new JSONArray();
			String multi = null;
			for (String doer : doers) {
				Map<String, String> t = new ConcurrentHashMap<>();
				String id = next();
				multi = multi == null ? id : multi;
				for (String k : new String[] {"content", "second_line", "workgroup_id", "remind_time", "end_time", "start_time",
						"is_remind", "repeat_name", "repeat_custom_name", "repeat_custom_val", "repeat_stop_time", "audio", "duration",
						"period_schedule_val", "hear_uids", "entry"}) {
					put(t, k, r.get(k));
				}
				t.put("id", id);
				t.put("multi_task_id", multi);
				t.put("multi_do_user_num", String.valueOf(doers.length));
				t.put("post_uid", me);
				t.put("post_nickname", nickname(me));
				t.put("do_uid", doer);
				t.put("do_nickname", nickname(doer));
				t.put("task_status", doer.equals(me) ? "1" : "2");
				t.put("create_time", now());
				t.put("deal_time", now());
				t.put("is_ignore", "0");
				t.put("is_delete", "0");
				t.put("images", images(r).toString());
				tasks().put(id, t);
				if (!doer.equals(me)) {
					message(doer, me, id, "新任务", t.get("content"));
				}
				if (doers.length > 1) { // a task set: its messages link to the set's list
					reply(t, me, t.get("content")).put("news_status", "7");
				}
				out.put(list(t));
			}
			return ok(out);
		});
		task("get_task_detail", r -> {
			Map<String, String> t = tasks().get(String.valueOf(r.get("task_id")));
			return t == null ? fail("任务不存在") : ok(detail(t));
		});
		task("get_multi_task_list", r -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> t : tasks().values()) {
				if (t.get("multi_task_id").equals(r.get("multi_task_id"))) {
					out.put(list(t));
				}
			}
			return ok(out);
		});
		task("get_task_todo_data", r -> {
			String me = me(r);
			JSONArray out = new JSONArray();
			for (Map<String, String> t : tasks().values()) {
				boolean open = !"9".equals(t.get("task_status")) && !"3".equals(t.get("task_status")) && !"1".equals(t.get("is_ignore"));
				boolean cc = ("," + t.get("hear_uids") + ",").contains("," + me + ",");
				if (open && (me.equals(t.get("do_uid")) || me.equals(t.get("post_uid")) || cc)) {
					out.put(list(t));
				}
			}
			return ok(out);
		});
		task("get_interact_task_list", r -> {
			String me = me(r), other = r.get("uid");
			JSONArray out = new JSONArray();
			for (Map<String, String> t : tasks().values()) {
				if (me.equals(t.get("post_uid")) && String.valueOf(other).equals(t.get("do_uid"))
						|| me.equals(t.get("do_uid")) && String.valueOf(other).equals(t.get("post_uid"))) {
					out.put(list(t));
				}
			}
			return ok(out);
		});
		power("get_power_task_finish_list", "9");
		power("get_power_task_doing_list", "doing");
		power("get_power_task_overdue_list", "overdue");
		task("receipt_task", r -> {
			Map<String, String> t = tasks().get(String.valueOf(r.get("task_id")));
			if (t == null) {
				return fail("任务不存在");
			}
			boolean accept = "1".equals(r.get("is_receipt")); // "3" refuses
			t.put("task_status", accept ? "1" : "3");
			t.put("deal_time", now());
			reply(t, me(r), accept ? "接受了任务" : "拒绝了任务");
			return ok();
		});
		task("finish_task", r -> {
			Map<String, String> t = tasks().get(String.valueOf(r.get("task_id")));
			if (t == null) {
				return fail("任务不存在");
			}
			String me = me(r);
			t.put("task_status", me.equals(t.get("post_uid")) ? "9" : "8");
			t.put("finish_time", now());
			t.put("deal_time", now());
			reply(t, me, "完成了任务");
			return ok(new JSONObject().put("task_id", t.get("id")));
		});
		task("remove_task", r -> {
			String id = String.valueOf(r.get("task_id"));
			Map<String, String> t = tasks().get(id);
			if (t == null) {
				return fail("任务不存在");
			}
			if ("1".equals(r.get("is_ignore"))) {
				t.put("is_ignore", "1");
			} else {
				tasks().remove(id);
			}
			return ok();
		});
		task("save_task", r -> {
			Map<String, String> t = tasks().get(String.valueOf(r.get("task_id")));
			if (t == null) {
				return fail("任务不存在");
			}
			String old = t.get("content");
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				if (!e.getKey().matches("token|task_id|edit_mode|action|images\\[\\d+\\]")) {
					t.put(e.getKey(), e.getValue());
				}
			}
			if (r.params.containsKey("images[0]")) {
				t.put("images", images(r).toString());
			}
			if (r.get("content") != null && !r.get("content").equals(old)) {
				JSONObject c = user(me(r)).put("id", next()).put("task_id", t.get("id")).put("content", r.get("content"))
						.put("create_time", now());
				list("work.changes." + t.get("id")).add(0, c);
				reply(t, me(r), "修改了任务内容").put("news_status", "6");
			}
			JSONArray same = new JSONArray();
			for (Map<String, String> other : tasks().values()) {
				if (other.get("multi_task_id").equals(t.get("multi_task_id"))) {
					same.put(list(other));
				}
			}
			return ok(new JSONObject().put("task_id", t.get("id")).put("task_list", same));
		});
		task("get_task_content_history_list", r -> ok(page(list("work.changes." + r.get("task_id")), r)));
		task("add_reply", r -> {
			Map<String, String> t = tasks().get(String.valueOf(r.get("task_id")));
			if (t == null) {
				return fail("任务不存在");
			}
			JSONObject o = reply(t, me(r), r.get("content"));
			for (String k : new String[] {"audio", "duration", "image", "image_large", "location", "lat", "lng"}) {
				o.put(k, r.get(k) == null ? "" : r.get(k));
			}
			o.put("news_type", isEmpty(r.get("audio")) ? "0" : "2");
			String other = me(r).equals(t.get("post_uid")) ? t.get("do_uid") : t.get("post_uid");
			if (!other.equals(me(r))) {
				message(other, me(r), t.get("id"), "新回复", r.get("content"));
			}
			return ok(o);
		});
		task("get_task_news_list", r -> ok(page(list("work.replies." + r.get("task_id")), r)));
		task("do_task_remind", r -> {
			Map<String, String> t = tasks().get(String.valueOf(r.get("task_id")));
			if (t == null) {
				return fail("任务不存在");
			}
			list("work.warnings." + t.get("id")).add(0, user(me(r)).put("id", next()).put("content", now()));
			message(t.get("do_uid"), me(r), t.get("id"), "提醒", t.get("content"));
			return ok();
		});
		task("get_task_warning_list", r -> ok(page(list("work.warnings." + r.get("task_id")), r)));
		task("add_task_schedule", r -> {
			Map<String, String> t = tasks().get(String.valueOf(r.get("task_id")));
			if (t == null) {
				return fail("任务不存在");
			}
			JSONArray all = new JSONArray(isEmpty(t.get("schedule_list")) ? "[]" : t.get("schedule_list"));
			JSONObject s = user(me(r)).put("id", next()).put("post_uid", me(r)).put("post_nickname", nickname(me(r))).put("content", r.get("content"))
					.put("schedule_status", r.get("schedule_status")).put("create_time", now());
			JSONArray imgs = images(r);
			s.put("image_num", String.valueOf(imgs.length()));
			for (int i = 0; i < imgs.length(); i++) {
				s.put("image" + i, imgs.getJSONObject(i).get("image")).put("image_large" + i, imgs.getJSONObject(i).get("image"));
			}
			all.put(s);
			t.put("schedule_list", all.toString());
			return ok();
		});
		task("get_task_message_list", r -> {
			List<JSONObject> mine = new ArrayList<>();
			for (Object o : list("work.messages")) {
				JSONObject m = (JSONObject) o;
				if (m.getString("to_uid").equals(me(r))) {
					mine.add(m);
				}
			}
			return ok(page(mine, r));
		});
		task("save_notice_setting", r -> ok());
		note("add_note");
		note("save_note");
		task("get_note_detail", r -> {
			JSONObject n = notes().get(String.valueOf(r.get("note_id")));
			return n == null ? fail("记事不存在") : ok(n);
		});
		task("remove_note", r -> notes().remove(String.valueOf(r.get("note_id"))) == null ? fail("记事不存在") : ok());
		task("share_note", r -> {
			JSONObject n = notes().get(String.valueOf(r.get("note_id")));
			if (n == null) {
				return fail("记事不存在");
			}
			String id = next();
			shares().put(id, n);
			return ok(new JSONObject().put("share_note_id", id).put("note_content", n.optString("content"))
					.put("note_title", n.optString("title")).put("image_num", n.optString("image_num"))
					.put("audio_num", isEmpty(n.optString("audio")) ? "0" : "1").put("file_num", isEmpty(n.optString("file_url")) ? "0" : "1"));
		});
		task("get_share_note_detail", r -> {
			JSONObject n = shares().get(String.valueOf(r.get("share_note_id")));
			return n == null ? fail("记事不存在") : ok(n);
		});
		task("add_note_nickname", r -> {
			Map<String, String> other = users().get(String.valueOf(r.get("to_uid")));
			if (other == null) {
				return fail("用户不存在");
			}
			Map<String, String> names = map("work.note_nickname." + me(r));
			names.put(r.get("to_uid"), r.get("note_nickname"));
			return ok(user(r.get("to_uid")).put("uid", r.get("to_uid")).put("note_nickname", r.get("note_nickname")));
		});
	}

	/** The saved-work screen's attendance row (kaoqin statistics/team/gzk): how many days the user punched. */
	private static void attendanceCount() {
		Backend.on("gzk", r -> {
			int days = 0;
			for (Object key : ((Map<?, ?>) Backend.state.getOrDefault("attendance.punches", new ConcurrentHashMap<>())).keySet()) {
				days += String.valueOf(key).startsWith(r.get("user_id") + "/") ? 1 : 0;
			}
			return Backend.json("errcode", 0, "msg", "操作成功", "data", new JSONObject().put("nums", days).put("name", JSONObject.NULL));
		});
	}

	/** A ZxlWork list of the power chart: own tasks (is_myself=1) or the ones I gave others. */
	private static void power(String action, String which) {
		task(action, r -> {
			String me = me(r);
			boolean mine = "1".equals(r.get("is_myself"));
			List<JSONObject> out = new ArrayList<>();
			for (Map<String, String> t : tasks().values()) {
				boolean side = mine ? me.equals(t.get("do_uid")) : me.equals(t.get("post_uid")) && !me.equals(t.get("do_uid"));
				String s = t.get("task_status");
				boolean doing = "1".equals(s) || "2".equals(s) || "8".equals(s);
				boolean overdue = doing && !isEmpty(t.get("end_time")) && !t.get("end_time").startsWith("0")
						&& t.get("end_time").compareTo(now()) < 0;
				if (side && ("9".equals(which) ? "9".equals(s) : "doing".equals(which) ? doing && !overdue : overdue)) {
					JSONObject o = list(t);
					o.put("is_overdue", overdue ? "1" : "0").put("is_warning", list("work.warnings." + t.get("id")).isEmpty() ? "0" : "1");
					out.add(o);
				}
			}
			return ok(page(out, r));
		});
	}

	private static void note(String action) {
		task(action, r -> {
			String id = isEmpty(r.get("note_id")) ? next() : r.get("note_id");
			JSONObject n = notes().containsKey(id) ? notes().get(id) : new JSONObject().put("create_time", now());
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				if (!e.getKey().matches("token|action|images\\[\\d+\\]")) {
					n.put(e.getKey(), e.getValue());
				}
			}
			JSONArray imgs = images(r);
			n.put("id", id).put("post_uid", me(r)).put("post_nickname", nickname(me(r))).put("note_status", "0")
					.put("images_list", imgs).put("image_num", String.valueOf(imgs.length())).put("update_time", now())
					.put("deal_time", now());
			notes().put(id, n);
			return ok(n);
		});
	}

	/** The user with a phone-book person's mobile, or one made for him, not yet activated, under his phone-book name. */
	private static Map<String, String> invited(String[] person) {
		Map<String, String> u = AccountActions.byPhone(person[1]);
		if (u == null) {
			u = AccountActions.newUser(person[1]);
			u.put("nickname", person[0]);
			u.put("is_activated", "0");
		}
		return u;
	}

	/** The fields of a task as WorkList and ZxlWork parse them. */
	private static JSONObject list(Map<String, String> t) throws Exception {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, String> e : t.entrySet()) {
			if (!"images".equals(e.getKey())) {
				o.put(e.getKey(), e.getValue());
			}
		}
		int finished = 0;
		for (Map<String, String> other : tasks().values()) {
			if (other.get("multi_task_id").equals(t.get("multi_task_id")) && "9".equals(other.get("task_status"))) {
				finished++;
			}
		}
		return o.put("d_type", "2").put("multi_finish_num", String.valueOf(finished)).put("current_time", now());
	}

	/** The fields of a task as WorkDetail parses them. */
	private static JSONObject detail(Map<String, String> t) throws Exception {
		JSONObject o = list(t);
		Map<String, String> doer = users().get(t.get("do_uid"));
		o.put("do_usercode", doer == null ? "" : doer.get("usercode")).put("do_avatar", "").put("do_is_activated", "1");
		JSONArray cc = new JSONArray();
		if (!isEmpty(t.get("hear_uids"))) {
			for (String uid : t.get("hear_uids").split(",")) {
				if (!"0".equals(uid)) {
					cc.put(user(uid).put("uid", uid).put("is_activated", "1"));
				}
			}
		}
		o.put("hear_user_list", cc);
		o.put("images_list", new JSONArray(t.get("images")));
		o.put("reply_num", String.valueOf(list("work.replies." + t.get("id")).size()));
		String schedules = t.get("schedule_list");
		o.put("schedule_num", String.valueOf(isEmpty(schedules) ? 0 : new JSONArray(schedules).length()));
		return o;
	}

	private static JSONObject reply(Map<String, String> t, String uid, String content) throws Exception {
		JSONObject o = user(uid).put("id", next()).put("task_id", t.get("id")).put("uid", uid).put("news_type", "0")
				.put("news_status", "0").put("content", content).put("create_time", now());
		list("work.replies." + t.get("id")).add(0, o);
		return o;
	}

	private static void message(String to, String from, String taskId, String title, String content) throws Exception {
		list("work.messages").add(0, user(from).put("id", next()).put("task_id", taskId).put("from_uid", from).put("to_uid", to)
				.put("is_read", "0").put("title", title).put("content", content).put("create_time", now()));
	}

	private static JSONArray images(Backend.Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; r.params.containsKey("images[" + i + "]"); i++) {
			String img = r.get("images[" + i + "]");
			if (!isEmpty(img)) {
				a.put(new JSONObject().put("id", next()).put("image", img).put("image_large", img).put("width", "0").put("height", "0"));
			}
		}
		return a;
	}

	private static JSONObject user(String uid) throws Exception {
		Map<String, String> u = users().get(String.valueOf(uid));
		return new JSONObject().put("nickname", nickname(uid)).put("avatar", "")
				.put("usercode", u == null ? "" : u.get("usercode")).put("mobile", u == null ? "" : u.get("mobile"));
	}

	private static String nickname(String uid) {
		Map<String, String> u = users().get(String.valueOf(uid));
		return u == null ? "" : isEmpty(u.get("nickname")) ? u.get("mobile") : u.get("nickname");
	}

	/** Registers an action of system_service.php that needs a signed-in user. */
	private static void task(String action, Backend.Action a) {
		Backend.on("system_service.php?action=" + action, r -> me(r) == null ? AccountActions.expired() : a.handle(r));
	}

	private static String me(Backend.Request r) {
		return ((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).get(String.valueOf(r.get("token")));
	}

	private static List<JSONObject> page(List<JSONObject> all, Backend.Request r) {
		int page = isEmpty(r.get("page")) ? 0 : Integer.parseInt(r.get("page"));
		synchronized (all) {
			return new ArrayList<>(all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), page * PAGE + PAGE)));
		}
	}

	private static synchronized String next() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void put(Map<String, String> t, String k, String v) {
		t.put(k, v == null ? "" : v);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String ok() {
		return Backend.json("status", 1, "msg", "操作成功", "current_time", now());
	}

	private static String ok(Object infor) {
		return Backend.json("status", 1, "msg", "操作成功", "current_time", now(), "infor", infor);
	}

	private static String fail(String msg) {
		return Backend.json("status", 0, "msg", msg, "error_code", 0);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> tasks() {
		return (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("work.tasks",
				k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> users() {
		return (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("users", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, JSONObject> notes() {
		return (Map<String, JSONObject>) Backend.state.computeIfAbsent("work.notes", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, JSONObject> shares() {
		return (Map<String, JSONObject>) Backend.state.computeIfAbsent("work.shares", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> map(String key) {
		return (Map<String, String>) Backend.state.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> list(String key) {
		return (List<JSONObject>) Backend.state.computeIfAbsent(key, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
	}
}
