/*
 * Shows a folder's apps as horizontal pages of icon grids. Each page is a PagedViewCellLayout
 * filled with BubbleTextView icons, in the order of the apps list. updatePageTotal counts the
 * pages; refreshPages and refreshApps then call invalidatePageData. syncPages builds one empty
 * page per counted page, and syncPageItems fills a page through loadPage. loadPage also writes
 * each icon's cell and page back into its item, starts any pending drop animation recorded by
 * setDropInfo, and skips the item set by setDragInfo. Layout params saved by cacheLayoutParams let
 * reloaded icons animate from their old cells until the next page snap clears the cache.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderAppsPagedView extends PagedView {
    /**
     * Index i belongs on page i / (cellCountX * cellCountY); setApps stores the caller's list as
     * given, so later changes made through that reference are seen here.
     */
    private ArrayList<ItemInfo> apps;
    /**
     * The saved* fields are written by setFinalScrollForPageChange and read back by
     * restoreScrollForPageChange; the scale pair is only written when rotate is true.
     */
    private int savedScrollX;
    private float savedTranslationX;
    private float savedRotationY;
    private float savedScaleX;
    private float savedScaleY;
    protected Launcher launcher;
    /**
     * Number of pages syncPages creates; set only by updatePageTotal.
     */
    private int pageTotal;
    private final LayoutInflater inflater;
    private View.OnClickListener appsOnClickListener;
    private View.OnLongClickListener appsOnLongClickListener;
    /**
     * -1 means unset; getSaveInstanceStateIndex fills it lazily, and clearPageData resets it.
     */
    private int saveInstanceStateIndex = -1;
    /**
     * One pending drop: item, source view and bounds; loadPage consumes and clears all three when
     * it reaches this item.
     */
    private ItemInfo dropInfo;
    private Rect dropBounds = new Rect();
    private View dropView;
    /**
     * Applied by loadPage only when the theme's folder title color is 0.
     */
    private Utilities.IconTextStyle iconSetting;
    /**
     * When true, loadPage copies each icon's grid cell and page into its ItemInfo.
     */
    private boolean cellInfoUpdated = true;
    private boolean editMode = false;
    private IconCache iconCache;
    /**
     * Keyed by item id; null except between cacheLayoutParams and the next page snap.
     */
    private HashMap<Long, PagedViewCellLayout.LayoutParams> layoutParamsCache;
    /**
     * Template page that is never added as a child; it only carries the gap, cell size and cell
     * count that setupPage copies to every real page.
     */
    private PagedViewCellLayout cellLayout;

    /**
     * loadPage matches this by reference, cacheLayoutParams by id.
     */
    private ItemInfo dragInfo;

    public FolderAppsPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);

        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        iconCache = LauncherApp.getInstance().getIconCache();

        apps = new ArrayList<ItemInfo>();
        // Adjacent pages are not faded while scrolling.
        fadeInAdjacentScreens = false;
    }

    public FolderAppsPagedView(Context context) {
        this(context, null);
    }

    @Override
    protected void init() {
        super.init();
        centerPagesVertically = false;
        overScrollPage = -1;

        Context context = getContext();
        Resources res = context.getResources();

        cellLayout = new PagedViewCellLayout(context);
        cellLayout.setGap(res.getDimensionPixelSize(R.dimen.folder_width_gap),
                res.getDimensionPixelSize(R.dimen.folder_height_gap));
        cellLayout.setCellDimensions(res.getDimensionPixelSize(R.dimen.folder_cell_width),
                res.getDimensionPixelSize(R.dimen.folder_cell_height));
    }

    public void setup(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Sets the number of cells per page.
     */
    public void setCellCount(int x, int y) {
        cellCountX = x;
        cellCountY = y;
        cellLayout.setCellCount(x, y);
    }

    /**
     * Approximates the first visible item as the middle child of the current page; e.g. a 4x4 grid
     * on page 2 with 10 children gives 2 * 16 + 5 = 37. Returns -1 with no pages or an empty
     * current page.
     */
    private int getMiddleComponentIndexOnCurrentPage() {
        int i = -1;
        if (getPageCount() > 0) {
            int currentPage = getCurrentPage();
            PagedViewCellLayout currentLayout = (PagedViewCellLayout) getPageAt(currentPage);
            PagedViewCellLayoutChildren layoutChildren = currentLayout.getChildrenLayout();
            int numItemsPerPage = cellCountX * cellCountY;
            int childCount = layoutChildren.getChildCount();
            if (childCount > 0) {
                i = (currentPage * numItemsPerPage) + (childCount / 2);
            }
        }
        return i;
    }

    int getSaveInstanceStateIndex() {
        // Computed once, then kept until clearPageData resets it or setSaveInstanceStateIndex
        // replaces it.
        if (saveInstanceStateIndex == -1) {
            saveInstanceStateIndex = getMiddleComponentIndexOnCurrentPage();
        }
        return saveInstanceStateIndex;
    }

    int pageForIndex(int componentIndex) {
        // Negative indexes, including the -1 "unset" value, map to the first page.
        if (componentIndex < 0) {
            return 0;
        }

        // E.g. a 4x3 grid and index 25 gives 25 / 12 = page 2.
        return componentIndex / (cellCountX * cellCountY);
    }

    void setSaveInstanceStateIndex(int index) {
        // Negative values are ignored, so an unset -1 cannot overwrite a stored index.
        if (index >= 0) {
            saveInstanceStateIndex = index;
        }
    }

    private void updatePageTotal() {
        int numOfCells = (cellCountX * cellCountY);
        // A zero-cell grid gets no pages at all.
        if (numOfCells <= 0) {
            pageTotal = 0;
            return;
        }
        // Up to one full page, including an empty list, gives exactly one page, so an empty folder
        // still shows a page.
        if (apps.size() <= numOfCells) {
            pageTotal = 1;
            return;
        }
        // E.g. 17 apps in a 4x4 grid gives ceil(17 / 16.0) = 2 pages.
        pageTotal = (int) Math.ceil(((float) apps.size()) / numOfCells);
    }

    protected void refreshPages(int width, int height) {
        updatePageTotal();

        // Opens on the page that holds the saved index; width and height are not used.
        invalidatePageData(Math.max(0, pageForIndex(saveInstanceStateIndex)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Pages are built on the first measure that has apps. An empty list leaves the data
        // unready, so refreshApps keeps requesting layout instead of building pages.
        if (!isDataReady() && !apps.isEmpty()) {
            setDataIsReady();
            // Set before refreshPages so setupPage, which reads getMeasuredWidth and
            // getMeasuredHeight, sees this pass's size.
            setMeasuredDimension(width, height);

            refreshPages(width, height);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the content width of a page.
     */
    public int getPageContentWidth() {
        // setupPage uses this as each page's minimum width.
        return cellLayout.getContentWidth() + getPaddingLeft() + getPaddingRight();
    }

    /**
     * Returns the content height of a page.
     */
    public int getPageContentHeight() {
        return cellLayout.getContentHeight() + getPaddingTop() + getPaddingBottom();
    }

    public int getCellCountX() {
        return cellCountX;
    }

    public int getCellCountY() {
        return cellCountY;
    }

    void setApps(ArrayList<ItemInfo> item) {
        // The list is kept by reference, not copied, and pages are rebuilt at once.
        apps = item;
        refreshApps();
    }

    private void setChildrenVisibility(ViewGroup container, int visibility) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            container.getChildAt(i).setVisibility(visibility);
        }
    }

    private void setupPage(PagedViewCellLayout layout) {
        // Each new page copies cell count, gaps and cell size from the template, so all pages
        // share one grid geometry.
        layout.setCellCount(cellCountX, cellCountY);
        layout.setGap(cellLayout.getWidthGap(), cellLayout.getHeightGap());
        layout.setCellDimensions(cellLayout.getCellWidth(), cellLayout.getCellHeight());
        layout.setPadding(0, 0, 0, 0);

        // Note: We force a measure here to get around the fact that
        // we do not have a parent
        // of the cellLayout at this point.
        setChildrenVisibility(layout, View.GONE);
        // AT_MOST lets a page be smaller than this view but never larger.
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        layout.setMinimumWidth(getPageContentWidth());
        layout.measure(widthSpec, heightSpec);
        setChildrenVisibility(layout, View.VISIBLE);

        // Turns off motion-event splitting on the icon container, so touches are not split across
        // several icons.
        layout.getChildrenLayout().setMotionEventSplittingEnabled(false);
    }

    /**
     * Copies the layout params of every icon on the page except the dragged one, keyed by item id,
     * and replaces any earlier cache. loadPage then adds the new views with these old params and
     * animates them to their new cells.
     */
    public void cacheLayoutParams(int pageIndex) {
        PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(pageIndex);
        layoutParamsCache = new HashMap<Long, PagedViewCellLayout.LayoutParams>();
        int count = layout.getPageChildCount();
        for (int j = 0; j < count; j++) {
            View view = layout.getChildOnPageAt(j);
            ItemInfo info = (ItemInfo) view.getTag();
            long itemId = info.id;
            if (dragInfo == null || dragInfo.id != itemId) {
                PagedViewCellLayout.LayoutParams lp = (PagedViewCellLayout.LayoutParams) view
                        .getLayoutParams();
                // The copy constructor is followed by explicit field copies so the cell,
                // temporary-cell, drag and span state all carry over.
                PagedViewCellLayout.LayoutParams copy = new PagedViewCellLayout.LayoutParams(lp);

                copy.cellX = lp.cellX;
                copy.cellY = lp.cellY;

                copy.x = lp.x;
                copy.y = lp.y;
                copy.oldX = lp.oldX;
                copy.oldY = lp.oldY;
                copy.tmpCellX = lp.tmpCellX;
                copy.tmpCellY = lp.tmpCellY;
                copy.useTmpCoords = lp.useTmpCoords;
                copy.dropped = lp.dropped;
                copy.isDragging = lp.isDragging;
                copy.cellHSpan = lp.cellHSpan;
                copy.cellVSpan = lp.cellVSpan;
                copy.setTag(lp.getTag());

                layoutParamsCache.put(itemId, copy);
            }

        }
    }

    @Override
    protected void onPageSnapped(int oldPage, boolean immediate) {
        super.onPageSnapped(oldPage, immediate);

        // Clearing the cache here means later loads place icons directly instead of animating them
        // from stale cells.
        if (layoutParamsCache != null) {
            layoutParamsCache = null;
        }

    }

    public void loadPage(int page, boolean slideUp) {
        // E.g. page 1 of a 4x4 grid with 20 apps loads indexes 16 to 19.
        int numOfCells = (cellCountX * cellCountY);
        final int startIndex = page * numOfCells;
        final int endIndex = Math.min(startIndex + numOfCells, apps.size());

        final PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(page);
        // The page is emptied first, so each load rebuilds all of its views.
        layout.removeAllViewsOnPage();

        List<AppInfo> selectedApps = launcher.getEditModeHost().getSelectedAppInfos();
        final boolean isUnderEdit = this.editMode == true;
        // staggerIndex is an int, so the float increments truncate: 30, then 30 + 27 = 57, then 57
        // + 24.3 = 81, so each started animation begins a little sooner after the one before it.
        int staggerIndex = 0;
        float staggerTimeFactor = 30.0f;
        int textColor = launcher.getIconTheme().getFolderItemTitleColor();
        int textShadowLayer = launcher.getIconTheme().getFolderItemShadow();

        for (int i = startIndex; i < endIndex; i++) {
            if (i >= apps.size()) {
                break;
            }

            ItemInfo app = null;
            try {
                app = apps.get(i);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (app == null) {
                break;
            }

            // Do not add apps that are currently being dragged
            if (dragInfo == app) {
                continue;
            }

            PagedViewCellLayout.LayoutParams cachedParams = null;
            if (layoutParamsCache != null) {
                cachedParams = layoutParamsCache.get(app.id);
            }
            BubbleTextView view = (BubbleTextView) inflater.inflate(R.layout.application,
                    layout.getChildrenLayout(), false);
            if (view != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, new ScaledIconDrawable(app
                        .getIcon(iconCache), 1f), null, null);
                view.setText(app.title);
                view.setTag(app);
                view.setEllipsize(TextUtils.TruncateAt.END);

                // A theme title color of 0 means unset: the name-visibility style is used if one
                // is set, or else the default folder text color.
                if (textColor == 0) {
                    if (iconSetting != null) {
                        view.setIconSetting(iconSetting);
                    } else {
                        view.setTextColor(launcher.getIconTheme().getColor(
                                R.color.folder_content_textcolor));
                    }
                } else {
                    view.setTextColor(textColor);
                }

                // Any nonzero theme shadow value switches on one fixed dark shadow; zero clears
                // the shadow.
                if (textShadowLayer != 0) {
                    view.setShadowLayer(4f, 0f, 2f, 0xDD000000);
                } else {
                    view.setShadowLayer(0f, 0f, 0f, 0x0);
                }

                view.setOnClickListener(appsOnClickListener);
                view.setOnLongClickListener(appsOnLongClickListener);
            }

            int index = i - startIndex;

            // Cells fill row by row; e.g. index 5 with cellCountX 4 goes to x 1, y 1.
            int x = index % cellCountX;
            int y = index / cellCountX;

            if (cachedParams != null) {
                // The view starts at its cached old cell and moves to its new cell over 230 ms;
                // the stagger only grows when an animation actually starts.
                layout.addViewToCellLayout(view, -1, i, cachedParams, false);
                boolean animStarted = layout.animateChildToPosition(view, x, y, 230, staggerIndex);
                if (animStarted) {
                    staggerIndex += staggerTimeFactor;
                    staggerTimeFactor *= 0.9;
                }
            } else {
                layout.addViewToCellLayout(view, -1, i,
                        new PagedViewCellLayout.LayoutParams(x, y, 1, 1), false);
            }

            // Update the info in the data model
            if (cellInfoUpdated
                    && (app.cellX != x || app.cellY != y || app.screenId != page)) {
                app.requiresDbUpdate = true;
                app.cellX = x;
                app.cellY = y;
                app.screenId = page;
            }
            if (selectedApps.contains(app)) {
                // The selection mark is applied after the first layout, when the view has bounds,
                // and the listener then removes itself so it fires once.
                view.addOnLayoutChangeListener(new OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        ItemMover.markSelected(launcher, v, (AppInfo) v.getTag());

                        v.removeOnLayoutChangeListener(this);
                    }
                });
            }
            // Starts the drop animation when a drop happens.
            if (dropInfo != null && dropInfo == app && view != null) {
                final Rect bounds = new Rect(dropBounds);
                final View dropFrom = dropView;
                // Drop state is cleared before animating, so a later reload does not replay the
                // drop.
                dropInfo = null;
                dropView = null;
                dropBounds.setEmpty();
                // Without usable bounds or a source view, the default drop animator is used
                // instead.
                if (!bounds.isEmpty() && dropFrom != null) {
                    // Let TrayLayout to choose and
                    // setup the proper drop animation.
                    TrayLayout.setupDropAnimationFromTray(view, dropFrom,
                            bounds, launcher.getDragLayer(), getContext()
                            .getResources().getInteger(
                                    android.R.integer.config_mediumAnimTime));
                } else {
                    // Use the default drop animation.
                    final Animator dropAnimator = AppUtils
                            .createDropAnimator(view, getResources());
                    // Posted so the animator starts after the view has been attached.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            dropAnimator.start();
                        }

                    });
                }
            }

            if (isUnderEdit) {
                launcher.prepareEditIcon(view);
            }
        }

        // Adjust the visibility of the checkbox icons which
        // might be on application views.
        AllAppsHost allAppsHost = launcher.getAllAppsHost();
        if (allAppsHost != null) {
            // Multi-select drawing is unblocked when the check boxes show; otherwise this load
            // leaves it unchanged.
            if (allAppsHost.isCheckBoxVisible()) {
                layout.setBlockMultiSelDrawing(false);
            }
        }
    }

    @Override
    public void syncPages() {
        // Replaces every page with a fresh, empty, measured one; loadPage fills them later.
        removeAllViews();

        Context context = getContext();
        for (int i = 0; i < pageTotal; ++i) {
            PagedViewCellLayout layout = new PagedViewCellLayout(context);
            setupPage(layout);
            addView(layout);
        }
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
        loadPage(page, immediate);
    }

    @Override
    protected void clearPageData() {
        super.clearPageData();
        // The saved index is reset, so the next save recomputes it from the page then shown.
        pendingSnap = true;
        saveInstanceStateIndex = -1;
    }

    /**
     * Refresh as the data set changed
     */
    public void refreshApps() {
        updatePageTotal();
        // Before data is ready, a layout request sends the work to onMeasure, which builds the
        // pages once the list has apps.
        if (!isDataReady()) {
            requestLayout();
        } else {
            boolean moveLast = dropInfo != null;
            // With a drop pending, the last page is shown, and the scroll indicator flashes only
            // when there is more than one page to scroll through.
            int pageToShow = moveLast ? pageTotal - 1 : -1;
            invalidatePageData(pageToShow);
            if (moveLast && pageTotal > 1) {
                flashScrollingIndicator(true);
            }
        }
    }

    public void setAppsOnClickListener(View.OnClickListener listener) {
        appsOnClickListener = listener;
    }

    public void setAppsOnLongClickListener(View.OnLongClickListener listener) {
        appsOnLongClickListener = listener;
    }

    public PagedViewCellLayout getCurrentDropLayout() {
        // While nextPage is not -1 it is chosen over currentPage, so a drop lands on the page
        // being scrolled to.
        return (PagedViewCellLayout) getPageAt(nextPage == -1 ? currentPage : nextPage);
    }

    public void setBlockMultiSelDrawing(boolean block) {
        // Applies the flag to every page.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            ((PagedViewCellLayout) getPageAt(i))
            .setBlockMultiSelDrawing(block);
        }
    }

    public void resetCellLayouts() {
        // Resets the item states of every page.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            ((PagedViewCellLayout) getPageAt(i)).resetItemStates();
        }
    }

    /** Clears the pressed and focused look of the apps on every page. */
    public void clearSelection() {
        for (int i = 0; i < getChildCount(); ++i) {
            ((PagedViewCellLayout) getPageAt(i)).clearSelection();
        }
    }

    /** Clears the picked marks of the apps on every page. */
    public void deactivateCells() {
        for (int i = 0; i < getChildCount(); ++i) {
            ((PagedViewCellLayout) getPageAt(i)).deactivateCells();
        }
    }

    public void refreshCellLayouts() {
        // Asks every page to update its cell layout.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            ((PagedViewCellLayout) getPageAt(i)).updateCellLayout();
        }
    }

    public void setDragInfo(ItemInfo dragInfo) {
        // Pass null to end the drag; loadPage skips this item while it is set.
        this.dragInfo = dragInfo;
    }

    /** Whether one of these apps is being dragged (from setDragInfo until it is cleared). */
    public boolean isDragInProgress() {
        return dragInfo != null;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Turns to the page that holds the app at index. */
    public void showItem(int index) {
        // Snaps only when the target differs from the page already being scrolled to.
        int page = pageForIndex(index);
        if (page != getNextPage()) {
            snapToPage(page);
        }
    }

    /**
     * Saves the scroll and the target page's translation, rotation and (with rotate) scale, then
     * scrolls straight to that page and flattens it. Pair it with restoreScrollForPageChange using
     * the same pageNo and flag. In a loopable view, -1 stands for the last page and childCount for
     * the first; other out-of-range values do nothing.
     */
    public void setFinalScrollForPageChange(int pageNo, boolean rotate) {
        int childCount = getChildCount();
        if (pageNo >= 0 && pageNo < childCount) {
            savedScrollX = getScrollX();
            PagedViewCellLayout cl = (PagedViewCellLayout) getPageAt(pageNo);
            savedTranslationX = cl.getTranslationX();
            savedRotationY = cl.getRotationY();
            if (rotate) {
                savedScaleX = cl.getScaleX();
                savedScaleY = cl.getScaleY();
            }
            setScrollX(getChildOffset(pageNo) - getRelativeChildOffset(pageNo));
            cl.setTranslationX(0f);
            cl.setRotationY(0f);
            if (rotate) {
                cl.setScaleX(1f);
                cl.setScaleY(1f);
            }
        } else if (isLoopable()) {
            if (pageNo == -1 || pageNo == childCount) {
                savedScrollX = getScrollX();
                if (pageNo == -1) {
                    pageNo = childCount - 1;
                } else if (pageNo == childCount) {
                    pageNo = 0;
                }
                PagedViewCellLayout cl = (PagedViewCellLayout) getPageAt(pageNo);
                savedTranslationX = cl.getTranslationX();
                savedRotationY = cl.getRotationY();
                if (rotate) {
                    savedScaleX = cl.getScaleX();
                    savedScaleY = cl.getScaleY();
                }
                setScrollX(getChildOffset(pageNo) - getRelativeChildOffset(pageNo));
                cl.setTranslationX(0f);
                cl.setRotationY(0f);
                if (rotate) {
                    cl.setScaleX(1f);
                    cl.setScaleY(1f);
                }
            }
        }
    }

    /**
     * Undoes setFinalScrollForPageChange with the same wrap rules. The saved scale is only put
     * back when rotated is true, so the flag must match the one used when saving.
     */
    public void restoreScrollForPageChange(int pageNo, boolean rotated) {
        int childCount = getChildCount();
        if (pageNo >= 0 && pageNo < childCount) {
            PagedViewCellLayout cl = (PagedViewCellLayout) getPageAt(pageNo);
            setScrollX(savedScrollX);
            cl.setTranslationX(savedTranslationX);
            cl.setRotationY(savedRotationY);
            if (rotated) {
                cl.setScaleX(savedScaleX);
                cl.setScaleY(savedScaleY);
            }
        } else if (isLoopable()) {
            if (pageNo == -1 || pageNo == childCount) {
                if (pageNo == -1) {
                    pageNo = childCount - 1;
                } else if (pageNo == childCount) {
                    pageNo = 0;
                }
                CellLayout cl = (CellLayout) getPageAt(pageNo);
                setScrollX(savedScrollX);
                cl.setTranslationX(savedTranslationX);
                cl.setRotationY(savedRotationY);
                if (rotated) {
                    cl.setScaleX(savedScaleX);
                    cl.setScaleY(savedScaleY);
                }
            }
        }
    }

    /**
     * The bounds are copied into dropBounds. While the info is set, refreshApps shows the last
     * page, and loadPage starts the drop animation when it creates this item's view.
     */
    public void setDropInfo(ItemInfo dropInfo, View dropView, Rect bounds) {
        this.dropInfo = dropInfo;
        dropBounds.set(bounds);
        this.dropView = dropView;
    }

    public void setCellInfoUpdated(boolean infoUpdated) {
        // Set to false to stop loadPage from writing cell and page changes into the items.
        cellInfoUpdated = infoUpdated;
    }

    /**
     * Returns the index of the item or -1 if no item.
     *
     * @param item
     *            the item
     * @return the index of the item
     */
    public int indexOfApp(ItemInfo item) {
        // Matches by reference, not equals, so an equal but distinct item gives -1.
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i) == item)
                return i;

        }
        return -1;
    }

    /**
     * Returns the index of the page or -1 if no item.
     *
     * @param item
     *            the item
     * @return the index of the page holding the item
     */
    public int pageOfApp(ItemInfo item) {
        for (int i = 0; i < apps.size(); i++) {
            // E.g. an item at index 13 in a 4x3 grid is on page 13 / 12 = 1.
            if (apps.get(i) == item)
                return i / (cellCountX * cellCountY);
        }
        return -1;
    }

    @Override
    protected void onPageChanged(int page) {
        super.onPageChanged(page);
    }

    public void setupAppNameVisiblity(boolean hideNames) {

        // hideNames is passed straight to setDrawText. The style is kept so loadPage gives it to
        // icons created later, but only when the theme title color is 0.
        Utilities.IconTextStyle setting = new Utilities.IconTextStyle();
        setting.setDrawText(hideNames);
        setting.setTextColor(launcher.getIconTheme().getColor(R.color.folder_content_textcolor));

        iconSetting = setting;

        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(i);
            if (layout != null) {
                int pageChildCount = layout.getPageChildCount();
                for (int j = 0; j < pageChildCount; j++) {
                    // Icons already on every page get the new style at once.
                    BubbleTextView view = (BubbleTextView) layout.getChildOnPageAt(j);
                    if (view != null) {
                        view.setIconSetting(setting);
                    }
                }
            }
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        AllAppsHost host = launcher.getAllAppsHost();
        // Check-box drawing is unblocked when the host shows check boxes and blocked otherwise, so
        // every page matches the host.
        boolean showCheckBox = host != null && host.isCheckBoxVisible() == true;
        int count = getPageCount();
        for (int i = 0; i < count; i++) {
            PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(i);
            // Adjust the visibility of Check Box ImageView if the state
            // is not consistent.
            if (showCheckBox) {
                layout.setBlockMultiSelDrawing(false);
            } else {
                layout.setBlockMultiSelDrawing(true);
            }

            int childCount = layout.getPageChildCount();
            for (int j = 0; j < childCount; j++) {
                View v = layout.getChildOnPageAt(j);
                if (v instanceof AbstractIconTextView) {
                    // Existing icons are re-prepared and redrawn here; loadPage prepares icons it
                    // creates later while edit mode is on.
                    launcher.prepareEditIcon((AbstractIconTextView) v);
                    v.invalidate();
                }
            }
        }
    }

}
