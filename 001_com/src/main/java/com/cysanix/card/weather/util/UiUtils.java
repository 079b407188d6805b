/*
 * A text check that treats whitespace-only text as empty, and status bar coloring that does
 * nothing below API 21.
 */
package com.cysanix.card.weather.util;

import android.app.Activity;
import android.os.Build;

public class UiUtils {
	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static void setTitleColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= 21) activity.getWindow().setStatusBarColor(color);
	}
}
