/*
 * Detects the phone's system build by reading system properties through reflection on
 * android.os.SystemProperties. Two checks use Build.DISPLAY or Build.MANUFACTURER instead.
 */
package org.lanvavo.college.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 判断手机系统 (MIUI、EMUI、Flyme、Smartisan)
 */
public class UICheckMethod {
	private static String prop(String key) {
		try {
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, "");
		} catch (Exception e) {
			// Any reflection failure yields an empty string, which every property check treats as
			// no match.
			return "";
		}
	}

	public static boolean isMIUI() {
		return prop("ro.miui.ui.version.name").length() > 0;
	}

	public static boolean isEMUI() {
		return prop("ro.build.version.emui").length() > 0;
	}

	public static boolean isFlyme() {
		return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
	}

	public static boolean isMeizuFlymeOS() {
		return prop("ro.build.display.id").toLowerCase().contains("flyme") || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isSmartisan() {
		return prop("ro.smartisan.version").length() > 0;
	}
}
