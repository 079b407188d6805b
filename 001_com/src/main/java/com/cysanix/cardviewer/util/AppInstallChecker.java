package com.cysanix.cardviewer.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.controller.PageController;

/**
 * Whether an app is installed, and whether the installed one is older than a given version.
 */
public class AppInstallChecker {
	public static final int NOT_INSTALLED = 0;
	public static final int INSTALLED = 1;
	public static final int UPDATABLE = 2;

	public static boolean isInstalled(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	/** NOT_INSTALLED, UPDATABLE when the installed version code is below versionCode, else INSTALLED. */
	public static int getInstallStatus(Context context, String packageName, int versionCode) {
		PackageInfo info = getPackageInfo(context, packageName);
		if (info == null) {
			return NOT_INSTALLED;
		}
		return info.versionCode < versionCode ? UPDATABLE : INSTALLED;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The name of the store the viewer links to, as the member server keeps it. */
	public static String getStore(Activity activity) {
		CardViewerOperator operator = PageController.getInstance().getCardViewerOperator();
		return (operator != null ? operator.getStoreType() : StoreType.GOOGLE).name();
	}
}
