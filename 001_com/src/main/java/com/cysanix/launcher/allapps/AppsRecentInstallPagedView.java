/*
 * Shows all apps on pages ordered by recent install time, with folder contents merged in so that
 * no folders appear. setApps turns each folder item into an app entry and gives the base class the
 * merged list with no folders. updatePageCounts derives the page count from that list.
 * syncAppsPageItems, goToItem and flashIcon each re-sort the shared apps list with the same
 * comparator before indexing, so an index means the same page and cell in all three. Move,
 * folder-add and auto-folder actions are off here, while search and delete stay on.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.AppsCustomizeCellLayout;
import com.cysanix.launcher.AppsCustomizePagedView;
import com.cysanix.launcher.AppsCustomizeTabHost;
import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.ItemInfo;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.PagedViewIcon;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.datasource.db.CategoryDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class AppsRecentInstallPagedView extends AppsCustomizePagedView {

  public AppsRecentInstallPagedView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Both caller lists change in place: list gains one entry per qualifying folder item, and
   * folderList is left empty.
   */
  @Override
  public void setApps(ArrayList<AppInfo> list, ArrayList<FolderInfo> folderList) {
    // folder contents are flattened into the app list, except folders of category 101
    for (FolderInfo folderInfo : folderList) {

      if (CategoryDatabase.CATEGORY_ID_RECENTAPP != folderInfo.categoryId) {
        for (ShortcutInfo shortcutInfo : folderInfo.getContents()) {
          // Each copy keeps the shortcut's id, which goToItem and flashIcon later compare with
          // entries of apps.
          AppInfo appInfo = new AppInfo();
          appInfo.id = shortcutInfo.id;
          appInfo.itemType = 100;
          appInfo.componentName = shortcutInfo.getIntent().getComponent();
          appInfo.container = shortcutInfo.container;
          appInfo.firstInstallTime = shortcutInfo.firstInstallTime;
          appInfo.flags = shortcutInfo.flags;
          appInfo.setIconBitmap(shortcutInfo.getIcon(iconCache));
          appInfo.intent = shortcutInfo.getIntent();
          appInfo.title = shortcutInfo.title;

          list.add(appInfo);
        }
      }
    }
    folderList.clear();

    super.setApps(list, folderList);
  }

  @Override
  protected void updatePageCounts() {
    // Casting to float keeps the division from truncating before ceil: 45 apps on a 4 by 5 grid
    // give 3 pages, and no apps give 0.
    numAppsPages = (int) Math.ceil((float) apps.size() / (appsCellCountX * appsCellCountY));
    updatePageIndicator();
  }

  @Override
  public void syncAppsPageItems(int page, boolean immediate) {
    // lays out this page's slice of the apps, sorted by recent install time
    int numCells = appsCellCountX * appsCellCountY;
    // Page p spans indexes p * numCells up to the list end, so with 45 apps and 20 cells, page 2
    // spans 40 to 44.
    int startIndex = page * numCells;
    int endIndex = Math.min(startIndex + numCells, apps.size());
    Collections.sort(apps, LauncherModel.RECENT_INSTALL_COMPARATOR);

    AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(page);

    // Clearing first means a re-sync replaces this page's icons instead of stacking a second set.
    layout.removeAllViewsOnPage();

    // Clamped so that preparePage never receives 0, even for an empty slice.
    final int cellCount = Math.max(1, endIndex - startIndex);

    if (iconAnimations != null) {
      iconAnimations.preparePage(cellCount, appsCellCountX, appsCellCountY);
    }
    int animationTime = 0;
    for (int i = startIndex; i < endIndex; ++i) {
      ItemInfo info = apps.get(i);

      if (info instanceof AppInfo) {
        AppInfo appInfo = (AppInfo) info;
        PagedViewIcon appIcon = createAppIcon(appInfo, layout);
        int index = i - startIndex;
        // Items fill rows left to right: with 4 columns, slot 6 is column 2, row 1.
        int x = index % appsCellCountX;
        int y = index / appsCellCountX;

        layout.addViewToCellLayout(appIcon, -1, (int) appInfo.id,
                new CellLayout.LayoutParams(x, y, 1, 1), false);

        if (iconAnimations != null && appIcon != null) {
          int delay = getContext().getResources().getInteger(
                  android.R.integer.config_mediumAnimTime);
          // This works out to index again, since appsCellCountX * (index / appsCellCountX) + index
          // % appsCellCountX = index.
          final int iconHolderPosition = appsCellCountX * y + x;
          animationTime = Math.max(animationTime,
                  iconAnimations.setupAnimation(appIcon, iconHolderPosition, delay));
        }
      }
    }

    // The animation object is used for one page sync; later syncs skip the animation steps while
    // it is null.
    if (iconAnimations != null) {
      iconAnimations = null;
    }

    enableHwLayersOnVisiblePages();
  }

  @Override
  public void goToItem(long id) {
    ItemInfo itemInfo = findItemById(id);
    Collections.sort(apps, LauncherModel.RECENT_INSTALL_COMPARATOR);

    for(int i=0;i<apps.size();i++){
      if(apps.get(i).id == itemInfo.id){
        // The page comes from apps.indexOf(itemInfo), the position of the object findItemById
        // returned, rather than from i. With 20 cells, position 27 gives page 1.
        scrollToPage(apps.indexOf(itemInfo) / (appsCellCountX * appsCellCountY));
        break;
      }
    }
  }

  @Override
  public void flashIcon(long id, AppsCustomizeTabHost.FlashIconCallback listener) {
    ItemInfo appInfo = findItemById(id);
    // An unknown id returns without flashing anything or calling listener.
    if (appInfo == null) {
      return;
    }
    Collections.sort(apps, LauncherModel.RECENT_INSTALL_COMPARATOR);

    for(int i=0;i<apps.size();i++){
      if(apps.get(i).id != appInfo.id)
        continue;
      int itemIndex = i;
      // numCells is a multiple of appsCellCountX, so itemIndex % appsCellCountX is already the in-page
      // column. With 4 by 5 cells, index 27 gives page 1, column 3, row (27 - 20) / 4 = 1.
      int page = itemIndex / (appsCellCountX * appsCellCountY);
      int xInPage = itemIndex % appsCellCountX;
      int yInPage = (itemIndex - appsCellCountX * page * appsCellCountY) / appsCellCountX;

      AppsCustomizeCellLayout cl = (AppsCustomizeCellLayout) getPageAt(page);
      // The cell lookup finds the icon that syncAppsPageItems placed there, because both sort with
      // the same comparator.
      View v = cl.getChildAt(xInPage, yInPage);

      FlashedIconVisualizer.visualizeFlashedIcon(v, false);
      // listener is optional and runs at most once, for the first matching entry, since the loop
      // breaks.
      if (listener != null) {
        listener.onFlashIcon();
      }
      break;
    }
  }

  @Override
  public boolean isSearchPossible() {
    return true;
  }

  @Override
  public boolean isMovePossible() {
    return false;
  }

  @Override
  public boolean isDeletePossible() {
    return true;
  }

  @Override
  public boolean isFolderAddPossible() {
    return false;
  }

  @Override
  public boolean isAutoFolderPossible() {
    return false;
  }
}
