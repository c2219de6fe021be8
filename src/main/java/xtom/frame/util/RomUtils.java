/*
 * Reads one system property through the hidden SystemProperties class by reflection, and returns
 * "" when the property is absent or can't be read.
 */
package xtom.frame.util;

import java.lang.reflect.Method;

/** Which system build the device runs. */
public class RomUtils {

	/** MIUI's version name such as "V8", or "" on other systems. */
	public static String getMiuiVersion() {
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			Method get = properties.getMethod("get", String.class, String.class);
			return (String) get.invoke(null, "ro.miui.ui.version.name", "");
		} catch (Exception e) {
			return "";
		}
	}
}
