// Stand-in for Fabric (a crash reporting service's host): starting it with its kits marks it initialized.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static volatile boolean initialized;

	public static void with(Context context, Kit... kits) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
