package com.cysanix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.cysanix.launcher.widget.FakeWidget;
import com.cysanix.launcher.widget.QuickSetting;
import com.cysanix.launcher.widget.SystemSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Widgets on home: the picker lists the app's own widgets and the installed app widgets; one of
 * the app's own widgets and a system app widget, chosen in the picker and
 * dropped on a page, open their configure screens and then show there (and again after a reload);
 * the placeholder widget binds the app widget the user picks in its place; a quick-settings tile
 * changes its setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeWidgetsTest {
	private static final ComponentName PROVIDER = new ComponentName("com.example.weather",
			"com.example.weather.WeatherWidget");
	private static final ComponentName CONFIGURE = new ComponentName("com.example.weather",
			"com.example.weather.Configure");

	private Application app;
	private Launcher launcher;
	private ShadowActivity shadow;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		shadow = shadowOf(launcher);
		waitFor(null);
	}

	private void waitFor(Class<?> tagType) throws InterruptedException {
		for (int i = 0; i < 100 && (launcher.isWorkspaceLoading() || (tagType != null && viewOf(tagType) == null)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("the layout was not bound", launcher.isWorkspaceLoading());
	}

	private View viewOf(Class<?> tagType) {
		for (View v : launcher.getWorkspace().getAllItemViews()) {
			if (tagType.isInstance(v.getTag())) {
				return v;
			}
		}
		return null;
	}

	private long firstScreen() {
		return launcher.getWorkspace().getIdForScreen((CellLayout) launcher.getWorkspace().getPageAt(0));
	}

	private AppWidgetProviderInfo installProvider() {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = PROVIDER;
		info.configure = CONFIGURE;
		info.providerInfo = new ActivityInfo();
		info.providerInfo.packageName = PROVIDER.getPackageName();
		info.providerInfo.name = PROVIDER.getClassName();
		info.providerInfo.nonLocalizedLabel = "Weather";
		info.providerInfo.applicationInfo = new ApplicationInfo();
		info.providerInfo.applicationInfo.packageName = PROVIDER.getPackageName();
		info.minWidth = 200;
		info.minHeight = 100;
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.addInstalledProvider(info);
		widgets.setAllowedToBindAppWidgets(true);
		return info;
	}

	@Test
	public void pickerListsTheHomeWidgetsAndTheInstalledAppWidgets() throws Exception {
		installProvider();
		// The picker reads its lists a moment after the layout is bound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		launcher.showWidgetsCustomize(false, WidgetsCustomizePagedView.ContentType2.HomeWidgets);
		shadowOf(Looper.getMainLooper()).idle();
		View pane = launcher.findViewById(R.id.widgets_customize_pane_content);
		List<Object> tags = new ArrayList<Object>();
		collectTags(pane, tags);
		boolean clock = false;
		for (Object tag : tags) {
			clock |= tag instanceof HomeWidgetTag && ((HomeWidgetTag) tag).itemType == 52;
		}
		assertTrue(tags.toString(), clock);

		((WidgetsCustomizePagedView) pane).setContentType(WidgetsCustomizePagedView.ContentType2.AppWidgets);
		shadowOf(Looper.getMainLooper()).idle();
		tags.clear();
		collectTags(pane, tags);
		boolean weather = false;
		for (Object tag : tags) {
			weather |= tag instanceof AppWidgetItemInfo && PROVIDER.equals(((AppWidgetItemInfo) tag).provider);
		}
		assertTrue(tags.toString(), weather);
	}

	private static void collectTags(View v, List<Object> out) {
		if (v.getTag() != null) {
			out.add(v.getTag());
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTags(g.getChildAt(i), out);
			}
		}
	}

	@Test
	public void homeWidgetFromThePickerIsConfiguredThenShownAndReloaded() throws Exception {
		HomeWidgetTag clock = new HomeWidgetTag(HomeWidgetManager.getHomeWidget(launcher, 52));
		clock.spanX = 2;
		clock.spanY = 2;
		launcher.addPendingItem(clock, -100L, firstScreen(), new int[] { 0, 2 });

		Intent configure = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.cysanix.launcher.widget.AnalogClockConfigureActivity", configure.getComponent().getClassName());
		int id = configure.getIntExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_ID, -1);
		assertNull("not on home before it is configured", viewOf(HomeWidgetItem.class));

		shadow.receiveResult(configure, Activity.RESULT_OK, new Intent()
				.putExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_ID, id).putExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_TYPE, 52));
		ItemInfo placed = (ItemInfo) viewOf(HomeWidgetItem.class).getTag();
		assertEquals(52, placed.itemType);
		assertEquals(2, placed.cellY);

		// Stored: the reload binds it again, made by its type under its id.
		launcher.getModel().forceReload();
		Thread.sleep(50);
		waitFor(HomeWidgetItem.class);
		HomeWidgetItem reloaded = (HomeWidgetItem) viewOf(HomeWidgetItem.class).getTag();
		assertEquals(52, reloaded.itemType);
		assertEquals(id, reloaded.appWidgetId);
	}

	@Test
	public void appWidgetFromThePickerIsBoundConfiguredAndShown() throws Exception {
		AppWidgetProviderInfo info = installProvider();
		shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(33);
		AppWidgetItemInfo weather = new AppWidgetItemInfo(info, null, null);
		weather.spanX = 3;
		weather.spanY = 1;
		launcher.addPendingItem(weather, -100L, firstScreen(), new int[] { 0, 3 });

		Intent configure = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.getAction());
		assertEquals(CONFIGURE, configure.getComponent());
		assertEquals(33, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(PROVIDER, AppWidgetManager.getInstance(app).getAppWidgetInfo(33).provider);

		shadow.receiveResult(configure, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 33));
		View widget = viewOf(AppWidgetItem.class);
		assertNotNull(widget);
		assertEquals(33, ((AppWidgetItem) widget.getTag()).appWidgetId);
		assertEquals(3, ((ItemInfo) widget.getTag()).spanX);
	}

	@Test
	public void placeholderWidgetIsReplacedByThePickedAppWidget() throws Exception {
		HomeWidgetItem fake = new HomeWidgetItem(5);
		fake.itemType = 59;
		fake.spanX = 4;
		fake.spanY = 1;
		LauncherModel.addItemToDatabase(app, fake, -100L, firstScreen(), 0, 3, true);
		launcher.getModel().forceReload();
		Thread.sleep(50);
		waitFor(HomeWidgetItem.class);
		View host = viewOf(HomeWidgetItem.class);
		FakeWidget placeholder = findFake(host);
		assertNotNull(placeholder);

		AppWidgetProviderInfo info = installProvider();
		info.configure = null;
		shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(41);
		placeholder.performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		// The system picker binds the chosen provider to the id it was given.
		AppWidgetManager.getInstance(app).bindAppWidgetIdIfAllowed(41, PROVIDER);
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 41));

		assertNull(viewOf(HomeWidgetItem.class));
		ItemInfo placed = (ItemInfo) viewOf(AppWidgetItem.class).getTag();
		assertEquals(3, placed.cellY);
		assertEquals(4, placed.spanX);
	}

	@Test
	public void quickSettingsWifiTileTurnsWifiOff() throws Exception {
		LauncherHomeWidgetConfigureActivity.getSharedPreferences(app, 12).edit()
				.putInt("ei", QuickSetting.QUICKSETTING_WIFI).commit();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		HomeWidgetItem quick = new HomeWidgetItem(12);
		quick.itemType = 57;
		quick.spanX = 4;
		quick.spanY = 1;
		LauncherModel.addItemToDatabase(app, quick, -100L, firstScreen(), 0, 3, true);
		launcher.getModel().forceReload();
		Thread.sleep(50);
		waitFor(HomeWidgetItem.class);

		View tile = findTagged(viewOf(HomeWidgetItem.class), SystemSettings.WifiSetting.class);
		assertNotNull(tile);
		tile.performClick();
		for (int i = 0; i < 100 && wifi.isWifiEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(wifi.isWifiEnabled());
	}

	private static View findTagged(View v, Class<?> tagType) {
		if (tagType.isInstance(v.getTag())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findTagged(g.getChildAt(i), tagType);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static FakeWidget findFake(View v) {
		if (v instanceof FakeWidget) {
			return (FakeWidget) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				FakeWidget f = findFake(g.getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
