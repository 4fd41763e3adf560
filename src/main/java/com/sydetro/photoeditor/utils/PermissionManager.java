package com.sydetro.photoeditor.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runtime permissions: the answer to a request comes to the activity's onRequestPermissionsResult
 * with the request code.
 */
public class PermissionManager {
	/**
	 * onRequestPermissionsResult tells requests apart by these codes, so they must differ.
	 */
	public static final int WRITE_EXTERNAL_STORAGE_REQUEST = 1;
	public static final int CAMERA_REQUEST = 2;

	public static boolean checkPermission(Activity activity, String permission) {
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermission(Activity activity, String permission, int request_code) {
		activity.requestPermissions(new String[] { permission }, request_code);
	}
}
