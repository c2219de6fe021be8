/*
 * Reads the installed version name from the package manager, makes names for new files from the
 * clock plus a random part, and formats second counts as minutes and seconds. Every file-name
 * method gives the same form.
 */
package xtom.frame.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** The app's version, and names for new files. */
public class AppInfoUtil {

	/** The versionName of the manifest. */
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
		return getVersionName(context);
	}

	/** A name no other file has: the time to the millisecond and a random part. */
	public static String getUniqueName() {
		// Gives 17 time digits, "_" and the first 8 hex characters of a random UUID, 26 characters
		// in all; the UUID part tells apart two calls made in the same millisecond.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + "_"
				+ UUID.randomUUID().toString().substring(0, 8);
	}

	public static String getUniqueFileName() {
		return getUniqueName();
	}

	public static String getFileName() {
		return getUniqueName();
	}

	public static String newFileName() {
		return getUniqueName();
	}

	public static String createFileName() {
		return getUniqueName();
	}

	/** Seconds as "mm:ss", e.g. 75 gives "01:15". */
	public static String formatDuration(int seconds) {
		// Hours are not split out: 3725 seconds gives "62:05".
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
