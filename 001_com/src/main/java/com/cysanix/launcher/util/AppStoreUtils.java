package com.cysanix.launcher.util;

import android.content.Context;

/**
 * Which store installed this app: 1 for T store, 0 for any other (Google Play).
 */
public class AppStoreUtils {
	public static final int APP_STORE_GOOGLE = 0;
	public static final int APP_STORE_TSTORE = 1;
	/** The T store app (SearchUtils.TSTOREPACKAGE). */
	private static final String TSTORE_PACKAGE = "com.skt.skaf.A000Z00040";

	public static int queryAppStoreType(Context context) {
		String installer;
		try {
			installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		} catch (IllegalArgumentException e) {
			installer = null;
		}
		return TSTORE_PACKAGE.equals(installer) ? APP_STORE_TSTORE : APP_STORE_GOOGLE;
	}
}
