/*
 * Reads the current resource configuration to report the screen size class and the orientation.
 */
package com.cysanix.launcher.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

	public static boolean isScreenLarge(Context context) {
		// The mask keeps only the size bits; both LARGE and XLARGE count as large.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	public static boolean isScreenLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
