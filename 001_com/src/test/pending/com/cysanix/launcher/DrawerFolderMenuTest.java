package com.cysanix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.datasource.db.AppRow;
import com.cysanix.launcher.datasource.db.CategoryDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Issue 5, auto-folders: a category folder opened in the drawer's auto-folder pane has a more
 * button whose menu renames the folder shown (its name field opens on the current name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DrawerFolderMenuTest {

	@Test
	public void autoFolderMenuOpensTheRenameOfTheFolderShown() throws Exception {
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
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		for (int i = 0; i < 100 && launcher.isWorkspaceLoading(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		launcher.showAllApps(null, false, null, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		LauncherApp.getInstance().getModel().toggleAutoFolder(launcher, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		AllAppsHost host = launcher.getAllAppsHost();
		EditModeHost drawer = (EditModeHost) host.findViewById(R.id.apps_simple_paged_view);
		FolderInfo category = null;
		for (ItemInfo item : drawer.getItems()) {
			if (item instanceof FolderInfo && db.getCategoryName(3).equals(String.valueOf(item.title))) {
				category = (FolderInfo) item;
			}
		}
		assertNotNull("no folder for the category", category);
		host.openFolder(launcher, category, drawer.getItems(), launcher.getDragController());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AllAppsAutoFolderContainer pane = host.getAutoFolderContainer();
		assertEquals(category, pane.getCurrentFolderInfo());

		pane.findViewById(R.id.more_button).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertNotNull("the folder menu did not open", menu);
		assertTrue(menu.isShowing());
		assertFalse(pane.isFolderNameMode());
		View rename = findText((ViewGroup) menu.getContentView(),
				launcher.getString(R.string.allapps_autofolder_popup_menu_item_text_name));
		assertNotNull("no rename entry", rename);
		rename.performClick();

		assertFalse(menu.isShowing());
		assertTrue(pane.isFolderNameMode());
		assertEquals(String.valueOf(category.title),
				((EditText) pane.findViewById(R.id.folder_name_edit)).getText().toString());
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
