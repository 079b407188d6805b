/*
 * Checks the runtime permissions the voice actions need and opens the system screen for the
 * overlay permission. checkSelfPermission is a Context call from API 23 on.
 */
package com.skt.prod.voice.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * The runtime permissions the voice actions need, and the overlay permission screen.
 */
public class PermissionUtil {
	/**
	 * Speech input, contact lookup, calling and location.
	 */
	public static final String[] REQUIRED = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	/**
	 * Counts the listed permissions not yet granted: 0 when all are held and 4 when none are.
	 */
	public static int getRequiredPermissionCount(Context context) {
		int count = 0;
		for (String permission : REQUIRED) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) count++;
		}
		return count;
	}

	public static boolean verifyPermissions(Context context, String[] permissions) {
		// An empty or null list gives false, not true. Otherwise one missing permission is enough
		// to give false.
		if (permissions == null || permissions.length == 0) return false;
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	/** Opens the overlay permission screen; its result comes back under request 200. */
	public static void requestOverlayPermission(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
		activity.startActivityForResult(intent, 200);
	}
}
