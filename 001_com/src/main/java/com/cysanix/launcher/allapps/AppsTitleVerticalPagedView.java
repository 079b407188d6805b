/*
 * Shows the all-apps list as one vertically scrolling page: an optional group for folders, then
 * one group per app section, each group being a header followed by a grid of icons. syncPages
 * builds the container chain (a cell layout holding a scroll view holding a vertical linear
 * layout), and syncAppsPageItems must run after it to fill that linear layout. The lookup, flash
 * and listing methods all walk that linear layout. The paging, snapping and page-change hooks
 * inherited from the paged base class are overridden with empty bodies or fixed values. Header
 * clicks go to a registered SectionClickListener, and goToItem and moveToSection move through the
 * list by scrolling the scroll view.
 */
package com.cysanix.launcher.allapps;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.AppsCustomizeCellLayout;
import com.cysanix.launcher.AppsCustomizePagedView;
import com.cysanix.launcher.AppsCustomizeTabHost;
import com.cysanix.launcher.BlurHelper;
import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.DeviceProfile;
import com.cysanix.launcher.Folder;
import com.cysanix.launcher.FolderIcon;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.ItemInfo;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.PagedView;
import com.cysanix.launcher.PagedViewIcon;
import com.cysanix.launcher.R;
import com.cysanix.launcher.ShortcutAndWidgetContainer;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppsTitleVerticalPagedView extends AppsCustomizePagedView {
    /**
     * scrollView and sectionsLayout are replaced on every syncPages call and stay null until the
     * first one, so the methods that use them depend on syncPages having run.
     */
    private AppsTitleVerticalScrollView scrollView;
    private LinearLayout sectionsLayout;
    /**
     * Maps each section title to its apps; it is rebuilt from the sorted apps list on each
     * syncAppsPageItems, and its keys become the header titles and tags.
     */
    private HashMap<String, ArrayList<AppInfo>> sectionMap;

    public AppsTitleVerticalPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        DeviceProfile dev = LauncherApp.getInstance().getDynamicGrid()
                .getDeviceProfile();

        // The top padding is twice the edge margin, the sides use one margin and the bottom gets
        // none.
        setPadding(dev.edgeMarginPx, dev.edgeMarginPx * 2, dev.edgeMarginPx, 0);
    }

    @Override
    protected void updatePageCounts() {
        // All content sits in one scrolling page, so the count is fixed at one and the page
        // indicator, when present, is hidden.
        numAppsPages = 1;

        if (getPageIndicator() != null) getPageIndicator().setVisibility(View.GONE);
    }

    /**
     * This and the other snap overloads have empty bodies, so requests to snap between pages leave
     * the view unchanged; moving through the list goes through the scroll view instead.
     */
    @Override
    protected void snapToPage(int page) {

    }

    @Override
    protected void snapToPage(int page, int delta, int duration) {

    }

    @Override
    protected void snapToPage(int page, int delta, int duration, boolean immediate, TimeInterpolator interpolator) {

    }

    @Override
    protected void snapToPageWithVelocity(int page, int velocity) {

    }

    @Override
    public void syncPages() {
        // Page animations stay off while the old children are removed and the single page is
        // rebuilt, and are turned back on at the end.
        disablePageAnimations();

        removeAllViews();
        clearPendingWidgetLoads();

        Context context = getContext();
        AppsCustomizeCellLayout layout = new AppsCustomizeCellLayout(context);
        scrollView = new AppsTitleVerticalScrollView(context);
        sectionsLayout = new LinearLayout(context);
        sectionsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(sectionsLayout);
        layout.addView(scrollView);
        // In Android, -1 is MATCH_PARENT, so the single page fills this view in both directions.
        addView(layout, new PagedView.LayoutParams(-1, -1));

        enablePageAnimations();
    }

    @Override
    public void syncAppsPageItems(int page, boolean immediate) {
        if (null != iconAnimations) {
            // When an entrance animation is pending, the view returns to its origin before the
            // icons are laid out.
            scrollTo(0, 0);
        }

        Collections.sort(folders, LauncherModel.getTitleComparator());

        // Folders of category 101 are moved to the front of the list
        FolderInfo hidden = null;
        for (ItemInfo folder : folders) {
            if (CategoryDatabase.CATEGORY_ID_RECENTAPP == ((FolderInfo) folder).categoryId) {
                hidden = (FolderInfo) folder;
                break;
            }
        }

        // Sorting first and moving afterwards keeps the other folders in title order behind the
        // recent-app folder; only the first such folder found is moved.
        if (null != hidden) {
            folders.remove(hidden);
            folders.add(0, hidden);
        }

        Collections.sort(apps, LauncherModel.getTitleComparator());

        sectionMap = LauncherModel.getSectionMap(apps);

        ArrayList<String> titles = new ArrayList<String>(sectionMap.keySet());
        // Titles are sorted on their own because a HashMap returns its keys in no defined order.
        Collections.sort(titles, LauncherModel.getStringComparator());

        // Counts grid rows already placed across all groups, so each app icon gets a row index for
        // the whole list rather than one within its section.
        int startRow = 0;
        if (null != iconAnimations) {
            int pageCount = 0;
            for (String title : titles) {
                ArrayList<AppInfo> section = sectionMap.get(title);

                // Despite its name, pageCount sums grid rows: with cellCountX 4, sections of 5 and
                // 3 apps add 2 and 1, and 6 folders add 2 more, giving 5 rows and 20 cells.
                pageCount += Math.ceil((double) section.size() / cellCountX);
            }

            if (folders.size() > 0) {
                pageCount += Math.ceil((double) folders.size() / cellCountX);
            }

            final int numItemsPerPage = cellCountX * pageCount;
            iconAnimations.preparePage(numItemsPerPage, cellCountX, pageCount);
        }

        int maxDelay = 0;
        if (folders.size() > 0) {
            AppsTitleVerticalHeaderLayout headerLayout = new AppsTitleVerticalHeaderLayout(getContext());
            headerLayout.setOnClickListener(headerClickListener);
            headerLayout.setImage(R.drawable.ic_semantic_folder);
            AppsCustomizeCellLayout gridView = new AppsCustomizeCellLayout(getContext());
            // An empty group still gets one row; 9 folders with cellCountX 4 give ceil(2.25) = 3
            // rows.
            gridView.setGridSize(cellCountX, Math.max(1, (int) Math.ceil(
                    (float) folders.size() / cellCountX)));
            gridView.setCellCount(cellCountX, Math.max(1, (int) Math.ceil(
                    (float) folders.size() / cellCountX)));

            for (int i = 0; i < folders.size(); i++) {
                FolderInfo folder = folders.get(i);
                folder.clearListener();
                // The folder's existing listeners are cleared before this view's listener is
                // added.
                folder.addListener(itemsChangeListener);

                // Folders other than the recent-app folder have their contents sorted by title.
                if (CategoryDatabase.CATEGORY_ID_RECENTAPP != folder.categoryId) {
                    Collections.sort(folder.getContents(), LauncherModel.getTitleComparator());
                }
                AllAppsFolderIcon fi = createFolderIcon(folder, gridView, true);

                // Cells fill row by row: index 5 with cellCountX 4 lands at column 1, row 1.
                int x = i % cellCountX;
                int y = i / cellCountX;
                gridView.addViewToCellLayout(fi, -1, (int) folder.id, new CellLayout.LayoutParams(
                        x, y, 1, 1), false);

                if (null != iconAnimations && null != fi) {
                    int duration = getContext().getResources().getInteger(
                            android.R.integer.config_mediumAnimTime);

                    // The folder grid is the first group, so its rows count from zero; maxDelay
                    // keeps the largest delay returned by setupAnimation.
                    maxDelay = Math.max(maxDelay, iconAnimations.setupAnimation(fi,
                            cellCountX * y, duration));
                }
            }

            int blurPadding = BlurHelper.MAX_OUTER_BLUR_RADIUS;
            // Height is cell height times rows plus blur padding, added once for one row and twice
            // for more: 3 rows of 100 px become 300 plus twice the blur radius.
            int height = getContext().getResources().getDimensionPixelSize(
                    R.dimen.apps_customize_cell_height) * gridView.getCountY();
            if (gridView.getCountY() > 1) {
                height += blurPadding * 2;
            } else {
                height += blurPadding;
            }

            int sidePadding = getContext().getResources().getDimensionPixelSize(
                    R.dimen.apps_index_cell_leftright_margin);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.setMargins(sidePadding, 0, sidePadding, 0);

            sectionsLayout.addView(headerLayout, headerParams);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            linearParams.setMargins(sidePadding, getContext().getResources().getDimensionPixelSize(
                    R.dimen.allapps_indexed_group_margin_top), sidePadding,
                    getContext().getResources().getDimensionPixelSize(
                            R.dimen.allapps_indexed_group_margin_bottom));

            sectionsLayout.addView(gridView, linearParams);

            // Following section grids start their animation rows after the folder rows.
            startRow += gridView.getCountY();
        }

        for (String title : titles) {
            AppsTitleVerticalHeaderLayout headerLayout = new AppsTitleVerticalHeaderLayout(getContext());
            headerLayout.setOnClickListener(headerClickListener);
            // The section title is the tag that findView, getFirstVisibleSection and the header
            // click use to identify this header.
            headerLayout.setTag(title);
            headerLayout.setTitle(title);
            ArrayList<AppInfo> section = sectionMap.get(title);
            AppsCustomizeCellLayout gridView = new AppsCustomizeCellLayout(getContext());
            gridView.setGridSize(cellCountX, Math.max(1, (int) Math.ceil(
                    (float) section.size() / cellCountX)));
            gridView.setCellCount(cellCountX, Math.max(1, (int) Math.ceil(
                    (float) section.size() / cellCountX)));

            for (int i = 0; i < section.size(); i++) {
                AppInfo app = section.get(i);
                PagedViewIcon appIcon = createAppIcon(app, gridView);

                int x = i % cellCountX;
                int y = i / cellCountX;
                gridView.addViewToCellLayout(appIcon, -1, (int) app.id, new CellLayout.LayoutParams(
                        x, y, 1, 1), false);

                if (null != iconAnimations && null != appIcon) {
                    int duration = getContext().getResources().getInteger(
                            android.R.integer.config_mediumAnimTime);

                    // With 2 folder rows before it, an app in row 1 of its section uses (1 + 2) *
                    // 4 = 12 when cellCountX is 4, so delays grow down the whole list.
                    maxDelay = Math.max(maxDelay, iconAnimations.setupAnimation(appIcon,
                            (y + startRow) * cellCountX, duration));
                }
            }

            int blurPadding = BlurHelper.MAX_OUTER_BLUR_RADIUS;
            int height = getContext().getResources().getDimensionPixelSize(
                    R.dimen.apps_customize_cell_height) * gridView.getCountY();
            if (gridView.getCountY() > 1) {
                height += blurPadding * 2;
            } else {
                height += blurPadding;
            }

            int sidePadding = getContext().getResources().getDimensionPixelSize(
                    R.dimen.apps_index_cell_leftright_margin);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.setMargins(sidePadding, 0, sidePadding, 0);

            sectionsLayout.addView(headerLayout, headerParams);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            linearParams.setMargins(sidePadding, getContext().getResources().getDimensionPixelSize(
                    R.dimen.allapps_indexed_group_margin_top), sidePadding,
                    getContext().getResources().getDimensionPixelSize(
                            R.dimen.allapps_indexed_group_margin_bottom));

            sectionsLayout.addView(gridView, linearParams);

            startRow += gridView.getCountY();
        }

        if (null != iconAnimations) {
            // Clearing the animation after one pass means only the first sync after it is set
            // animates its icons.
            iconAnimations = null;
        }

        enableHwLayersOnVisiblePages();
    }

    @Override
    protected void loadAssociatedPages(int page) {

    }

    @Override
    protected int getMiddleComponentIndexOnCurrentPage() {
        // The middle component is always reported as index 0.
        return 0;
    }

    @Override
    protected void moveInDirection(int direction, int page) {

    }

    @Override
    protected void onPageEndMoving() {

    }

    @Override
    protected void onPageChanged(int newPage) {

    }

    @Override
    protected void snapToPage(int page, int duration, boolean immediate, TimeInterpolator interpolator) {

    }

    @Override
    protected void snapToPage(int page, int duration, TimeInterpolator interpolator) {

    }
    @Override
    protected ArrayList<ShortcutAndWidgetContainer> getAllShortcutAndWidgetContainers() {
        // Only the grids are collected; the header views are skipped because they are not
        // CellLayouts.
        ArrayList<ShortcutAndWidgetContainer> containers = new ArrayList<>();
        for (int j = 0; j < sectionsLayout.getChildCount(); j++) {
            View v = sectionsLayout.getChildAt(j);
            if (v instanceof CellLayout) {
                CellLayout page = (CellLayout) v;
                containers.add(page.getShortcutsAndWidgets());
            }
        }

        return containers;
    }

    @Override
    public boolean isSearchPossible() {
        return true;
    }

    @Override
    public boolean isMovePossible() {
        // Moving icons is reported as not possible here, while search, delete, folder adding and
        // automatic folders are reported as possible.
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

    private View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != userActionListener2) {
                // The folder header carries no tag, so clicking it passes null to goIndex.
                userActionListener2.goIndex((String) v.getTag());
            }
        }

    };

    public interface SectionClickListener {
        void goIndex(String index);
    }

    private AppsTitleVerticalPagedView.SectionClickListener userActionListener2;

    /**
     * Returns the tag of the topmost header that is at least partly on screen, or null when none
     * is; children are checked top to bottom, so the first hit is the topmost. When the folder
     * header is the first one visible, it also gives null, since it has no tag.
     */
    public String getFirstVisibleSection() {
        String firstVisibleSection = null;

        Rect rect = new Rect();
        for (int i = 0; i < sectionsLayout.getChildCount(); i++) {
            View v = sectionsLayout.getChildAt(i);
            if (v instanceof AppsTitleVerticalHeaderLayout) {
                if (v.getGlobalVisibleRect(rect)) {
                    firstVisibleSection = (String) v.getTag();
                    break;
                }
            }
        }

        return firstVisibleSection;
    }

    public void setUserActionListener(AppsTitleVerticalPagedView.SectionClickListener listener) {
        userActionListener2 = listener;
    }

    public void moveToSection(String section) {
        // If no header has this title, findView returns null and no scroll is posted.
        scrollView.scrollToSection(section);
    }

    @Override
    public void goToItem(long itemId) {
        ItemInfo item = findItemById(itemId);

        if (null == item) {
            LauncherLog.w("AppsCustomizePagedView", "Failed to go to item with id: " + itemId);
            return;
        }

        // An item whose container is -200 is found directly in a grid; any other container value
        // is matched against folder ids, and the view scrolls to that folder instead.
        if (-200L == item.container) {
            scrollView.scrollToItem(item);
        } else {
            FolderInfo folder = null;
            for (FolderInfo folderInfo : folders) {
                if (folderInfo.id == item.container) {
                    folder = folderInfo;
                    break;
                }
            }
            // No scroll happens when the container matches no folder.
            if (null != folder) {
                scrollView.scrollToItem(folder);
            }
        }
    }

    @Override
    public void flashIcon(long itemId, AppsCustomizeTabHost.FlashIconCallback callback) {
        ItemInfo item = findItemById(itemId);

        if (null == item) {
            LauncherLog.w("AppsCustomizePagedView", "Failed to flash item with id: " + itemId);
            return;
        }

        // As in goToItem, -200 marks an item found directly in the grids; otherwise the flash is
        // shown inside the folder that holds it.
        if (-200L == item.container) {
            View v = scrollView.findView(item);
            FlashedIconVisualizer.visualizeFlashedIcon(v, false);
            if (callback != null) {
                callback.onFlashIcon();
            }
        } else {
            FolderIcon folderIcon = null;
            for (FolderInfo folder : folders) {
                if (folder.id == item.container) {
                    folderIcon = (FolderIcon) scrollView.findView(folder);
                    break;
                }
            }
            if (null != folderIcon) {
                final AllAppsFolder folder = (AllAppsFolder) folderIcon.getFolder();
                final FolderInfo info = (FolderInfo) folderIcon.getTag();
                // With no folder view available, the caller is asked through the callback to flash
                // the item in the full folder instead, and nothing is opened here.
                if (folderIcon.getFolder() == null) {
                    if (callback != null) {
                        callback.onNeedToFlashIconInFullFolder(folderIcon, itemId);
                    }
                    return;
                }
                for (int i = 0; i < info.getContents().size(); i++) {
                    ShortcutInfo contentItem = (ShortcutInfo) info.getContents().get(i);
                    if (item.id == contentItem.id) {
                        // 16 items per folder page
                        folder.setInitPage(i / 16);
                        break;
                    }
                }
                folder.setOnFinishFolderOpenListener(new Folder.OnFinishFolderOpenListener() {
                    @Override
                    public void onFinishFolderOpen() {
                        // The listener removes itself first, so the flash runs only for this one
                        // opening.
                        folder.setOnFinishFolderOpenListener(null);
                        View v = folder.getViewForId(item.id);

                        FlashedIconVisualizer.visualizeFlashedIcon(v, false);
                        if (callback != null) {
                            callback.onFlashIcon();
                        }
                    }
                });
                // Clicking the folder icon opens the folder; the flash and the callback follow
                // when the opening finishes.
                launcher.onClick(folderIcon);
            }
        }
    }

    @Override
    public void unflashAll() {
        for (int i = 0; i < sectionsLayout.getChildCount(); i++) {
            View v = sectionsLayout.getChildAt(i);
            if (v instanceof CellLayout) {
                CellLayout page = (CellLayout) v;
                // Each grid's drag outlines are cleared; headers are skipped.
                page.clearDragOutlines();
            }
        }
    }

    private FolderInfo.FolderListener itemsChangeListener = new FolderInfo.FolderListener() {

        @Override
        public void onTitleChanged(CharSequence title) {
            // Only a title change causes a rebuild, because folders are ordered by title; changes
            // to a folder's contents are ignored here.
            refreshPages();
        }

        @Override
        public void onAdd(ShortcutInfo item) {
        }

        @Override
        public void onItemsChanged() {
        }

        @Override
        public void onRemove(FolderInfo info, List<? extends ShortcutInfo> contents) {
        }

        @Override
        public void onRemove(ShortcutInfo item) {
        }

        @Override
        public void onAdd(FolderInfo info, List<? extends ShortcutInfo> contents) {
        }

        @Override
        public void onAddRemove(FolderInfo info, List<? extends ShortcutInfo> removeItems, List<? extends ShortcutInfo> addedItems) {
        }

    };
}
