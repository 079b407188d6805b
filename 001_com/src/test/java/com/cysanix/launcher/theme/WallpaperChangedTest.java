/*
 * Starts the launcher, waits for its first load, then sends the system's WALLPAPER_CHANGED
 * broadcast. The test checks that the home screen was rebuilt: the dock's first icon view is
 * detached, the dock is filled again, and LauncherApp holds a new ResourceManager instance.
 */
package com.cysanix.launcher.theme;

import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The system's WALLPAPER_CHANGED reaches WallpaperChangedReceiver: the theme resources are read
 * anew and the home screen loads again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WallpaperChangedTest {

	@Test
	public void aNewSystemWallpaperReloadsTheHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		// The reload is only meaningful after the first load has finished and the dock is
		// populated.
		waitFor(() -> Launcher.sFinishLoading);
		final CellLayout dock = launcher.getHotseat().getCurrentDropLayout();
		// This view is kept to detect the rebuild: a reload replaces it with a new view, so it
		// loses its parent.
		final View icon = dock.getShortcutsAndWidgets().getChildAt(0);
		ResourceManager resources = LauncherApp.getInstance().getResourceManager();

		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		waitFor(() -> icon.getParent() == null && dock.getShortcutsAndWidgets().getChildCount() > 0);
		// A new ResourceManager instance shows the theme resources were read again, not just
		// reused.
		assertNotSame(resources, LauncherApp.getInstance().getResourceManager());
	}
}
