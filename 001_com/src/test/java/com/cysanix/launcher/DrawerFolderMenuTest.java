package com.cysanix.launcher;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.datasource.db.AppRow;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Auto folders: a category folder opened in the drawer's auto-folder pane has a more
 * button whose menu adds apps to the folder shown (its app picker), renames it (its name field
 * opens on the current name) and removes it (after its dialog, its apps are back in the drawer);
 * the pane opens again on another folder with a page for each folder left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DrawerFolderMenuTest {

	@Test
	public void autoFolderMenuAddsRenamesAndRemovesTheFolderShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.installDeviceApps(app);
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.zebra", "com.test.zebra.Main"), "Zebra");
		StartApp.installApp(app.getPackageManager(), new ComponentName("com.test.apple", "com.test.apple.Main"), "Apple");
		CategoryDatabase db = CategoryDatabase.getInstance();
		for (String pkg : new String[] { "com.test.zebra", "com.test.apple" }) {
			AppRow row = new AppRow();
			row.packageName = pkg;
			row.categoryId = 3;
			db.addCategoryApp(row);
		}
		Launcher launcher = startLauncher();
		// The A-Z pages (generation A), where the drawer's folders open into the auto-folder pane.
		Settings2.setAllAppsType(launcher, Settings2.AllAppsSortType.HORIZONTAL);
		launcher.showAllApps(null, false, null, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		LauncherApp.getInstance().getModel().toggleAutoFolder(launcher, true);
		DrawerTest.waitForBinding();

		AllAppsHost host = launcher.getAllAppsHost();
		EditModeHost drawer = (EditModeHost) host.findViewById(R.id.apps_simple_paged_view);
		FolderInfo category = null;
		for (ItemInfo item : drawer.getItems()) {
			if (item instanceof FolderInfo && db.getCategoryName(3).equals(String.valueOf(item.title))) {
				category = (FolderInfo) item;
			}
		}
		assertNotNull("no folder for the category", category);
		((View) drawer).findViewWithTag(category).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AllAppsAutoFolderContainer pane = host.getAutoFolderContainer();
		assertTrue(host.isFolderVisible());
		assertEquals(category, pane.getCurrentFolderInfo());

		// Add: the folder's app picker starts for it.
		pickMenuRow(app, pane, launcher.getString(R.string.allapps_autofolder_popup_menu_item_text_add));
		Intent picker = shadowOf(launcher).getNextStartedActivity();
		assertEquals(FolderAppChooseActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(category.id, picker.getLongExtra("folderId", -1));

		// Rename: the name field opens on the current name.
		assertFalse(pane.isFolderNameMode());
		pickMenuRow(app, pane, launcher.getString(R.string.allapps_autofolder_popup_menu_item_text_name));
		assertTrue(pane.isFolderNameMode());
		assertEquals(String.valueOf(category.title),
				((EditText) pane.findViewById(R.id.folder_name_edit)).getText().toString());
		pane.setFolderNameMode(false);

		// Remove: after its dialog's OK the pane closes and the folder's apps are back in the drawer.
		pickMenuRow(app, pane, launcher.getString(R.string.allapps_autofolder_popup_menu_item_text_removal));
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		confirm.findViewById(R.id.btn_preference_ok).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(host.isFolderVisible());
		assertFalse(drawer.getItems().contains(category));
		boolean zebraBack = false;
		for (ItemInfo item : drawer.getItems()) {
			zebraBack |= "Zebra".equals(String.valueOf(item.title));
		}
		assertTrue(zebraBack);
		// Another folder opens in the pane: one page a folder, the one gone no more.
		FolderInfo other = null;
		int folders = 0;
		for (ItemInfo item : drawer.getItems()) {
			if (item instanceof FolderInfo) {
				other = (FolderInfo) item;
				folders++;
			}
		}
		((View) drawer).findViewWithTag(other).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(other, pane.getCurrentFolderInfo());
		assertEquals(folders, ((PagedView) pane.findViewById(R.id.folder_content_pager)).getChildCount());
	}

	/** Opens the pane's more menu and taps its row of text; the menu closes. */
	private static void pickMenuRow(Application app, AllAppsAutoFolderContainer pane, String text) {
		pane.findViewById(R.id.more_button).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertNotNull("the folder menu did not open", menu);
		assertTrue(menu.isShowing());
		View row = findText((ViewGroup) menu.getContentView(), text);
		assertNotNull("no menu row " + text, row);
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isShowing());
	}

	private static View findText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		return null;
	}
}
