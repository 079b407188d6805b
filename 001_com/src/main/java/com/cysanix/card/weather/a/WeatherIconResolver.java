package com.cysanix.card.weather.a;

import android.content.Context;

import com.cysanix.card.R;

/**
 * Icons of the weather conditions. Codes: 1 clear, 2 partly cloudy, 3 cloudy, 4 rain, 5 snow,
 * 6 thunderstorm, 7 fog. Size 2 is the mini card's icon, 5 the forecast's small icon; 0 when the
 * code has no icon.
 */
public class WeatherIconResolver {
	private static final int[] ICONS = { 0, R.drawable.yw_icon_clear, R.drawable.yw_icon_partly_cloudy,
			R.drawable.yw_icon_cloudy, R.drawable.yw_icon_rain, R.drawable.yw_icon_snow, R.drawable.yw_icon_storm,
			R.drawable.yw_icon_fog };

	public static int getIconResId(Context context, int weatherCode, int size) {
		if (weatherCode <= 0 || weatherCode >= ICONS.length) return 0;
		return ICONS[weatherCode];
	}
}
