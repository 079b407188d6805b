package com.cysanix.launcher.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.robolectric.Shadows;

/** The test theme (src/test/theme, packed as /theme/testtheme.apk) on the test's package manager. */
public class ThemeTestSupport {
	public static final String THEME = "com.cysanix.testtheme";

	/** Installs the test theme's package. */
	public static PackageInfo installPackage(Context ctx) throws IOException {
		File apk = new File(ctx.getCacheDir(), "testtheme.apk");
		try (InputStream in = ThemeTestSupport.class.getResourceAsStream("/theme/testtheme.apk")) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		PackageInfo pi = new PackageInfo();
		pi.packageName = THEME;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = THEME;
		pi.applicationInfo.sourceDir = apk.getAbsolutePath();
		pi.applicationInfo.publicSourceDir = apk.getAbsolutePath();
		Shadows.shadowOf(ctx.getPackageManager()).installPackage(pi);
		return pi;
	}

	/** Installs the test theme with its THEME activity, by which the launcher finds theme packages. */
	public static void install(Context ctx) throws IOException {
		ActivityInfo ai = new ActivityInfo();
		ai.packageName = THEME;
		ai.name = THEME + ".Theme";
		ai.applicationInfo = installPackage(ctx).applicationInfo;
		Shadows.shadowOf(ctx.getPackageManager()).addOrUpdateActivity(ai);
		Shadows.shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(new ComponentName(THEME, ai.name),
				new IntentFilter(ThemeProvider.INTENT_ACTION_THEME));
	}

	/** The test theme as the controller lists it, or null. */
	static ThemeInfo find(ThemeController controller) {
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		controller.getTheme(ThemeController.THEME_TYPE_SKP, themes);
		for (ThemeInfo ti : themes) {
			if (THEME.equals(ti.packageName)) {
				return ti;
			}
		}
		return null;
	}
}
