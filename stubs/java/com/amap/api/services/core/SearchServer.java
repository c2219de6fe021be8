package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * How the search replacement reaches its server: a GET to the map service's REST host (answered
 * here by the backend stand-in, from the places it holds) that reads the JSON answer; an
 * asynchronous search runs on a worker thread and answers on the main thread.
 */
public final class SearchServer {
	static final String HOST = "http://restapi.amap.com";

	private SearchServer() {
	}

	/** The answer to path?name=value&..., or an AMapException when it can't be had. */
	public static JSONObject get(String path, String... params) throws AMapException {
		try {
			StringBuilder url = new StringBuilder(HOST).append(path);
			// Params are read as name and value pairs, so get("/p", "a", "1", "b", null) asks for
			// /p?a=1&b=; an odd last name that has no value is dropped.
			for (int i = 0; i + 1 < params.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject o = new JSONObject(out.toString("UTF-8"));
			if (!"1".equals(o.optString("status"))) {
				throw new AMapException(o.optString("info", "search failed"), o.optInt("infocode", 1900));
			}
			return o;
		} catch (AMapException e) {
			throw e;
		} catch (Exception e) {
			throw new AMapException(String.valueOf(e), AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
		}
	}

	/** A search's answer, handed to the main thread. */
	public interface Callback {
		void answer(JSONObject result, int code);
	}

	/** Runs the request on a worker thread; the callback hears the answer (null on error) and its code. */
	public static void async(final String path, final Callback callback, final String... params) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				int code = AMapException.CODE_AMAP_SUCCESS;
				try {
					result = get(path, params);
				} catch (AMapException e) {
					code = e.getErrorCode();
				}
				final JSONObject r = result;
				final int c = code;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.answer(r, c);
					}
				});
			}
		}, "map-search").start();
	}

	/** "longitude,latitude" as the server writes it. */
	public static LatLonPoint point(String location) {
		if (location == null || !location.contains(",")) {
			return null;
		}
		String[] p = location.split(",");
		// The server writes longitude first, so the two parts swap into LatLonPoint's
		// latitude-first order: "116.4,39.9" gives latitude 39.9 and longitude 116.4.
		return new LatLonPoint(Double.parseDouble(p[1]), Double.parseDouble(p[0]));
	}

	public static String location(LatLonPoint p) {
		return p == null ? "" : p.getLongitude() + "," + p.getLatitude();
	}
}
