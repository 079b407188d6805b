package com.cysanix.card.weather.c;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the weather cards: the key of the device's place settings, the refresh icon's
 * animation and the update time format.
 */
public class AppUtils {
	/** Changes when the device's time zone (and so its likely place) changes. */
	public static String getLocationKey() {
		return TimeZone.getDefault().getID();
	}

	public static void startRefreshAnimation(Drawable drawable) {
		if (drawable instanceof Animatable) ((Animatable) drawable).start();
	}

	public static void stopRefreshAnimation(Drawable drawable) {
		if (drawable instanceof Animatable) ((Animatable) drawable).stop();
	}

	/** "a h:mm" in English, "a h시 mm분" in Korean. */
	public static SimpleDateFormat getDateFormat(String language) {
		if ("ko".equals(language)) return new SimpleDateFormat("a h:mm", Locale.KOREAN);
		return new SimpleDateFormat("h:mm a", Locale.ENGLISH);
	}
}
