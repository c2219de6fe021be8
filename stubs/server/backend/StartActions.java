package backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start part's actions of the backend stand-in: the system settings (system.php?action=get_init), whose
 * roots lead back to this stand-in, the installation package that the upgrade check downloads, and the
 * signed-in user's groups and their members (from the teams part's "teams.groups" and "teams.members"). The settings live in Backend.state "start.init"
 * (a test or the driver may raise android_version or set sys_must_update / sys_pause_service); packages in
 * "start.packages" (file name to bytes).
 */
public final class StartActions {
	private StartActions() {
	}

	public static void install() {
		Backend.on("system.php?action=get_init", r -> { // the size of the package published, as the upgrade dialogs show it
			byte[] apk = packages().get("college.apk");
			int n = apk == null ? 0 : apk.length;
			return AccountActions.ok(init().put("package_filesize", n < 1024 ? n + "B" : n < 1 << 20 ? n / 1024 + "KB" : n / (1 << 20) + "MB"));
		});
		Backend.on("system_service.php?action=get_workgroup_list", r -> {
			Map<String, String> me = AccountActions.byToken(r);
			if (me == null) {
				return AccountActions.expired();
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, List<String>> members : members().entrySet()) {
				Map<String, String> group = groups().get(members.getKey());
				if (group != null && members.getValue().contains(me.get("id"))) {
					JSONObject o = new JSONObject(group);
					list.put(o.put("id", members.getKey()));
				}
			}
			return AccountActions.ok(list);
		});
		Backend.on("system_service.php?action=get_alluser", r -> {
			Map<String, String> me = AccountActions.byToken(r);
			if (me == null) {
				return AccountActions.expired();
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, List<String>> members : members().entrySet()) {
				if (members.getValue().contains(me.get("id"))) {
					for (String uid : members.getValue()) {
						Map<String, String> u = AccountActions.users().get(uid);
						if (u != null) {
							list.put(AccountActions.user(u).put("uid", uid).put("workgroup_id", members.getKey()).put("is_activated", "1"));
						}
					}
				}
			}
			return AccountActions.ok(list);
		});
		// the information stream's channels the start stores (Backend.state "start.channels", none until one is put there)
		Backend.on("/flow/index/channelLists", r -> Backend.json("errcode", 0, "data",
				new JSONArray((List<?>) Backend.state.computeIfAbsent("start.channels", k -> new java.util.ArrayList<JSONObject>()))));
		Backend.on("/download", r -> {
			byte[] apk = packages().get(r.get("file"));
			return apk != null ? apk : AccountActions.fail("没有这个安装包", 0);
		});
	}

	/** The system settings the stand-in answers; changed in place by tests and the driver. */
	public static synchronized JSONObject init() throws Exception {
		JSONObject init = (JSONObject) Backend.state.get("start.init");
		if (init == null) {
			JSONArray periods = new JSONArray().put(new JSONObject().put("period_name", "每天").put("period_val", "1"))
					.put(new JSONObject().put("period_name", "每周").put("period_val", "7"));
			init = new JSONObject()
					.put("sys_web_root", "http://app.example/")
					.put("sys_web_service", "http://app.example/web/webservice/")
					.put("sys_pagesize", 20)
					.put("android_version", "1.0")
					.put("android_update_url", "http://app.example/download?file=college.apk")
					.put("package_filesize", "0")
					.put("update_log", "")
					.put("sys_must_update", "0")
					.put("sys_pause_service", "0")
					.put("sys_service_phone", "400-000-1234")
					.put("sys_period_list", new JSONObject().put("do_period_tip", "").put("do_period_option", 1)
							.put("summary_period_tip", "").put("summary_period_option", 1)
							.put("do_period_list", periods).put("summary_period_list", periods));
			Backend.state.put("start.init", init);
		}
		return init;
	}

	/** The teams part's groups (id to fields) and members (group id to user ids). */
	@SuppressWarnings("unchecked")
	static Map<String, Map<String, String>> groups() {
		return (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("teams.groups", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	static Map<String, List<String>> members() {
		return (Map<String, List<String>>) Backend.state.computeIfAbsent("teams.members", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	public static Map<String, byte[]> packages() {
		return (Map<String, byte[]>) Backend.state.computeIfAbsent("start.packages", k -> new ConcurrentHashMap<String, byte[]>());
	}
}
