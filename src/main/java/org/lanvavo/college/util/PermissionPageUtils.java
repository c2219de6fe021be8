/*
 * Opens the system app details page for this app's own package, where the user can change its
 * permissions.
 */
package org.lanvavo.college.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的权限设置页 (系统的应用详情页)
 */
public class PermissionPageUtils {
	private final Context context;

	private PermissionPageUtils(Context context) {
		this.context = context;
	}

	public static PermissionPageUtils getInstance(Context context) {
		return new PermissionPageUtils(context);
	}

	public void jumpPermissionPage() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
		// This flag lets the call work when context is not an Activity, such as an application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
