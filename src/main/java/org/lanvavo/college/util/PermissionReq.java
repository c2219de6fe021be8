/*
 * Builder-style runtime permission check: permissions and result are set first. request then
 * checks each permission and either reports onGranted, or asks the system for the whole set and
 * reports onDenied straight away.
 */
package org.lanvavo.college.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.lanvavo.college.interface2.PermissionResult;

/**
 * 运行时权限请求: 已有全部权限时 onGranted; 否则向系统申请并 onDenied (授权后再次进入时 onGranted)
 */
public class PermissionReq {
	private static final int REQUEST_CODE = 0x7e01;
	private final Activity activity;
	private String[] permissions = new String[0];
	private PermissionResult result;

	private PermissionReq(Activity activity) {
		this.activity = activity;
	}

	public static PermissionReq with(Activity activity) {
		return new PermissionReq(activity);
	}

	public PermissionReq permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public PermissionReq result(PermissionResult result) {
		this.result = result;
		return this;
	}

	public void request() {
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
				// The system's answer reaches the activity's onRequestPermissionsResult under
				// REQUEST_CODE, not this class. Every listed permission is requested again,
				// including those already granted.
				ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
				if (result != null) {
					result.onDenied();
				}
				return;
			}
		}
		// An empty permission list reaches this point at once and counts as granted.
		if (result != null) {
			result.onGranted();
		}
	}
}
