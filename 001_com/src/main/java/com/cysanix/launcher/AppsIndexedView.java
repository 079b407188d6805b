/*
 * Shows the app list as a vertical scroll of sections. For each section built from the item list
 * it adds a header row and then a grid of icons, so in the inner LinearLayout the child at index
 * 2*i is the header of section i and index 2*i+1 is its grid. Methods that change the list
 * (setApps, addApplications, removeApplications, updateItems, onItemsChanged, expandFolder,
 * createFolder and others) edit mApps first. They then rebuild the views at once when views exist
 * and a width is known, or request a layout so that onMeasure rebuilds them. Outside edit mode a
 * click launches the app; in edit mode clicks add apps to or remove them from mSelection, which
 * the tray and selection bar mirror. Values stored ahead of time (pending edit mode, pending
 * components, pending page, drop target, placement listener) are used up by the next onMeasure or
 * layoutSections pass.
 */
package com.cysanix.launcher;

import android.widget.Toast;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysanix.launcher.AppSectionHelper.AppSection;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click and long-click listener for icons, grids and the inner layout, and as the
 * apps callback, edit-mode host and selection holder for the launcher.
 */
public class AppsIndexedView extends ScrollView
    implements View.OnClickListener, View.OnLongClickListener, AppsCallbacks, EditModeHost, AppSelection {

    /**
     * Holds header and grid views in alternating order. Every index calculation below (count / 2,
     * j * 2, j * 2 + 1) depends on that pairing.
     */
    private LinearLayout mLinear;
    private Launcher mLauncher;
    private DragController mDragController;
    /**
     * Root-level items only: apps and folders in display order before sorting. A folder's apps
     * stay inside its FolderInfo.contents and are not flattened into this list.
     */
    private ArrayList<ItemInfo> mApps = new ArrayList<ItemInfo>();
    /**
     * Together with mAppsLoaded, controls whether onMeasure rebuilds the sections. A rebuild runs
     * only when apps are loaded and this flag is still false, and the rebuild then sets it.
     */
    private boolean mRebuildRequested = false;
    private boolean mAppsLoaded = false;
    private boolean mEditMode = false;
    /**
     * Section index to bring on screen in computeScroll. -1 means no scroll is pending.
     */
    private int mScrollSection = -1;
    private int mGroupMarginTop;
    private int mGroupMarginBottom;
    /**
     * Screen rect of the tray view an item was dropped from. An empty rect makes layoutSections
     * use the generic drop animation instead of animating from the tray.
     */
    private Rect mDropRect = new Rect();
    private View mDropView;
    /**
     * Edit-mode state restored through setPendingComponents. The next onMeasure rebuild applies it
     * and then clears it.
     */
    private boolean mPendingEditMode = false;
    private boolean mPendingCollapse = false;
    /**
     * Components waiting to be selected. onMeasure resolves them when a pending edit mode is
     * applied, and layoutSections matches any that remain against the icons it creates.
     */
    private ArrayList<ComponentName> mPendingComponents = new ArrayList<ComponentName>();
    private LayoutInflater mInflater;
    /**
     * Off-screen layout that is measured only to learn the content width of a full grid row.
     * layoutSections uses that width to centre each section's grid.
     */
    private PagedViewCellLayout mSizingLayout;
    private SelectionSet mSelection = new SelectionSet();
    /**
     * One-shot listener that animates the icons in the first screen of rows during the next
     * layout.
     */
    private PageAnimations mPlacementListener;
    /**
     * Item whose view gets a drop animation in the next layoutSections. It is matched by identity
     * and cleared once used.
     */
    private ItemInfo mDropItemInfo;
    private EditModeListener mEditModeListener;
    private int mPendingPage;

    /**
     * Reads the vertical margins used around every section grid. setClipToPadding(false) lets the
     * content scroll into the padding area.
     */
    public AppsIndexedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();
        mGroupMarginTop = r.getDimensionPixelSize(R.dimen.allapps_indexed_group_margin_top);
        mGroupMarginBottom = r.getDimensionPixelSize(R.dimen.allapps_indexed_group_margin_bottom);

        mInflater = LayoutInflater.from(context);
        mSizingLayout = new PagedViewCellLayout(context);
        setClipToPadding(false);
        setVerticalFadingEdgeEnabled(true);
    }

    public void setOnEditModeChangeListener(EditModeListener l) {
        mEditModeListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLinear = (LinearLayout) findViewById(R.id.apps_indexed_view_linearlayout);
        mLinear.setOnClickListener(this);
    }

    /**
     * Clearing both flags sends the next setApps through its first-load branch, so the following
     * measure pass rebuilds all sections from scratch.
     */
    public void reset() {
        mLinear.removeAllViews();

        mRebuildRequested = false;
        mAppsLoaded = false;
        requestLayout();
    }

    /**
     * Scans the sections in order and returns the first one whose span, from the header top to the
     * grid bottom, contains the vertical centre of the visible area. For example, with a height of
     * 1000 and scrollY 300 the centre is 800. The result is -1 when there are no sections or when
     * the centre falls in a bottom margin between two sections.
     */
    private int getCenterVisibleSectionIndex() {
        // each section is a header view followed by its cell layout
        int numSections = mLinear.getChildCount() / 2;
        if (numSections > 0) {
            for (int section = 0 ; section < numSections; section++) {
                int sectionHeaderTop = mLinear.getChildAt(section * 2).getTop();
                int sectionBottom = mLinear.getChildAt(section * 2 + 1).getBottom();

                int centerY = getHeight()/2 + getScrollY();
                if (sectionHeaderTop <= centerY && sectionBottom >= centerY) {
                    return section;
                }
            }
        }
        return -1;
    }

    /**
     * Side effect: when no section scroll is pending, the centre section is computed and stored in
     * mScrollSection, so the next computeScroll scrolls to that section's header.
     */
    int getSaveInstanceStateIndex() {
        if (mScrollSection == -1) {
            mScrollSection = getCenterVisibleSectionIndex();
        }
        return mScrollSection;
    }

    /**
     * invalidate schedules a draw pass, and computeScroll, which performs the stored scroll, runs
     * during that pass.
     */
    void setScrollSection(int section) {
        mScrollSection = section;
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // An index beyond the current number of sections is not cleared; it stays pending until
        // enough sections have been built.
        if (mScrollSection > -1 && mScrollSection < mLinear.getChildCount() / 2) {
            // Skipped until the view has been measured, because header positions are meaningless
            // before layout. The request is retried on a later draw.
            if (getMeasuredWidth() > 0) {
                Rect test = new Rect();
                test.top = mLinear.getChildAt(mScrollSection * 2).getTop();
                test.bottom = test.top + 1;
                test.left = 0;
                test.right = 1;
                // The one-pixel rect at the header top is shifted down by half the view height.
                // For example, a header at 2400 in a 1000-pixel-high view gives a target rect at
                // 2900. The scroll is immediate (true), and mScrollSection is then reset so it
                // happens only once.
                test.offset(0, (int) (getHeight() * 0.5));
                requestChildRectangleOnScreen(mLinear, test, true);
                mScrollSection = -1;
            }
        }
    }

    protected void requestRebuild() {
        mRebuildRequested = true;
    }

    protected boolean isRebuildPending() {
        return mRebuildRequested;
    }

    protected boolean hasAppsLoaded() {
        return mAppsLoaded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // Only do a rebuild during the initial measure
        if (!isRebuildPending() && hasAppsLoaded()) {
            requestRebuild();
            // layoutSections reads getMeasuredWidth for the grid width, so a provisional dimension
            // must be set before it runs. super.onMeasure below replaces it with the real
            // measurement.
            setMeasuredDimension(width, height); // temporary measure 
            // Restores edit mode saved by setPendingComponents. It refreshes the selection bar,
            // shows the saved page, enters edit mode without the listener send flag, and rebuilds
            // mSelection from the saved component names found in mApps. Tray additions are posted,
            // so they run after this measure pass. The pending list is cleared before
            // layoutSections, so the per-icon matching there finds nothing in this case.
            if (mPendingEditMode) {
                mPendingEditMode = false;
                mLauncher.getSelectionBar().refresh(true);
                mLauncher.showAppsPage(mPendingPage, false);
                applyEditMode(true, false, false);
                mSelection.clear();
                final TrayLayout tray = mLauncher.getTrayLayout();
                Iterator<ComponentName> it = mPendingComponents.iterator();
                while (it.hasNext()) {
                    ComponentName cn = it.next();
                    final AppInfo app = AppUtils.findAppByComponent(cn, mApps);
                    if (app != null) {
                        mSelection.add(app);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                tray.addItem(app, true);
                            }
                        });
                    }
                }
                mPendingComponents.clear();
                // The selection bar count goes from 0 to the number of components that were
                // actually resolved. Names that no longer match an app are dropped.
                ItemMover.updateSelectionCount(mLauncher.getSelectionBar(), 0, mSelection.size(), false);
            }
            layoutSections(width, height);
            // The panel is collapsed only after the sections exist, so it closes over a built
            // list.
            if (mPendingCollapse) {
                mPendingCollapse = false;
                AllAppsHost h = getAllAppsHost();
                if (h != null) {
                    h.closeLauncherPanel(true);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setApps(ArrayList<ItemInfo> items) {
        // After the first build, new items replace the list and the views are rebuilt at once when
        // they exist and a width is known. Otherwise a layout is requested, and onMeasure or a
        // later change performs the rebuild.
        if (mRebuildRequested) {
            mApps.clear();
            mApps.addAll(items);
            // if there are already some views, re-layout
            if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
                layoutSections(getMeasuredWidth(), getMeasuredHeight());
            } else {
                requestLayout();
            }
        } else {
            // First-load branch. The rebuild flag stays false and mAppsLoaded becomes true, so the
            // next onMeasure builds the sections. The tray placeholder is shown only when an edit
            // mode is waiting to be restored.
            mApps.clear();
            for (ItemInfo item : items) {
                mApps.add(item);
            }
            mRebuildRequested = false;
            mAppsLoaded = true;
            mLauncher.getAllAppsHost().setTrayPlaceHolderVisible(mPendingEditMode);
            // The selection bar is refreshed here only when no edit mode is pending, because
            // onMeasure refreshes it when it restores one. It is also skipped while all apps is
            // hidden or the host is transitioning.
            if (!mPendingEditMode && mLauncher.isAllAppsVisible() && !mLauncher.getAllAppsHost().isTransitioning()) {
                mLauncher.getSelectionBar().refresh(true);
            }
            requestLayout();
        }
    }

    /**
     * Flattens exactly one level: root apps, plus apps that sit directly inside root folders, kept
     * in mApps order. Items in folder contents that are not AppInfo are skipped.
     */
    @Override
    public ArrayList<AppInfo> getApplications() {
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        for (ItemInfo item : mApps) {
            if (item instanceof AppInfo) {
                result.add((AppInfo) item);
            } else if (item instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) item;
                for (ItemInfo fi : folder.contents) {
                    if (fi instanceof AppInfo) {
                        result.add((AppInfo) fi);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a new list, so callers can reorder or trim it without touching mApps. The item
     * objects themselves are shared.
     */
    @Override
    public ArrayList<ItemInfo> getItems() {
        return new ArrayList<ItemInfo>(mApps);
    }

    /**
     * Rebuilds every section view from mApps. Sections are split into folder sections (first item
     * is a folder; items sorted inside) and app sections (sorted against each other), and folder
     * sections are placed first. For each section a header and a grid are added, and icons are
     * placed row by row. Pending selections, drop animations and placement animations are applied
     * as each icon is created. A failed sort is printed and the previous order is kept.
     */
    private void layoutSections(int width, int height) {
        mLinear.removeAllViews();
        // When a placement animation is pending the list is scrolled to the top, because only the
        // first appsCellCountY rows are animated.
        if (mPlacementListener != null) {
            scrollTo(0, 0);
        }

        final String language = Locale.getDefault().getLanguage();

        List<AppSection> sections = Arrays.asList(AppSectionHelper.buildSections(getContext(), mApps));
        List<AppSection> folders = new ArrayList<AppSection>();
        List<AppSection> apps = new ArrayList<AppSection>();
        for (AppSection s : sections) {
            if (s.items.size() > 0) {
                ItemInfo item = s.items.get(0);
                if (item instanceof FolderInfo) {
                    try {
                        Collections.sort(s.items, AppSectionHelper.getComparator(language));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    folders.add(s);
                } else {
                    apps.add(s);
                }
            }
        }

        try {
            Collections.sort(apps, AppSectionHelper.getComparator(language));
        } catch (Exception e) {
            e.printStackTrace();
        }

        sections = new ArrayList<AppSection>();
        sections.clear();
        sections.addAll(folders);
        sections.addAll(apps);

        int pageTopPadding = LayoutConstants.sPageTopPadding;
        int numCols = Launcher.appsCellCountX;
        int numRows = Launcher.appsCellCountY;
        mSizingLayout.setGap(-1, -1);
        mSizingLayout.setPadding(0, pageTopPadding, 0, 0);
        mSizingLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                             MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The sizing layout is measured at the full view size so that getContentWidth below
        // reflects a full row of numCols cells.
        mSizingLayout.calculateCellSize(width, height, numCols, numRows);

        // With no sections the method returns early, leaving mPlacementListener set for a later
        // layout and the scroll bars untouched.
        if (sections.size() == 0) return;

        int maxItemCount = numCols * numRows;
        if (mPlacementListener != null) {
            mPlacementListener.prepare(maxItemCount, numCols, numRows);
        }
        boolean dimFolders = isEditMode();
        // Row counter shared by all sections. It starts at -1 and is incremented at each item
        // whose index in its section is a multiple of numCols, so every section starts on a new
        // row. For example, with 4 columns and a first section of 5 items, that section uses rows
        // 0 and 1, and the next section starts at row 2.
        int y = -1;
        for (int i = 0; i < sections.size(); i++) {
            AppSection section = sections.get(i);
            View v = mInflater.inflate(R.layout.allapps_indexed_group, mLinear, false);
            mLinear.addView(v);
            v.setTag(section);

            TextView textTv = (TextView) v.findViewById(R.id.allapps_indexed_group_header_text);
            ImageView imageView = (ImageView) v.findViewById(R.id.allapps_indexed_group_header_image);
            TextView countTv = (TextView) v.findViewById(R.id.allapps_indexed_group_header_text2);
            if (section.type == AppSection.TYPE_TEXT) {
                textTv.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                textTv.setText(section.title);
            } else {
                textTv.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.ic_semantic_folder);
            }
            countTv.setText(section.items.size() + "");
            v.setOnClickListener(mSectionClickListener);

            int xCount = numCols;
            if (section.items.size() > 0) {
                ArrayList<ItemInfo> items = section.items;
                // Ceiling division that gives the number of rows. For example, 5 items in 4
                // columns gives (5 + 3) / 4 = 2.
                final int yCount = (items.size() + (xCount - 1)) / xCount;

                PagedViewCellLayout childLayout = new PagedViewCellLayout(getContext());
                childLayout.setOnClickListener(this);
                childLayout.setCellCount(xCount, yCount);

                int ncells = yCount;
                int widthSpecSize = getMeasuredWidth();
                // The grid height is the rows times the cell height, plus the top padding counted
                // once for a single row or twice for several rows. For example, with a cell height
                // of 100 and padding 10, 2 rows gives 220 and 1 row gives 110.
                int heightSpecSize = ncells * getContext().getResources()
                    .getDimensionPixelSize(R.dimen.apps_customize_cell_height);
                if (ncells > 1) {
                    heightSpecSize += 2 * pageTopPadding;
                } else {
                    heightSpecSize += pageTopPadding;
                }

                int leftRightMargin = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.apps_index_cell_leftright_margin);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, heightSpecSize);
                params.setMargins(leftRightMargin, mGroupMarginTop, leftRightMargin,
                        mGroupMarginBottom);
                mLinear.addView(childLayout, params);

                // Center align if we have space, otherwise align left
                int availableWidth = width;
                int contentWidth = mSizingLayout.getContentWidth();
                int paddingLeft = 0;
                int paddingRight = 0;
                // Keeps 8dp out of the centring space. For example, at density 3 that is 24px:
                // with a width of 1080 and content of 1000, 1000 < 1056, so the side padding is 56
                // (28 left, 28 right). An odd amount such as 57 puts the extra pixel on the right
                // (28 and 29).
                int edgeMarginPx = (int) (8.0F * getContext().getResources().getDisplayMetrics().density);
                if (contentWidth < availableWidth - edgeMarginPx) {
                    int sidePadding = (availableWidth - contentWidth - edgeMarginPx);
                    paddingLeft += sidePadding / 2;
                    paddingRight += sidePadding - sidePadding / 2;
                }

                childLayout.setGap(-1, -1);
                childLayout.setPadding(paddingLeft, pageTopPadding, paddingRight, 0);

                int cellCountX = numCols;

                // Update the widget width and height
                int newWidth = paddingLeft + paddingRight + widthSpecSize;
                int newHeight = 0 + pageTopPadding + heightSpecSize;
                // AT_MOST specs let the grid measure smaller than these bounds, while the minimum
                // sizes set below keep it from going under the same values.
                int widthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.AT_MOST);
                int heightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST);

                childLayout.setMinimumWidth(paddingLeft + widthSpecSize + paddingRight);
                childLayout.setMinimumHeight(0 + pageTopPadding + heightSpecSize);

                childLayout.measure(widthSpec, heightSpec);

                    for (int j = 0; j < section.items.size(); j++) {
                        ItemInfo item = section.items.get(j);
                        View view = null;
                        if ((j % numCols) == 0) {
                            y++;
                        }
                        if (item instanceof AppInfo) {
                            AppInfo info = (AppInfo) item;
                            // Each pending component selects at most one matching app and is then
                            // removed. Breaking right after remove means the iterator is never
                            // advanced past a modification, which would otherwise throw
                            // ConcurrentModificationException.
                            if (mPendingComponents.size() > 0) {
                                Iterator<ComponentName> it = mPendingComponents.iterator();
                                while (it.hasNext()) {
                                    ComponentName cn = it.next();
                                    if (cn.equals(info.componentName)) {
                                        mSelection.add(info);
                                        mPendingComponents.remove(cn);
                                        break;
                                    }
                                }
                            }
                            PagedViewIcon appIcon = (PagedViewIcon) mInflater.inflate(
                                    R.layout.apps_customize_application, childLayout, false);
                            appIcon.applyFromApplicationInfo(info, true, null);
                            appIcon.setOnClickListener(this);
                            appIcon.setOnLongClickListener(this);
                            appIcon.setTag(info);
                            appIcon.setIconSetting(mLauncher.getIconSetting());

                            int x = j % cellCountX;
                            int cellY = j / cellCountX;
                            PagedViewCellLayout.LayoutParams lp = new PagedViewCellLayout.LayoutParams(x, cellY, 1, 1);

                            // The child id is derived from the root container value -200 and the
                            // cell position, so icons at the same cell in different sections get
                            // the same id.
                            childLayout.addViewToCellLayout(appIcon, -1,
                                    LauncherModel.getCellLayoutChildId(-200, 0, lp.cellX,
                                    lp.cellY, 1, 1), lp, true);
                            view = appIcon;
                            // A selected app is marked again after its first layout, when it has
                            // real bounds. The listener removes itself, so this runs once per
                            // created icon.
                            if (mSelection.indexOf(info) != -1) {
                                appIcon.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                        if (isInSelection(v)) {
                                            addItemToFolder(v, (AppInfo) v.getTag());
                                        }
                                        v.removeOnLayoutChangeListener(this);
                                    }
                                });
                            }
                        } else if (item instanceof FolderInfo) {
                            final FolderInfo folder = (FolderInfo) item;
                            final AllAppsFolderIcon folderIcon = createFolderIcon(folder, childLayout);

                            int x = j % cellCountX;
                            int y2 = j / cellCountX;
                            PagedViewCellLayout.LayoutParams lp = new PagedViewCellLayout.LayoutParams(x, y2, 1, 1);

                            view = folderIcon;
                            childLayout.addViewToCellLayout(folderIcon, -1, j, lp, true);

                            // In edit mode auto folders are dimmed to AllAppsHost.dimRatio; other
                            // folders keep full alpha.
                            if (dimFolders) {
                                if (folder.isAutoFolder) {
                                    view.setAlpha(AllAppsHost.dimRatio);
                                }
                            }
                            // A folder that holds any selected app gets its selection mark after
                            // its first layout. The one-shot listener removes itself before
                            // marking.
                            if (ItemMover.countSelected((ArrayList<ItemInfo>) folder.contents.clone(), mSelection) > 0) {
                                folderIcon.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(View v, int left, int top, int right,
                                            int bottom, int oldLeft, int oldTop, int oldRight,
                                            int oldBottom) {
                                        v.removeOnLayoutChangeListener(this);
                                        ItemMover.markFolder(mLauncher, v, folder);
                                    }
                                });
                            }
                        }
                        // The drop target is matched by identity and cleared at once, so only the
                        // first matching view animates. A recorded tray rect animates the item in
                        // from the tray. Otherwise the generic drop animator is started in a post,
                        // after the view has been attached.
                        if (mDropItemInfo != null && mDropItemInfo == item && view != null) {
                            mDropItemInfo = null;
                            if (!mDropRect.isEmpty() && mDropView != null) {
                                TrayLayout.setupDropAnimationFromTray(view, mDropView, mDropRect,
                                        mLauncher.getDragLayer(), getContext().getResources().getInteger(
                                                android.R.integer.config_mediumAnimTime));
                            } else {
                                final Animator anim = AppUtils.createDropAnimator(view, getResources());
                                view.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        anim.start();
                                    }
                                });
                            }
                        }
                        // Only rows inside the first screen are animated. The index counts across
                        // sections: with 4 columns, item j = 1 on global row 2 gets index 1 + 4 *
                        // 2 = 9.
                        if (mPlacementListener != null && y < Launcher.appsCellCountY && view != null) {
                            int animTime = getContext()
                                    .getResources()
                                    .getInteger(android.R.integer.config_mediumAnimTime);
                            int row = j % Launcher.appsCellCountX;
                            int index = row + Launcher.appsCellCountX * y;
                            mPlacementListener.animateIcon(view, index, animTime);
                        }
                    }
            }
        }
        // The placement listener is one-shot: only the layout right after setPageLayoutListener
        // animates items in.
        mPlacementListener = null;
        // Briefly shows the scroll bars so the new length of the list is visible.
        awakenScrollBars();
    }

    /**
     * Auto folders use preview type 2 and other folders type 1. If the folder open in the launcher
     * is an AllAppsFolder showing this same FolderInfo, that folder is passed to the new icon.
     */
    private AllAppsFolderIcon createFolderIcon(final FolderInfo folder, ViewGroup parent) {
        int previewType = folder.isAutoFolder ? 2 : 1;
        AbstractFolder open = mLauncher.getOpenFolder();
        AllAppsFolder otherFolder = null;
        if (open instanceof AllAppsFolder) {
            AllAppsFolder current = (AllAppsFolder) open;
            if (current.getInfo() == folder) {
                otherFolder = current;
            }
        }
        final AllAppsFolderIcon folderIcon = AllAppsFolderIcon.createIcon(
                R.layout.allapps_folder_icon, mLauncher, parent, 
                folder,
                null,
                otherFolder, 
                mDragController, previewType);
        folderIcon.setOnClickListener(this);
        folderIcon.setOnLongClickListener(this);
        folderIcon.setTag(folder);
        // Removing before adding keeps repeated rebuilds from stacking registrations of the same
        // title listener on one folder.
        folder.removeListener(mOpenFolderListener);
        folder.addListener(mOpenFolderListener);
        folderIcon.setIconSetting(mLauncher.getIconSetting());
        return folderIcon;
    }

    /**
     * Must be called before setApps or any layout, because most paths dereference mLauncher
     * without a null check.
     */
    public void setup(Launcher launcher, DragController dragController) {
        mLauncher = launcher;
        mDragController = dragController;
    }

    @Override
    public void addApplications(ArrayList<AppInfo> apps) {
        // New apps are appended at the root; their visible position comes from the sorting in
        // layoutSections.
        mApps.addAll(apps);
        // if there are already some views, re-layout
        if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
            layoutSections(getMeasuredWidth(), getMeasuredHeight());
        } else {
            requestLayout();
        }
    }

    @Override
    public void removeApplications(ArrayList<AppInfo> apps) {
        // Removed apps are first taken out of the selection and the tray, and the selection bar
        // shows the change from the old count to the new one.
        int selectCount = getSelectedCount();
        if (selectCount > 0) {
            for (AppInfo app : apps) {
                int id = mSelection.indexOf(app);
                if (-1 != id) {
                    mSelection.remove(id);
                    mLauncher.getTrayLayout().removeItem(app);
                }
            }
            ItemMover.updateSelectionCount(mLauncher.getSelectionBar(), selectCount, getSelectedCount(), true);
        }
        ArrayList<ItemInfo> removeItems = new ArrayList<ItemInfo>(apps);
        HashMap<FolderInfo, ArrayList<ItemInfo>> unpackFolders = new HashMap<FolderInfo, ArrayList<ItemInfo>>();

        // Finds, for each folder that is not an auto folder, the removed items it contains. Those
        // items are taken out of the folder and out of removeItems, and only the remaining items
        // are removed from the root. For example, removing A (inside folder F) and B (at root)
        // leaves F without A and removes only B from mApps. Auto folder contents are left
        // unchanged.
        for (ItemInfo i : mApps) {
            if (i instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) i;
                if (folder.isAutoFolder) {
                    continue;
                }
                for (ItemInfo i2 : removeItems) {
                    if (i2 instanceof ItemInfo) {
                        ItemInfo j = i2;
                        if (folder.contains(j)) {
                            ArrayList<ItemInfo> unpackItems = unpackFolders.get(folder);
                            if (null == unpackItems) {
                                unpackItems = new ArrayList<ItemInfo>();
                            }
                            unpackItems.add(j);
                            unpackFolders.put(folder, unpackItems);
                        }
                    }
                }
            }
        }
        Iterator<FolderInfo> iter = unpackFolders.keySet().iterator();
        while (iter.hasNext()) {
            FolderInfo f = iter.next();
            ArrayList<ItemInfo> items = unpackFolders.get(f);
            f.removeItems(items);
            removeItems.removeAll(items);
        }
        mApps.removeAll(removeItems);
        // if there are already some views, re-layout
        if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
            layoutSections(getMeasuredWidth(), getMeasuredHeight());
        } else {
            requestLayout();
        }
    }

    @Override
    public void updateItems(ArrayList<AppInfo> apps) {
        // Replaces items whose component name matches, both at the root and one level inside
        // folders, and keeps each item's position. Within apps the first match wins. Since set
        // never shifts elements, walking backwards does not change the result.
        for (int i = mApps.size() - 1; i >= 0; i--) {
            ItemInfo rootItem = mApps.get(i);
            if (rootItem instanceof AppInfo) {
                AppInfo rootAi = (AppInfo) rootItem;
                Iterator<AppInfo> it = apps.iterator();
                while (it.hasNext()) {
                    AppInfo ai = it.next();
                    if (rootAi.componentName.equals(ai.componentName)) {
                        mApps.set(i, ai);
                        break;
                    }
                }
            } else if (rootItem instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) rootItem;
                int folderSize = folder.contents.size();
                for (int j = 0; j < folderSize; j++) {
                    ItemInfo candidate = folder.contents.get(j);
                    if (candidate instanceof AppInfo) {
                        AppInfo ai = (AppInfo) candidate;
                        Iterator<AppInfo> it = apps.iterator();
                        while (it.hasNext()) {
                            AppInfo newAi = it.next();
                            if (ai.componentName.equals(newAi.componentName)) {
                                folder.contents.set(j, newAi);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // if there are already some views, re-layout
        if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
            layoutSections(getMeasuredWidth(), getMeasuredHeight());
        } else {
            requestLayout();
        }
    }

    public void exitEditMode() {
        setEditMode(false);
    }

    public void onFinishLoading() {
    }

    /**
     * Headers sit at even child positions, so halving the header's index gives its section. For
     * example, a header at child 4 is section 2.
     */
    private OnClickListener mSectionClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            AppSection section = (AppSection) v.getTag();
            if (section != null) {
                if (v.getParent() != null) {
                    int i = ((ViewGroup) v.getParent()).indexOfChild(v);
                    if (i >= 0) {
                        onSectionClicked(section, i/2);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(final View v) {
        // Clicks are ignored unless all apps is visible and the workspace is not switching state.
        if (mLauncher.isAllAppsVisible() && !mLauncher.getWorkspace().isSwitchingState()) {
            // When we have exited all apps or are in transition, disregard
            // clicks

            final boolean editing = isEditMode();
            if (v instanceof PagedViewIcon) {
                final AppInfo appInfo = (AppInfo) v.getTag();
                // The action runs from the click-feedback animator rather than right away. In edit
                // mode, a selected icon goes to selectItem, which deselects it; an unselected icon
                // is added while fewer than 30 apps are selected, and otherwise a limit toast is
                // shown. Outside edit mode the app is launched and all apps is closed.
                playClickFeedback(v, new Runnable() {
                    @Override
                    public void run() {
                        if (editing) {
                            if (isInSelection(v)) {
                                selectItem(v, appInfo);
                            } else {
                                if (getSelectedCount() < 30) {
                                    addItemToFolder(v, appInfo);
                                } else {
                                    mLauncher.showSelectionLimitToast();
                                }
                            }
                        } else {
                            mLauncher.startActivitySafely(null, appInfo.intent, appInfo);
                            mLauncher.closeAllApps();
                        }
                    }
                });
            } else if  (v instanceof AllAppsFolderIcon) {
                final FolderInfo folderInfo = (FolderInfo) v.getTag();
                // In edit mode a folder without info is ignored, and an auto folder only shows a
                // notice toast; neither is opened.
                if (isEditMode()) {
                    if (folderInfo == null) {
                        return;
                    }
                    if (folderInfo.isAutoFolder) {
                        Toast.makeText(getContext(), R.string.category_autofolder_notify, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                openFolder((AllAppsFolderIcon) v);
                
                // Auto folder clicks are logged only when the folder was actually opened, so
                // edit-mode clicks that returned early are not counted.
                if (folderInfo != null) {
                    if (folderInfo.isAutoFolder) {
                        AppEventTracker.logEvent(getContext(), "Recent App Folder Click");
                        LauncherLog.d("EventLogger", "Recent App Folder Click");
                    }
                }
            } else {
                if (v instanceof LinearLayout && v == mLinear) {
                } else if (v instanceof PagedViewCellLayout) {
                    
                }
            }
        }
    }
    
    /**
     * In category mode, when the host opens folders in its own container, the folder is shown
     * there with the full item list and selection actions enabled. Otherwise the folder opens with
     * the animation helper, and actions are enabled only while something is selected.
     */
    public void openFolder(final AllAppsFolderIcon v) {
        if (CategoryHelper.isCategoryEnabled(mLauncher)) {
            AllAppsHost h = getAllAppsHost();
            // In category mode, when the host opens folders in its auto-folder container (the
            // default folder mode), it shows the folder and selection actions are always enabled.
            // Otherwise actions are enabled only while something is selected.
            if (h != null && h.opensFoldersInContainer()) {
                h.openFolder(mLauncher, v.mInfo, getItems(), mDragController);
                mLauncher.getSelectionBar().setActionsEnabled(true);
                return;
            }
        }
        AbstractFolder.FolderAnimationHelper.openFolder(v, mLauncher, mLauncher.getDragLayer(), mDragController);
        if (mSelection.size() > 0) {
            mLauncher.getSelectionBar().setActionsEnabled(true);
        } else {
            mLauncher.getSelectionBar().setActionsEnabled(false);
        }
    }
    
    /**
     * The action is invoked from onAnimationRepeat, not onAnimationEnd, so it runs once for each
     * repeat of the loaded animator and never if the animator does not repeat.
     */
    protected void playClickFeedback(View v, final Runnable action) {
        ObjectAnimator oa3 = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
                R.anim.paged_view_click_feedback);
        oa3.setTarget(v);
        oa3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                action.run();
            }
        });
        oa3.start();
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks from non-touch input are not consumed, so key and trackball long presses
        // fall through.
        if (!v.isInTouchMode()) {
            return false;
        }

        if (!(mLauncher.isAllAppsVisible() && !mLauncher.getWorkspace().isSwitchingState())) {
            return false;
        }
        if (isEditMode()) {
            // 정렬화면에서는 drag가 안되도록
        	return false;
        }
        
        // Auto folders consume the long click without starting a drag.
        if (v.getTag() instanceof FolderInfo) {
        	FolderInfo info = (FolderInfo)v.getTag(); 
        	if (info != null && info.isAutoFolder) {
        		return true;
        	}
        }
        return startDrag(v);
    }

    /**
     * Closes the selection bar and enters spring-loaded mode before dragging. The first workspace
     * page gives the cell size. A folder is dragged through a dummy icon that is measured and laid
     * out at exactly that cell size, so it has real bounds. An app is dragged as its own view.
     */
    private void beginDrag(View v) {
        if (mLauncher.getSelectionBar().isOpen()) {
            mLauncher.getSelectionBar().close();
        }
        mLauncher.enterSpringLoadedDragMode();

        CellLayout contentLayout = (CellLayout) mLauncher.getWorkspace().getChildAt(0);
        if (v instanceof AllAppsFolderIcon) {
            FolderInfo info = (FolderInfo) v.getTag();
            DummyFolderIcon icon = DummyFolderIcon.create(R.layout.dummy_folder_icon, mLauncher,
                    null, info);
            icon.measure(
                    View.MeasureSpec.makeMeasureSpec(contentLayout.getCellWidth(),
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(contentLayout.getCellHeight(),
                            View.MeasureSpec.EXACTLY));
            
            icon.layout(0, 0, icon.getMeasuredWidth(), icon.getMeasuredHeight());
            
            mLauncher.getWorkspace().onDragStartedWithItem(icon, contentLayout.getCellWidth(),
                    contentLayout.getCellHeight());

            mLauncher.getWorkspace().beginDragFolder((AllAppsFolderIcon) v, icon, this, mDragController);
        } else {
            mLauncher.getWorkspace().onDragStartedWithItem(v, contentLayout.getCellWidth(),
                    contentLayout.getCellHeight());
            mLauncher.getWorkspace().beginDragShared(v, this, mDragController);
        }
    }

    /**
     * In edit mode no drag starts and false is returned. Otherwise all apps is marked hidden once
     * the drag has begun.
     */
    @Override
    public boolean startDrag(View v) {
        if (!isEditMode()) {
            beginDrag(v);
            mLauncher.setAllAppsShown(false);
            return true;
        }
        return false;
    }
    /**
     * Always reports the drag end to the workspace. Spring-loaded mode is exited when clearing is
     * forced, on failure, or when the target is neither the workspace nor a DeleteDropTarget. For
     * example, a successful drop on the workspace stays in spring-loaded mode.
     */
    private void refreshEditState(View v, boolean clear, boolean success) {
        mLauncher.getWorkspace().onDragStopped(success);

        if (clear || !success || (v != mLauncher.getWorkspace() && !(v instanceof DeleteDropTarget))) {
            mLauncher.exitSpringLoadedDragMode();
        }
    }

    @Override
    public void onDropCompleted(View v, DropTarget2.DragObject d, boolean dragSuccess, boolean canceled) {
        refreshEditState(v, false, canceled);
        if (!canceled) {
            d.dragComplete = false;
        }
    }

    /**
     * The public entry point passes true for both flags; onMeasure's restore path passes false for
     * both.
     */
    @Override
    public void setEditMode(boolean active) {
        applyEditMode(active, true, true);
    }
    
    private void applyEditMode(boolean active, boolean animate, boolean sendListener) {
        // Does nothing when the mode does not change, so the listener hears only real transitions.
        if (active != mEditMode) {
            mEditMode = active;
            // When leaving edit mode, item states are reset first and then every selection (host
            // container, open folder, grids, mSelection) is cleared.
            if (!mEditMode) {
                showEditChrome();
                hideEditChrome();
            }
            updateEditVisuals(mEditMode);
            // The auto folder icon is dimmed while in edit mode and restored to full alpha
            // afterwards, matching the dimming done in layoutSections.
            View v = findRecentFolderView();
            if (v != null) {
                v.setAlpha(mEditMode ? AllAppsHost.dimRatio : 1.0f);
            }
            if (mEditModeListener != null) {
                mEditModeListener.onEditModeChanged(mEditMode, sendListener);
            }
        }
    }

    @Override
    public boolean isEditModePending() {
        return mPendingEditMode;
    }

    @Override
    public boolean isEditMode() {
        return mEditMode;
    }

    private void showIconEditOverlay() {
    }

    private void showFolderEditOverlay() {
    }

    /**
     * Walks every grid. When leaving edit mode it removes the edit overlays from app and folder
     * icons, and in both modes it passes app icons to prepareEditIcon. Each grid gets the all-apps
     * style when the host reports the launcher is on all apps, and the default style otherwise,
     * including when there is no host.
     */
    private void updateEditVisuals(boolean active) {
        AllAppsHost h = getAllAppsHost();
        boolean showAutoFolder = h != null && h.isLauncherOnAllApps();
        for (int k = 0; k < mLinear.getChildCount(); k++) {
            View pageView = mLinear.getChildAt(k);
            if (pageView instanceof PagedViewCellLayout) {
                PagedViewCellLayout childLayout = (PagedViewCellLayout) pageView;
                for (int j = 0; j < childLayout.getChildrenLayout().getChildCount(); j++) {
                    View itemView = childLayout.getChildrenLayout().getChildAt(j);
                    if (itemView instanceof PagedViewIcon) {
                        if (active) {
                            showIconEditOverlay();
                        } else {
                            ((PagedViewIcon) itemView).setEditModeOverlay(null);
                        }
                        mLauncher.prepareEditIcon((PagedViewIcon) itemView);
                    } else if (itemView instanceof AllAppsFolderIcon) {
                        if (active) {
                            showFolderEditOverlay();
                        } else {
                            ((AllAppsFolderIcon) itemView).setEditModeOverlay(null);
                        }
                    }
                }
                if (showAutoFolder) {
                    childLayout.applyAllAppsStyle();
                } else {
                    childLayout.applyDefaultStyle();
                }
            }
        }
    }

    public boolean isInDragMode() {
        return false;
    }

    @Override
    public void scrollToItem(final ItemInfo item) {
        // getViewForItem also finds apps inside folders, so the scroll proceeds for them too.
        // findItemView then gives the root-level view (the folder icon for a nested app) that is
        // actually scrolled to.
        boolean found = getViewForItem(item) != null ? true
                : false;
        if (found) {
            new Runnable() {
                @Override
                public void run() {
                    View v = findItemView(item);
                    if (v != null) {
                        Rect scrollTo = new Rect();
                        v.getDrawingRect(scrollTo);
                        int diff = getHeight();
                        // need to scroll above this view a bit so the title drawn
                        // with the icon is visible
                        scrollTo.top = scrollTo.top
                                - getContext().getResources()
                                        .getDimensionPixelSize(android.R.dimen.app_icon_size);

                        // Extending the rect by two thirds of the view height makes the scroll go
                        // far enough to show space below the item. For example, a height of 900
                        // adds 600 pixels.
                        scrollTo.bottom += diff * 2 / 3;
                        offsetDescendantRectToMyCoords(v, scrollTo);
                        int amount = computeScrollDeltaToGetChildRectOnScreen(scrollTo);
                        if (amount != 0) {
                            scrollBy(0, amount);
                            // A pending section scroll is cancelled so computeScroll does not undo
                            // this scroll.
                            mScrollSection = -1;
                        }
                    }
                }
            }.run();
        }
    }

    @Override
    public void setPendingComponents(boolean inEditMode, String[] selectedPackages, int page) {
        mPendingEditMode = inEditMode;
        mPendingComponents.clear();
        if (inEditMode) {
            if (null != selectedPackages && selectedPackages.length > 0) {
                for (String name : selectedPackages) {
                    mPendingComponents.add(ComponentName.unflattenFromString(name));
                }
            }
        }
        mPendingPage = page;
    }

    public void setPendingCollapse(boolean collapsed) {
        mPendingCollapse = collapsed;
    }

    /**
     * Falls back to finding the pane by id in the drag layer. It can still return null, which each
     * caller checks.
     */
    private AllAppsHost getAllAppsHost() {
        AllAppsHost allApps = mLauncher.getAllAppsHost();
        if (allApps == null) {
            allApps = (AllAppsHost)mLauncher.getDragLayer().findViewById(R.id.apps_customize_pane);
        }
        return allApps;
    }

    @Override
    public String[] getSelectedFlattenAppInfos() {
        // Both selection getters return empty results outside edit mode, even if mSelection still
        // holds items.
        return isEditMode() ? mSelection.toFlattenedStrings() : new String[]{};
    }

    @Override
    public List<AppInfo> getSelectedAppInfos() {
        return isEditMode() ? new ArrayList<AppInfo>(mSelection.getSelectedApps()) : new ArrayList<AppInfo>();
    }

    /**
     * Opens the zoomed section view on the section that was tapped, but only when the parent is an
     * AllAppsViewContainer.
     */
    private void onSectionClicked(AppSection section, int index) {

        ViewParent vp = getParent();
        if (vp instanceof AllAppsViewContainer) {
            AllAppsViewContainer container = (AllAppsViewContainer) vp;
            boolean is_zoom_scale2 = true;
            container.openZoomView(is_zoom_scale2, index);
        }
    }

    /**
     * Returns the first section whose grid has any part visible on screen, or -1 when none is.
     * Only grid children (odd positions) are checked.
     */
    @Override
    public int getAppsZoomScrollHint() {
        int numSections = mLinear.getChildCount() / 2;
        int halfSections = -1;
        Rect globalVisibleRect = new Rect();
        for (int j = 0; j < numSections; j++) {
            View v = mLinear.getChildAt(j * 2 + 1);
            if (v.getGlobalVisibleRect(globalVisibleRect, null)) {
                halfSections = j;
                break;
            }
        }

        return halfSections;
    }

    /**
     * The view's tag must be an AppInfo. If the app lives in a folder, it is selected at once when
     * the folder is already open or the host shows a folder. Otherwise a one-shot open listener
     * selects it after the folder is opened. The folder is marked in both cases, and a root app is
     * selected directly.
     */
    @Override
    public void addItemToFolder(View v, AppInfo app) {
        if (v != null) {
            View actual = findItemView(v.getTag());
            if (actual instanceof AllAppsFolderIcon) {
                final AllAppsFolderIcon folderIcon = (AllAppsFolderIcon) actual;
                AllAppsHost h = getAllAppsHost();
                if (AbstractFolder.FolderAnimationHelper.isFolderOpen(folderIcon)
                        || (h != null && h.isFolderVisible())) {
                    ItemMover.select(mLauncher, v, (AppInfo) v.getTag(), mSelection);
                } else {
                    final View temp = v;
                    folderIcon.mFolder.setOnFinishFolderOpenListener(new AbstractFolder.OnFinishFolderOpenListener() {
                        @Override
                        public void onFinishFolderOpen() {
                            if (temp != null) {
                                ItemMover.select(mLauncher, temp, (AppInfo) temp.getTag(), mSelection);
                                folderIcon.mFolder.setOnFinishFolderOpenListener(null);
                            }
                        }
                    });
                    openFolder(folderIcon);
                }
                ItemMover.markFolder(mLauncher, folderIcon, (FolderInfo) folderIcon.mInfo);
            } else {
                ItemMover.select(mLauncher, v, (AppInfo) v.getTag(), mSelection);
            }
        }
    }

    @Override
    public boolean isInSelection(View v) {
        // Only app views count; null views and folder icons return false.
        return v != null && v.getTag() instanceof AppInfo?
                mSelection.indexOf((AppInfo)v.getTag()) != -1 : false;
    }

    /**
     * Clears selection marks in the host's folder container, the open folder and every grid, then
     * empties mSelection. An open AllAppsFolder then shows its dim top view again.
     */
    public void hideEditChrome() {
        AllAppsHost h = getAllAppsHost();
        if (h != null && h.isFolderVisible()) {
            h.getAutoFolderContainer().refreshCells();
        }
        AbstractFolder folder = mLauncher.getOpenFolder();
        if (folder != null) {
            folder.pagedContent.clearSelection();
        }
        int numSections = mLinear.getChildCount() / 2;
        for (int j = 0; j < numSections; j++) {
            ((PagedViewCellLayout) mLinear.getChildAt(j * 2 + 1)).clearSelection();
        }
        mSelection.clear();
        if (mSelection.size() == 0 && folder != null && folder instanceof AllAppsFolder) {
            folder.setVisibilityDimTopView(View.VISIBLE);
        }
    }

    /**
     * Resets item states in the same three places hideEditChrome clears, but leaves mSelection
     * untouched.
     */
    public void showEditChrome() {
        AllAppsHost h = getAllAppsHost();
        if (h != null && h.isFolderVisible()) {
            h.getAutoFolderContainer().resetItemStates();
        }
        AbstractFolder folder = mLauncher.getOpenFolder();
        if (folder != null) {
            folder.pagedContent.resetCellLayouts();
        }
        int numSections = mLinear.getChildCount() / 2;
        for (int j = 0; j < numSections; j++) {
            ((PagedViewCellLayout) mLinear.getChildAt(j * 2 + 1)).resetItemStates();
        }
    }

    @Override
    public void openFolderItem(final View v, AppInfo app) {
        // The app is taken from the view's tag when none is given.
        if (v != null && app == null) {
            app = (AppInfo) v.getTag();
        }
        if (app != null) {
            View actual = findItemView(app);
            if (actual instanceof AllAppsFolderIcon) {
                final AllAppsFolderIcon folderIcon = (AllAppsFolderIcon) actual;
                AllAppsHost h = getAllAppsHost();
                // When the host opens folders in its container, the app is only set as the icon to
                // flash there. Otherwise it becomes the folder's focus icon, and a one-shot
                // listener flashes its view after opening. That view is the given one or, failing
                // that, the one found through the folder icon. The listener is removed only once a
                // view has been found.
                if (CategoryHelper.isCategoryEnabled(mLauncher) && h != null && h.opensFoldersInContainer()) {
                    h.getAutoFolderContainer().setFlashIcon(app);
                } else {
                    folderIcon.mFolder.setFocusIcon(app);
                    final AppInfo target = app;
                    folderIcon.mFolder.setOnFinishFolderOpenListener(new AbstractFolder.OnFinishFolderOpenListener() {
                        @Override
                        public void onFinishFolderOpen() {
                            if (target != null) {
                                View view = v;
                                if (view == null) {
                                    view = folderIcon.getItemView(target);
                                }
                                if (view != null) {
                                    ItemMover.flashItem(mLauncher, view, null);
                                    folderIcon.mFolder.setOnFinishFolderOpenListener(null);
                                }
                            }
                        }
                    });
                }
                openFolder(folderIcon);
            } else {
                ItemMover.flashItem(mLauncher, v, null);
            }
        }
    }

    @Override
    public int getSelectedCount() {
        return mSelection.size();
    }

    /**
     * Despite its name, this deselects the app. If the app sits in a folder (container other than
     * the root value -200) and that folder has no selected apps left, the folder's selection mark
     * is removed.
     */
    @Override
    public void selectItem(View v, AppInfo app) {
        if (v != null && app == null) {
            app = (AppInfo) v.getTag();
        }
        ItemMover.deselect(mLauncher, v, app, mSelection);
        if (app.container != -200) {
            FolderInfo folder = findFolderById(app.container);
            View folderView = findItemView(folder);
            if (null != folder && null != folderView && ItemMover.countSelected(folder.contents, mSelection) == 0) {
                ItemMover.unmarkFolder(folderView, folder);
            }
        }
    }

    /**
     * Scans every grid and returns the last match by identity. For an item inside a folder it
     * returns the item's view from the folder icon, whereas findItemView returns the folder icon
     * itself.
     */
    @Override
    public View getViewForItem(Object info) {
        View result = null;
        int numPage = mLinear.getChildCount();
        ArrayList<PagedViewCellLayoutChildren> iconArray = new ArrayList<PagedViewCellLayoutChildren>();
        for (int i = 0; i < numPage; i++) {
            View page = mLinear.getChildAt(i);
            if (page instanceof PagedViewCellLayout) {
                PagedViewCellLayout cellLayout = (PagedViewCellLayout) page;
                iconArray.add(cellLayout.getChildrenLayout());
            }
        }

        for (PagedViewCellLayoutChildren icons: iconArray) {
            int childCount = icons.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View v = icons.getChildAt(j);
                if (v instanceof AllAppsFolderIcon) {
                    if (info instanceof FolderInfo) {
                        if (((AbstractFolderIcon) v).getTag() == info) {
                            result = v;
                        }
                    } else if (((AbstractFolderIcon) v).containsItem(info)) {
                        result = ((AbstractFolderIcon) v).getItemView(info);
                    }
                } else if (v.getTag() == info) {
                    result = v;
                }
            }
        }

        return result;
    }

    /**
     * Returns the root-level view for the item: the icon of a root app or folder, or the folder
     * icon that contains a nested item. With several matches, the last one found wins.
     */
    public View findItemView(Object info) {

        View result = null;
        int numPage = mLinear.getChildCount();
        ArrayList<PagedViewCellLayoutChildren> iconArray = new ArrayList<PagedViewCellLayoutChildren>();
        for (int i = 0; i < numPage; i++) {
            View page = mLinear.getChildAt(i);
            if (page instanceof PagedViewCellLayout) {
                PagedViewCellLayout cellLayout = (PagedViewCellLayout) page;
                iconArray.add(cellLayout.getChildrenLayout());
            }
        }

        for (PagedViewCellLayoutChildren icons: iconArray) {
            int childCount = icons.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View v = icons.getChildAt(j);
                if (v instanceof AllAppsFolderIcon) {
                    if (info instanceof FolderInfo) {
                        if (((AbstractFolderIcon) v).getTag() == info) {
                            result = v;
                        }
                    } else if (((AbstractFolderIcon) v).containsItem(info)) {
                        result = v;
                    }
                } else if (v.getTag() == info) {
                    result = v;
                }
            }
        }

        return result;
    }

    /**
     * Searches root items only; a folder stored inside another folder is not found. Returns null
     * when no root item has this id.
     */
    @Override
    public FolderInfo findFolderById(long idNow) {
        FolderInfo result = null;
        for (ItemInfo info : mApps) {
            if (info.id == idNow) {
                if (info instanceof FolderInfo) {
                    result = (FolderInfo) info;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public AppInfo findAppByIntent(Intent intent) {
        AppInfo result = null;
        Iterator<ItemInfo> it = mApps.iterator();
        // The labelled break leaves both loops on the first component match, at the root or one
        // level inside a folder.
        che: while (it.hasNext()) {
            ItemInfo j = it.next();
            if (j instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) j;
                if (appInfo.intent.getComponent().equals(intent.getComponent())) {
                    result = appInfo;
                    break che;
                }
            } else if (j instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) j;
                for (ItemInfo info : folder.contents) {
                    if (info instanceof AppInfo) {
                        AppInfo appInfo = (AppInfo) info;
                        if (appInfo.intent.getComponent().equals(intent.getComponent())) {
                            result = appInfo;
                            break che;
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void onItemsChanged(AppListModel source, ArrayList<? extends ItemInfo> newItems,
            ArrayList<? extends ItemInfo> removeItems) {

        // keep the items that may affect other folders.
        ArrayList<ItemInfo> alterItems = new ArrayList<ItemInfo>(removeItems);
        // to remove a folder from the original items, they should be unpacked
        // from a folder.
        HashMap<FolderInfo, ArrayList<ItemInfo>> unpackFolders = new HashMap<FolderInfo, ArrayList<ItemInfo>>();

        // find folders which should be unpacked.
        for (ItemInfo i : mApps) {
            if (i instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) i;
                for (ItemInfo i2 : alterItems) {
                    if (i2 instanceof ItemInfo) {
                        ItemInfo j = i2;
                        if (folder.contains(j)) {
                            ArrayList<ItemInfo> unpackItems = unpackFolders.get(folder);
                            if (null == unpackItems) {
                                unpackItems = new ArrayList<ItemInfo>();
                            }
                            unpackItems.add(j);
                            unpackFolders.put(folder, unpackItems);
                        }
                    }
                }
            }
        }
        // unpack folders !!
        Iterator<FolderInfo> iter = unpackFolders.keySet().iterator();
        while (iter.hasNext()) {
            FolderInfo f = iter.next();
            ArrayList<ItemInfo> items = unpackFolders.get(f);
            f.removeItems(items);
        }

        // remove unpacked items from the original list.
        for (Iterator<ArrayList<ItemInfo>> it = unpackFolders.values().iterator(); it.hasNext();) {
            ArrayList<ItemInfo> items = it.next();
            alterItems.removeAll(items);
        }
        // remove root items from the original items.
        mApps.removeAll(alterItems);
        // The source model is updated only after the local lists have been pruned. The new items
        // are then appended at the root and the whole order is written to the database.
        source.replaceItems(removeItems, newItems);

        mApps.addAll(newItems);
        // re-arrange.
        // now, order will be influenced by the new/removed items.
        LauncherModel.updateItemsInDatabase(getContext(), mApps);

        // if there are already some views, re-layout
        if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
            layoutSections(getMeasuredWidth(), getMeasuredHeight());
        } else {
            requestLayout();
        }
    }

    @Override
    public void expandFolder(FolderInfo folder, boolean deleteFolder) {
        // Replaces the folder with its contents at the folder's own index, so the apps keep its
        // place. Their screen and cell fields are set to Integer.MAX_VALUE, and the new order is
        // saved before the views are rebuilt.
        int index = mApps.indexOf(folder);
        if (index != -1) {
            mApps.remove(folder);
            mApps.addAll(index, folder.contents);
            for (ItemInfo info : folder.contents) {
                info.screenId = Integer.MAX_VALUE;
                info.cellX = Integer.MAX_VALUE;
                info.cellY = Integer.MAX_VALUE;
            }

            LauncherModel.updateItemsInDatabase(getContext(), mApps);

            // if there are already some views, re-layout
            if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
                layoutSections(getMeasuredWidth(), getMeasuredHeight());
            } else {
                requestLayout();
            }
            // The folder row is deleted from the database only when the folder has an id other
            // than -1.
            if (folder.id != -1) {
                LauncherModel.deleteItemFromDatabase(getContext(), folder);
            }
        }
    }

    @Override
    public void dropFromTray(TrayLayout dropTarget, final AppInfo app) {
        // Records the tray view showing the app and its rect in drag-layer coordinates. When the
        // view is missing or the rect cannot be found, the rect stays empty.
        mDropView = null;
        mDropRect.setEmpty();
        mDropView = dropTarget.findViewWithTag(app);

        if (mDropView != null) {
            if (!mLauncher.getDragLayer().getViewRect(mDropView, mDropRect)) {
                mDropRect.setEmpty();
            }
        }
        AllAppsHost h = getAllAppsHost();
        AllAppsAutoFolderContainer container = h != null && h.isFolderVisible() ?
                h.getAutoFolderContainer() : null;

        // For an app inside a folder, the app's view in the host container or the folder icon is
        // clicked, running its own click handling. If no such view exists but the app is selected,
        // it is deselected directly. A root app is always passed to selectItem.
        View v = findItemView(app);
        if (v instanceof AllAppsFolderIcon) {
            View child = null;
            if (container != null) {
                child = container.findViewForItem(app);
            } else {
                AllAppsFolderIcon folderIcon = (AllAppsFolderIcon) v;
                child = folderIcon.getItemView(app);
            }
            if (child != null) {
                child.performClick();
            } else if (mSelection.indexOf(app) != -1) {
                selectItem(v, app);
            }
        } else {
            selectItem(v, app);
        }
    }

    @Override
    public void removeSelectedItems() {
        // The count is taken before clearing. Clearing before removeAndRefresh means removeApplications
        // sees no selection and skips its deselect step.
        int count = getSelectedCount();
        List<AppInfo> selected = mSelection.getSelectedApps();
        mSelection.clear();
        removeAndRefresh(selected);
        mLauncher.getTrayLayout().removeAllItems();
        // The selection bar shows the change from the earlier count to zero, and the tray is
        // emptied first.
        ItemMover.updateSelectionCount(mLauncher.getSelectionBar(), count, mSelection.size(), true);
    }
    
    /**
     * Takes the apps out of this list and its folders, saves the new order, adds the apps to the
     * home screen, then rebuilds or requests a layout.
     */
    private void removeAndRefresh(List<AppInfo> removed) {
        removeApplications(new ArrayList<AppInfo>(removed));
        LauncherModel.updateItemsInDatabase(getContext(), mApps);
        AppUtils.addAppsToHome(removed, mLauncher);

        if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
            layoutSections(getMeasuredWidth(), getMeasuredHeight());
        } else {
            requestLayout();
        }
    }
    @Override
    public void createFolder(List<AppInfo> items, CharSequence title) {
        // The apps are removed first, which also drops them from the selection and the tray,
        // before they are placed in the new folder.
        removeApplications(new ArrayList<AppInfo>(items));
        FolderInfo fi = new FolderInfo();
        // The folder goes into the root container -200 and is stamped with its creation time.
        // Without a title, the default folder name resource is used.
        fi.title = title == null ? getContext().getText(R.string.folder_name) : title;
        fi.screenId = -1;
        fi.cellX = 0;
        fi.cellY = 0;
        fi.container = -200;
        fi.ctime = System.currentTimeMillis();

        mApps.add(fi);
        int size = items.size();
        // Contents are laid out in one row on screen 0; for example, three apps get cellX 0, 1 and
        // 2.
        for (int i = 0; i < size; i++) {
            AppInfo ai = items.get(i);
            ai.screenId = 0;
            ai.cellX = i;
            ai.cellY = 0;
            fi.contents.add(ai);
        }

        // The new folder is set as the drop target with an empty rect, so its icon plays the
        // generic drop animation during the next layout.
        mDropItemInfo = fi;
        mDropRect.setEmpty();
        mDropView = null;

        if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
            layoutSections(getMeasuredWidth(), getMeasuredHeight());
            scrollToItem(fi);
        } else {
            requestLayout();
        }

        LauncherModel.updateItemsInDatabase(getContext(), mApps);
    }

    @Override
    public void addFolder(FolderInfo folderInfo) {
        // Places the folder at the root container -200 with the same position values createFolder
        // uses, then rebuilds and saves the order.
        folderInfo.screenId = -1;
        folderInfo.cellX = 0;
        folderInfo.cellY = 0;
        folderInfo.itemType = 101;
        folderInfo.container = -200;
        mApps.add(folderInfo);
        if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
            layoutSections(getMeasuredWidth(), getMeasuredHeight());
        } else {
            requestLayout();
        }
        LauncherModel.updateItemsInDatabase(getContext(), mApps);
    }

    /**
     * Used by the next layoutSections that builds at least one section, and cleared at the end of
     * that pass.
     */
    @Override
    public void setPageLayoutListener(PageAnimations l) {
        mPlacementListener = l;
    }

    public boolean canShowFolders() {
        return true;
    }

    /**
     * Passing clear as true always exits spring-loaded mode after the workspace is told the drag
     * stopped.
     */
    public void resetEditMode () {
        refreshEditState(null, true, true);
    }

    public void onLoadFinished() {
    }

    /**
     * Returns the first auto folder icon found across the section grids in order, or null when
     * there is none.
     */
    private View findRecentFolderView() {
        int numSections = mLinear.getChildCount() / 2;
        for (int j = 0; j < numSections; j++) {
            PagedViewCellLayout sectionCellLayout = (PagedViewCellLayout) mLinear.getChildAt(j * 2 + 1);
            int xCount = sectionCellLayout.getPageChildCount();
            for (int k = 0; k < xCount; k++) {
                View child = sectionCellLayout.getChildOnPageAt(k);
                Object itemInfo = child.getTag();
                if (itemInfo != null && itemInfo instanceof FolderInfo) {
                    FolderInfo fi = (FolderInfo) itemInfo;
                    if (fi.isAutoFolder) {
                        return child;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Registered on every folder icon that createFolderIcon builds. Only a title change has an
     * effect: the sections are rebuilt so the new title is shown and sorted.
     */
    private AppListModel.OpenFolderListener mOpenFolderListener = new AppListModel.OpenFolderListener() {

        @Override
        public void onAdd(AppListModel model, List<? extends ItemInfo> items) {
        }

        @Override
        public void onRemove(AppListModel model, List<? extends ItemInfo> items) {
        }

        @Override
        public void onAddAndRemove(AppListModel model, List<? extends ItemInfo> removed,
                List<? extends ItemInfo> added) {
        }

        @Override
        public void onItemUpdated(AppListModel model, ItemInfo info) {
        }

        @Override
        public void onTitleChanged(AppListModel model, CharSequence title) {
            if (mLinear.getChildCount() > 0 && getMeasuredWidth() > 0) {
                layoutSections(getMeasuredWidth(), getMeasuredHeight());
            } else {
                requestLayout();
            }

        }

        @Override
        public void onModelOpened(AppListModel model) {
        }

        @Override
        public void onModelClosed(AppListModel model) {
        }

    };
}
