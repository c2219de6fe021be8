package backend;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the cloud file storage (OSS), which can't be had here, and the app server's side of it: the
 * temporary credentials (system_service.php?action=get_sts_detail, for a signed-in user's user_secret), the
 * bucket's host (put, append, get, delete of objects, kept as files in a folder on this machine, and the upload
 * callback the bucket makes to the app server), the files host that serves the same objects over http, and the
 * group files the callback records (get_all_objects_list, remove_workgroup_file). Kept in Backend.state:
 * "outside.oss.dir" (the folder), "outside.oss.tokens" (security tokens issued), "outside.groupfiles".
 */
public final class OutsideActions {
	static final String BUCKET = "dx-dingding";
	static final String BUCKET_HOST = BUCKET + ".oss-cn-hangzhou.aliyuncs.com";
	static final String FILES_HOST = "files.example";

	private OutsideActions() {
	}

	/** The address at which the files host serves what was uploaded under this storage key. */
	static String fileAddress(String key) {
		return "http://" + FILES_HOST + "/" + key;
	}

	public static void install() {
		Backend.on("system_service.php?action=get_sts_detail", r -> {
			Map<String, String> me = null;
			for (Map<String, String> u : AccountActions.users().values()) {
				if (r.get("user_secret") != null && r.get("user_secret").equals(u.get("user_secret"))) {
					me = u;
				}
			}
			if (me == null) {
				return AccountActions.fail("请先登录", 0);
			}
			String token = UUID.randomUUID().toString();
			tokens().put(token, String.valueOf(me.get("id")));
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			// AccessKeySecret and SecurityToken are the same random value and AccessKeyId is built
			// from the user id, whereas STS issues three separate values; the bucket here only
			// looks the security token up in tokens().
			JSONObject creds = new JSONObject().put("AccessKeyId", "STS." + me.get("id")).put("AccessKeySecret", token)
					.put("SecurityToken", token).put("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
			return AccountActions.ok(new JSONArray().put(new JSONObject().put("Credentials", creds)));
		});
		Backend.on(BUCKET_HOST, OutsideActions::bucket);
		Backend.on(FILES_HOST, r -> {
			File f = object(r.path.substring(1));
			return f.isFile() ? Files.readAllBytes(f.toPath()) : error(r, 404, "NoSuchKey", "The specified key does not exist.");
		});
		Backend.on("system_service.php?action=upload_callback", r -> {
			JSONObject file = new JSONObject().put("file_url", r.get("object")).put("file_name", r.get("file_name"))
					.put("file_size", r.get("size")).put("uid", r.get("uid")).put("workgroup_id", r.get("workgroup_id"))
					.put("file_type", r.get("object").substring(r.get("object").lastIndexOf('.') + 1))
					.put("upload_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			Map<String, String> u = AccountActions.users().get(r.get("uid"));
			file.put("nickname", u == null ? "" : u.get("nickname"));
			groupFiles().add(file);
			return AccountActions.ok();
		});
		Backend.on("system_service.php?action=get_all_objects_list", r -> {
			if (AccountActions.byToken(r) == null) {
				return AccountActions.expired();
			}
			JSONArray list = new JSONArray();
			for (JSONObject f : groupFiles()) {
				if (f.getString("workgroup_id").equals(r.get("workgroup_id"))) {
					list.put(f);
				}
			}
			return AccountActions.ok(list);
		});
		Backend.on("system_service.php?action=remove_workgroup_file", r -> {
			if (AccountActions.byToken(r) == null) {
				return AccountActions.expired();
			}
			for (Iterator<JSONObject> it = groupFiles().iterator(); it.hasNext(); ) {
				JSONObject f = it.next();
				if (f.getString("workgroup_id").equals(r.get("workgroup_id")) && f.getString("file_url").equals(r.get("file_url"))) {
					groupFiles().remove(f);
					object(r.get("file_url")).delete();
				}
			}
			return AccountActions.ok();
		});
	}

	/** The bucket: PUT stores an object (then makes the upload callback), POST ?append adds at its length, GET and DELETE. */
	private static Object bucket(Backend.Request r) throws Exception {
		String key = java.net.URLDecoder.decode(r.path.substring(1), "UTF-8");
		File f = object(key);
		r.answerHeaders.put("x-oss-request-id", UUID.randomUUID().toString());
		if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
			return f.isFile() ? Files.readAllBytes(f.toPath()) : error(r, 404, "NoSuchKey", "The specified key does not exist.");
		}
		// Only the presence of an Authorization header and a security token issued by
		// get_sts_detail are checked here, and the signature in that header is never verified,
		// whereas OSS refuses a request whose signature does not match with SignatureDoesNotMatch.
		String auth = r.headers.get("authorization");
		if (auth == null || !tokens().containsKey(String.valueOf(r.headers.get("x-oss-security-token")))) {
			return error(r, 403, "InvalidAccessKeyId", "The security token you provided is invalid.");
		}
		if ("DELETE".equals(r.method)) {
			f.delete();
			r.status = 204;
			return new byte[0];
		}
		f.getParentFile().mkdirs();
		if (r.params.containsKey("append")) {
			long length = f.isFile() ? f.length() : 0;
			if (Long.parseLong(r.get("position")) != length) {
				r.answerHeaders.put("x-oss-next-append-position", String.valueOf(length));
				return error(r, 409, "PositionNotEqualToLength", "Position is not equal to file length");
			}
			Files.write(f.toPath(), r.body, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
			r.answerHeaders.put("x-oss-next-append-position", String.valueOf(f.length()));
			return new byte[0];
		}
		Files.write(f.toPath(), r.body);
		String etag = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(r.body)));
		r.answerHeaders.put("ETag", "\"" + etag + "\"");
		String callback = r.headers.get("x-oss-callback");
		if (callback == null) {
			return new byte[0];
		}
		// the bucket posts the callback body, its ${...} filled in, to the app server's callback URL
		JSONObject cb = new JSONObject(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8));
		String vars = r.headers.get("x-oss-callback-var");
		JSONObject x = vars == null ? new JSONObject() : new JSONObject(new String(Base64.getDecoder().decode(vars), StandardCharsets.UTF_8));
		String body = cb.getString("callbackBody").replace("${bucket}", BUCKET).replace("${object}", enc(key))
				.replace("${etag}", etag).replace("${size}", String.valueOf(r.body.length))
				.replace("${mimeType}", enc(String.valueOf(r.headers.get("content-type"))));
		for (Iterator<String> it = x.keys(); it.hasNext(); ) {
			String name = it.next();
			body = body.replace("${" + name + "}", enc(x.getString(name)));
		}
		// The callback is not sent over HTTP here: the host and path of callbackUrl pick a handler
		// registered with Backend, which runs at once in this thread, and the body is only parsed
		// as form fields, whereas OSS makes an HTTP POST to callbackUrl and also sends a JSON body
		// when callbackBodyType asks for one.
		java.net.URI url = new java.net.URI(cb.getString("callbackUrl"));
		Backend.Request call = new Backend.Request();
		call.method = "POST";
		call.host = url.getHost();
		call.path = url.getPath();
		for (String q : (url.getRawQuery() + "&" + body).split("&")) {
			int i = q.indexOf('=');
			if (i > 0) {
				call.params.put(java.net.URLDecoder.decode(q.substring(0, i), "UTF-8"), java.net.URLDecoder.decode(q.substring(i + 1), "UTF-8"));
			}
		}
		call.action = call.params.get("action");
		Backend.Action a = Backend.find(call);
		if (a == null) {
			return error(r, 203, "CallbackFailed", "Error status : 404.");
		}
		r.answerHeaders.put("Content-Type", "application/json");
		return String.valueOf(a.handle(call));
	}

	private static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	private static String error(Backend.Request r, int status, String code, String message) {
		r.status = status;
		r.answerHeaders.put("Content-Type", "application/xml");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><RequestId>" + r.answerHeaders.get("x-oss-request-id") + "</RequestId><HostId>" + BUCKET_HOST
				+ "</HostId></Error>";
	}

	/** The file that holds an object, in the stand-in's storage folder. */
	public static File object(String key) throws Exception {
		File dir = (File) Backend.state.computeIfAbsent("outside.oss.dir", k -> {
			try {
				return Files.createTempDirectory("oss").toFile();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		});
		return new File(dir, key);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> tokens() {
		return (Map<String, String>) Backend.state.computeIfAbsent("outside.oss.tokens", k -> new ConcurrentHashMap<String, String>());
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> groupFiles() {
		return (List<JSONObject>) Backend.state.computeIfAbsent("outside.groupfiles", k -> new CopyOnWriteArrayList<JSONObject>());
	}
}
