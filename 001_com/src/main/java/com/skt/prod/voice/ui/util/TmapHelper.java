/*
 * Finds which of the navigation app's package names is installed, checks its version code against
 * the minimum, and opens the store page for it.
 */
package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.skt.prod.voice.engine.Constants;

/**
 * Finds the installed navigation app among its package names.
 */
public class TmapHelper {

	/** The first installed package of the list, or null. */
	public static String isInstalled(Context context, String[] packageNames) {
		PackageManager pm = context.getPackageManager();
		// The list is checked in order, so the earliest installed name wins when several are
		// present.
		for (String pkg : packageNames) {
			try {
				pm.getPackageInfo(pkg, 0);
				return pkg;
			} catch (PackageManager.NameNotFoundException e) {
				// next
			}
		}
		return null;
	}

	public static boolean needTmapUpdate(Context context) {
		String pkg = isInstalled(context, Constants.TMAP_PKG_NAMES);
		// With no package installed, no update is reported, even though the app is absent.
		if (pkg == null) return false;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
			// For example, version code 10 against a minimum of 11 gives true.
			return info.versionCode < Constants.TMAP_MINUMUM_VERSION;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void requestInstallTmap(Context context) {
		// Always opens the first name in the list. If no app takes the market link, checkRunIntent
		// logs it and nothing opens.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.TMAP_PKG_NAMES[0]));
		BroadcastHelper.checkRunIntent(context, intent);
	}
}
