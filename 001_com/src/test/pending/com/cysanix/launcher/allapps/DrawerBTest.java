package com.cysanix.launcher.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.AppsCustomizePagedView;
import com.cysanix.launcher.AppsCustomizeTabHost;
import com.cysanix.launcher.FolderAppChooseActivity;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;
import com.cysanix.launcher.datasource.db.appusagepatterns.DatabaseManagerService;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.preferences.Gestures.Settings2.AllAppsSortType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 5, the generation-B drawer (AppsCustomizeTabHost): the action bar's menu switches the sort
 * mode and with it the paged view, the auto-folder pane's menu adds apps, renames and removes the
 * folder, the auto-folder toggle groups the apps by category, the tray takes at most 30 apps, and a tap on an icon launches the app and logs the launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DrawerBTest {
	private Launcher launcher;
	private AppsCustomizeTabHost host;

	@Before
	public void setUp() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		install(pm, "com.test.zebra", "Zebra");
		install(pm, "com.test.apple", "Apple");
		install(pm, "com.test.mango", "Mango");
		launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		for (int i = 0; i < 100 && launcher.isWorkspaceLoading(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("the layout was not bound", launcher.isWorkspaceLoading());
		launcher.showAllApps(null, false, AppsCustomizePagedView.ContentType2.Applications, true);
		idle(500);
		host = launcher.getAppsHost();
		assertNotNull(host);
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

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps the row of the open popup window that shows the text. */
	private void tapPopupRow(int textId) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", popup);
		View row = find(popup.getContentView(), launcher.getString(textId));
		assertNotNull("no row " + launcher.getString(textId), row);
		row.performClick();
		idle(500);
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
	public void theSortMenuSwitchesThePagedView() {
		host.findViewById(R.id.apps_snow_actionbar).findViewById(R.id.more).performClick();
		tapPopupRow(R.string.allapps_sort_type_atoz);

		assertEquals(AllAppsSortType.HORIZONTAL, Settings2.getAllAppsType(launcher));
		AppsCustomizePagedView view = host.getAppsCustomizePagedView();
		assertEquals(R.id.apps_title_horizontal_pane_content, view.getId());
		assertEquals(View.VISIBLE, view.getVisibility());
		List<String> titles = titles(view.getApps());
		assertTrue(titles.indexOf("Apple") < titles.indexOf("Mango"));
		assertTrue(titles.indexOf("Mango") < titles.indexOf("Zebra"));

		// Back to the basic sort: the default pane takes over again.
		host.findViewById(R.id.apps_snow_actionbar).findViewById(R.id.more).performClick();
		tapPopupRow(R.string.allapps_sort_type_basic);
		assertEquals(AllAppsSortType.DEFAULT, Settings2.getAllAppsType(launcher));
		assertEquals(R.id.apps_default_pane_content, host.getAppsCustomizePagedView().getId());
	}

	/** The icon of the app titled title on the drawer's pages, or null. */
	private View drawerIcon(String title) {
		AppsCustomizePagedView view = host.getAppsCustomizePagedView();
		for (int p = 0; p < view.getChildCount(); p++) {
			View found = find(view.getChildAt(p), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aTapOnAnIconLaunchesTheAppAndLogsTheLaunch() {
		View icon = drawerIcon("Mango");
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
	public void theAutoFolderMenuAddsRenamesAndRemoves() {
		FolderInfo folder = new FolderInfo();
		folder.title = "Work";
		LauncherModel.addItemToDatabase(launcher, folder, -200L, 1, 0, 0, false);
		LauncherModel model = LauncherApp.getInstance().getModel();
		host.setApps(model.getAllAppsAppInfos(), model.getAllAppsFolders(), false);
		idle(1000);
		host.openFullFolder(folder, launcher.getDragController());
		AppsFullFolderContainer pane = host.getFullFolderContainer();
		assertTrue(pane.isOpened());

		// Add: the folder's app picker starts.
		pane.findViewById(R.id.more_button).performClick();
		tapPopupRow(R.string.allapps_autofolder_popup_menu_item_text_add);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(FolderAppChooseActivity.class.getName(), started.getComponent().getClassName());

		// Rename: the name field takes the new name on done.
		pane.findViewById(R.id.more_button).performClick();
		tapPopupRow(R.string.allapps_autofolder_popup_menu_item_text_name);
		EditText name = (EditText) pane.findViewById(R.id.folder_name_edit);
		assertEquals(View.VISIBLE, name.getVisibility());
		name.setText("Games");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Games", String.valueOf(pane.getCurrentFolder().title));

		// Remove: after the confirmation the folder is gone.
		pane.findViewById(R.id.more_button).performClick();
		tapPopupRow(R.string.allapps_autofolder_popup_menu_item_text_removal);
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_preference_ok).performClick();
		idle(1000);
		for (FolderInfo f : LauncherApp.getInstance().getModel().getAllAppsFolders()) {
			assertFalse(f.id == folder.id);
		}
	}

	private static FolderInfo folderOfCategory(int categoryId) {
		for (FolderInfo f : LauncherApp.getInstance().getModel().getAllAppsFolders()) {
			if (f.categoryId == categoryId) {
				return f;
			}
		}
		return null;
	}

	private void waitForReload() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			idle(100);
		}
	}

	@Test
	public void theAutoFolderToggleGroupsTheAppsByCategory() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		install(pm, "com.ibk.bank", "Bank");
		install(pm, "com.ibk.cards", "Cards");
		LauncherModel model = LauncherApp.getInstance().getModel();
		model.refreshBGAllAppsList();

		model.toggleAutoFolder(launcher, true);
		waitForReload();
		assertTrue(Settings2.isAutoFolderMode(launcher));
		// Both apps' package names say finance (category 3); a category with one app gets no folder.
		FolderInfo finance = folderOfCategory(3);
		assertNotNull("no finance folder", finance);
		assertEquals(2, finance.contents.size());

		model.toggleAutoFolder(launcher, false);
		waitForReload();
		assertFalse(Settings2.isAutoFolderMode(launcher));
		assertNull(folderOfCategory(3));
	}

	@Test
	public void theTrayTakesAtMostThirtyApps() {
		AppsTrayLayout tray = new AppsTrayLayout(launcher);
		launcher.getDragLayer().addView(tray);
		List<AppInfo> picked = new ArrayList<AppInfo>();
		for (int i = 0; i < 31; i++) {
			AppInfo app = new AppInfo();
			app.id = 1000 + i;
			app.title = "App " + i;
			picked.add(app);
			tray.notifyAppInfo(app, null);
		}
		LinearLayout content = (LinearLayout) tray.findViewById(R.id.tray_content);
		assertEquals(30, content.getChildCount());
		assertEquals(launcher.getString(R.string.tray_max_sel_count), ShadowToast.getTextOfLatestToast());

		// The same app again takes it out, and the 31st fits then.
		tray.notifyAppInfo(picked.get(0), null);
		tray.notifyAppInfo(picked.get(30), null);
		assertEquals(30, content.getChildCount());
		assertNull(find(content, "App 0"));
	}
}
