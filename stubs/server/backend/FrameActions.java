package backend;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in actions of part "frame": file upload through HttpUtil's multipart call
 * (system_service.php?action=upload_file), and the download of what was uploaded, at the URL the
 * upload answered, through xtom.frame.download.
 */
public final class FrameActions {

	private static final AtomicInteger ids = new AtomicInteger();

	private FrameActions() {
	}

	public static void install() {
		Backend.on("system_service.php?action=upload_file", FrameActions::uploadFile);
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
