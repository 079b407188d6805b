/*
 * Robolectric tests that start the launcher with the device apps installed, wait until its home
 * layout is bound, then drive home widgets end to end. Some tests write widget rows straight into
 * the model's database and reload the layout. Others add pending items, or drag from the widget
 * picker with synthetic touch events sent to the drag layer. The launcher's outgoing intents are
 * then answered through the activity shadow, and the result is checked on the placed item views,
 * the settings store or the drawn bitmaps. The helpers at the end walk view trees depth first, and
 * every wait runs the main looper in short steps with a bounded number of tries.
 */
package com.cysanix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats;
import com.cysanix.launcher.oneshot.view.OneShotView;
import com.cysanix.launcher.widget.BatteryInfoActivity;
import com.cysanix.launcher.widget.BatteryWidget;
import com.cysanix.launcher.widget.BrightnessActivity;
import com.cysanix.launcher.widget.CalendarActivity;
import com.cysanix.launcher.widget.CalendarMonthView;
import com.cysanix.launcher.widget.ContactsPage;
import com.cysanix.launcher.widget.ContactsSelectActivity;
import com.cysanix.launcher.widget.DigitalClock;
import com.cysanix.launcher.widget.CheckedRelativeLayout;
import com.cysanix.launcher.widget.FakeWidget;
import com.cysanix.launcher.widget.IconClockView;
import com.cysanix.launcher.widget.IconWidgetConfigureActivity;
import com.cysanix.launcher.widget.LauncherStateMonitor;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Widgets on home: the picker lists the app's own widgets and the installed app widgets and finds
 * them by name, and each page swiped in shows its widgets once; one of the app's own widgets dragged from the picker onto a page and a system app
 * widget dropped from it, open their configure screens and then show there (and again after a
 * reload); the cleaner widget is placed at once and cleans memory under its overlay; the
 * placeholder widget binds the app widget the user picks in its place; the quick-settings tiles
 * change their settings; the calendar and battery widgets open their screens; a contact picked
 * for an empty speed-dial slot fills it; the icon clock opens the app chosen in its settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeWidgetsTest {
	/**
	 * Component of the fake app widget provider that installProvider registers, and that the
	 * picker, bind and search tests look for.
	 */
	private static final ComponentName PROVIDER = new ComponentName("com.example.weather",
			"com.example.weather.WeatherWidget");
	/**
	 * Configure activity declared for that provider; the launcher is expected to start it with the
	 * bound widget id.
	 */
	private static final ComponentName CONFIGURE = new ComponentName("com.example.weather",
			"com.example.weather.Configure");

	private Application app;
	private Launcher launcher;
	/**
	 * Records the activities the launcher starts, and lets a test hand results back to it.
	 */
	private ShadowActivity shadow;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Installs the device apps before the launcher is built, so its first load already sees
		// them.
		StartApp.installDeviceApps(app);
		// Builds the launcher through onCreate, onStart, onResume and made visible, so its views
		// have sizes for the touch coordinates below.
		launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		shadow = shadowOf(launcher);
		// Waits only for the first load to finish; no particular item is needed yet.
		waitFor(null);
	}

	private void waitFor(Class<?> tagType) throws InterruptedException {
		// At most 100 rounds of 20 ms (about two seconds): ends when the workspace is no longer
		// loading and, if a tag type is given, a view tagged with it is on home.
		for (int i = 0; i < 100 && (launcher.isWorkspaceLoading() || (tagType != null && viewOf(tagType) == null)); i++) {
			Thread.sleep(20);
			// The sleep gives background loading threads time to post; idling then runs what they
			// posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the end of loading is asserted; a missing tagged view is left for the caller to
		// detect through a null.
		assertFalse("the layout was not bound", launcher.isWorkspaceLoading());
	}

	private View viewOf(Class<?> tagType) {
		// Returns the first item view on any page whose tag is an instance of the type, so a
		// subclass tag also matches.
		for (View v : launcher.getWorkspace().getAllItemViews()) {
			if (tagType.isInstance(v.getTag())) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Like viewOf, but matches a HomeWidgetItem tag by its itemType; null when none is on home.
	 */
	private View widgetOfType(int itemType) {
		for (View v : launcher.getWorkspace().getAllItemViews()) {
			if (v.getTag() instanceof HomeWidgetItem && ((HomeWidgetItem) v.getTag()).itemType == itemType) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Writes a home widget row for the first page straight to the database; nothing appears on
	 * home until reload binds the stored layout again.
	 */
	private void place(int id, int itemType, int cellX, int cellY, int spanX, int spanY) {
		HomeWidgetItem item = new HomeWidgetItem(id);
		item.itemType = itemType;
		item.spanX = spanX;
		item.spanY = spanY;
		// The -100L container value is the same one every placement in these tests passes.
		LauncherModel.addItemToDatabase(app, item, -100L, firstScreen(), cellX, cellY, true);
	}

	private void reload() throws Exception {
		// Makes the model load the stored layout again, so rows written by place are bound as
		// views.
		launcher.getModel().forceReload();
		Thread.sleep(50);
		// Ends once a view tagged HomeWidgetItem is bound, so tests that place only other items
		// cannot use it.
		waitFor(HomeWidgetItem.class);
	}

	private void touch(int action, int[] xy) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are the same instant and there is no meta state; the coordinates are
		// relative to the drag layer.
		MotionEvent ev = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
		// Dispatching on the drag layer lets it route the event as a real touch would, including
		// to an active drag.
		launcher.getDragLayer().dispatchTouchEvent(ev);
		// Events from obtain come from a pool and are given back once dispatched.
		ev.recycle();
	}

	private long firstScreen() {
		// The database keys items by screen id, not by page index, so the first page's id is
		// looked up from its CellLayout.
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
		info.label = "Weather";
		info.providerInfo.applicationInfo = new ApplicationInfo();
		info.providerInfo.applicationInfo.packageName = PROVIDER.getPackageName();
		// Minimum size of the provider; the tests set the span of the pending item themselves.
		info.minWidth = 200;
		info.minHeight = 100;
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The label "Weather" is what the search test matches, in lower case.
		widgets.addInstalledProvider(info);
		// Allows widget ids to be bound without the system permission screen, so the launcher and
		// the placeholder test can bind them directly.
		widgets.setAllowedToBindAppWidgets(true);
		return info;
	}

	@Test
	public void pickerListsTheHomeWidgetsAndTheInstalledAppWidgets() throws Exception {
		// The provider is registered before the picker first reads its lists.
		installProvider();
		// The picker reads its lists a moment after the layout is bound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Opens the picker on the tab of the app's own widgets.
		launcher.showWidgetsCustomize(false, WidgetsCustomizePagedView.ContentType.HomeWidgets);
		shadowOf(Looper.getMainLooper()).idle();
		View pane = launcher.findViewById(R.id.widgets_customize_pane_content);
		List<Object> tags = new ArrayList<Object>();
		// Gathers the tag of every view in the pane, including the pane itself; the list is
		// printed in the failure message.
		collectTags(pane, tags);
		boolean clock = false;
		for (Object tag : tags) {
			// Type 52 is the analog clock that the drag test drops; being listed here proves the
			// app's own widgets are read.
			clock |= tag instanceof HomeWidgetTag && ((HomeWidgetTag) tag).itemType == 52;
		}
		assertTrue(tags.toString(), clock);

		((WidgetsCustomizePagedView) pane).setContentType(WidgetsCustomizePagedView.ContentType.AppWidgets);
		// Switching the content type rebuilds the pages; idling runs that rebuild before the tags
		// are read again.
		shadowOf(Looper.getMainLooper()).idle();
		tags.clear();
		collectTags(pane, tags);
		boolean weather = false;
		for (Object tag : tags) {
			// A tile of an installed app widget carries its AppWidgetItemInfo, matched here by
			// provider.
			weather |= tag instanceof AppWidgetItemInfo && PROVIDER.equals(((AppWidgetItemInfo) tag).provider);
		}
		assertTrue(tags.toString(), weather);
	}

	@Test
	public void pickerSearchShowsTheMatchingWidgets() throws Exception {
		installProvider();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		launcher.showWidgetsCustomize(false, WidgetsCustomizePagedView.ContentType.HomeWidgets);
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) launcher.findViewById(R.id.widgets_customize_search_text)).setText("weath");
		// Typing "weath" matches "Weather", so the match ignores case and needs only part of the
		// label.
		shadowOf(Looper.getMainLooper()).idle();

		View results = launcher.findViewById(R.id.widgets_customize_search);
		// Typing makes the results view visible in place of the pages.
		assertEquals(View.VISIBLE, results.getVisibility());
		List<Object> tags = new ArrayList<Object>();
		collectTags(results, tags);
		// Exactly one tagged view is in the results: the app's own widgets have no match for this
		// text.
		assertEquals(tags.toString(), 1, tags.size());
		assertEquals(PROVIDER, ((AppWidgetItemInfo) tags.get(0)).provider);
	}

	/**
	 * Pre-order walk: the view's own tag first, then each child subtree left to right; views
	 * without a tag add nothing.
	 */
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
	public void pickerPagesShowTheirWidgetsWhenSwipedInAndOnlyOnce() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		launcher.showWidgetsCustomize(false, WidgetsCustomizePagedView.ContentType.HomeWidgets);
		shadowOf(Looper.getMainLooper()).idle();
		WidgetsCustomizePagedView picker = launcher.findViewById(R.id.widgets_customize_pane_content);
		// The number of visible widget tiles on page 0 before any swipe, compared at the end.
		int firstPage = all(picker.getPageAt(0), PagedViewWidget.class, new ArrayList<PagedViewWidget>()).size();
		// Two swipes in a row: to page 1, then to page 2.
		for (int p = 1; p <= 2; p++) {
			// A swipe to the left across three quarters of the picker.
			int[] xy = { picker.getWidth() * 7 / 8, picker.getHeight() / 2 };
			// Turns the point from picker coordinates into drag layer coordinates, as touch needs.
			launcher.getDragLayer().getDescendantCoordRelativeToSelf(picker, xy);
			touch(MotionEvent.ACTION_DOWN, xy);
			// Three moves of a quarter width each; e.g. with a 1080 px wide picker the finger goes
			// from 945 to 675, 405 and 135.
			for (int i = 1; i <= 3; i++) {
				touch(MotionEvent.ACTION_MOVE, new int[] { xy[0] - picker.getWidth() * i / 4, xy[1] });
			}
			// The finger lifts where the last move ended, three quarters of the width to the left
			// of the start.
			touch(MotionEvent.ACTION_UP, new int[] { xy[0] - picker.getWidth() * 3 / 4, xy[1] });
			// The pages move as they are drawn (computeScroll), frame by frame.
			for (int i = 0; i < 100 && picker.getCurrentPage() != p; i++) {
				// At most 100 frames of 16 ms, stopping as soon as the current page is the one
				// swiped to.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				picker.computeScroll();
			}
			// Each swipe must move exactly one page.
			assertEquals(p, picker.getCurrentPage());
			// The page swiped in must show at least one visible tile, so tiles are filled in when
			// a page comes in, not only at opening.
			assertFalse(all(picker.getPageAt(p), PagedViewWidget.class, new ArrayList<PagedViewWidget>()).isEmpty());
		}
		// Page 0 keeps its count, so tiles are not added to a page a second time.
		assertEquals(firstPage, all(picker.getPageAt(0), PagedViewWidget.class, new ArrayList<PagedViewWidget>()).size());
	}

	/**
	 * Opens the widget picker, long presses the widget of the type on its page and drops it on the
	 * first page's cell, held still there before it is let go (no fling).
	 */
	private void dropFromPicker(int itemType, int cellX, int cellY) throws Exception {
		// The two seconds let the picker read its lists after the layout was bound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		launcher.showWidgetsCustomize(false, WidgetsCustomizePagedView.ContentType.HomeWidgets);
		shadowOf(Looper.getMainLooper()).idle();
		WidgetsCustomizePagedView picker = launcher.findViewById(R.id.widgets_customize_pane_content);
		View item = null;
		// Pages are searched in order until a tile tagged with the type is found; page 0 is
		// already filled when the picker opens.
		for (int p = 0; item == null; p++) {
			if (p > 0) {
				picker.setCurrentPage(p);
				// A later page gets its tiles only once synced; the true flag is passed as the
				// call requires.
				picker.syncPageItems(p, true);
			}
			// Walks only visible views; if several tiles on a page match, the last one found is
			// used.
			for (View v : all(picker, View.class, new ArrayList<View>())) {
				if (v.getTag() instanceof HomeWidgetTag && ((HomeWidgetTag) v.getTag()).itemType == itemType) {
					item = v;
				}
			}
		}
		// Its preview loads in the background; it is dragged once it shows.
		ImageView preview = (ImageView) item.findViewById(R.id.widget_preview);
		// Up to about two seconds, by the same sleep-then-idle rounds as waitFor.
		for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Centre of the tile, turned into drag layer coordinates.
		int[] from = { item.getWidth() / 2, item.getHeight() / 2 };
		launcher.getDragLayer().getDescendantCoordRelativeToSelf(item, from);
		CellLayout page = (CellLayout) launcher.getWorkspace().getPageAt(0);
		int[] to = new int[2];
		// cellToPoint gives the cell's top left inside the page; half a cell is added in each
		// direction to aim at its centre.
		page.cellToPoint(cellX, cellY, to);
		to[0] += page.getCellWidth() / 2;
		to[1] += page.getCellHeight() / 2;
		// The target is turned into drag layer coordinates like the start, so both points share
		// one frame.
		launcher.getDragLayer().getDescendantCoordRelativeToSelf(page, to);
		touch(MotionEvent.ACTION_DOWN, from);
		// The long click starts the drag that the later moves carry; the down before it places the
		// finger where the drag begins.
		assertTrue(item.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 1; i <= 5; i++) {
			// Five evenly spaced moves; e.g. from (100, 900) to (300, 400) the first is at (140,
			// 800) and the last at the target.
			touch(MotionEvent.ACTION_MOVE, new int[] { from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5 });
		}
		// Half a second with no movement before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A second move to the same point keeps the last motion at zero, so the up is not taken as
		// a fling.
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		// The drop and whatever it starts, such as a configure screen, run during this half
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void homeWidgetFromThePickerIsConfiguredThenShownAndReloaded() throws Exception {
		// The analog clock is long pressed in the picker and dropped on the first page's cell (0, 2).
		dropFromPicker(52, 0, 2);

		// Dropping type 52 must start its configure activity for a result rather than place it.
		Intent configure = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.cysanix.launcher.widget.AnalogClockConfigureActivity", configure.getComponent().getClassName());
		// The new widget's id travels in the configure intent and must be returned with the
		// result.
		int id = configure.getIntExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_ID, -1);
		assertNull("not on home before it is configured", viewOf(HomeWidgetItem.class));

		// The result carries back the widget's id and type; the widget is placed only on
		// RESULT_OK.
		shadow.receiveResult(configure, Activity.RESULT_OK, new Intent()
				.putExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_ID, id).putExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_TYPE, 52));
		ItemInfo placed = (ItemInfo) viewOf(HomeWidgetItem.class).getTag();
		assertEquals(52, placed.itemType);
		// It lands on the row it was dropped on.
		assertEquals(2, placed.cellY);

		// Stored: the reload binds it again, made by its type under its id.
		launcher.getModel().forceReload();
		// Stored: the reload binds it again under the id it was given before it was configured.
		Thread.sleep(50);
		waitFor(HomeWidgetItem.class);
		HomeWidgetItem reloaded = (HomeWidgetItem) viewOf(HomeWidgetItem.class).getTag();
		assertEquals(52, reloaded.itemType);
		assertEquals(id, reloaded.appWidgetId);
	}

	@Test
	public void cleanerWidgetFromThePickerIsPlacedAtOnce() throws Exception {
		// Its named screen is the cleaner's dashboard, opened from the widget, no configure step.
		HomeWidgetTag cleaner = new HomeWidgetTag(HomeWidgetManager.getHomeWidget(launcher, 65));
		// A 2 by 2 span at cell (0, 2) of the first page, set on the tag before it is added.
		cleaner.spanX = 2;
		cleaner.spanY = 2;
		launcher.addPendingItem(cleaner, -100L, firstScreen(), new int[] { 0, 2 });

		// No activity was started for a result: this type skips the configure step.
		assertNull(shadow.getNextStartedActivityForResult());
		assertEquals(65, ((ItemInfo) viewOf(HomeWidgetItem.class).getTag()).itemType);
	}

	@Test
	public void cleanerWidgetDroppedOnThePagesLastFreeCellLandsWithoutTheNoRoomMessage() throws Exception {
		// The two widgets cover columns 0 to 3 of rows 0 to 2 and columns 0 to 2 of row 3, so cell
		// (3, 3) is the only cell left that they do not cover.
		place(901, 52, 0, 0, 4, 3);
		place(902, 52, 0, 3, 3, 1);
		reload();
		// Dropped from the picker by touch, so the drop path, not addPendingItem, decides whether
		// it fits.
		dropFromPicker(65, 3, 3);

		assertNotNull(widgetOfType(65));
		// No toast was shown during the test, including a message that the page has no room.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appWidgetFromThePickerIsBoundConfiguredAndShown() throws Exception {
		AppWidgetProviderInfo info = installProvider();
		// The host hands out 33 as the next widget id, so the test knows which id the launcher
		// binds.
		shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(33);
		// A pending item built from the provider, with no preview given.
		AppWidgetItemInfo weather = new AppWidgetItemInfo(info, null, null);
		weather.spanX = 3;
		weather.spanY = 1;
		// Added to cell (0, 3), the row left free for a 3 by 1 widget.
		launcher.addPendingItem(weather, -100L, firstScreen(), new int[] { 0, 3 });

		Intent configure = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.getAction());
		assertEquals(CONFIGURE, configure.getComponent());
		// The configure screen receives the id that was allocated and bound.
		assertEquals(33, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The id is bound to the fake provider before configure starts.
		assertEquals(PROVIDER, AppWidgetManager.getInstance(app).getAppWidgetInfo(33).provider);

		// The widget is shown only once the configure screen reports RESULT_OK for that id.
		shadow.receiveResult(configure, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 33));
		View widget = viewOf(AppWidgetItem.class);
		assertNotNull(widget);
		assertEquals(33, ((AppWidgetItem) widget.getTag()).appWidgetId);
		// The span set on the pending item is kept on the placed widget.
		assertEquals(3, ((ItemInfo) widget.getTag()).spanX);
	}

	@Test
	public void placeholderWidgetIsReplacedByThePickedAppWidget() throws Exception {
		// A type 59 widget, 4 by 1 in row 3; reload binds it as a host view that holds a
		// FakeWidget.
		place(5, 59, 0, 3, 4, 1);
		reload();
		View host = viewOf(HomeWidgetItem.class);
		FakeWidget placeholder = find(host, FakeWidget.class);
		assertNotNull(placeholder);

		AppWidgetProviderInfo info = installProvider();
		// The provider is given no configure screen, so the pick result alone leads to placement.
		info.configure = null;
		// The host hands out 41 for the id that the pick intent carries.
		shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(41);
		// A tap on the placeholder must start the system app widget picker for a result.
		placeholder.performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		// The system picker binds the chosen provider to the id it was given.
		AppWidgetManager.getInstance(app).bindAppWidgetIdIfAllowed(41, PROVIDER);
		// The launcher is told id 41 was picked; it then replaces the placeholder with that app
		// widget.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 41));

		// The placeholder item is gone from home.
		assertNull(viewOf(HomeWidgetItem.class));
		ItemInfo placed = (ItemInfo) viewOf(AppWidgetItem.class).getTag();
		// The new widget takes the placeholder's row and width.
		assertEquals(3, placed.cellY);
		assertEquals(4, placed.spanX);
	}

	@Test
	public void quickSettingsTilesTurnWifiOffAndStepTheBrightness() throws Exception {
		// Stored before the widget is bound: the "ei" value of widget 12 is the set of tiles it
		// shows, wifi and brightness here.
		LauncherHomeWidgetConfigureActivity.getSharedPreferences(app, 12).edit()
				.putInt("ei", QuickSetting.QUICKSETTING_WIFI | QuickSetting.QUICKSETTING_BRIGHTNESS).commit();
		// Wifi starts on, so a tap must turn it off.
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// Manual mode and a stored level of 10 are the starting point the brightness step is
		// checked from.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
		// Type 57 under id 12, so it reads the settings stored above.
		place(12, 57, 0, 3, 4, 1);
		reload();

		// The tile is found by the type of its tag, not by its position in the widget.
		View tile = findTagged(viewOf(HomeWidgetItem.class), SystemSettings.WifiSetting.class);
		assertNotNull(tile);
		tile.performClick();
		// Turning wifi off is awaited for up to about two seconds.
		for (int i = 0; i < 100 && wifi.isWifiEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(wifi.isWifiEnabled());

		// The brightness tile steps 10 -> 102 and applies it to the screen through BrightnessActivity.
		findTagged(viewOf(HomeWidgetItem.class), SystemSettings.BrightnessSetting.class).performClick();
		// The new level is written to the system settings right away, with no looper run.
		assertEquals(102, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// The launcher starts BrightnessActivity through the application context, so the
		// application shadow records it.
		Intent apply = shadowOf(app).getNextStartedActivity();
		assertEquals(BrightnessActivity.class.getName(), apply.getComponent().getClassName());
		BrightnessActivity screen = Robolectric.buildActivity(BrightnessActivity.class, apply).setup().get();
		// The window brightness is the stored level over 255; 102 / 255 is 0.4.
		assertEquals(102 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// The activity finishes itself once its short delay has run.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void quickSettingsTileFollowsWifiAfterHomeIsPausedAndResumed() throws Exception {
		// Only the wifi tile is stored for widget 13.
		LauncherHomeWidgetConfigureActivity.getSharedPreferences(app, 13).edit()
				.putInt("ei", QuickSetting.QUICKSETTING_WIFI).commit();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		place(13, 57, 0, 3, 4, 1);
		reload();
		ImageView tile = (ImageView) findTagged(viewOf(HomeWidgetItem.class), SystemSettings.WifiSetting.class);
		// The image shown while wifi is on, kept to compare its identity after the change.
		Drawable shownOn = tile.getDrawable();

		// what Launcher.onPause and onResume report
		LauncherStateMonitor.getInstance().onPause();
		// The launcher's pause and resume are replayed on the monitor, as onPause and onResume
		// would report them.
		LauncherStateMonitor.getInstance().onResume();
		wifi.setWifiEnabled(false);
		// The broadcast is sent after the resume, so the tile must still listen for wifi changes
		// once home is back.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// A different drawable object shows that the tile reacted to the change.
		assertNotSame(shownOn, tile.getDrawable());
	}

	@Test
	public void cleanerWidgetTapCleansMemoryUnderItsOverlay() throws Exception {
		// Type 65, 2 by 2, at cell (0, 2) under id 14.
		place(14, 65, 0, 2, 2, 2);
		reload();

		find(viewOf(HomeWidgetItem.class), OneShotView.class).performClick();
		// The gauge of the run shows over home, beside the widget's own.
		assertEquals(2, all(launcher.getDragLayer(), OneShotView.class, new ArrayList<OneShotView>()).size());
		// The stats of the clean started by the tap.
		MemoryCleanStats run = OneShotController.getInstance().getOneShotTaskResult();
		// The gauge animates until the result comes: the main looper is run for a while at a time.
		for (int i = 0; i < 250 && !run.isStopped(MemoryCleanStats.ClearType.ClearMemory); i++) {
			// At most 250 rounds of about 20 ms each (about five seconds), ending once the memory
			// clear has stopped.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(run.isStopped(MemoryCleanStats.ClearType.ClearMemory));
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The activity manager shadow keeps the last background package stopped through it; null
		// means none was.
		assertNotNull("no background app was stopped", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void calendarAndBatteryWidgetsOpenTheirScreens() throws Exception {
		// A 4 by 2 calendar widget on rows 0 and 1 and a 2 by 2 battery widget below it, so the
		// two do not overlap.
		place(20, 54, 0, 0, 4, 2);
		place(21, 58, 0, 2, 2, 2);
		reload();

		find(widgetOfType(54), CalendarMonthView.class).performClick();
		// The tap opens CalendarActivity through the launcher, recorded on the launcher's shadow.
		Intent calendar = shadow.getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		// The calendar screen learns which widget opened it from the widget id extra.
		assertEquals(20, calendar.getIntExtra(HomeWidgetManager.EXTRA_HOMEWIDGET_ID, -1));

		// The first child of the battery widget is the one that takes the tap.
		find(widgetOfType(58), BatteryWidget.class).getChildAt(0).performClick();
		Intent battery = shadow.getNextStartedActivity();
		assertEquals(BatteryInfoActivity.class.getName(), battery.getComponent().getClassName());
		// The battery screen takes the widget id under its own "BatteryWidgetId" key.
		assertEquals(21, battery.getIntExtra("BatteryWidgetId", -1));
	}

	@Test
	public void contactPickedForAnEmptySpeedDialSlotFillsIt() throws Exception {
		// Granted before the widget is bound, so it can read contacts when it fills its slots.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		place(22, 56, 0, 2, 4, 1);
		reload();
		ContactsPage page = find(widgetOfType(56), ContactsPage.class);
		// Child 1 is a slot with no contact yet, and a tap on it must open the select screen.
		page.getChildAt(1).performClick();
		Intent select = shadow.getNextStartedActivity();
		assertEquals(ContactsSelectActivity.class.getName(), select.getComponent().getClassName());

		// The select screen is built from the launcher's intent, so it knows which slot to fill.
		ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class, select).setup().get();
		// It starts a contact picker for a result at once.
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		Uri contact = Uri.parse("content://com.android.contacts/contacts/lookup/abc/12");
		// The picked contact is returned as the data Uri of the result.
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		shadowOf(Looper.getMainLooper()).idle();

		// The slot is filled by the select screen, with no reload, and carries the picked
		// contact's Uri as its tag.
		assertEquals(contact, page.getChildAt(1).getTag());
	}

	@Test
	public void iconClockOpensTheAppChosenInItsSettings() throws Exception {
		// A 1 by 1 icon clock in row 3, under id 24.
		place(24, 62, 0, 3, 1, 1);
		reload();
		IconClockView clock = find(widgetOfType(62), IconClockView.class);
		clock.performClick();
		// With no app chosen yet, a tap opens the clock's settings screen.
		Intent configure = shadowOf(app).getNextStartedActivity();
		assertEquals(IconWidgetConfigureActivity.class.getName(), configure.getComponent().getClassName());

		IconWidgetConfigureActivity settings = Robolectric.buildActivity(IconWidgetConfigureActivity.class, configure)
				.setup().visible().get();
		// The app list may take a while to appear; this waits up to 1000 rounds of 20 ms.
		for (int i = 0; i < 1000 && settings.findViewById(R.id.widget_configure_iconwidget_listview) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView apps = (ListView) settings.findViewById(R.id.widget_configure_iconwidget_listview);
		// Idling lets the list adapter create its rows before they are collected.
		shadowOf(Looper.getMainLooper()).idle();
		List<CheckedRelativeLayout> cells = all(apps, CheckedRelativeLayout.class, new ArrayList<CheckedRelativeLayout>());
		// The second app of the list, not the preset.
		CheckedRelativeLayout cell = cells.get(1);
		// The chosen row's label, kept to check the app opened later.
		String label = ((TextView) cell.findViewById(R.id.widget_configure_subbody_iconwidget_top_item_textview)).getText().toString();
		cell.performClick();
		// The settings button saves the choice; it takes no view.
		settings.buttonClick(null);
		shadowOf(Looper.getMainLooper()).idle();

		clock.performClick();
		// The same tap now opens the chosen app; its launch activity's label must be the one
		// picked.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(label, app.getPackageManager().getActivityInfo(open.getComponent(), 0)
				.loadLabel(app.getPackageManager()).toString());
	}

	@Test
	public void digitalClockShowsTheRowsOfTheStyleSavedInItsSettingsAtOnce() throws Exception {
		// The settings store of widget 25, read by the clock when it is bound.
		SharedPreferences prefs = LauncherHomeWidgetConfigureActivity.getSharedPreferences(app, 25);
		// The style stored before binding is "type4", which per the test's checks draws the fewest
		// bitmaps.
		LauncherHomeWidgetConfigureActivity.savePref(prefs, app.getPackageName(), "type4", 0);
		place(25, 51, 0, 0, 4, 2);
		reload();
		// Type 51 under id 25, 4 by 2 at the top left.
		DigitalClock clock = find(widgetOfType(51), DigitalClock.class);
		List<Rect> places = new ArrayList<Rect>();
		draw(clock, new ArrayList<Bitmap>(), places);
		// How many bitmaps the first style draws, the base for the count after the change.
		int timeOnly = places.size();

		// What the clock's settings save and send for the style with the weekday and the date.
		LauncherHomeWidgetConfigureActivity.savePref(prefs, app.getPackageName(), "type1", 0);
		// The update broadcast names the widget by its home widget id; the clock rereads its style
		// with no reload.
		app.sendBroadcast(new Intent("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE").putExtra("homeWidgetId", 25));
		shadowOf(Looper.getMainLooper()).idle();
		// The lists are refilled by the second draw, so they must start empty.
		places.clear();
		draw(clock, new ArrayList<Bitmap>(), places);
		// The weekday, eight date digits and two dots, and the new background laid out.
		assertEquals(timeOnly + 11, places.size());
		// Entry 0 is where the background is drawn, and it must cover a non-empty area.
		assertFalse(places.get(0).isEmpty());
	}

	@Test
	public void digitalClockShowsTheAfternoonIn24HourTimeWhenTheDeviceIsSetSo() throws Exception {
		// The 24-hour setting is stored before the clock is bound.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		// The default zone is changed for the whole JVM, so it is restored in finally even if an
		// assertion fails.
		TimeZone saved = setAfternoon();
		try {
			place(26, 51, 0, 0, 4, 2);
			reload();
			List<Bitmap> drawn = new ArrayList<Bitmap>();
			draw(find(widgetOfType(51), DigitalClock.class), drawn, new ArrayList<Rect>());
			// After the background come the hour's digits: 1 and 5, not 0 and 3.
			assertTrue(drawn.get(1).sameAs(bitmapOf(R.drawable.digitalclock_time_1)));
			// Entries 1 and 2 are compared pixel by pixel with the digit resources.
			assertTrue(drawn.get(2).sameAs(bitmapOf(R.drawable.digitalclock_time_5)));
		} finally {
			// Restoring the zone keeps later tests from running at the shifted time.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void digitalClockMovedOnHomeFollowsTheDeviceSwitchedTo24HourTime() throws Exception {
		TimeZone saved = setAfternoon();
		try {
			// Bound while the device still reads as 12-hour time, the default here.
			place(27, 51, 0, 0, 4, 2);
			reload();
			// The first move binds the clock again in 12-hour time.
			moveInPlace(widgetOfType(51));
			// The device is switched to 24-hour time; the clock is moved once more.
			Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
			// The change is reported to content observers of the setting, as the system would do.
			app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
			shadowOf(Looper.getMainLooper()).idle();
			// The second move must pick up the new 24-hour setting.
			moveInPlace(widgetOfType(51));

			List<Bitmap> drawn = new ArrayList<Bitmap>();
			draw(find(widgetOfType(51), DigitalClock.class), drawn, new ArrayList<Rect>());
			// The hour is drawn as 1 then 5, as in the test with 24-hour time set before binding.
			assertTrue(drawn.get(1).sameAs(bitmapOf(R.drawable.digitalclock_time_1)));
			assertTrue(drawn.get(2).sameAs(bitmapOf(R.drawable.digitalclock_time_5)));
		} finally {
			// The zone is restored as in the 24-hour test above.
			TimeZone.setDefault(saved);
		}
	}

	/** Long presses the home item, moves it a little and lets it go: it is dropped on its own cell. */
	private void moveInPlace(View item) {
		// Centre of the item in drag layer coordinates.
		int[] at = { item.getWidth() / 2, item.getHeight() / 2 };
		launcher.getDragLayer().getDescendantCoordRelativeToSelf(item, at);
		touch(MotionEvent.ACTION_DOWN, at);
		// The long click starts the drag of the item.
		assertTrue(item.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		// A 10 px move down is small enough that the item drops back on its own cell.
		touch(MotionEvent.ACTION_MOVE, new int[] { at[0], at[1] + 10 });
		// The finger lifts at the starting point.
		touch(MotionEvent.ACTION_UP, at);
		// The drop and its animation run during this half second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Sets a zone in which it is now half past three in the afternoon; returns the one it replaces. */
	private static TimeZone setAfternoon() {
		// The zone returned is restored by the caller.
		TimeZone saved = TimeZone.getDefault();
		// Milliseconds in a day.
		long day = 24 * 3600000L;
		// floorMod gives the shift from now in UTC to 15:30, from 0 up to a day; e.g. at 10:00 UTC
		// it is 5.5 hours.
		long offset = Math.floorMod(15 * 3600000L + 1800000L - Calendar.getInstance().getTimeInMillis(), day);
		// Shifts of half a day or more are taken as negative, keeping the offset within 12 hours
		// of UTC; e.g. at 20:00 UTC 19.5 hours becomes -4.5 hours, still 15:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "afternoon"));
		// The digit checks assume the hour is still 15 when the clock draws, which holds for about
		// half an hour after the call.
		return saved;
	}

	private Bitmap bitmapOf(int id) {
		// The resource must be a plain bitmap drawable; another drawable type fails the cast.
		return ((BitmapDrawable) app.getResources().getDrawable(id)).getBitmap();
	}

	/** Draws the view, keeping each bitmap that it draws and where, in order. */
	private static void draw(View v, final List<Bitmap> bitmaps, final List<Rect> places) {
		// A Canvas with no bitmap set, used only to record the calls made on it.
		v.draw(new Canvas() {
			// Only the overload taking two Rects is recorded; bitmaps drawn through the other
			// drawBitmap overloads do not appear.
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				bitmaps.add(bitmap);
				// The target Rect is copied, so a Rect that the view reuses does not change
				// earlier entries.
				places.add(new Rect(dst));
			}
		});
	}

	/**
	 * Pre-order search: returns the first view, the root included, whose tag is an instance of the
	 * type, or null.
	 */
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

	private static <T> T find(View v, Class<T> type) {
		// Same walk as findTagged, but matching the view's own class, so the root itself can be
		// the result.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T f = find(g.getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Adds every visible view of the type, in pre-order, to out and returns it; the caller's list
	 * is filled, not replaced.
	 */
	private static <T> List<T> all(View v, Class<T> type, List<T> out) {
		// Only the view's own visibility is checked, so a visible child of a hidden parent is
		// still counted.
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			out.add(type.cast(v));
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				all(g.getChildAt(i), type, out);
			}
		}
		return out;
	}
}
