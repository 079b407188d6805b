/*
 * Robolectric tests for the wallpaper chooser activity, driven by fake resolver entries added to
 * the shadow package manager before the activity is built and set up. The first test checks the
 * grid adapter's rows and their order. It then clicks a row and checks the intent the activity
 * starts and that the activity finishes. The second test adds no resolver entries and expects the
 * activity to launch its single candidate at once and finish during setup.
 */
package com.cysanix.launcher.theme;

import com.cysanix.launcher.R;
import com.cysanix.launcher.WallpapersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The wallpaper menu's chooser (HomeMenuPopup starts it): the apps that set a wallpaper, with an
 * app's own image picker in place of its wallpaper screen and this launcher's entry first.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpapersActivityTest {

	/**
	 * Builds a minimal ResolveInfo with the same package on activityInfo and its applicationInfo;
	 * the label goes in nonLocalizedLabel so loadLabel can return it without any resources.
	 */
	private static ResolveInfo info(String pkg, String name, String label) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = name;
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		ri.nonLocalizedLabel = label;
		return ri;
	}

	/**
	 * Returns the shadow of the application's package manager; entries added through it last until
	 * Robolectric resets the environment between tests.
	 */
	private static ShadowPackageManager pm() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	@Test
	public void listsWallpaperAppsAndStartsThePickedOne() {
		// The entries are registered before buildActivity so they are already there when setup
		// creates the activity and it queries the package manager.
		pm().addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), info("com.example.live", "com.example.live.Pick", "Live"));
		pm().addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), info("com.example.gallery", "com.example.gallery.Wallpaper", "Gallery"));
		Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
		getContent.setType("image/*");
		pm().addResolveInfoForIntent(getContent, info("com.example.gallery", "com.example.gallery.Picker", "Gallery picker"));

		ActivityController<WallpapersActivity> controller = Robolectric.buildActivity(WallpapersActivity.class).setup();
		WallpapersActivity activity = controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		assertEquals(3, grid.getAdapter().getCount());
		TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.title);
		TextView second = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.title);
		assertEquals(activity.getString(R.string.app_name), first.getText().toString());
		assertEquals("Gallery picker", second.getText().toString());

		// Position 1 is the gallery picker row, since row 0 is the app_name entry; the clicked
		// view is null, so the listener must work from the position alone.
		grid.performItemClick(null, 1, 1);
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
		assertEquals("image/*", started.getType());
		assertEquals("com.example.gallery.Picker", started.getComponent().getClassName());
		// FORWARD_RESULT makes the picker's result go to whoever started the chooser, which has
		// already finished.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSingleWallpaperAppOpensAtOnce() {
		// the store's own wallpaper screen is the only one
		WallpapersActivity one = Robolectric.buildActivity(WallpapersActivity.class).setup().get();
		// The activity must have both started the lone candidate and finished while setup ran,
		// since no grid is shown to pick from.
		assertTrue(one.isFinishing());
		Intent started = Shadows.shadowOf(one).getNextStartedActivity();
		assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
		assertEquals("com.cysanix.store.ShopImagnetBgSetMainActivity", started.getComponent().getClassName());
	}
}
