package com.cysanix.launcher.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.FrameLayout;

import com.prinedex.theme.sskin.liveback.LivebackManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Held here until ThemeController joins the build (it waits for the core: LauncherModel, Utilities,
 * util.ResourceManager); then it moves to src/test/java.
 *
 * Themes as the launcher applies them: theme packages found by their THEME activity (test data:
 * src/test/theme, a package with a live background), applied through ThemeController, and the
 * live background it hands to a LivebackManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeControllerTest {
	static final String THEME = "com.cysanix.testtheme";

	Context ctx;
	ThemeController controller;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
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
		pi.activities = new ActivityInfo[] { ai };
		Shadows.shadowOf(ctx.getPackageManager()).installPackage(pi);
		Shadows.shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(new ComponentName(THEME, ai.name),
				new IntentFilter(ThemeProvider.INTENT_ACTION_THEME));
		controller = new ThemeController(ctx, null);
	}

	private ThemeInfo findTestTheme() {
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		controller.getTheme(ThemeController.THEME_TYPE_SKP, themes);
		for (ThemeInfo ti : themes) {
			if (THEME.equals(ti.packageName)) {
				return ti;
			}
		}
		return null;
	}

	@Test
	public void appliedLiveThemeDrivesTheBackground() throws Exception {
		ThemeInfo theme = findTestTheme();
		assertNotNull(theme);
		assertEquals(1, theme.liveback);
		assertEquals("Test live theme", theme.name);

		assertTrue(controller.applyTheme(theme, ThemeController.FLAG_TARGET_ALL));
		assertEquals(THEME, controller.getAppliedTheme().packageName);
		assertTrue(controller.isExistLiveback());

		FrameLayout container = new FrameLayout(ctx);
		LivebackManager liveback = new LivebackManager(ctx, container);
		final Boolean[] result = new Boolean[1];
		liveback.setLivebackChangeListener((success, rolling) -> result[0] = success);
		liveback.onChangeWorkspaceCount(3);
		liveback.enable(true);
		controller.initLiveback(liveback);
		for (int i = 0; i < 250 && result[0] == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Boolean.TRUE, result[0]);
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void themeWallpapersTakeTurnsAmongTheUsedOnes() {
		ThemeInfo theme = findTestTheme();
		assertTrue(ThemeController.isMultiWallpaper(theme));
		assertArrayEquals(new String[] { "wall_a", "wall_b", "wall_c" }, controller.getWallpaperList(theme));
		assertTrue(controller.applyTheme(theme, ThemeController.FLAG_TARGET_ALL));

		// What the wallpaper setting screen hands back: in order, only a and c.
		controller.saveWallpaperInfo(ThemeController.ThemeWallpaperManager.NEXT_TYPE_SEQUENTIAL, null,
				new String[] { "wall_a", "wall_c" });
		assertTrue(controller.isWallpaperPortrait());
		assertEquals(ThemeController.ThemeWallpaperManager.WallpaperInfo.ALIGN_TOP, controller.getWallpaperAlignForLandscape());

		assertNotNull(controller.getWallpaperForMulti(theme, -1, -1, true));
		assertEquals("wall_c", controller.getWallpaperCurrentName());
		assertNotNull(controller.getWallpaperForMulti(theme, -1, -1, true));
		assertEquals("wall_a", controller.getWallpaperCurrentName());

		// Off: no next wallpaper, the current one stays.
		controller.saveWallpaperInfo(ThemeController.ThemeWallpaperManager.NEXT_TYPE_NONE, null, null);
		assertFalse(controller.isWallpaperEnabled());
		assertNull(controller.getWallpaperForMulti(theme, -1, -1, true));
		assertEquals("wall_a", controller.getWallpaperCurrentName());

		// At random among three, never the current one.
		controller.saveWallpaperInfo(ThemeController.ThemeWallpaperManager.NEXT_TYPE_RANDOM, null, new String[0]);
		for (int i = 0; i < 10; i++) {
			String before = controller.getWallpaperCurrentName();
			assertNotNull(controller.getWallpaperForMulti(theme, -1, -1, true));
			assertFalse(before.equals(controller.getWallpaperCurrentName()));
		}
	}

	@Test
	public void invalidThemesAreRejectedAndNullClears() {
		ThemeInfo bad = new ThemeInfo();
		bad.type = ThemeController.THEME_TYPE_COUNT;
		assertFalse(controller.applyTheme(bad, ThemeController.FLAG_TARGET_ALL));

		ThemeInfo noPath = new ThemeInfo();
		noPath.type = ThemeController.THEME_TYPE_APEX;
		assertFalse(controller.isValidTheme(noPath));

		assertTrue(controller.applyTheme(findTestTheme(), ThemeController.FLAG_TARGET_ALL));
		assertTrue(controller.applyTheme(null, ThemeController.FLAG_TARGET_ALL));
		assertNull(controller.getAppliedTheme());
		assertFalse(controller.isExistLiveback());
	}

	@Test
	public void wallpaperUris() throws Exception {
		assertTrue(controller.applyWallpaper(ThemeController.WALLPAPER_SCHEME_AUTO));
		assertFalse(controller.applyWallpaper(null));
		assertFalse(controller.applyWallpaper("theme:///" + THEME + "/a/b"));
		assertTrue(controller.applyWallpaper("theme:///" + THEME));
		assertFalse(controller.applyWallpaper("file:///no/such/file.png"));
	}
}
