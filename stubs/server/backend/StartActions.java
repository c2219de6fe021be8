package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start part's actions of the backend stand-in: the system settings (system.php?action=get_init), whose
 * roots lead back to this stand-in, and the installation package that the upgrade check downloads. The settings live in Backend.state "start.init"
 * (a test or the driver may raise android_version or set sys_must_update / sys_pause_service); packages in
 * "start.packages" (file name to bytes).
 */
public final class StartActions {
	private StartActions() {
	}

	public static void install() {
		Backend.on("system.php?action=get_init", r -> AccountActions.ok(init()));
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
					.put("sys_service_phone", "")
					.put("sys_period_list", new JSONObject().put("do_period_tip", "").put("do_period_option", 1)
							.put("summary_period_tip", "").put("summary_period_option", 1)
							.put("do_period_list", periods).put("summary_period_list", periods));
			Backend.state.put("start.init", init);
		}
		return init;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, byte[]> packages() {
		return (Map<String, byte[]>) Backend.state.computeIfAbsent("start.packages", k -> new ConcurrentHashMap<String, byte[]>());
	}
}
