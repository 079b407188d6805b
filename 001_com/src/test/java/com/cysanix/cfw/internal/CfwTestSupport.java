package com.cysanix.cfw.internal;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Resets the framework's singletons (each test has a new application) and waits on the main looper. */
public class CfwTestSupport {
	public static void resetSingletons() throws Exception {
		String[][] singletons = { { "CardManagerProxy", "instance" }, { "CardPackageManager", "sInstance" },
				{ "CardContextManager", "sInstance" }, { "CardSettingManager", "sInstance" },
				{ "CardNetworkManager", "sInstance" }, { "CardPackageLoader", "sInstance" },
				{ "GlobalSettingManager", "sInstance" }, { "NetworkManager", "sInstance" },
				{ "UpdateManager", "sInstance" }, { "TaskManager", "sInstance" }, { "FontManager", "sInstance" } };
		for (String[] s : singletons) {
			java.lang.reflect.Field f = Class.forName("com.cysanix.cfw.internal." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	public interface Condition {
		boolean met();
	}

	/** Runs main-looper tasks until the condition holds (at most 10 s). */
	public static boolean await(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) return true;
			Thread.sleep(20);
		}
		return false;
	}
}
