/*
 * Asks ConnectivityManager whether an active network is connected. After release drops the
 * context, isAvailable always returns false.
 */
package com.brirobex.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 播放网络音频前查看是否有网络连接。
 */
public class NetworkChecker {
	private Context context;

	public NetworkChecker(Context context) {
		// Keeping the application context means holding this object does not keep an Activity
		// alive.
		this.context = context.getApplicationContext();
	}

	public boolean isAvailable() {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void release() {
		context = null;
	}
}
