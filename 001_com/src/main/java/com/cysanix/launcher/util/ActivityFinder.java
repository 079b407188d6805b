/*
 * Finds a package's launcher activities through PackageManager and checks whether a component's
 * class name appears in such a list; the list from findActivitiesForPackage can be passed straight
 * to findActivity.
 */
package com.cysanix.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityFinder {

	public static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);

		// Flags 0 adds no extra match filters; a null result becomes an empty list, so callers can
		// always iterate without a null check.
		final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
		return apps != null ? apps : new ArrayList<ResolveInfo>();
	}

	/**
	 * Returns true if activity defined by 'name' exists in package represented
	 * by 'components'
	 */
	public static boolean findActivity(List<ResolveInfo> components, ComponentName name) {
		String className = name.getClassName();

		for (ResolveInfo info : components) {
			if (info.activityInfo.name.equals(className)) {
				return true;
			}
		}

		return false;
	}
}
