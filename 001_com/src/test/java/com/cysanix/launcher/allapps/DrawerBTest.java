package com.cysanix.launcher.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.AppsCustomizeCellLayout;
import com.cysanix.launcher.AppsCustomizePagedView;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.datasource.db.AppRow;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.appusagepatterns.DatabaseManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The basic sort (the default): the drawer that the Launcher opens shows the generation-B
 * pages (allapps.AppsDefaultPagedView in the drawer host). A tap on an icon launches the app and
 * logs the launch; the drawer's folders stand on the pages and their apps stand only in them; the
 * first page's icons fade in as the drawer opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DrawerBTest {
	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		install(app.getPackageManager(), "com.test.zebra", "Zebra");
		install(app.getPackageManager(), "com.test.apple", "Apple");
		install(app.getPackageManager(), "com.test.mango", "Mango");
		launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		waitForBinding();
		assertFalse("the layout was not bound", launcher.isWorkspaceLoading());
	}

	private static void install(PackageManager pm, String pkg, String label) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = pkg;
		info.name = pkg + ".Main";
		info.nonLocalizedLabel = label;
		info.exported = true;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).addOrUpdateActivity(info);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, info.name), filter);
	}

	/**
	 * The model reloads on its worker thread, then binds on the main thread: each round lets the
	 * main thread post, waits for the worker's queue to drain and runs what it posted back.
	 */
	static void waitForBinding() throws InterruptedException {
		android.os.Handler worker = org.robolectric.util.ReflectionHelpers.getStaticField(com.cysanix.launcher.LauncherModel.class, "sWorker");
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
			worker.post(drained::countDown);
			assertTrue("the model's worker did not finish", drained.await(60, java.util.concurrent.TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	private AppsCustomizePagedView openDrawer() {
		launcher.showAllApps(null, false, null, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppsCustomizePagedView pages = launcher.getAllAppsView();
		assertEquals(View.VISIBLE, pages.getVisibility());
		return pages;
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> titles(List<AppInfo> apps) {
		List<String> titles = new ArrayList<String>();
		for (AppInfo app : apps) {
			titles.add(String.valueOf(app.title));
		}
		return titles;
	}

	@Test
	public void aTapOnAnIconLaunchesTheAppAndLogsTheLaunch() {
		AppsCustomizePagedView pages = openDrawer();
		View icon = find(pages, "Mango");
		assertNotNull("Mango is not on the drawer's pages", icon);
		icon.performClick();

		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals("com.test.mango", started.getComponent().getPackageName());
		// The launch goes to the app-usage log's service, which writes it through DatabaseProvider.
		Intent logged = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("the launch was not logged", logged);
		assertEquals(DatabaseManagerService.class.getName(), logged.getComponent().getClassName());
		assertEquals("com.test.mango", logged.getStringExtra("extra_package_name"));
		assertEquals("Mango", logged.getStringExtra("extra_name"));
	}

	@Test
	public void theDrawersFoldersHoldTheirAppsAlone() throws Exception {
		CategoryDatabase db = CategoryDatabase.getInstance();
		for (String pkg : new String[] { "com.test.zebra", "com.test.apple" }) {
			AppRow row = new AppRow();
			row.packageName = pkg;
			row.categoryId = 3;
			db.addCategoryApp(row);
		}
		LauncherApp.getInstance().getModel().toggleAutoFolder(launcher, true);
		waitForBinding();
		AppsCustomizePagedView pages = openDrawer();

		FolderInfo category = null;
		for (FolderInfo folder : pages.getFolders()) {
			if (folder.categoryId == 3) {
				category = folder;
			}
		}
		assertNotNull("no folder for the category", category);
		assertEquals(2, category.contents.size());
		List<String> apps = titles(pages.getApps());
		assertTrue(apps.contains("Mango"));
		assertFalse(apps.contains("Zebra"));
		assertFalse(apps.contains("Apple"));
		// The pages show the folder and the apps that no folder holds.
		assertNotNull(find(pages, "Mango"));
		assertNotNull(find(pages, String.valueOf(category.title)));
	}

	@Test
	public void theFirstPageAnimatesItsIconsInWhenTheDrawerOpens() {
		launcher.showAllApps(null, false, null, true);
		AppsCustomizePagedView pages = launcher.getAllAppsView();
		// The pages are built, and the first one filled, on the drawer's first layout pass.
		for (int i = 0; i < 100 && pages.getPageCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		ViewGroup icons = ((AppsCustomizeCellLayout) pages.getPageAt(0)).getShortcutsAndWidgets();
		View last = icons.getChildAt(icons.getChildCount() - 1);
		assertEquals(0f, last.getAlpha(), 0f);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1f, last.getAlpha(), 0f);
		// Faded in, the icon draws its picture again (not only the canvas that it is given).
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		String blank = shadowOf(canvas).getDescription();
		last.draw(canvas);
		assertNotEquals(blank, shadowOf(canvas).getDescription());
	}
}
