package com.cysanix.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Held here until the core cycle joins the build; then it moves to src/test/java.
 *
 * The live background of an applied theme (test data: src/test/theme) plays behind the home
 * pages once the launcher starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBackgroundHomeTest {
	@Test
	public void appliedLiveThemePlaysBehindThePages() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ThemeTestSupport.install(ctx);

		LauncherApp.setApplicationContext(ctx);
		ThemeController controller = LauncherApp.getInstance().getResourceManager().getThemeManager();
		ThemeInfo theme = ThemeTestSupport.find(controller);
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
