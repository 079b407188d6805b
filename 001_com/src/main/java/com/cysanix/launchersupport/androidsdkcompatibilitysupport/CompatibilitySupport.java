package com.cysanix.launchersupport.androidsdkcompatibilitysupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions and the special settings (draw over other apps, write settings) across
 * Android releases: before 6.0 everything in the manifest counts as granted.
 */
public class CompatibilitySupport {

	public static boolean checkPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns the permissions of the list that are not granted (empty when all are).
	 */
	public static String[] checkPermissions(Context context, String[] permissions) {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (!checkPermission(context, permission)) {
				denied.add(permission);
			}
		}
		return denied.toArray(new String[denied.size()]);
	}

	/**
	 * The answer arrives in the activity's onRequestPermissionsResult with requestCode.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public static boolean canDrawOverlays(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	/**
	 * Opens the system page for drawing over other apps; the result comes back with requestCode.
	 */
	public static void requestDrawOverlays(Activity activity, int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName())), requestCode);
		}
	}

	public static boolean canWriteSettings(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
	}

	/**
	 * Opens the system page for changing system settings; the result comes back with requestCode.
	 */
	public static void requestWriteSettings(Activity activity, int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
					Uri.parse("package:" + activity.getPackageName())), requestCode);
		}
	}
}
