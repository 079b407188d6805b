package com.cysanix.launcher;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer view (one per sort mode) as the launcher and the drawer's host see it: its items, its
 * edit (multi-select) mode, folders and the tray.
 */
public interface EditModeHost extends AppSelection {

	/** Told when a drawer view enters or leaves edit mode. */
	public interface EditModeListener {
		void onEditModeChanged(boolean editMode, boolean animate);
	}

	boolean isEditMode();

	void setEditMode(boolean editMode);

	/** True while edit mode is about to start (set, but not yet laid out). */
	default boolean isEditModePending() {
		return false;
	}

	void setOnEditModeChangeListener(EditModeListener listener);

	ArrayList<ItemInfo> getItems();

	void setApps(ArrayList<ItemInfo> list);

	ArrayList<AppInfo> getApplications();

	void addApplications(ArrayList<AppInfo> list);

	void removeApplications(ArrayList<AppInfo> list);

	void updateItems(ArrayList<AppInfo> list);

	/** Some items of the model were replaced by others. */
	void onItemsChanged(AppListModel model, ArrayList<? extends ItemInfo> added,
			ArrayList<? extends ItemInfo> removed);

	AppInfo findAppByIntent(Intent intent);

	FolderInfo findFolderById(long id);

	View getViewForItem(Object item);

	void scrollToItem(ItemInfo item);

	int getAppsZoomScrollHint();

	boolean startDrag(View v);

	void createFolder(List<AppInfo> items, CharSequence title);

	void addFolder(FolderInfo folderInfo);

	/** Puts the folder's apps back into the drawer, removing the folder when asked. */
	void expandFolder(FolderInfo folderInfo, boolean removeFolder);

	/** Picks the app of the view; a view in a folder opens the folder first. */
	void addItemToFolder(View itemView, AppInfo app);

	/** Shows the app of the view; a view in a folder opens the folder first. */
	void openFolderItem(View itemView, AppInfo app);

	/** An app tapped in the tray is dropped back into this view. */
	void dropFromTray(TrayLayout tray, AppInfo app);

	/** Edit mode, selection and page to restore once the apps are bound. */
	void setPendingComponents(boolean editMode, String[] selectedComponents, int page);

	default boolean hasPendingComponents() {
		return false;
	}

	void setPageLayoutListener(PageAnimations animations);
}
