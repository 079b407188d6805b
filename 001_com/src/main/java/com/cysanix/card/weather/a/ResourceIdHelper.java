package com.cysanix.card.weather.a;

import android.content.Context;

/**
 * Ids of numbered views such as tv_minicard_week_1.
 */
public class ResourceIdHelper {
	public static int getIdentifier(Context context, String prefix, int number) {
		return context.getResources().getIdentifier(prefix + number, "id", context.getPackageName());
	}
}
