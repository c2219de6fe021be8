package backend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in actions of part "frame": file upload through HttpUtil's multipart call
 * (system_service.php?action=upload_file), and the download of what was uploaded, at the URL the
 * upload answered, through xtom.frame.download; and token refresh (webservice.php?a=get_token): a
 * signed-in user's name and password (or, for login_type 4, the rand_password of an SMS sign-in) get
 * a new token, and the old one is no longer taken.
 */
public final class FrameActions {

	private static final AtomicInteger ids = new AtomicInteger();

	private FrameActions() {
	}

	public static void install() {
		Backend.on("system_service.php?action=upload_file", FrameActions::uploadFile);
		AccountActions.ws("get_token", FrameActions::getToken);
	}

	private static Object getToken(Backend.Request request) throws Exception {
		String name = String.valueOf(request.get("username"));
		String key = "4".equals(request.get("login_type")) ? "rand_password" : "password";
		for (Map<String, String> u : AccountActions.users().values()) {
			if ((name.equals(u.get("mobile")) || name.equals(u.get("username"))) && u.get(key) != null
					&& !u.get(key).isEmpty() && u.get(key).equals(request.get("password"))) {
				AccountActions.tokens().remove(u.get("token"));
				String token = UUID.randomUUID().toString();
				u.put("token", token);
				AccountActions.tokens().put(token, u.get("id"));
				return AccountActions.ok(new JSONObject().put("uid", u.get("id")).put("token", token));
			}
		}
		return AccountActions.fail("用户名或密码错误", 0);
	}

	/** Keeps each uploaded file and answers, per file, the URL it is downloaded from. */
	private static Object uploadFile(Backend.Request request) throws Exception {
		JSONArray infor = new JSONArray();
		for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
			String name = request.fileNames.get(file.getKey());
			String path = "/upload/" + ids.incrementAndGet() + "/" + name.substring(name.lastIndexOf('/') + 1);
			final byte[] bytes = file.getValue();
			Backend.on(path, r -> bytes);
			String url = "http://" + request.host + path;
			infor.put(new JSONObject().put("id", String.valueOf(ids.get())).put("image", url)
					.put("image_large", url).put("width", "0").put("height", "0"));
		}
		return new JSONObject().put("status", 1).put("msg", "").put("infor", infor).toString();
	}
}
