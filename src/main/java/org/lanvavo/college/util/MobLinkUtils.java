/*
 * Maps an incoming link path to the activity that opens it; the only entry sends the open-web path
 * to StartActivity.
 */
package org.lanvavo.college.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.lanvavo.college.activity.StartActivity;

public class MobLinkUtils {
	/**
	 * 链接路径与要打开的页面
	 */
	public static final String OPENWEB_PATH = "/DDOpenWebView";
	public static final Map<String, Class<? extends Activity>> PATH_MAP_LOCAL = new HashMap<String, Class<? extends Activity>>();

	static {
		PATH_MAP_LOCAL.put(OPENWEB_PATH, StartActivity.class);
	}
}
