/*
 * Hands the network availability question to the shared network utility.
 */
package com.cysanix.card.fortuneint.common;

import android.content.Context;

import com.cysanix.card.huffpostcard.util.NetworkUtils;

public class NetworkChecker {
	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
