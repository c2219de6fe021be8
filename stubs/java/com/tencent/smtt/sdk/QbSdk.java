package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

/**
 * Plain stand-in for the X5 SDK's set-up (not served): there is no X5 core here, so the system web
 * view is used and the view init reports that X5 did not load.
 */
public class QbSdk {
	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished(boolean x5Loaded);
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		if (callback != null) {
			callback.onCoreInitFinished();
			callback.onViewInitFinished(false);
		}
	}

	public static void initTbsSettings(Map<String, Object> settings) {
	}
}
