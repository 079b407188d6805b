/*
 * Small helpers for the weather screens: status bar color through UiUtils, the device language,
 * and a non-empty string check.
 */
package com.cysanix.card.weather.util;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

public class CardUtil {
	public static void applyTitleColor(Activity activity, int color) {
		UiUtils.setTitleColor(activity, color);
	}

	/** The device language, e.g. "ko". */
	public static String getLanguage(Context context) {
		// Ignores the context and reads the default locale on every call.
		return Locale.getDefault().getLanguage();
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
