/*
 * Keeps one process-wide set of thumbnail paths that were shown, each listed once in the order
 * first added, and empties it on release.
 */
package com.brirobex.photopicker.util;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 视频选择页显示过的缩略图路径登记表; 页面关闭时释放。
 */
public class ThumbCache {
	private static ThumbCache instance;
	private final Set<String> tracked = new LinkedHashSet<String>();

	public static void init(Context context) {
		if (instance == null) {
			instance = new ThumbCache();
		}
	}

	public static ThumbCache getInstance() {
		// Creates the instance on first use, so getInstance never returns null.
		init(null);
		return instance;
	}

	public void track(String path) {
		tracked.add(path);
	}

	public void release() {
		tracked.clear();
	}
}
