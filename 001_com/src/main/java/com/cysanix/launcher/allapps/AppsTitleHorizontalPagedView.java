/*
 * Lays out the all-apps grid as pages filled from one combined list: folders first, sorted by
 * title with the recent-app category folder moved to the front, then apps sorted by title. Most
 * operations rebuild that list the same way, so an item's list index divided by the cells per page
 * gives its page. syncAppsPageItems fills one page from a slice of the list. goToItem,
 * moveToSection and flashIcon find an item's index to scroll to or highlight it. Each folder
 * placed on a page gets a listener that refreshes the pages when its title changes.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.AppsCustomizeCellLayout;
import com.cysanix.launcher.AppsCustomizePagedView;
import com.cysanix.launcher.AppsCustomizeTabHost;
import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.Folder;
import com.cysanix.launcher.FolderIcon;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.ItemInfo;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.PagedViewIcon;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.datasource.db.CategoryDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsTitleHorizontalPagedView extends AppsCustomizePagedView {
	/**
	 * Only title changes are handled, since the title decides a folder's sorted position; every
	 * other folder event is ignored.
	 */
	private FolderInfo.FolderListener itemListener = new FolderInfo.FolderListener() {
		@Override
		public void onTitleChanged( CharSequence title) {
			refreshPages();
		};
		@Override
		public void onRemove(FolderInfo info, List<? extends ShortcutInfo> removed) {
		}
		@Override
		public void onRemove(ShortcutInfo removed) {}
		@Override
		public void onItemsChanged() {}
		@Override
		public void onAddRemove(FolderInfo info, List<? extends ShortcutInfo> addedItems,
				List<? extends ShortcutInfo> removedItems) {}
		@Override
		public void onAdd(ShortcutInfo added) {}
		@Override
		public void onAdd(FolderInfo info, List<? extends ShortcutInfo> addedApps) {}
	};
	
	public AppsTitleHorizontalPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void updatePageCounts() {
		// Counts folders and apps together: 3 folders and 30 apps on a 4 by 5 grid give ceil(33 /
		// 20.0) = 2 pages. The float cast stops the division from truncating before ceil.
		ArrayList<Object> tmpList = new ArrayList<Object>();
		tmpList.addAll(folders);
		tmpList.addAll(apps);
		
		numAppsPages = (int) Math.ceil((float) tmpList.size() / (cellCountX * cellCountY));
		updatePageIndicator();
	}
	@Override
	public void syncAppsPageItems(int page, boolean immediateAndNoDelay) {
		// offset is the list index of this page's first cell, and offPos below is one past its
		// last.
		int offset = cellCountX * cellCountY * page;
		
		// 폴더를 정렬하고 카테고리 101 폴더를 맨 앞으로 보낸다.
		removeEmptyFolders();
		// 앱 리스트를 sort
		Collections.sort(apps, LauncherModel.getTitleComparator());

		// This slice matches the page math of the other methods only because both lists were just
		// sorted into the shared order.
		ArrayList<Object> tmpList = new ArrayList<Object>();
		tmpList.addAll(folders);
		tmpList.addAll(apps);

		int offPos = offset + cellCountX * cellCountY;

		AppsCustomizeCellLayout cl = (AppsCustomizeCellLayout) getPageAt(page);
		// Clears the page first so a resync never stacks new icons on stale ones.
		cl.removeAllViewsOnPage();
		
		// Number of items on this page, kept at least 1 for the animation setup even on an empty
		// page; with 33 items and 20 cells, page 1 gives min(40, 33) - 20 = 13.
		int nItemCount = Math.max(1, Math.min(offPos, tmpList.size()) - offset);
		int delay = 0;

		if (iconAnimations != null) {
			iconAnimations.preparePage(nItemCount, cellCountX, cellCountY);
		}

		int cellX = 0;
		int cellY = 0;
		View v = null;

		// Items are placed row-major, so in-page index 13 on a grid 4 wide lands at cellX 1, cellY
		// 3.
		for (int i = offset; i < Math.min(offPos, tmpList.size()); ++i) {
			Object rawInfo = tmpList.get(i);
			
			if ( rawInfo instanceof AppInfo ) {
				Object ainfo = rawInfo;
				PagedViewIcon icon = createAppIcon((AppInfo) ainfo, cl);
				int index = i - offset;
				cellX = index % cellCountX;
				cellY = index / cellCountX;
				cl.addViewToCellLayout(icon, -1, (int) ((AppInfo) ainfo).id, new CellLayout.LayoutParams(cellX, cellY, 1, 1), false);
				v = icon;
				
			} else if ( rawInfo instanceof FolderInfo	) {
				((FolderInfo) rawInfo).clearListener();
				((FolderInfo) rawInfo).addListener(itemListener);
				
				// The listener was cleared and re-added above, so the folder reports only to this
				// view. Contents of the recent-app category folder keep their existing order, and
				// every other folder is re-sorted by title each time its page syncs.
				if ( ((FolderInfo)rawInfo).categoryId != CategoryDatabase.CATEGORY_ID_RECENTAPP ) { //위치를 지정한 카테고리를 위한 조건문
					Collections.sort(((FolderInfo) rawInfo).getContents(), LauncherModel.getTitleComparator());
				}
				AllAppsFolderIcon icon = createFolderIcon((FolderInfo) rawInfo, cl, true);
				int index = i - offset;
				cellX = index % cellCountX;
				cellY = index / cellCountX;
				cl.addViewToCellLayout(icon, -1, (int) ((FolderInfo) rawInfo).id, new CellLayout.LayoutParams(cellX, cellY, 1, 1), false);
				v = icon;
			}

			if (iconAnimations != null) {
				if (v != null) {
					int inTime = getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);
					// Recomputes the same in-page position from cellX and cellY for the animation
					// order.
					int index = cellY * cellCountX + cellX;
					delay = Math.max(delay, iconAnimations.setupAnimation(v, index, inTime));
				}
			}
		}

		// Dropping the animations after one page means only the first sync after they are set is
		// animated.
		if (iconAnimations != null) {
			iconAnimations = null;
		}
		
		enableHwLayersOnVisiblePages();
	}
	
	public void moveToSection( String title ) {
		// An empty or null title jumps to the first page.
		if ( TextUtils.isEmpty(title) ) {
			snapToPage(0);
			
		} else {
			int nItemCount = cellCountX * cellCountY;
			final AppInfo info;
			
			// 폴더를 정렬하고 카테고리 101 폴더를 맨 앞으로 보낸다.
			removeEmptyFolders();
			// 앱 리스트를 sort
			Collections.sort(apps, LauncherModel.getTitleComparator());

			ArrayList<Object> tmpList = new ArrayList<Object>();
			tmpList.addAll(folders);
			tmpList.addAll(apps);
			
			// Takes the first app listed under the title in the section map and then looks for it
			// in the combined list; this step needs the map to have an entry for title.
			info = (AppInfo) ((ArrayList) LauncherModel.getSectionMap(apps).get(title)).get(0);
			
			for ( int i = 0, size = tmpList.size(); i < size; ++i ) {
				AppInfo rawInfo = null;
				
				if ( tmpList.get(i) instanceof AppInfo ) {
					rawInfo = (AppInfo) tmpList.get(i);
				}
				
				if ( rawInfo != null ) {
					if ( rawInfo.id == info.id ) {
						// Folders are skipped in the search but still count toward i, so the page
						// matches the grid: index 45 with 20 cells per page snaps to page 2.
						snapToPage(i / nItemCount);
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void goToItem(long itemId) {
		// The item's container decides whether to search for the item itself or for the folder
		// holding it.
		ItemInfo info = findItemById(itemId);
		
		removeEmptyFolders();
		Collections.sort(apps, LauncherModel.getTitleComparator());
		ArrayList<Object> tmpList = new ArrayList<Object>();
		tmpList.addAll(folders);
		tmpList.addAll(apps);
		
		// 전체 앱 목록에 직접 있는 아이템
		if ( -200L == info.container ) {
			for ( int i = 0;  i < tmpList.size(); i++ ) {
				if ( ((ItemInfo) tmpList.get(i)).id == info.id ) {
					scrollToPage(i / (cellCountX * cellCountY));
					return;
				}
			}
		} else {
			FolderInfo folder = null;
			
			for ( FolderInfo rawFolder : folders ) {
				if ( rawFolder.id == info.container ) {
					folder = rawFolder;
					break;
				}
			}
			
			if ( folder != null ) {
				// Scrolls to the page showing the containing folder, not to a page inside the
				// folder; if no folder matches, nothing happens.
				scrollToPage(tmpList.indexOf(folder) / (cellCountX * cellCountY));
			}
		}
	}
	@Override
	public void flashIcon( long itemId, final AppsCustomizeTabHost.FlashIconCallback callback ) {
		final ItemInfo info = findItemById(itemId);
		removeEmptyFolders();
		Collections.sort(apps, LauncherModel.getTitleComparator());
		
		ArrayList<Object> tmpList = new ArrayList<Object>();
		tmpList.addAll(folders);
		tmpList.addAll(apps);
		
		// 전체 앱 목록에 직접 있는 아이템
		if ( -200L == info.container ) {
			for ( int i = 0;  i < tmpList.size(); i++ ) {
				if ( ((ItemInfo)tmpList.get(i)).id == info.id ) {
					// Converts the list index to a page and a cell: with 4 by 5 cells, index 23 is
					// page 1, x = 23 % 4 = 3, y = (23 - 20) / 4 = 0. x can use i directly because
					// each page holds a whole number of rows.
					int page = i / (cellCountX * cellCountY);
					int x = i % cellCountX;
					int y = (i - page * cellCountX * cellCountY) / cellCountX;
					View view = ((AppsCustomizeCellLayout)getPageAt(page)).getChildAt(x, y);
					
					FlashedIconVisualizer.visualizeFlashedIcon(view, false);
					if ( ( callback != null ) )
						callback.onFlashIcon();
					return;
				}
			}
			
		} else {
			FolderIcon folderIcon = null;
			FolderInfo folderInfo = null;
			
			for ( FolderInfo rawFolder : folders ) {
				if ( rawFolder.id == info.container ) {
					folderIcon = (FolderIcon) getViewForTag(rawFolder);
					break;
				}
			}
			
			if ( folderIcon != null ) {
				final AllAppsFolder folder = (AllAppsFolder) folderIcon.getFolder();
				folderInfo = (FolderInfo) folderIcon.getTag();
				
				// When the icon has no folder view, the flash is handed to the callback with the
				// icon and item id instead.
				if ( folderIcon.getFolder() == null ) {
					if ( callback != null )
						callback.onNeedToFlashIconInFullFolder(folderIcon, itemId);
					return;
				}
				
				for ( int i = 0; i < folderInfo.getContents().size(); i++ ) {
					if ( info.id == ((ShortcutInfo) folderInfo.getContents().get(i)).id ) {
						// Picks the folder's starting page from the item's position in the folder
						// contents, divided by 16.
						folder.setInitPage(i / 16);
						break;
					}
				}
				
				// The flash has to wait until the folder has opened so the target view exists; the
				// listener removes itself first, so later openings do not flash again.
				folder.setOnFinishFolderOpenListener(new Folder.OnFinishFolderOpenListener() {
					
					@Override
					public void onFinishFolderOpen() {
						folder.setOnFinishFolderOpenListener(null);
						FlashedIconVisualizer.visualizeFlashedIcon(folder.getViewForId(info.id), false);
						if ( ( callback != null ) )
							callback.onFlashIcon();
					}
				});
				
				// Opening the folder through the launcher's click handling is what the listener
				// above waits on.
				launcher.onClick(folderIcon);
				
			}
		}
	}

	/**
	 * Capability flags for this view: search, delete, folder add and auto folder are allowed, but
	 * moving items is not.
	 */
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
		return true;
	}
	@Override
	public boolean isAutoFolderPossible() {
		return true;
	}
	
	/**
	 * Does not sort first, so the result follows the lists' current order; an absent item gives
	 * indexOf -1, and -1 divided by the page size is 0 in Java.
	 */
	public int getItemPage(ItemInfo info){
		ArrayList<Object> tmpList = new ArrayList<Object>();
		tmpList.addAll(folders);
		tmpList.addAll(apps);
		
		return tmpList.indexOf(info) / (cellCountX * cellCountY);
	}
	/**
	 * Sorts folders by title, then moves the first folder of the recent-app category to index 0;
	 * no folder is removed.
	 */
	private void removeEmptyFolders() {
		Collections.sort(folders, LauncherModel.getTitleComparator());
		// resort 기존 폴더의 위치를 뒤로 보내고, 처음으로 이동의 카테고리 폴더를 맨 앞에 삽입한다.
		FolderInfo recentFolder = null;
		for ( ItemInfo info : folders )	{
			//처음으로 이동의 카테고리 폴더
			if ( CategoryDatabase.CATEGORY_ID_RECENTAPP == ((FolderInfo)info).categoryId	) {
				recentFolder = (FolderInfo) info;
				break;
			}
		}
		
		if ( recentFolder != null )	{
			// Removing and then inserting at 0 shifts the folders that came before it back by one.
			folders.remove(recentFolder);
			folders.add(0, recentFolder);
		}
	}
}
