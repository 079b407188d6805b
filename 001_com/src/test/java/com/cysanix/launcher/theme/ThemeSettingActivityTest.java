package com.cysanix.launcher.theme;

import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.CropImageView;
import com.cysanix.launcher.CropWallpaper;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Held here until the theme settings join the build with the core cycle; then it moves to
 * src/test/java.
 *
 * The theme settings screen as the launcher opens it (ACTION_VIEW_THEME_SETTINGS): it lists the
 * installed theme packages (test data: src/test/theme) and applies the one picked; a picture
 * picked with the DIY background list's gallery tile is cropped (the crop screen zooming onto its
 * crop rectangle), joins the list and is applied.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingActivityTest {
	static final String THEME = ThemeTestSupport.THEME;

	Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		ThemeTestSupport.install(ctx);
		LauncherApp.setApplicationContext(ctx);
		// The system creates the app's providers at its start, on the main thread.
		ctx.getContentResolver().query(FavoritesDbInfo.CONTENT_URI, null, null, null, null).close();
	}

	/** The theme list: the built-in theme and the test theme; picking one shows its name. */
	private static ThemeSettingActivity startAndPickTheTestTheme() {
		Intent intent = new Intent(ThemeSettingActivity.ACTION_SKP);
		ThemeSettingActivity activity = Robolectric.buildActivity(ThemeSettingActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		ViewGroup list = ((ThemeScrollViewH) activity.findViewById(R.id.myThemeTopList)).getList();
		TextView title = (TextView) activity.findViewById(R.id.myThemeTitle);
		int picked = -1;
		for (int i = 0; i < list.getChildCount() && picked < 0; i++) {
			list.getChildAt(i).performClick();
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			if ("Test live theme".contentEquals(title.getText())) {
				picked = i;
			}
		}
		assertTrue("the test theme is listed", picked >= 0);
		return activity;
	}

	@Test
	public void listsTheInstalledThemesAndAppliesThePickedOne() throws Exception {
		ThemeSettingActivity activity = startAndPickTheTestTheme();

		// Apply: the theme becomes the launcher's theme.
		assertTrue(activity.findViewById(R.id.applyButton).isEnabled());
		activity.findViewById(R.id.applyButton).performClick();
		ThemeController controller = LauncherApp.getInstance().getResourceManager().getThemeManager();
		for (int i = 0; i < 250; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (controller.getAppliedTheme() != null && THEME.equals(controller.getAppliedTheme().packageName)) {
				break;
			}
			Thread.sleep(20);
		}
		assertNotNull(controller.getAppliedTheme());
		assertEquals(THEME, controller.getAppliedTheme().packageName);

		// The apply is counted (the home screen asks for a rating then) and the screen goes home.
		// (the apply's worker thread reports its end after the theme is set)
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(Settings2.getTempPreferences(ctx).getBoolean(ResourceManager.PREF_THEME_CHANGED, false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thePickedThemeIsSharedWithItsStoreLinkAndUninstalledFromTheList() {
		ThemeSettingActivity activity = startAndPickTheTestTheme();
		activity.findViewById(R.id.shareButton).performClick();
		Intent share = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + THEME));

		activity.findViewById(R.id.deleteButton).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_preference_ok).performClick();
		Intent uninstall = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + THEME, uninstall.getDataString());

		// The system removes the package: the theme leaves the list.
		ViewGroup list = ((ThemeScrollViewH) activity.findViewById(R.id.myThemeTopList)).getList();
		int count = list.getChildCount();
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", THEME, null)));
		ShadowLooper.idleMainLooper();
		assertEquals(count - 1, list.getChildCount());
	}

	@Test
	public void aPicturePickedWithTheDiyBackgroundsGalleryTileJoinsTheListAndIsApplied() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.example.gallery";
		gallery.activityInfo.name = "com.example.gallery.Picker";
		Shadows.shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
		ThemeSettingActivity activity = Robolectric.buildActivity(ThemeSettingActivity.class,
				new Intent(ThemeSettingActivity.ACTION_SKP).putExtra("diyIndex", 0)).setup().get();
		ShadowLooper.idleMainLooper();
		ViewGroup list = ((ThemeScrollViewV) activity.findViewById(R.id.diyBackgroundList)).getList();
		list.getChildAt(0).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// The gallery's picture goes through the crop screen.
		File picked = new File(ctx.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(300, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult cropping = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		CropWallpaper crop = Robolectric.buildActivity(CropWallpaper.class, cropping.intent).setup().get();
		CropWallpaperTest.CropImageViewAccess view = new CropWallpaperTest.CropImageViewAccess(crop);
		waitFor(() -> view.highlights() == 1);
		// The tall picture's crop rectangle is small in the view: laid out with it, the crop screen
		// zooms onto it in 300 ms, until the rectangle is 60% of the view's width.
		CropImageView image = (CropImageView) crop.findViewById(R.id.image);
		image.requestLayout();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(1.52f, image.getScale(), 0.01f);
		crop.findViewById(R.id.save).performClick();
		waitFor(crop::isFinishing);
		String cropped = Shadows.shadowOf(crop).getResultIntent().getAction();
		Shadows.shadowOf(activity).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent(cropped));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

		// Right after the tile, picked; Apply makes it the wallpaper.
		assertTrue(list.getChildAt(1).findViewById(R.id.select).isShown());
		activity.findViewById(R.id.applyButton).performClick();
		ThemeController controller = LauncherApp.getInstance().getResourceManager().getThemeManager();
		waitFor(() -> cropped.equals(controller.getWallpaperUri()));
	}

	@Test
	public void theDiyWallpaperListShowsThePreviewsOfTheThemesWallpapers() throws Exception {
		ThemeSettingActivity activity = Robolectric.buildActivity(ThemeSettingActivity.class,
				new Intent(ThemeSettingActivity.ACTION_SKP).putExtra("diyIndex", 0)).setup().visible().get();
		ViewGroup list = ((ThemeScrollViewV) activity.findViewById(R.id.diyBackgroundList)).getList();
		// after the gallery tile, the installed themes' wallpapers
		ImageView first = (ImageView) list.getChildAt(1).findViewById(R.id.image);
		waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
	}
}
