/*
 * Robolectric tests of the launcher's app drawer. Each test starts a launcher after installing the
 * device apps plus six test apps: Zebra, Apple, Mango, Kiwi and two with Hangul titles. Tests set
 * the sort setting, open the drawer with showAllApps and idle the main looper so its views are
 * laid out. After any change to the model's data they call waitForBinding, which lets the model's
 * worker finish and its results bind on the main thread. Touch input is built by hand: pinch makes
 * two-pointer event streams, and drags are fed straight to the DragController, while dialogs are
 * taken as the latest one shown and confirmed through their OK buttons.
 */
package com.cysanix.launcher;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cysanix.launcher.datasource.api.CategoryApi;
import com.cysanix.launcher.datasource.db.AppRow;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.CategoryDbHelper;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ThemeController;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.theme.ThemeTestSupport;
import com.cysanix.launcher.usersettings.HideAppChooseActivity;
import com.cysanix.launcher.usersettings.WidgetGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.category.CategoryServer;

/**
 * From the Launcher start: the drawer opens in the sort mode of the settings and lists the
 * installed apps (by first install: the earliest first), auto folders group them by category (their apps leave the list), the drawer
 * search finds apps by Hangul initials and by the category server's aliases and keeps the last five
 * apps started from it, an app hidden
 * in the settings leaves the drawer, apps picked in edit mode go to the tray and into a folder, an
 * app dropped on the uninstall target starts its uninstall, an app carried from the drawer lets the
 * home pages show until the drag ends; a drawer folder deleted through its dialog gives its apps
 * back to the drawer, and one renamed to a category's name asks first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DrawerTest {
	private Application app;
	private Launcher launcher;
	/**
	 * Stays null until openDrawer or a test that opens the drawer another way assigns it.
	 */
	private AllAppsHost host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.zebra", "com.test.zebra.Main"), "Zebra");
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.apple", "com.test.apple.Main"), "Apple");
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.bag", "com.test.bag.Main"), "\uac00\ubc29");
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.butterfly", "com.test.butterfly.Main"), "\ub098\ube44");
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.mango", "com.test.mango.Main"), "Mango");
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.kiwi", "com.test.kiwi.Main"), "Kiwi");
		// The launcher starts after every install, so its first load lists all six test apps.
		launcher = startLauncher();
	}

	private void openDrawer() {
		launcher.showAllApps(null, false, null, true);
		// 500 ms of main-looper time lets the drawer's posted work and layout run before the host
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		host = launcher.getAllAppsHost();
		assertNotNull(host);
	}

	/**
	 * The model reloads on its worker thread, then binds on the main thread: each round lets the
	 * main thread post, waits for the worker's queue to drain and runs what it posted back.
	 */
	static void waitForBinding() throws InterruptedException {
		// sWorker is the model's private static worker handler, read by reflection.
		android.os.Handler worker = org.robolectric.util.ReflectionHelpers.getStaticField(LauncherModel.class, "sWorker");
		// Three rounds, because work can go from the worker to the main thread and back again, and
		// a single round may stop before the last bind.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
			// A handler runs posts in order, so the latch counts down only after everything queued
			// on the worker ahead of it has run.
			worker.post(drained::countDown);
			// 60 s limit, so a stuck worker fails the test instead of hanging it.
			assertTrue("the model's worker did not finish", drained.await(60, java.util.concurrent.TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	private static List<String> titles(List<? extends ItemInfo> items) {
		ArrayList<String> titles = new ArrayList<String>();
		for (ItemInfo item : items) {
			// String.valueOf turns a null title into "null" instead of throwing.
			titles.add(String.valueOf(item.title));
		}
		return titles;
	}

	private EditModeHost simpleView() {
		return (EditModeHost) host.findViewById(R.id.apps_simple_paged_view);
	}

	@Test
	public void drawerOpensInTheSortModeOfTheSettings() {
		// The A-Z sort (as the sort setting stores it): the A-Z pages show.
		Settings2.setAllAppsType(launcher, Settings2.AllAppsSortType.HORIZONTAL);
		openDrawer();
		assertEquals(View.VISIBLE, ((View) simpleView()).getVisibility());
		List<String> titles = titles(simpleView().getItems());
		// Latin titles in collator order, Hangul after them (not a Korean locale).
		assertTrue(titles.indexOf("Apple") >= 0);
		assertTrue(titles.indexOf("Apple") < titles.indexOf("Zebra"));
		assertTrue(titles.indexOf("Zebra") < titles.indexOf("\uac00\ubc29"));
		launcher.closeAllApps();

		// The index sort: the index view shows the same apps when the drawer opens again.
		Settings2.setAllAppsType(launcher, Settings2.AllAppsSortType.VERTICAL);
		openDrawer();
		// The index sort shows its own view, while the simple pages stay in the layout as
		// INVISIBLE; both must hold the same number of items.
		EditModeHost indexed = (EditModeHost) host.findViewById(R.id.apps_indexed_view);
		assertEquals(View.VISIBLE, ((View) indexed).getVisibility());
		assertEquals(View.INVISIBLE, ((View) simpleView()).getVisibility());
		assertEquals(simpleView().getItems().size(), indexed.getItems().size());
		launcher.closeAllApps();

		// The install-date sorts: their own pages, with the same apps.
		Settings2.AllAppsSortType[] byDate = { Settings2.AllAppsSortType.RECENT_INSTALL, Settings2.AllAppsSortType.FIRST_INSTALL };
		// dateViews[i] is the view that the sort byDate[i] is expected to show.
		int[] dateViews = { R.id.apps_recent_install_paged_view, R.id.apps_first_install_paged_view };
		for (int i = 0; i < byDate.length; i++) {
			Settings2.setAllAppsType(launcher, byDate[i]);
			openDrawer();
			// The date-sorted pages get another 500 ms of idle on top of openDrawer's.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			EditModeHost view = (EditModeHost) host.findViewById(dateViews[i]);
			assertEquals(View.VISIBLE, ((View) view).getVisibility());
			assertEquals(simpleView().getItems().size(), view.getItems().size());
			// The first item must also have a view tagged with it, which shows the page has been
			// bound as well as filled.
			assertNotNull(((View) view).findViewWithTag(view.getItems().get(0)));
			launcher.closeAllApps();
		}
	}

	@Test
	public void firstInstalledSortListsTheEarliestInstalledFirst() throws Exception {
		// Installed an hour apart after the device's apps: Zebra, then Apple, then Mango.
		String[] installed = { "com.test.zebra", "com.test.apple", "com.test.mango" };
		for (int i = 0; i < installed.length; i++) {
			// i + 1 hours gives 3 600 000, 7 200 000 and 10 800 000 ms. The assertion reads only
			// the last three titles, so it relies on the device apps sorting before these three.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(installed[i]).firstInstallTime = (i + 1) * 3600000L;
		}
		// forceReload makes the model read the new install times; without it the drawer would keep
		// what it loaded at start.
		launcher.getModel().forceReload();
		waitForBinding();
		Settings2.setAllAppsType(launcher, Settings2.AllAppsSortType.FIRST_INSTALL);
		openDrawer();
		List<String> titles = titles(((EditModeHost) host.findViewById(R.id.apps_first_install_paged_view)).getItems());
		assertEquals("[Zebra, Apple, Mango]", titles.subList(titles.size() - 3, titles.size()).toString());
	}

	/** A two-finger touch whose span goes from from to to around the middle of view. */
	private static void pinch(View view, float from, float to) {
		long t = android.os.SystemClock.uptimeMillis();
		float cx = view.getWidth() / 2f;
		float cy = view.getHeight() / 2f;
		android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new android.view.MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
		}
		int steps = 16;
		for (int step = 0; step <= steps + 2; step++) {
			// The span moves linearly from from to to over 16 steps and then holds at to for two
			// more; from 1400 to 550, for example, gives 1346.875 at step 1 and 550 from step 16
			// on.
			float span = from + (to - from) * Math.min(step, steps) / steps;
			android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
			for (int i = 0; i < 2; i++) {
				coords[i] = new android.view.MotionEvent.PointerCoords();
				// Across the diagonal (3:4), so the span can be wider than the view.
				coords[i].x = cx + (i == 0 ? -0.3f * span : 0.3f * span);
				coords[i].y = cy + (i == 0 ? -0.4f * span : 0.4f * span);
			}
			// Step 0 puts down the first pointer alone, step 1 adds pointer index 1, steps 2 to 17
			// move both pointers, and step 18 (steps + 2) lifts pointer index 1.
			int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN
					: step == 1 ? android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: step == steps + 2 ? android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: android.view.MotionEvent.ACTION_MOVE;
			// The down event carries one pointer, and every later event carries both.
			int count = step == 0 ? 1 : 2;
			// Event times rise 20 ms per step from the same down time t.
			android.view.MotionEvent ev = android.view.MotionEvent.obtain(t, t + step * 20, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
			view.dispatchTouchEvent(ev);
		}
	}

	@Test
	public void aPinchOpensTheSectionsAndATappedSectionLeadsBackToThePages() {
		Settings2.setAllAppsType(launcher, Settings2.AllAppsSortType.HORIZONTAL);
		openDrawer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AllAppsViewContainer container = (AllAppsViewContainer) host.findViewById(R.id.apps_inner_container);
		// Going from 1400 to 550 pixels brings the fingers together, which is expected to open the
		// section grid.
		pinch(container, 1400, 550);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue("the pinch did not open the sections", container.isZoomOpen());

		// The sections of the apps' initials; the one of Zebra is tapped and the pages come back.
		AppsSemanticZoomGridView grid = null;
		// The grid is found by type among the container's direct children; if several match, the
		// last one wins.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof AppsSemanticZoomGridView) {
				grid = (AppsSemanticZoomGridView) container.getChildAt(i);
			}
		}
		assertNotNull(grid);
		int zebra = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			AppSectionHelper.AppSection section = (AppSectionHelper.AppSection) grid.getAdapter().getItem(i);
			if (titles(section.items).contains("Zebra")) {
				zebra = i;
			}
		}
		assertTrue("no section holds Zebra", zebra >= 0);
		// The section's view is made with getView and passed along, because performItemClick takes
		// a view.
		grid.performItemClick(grid.getAdapter().getView(zebra, null, grid), zebra, zebra);
		// One second of idle lets the sections close and the pages come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(container.isZoomOpen());
		assertEquals(View.VISIBLE, ((View) simpleView()).getVisibility());
	}

	@Test
	public void fingersSpreadApartCloseTheSectionsOpenedByAnEarlierPinch() {
		Settings2.setAllAppsType(launcher, Settings2.AllAppsSortType.HORIZONTAL);
		openDrawer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AllAppsViewContainer container = (AllAppsViewContainer) host.findViewById(R.id.apps_inner_container);
		pinch(container, 1400, 550);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(container.isZoomOpen());
		// The reverse span, 550 to 1400, spreads the fingers apart.
		pinch(container, 550, 1400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse("spreading the fingers did not close the sections", container.isZoomOpen());
	}

	@Test
	public void appsPickedInEditModeGoToTheTrayAndIntoAFolder() {
		Settings2.setAllAppsType(launcher, Settings2.AllAppsSortType.HORIZONTAL);
		openDrawer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		EditModeHost simple = simpleView();
		// In edit mode each tap on an icon is expected to select it, so two taps give a selected
		// count of 2.
		simple.setEditMode(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (String title : new String[] { "Zebra", "Apple" }) {
			View icon = null;
			for (ItemInfo item : simple.getItems()) {
				if (title.equals(String.valueOf(item.title))) {
					// getViewForItem maps the model item to its icon view; if two titles match,
					// the last one wins.
					icon = simple.getViewForItem(item);
				}
			}
			assertNotNull(icon);
			icon.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals(2, simple.getSelectedCount());
		TrayLayout tray = launcher.getTrayLayout();
		assertNotNull("no tray", tray);
		assertEquals(View.VISIBLE, tray.getVisibility());

		// The selection bar's folder button makes a folder of the picked apps.
		launcher.getSelectionBar().findViewById(R.id.selection_bar_folder).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		FolderInfo folder = null;
		for (ItemInfo item : simple.getItems()) {
			if (item instanceof FolderInfo) {
				folder = (FolderInfo) item;
			}
		}
		assertNotNull("no folder made", folder);
		// containsAll checks that both apps are in the folder, whatever their order, and Zebra
		// must also have left the drawer's top-level items.
		assertTrue(titles(folder.contents).containsAll(java.util.Arrays.asList("Zebra", "Apple")));
		assertFalse(titles(simple.getItems()).contains("Zebra"));
	}

	@Test
	public void anAppDroppedOnTheUninstallTargetStartsItsUninstall() {
		Settings2.setAllAppsType(launcher, Settings2.AllAppsSortType.HORIZONTAL);
		openDrawer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View zebra = null;
		for (ItemInfo item : simpleView().getItems()) {
			if ("Zebra".equals(String.valueOf(item.title))) {
				zebra = simpleView().getViewForItem(item);
			}
		}
		assertNotNull(zebra);
		// startDrag returns true once a drag has started from the icon.
		assertTrue(simpleView().startDrag(zebra));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// Carried onto the drop bar's uninstall target and let go there.
		View target = launcher.findViewById(R.id.delete_target_text);
		android.graphics.Rect r = new android.graphics.Rect();
		// The target's bounds in drag-layer coordinates; their centre is where the drop events go.
		launcher.getDragLayer().getDescendantRectRelativeToSelf(target, r);
		long now = android.os.SystemClock.uptimeMillis();
		DragController drag = launcher.getDragController();
		// A MOVE and then, 50 ms later, an UP at the target's centre go straight to the
		// DragController with no DOWN, because the drag was started in code.
		drag.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, r.centerX(), r.centerY(), 0));
		drag.onTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		shadowOf(Looper.getMainLooper()).idle();

		// Zebra is a system app here: the launcher's own screen tells it can't go, and OK closes it.
		android.content.Intent uninstall = shadowOf(launcher).getNextStartedActivity();
		assertNotNull(uninstall);
		assertEquals(SystemAppUninstallActivity.class.getName(), uninstall.getComponent().getClassName());
		// Only the part of the URI data before any '#' is compared with the package name.
		assertEquals("com.test.zebra", uninstall.getData().getEncodedSchemeSpecificPart().split("#")[0]);
		SystemAppUninstallActivity notice = Robolectric.buildActivity(SystemAppUninstallActivity.class, uninstall).setup().get();
		assertEquals("Zebra", ((android.widget.TextView) notice.findViewById(R.id.app_name)).getText().toString());
		notice.findViewById(R.id.ok_button).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void aBatchUninstallOfTheAppliedThemeWaitsForItsNotice() throws Exception {
		// The first installed SKP theme is applied to all targets, so the batch uninstall below
		// includes the theme in use.
		ThemeTestSupport.install(app);
		ThemeController themes = LauncherApp.getInstance().getResourceManager().getThemeManager();
		ArrayList<ThemeInfo> installed = new ArrayList<ThemeInfo>();
		themes.getTheme(ThemeController.THEME_TYPE_SKP, installed);
		assertTrue(themes.applyTheme(installed.get(0), ThemeController.FLAG_TARGET_ALL));
		ArrayList<ComponentName> list = new ArrayList<ComponentName>();
		list.add(new ComponentName(ThemeTestSupport.THEME, ThemeTestSupport.THEME + ".Theme"));
		// UNINSTALL_DOWNLOAD_APP with a component list is the batch form of the request, here
		// listing the theme package.
		android.content.Intent batch = new android.content.Intent(app, SystemAppUninstallActivity.class)
				.putExtra("UNINSTALL_DOWNLOAD_APP", true).putParcelableArrayListExtra("UNINSTALL_LIST", list);

		SystemAppUninstallActivity screen = Robolectric.buildActivity(SystemAppUninstallActivity.class, batch).setup().get();
		// The screen has to wait for its notice: the dialog is showing while the activity is not
		// finishing, and only the negative button lets it finish.
		android.app.AlertDialog notice = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertFalse(screen.isFinishing());
		notice.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void autoFoldersGroupTheAppsByCategory() throws Exception {
		CategoryDatabase db = CategoryDatabase.getInstance();
		for (String pkg : new String[] { "com.test.zebra", "com.test.apple" }) {
			AppRow row = new AppRow();
			row.packageName = pkg;
			row.categoryId = 3;
			db.addCategoryApp(row);
		}
		// The home's auto-folder shortcut turns auto folders on and opens the drawer.
		new PlanetShortcut(launcher).startShortcut(launcher,
				new android.content.Intent(PlanetShortcut.ShortcutConstants.ACTION_SHOW_AUTOFOLDER));
		// The shortcut changes the model, so waitForBinding runs before the drawer's items are
		// read.
		waitForBinding();
		host = launcher.getAllAppsHost();
		assertTrue(launcher.isAllAppsVisible());

		// With category rows present, categories stay enabled after the shortcut; the next test
		// expects the opposite with neither data nor network.
		assertTrue(CategoryHelper.isCategoryEnabled(launcher));
		FolderInfo category = null;
		for (ItemInfo item : simpleView().getItems()) {
			// The folder is matched by the name the database gives category 3.
			if (item instanceof FolderInfo && db.getCategoryName(3).equals(String.valueOf(item.title))) {
				category = (FolderInfo) item;
			}
		}
		assertNotNull("no folder for the category", category);
		List<String> inFolder = titles(category.contents);
		assertTrue(inFolder.contains("Zebra"));
		assertTrue(inFolder.contains("Apple"));
		// An app inside a category folder no longer shows on its own in the drawer.
		assertFalse(titles(simpleView().getItems()).contains("Zebra"));

		// Off again: the category folders go and their apps stand alone.
		LauncherApp.getInstance().getModel().toggleAutoFolder(launcher, false);
		waitForBinding();
		assertTrue(titles(simpleView().getItems()).contains("Zebra"));
		for (ItemInfo item : simpleView().getItems()) {
			assertFalse(item instanceof FolderInfo);
		}
	}

	@Test
	public void autoFoldersWithNoCategoryDataAndNoNetworkShowTheNetworkNotice() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE);
		// Mobile and Wi-Fi network info are both set to null, leaving the device with no
		// connection.
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
		new PlanetShortcut(launcher).startShortcut(launcher,
				new android.content.Intent(PlanetShortcut.ShortcutConstants.ACTION_SHOW_AUTOFOLDER));
		shadowOf(Looper.getMainLooper()).idle();

		// This test adds no category rows, so there is no data to enable categories with.
		assertFalse(CategoryHelper.isCategoryEnabled(launcher));
		android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("no network notice", notice);
		assertEquals(launcher.getString(R.string.autofolder_network_popup_title),
				((android.widget.TextView) notice.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void searchFindsAppsByHangulInitialsAndKeepsTheLastFive() {
		openDrawer();
		// The search key opens the drawer's search pane.
		assertTrue(launcher.onSearchRequested());
		shadowOf(Looper.getMainLooper()).idle();
		View search = host.findViewById(R.id.apps_search_view);
		assertEquals(View.VISIBLE, search.getVisibility());
		EditText edit = (EditText) search.findViewById(R.id.apps_search_view_edit);
		ListView results = (ListView) search.findViewById(R.id.apps_search_view_list);

		// The initials of the first syllables find the app, and only it.
		edit.setText("\u3131\u3142");
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adapter = results.getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("\uac00\ubc29", String.valueOf(((AppsSearchView.SearchItem) adapter.getItem(0)).appInfo.title));

		// Back closes the search pane and leaves the drawer open; the search key opens it again.
		launcher.onBackPressed();
		assertEquals(View.GONE, search.getVisibility());
		assertFalse(host.isSearchMode());
		assertTrue(launcher.isAllAppsVisible());
		assertTrue(launcher.onSearchRequested());
		shadowOf(Looper.getMainLooper()).idle();

		// Six apps started from the search: the history keeps the last five.
		String[] queries = { "Apple", "Zebra", "\u3131", "\u3134", "Mango", "Kiwi" };
		// Each query's first result is clicked, starting six apps in order; the two
		// single-consonant queries are taken at whatever comes first.
		for (String q : queries) {
			edit.setText(q);
			shadowOf(Looper.getMainLooper()).idle();
			results.getAdapter().getView(0, null, results).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		String history = Settings2.getSettingPreferences(launcher).getString("search.history", "");
		// The history is one "|"-separated string, and split takes a regex, hence the escape. Five
		// entries after six starts means the oldest, Apple, was dropped, which the missing
		// com.test.apple confirms.
		assertEquals(5, history.split("\\|").length);
		assertFalse(history.contains("com.test.apple"));
	}

	@Test
	public void searchFindsAnAppByItsAliasFromTheCategoryServer() throws Exception {
		// Port 0 lets the server pick a free port; url() then gives the address that the system
		// property points CategoryApi at.
		CategoryServer server = new CategoryServer(0);
		server.putAlias("com.test.mango", "Fruitstand", 1L);
		server.start();
		System.setProperty(CategoryApi.SERVER_URL_PROPERTY, server.url());
		// The aliases are kept in this test's own category database, which the next test does not share.
		ReflectionHelpers.setStaticField(CategoryDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(CategoryDbHelper.class, "instance", null);
		// Builds the database again after both static instances were cleared.
		CategoryDatabase.createInstance(app, false);
		try {
			// The drawer's apps load again, as after an install, and take their aliases.
			launcher.getModel().forceReload();
			waitForBinding();
			openDrawer();
			assertTrue(launcher.onSearchRequested());
			shadowOf(Looper.getMainLooper()).idle();
			View search = host.findViewById(R.id.apps_search_view);
			((EditText) search.findViewById(R.id.apps_search_view_edit)).setText("fruit");
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter results = ((ListView) search.findViewById(R.id.apps_search_view_list)).getAdapter();
			assertEquals(1, results.getCount());
			assertEquals("Mango", String.valueOf(((AppsSearchView.SearchItem) results.getItem(0)).appInfo.title));
		} finally {
			// Stops the server and clears the property and both instances even when an assertion
			// fails, so later tests see neither.
			server.stop();
			System.clearProperty(CategoryApi.SERVER_URL_PROPERTY);
			ReflectionHelpers.setStaticField(CategoryDatabase.class, "instance", null);
			ReflectionHelpers.setStaticField(CategoryDbHelper.class, "instance", null);
		}
	}

	@Test
	public void hidingAnAppRemovesItFromTheDrawer() throws Exception {
		openDrawer();
		assertTrue(titles(simpleView().getItems()).contains("Zebra"));

		// The hide screen is built on its own, apart from the launcher; its OK is expected to
		// reach the model, which is why waitForBinding follows it.
		ActivityController<HideAppChooseActivity> hide = Robolectric.buildActivity(HideAppChooseActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		HideAppChooseActivity activity = hide.get();
		AbsListView grid = findGrid(activity.findViewById(R.id.content));
		int zebra = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			WidgetGridAdapter.WidgetItem item = (WidgetGridAdapter.WidgetItem) grid.getAdapter().getItem(i);
			if ("Zebra".equals(String.valueOf(item.title))) {
				zebra = i;
			}
		}
		assertTrue(zebra >= 0);
		// The click toggles Zebra's check, and OK stores the hidden set.
		grid.performItemClick(grid.getAdapter().getView(zebra, null, grid), zebra, zebra);
		activity.findViewById(R.id.btn_preference_ok).performClick();
		waitForBinding();

		assertFalse(titles(simpleView().getItems()).contains("Zebra"));
	}

	@Test
	public void theHideGridCountsOnlyTheShownCheckedAppsWhileFiltered() throws Exception {
		HideAppChooseActivity activity = Robolectric.buildActivity(HideAppChooseActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView grid = findGrid(activity.findViewById(R.id.content));
		WidgetGridAdapter adapter = (WidgetGridAdapter) grid.getAdapter();
		// The last item is checked so the filter below can leave it out.
		int last = adapter.getCount() - 1;
		grid.performItemClick(adapter.getView(last, null, grid), last, last);
		assertEquals(1, adapter.getCheckedObjects());
		// Only the first app is shown: the checked last one is filtered out.
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		// The filter runs off the main thread and reports through the listener. The loop polls up
		// to 500 times at 10 ms and idles the main looper so the result can be published.
		adapter.getFilter().filter(String.valueOf(adapter.getItem(0).title), count -> done.countDown());
		for (int i = 0; i < 500 && done.getCount() > 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, adapter.getCount());
		// Only shown items are counted: the checked item is filtered out, so the count is 0, not
		// 1.
		assertEquals(0, adapter.getCheckedObjects());
	}

	@Test
	public void appDraggedFromTheDrawerStepsItAsideUntilTheDragEnds() {
		openDrawer();
		host.showPageForMode(2, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppsSimplePagedView simple = (AppsSimplePagedView) host.findViewById(R.id.apps_simple_paged_view);
		PagedViewCellLayout firstPage = (PagedViewCellLayout) simple.getPageAt(0);
		View zebra = null;
		// Only the first page's children are searched, so Zebra is expected to sit on that page.
		for (int i = 0; i < firstPage.getPageChildCount(); i++) {
			View v = firstPage.getChildOnPageAt(i);
			if (v.getTag() instanceof AppInfo && "Zebra".equals(String.valueOf(((AppInfo) v.getTag()).title))) {
				zebra = v;
			}
		}
		assertNotNull(zebra);

		// Carried from the drawer: the drawer steps aside (still open) and the pages show.
		assertTrue(simple.startDrag(zebra));
		assertTrue(launcher.getDragController().isDragging());
		// While a drag from the drawer is running, the host is INVISIBLE but the launcher still
		// reports the drawer as visible, and the workspace shows.
		assertEquals(View.INVISIBLE, host.getVisibility());
		assertTrue(launcher.isAllAppsVisible());
		assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());

		// The drag ends on no target: the drawer comes back over the pages.
		launcher.getDragController().cancelDrag();
		// Idling after cancelDrag lets the drawer return; the host is VISIBLE again and the
		// workspace INVISIBLE.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, host.getVisibility());
		assertEquals(View.INVISIBLE, launcher.getWorkspace().getVisibility());
	}

	@Test
	public void deletingADrawerFolderPutsItsAppsBack() {
		openDrawer();
		host.showPageForMode(2, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		EditModeHost simple = simpleView();
		List<AppInfo> pair = new ArrayList<AppInfo>();
		for (ItemInfo item : simple.getItems()) {
			String title = String.valueOf(item.title);
			if (item instanceof AppInfo && ("Zebra".equals(title) || "Apple".equals(title))) {
				pair.add((AppInfo) item);
			}
		}
		// The folder is made in code from the two apps; one second of idle lets it appear and its
		// apps leave the top level.
		simple.createFolder(pair, "Pair");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		FolderInfo folder = null;
		for (ItemInfo item : simple.getItems()) {
			if (item instanceof FolderInfo && "Pair".equals(String.valueOf(item.title))) {
				folder = (FolderInfo) item;
			}
		}
		assertNotNull(folder);
		assertFalse(titles(simple.getItems()).contains("Zebra"));

		// The folder opens from its icon; its delete button asks, and OK deletes it.
		((View) simple).findViewWithTag(folder).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AbstractFolder open = launcher.getOpenFolder();
		assertNotNull(open);
		open.findViewById(R.id.folder_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(R.id.btn_preference_ok).performClick();
		// After OK, the folder must be closed, gone from the drawer, and both apps listed on their
		// own again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertFalse(launcher.isFolderOpen());
		List<String> titles = titles(simple.getItems());
		assertFalse(titles.contains("Pair"));
		assertTrue(titles.contains("Zebra"));
		assertTrue(titles.contains("Apple"));
	}

	@Test
	public void renamingADrawerFolderToACategoryAsksFirst() {
		openDrawer();
		host.showPageForMode(2, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		EditModeHost simple = simpleView();
		List<AppInfo> pair = new ArrayList<AppInfo>();
		for (ItemInfo item : simple.getItems()) {
			String title = String.valueOf(item.title);
			if (item instanceof AppInfo && ("Zebra".equals(title) || "Apple".equals(title))) {
				pair.add((AppInfo) item);
			}
		}
		simple.createFolder(pair, "Pair");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		FolderInfo folder = null;
		for (ItemInfo item : simple.getItems()) {
			if (item instanceof FolderInfo && "Pair".equals(String.valueOf(item.title))) {
				folder = (FolderInfo) item;
			}
		}
		assertNotNull(folder);
		((View) simple).findViewWithTag(folder).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AbstractFolder open = launcher.getOpenFolder();

		// With categories on, a category's name: the notice shows and the name waits for its OK.
		Settings2.setAutoFolderMode(app, true);
		// The first entry of categoryTitleResIds gives a category name that the new folder name
		// will clash with.
		String category = launcher.getString(CategoryHelper.categoryTitleResIds[0]);
		((EditText) open.findViewById(R.id.folder_name)).setText(category);
		// The rename is committed in code instead of through the keyboard.
		open.commitRename(false);
		shadowOf(Looper.getMainLooper()).idle();
		// Until the dialog's OK, the folder keeps its old title "Pair".
		assertEquals("Pair", String.valueOf(folder.title));
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(R.id.btn_preference_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(category, String.valueOf(folder.title));
	}

	private static AbsListView findGrid(View v) {
		// Depth-first search, starting with v itself, for the first AbsListView in the tree;
		// returns null if there is none.
		if (v instanceof AbsListView) {
			return (AbsListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AbsListView found = findGrid(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
