/*
 * Gives UTF-8 for query encoding, and sends broadcasts that carry only the action, with no package
 * set.
 */
package com.cysanix.card.weather.data;

import android.content.Context;
import android.content.Intent;

public class CommonUtils {
	/** The encoding of search queries. */
	public static String getEncoding() {
		return "UTF-8";
	}

	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}
}
