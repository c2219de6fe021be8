package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Umeng's analytics agent (an analytics service, which can't be had here). The served
 * 8.0.0 lacks openActivityDurationTrack, and 7.5.4, which has it, fails bytecode verification once
 * Robolectric instruments it; so the events and page views the app reports go nowhere.
 */
public class MobclickAgent {
	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
	}
}
