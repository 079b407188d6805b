package com.cysanix.launcher.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.GridView;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Held here until ThemeWallpaperSetting joins with the core cycle (LauncherApp, ResourceManager);
 * then it moves to src/test/java.
 *
 * Choosing which of a theme's wallpapers take turns (test data: src/test/theme, three wallpapers):
 * the saved choice is ticked, the last ticked one cannot be taken away, and Back hands the choice
 * and the change type to the theme screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeWallpaperSettingTest {
	static final String THEME = "com.cysanix.testtheme";

	private ThemeInfo installTestTheme() throws Exception {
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
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		LauncherApp.getInstance().getResourceManager().getThemeManager().getTheme(ThemeController.THEME_TYPE_SKP, themes);
		for (ThemeInfo ti : themes) {
			if (THEME.equals(ti.packageName)) {
				return ti;
			}
		}
		return null;
	}

	@Test
	public void choiceOfRotatingWallpapersGoesBackToTheThemeScreen() throws Exception {
		ThemeInfo theme = installTestTheme();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeWallpaperSetting.class);
		intent.putExtra("theme.info", theme);
		intent.putExtra("theme.wallpaper.used", new String[] { "wall_b" });
		intent.putExtra("theme.wallpaper.change_type", 1);
		ThemeWallpaperSetting activity = Robolectric.buildActivity(ThemeWallpaperSetting.class, intent).setup().get();

		GridView grid = (GridView) activity.findViewById(R.id.grid);
		assertEquals(3, grid.getAdapter().getCount());
		CheckBox b = (CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.check);
		CheckBox c = (CheckBox) grid.getAdapter().getView(2, null, grid).findViewById(R.id.check);
		assertEquals(true, b.isChecked());
		assertEquals(false, c.isChecked());

		// The only ticked wallpaper stays ticked.
		b.performClick();
		assertEquals(activity.getString(R.string.setting_theme_wallpaper_more_one), ShadowToast.getTextOfLatestToast());
		c.performClick();

		activity.onBackPressed();
		Intent result = Shadows.shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		assertEquals(1, result.getIntExtra("theme.wallpaper.change_type", -1));
		assertArrayEquals(new String[] { "wall_b", "wall_c" },
				result.getStringArrayExtra("theme.wallpaper.used"));
	}
}
