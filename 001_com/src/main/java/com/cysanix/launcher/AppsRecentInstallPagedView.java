/*
 * Shows the installed apps as a paged grid, sorted by the recent-install comparator and then
 * alphabetically, with apps inside folders flattened into the same list. setup() must run first,
 * because the launcher and drag controller it stores are used by clicks, measuring and edit-mode
 * changes. setApps() fills the shared items list and marks the apps as loaded. The next
 * onMeasure() then runs measureCells(), which sizes the grid and calls invalidatePageData(); that
 * leads to syncPages() making empty pages and populatePage() filling each page from items by
 * index. In edit mode, taps add apps to or remove them from the shared selection set, which is
 * mirrored in the tray and kept across pages and rebuilds. Outside edit mode, a tap launches the
 * app and a long press starts a drag onto the workspace.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.launcher.AppSectionHelper.AppSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click, long-click and key listener of every icon it creates. The apps model and the
 * drag layer reach it through the callback interfaces it implements.
 */
public class AppsRecentInstallPagedView extends PagedViewWithDraggableItems implements View.OnClickListener, View.OnKeyListener,
        AppsCallbacks, DropCallbacks, EditModeHost, AppsViewCallbacks {

    /**
     * Inflates one apps_customize_application icon per grid cell in createAppIcon.
     */
    private final LayoutInflater mInflater;
    /**
     * Used only in measureCells to work out the content width of a page; it is never added as a
     * child.
     */
    private PagedViewCellLayout mMeasureLayout;
    private Launcher mLauncher;
    private CardTransitionHelper mTransitionHelper;
    private boolean mRebindOnSetApps;
    private DragController mDragger;
    private PageAnimations pageAnimator;
    private EditModeHost.EditModeListener editModeListener;
    
    /**
     * Changed only through setEditModeInternal, so the listener, drag abort and page refresh stay
     * in step with it.
     */
    private boolean editMode;
    private View highlightedView;
    private Rect hitRect = new Rect();

    /**
     * After sortAndStoreApps this holds only AppInfo entries, in display order; an item's index
     * divided by the cells per page gives its page.
     */
    private ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    /**
     * Apps picked in edit mode. Entries survive page rebuilds and are shown again in populatePage.
     */
    private SelectionSet selection = new SelectionSet();
    /**
     * Set only on the first setApps call; until then onMeasure does not size the grid.
     */
    private boolean appsLoaded = false;
    /**
     * Read from the styleable; -1 means no limit in that direction.
     */
    private int maxCellCountX;
    private int maxCellCountY;
    /**
     * Number of pages needed for items, kept by updatePageCount. syncPages creates exactly this
     * many layouts.
     */
    private int pageCount;
    /**
     * Content width from mMeasureLayout, applied in setupPage as every page's minimum width.
     */
    private int pageContentWidth;

    private static final String TAG = "AppsRecentInstallPagedView";

    /**
     * Page to open on the next rebuild; -1 means "not chosen yet, use the current page".
     */
    private int mSaveInstanceStateIndex = -1;

    /**
     * When set, each measureCells pass asks the host to close the launcher panel.
     */
    private boolean mCommitOnHost = false;

    public AppsRecentInstallPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AppsCustomizePagedView, 0, 0);
        // Attribute indices 0 and 1 of the styleable give the maximum cell counts; a missing
        // attribute gives -1, which means no limit.
        maxCellCountX = a.getInt(0, -1);
        maxCellCountY = a.getInt(1, -1);
        a.recycle();
        mMeasureLayout = new PagedViewCellLayout(getContext());

        // Pages next to the current one are not faded in while scrolling.
        fadeInAdjacentScreens = false;

        // The view draws nothing itself; its pages are still drawn through dispatchDraw.
        setWillNotDraw(true);
    }

    public void setOnEditModeChangeListener(EditModeListener l) {
        editModeListener = l;
    }

    @Override
    protected void init() {
        super.init();
        centerPagesVertically = false;
        // The configured integer is a percentage, so a value of 80 becomes a threshold of 0.8.
        setDragSlopeThreshold(getContext().getResources().getInteger(
                R.integer.config_appsCustomizeDragSlopeThreshold) / 100f);
    }

    @Override
    public void clearApps() {
        items.clear();
        invalidatePageData();
    }

    /**
     * Left empty so that touch movement never starts a drag here; drags start only from a long
     * press through onLongClick and startDrag.
     */
    @Override
    protected void determineDraggingStart(MotionEvent ev) {
        // Do nothing for AppsRecentInstallPagedView
    }

    /**
     * Returns the page to restore, falling back to the current page.
     */
    int getSaveInstanceStateIndex() {
        // The first read with no saved page fixes the current page as the one to restore, so later
        // reads return the same page.
        if (mSaveInstanceStateIndex == -1) {
            mSaveInstanceStateIndex = getCurrentPage();
        }
        return mSaveInstanceStateIndex;
    }

    private boolean hasLoadedApps() {
        return appsLoaded;
    }

    /**
     * Negative pages are ignored, so this cannot put the field back to -1; only onReset does that.
     */
    void setSavedPage(int page) {
        if (page >= 0) {
            mSaveInstanceStateIndex = page;
        }
    }

    /**
     * Rounds up: on a 4x5 grid (20 cells), 41 items give (41+19)/20 = 3 pages and 40 items give 2.
     * A zero-cell grid gives 0 pages and avoids a division by zero.
     */
    private void updatePageCount() {
        int cellCount = cellCountX * cellCountY;
        if (cellCount > 0) {
            pageCount = (items.size() + (cellCount - 1)) / cellCount;
        } else {
            pageCount = 0;
        }
    }

    protected void measureCells(int width, int height) {
        // The grid size always comes from the launcher's static counts; the count computed by
        // mMeasureLayout below is used only to find the content width.
        cellCountX = Launcher.appsCellCountX;
        cellCountY = Launcher.appsCellCountY;

        // Math.min with Integer.MAX_VALUE returns the configured maximum unchanged; -1 becomes an
        // unbounded surface.
        int maxSurfaceWidth = (maxCellCountX > -1) ? Math.min(Integer.MAX_VALUE, maxCellCountX)
                : Integer.MAX_VALUE;
        int maxSurfaceHeight = (maxCellCountY > -1) ? Math.min(Integer.MAX_VALUE, maxCellCountY)
                : Integer.MAX_VALUE;

        mMeasureLayout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
        mMeasureLayout.setPadding(pageLayoutPaddingLeft,
                pageLayoutPaddingTop,
                pageLayoutPaddingRight, pageLayoutPaddingBottom);
        mMeasureLayout.calculateCellCount(width, height,
                maxSurfaceWidth, maxSurfaceHeight);

        // AT_MOST caps the measure layout at this view's measured size, which onMeasure sets just
        // before calling here.
        int maxWidth = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                View.MeasureSpec.AT_MOST);
        int maxHeight = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                View.MeasureSpec.AT_MOST);

        mMeasureLayout.measure(maxWidth, maxHeight);
        pageContentWidth = mMeasureLayout.getContentWidth();

        // if cell count changed, reset page to the 1st
        SharedPreferences prefs = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getContext());
        // The stored pair is kept in portrait order: in portrait the values are compared and
        // written directly, in landscape transposed. For example, a 4x5 portrait grid is stored as
        // x=4, y=5; a 5x4 landscape grid matches it and keeps the page, while a change to 4x6
        // resets to page 0.
        int x = prefs.getInt("allapps.simplepagedview.cellcount_x.previous", getResources().getInteger(R.integer.config_appsDefaultCellCountX));
        int y = prefs.getInt("allapps.simplepagedview.cellcount_y.previous", getResources().getInteger(R.integer.config_appsDefaultCellCountY));
        boolean isLandscape = LauncherApplication.isLandscape(getContext());
        if (!isLandscape) {
            int temp = x;
            x = y;
            y = temp;
        }
        if (y != cellCountX || x != cellCountY) {
            mSaveInstanceStateIndex = 0;
            SharedPreferences.Editor editor = prefs.edit();
            if (!isLandscape) {
                editor.putInt("allapps.simplepagedview.cellcount_x.previous", cellCountX);
                editor.putInt("allapps.simplepagedview.cellcount_y.previous", cellCountY);
            } else {
                editor.putInt("allapps.simplepagedview.cellcount_x.previous", cellCountY);
                editor.putInt("allapps.simplepagedview.cellcount_y.previous", cellCountX);
            }
            // commit() writes the new counts at once, so the next measure pass sees them.
            editor.commit();
        }

        // pageCount must be current before invalidatePageData, because syncPages builds that many
        // pages.
        updatePageCount();
        AllAppsHost host = getAllAppsHost();
        // Page changes animate only while the all-apps host is in the middle of a transition.
        boolean animate = host != null ? host.isTransitioning() : false;

        int newPage = mSaveInstanceStateIndex;
        // Math.max keeps the target page at 0 or above, for the case where the saved index is
        // still -1.
        invalidatePageData(Math.max(0, newPage), animate);

        // Set by setPendingComponents. It restores edit mode, the page and the selected apps once
        // the grid can be sized.
        if (mIsRestoreInstance) {
            mIsRestoreInstance = false;
            mLauncher.getSelectionBar().show(true);
            mLauncher.showAppsPage(mPendingPage, false);

            // Enters edit mode with no animation, cover or refresh; the pages are rebuilt below,
            // after the selection has been restored.
            setEditModeInternal(true, false, false, false);
            selection.clear();
            TrayLayout mTray = mLauncher.getTrayLayout();
            // Components that match no app in items are skipped, so apps that have since been
            // uninstalled are dropped from the restored selection.
            for (final ComponentName cn : mPendingComponents) {
                final AppInfo info = AppUtils.findAppByComponent(cn, items);
                if (info != null) {
                    selection.add(info);
                    // Adding to the tray is posted to a later pass of the message loop, after the
                    // current layout work.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mTray.addItem(info, true);
                        }
                    });
                }
            }
            // Clearing the list stops a later restore from adding the same apps again.
            mPendingComponents.clear();

            // A second rebuild lets populatePage see the restored selection and mark the selected
            // icons again.
            invalidatePageData(Math.max(0, newPage), animate);
            // Reports the selection count going from 0 to the number of apps restored.
            ItemMover.updateSelectionCount(mLauncher.getSelectionBar(), 0, selection.size(), false);
        }
        
        if (mCommitOnHost && host != null) {
            host.closeLauncherPanel(true);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureCells runs only on the first measure after the apps have loaded and before the
        // data is marked ready. setMeasuredDimension comes first because measureCells reads
        // getMeasuredWidth and getMeasuredHeight.
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (!isDataReady()) {
            if (hasLoadedApps()) {
                setDataIsReady();
                setMeasuredDimension(widthSpecSize, heightSpecSize);
                measureCells(widthSpecSize, heightSpecSize);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void scheduleRefresh() {
        // Each call posts its own refresh after 500 ms, so several quick calls cause several
        // refreshes.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshApps();
            }
        }, 500); // refresh delay
    }

    public void refreshApps() {
        // An empty list asks for a new layout pass once the apps have loaded; a non-empty list has
        // its pages rebuilt in place.
        boolean needRebuild = items.isEmpty();
        updatePageCount();
        if (needRebuild) {
            if (hasLoadedApps()) {
                requestLayout();
            }
        } else {
            invalidatePageData();
        }
    }


    /**
     * Consumes every key event that reaches an icon.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // prevent horizontal listview from scrolling
        return true;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored unless all apps is showing and the workspace is not switching state.
        if (mLauncher.isAllAppsVisible()) {
            if (!mLauncher.getWorkspace().isSwitchingState()) {
                // Edit mode is read at tap time, so the feedback callback acts on the mode that
                // was active when the icon was tapped.
                final boolean _isEditMode = isEditMode();
                if (v instanceof PagedViewIcon) {
                    final AppInfo info = (AppInfo) v.getTag();
                    final View view = v;
                    animateClickFeedback(v, new Runnable() {
                        @Override
                        public void run() {
                            if (_isEditMode) {
                                // Tapping an app that is already selected removes it through
                                // selectItem; other apps are added while fewer than 30 are
                                // selected, so at most 30 can be selected.
                                if (isInSelection(view)) {
                                    selectItem(view, info);
                                } else {
                                    if (getSelectedCount() < 30) {
                                        addItemToFolder(view, info);
                                    } else {
                                        mLauncher.showSelectionLimitToast();
                                    }
                                }
                            } else {
                                // Outside edit mode, a tap launches the app's intent and closes
                                // all apps.
                                mLauncher.startActivitySafely(null, info.intent, info);
                                mLauncher.closeAllApps();
                            }
                        }
                    });
                }
            }
        }
    }

    public void bindFolderIcon(AllAppsFolderIcon folderIcon) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses count only in touch mode, with all apps showing and the workspace not
        // switching state.
        if (v.isInTouchMode()) {
            if (mLauncher.isAllAppsVisible()) {
                if (!mLauncher.getWorkspace().isSwitchingState()) {
                    return startDrag(v);
                }
            }
        }
        return false;
    }

    @Override
    protected void onTouchDrag(MotionEvent ev) {
    }

    private void beginDrag(View v) {
        if (mLauncher.getSelectionBar().isPopupShowing()) {
            mLauncher.getSelectionBar().dismissPopup();
        }

        // The first workspace page gives the cell size, so the dragged item is sized like a
        // workspace cell.
        CellLayout dummy = (CellLayout) mLauncher.getWorkspace().getChildAt(0);

        if (v instanceof AllAppsFolderIcon) {
            // create FolderIcon under all apps first
            FolderInfo info = (FolderInfo) v.getTag();
            // For a folder, a separate folder icon is built and measured to exactly one workspace
            // cell, then laid out at the origin before the workspace drags it.
            DummyFolderIcon fi = DummyFolderIcon.create(R.layout.dummy_folder_icon, mLauncher,
                    null, info);
            int wSpec = MeasureSpec.makeMeasureSpec(
                    dummy.getCellWidth(), MeasureSpec.EXACTLY);
            int hSpec = MeasureSpec.makeMeasureSpec(dummy.getCellHeight(), MeasureSpec.EXACTLY);
            fi.measure(wSpec, hSpec);
            fi.layout(0, 0, fi.getMeasuredWidth(), fi.getMeasuredHeight());
            mLauncher.getWorkspace().onDragStartedWithItem(fi, dummy.getCellWidth(), dummy.getCellHeight());
            mLauncher.getWorkspace().beginDragFolder((AllAppsFolderIcon) v, fi, this, mDragger);
        } else {
            mLauncher.getWorkspace().onDragStartedWithItem(v, dummy.getCellWidth(), dummy.getCellHeight());
            mLauncher.getWorkspace().beginDragShared(v, this, mDragger);
        }

    }

    @Override
    protected boolean beginDragging(View v) {
        boolean result = super.beginDragging(v);
        // Spring-loaded mode starts only when the superclass accepted the drag and edit mode is
        // off; in every other case the result becomes false.
        if (result && !isEditMode()) {
            mLauncher.enterSpringLoadedDragMode();

            // Other view types still enter spring-loaded mode but do not start a workspace drag.
            if (v instanceof PagedViewIcon || v instanceof BubbleTextView || v instanceof AllAppsFolderIcon) {
                beginDrag(v);
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean startDrag(View v) {
        boolean result = false;
        // Returns true whenever edit mode is off, whatever beginDragging reports, and all apps is
        // hidden so the workspace is shown.
        if (!isEditMode()) {
            beginDragging(v);
            mLauncher.showWorkspace(false);
            result = true;
        }
        return result;
    }

    private void finishDrag(View target, boolean success, boolean expand) {
        mLauncher.getWorkspace().onDragStopped(expand);
        // Spring-loaded mode stays on only when the drop did not succeed, expansion was asked for,
        // and the target is the workspace or a delete target.
        if (success || !expand || (target != mLauncher.getWorkspace() && !(target instanceof DeleteDropTarget))) {
            mLauncher.exitSpringLoadedDragMode();
        }
    }

    @Override
    public View getContent() {
        return null;
    }

    @Override
    public void onLauncherShow(Launcher launcher, boolean animated,
            boolean addRemoveLayerOnly) {
    }

    @Override
    public void onLauncherHide(Launcher launcher, boolean animated,
            boolean addRemoveLayerOnly) {
    }

    @Override
    public void onLauncherScroll(Launcher launcher, float progress) {
    }

    @Override
    public void onLauncherStateChanged(Launcher launcher, boolean pausing,
            boolean addRemoveLayerOnly) {
        // Every child is drawn on the next frame unless the change affects only layers being added
        // or removed.
        forceDrawAllChildrenNextFrame = !addRemoveLayerOnly;
    }

    @Override
    public void onDropCompleted(View target, DropTarget2.DragObject draggedInfo,
            boolean success, boolean flingToDelete) {
        Log.d(TAG, "onDropCompleted(" + target + ", " + draggedInfo + ", " + success + ")");

        if (isEditMode()) {
            throw new RuntimeException("There's no internal dragging in AppsSimplePagedView");
        }
        // The drop result is passed as finishDrag's expand flag with success false, so
        // spring-loaded mode ends after a failed drop or when the target is neither the workspace
        // nor a delete target.
        finishDrag(target, false, success);
        if (!success) {
            // After a failed drop, the drag view is cleaned up without waiting for the animation.
            draggedInfo.deferDragViewCleanupPostAnimation = false;
        }
    }

    private void setChildrenVisibility(ViewGroup layout, int visibility) {
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++)
            layout.getChildAt(i).setVisibility(visibility);
    }

    private void setupPage(PagedViewCellLayout layout) {
        layout.setCellCount(cellCountX, cellCountY);
        layout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
        layout.setPadding(pageLayoutPaddingLeft,
                pageLayoutPaddingTop,
                pageLayoutPaddingRight, pageLayoutPaddingBottom);

        // The page's children are hidden during the first measure so that only the empty grid
        // decides its size; they are shown again after the padding is set.
        setChildrenVisibility(layout, View.GONE);

        int maxWidth = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                View.MeasureSpec.AT_MOST);
        int maxHeight = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                View.MeasureSpec.AT_MOST);

        // Every page is at least as wide as the content width found in measureCells, so pages line
        // up.
        layout.setMinimumWidth(getPageContentWidth());

        // Spread any unused space evenly around the page
        layout.measure(maxWidth, maxHeight);
        int newLeft = pageLayoutPaddingLeft;
        int newTop = pageLayoutPaddingTop;
        int newRight = pageLayoutPaddingRight;
        int newBottom = pageLayoutPaddingBottom;
        // An 8 dp margin is kept back; at density 2 this is 16 px.
        int extraWidth = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        // Leftover width is split between left and right padding. For example, with a view 1080 px
        // wide, a page 900 px wide and a 16 px margin, 164 px is left: 82 px goes to each side,
        // and with an odd 165 px the extra pixel goes to the right.
        if (layout.getMeasuredWidth() < getMeasuredWidth()- extraWidth) {
            int left = (getMeasuredWidth() - layout.getMeasuredWidth())
                    - extraWidth;
            newLeft += left / 2;
            newRight += left - (left / 2);
        }
        int extraHeight = (int) (8 * getContext().getResources()
                .getDisplayMetrics().density);
        // Leftover height is split between top and bottom padding in the same way as the width.
        if (layout.getMeasuredHeight() < getMeasuredHeight() - extraHeight) {
            int top = (getMeasuredHeight() - layout.getMeasuredHeight())
                    - extraHeight;
            newTop += top / 2;
            newBottom += top - (top / 2);
        }

        // The page is measured again only when the padding actually changed.
        if (newLeft != pageLayoutPaddingLeft || newTop != pageLayoutPaddingTop
                || newRight != pageLayoutPaddingRight
                || newBottom != pageLayoutPaddingBottom) {
            layout.setPadding(newLeft, newTop, newRight, newBottom);
            layout.measure(maxWidth, maxHeight);
        }

        setChildrenVisibility(layout, View.VISIBLE);

        layout.setOnClickListener(this);
    }


    private PagedViewIcon createAppIcon(final AppInfo info, ViewGroup parent) {
        // The icon is inflated without being attached; populatePage adds it to the cell layout.
        PagedViewIcon icon = (PagedViewIcon) mInflater.inflate(R.layout.apps_customize_application, parent, false);
        icon.applyFromApplicationInfo(info, true, null);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(this);
        icon.setOnTouchListener(this);
        icon.setOnKeyListener(this);
        // The AppInfo tag is what onClick, isInSelection, findTaggedView and selectItem read to
        // identify the app.
        icon.setTag(info);

        // In edit mode this calls resetEditState, whose body is empty.
        if (isEditMode()) {
            resetEditState();
        }

        icon.setIconSetting(mLauncher.getIconSetting());
        return icon;
    }

    private void resetEditState() {
    }


    public void populatePage(int page, boolean finished) {
        final PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(page);
        // Old icons, selection marks and activated cells are cleared before the page is filled
        // again.
        layout.removeAllViewsOnPage();
        layout.clearSelection();
        layout.deactivateCells();

        // The first item index of the page: with 20 cells, page 2 starts at item 40.
        int start = cellCountX * cellCountY * page;
        int end = start  + cellCountX * cellCountY;
        // the last page may hold fewer apps than a full page
        if (page == getPageCount() - 1) {
            // On the last page, end stops at the item count. With 20 cells and 41 items, page 2
            // ends at (40 % 20) + 1 + 40 = 41; with exactly 40 items, page 1 ends at 39 % 20 + 1 +
            // 20 = 40.
            end = (items.size()-1)%(cellCountX*cellCountY) + 1 + cellCountX * cellCountY * page;
        }

        // The animator is prepared only for the current page, with the number of icons it will
        // hold.
        if (pageAnimator != null && page == getCurrentPage()) {
            pageAnimator.prepare(end - start, cellCountX, cellCountY);
        }
        PagedViewIcon icon;
        ItemInfo item;
        int longestDelay = 0;
        
        for (int cellY = 0; cellY < cellCountY; cellY ++) {
            for (int cellX = 0; cellX < cellCountX; cellX ++) {
                // Items go in row by row: with 4 columns and a page starting at 20, the cell at
                // row 2, column 3 takes item 2*4+3+20 = 31.
                int index =  (int) Math.ceil(cellY * cellCountX + cellX + start);
                // The break leaves only the column loop, but every later row has a larger index,
                // so nothing further is added.
                if (index >= items.size()) {
                    break;
                }
                item = items.get(index);

                if (item != null) {
                    if (item instanceof AppInfo) {
                        final AppInfo info = (AppInfo) item;
                        icon = createAppIcon(info, layout);
                        // Children get an id built from container -200, the page and the cell, and
                        // take up one cell each.
                        layout.addViewToCellLayout(
                                icon,
                                -1,
                                LauncherModel.getCellLayoutChildId(-200L, page, cellX, cellY, 1, 1),
                                new PagedViewCellLayout.LayoutParams(cellX, cellY, 1, 1), true);

                        // For a selected app, the selection mark is applied again after the icon's
                        // first layout, once it has a position; the listener then removes itself
                        // so this runs only once.
                        if (selection.indexOf(info) != -1) {
                            icon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                                      @Override
                                      public void onLayoutChange(View v, int left, int top,
                                              int right, int bottom, int oldLeft,
                                              int oldTop, int oldRight, int oldBottom) {
                                          if (isInSelection(v)) {
                                              addItemToFolder(v, (AppInfo) v.getTag());
                                          }
                                          v.removeOnLayoutChangeListener(this);
                                      }
                                  });
                        }
                        
                        if (editMode) {
                            mLauncher.prepareEditIcon(icon);
                        }
                    } else {
                        icon = null;
                    }
                    
                    if (pageAnimator != null && page == getCurrentPage() && icon != null) {
                        // Each animated icon uses the platform's medium animation time, and its
                        // grid position decides its delay.
                        int duration = getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);
                        // The longest delay returned for any animated icon on this page.
                        longestDelay = Math.max(longestDelay, pageAnimator.animateIcon(icon, cellY * cellCountX + cellX, duration));
                    }
                }
            }
        }
        
        // post delay for waiting refresh UI
        if (longestDelay > 0) {
            // Hardware layers are built only after the longest icon delay, so layer creation waits
            // for the icon animations.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout.createHardwareLayers();
                }
            }, longestDelay);
        } else {
            layout.createHardwareLayers();
        }
        if (pageAnimator != null && page == getCurrentPage()) {
            // The animator is used for one rebuild of the current page and is then dropped.
            pageAnimator = null;
        }
        
        AllAppsHost host = getAllAppsHost();
        // Layers are also built at once whenever the launcher is on all apps.
        if (host != null && host.isLauncherOnAllApps()) {
            layout.createHardwareLayers();
        }
    }

    /**
     * Recreates one empty page layout per page of apps.
     */
    @Override
    public void syncPages() {
        // Every page layout is discarded and created again, so syncPageItems must refill each page
        // afterwards.
        removeAllViews();
        clearLayoutState();
        Context context = getContext();
        for (int i = 0; i < pageCount; ++i) {
            PagedViewCellLayout newLayout =
                    new PagedViewCellLayout(context);
            setupPage(newLayout);
            addView(newLayout);
            if (i == 0) {
                // Half of the first page's leftover height becomes this view's top padding, with
                // no bottom padding: a 1800 px view holding a 1700 px page gets 50 px at the top.
                // When nothing is left over, the existing padding is kept.
                int topPadding = getMeasuredHeight() - newLayout.getMeasuredHeight();
                if (topPadding > 0) {
                    setPadding(getPaddingLeft(), topPadding / 2, getPaddingRight(),
                            0);
                }
            }
        }
    }

    @Override
    public void syncPageItems(int page, boolean finished) {
        // Page indices beyond the current page count are ignored.
        if (page < pageCount)
            populatePage(page, finished);
    }

    @Override
    public View getPageAt(int index) {
        // Pages are stored in reverse child order: with 3 children, page 0 is child 2 and page 2
        // is child 0.
        return getChildAt(getChildCount() - index - 1);
    }

    @Override
    protected int indexToPage(int index) {
        // The same reversed mapping as getPageAt, turning a child index into a page number.
        return getChildCount() - index - 1;
    }

    @Override
    protected void onScrollProgress(float progress) {
        applyScrollProgress(progress);
    }

    public int getPageContentWidth() {
        return pageContentWidth;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Every child is drawn on the next frame, and the saved page is cleared so the next
        // rebuild uses the current page, or page 0 if it is still unset.
        forceDrawAllChildrenNextFrame = true;

        mSaveInstanceStateIndex = -1;
    }

    /**
     * Restore state filled by setPendingComponents and used once in measureCells.
     */
    private boolean mIsRestoreInstance = false;
    private int mPendingPage;
    private ArrayList<ComponentName> mPendingComponents = new ArrayList<ComponentName>();
    
    @Override
    public boolean hasPendingComponents() {
        // Reports the restore flag, not whether the component list is empty.
        return mIsRestoreInstance;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void setEditMode(boolean mode) {
        setEditModeInternal(mode, true, true, true);
    }

    private void setEditModeInternal(boolean editModeNew, boolean playAnim,
            boolean showCover, boolean needRefresh) {
        // Does nothing when the mode is unchanged. The listener is told before the field changes,
        // so during the callback isEditMode() still returns the old value.
        if (isEditMode() != editModeNew) {
            if (editModeListener != null) {
                editModeListener.onEditModeChanged(editModeNew, showCover);
            }
            editMode = editModeNew;
            // Any drag in progress is cancelled on every mode change; this needs the controller
            // given to setup.
            mDragger.abortDrag();
            if (editMode) {
                enterEditMode();
            } else {
                exitEditMode();
            }
            if (needRefresh) {
                invalidatePageData();
            }
        }
    }

    private void enterEditMode() {
        updatePageCount();
    }

    private void exitEditMode() {
        updatePageCount();
        // Leaving edit mode clears the whole selection and every activated cell.
        resetSelection();
        deactivateCells();
    }

    public void setup(Launcher launcher, DragController dragger) {
        mLauncher = launcher;
        mDragger = dragger;
        // Grid counts are taken here so that updatePageCount works before the first measure.
        cellCountX = Launcher.appsCellCountX;
        cellCountY = Launcher.appsCellCountY;

        mTransitionHelper = new CardTransitionHelper(launcher, this);
    }

    @Override
    public void setApps(ArrayList<ItemInfo> list) {
        // Once the grid is measured, pages are rebuilt at once. Before that, the first load marks
        // the apps as loaded and asks for a layout, so onMeasure sizes the grid.
        if (isDataReady()) {
            items.clear();
            sortAndStoreApps(list);
            updatePageCount();
            invalidatePageData();
        } else {
            sortAndStoreApps(list);
            updatePageCount();

            mRebindOnSetApps = false;
            appsLoaded = true;
            // The tray placeholder is shown only while a saved selection is waiting to be
            // restored.
            mLauncher.getAllAppsHost().setTrayPlaceHolderVisible(mIsRestoreInstance);
            if (mIsRestoreInstance == false) {
                if (mLauncher.isLoaded()
                        && !mLauncher.getAllAppsHost().isSearchMode()) {
                    mLauncher.getSelectionBar().show(true);
                }
            }

            requestLayout();
        }
    }

    private void sortAndStoreApps (ArrayList<ItemInfo> list) {
        // The input is cloned because callers pass items itself, which is cleared below; the loop
        // therefore reads a copy.
        ArrayList<ItemInfo> children = (ArrayList<ItemInfo>) list.clone();
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (ItemInfo item : children) {
            // Folders themselves are dropped and their apps added as single entries, so items
            // holds only apps afterwards.
            if (item instanceof AppInfo) {
                apps.add((AppInfo) item);
            }

            if (item instanceof FolderInfo) {
                for (ItemInfo subInfo : ((FolderInfo)item).contents) {
                    if (subInfo instanceof AppInfo) {
                        apps.add((AppInfo) subInfo);
                    }
                }
            }
        }

        // Apps are compared by install recency first; ties fall back to a collator for the current
        // locale's language.
        Comparator comparator = ComparatorChain.fromCollator(AppSectionHelper.getCollator(Locale.getDefault().getLanguage()));
        ComparatorChain chain = new ComparatorChain();
        chain.add(LauncherModel.RECENT_INSTALL_COMPARATOR);
        chain.add(comparator);

        try {
            // Any sort failure is logged, and the list is still stored.
            Collections.sort(apps, chain);
        } catch (Exception e) {
            e.printStackTrace();
        }

        items.clear();
        items.addAll(apps);
    }
    
    @Override
    public void addApplications(ArrayList<AppInfo> list) {
        // Apps are appended without a duplicate check and then sorted together with the rest.
        items.addAll(list);
        sortAndStoreApps(items);
        updatePageCount();
        invalidatePageData();
    }

    @Override
    public void removeApplications(ArrayList<AppInfo> list) {

        // Removed apps are first taken out of the selection and the tray, and the selection bar
        // count goes from its old value to the new one.
        int selectedCount = getSelectedCount();
        if (selectedCount > 0) {
            // Remove from selection list
            int position;
            for (AppInfo item : list) {
                if (-1 != (position = selection.indexOf(item))) {
                    selection.remove(position);
                    mLauncher.getTrayLayout().removeItem(item);
                }
            }

            ItemMover.updateSelectionCount(mLauncher.getSelectionBar(), selectedCount,
                    getSelectedCount(), true);
        }

        // The page is remembered so the view can stay on it if it still exists after the removal.
        int oldPage = getCurrentPage();
        ArrayList<ItemInfo> applications = new ArrayList<ItemInfo>(list);

        // Items found inside folders are removed from the folders instead
        ArrayList<ItemInfo> children = new ArrayList<ItemInfo>(items);
        HashMap<FolderInfo, ArrayList<ItemInfo>> exists = new HashMap<FolderInfo, ArrayList<ItemInfo>>();

        for (ItemInfo item : children) {
            // Locked folders are skipped; apps found in other folders are grouped by folder.
            if (item instanceof FolderInfo && !((FolderInfo)item).locked) {
                for (ItemInfo toRemove : applications) {
                    if (toRemove instanceof ItemInfo && ((FolderInfo)item).contains(toRemove)) {
                        ArrayList<ItemInfo> toReRemove = exists.get((item));
                        if (toReRemove == null) {
                            toReRemove = new ArrayList<ItemInfo>();
                        }
                        toReRemove.add(toRemove);
                        exists.put((FolderInfo) item, toReRemove);
                    }
                }
            }
        }

        for (FolderInfo fi : exists.keySet()) {
            ArrayList<ItemInfo> infos =  exists.get(fi);
            fi.removeItems(infos);
            // Apps removed from a folder are taken off the list, so only the remaining apps are
            // removed from items directly.
            applications.removeAll(infos);
        }
        
        // Matching follows AppInfo.equals.
        items.removeAll(applications);
        updatePageCount();

        // If the old page no longer exists, rebuild and jump to the new last page.
        if (oldPage < pageCount) {
            invalidatePageData();
        } else {
            invalidatePageData(Math.max(0, pageCount - 1), false);
        }

    }

    @Override
    public void updateItems(ArrayList<AppInfo> list) {
        // The list passed in is not read; the existing items are sorted again and the pages
        // rebuilt.
        sortAndStoreApps(items);
        updatePageCount();
        invalidatePageData();
    }

    public void resetToDefault() {
        if (currentPage != 0) {
            setCurrentPage(0);
        }
        setEditMode(false);
    }

    private AllAppsHost getAllAppsHost() {
        AllAppsHost host = mLauncher.getAllAppsHost();
        // When the launcher has no host, the pane is looked up by id in the drag layer.
        return host == null ? (AllAppsHost) mLauncher.getDragLayer().findViewById(R.id.apps_customize_pane) : host;
    }

    @Override
    protected int getAssociatedLowerPageBound(int page) {
        // Pages within two of the given page are kept loaded: page 5 covers pages 3 to 7, clamped
        // to the existing pages.
        return Math.max(page - 2, 0);
    }

    @Override
    protected int getAssociatedUpperPageBound(int page) {
        return Math.min(page + 2, getChildCount() - 1);
    }

    @Override
    protected String getCurrentPageDescription() {
        // During a scroll the target page is described, not the one being left.
        int page = (nextPage != -1) ? nextPage : currentPage;
        int stringId = R.string.default_scroll_format;
        int count = 0;

        if (page < pageCount) {
            stringId = R.string.apps_customize_apps_scroll_format;
            count = pageCount;
        }

        // Page 0 of 3 is formatted with 1 and 3. A page past pageCount uses the default format
        // with a count of 0.
        return String.format(mContext.getString(stringId), page + 1, count);
    }

    @Override
    void setFadeForOverScroll(float overscrollAmount) {
        if (isScrollingIndicatorEnabled()) {
            if (!isScrollingIndicatorHidden()) {
                // An overscroll of 0.3 gives the scroll indicator an alpha of 0.7; running
                // indicator animations are cancelled first so they don't overwrite it.
                float alpha = 1 - overscrollAmount;
                View scrollIndicator = getScrollingIndicator();
                cancelScrollingIndicatorAnimations();
                if (scrollIndicator != null) {
                    scrollIndicator.setAlpha(alpha);
                }
            }
        }
    }

    private void clearLayoutState() {
    }

    ArrayList<PagedViewCellLayoutChildren> getPagedViewCellLayoutChildren() {
        ArrayList<PagedViewCellLayoutChildren> childrenLayouts = new ArrayList<PagedViewCellLayoutChildren>();
        int pageCount = getChildCount();
        // The pages are read in child order, which is the reverse of page order.
        for (int k = 0; k < pageCount; k++) {
            PagedViewCellLayout cl = (PagedViewCellLayout) getChildAt(k);
            childrenLayouts.add(cl.getChildrenLayout());
        }
        return childrenLayouts;
    }

    /**
     * Returns the last view on any page whose tag matches, or the folder icon holding it.
     */
    public View findTaggedView(Object tag) {
        // The scan does not stop at a match, so the last match wins. Tags are compared by
        // reference. For an app inside a folder, the folder icon is returned.
        View found = null;
        for (PagedViewCellLayoutChildren layoutChildren : getPagedViewCellLayoutChildren()) {
            int count = layoutChildren.getChildCount();
            for(int i = 0; i < count; i++) {
                View v = layoutChildren.getChildAt(i);
                if (v instanceof AllAppsFolderIcon) {
                    if (tag instanceof FolderInfo) {
                        if (((AbstractFolderIcon)v).getTag() == tag) {
                            found = v;
                        }
                    } else {
                        if (((AbstractFolderIcon)v).containsItem(tag)) {
                            found = v;
                        }
                    }
                } else if (v.getTag() == tag) {
                    found = v;
                }
            }
        }
        return found;
    }

    @Override
    public View getViewForItem(Object tag) {
        // Works like findTaggedView, except that for an app inside a folder it returns the app's
        // own view from the folder icon.
        View found = null;
        for (PagedViewCellLayoutChildren layoutChildren : getPagedViewCellLayoutChildren()) {
            int count = layoutChildren.getChildCount();
            for(int i = 0; i < count; i++) {
                View v = layoutChildren.getChildAt(i);
                if (v instanceof AllAppsFolderIcon) {
                    if (tag instanceof FolderInfo) {
                        if (((AbstractFolderIcon)v).getTag() == tag) {
                            found = v;
                        }
                    } else {
                        if (((AbstractFolderIcon)v).containsItem(tag)) {
                            found = ((AbstractFolderIcon)v).getItemView(tag);
                        }
                    }
                } else if (v.getTag() == tag) {
                    found = v;
                }
            }
        }
        return found;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // When overscroll is suppressed and the scroll goes past either end, the grandparent is
        // invalidated; this assumes both the parent and the grandparent are ViewGroups.
        if (isOverscrollSuppressed()) {
            if ((unboundedScrollX < 0 || unboundedScrollX > maxScrollX)) {
                ViewGroup p = (ViewGroup)( (ViewGroup) getParent()).getParent();
                p.invalidate();

            }
        }

    }

    @Override
    public boolean isDropEnabled() {
        return false;
    }

    private int findPageOf(ItemInfo item) {
        int cellCount = cellCountX * cellCountY;
        // Returns -1 for a zero-cell grid, for anything other than an AppInfo, or when no entry
        // matches the component name.
        if (cellCount == 0) {
            return -1;
        }
        if (item instanceof AppInfo) {
            AppInfo info = (AppInfo) item;
            for (int i = 0; i < items.size(); i++) {
                ItemInfo child = items.get(i);
                if (child instanceof AppInfo) {
                    AppInfo another = (AppInfo) child;
                    if (another.matches(info.componentName)) {
                        // The page is the index divided by the cells per page: index 45 with 20
                        // cells is page 2.
                        int page = i / cellCount;
                        return page;
                    }
                } else if (child instanceof FolderInfo) {
                    // The folder contents are cloned before they are walked.
                    ArrayList<ItemInfo> children = (ArrayList<ItemInfo>) ((FolderInfo)child).contents.clone();
                    for (ItemInfo subInfo : children) {
                        if (subInfo instanceof AppInfo && ((AppInfo) subInfo).matches(info.componentName)) {
                            int page = i / cellCount;
                            return page;
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void scrollToItem(ItemInfo item) {
        int page = findPageOf(item);
        if (page != -1) {
            // Nearby pages are loaded before snapping, so the target page is filled when it comes
            // into view.
            loadAssociatedPages(page, true);
            snapToPage(page);
        }
    }

    @Override
    public String[] getSelectedFlattenAppInfos() {
        // Outside edit mode the selection is not reported at all; an empty array is returned.
        if (isEditMode()) {
            return selection.toFlattenedStrings();
        } else {
            return new String[0];
        }

    }

    @Override
    public List<AppInfo> getSelectedAppInfos() {
        if (isEditMode()) {
            return new ArrayList<AppInfo>(selection.getSelectedApps());
        } else {
            return new ArrayList<AppInfo>();
        }
    }

    @Override
    public void setPendingComponents(boolean pending, String[] cns, int currentPage) {
        // Flattened component strings are turned back into names, to be matched in measureCells.
        // The page is stored even when nothing is pending.
        mIsRestoreInstance = pending;
        mPendingComponents.clear();
        if (pending) {
            if (cns != null && cns.length > 0) {
                for (String flatten : cns) {
                    mPendingComponents.add(ComponentName.unflattenFromString(flatten));
                }
            }
        }
        mPendingPage = currentPage;
    }

    @Override
    public void setCommitOnHost(boolean showOnHost) {
        mCommitOnHost = showOnHost;
    }

    public void setTransitionEffect(int type) {
        mTransitionHelper.setTransitionEffect(type);
        // Each page's transform is reset and its pivot set to its centre; the pivot is changed
        // only once the page has been measured.
        for (int i = 0; i < getChildCount(); i++) {
            final View view = getPageAt(i);
            // The camera distance is scaled by screen density, so rotations look the same on any
            // screen.
            view.setCameraDistance(density * Workspace.CAMERA_DISTANCE);
            if (view.getMeasuredWidth() != 0) {
                view.setPivotX(view.getMeasuredWidth() / 2);
            }
            if (view.getMeasuredHeight() != 0) {
                view.setPivotY(view.getMeasuredHeight() / 2);
            }
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
            view.setAlpha(1.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setRotationX(0.0f);
            view.setRotationY(0.0f);

            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public ArrayList<AppInfo> getApplications() {
        // Flattens folders the same way sortAndStoreApps does, but keeps the current order.
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();

        for (ItemInfo item : this.items) {
            if (item instanceof AppInfo) {
                list.add((AppInfo) item);
            }

            if (item instanceof FolderInfo) {
                for (ItemInfo subInfo : ((FolderInfo)item).contents) {
                    if (subInfo instanceof AppInfo) {
                        list.add((AppInfo) subInfo);
                    }
                }
            }
        }

        return list;
    }

    @Override
    public ArrayList<ItemInfo> getItems() {
        // A copy is returned, so callers cannot change items through it.
        return new ArrayList<ItemInfo>(items);
    }

    @Override
    public void onItemsChanged(AppListModel model, ArrayList<? extends ItemInfo> added,
            ArrayList<? extends ItemInfo> removed) {
    }
    

    @Override
    public int getAppsZoomScrollHint() {
        int hint = -1;
        AppSection[] sections = AppSectionHelper.buildSections(mLauncher, getItems());
        int cellCount = cellCountX * cellCountY;
        // current page first item
        int firstIndex = getCurrentPage() * cellCount;
        // Returns -1 when the current page has no items or its first item is in no section.
        if (firstIndex >= items.size()) {
            return hint;
        }
        ItemInfo currentItem = items.get(firstIndex);

        for (int j = 0; j < sections.length; j++) {
            if (sections[j].items.indexOf(currentItem) != -1) {
                hint = j;
                break;
            }
        }
        return hint;
    }

    @Override
    public void addItemToFolder(final View fromView, final AppInfo fromInfo) {
        if (fromView != null) {
            // When the app's view is found inside a folder, selection waits until that folder
            // finishes opening; the listener then removes itself. The folder is marked in both
            // cases.
            final View view = findTaggedView(fromView.getTag());
            if (view instanceof AllAppsFolderIcon) {
                final AllAppsFolderIcon folderIcon = (AllAppsFolderIcon)view;
                if (AbstractFolder.FolderAnimationHelper.isFolderOpen(folderIcon)) {
                    ItemMover.select(mLauncher, fromView, (AppInfo) fromView.getTag(), selection);
                } else {
                    folderIcon.mFolder.setOnFinishFolderOpenListener(new AbstractFolder.OnFinishFolderOpenListener() {

                        @Override
                        public void onFinishFolderOpen() {
                            if (fromView != null) {
                                ItemMover.select(mLauncher, fromView, (AppInfo) fromView.getTag(), selection);
                                folderIcon.mFolder.setOnFinishFolderOpenListener(null);
                            }
                        }

                    });
                    bindFolderIcon(folderIcon);
                }

                ItemMover.markFolder(mLauncher, folderIcon, (FolderInfo) folderIcon.mInfo);
            } else {
                ItemMover.select(mLauncher, fromView, (AppInfo) fromView.getTag(), selection);
            }
        }
    }

    @Override
    public boolean isInSelection(View view) {
        // Only views tagged with an AppInfo can be selected; any other view, or null, returns
        // false.
        return view != null && view.getTag() instanceof AppInfo && selection.indexOf((AppInfo) view.getTag()) != -1;
    }

    public void resetSelection() {
        final AbstractFolder folder = mLauncher.getOpenFolder();
        if (folder != null) {
            // Selection marks are cleared in the open folder and on every page before the set
            // itself is cleared.
            folder.pagedContent.clearSelection();
        }

        // also need to deselect folder items
        for (int i = 0; i < getPageCount(); i ++) {
            ((AbstractCellLayout) getPageAt(i)).clearSelection();
        }
        
        selection.clear();

        if (selection.size() == 0 &&  folder != null && folder instanceof AllAppsFolder) {
            // An open AllAppsFolder's top view has its dimming reset to 0.
            folder.setVisibilityDimTopView(0);
        }
    }

    @Override
    public void deactivateCells() {
        final AbstractFolder folder = mLauncher.getOpenFolder();
        if (folder != null) {
            folder.pagedContent.deactivateCells();
        }
        // also need to deactivate folder items
        for (int i = 0; i < getPageCount(); i ++) {
            ((AbstractCellLayout) getPageAt(i)).deactivateCells();
        }
    }

    public PagedViewCellLayout getCurrentDropLayout() {
        // While scrolling, the page being scrolled to counts as the current one.
        int pageIndex = nextPage == -1 ? currentPage : nextPage;
        return (PagedViewCellLayout) getPageAt(pageIndex);
    }

    @Override
    public FolderInfo findFolderById(long id) {
        for (ItemInfo item : items) {
            // Matches both the id and the folder type; returns null when no folder has that id.
            if (item.id == id && item instanceof FolderInfo) {
                return (FolderInfo)item;
            }
        }
        return null;
    }

    @Override
    public AppInfo findAppByIntent(Intent intent) {
        for (ItemInfo item : items) {
            if (item instanceof AppInfo) {
                AppInfo info = (AppInfo) item;
                // Compares only the component names of the intents; every app in items is expected
                // to have an intent.
                if (info.intent.getComponent().equals(intent.getComponent())) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public void addFolder(FolderInfo folderInfo) {
        // Nothing needs to change in all apps
    }

    @Override
    public void setPageLayoutListener(PageAnimations pl) {
        pageAnimator = pl;
    }

    @Override
    public void expandFolder(FolderInfo folderInfo, boolean fromFolderUninstall) {
        // The folder entry is replaced by its contents at the same index, and everything is sorted
        // again, so the final order comes from the comparator.
        int type = items.indexOf(folderInfo);
        if (type != -1) {
            items.remove(folderInfo);
            items.addAll(type, folderInfo.contents);

            sortAndStoreApps(items);
            for (ItemInfo info : folderInfo.contents) {
                // Moved apps get MAX_VALUE as their cell and screen values.
                info.cellX = Integer.MAX_VALUE;
                info.cellY = Integer.MAX_VALUE;
                info.screenId = Integer.MAX_VALUE;
            }

            // Only an expansion caused by an uninstall saves the items and rebuilds the pages
            // here.
            if (fromFolderUninstall) {
                LauncherModel.updateItemsInDatabase(getContext(), items);
                updatePageCount();
                invalidatePageData();
            }
            // The folder's database record is deleted only when it has an id other than -1.
            if (folderInfo.id != -1L) {
                LauncherModel.deleteItemFromDatabase(getContext(), folderInfo);
            }
        }
    }

    @Override
    public void openFolderItem(View item, AppInfo folderItem) {
        // When no app is given, it is taken from the view's tag.
        if (item != null && folderItem == null) {
            folderItem = (AppInfo) item.getTag();
        }
        if (folderItem != null) {
            View view = findTaggedView(folderItem);
            if (view instanceof AllAppsFolderIcon) {
                final AllAppsFolderIcon folderIcon = (AllAppsFolderIcon)view;
                folderIcon.mFolder.setFocusIcon(folderItem);

                final AppInfo focusInfo = folderItem;
                // After the folder opens, the app's view is flashed. The listener is removed only
                // once a view to flash has been found.
                folderIcon.mFolder.setOnFinishFolderOpenListener(new AbstractFolder.OnFinishFolderOpenListener() {

                    @Override
                    public void onFinishFolderOpen() {
                        if (focusInfo != null) {
                            View target = item;
                            if (target == null) {
                                target = folderIcon.getItemView(focusInfo);
                            }
                            if (target != null) {
                                ItemMover.flashItem(mLauncher, target, null);
                                folderIcon.mFolder.setOnFinishFolderOpenListener(null);
                            }
                        }
                    }

                });
                bindFolderIcon(folderIcon);

            } else {
                ItemMover.flashItem(mLauncher, item, null);
            }
        }
    }

    @Override
    public int getSelectedCount() {
        return selection.size();
    }

    @Override
    public void selectItem(View target, AppInfo info) {
        if (target != null && info == null) {
            info = (AppInfo) target.getTag();
        }
        // The item is deselected first. Container -200 is the one used for grid icons in
        // populatePage; any other value is treated as the id of a folder holding the app.
        ItemMover.deselect(mLauncher, target, info, selection);
        if (info.container != -200L) {
            // the item lives inside a folder
            FolderInfo folderInfo = findFolderById(info.container);
            View view = findTaggedView(folderInfo);
            if (folderInfo != null && view != null) {
                // nothing selected in the folder any more, dim its icon
                if (ItemMover.countSelected(folderInfo.contents, selection) == 0) {
                    ItemMover.unmarkFolder(view, folderInfo);
                }
            }
        }

    }

    @Override
    public void dropFromTray(TrayLayout tray, final AppInfo info) {
        highlightedView = null;
        hitRect.setEmpty();
        // The tray view of the app and its rectangle in the drag layer are recorded; an empty
        // rectangle means the rectangle could not be read.
        if ((highlightedView = tray.findViewWithTag(info)) != null) {
            if (!mLauncher.getDragLayer().getViewRect(highlightedView, hitRect)) {
                hitRect.setEmpty();
            }
        }

        View view = findTaggedView(info);
        if (view instanceof AllAppsFolderIcon) {
            View item = ((AllAppsFolderIcon) view).getItemView(info);
            if (item != null) {
                // A visible app is toggled by simulating a click on it, which goes through onClick
                // and deselects an app that is selected in edit mode.
                item.performClick();
            } else {
                if (selection.indexOf(info) != -1) {
                    selectItem(view, info);
                }
            }

        } else if (view instanceof PagedViewIcon) {
            view.performClick();
        } else {
            // When the app has no view on any page, it is taken out of the selection and the tray
            // directly.
            int selectedPos = selection.indexOf(info);
            if (selectedPos != -1) {
                selection.remove(selectedPos);
                tray.removeItem(info);
            }
        }
    }

    @Override
    public void removeSelectedItems() {
        int selectedCount = getSelectedCount();
        // The selected apps are copied out and the selection cleared first, so removeApplications
        // finds nothing selected and leaves the tray to be emptied below.
        List<AppInfo> appsToRemove = selection.getSelectedApps();
        selection.clear();
        removeAndRefresh(appsToRemove);
        mLauncher.getTrayLayout().removeAllItems();
        ItemMover.updateSelectionCount(mLauncher.getSelectionBar(), selectedCount,
                selection.size(), true);
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void cancelDrag() {
        // Passing success as true always ends spring-loaded mode.
        finishDrag(null, true, true);                
    }

    @Override
    public void createFolder(List<AppInfo> itemInfos, CharSequence title) {
    }

    private void removeAndRefresh(List<AppInfo> list) {
        // The apps are removed from this view, the remaining items are sorted and saved to the
        // database, and the removed apps are passed to AppUtils.addAppsToHome before the pages are
        // rebuilt.
        removeApplications(new ArrayList<AppInfo>(list));
        sortAndStoreApps(items);
        LauncherModel.updateItemsInDatabase(getContext(), items);
        AppUtils.addAppsToHome(list, mLauncher);
        updatePageCount();
        invalidatePageData();
    }
}
