/*
 * Reads a ROM version name by reflecting on the hidden SystemProperties class; any failure, or a
 * missing property, yields an empty string.
 */
package org.lanvavo.college;

import java.lang.reflect.Method;

/**
 * 系统 ROM 信息
 */
public class OSUtils {
	/** MIUI 版本名 (如 "V10"), 不是 MIUI 时为空串 */
	public static String MIUIVersion() {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			String v = (String) get.invoke(null, "ro.miui.ui.version.name", "");
			return v == null ? "" : v;
		} catch (Exception e) {
			return "";
		}
	}
}
