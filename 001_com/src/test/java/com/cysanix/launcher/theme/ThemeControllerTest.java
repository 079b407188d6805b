/*
 * Checks ThemeController against the test theme package that setUp installs on Robolectric's
 * package manager. The tests cover listing and applying the theme, handing its live background to
 * a LivebackManager, taking turns among its wallpapers, rejecting invalid themes, reading
 * wallpaper URIs, and adding its home items to the favorites provider. Each test gets a new
 * controller from setUp, and ThemeTestSupport.find looks the theme up through that controller. The
 * live background is reported asynchronously, so that test polls while it runs the main looper.
 */
package com.cysanix.launcher.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.FrameLayout;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.WorkspaceScreen;
import com.prinedex.theme.sskin.liveback.LivebackManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Held here until ThemeController joins the build (it waits for the core: LauncherModel, Utilities,
 * util.ResourceManager); then it moves to src/test/java.
 *
 * Themes as the launcher applies them: theme packages found by their THEME activity (test data:
 * src/test/theme, a package with a live background and home items), applied through
 * ThemeController, the live background it hands to a LivebackManager, and the home items it adds.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeControllerTest {
	static final String THEME = ThemeTestSupport.THEME;

	/**
	 * Reset by setUp before every test, so no controller state carries from one test to the next.
	 */
	Context ctx;
	ThemeController controller;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		ThemeTestSupport.install(ctx);
		controller = new ThemeController(ctx, null);
	}

	@Test
	public void appliedLiveThemeDrivesTheBackground() throws Exception {
		// find returns null when the controller does not list the test package, so the
		// assertNotNull fails before the field checks.
		ThemeInfo theme = ThemeTestSupport.find(controller);
		assertNotNull(theme);
		assertEquals(1, theme.liveback);
		assertEquals("Test live theme", theme.name);

		assertTrue(controller.applyTheme(theme, ThemeController.FLAG_TARGET_ALL));
		assertEquals(THEME, controller.getAppliedTheme().packageName);
		assertTrue(controller.isExistLiveback());

		FrameLayout container = new FrameLayout(ctx);
		LivebackManager liveback = new LivebackManager(ctx, container);
		// A one-element array lets the lambda store the outcome. null means the manager has not
		// reported yet.
		final Boolean[] result = new Boolean[1];
		liveback.setLivebackChangeListener((success, rolling) -> result[0] = success);
		// The manager is told of three pages and enabled before the controller hands it the
		// theme's live background.
		liveback.onChangeWorkspaceCount(3);
		liveback.enable(true);
		controller.initLiveback(liveback);
		// Waits at most 250 rounds of 20 ms (about 5 s), running posted main-thread work each
		// round, and stops as soon as the listener has fired.
		for (int i = 0; i < 250 && result[0] == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Boolean.TRUE, result[0]);
		// A successful load leaves exactly one child, the live background view, in the container.
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void themeWallpapersTakeTurnsAmongTheUsedOnes() {
		ThemeInfo theme = ThemeTestSupport.find(controller);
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
		// Ten draws, each of which must differ from the wallpaper current just before it.
		for (int i = 0; i < 10; i++) {
			String before = controller.getWallpaperCurrentName();
			assertNotNull(controller.getWallpaperForMulti(theme, -1, -1, true));
			assertFalse(before.equals(controller.getWallpaperCurrentName()));
		}
	}

	@Test
	public void invalidThemesAreRejectedAndNullClears() {
		// A bare ThemeInfo whose type is THEME_TYPE_COUNT makes applyTheme return false.
		ThemeInfo bad = new ThemeInfo();
		bad.type = ThemeController.THEME_TYPE_COUNT;
		assertFalse(controller.applyTheme(bad, ThemeController.FLAG_TARGET_ALL));

		ThemeInfo noPath = new ThemeInfo();
		// An APEX-type theme with no other fields set fails isValidTheme.
		noPath.type = ThemeController.THEME_TYPE_APEX;
		assertFalse(controller.isValidTheme(noPath));

		assertTrue(controller.applyTheme(ThemeTestSupport.find(controller), ThemeController.FLAG_TARGET_ALL));
		// Applying null counts as success and clears both the applied theme and its live
		// background.
		assertTrue(controller.applyTheme(null, ThemeController.FLAG_TARGET_ALL));
		assertNull(controller.getAppliedTheme());
		assertFalse(controller.isExistLiveback());
	}

	@Test
	public void wallpaperUris() throws Exception {
		assertTrue(controller.applyWallpaper(ThemeController.WALLPAPER_SCHEME_AUTO));
		assertFalse(controller.applyWallpaper(null));
		// A theme URI with path segments after the package name is refused; the bare package URI
		// below is accepted.
		assertFalse(controller.applyWallpaper("theme:///" + THEME + "/a/b"));
		assertTrue(controller.applyWallpaper("theme:///" + THEME));
		assertFalse(controller.applyWallpaper("file:///no/such/file.png"));
	}

	/**
	 * Formats a row as title@container:cellX,cellY, for example "Music@-100:2,0".
	 */
	private static String homeItem(Cursor c) {
		return c.getString(0) + "@" + c.getLong(1) + ":" + c.getInt(2) + "," + c.getInt(3);
	}

	@Test
	public void themeHomeItemsGoIntoFreeCellsOnce() {
		LauncherApp.setApplicationContext(ctx);
		// One home page, its cell (1,1) taken by an app (in place of the default home).
		ctx.getContentResolver().delete(FavoritesDbInfo.CONTENT_URI, null, null);
		ctx.getContentResolver().delete(WorkspaceScreen.CONTENT_URI, null, null);
		ContentValues screen = new ContentValues();
		screen.put("_id", 0);
		screen.put("screenRank", 0);
		ctx.getContentResolver().insert(WorkspaceScreen.CONTENT_URI, screen);
		ContentValues app = new ContentValues();
		app.put("_id", 1);
		app.put("title", "Clock");
		app.put("itemType", 0);
		// Container -100 is the same value the theme's home-page items carry in the checks below.
		app.put("container", -100);
		app.put("screen", 0);
		app.put("cellX", 1);
		app.put("cellY", 1);
		app.put("spanX", 1);
		app.put("spanY", 1);
		ctx.getContentResolver().insert(FavoritesDbInfo.CONTENT_URI, app);

		ThemeInfo theme = ThemeTestSupport.find(controller);
		assertEquals(ThemeController.ApplyResult.SUCCESS, controller.applyFavorites(theme));
		ArrayList<String> items = new ArrayList<String>();
		try (Cursor c = ctx.getContentResolver().query(FavoritesDbInfo.CONTENT_URI,
				new String[] { "title", "container", "cellX", "cellY", "_id" }, "_id<>1", null, "_id")) {
			while (c.moveToNext()) {
				items.add(homeItem(c));
			}
		}
		// The folder's cell is taken: it goes to the first free one, its app inside it; Music to
		// its own cell.
		assertEquals(3, items.size());
		// With (1,1) taken, the Tools folder lands in (0,0), the first free cell.
		assertEquals("Tools@-100:0,0", items.get(0));
		assertTrue(items.get(1).startsWith("Notes@"));
		// Notes sits inside the folder, so its container is not the home page's -100.
		assertFalse(items.get(1).startsWith("Notes@-100"));
		assertEquals("Music@-100:2,0", items.get(2));

		// Applied again: everything is there already.
		assertEquals(ThemeController.ApplyResult.SUCCESS, controller.applyFavorites(theme));
		try (Cursor c = ctx.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, null, null, null)) {
			// Four rows means Clock plus the three theme items: the second apply adds nothing.
			assertEquals(4, c.getCount());
		}
	}
}
