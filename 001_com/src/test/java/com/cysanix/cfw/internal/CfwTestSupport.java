/*
 * Helpers shared by the framework tests. One clears the static instance fields of framework
 * manager classes by reflection. One fakes an installed card plug-in app in Robolectric's package
 * manager. One runs the main looper until a condition holds or ten seconds pass.
 */
package com.cysanix.cfw.internal;

import android.os.Looper;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Resets the framework's singletons (each test has a new application) and waits on the main looper. */
public class CfwTestSupport {
	public static void resetSingletons() throws Exception {
		// Each pair is a simple class name in com.cysanix.cfw.internal and the static field
		// holding its instance; a renamed class or field throws ClassNotFoundException or
		// NoSuchFieldException and fails the test at set-up.
		String[][] singletons = { { "CardManagerProxy", "instance" }, { "CardPackageManager", "sInstance" },
				{ "CardContextManager", "sInstance" }, { "CardSettingManager", "sInstance" },
				{ "CardNetworkManager", "sInstance" }, { "CardPackageLoader", "sInstance" },
				{ "GlobalSettingManager", "sInstance" }, { "NetworkManager", "sInstance" },
				{ "UpdateManager", "sInstance" }, { "TaskManager", "sInstance" }, { "FontManager", "sInstance" } };
		for (String[] s : singletons) {
			java.lang.reflect.Field f = Class.forName("com.cysanix.cfw.internal." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			// The target is null because the fields are static, and setAccessible lets the test
			// write private fields.
			f.set(null, null);
		}
	}

	/**
	 * Installs a card plug-in app into the package manager, as CardPackageManager finds one: an
	 * activity for com.cysanix.card.CARD2 and the given assets/CardPackageInfo.xml in its apk.
	 */
	public static void installCardPlugIn(String pkg, String cardPackageInfo) throws Exception {
		// The apk is a plain zip in the app's cache dir holding only the assets entry.
		java.io.File apk = new java.io.File(CFWApplication.getContext().getCacheDir(), pkg + ".apk");
		// try-with-resources closes the zip, so the entry and the central directory are on disk
		// before the asset manager opens the file.
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("assets/CardPackageInfo.xml"));
			zip.write(cardPackageInfo.getBytes("UTF-8"));
		}
		android.content.res.AssetManager assets = new android.content.res.AssetManager();
		assets.addAssetPath(apk.getPath());
		// Resources are registered for the package under ShadowPackageManager.resources, so
		// lookups of that package's assets read this apk.
		ShadowPackageManager.resources.put(pkg, new android.content.res.Resources(assets, null, null));
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		android.content.pm.ResolveInfo card = new android.content.pm.ResolveInfo();
		card.activityInfo = new android.content.pm.ActivityInfo();
		card.activityInfo.packageName = pkg;
		// The activity name is derived from the package, for example
		// com.example.clockcard.CardActivity.
		card.activityInfo.name = pkg + ".CardActivity";
		card.activityInfo.applicationInfo = info.applicationInfo;
		ShadowPackageManager pm = shadowOf(CFWApplication.getContext().getPackageManager());
		pm.installPackage(info);
		// The resolve info answers an intent carrying only the ACTION_CARD action.
		pm.addResolveInfoForIntent(new android.content.Intent(CardPackageManager.ACTION_CARD), card);
	}

	public interface Condition {
		boolean met();
	}

	/** Runs main-looper tasks until the condition holds (at most 10 s). */
	public static boolean await(Condition condition) throws InterruptedException {
		// The deadline is 10 000 ms from now. Each pass runs the queued main-looper tasks, checks
		// the condition, then sleeps 20 ms so background threads can post, which gives at most
		// about 500 passes.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) return true;
			Thread.sleep(20);
		}
		// Returns false on timeout; callers assert on the result.
		return false;
	}
}
