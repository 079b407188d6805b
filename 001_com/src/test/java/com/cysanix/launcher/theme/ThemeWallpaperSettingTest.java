package com.cysanix.launcher.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;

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
	@Test
	public void choiceOfRotatingWallpapersGoesBackToTheThemeScreen() throws Exception {
		ThemeTestSupport.install(RuntimeEnvironment.getApplication());
		ThemeInfo theme = ThemeTestSupport.find(LauncherApp.getInstance().getResourceManager().getThemeManager());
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
