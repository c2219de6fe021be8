/*
 * Sets up what every attendance test needs: a user who exists on Backend with a token, an
 * application that holds that user and the init info fetched over HTTP, a fixed map position and
 * the location permissions. in() must run before any activity is built, and nowhere() afterwards,
 * because system properties outlive a test. The two helpers talk to the same Backend the app uses:
 * one posts forms to it, the other waits for conditions while turning the main looper.
 */
package org.lanvavo.college.attendance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;

import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import backend.AccountActions;
import backend.Backend;

/** What the attendance tests share: a user of the backend stand-in signed in, at the office park, and a wait. */
final class Signed {
	private Signed() {
	}

	@SuppressWarnings("unchecked")
	static DingdingApplication in(String id, String nickname) throws Exception {
		// Backend must be running before the init URL is opened below, since that fetch is served
		// by it.
		Backend.start();
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", id);
		u.put("nickname", nickname);
		AccountActions.users().put(id, u);
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t" + id, id);
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		try (InputStream in = new URL("http://app.example/web/webservice/system.php?action=get_init").openStream();
				Scanner s = new Scanner(in, "UTF-8")) {
			// With "\\A" as delimiter, next() returns the whole response body as one token.
			app.setSysInitInfo(new SysInitInfo(new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("infor")));
		}
		app.setUser(new User(new JSONObject().put("id", id).put("nickname", nickname).put("token", "t" + id).put("usercode", "10" + id)));
		// AMapLocationClient reads these properties as the device position, which puts every
		// signed-in user at the same point.
		System.setProperty(AMapLocationClient.LATITUDE, "30.27415");
		System.setProperty(AMapLocationClient.LONGITUDE, "120.15505");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		return app;
	}

	/** What another device sends to the stand-in: a form posted to a URL, its JSON answer. */
	static JSONObject post(String url, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			// An empty body has no token, so next() throws rather than returning an empty object.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	static void nowhere() {
		System.clearProperty(AMapLocationClient.LATITUDE);
		System.clearProperty(AMapLocationClient.LONGITUDE);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Each round advances the main looper by 10 ms and sleeps 10 ms so that background threads
		// can run. 1500 rounds give about 15 s.
		for (int i = 0; i < 1500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// The condition is checked once more and asserted, so a timeout fails the test instead of
		// passing silently.
		assertTrue(done.call());
	}
}
