/*
 * Runs requests through TaskExecutor against the Backend, which is started once for the class. The
 * executor's callback appends event names, in order, to events and stores the parsed result.
 * waitFor pumps the main looper until the executor is idle and a post event has arrived. The tests
 * cover the success order, retries on a throwing handler, a failure on a non-JSON reply, answers
 * served from cache when a call fails or the device is offline, the immediate failure with no
 * network, and a download through DownloadManager reporting message codes to a handler.
 */
package org.lanvavo.college.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.MResult;
import org.lanvavo.college.entity.UpImages;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import xtom.frame.NetConfig;
import xtom.frame.download.DownloadManager;
import xtom.frame.download.DownloadTask;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.http.TaskExecutor;
import xtom.frame.util.FileUtil;
import xtom.frame.util.Prefs;

/**
 * A server call as every screen makes it (HttpRequest -> TaskExecutor -> HttpUtil -> parse ->
 * callback on the main thread), its failure, retry, cache and no-network paths, and a download
 * through xtom.frame.download of what the stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerCallTest {

	/**
	 * Every request URL is ROOT plus the path that Backend.on registers, for example
	 * system_service.php?action=frame_broken.
	 */
	private static final String ROOT = "http://app.example/web/webservice/";
	private Context app;
	/**
	 * JUnit creates a new instance for each test, so events and result start empty in every test.
	 */
	private final List<String> events = new ArrayList<>();
	private Object result;

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LitePal.initialize(app);
	}

	private TaskExecutor executor() {
		TaskExecutor executor = new TaskExecutor(app);
		// Records pre, post and success, and records a failure as "failed" followed by its cause
		// code, so a whole run can be compared as one string.
		executor.setCallback(new TaskExecutor.TaskCallback() {
			public void onPreExecute(TaskExecutor e, HttpRequest task) {
				events.add("pre");
			}

			public void onPostExecute(TaskExecutor e, HttpRequest task) {
				events.add("post");
			}

			public void onExecuteSuccess(TaskExecutor e, HttpRequest task, Object r) {
				events.add("success");
				result = r;
			}

			public void onExecuteFailed(TaskExecutor e, HttpRequest task, int cause) {
				events.add("failed " + cause);
			}
		});
		return executor;
	}

	private void waitFor(TaskExecutor executor) throws InterruptedException {
		// Waits up to 1000 rounds of 10 ms, about ten seconds. It stops only when the executor is
		// idle and a post event has been recorded.
		for (int i = 0; i < 1000 && !(executor.isIdle() && events.contains("post")); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static HttpRequest call(String action, HashMap<String, String> params) {
		// The request id is 1, and parse returns the answer string; optString gives an empty
		// string if answer is missing.
		return new HttpRequest(1, ROOT + "system_service.php?action=" + action, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return json.optString("answer");
			}
		};
	}

	@Test
	public void uploadIsSentParsedAndHandedBackOnTheMainThread() throws Exception {
		File file = new File(app.getCacheDir(), "note.txt");
		Files.write(file.toPath(), "a note".getBytes("UTF-8"));
		HashMap<String, String> files = new HashMap<>();
		files.put("temp_file", file.getPath());
		HashMap<String, String> params = new HashMap<>();
		params.put("keytype", "4");
		TaskExecutor executor = executor();
		// Sends the file under the temp_file key along with keytype 4. The reply is parsed into an
		// MResult whose inner parse builds one UpImages per item.
		executor.execute2(new HttpRequest(9, ROOT + "system_service.php?action=upload_file", params, files) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<UpImages>(json) {
					@Override
					public UpImages parse(JSONObject json) throws RequestException {
						return new UpImages(json);
					}
				};
			}
		});
		waitFor(executor);

		assertEquals("[pre, success, post]", events.toString());
		@SuppressWarnings("unchecked")
		String url = ((MResult<UpImages>) result).getObjects().get(0).getimgurl();
		// The returned image URL must end with the uploaded file's name.
		assertTrue(url, url.endsWith("/note.txt"));
	}

	@Test
	public void failedCallIsTriedRetryTimesThenReported() throws Exception {
		final AtomicInteger tries = new AtomicInteger();
		// The handler throws on every call, so every try fails. The try count must equal
		// NetConfig.retryTimes, and only one failure, with cause -2, is reported.
		Backend.on("system_service.php?action=frame_broken", r -> {
			tries.incrementAndGet();
			throw new IllegalStateException("down");
		});
		TaskExecutor executor = executor();
		executor.execute2(call("frame_broken", new HashMap<String, String>()));
		waitFor(executor);

		assertEquals(NetConfig.retryTimes, tries.get());
		assertEquals("[pre, failed -2, post]", events.toString());
	}

	@Test
	public void answerThatIsNotJsonIsAParseFailure() throws Exception {
		// A reply that is not JSON is reported with cause -3.
		Backend.on("system_service.php?action=frame_text", r -> "not json");
		TaskExecutor executor = executor();
		executor.execute2(call("frame_text", new HashMap<String, String>()));
		waitFor(executor);

		assertEquals("[pre, failed -3, post]", events.toString());
	}

	@Test
	public void cachedAnswerServesAFailedCallAndAnOfflineOne() throws Exception {
		// Sets the current user id in Prefs before the first call.
		Prefs.putString(app, "now_user_id", "u1");
		final AtomicInteger calls = new AtomicInteger();
		// Only the first call gets an answer, which echoes q; every later call throws. A success
		// on the second call can therefore only come from the cached first answer.
		Backend.on("system_service.php?action=frame_flaky", r -> {
			if (calls.incrementAndGet() > 1) {
				throw new IllegalStateException("down");
			}
			return "{\"answer\":\"" + r.get("q") + "\"}";
		});
		HashMap<String, String> params = new HashMap<>();
		params.put("q", "first");
		TaskExecutor executor = executor();
		executor.execute2(call("frame_flaky", params));
		waitFor(executor);
		// Clearing events between calls lets each assertion see only the latest call.
		events.clear();
		executor.execute2(call("frame_flaky", params));
		waitFor(executor);
		assertEquals("[pre, success, post]", events.toString());
		assertEquals("first", result);

		events.clear();
		result = null;
		// With no active network info the device looks offline. A new params map with equal
		// content still gets the cached "first", so the cache matches on contents, not on the map
		// object.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HashMap<String, String> again = new HashMap<>();
		again.put("q", "first");
		executor.execute2(call("frame_flaky", again));
		waitFor(executor);
		assertEquals("[pre, success, post]", events.toString());
		assertEquals("first", result);
	}

	@Test
	public void withoutNetworkAnUncachedCallFailsAtOnce() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		TaskExecutor executor = executor();
		executor.execute2(call("frame_never", new HashMap<String, String>()));

		// No waitFor is needed: the failure is reported at once, post comes before "failed -4",
		// and pre is never sent.
		assertEquals("[post, failed -4]", events.toString());
	}

	@Test
	public void downloadFetchesTheFileOnceWithProgress() throws Exception {
		File file = new File(app.getCacheDir(), "report.pdf");
		// Fills 10000 bytes with a repeating 0 to 255 pattern, so the byte-for-byte comparison
		// below catches truncation or reordering.
		byte[] bytes = new byte[10000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(file.toPath(), bytes);
		HashMap<String, String> files = new HashMap<>();
		files.put("temp_file", file.getPath());
		// Uploads directly through HttpUtil.uploadJson and takes the file URL from infor[0].image
		// in the reply.
		String url = HttpUtil.uploadJson(ROOT + "system_service.php?action=upload_file", files, null, "UTF-8")
				.getJSONArray("infor").getJSONObject(0).getString("image");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final List<Integer> messages = new ArrayList<>();
		// Records only msg.what; the test expects at least one 0 during the download and a final
		// 1.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		DownloadManager manager = new DownloadManager(activity);
		manager.addTask(new DownloadTask(new URL(url), "report.pdf", activity, handler));
		for (int i = 0; i < 500 && !messages.contains(1); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(messages.toString(), messages.contains(0));
		assertEquals(1, (int) messages.get(messages.size() - 1));
		// The file is saved under FileUtil.getFileDir(activity) with the given name and must match
		// the uploaded bytes exactly.
		assertArrayEquals(bytes, Files.readAllBytes(new File(FileUtil.getFileDir(activity), "report.pdf").toPath()));

		messages.clear();
		// For an unknown URL, the only message is a single 1, with no 0 before it.
		manager.addTask(new DownloadTask(new URL(url + "-gone"), "report.pdf", activity, handler));
		for (int i = 0; i < 500 && messages.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[1]", messages.toString());
		manager.cancel();
	}
}
