package com.cysanix.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Held here until the core cycle joins the build; then it moves to src/test/java.
 *
 * The live background of an applied theme (test data: src/test/theme) plays behind the home
 * pages once the launcher starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBackgroundHomeTest {
	static final String THEME = "com.cysanix.testtheme";

	@Test
	public void appliedLiveThemePlaysBehindThePages() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File apk = new File(ctx.getCacheDir(), "testtheme.apk");
		try (InputStream in = getClass().getResourceAsStream("/theme/testtheme.apk")) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		PackageInfo pi = new PackageInfo();
		pi.packageName = THEME;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = THEME;
		pi.applicationInfo.sourceDir = apk.getAbsolutePath();
		pi.applicationInfo.publicSourceDir = apk.getAbsolutePath();
		ActivityInfo ai = new ActivityInfo();
		ai.packageName = THEME;
		ai.name = THEME + ".Theme";
		ai.applicationInfo = pi.applicationInfo;
		Shadows.shadowOf(ctx.getPackageManager()).installPackage(pi);
		Shadows.shadowOf(ctx.getPackageManager()).addOrUpdateActivity(ai);
		Shadows.shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(new ComponentName(THEME, ai.name),
				new IntentFilter(ThemeProvider.INTENT_ACTION_THEME));

		LauncherApp.setApplicationContext(ctx);
		ThemeController controller = LauncherApp.getInstance().getResourceManager().getThemeManager();
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		controller.getTheme(ThemeController.THEME_TYPE_SKP, themes);
		ThemeInfo theme = null;
		for (ThemeInfo ti : themes) {
			if (THEME.equals(ti.packageName)) {
				theme = ti;
			}
		}
		assertNotNull(theme);
		assertTrue(controller.applyTheme(theme, ThemeController.FLAG_TARGET_ALL, true));

		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		// The layer behind the pages gets the theme's live background.
		ViewGroup layer = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.drag_layer)).getChildAt(0);
		for (int i = 0; i < 250 && layer.getChildCount() == 0; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, layer.getChildCount());
		assertTrue(launcher.getLivebackManager().isEnabled());
	}
}
