/*
 * Answers whether a package is installed by asking the package manager for its info.
 */
package com.cysanix.card.app;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an app package is installed.
 */
public class AppPackageChecker {
	public static boolean isPackageInstalled(Context context, String packageName) {
		// Null or empty input returns false without any lookup.
		if (context == null || packageName == null || packageName.length() == 0) return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
