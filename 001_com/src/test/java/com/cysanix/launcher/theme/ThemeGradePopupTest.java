/*
 * Starts Launcher in Robolectric after setting the temp preference PREF_THEME_CHANGED, then checks
 * the rating popup on the home screen and its "like" button. The three tests differ only in device
 * setup: a store app with overlay permission, a store app without it, and no store app with
 * activity checking on. After the main looper is idled, the popup is read as the application's
 * latest popup window. The store page is read as the launcher's next started activity, and the
 * touch hint as the application's next started service.
 */
package com.cysanix.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.PopupWindow;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/**
 * Back home after a theme was applied (the theme settings count it as theme.changed): the rating
 * popup shows over the home; "like" opens this app's store page and then the touch hint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ThemeGradePopupTest {

	@Test
	public void ratingPopupAfterAThemeOpensTheStorePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		// the device's store app, which opens market: links
		ComponentName vending = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		// Registers the store activity with a VIEW filter for market: links, so the market intent
		// resolves to it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(vending);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(vending, market);
		// Allowing overlays lets the touch hint service start after "like".
		ShadowSettings.setCanDrawOverlays(true);
		// commit writes synchronously, so the flag is already stored when the launcher starts and
		// reads it.
		Settings2.getTempPreferences(app).edit().putBoolean(ResourceManager.PREF_THEME_CHANGED, true).commit();

		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		// Runs the main-thread work posted during startup, which is where the popup gets shown.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		// shown once: the count is taken
		assertFalse(Settings2.getTempPreferences(app).getBoolean(ResourceManager.PREF_THEME_CHANGED, false));

		popup.getContentView().findViewById(R.id.tviewLike).performClick();
		assertFalse(popup.isShowing());
		Intent store = shadowOf(launcher).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		// The hint is started with a delay, so the looper is advanced 600 ms before the service is
		// looked for.
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		Intent hint = shadowOf(app).getNextStartedService();
		assertEquals("com.cysanix.launcher.ThemeGradeNotificationService", hint.getAction());
	}

	@Test
	public void likeWithoutOverlayPermissionStillOpensTheStorePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		ComponentName vending = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(vending);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(vending, market);
		// Overlays are denied here, so only the store link is expected and no hint.
		ShadowSettings.setCanDrawOverlays(false);
		Settings2.getTempPreferences(app).edit().putBoolean(ResourceManager.PREF_THEME_CHANGED, true).commit();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();

		popup.getContentView().findViewById(R.id.tviewLike).performClick();
		Intent store = shadowOf(launcher).getNextStartedActivity();
		assertNotNull(store);
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		// the touch hint is an overlay: it needs the permission
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		// Without the overlay permission no service is started even after the delay.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void likeOnADeviceWithoutAStoreAppOnlyClosesThePopup() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		ShadowSettings.setCanDrawOverlays(true);
		Settings2.getTempPreferences(app).edit().putBoolean(ResourceManager.PREF_THEME_CHANGED, true).commit();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();

		// as on a device: a link that no app opens throws
		shadowOf(app).checkActivities(true);
		popup.getContentView().findViewById(R.id.tviewLike).performClick();
		assertFalse(popup.isShowing());
		// The failed start records no activity, but the popup is still closed.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
