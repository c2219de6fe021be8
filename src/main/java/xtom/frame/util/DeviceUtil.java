/*
 * Gives the id, serial and model the server is sent; the id and the serial are one value, made at
 * first use and kept in Prefs.
 */
package xtom.frame.util;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

/** What the server is told about this device. */
public class DeviceUtil {

	/** An id made once for this install and kept in Prefs. */
	public static String getDeviceId(Context context) {
		String id = Prefs.getString(context, "xtom_device_id");
		// Prefs reads an unsaved key as "", so this branch runs once per install, or again after
		// the key is cleared.
		if ("".equals(id)) {
			id = UUID.randomUUID().toString();
			Prefs.putString(context, "xtom_device_id", id);
		}
		return id;
	}

	public static String getDeviceSn(Context context) {
		return getDeviceId(context);
	}

	public static String getDeviceModel(Context context) {
		return Build.MODEL;
	}
}
