/*
 * Shows the all-apps grid as pages of apps and folders whose 1-based screenId picks the page, plus
 * a page-switcher mode for reordering whole pages. Apps and folders are sorted with the screen
 * comparator, then each page is filled from its own items. openPageSwitcher and closePageSwitcher
 * post a change to pageMode, and the open is held in pendingPageMode until the first layout. While
 * pageSwitcher exists, touch, drawing, scroll bounds and drag-and-drop go to it and to a separate
 * drag controller. A page drag ends in onDropCompletedOnSwitcher, which reorders the data, saves
 * it and rebuilds the views.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.AppsCustomizeCellLayout;
import com.cysanix.launcher.AppsCustomizePagedView;
import com.cysanix.launcher.AppsCustomizeTabHost.FlashIconCallback;
import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.DragController;
import com.cysanix.launcher.DragController.DragListener;
import com.cysanix.launcher.DragSource;
import com.cysanix.launcher.DropTarget;
import com.cysanix.launcher.DropTarget2.DragObject;
import com.cysanix.launcher.Folder;
import com.cysanix.launcher.FolderIcon;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.FolderInfo.FolderListener;
import com.cysanix.launcher.ItemInfo;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.allapps.AppsPageSwitcher.OnStateChangeListener;
import com.cysanix.launcher.allapps.AppsPageSwitcher.OnUserActionListener;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.preferences.Gestures.Settings2.TransitionEffect;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppsDefaultPagedView extends AppsCustomizePagedView {
    /**
     * Current mode, either MODE_NORMAL or MODE_PAGESWITCHER; it changes only in setPageMode, which
     * also enters or leaves the switcher.
     */
    private int pageMode = MODE_NORMAL;

    private static final int MODE_NORMAL = 0;
    private static final int MODE_PAGESWITCHER = 1;

    private AppsPageSwitcher pageSwitcher;
    private DragController switcherDragManager;
    /**
     * Set by the first onLayout; until then openPageSwitcher can only record the request in
     * pendingPageMode.
     */
    private boolean laidOut = false;

    /**
     * A switcher open asked for before the first layout; isPageSwitcherMode and getPageMode
     * already count it as switcher mode.
     */
    private int pendingPageMode = MODE_NORMAL;

    /**
     * True while a drag hovers the top or bottom scroll area in switcher mode; dispatchDraw then
     * draws a hover hint on the side named by hoverAtTop.
     */
    private boolean scrollHoverActive;
    private boolean hoverAtTop;

    public AppsDefaultPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setApps(ArrayList<AppInfo> allItems, ArrayList<FolderInfo> allFolders) {
        // Folders and their contents are sorted so pages and folder order follow screen position,
        // but folders in the recent-apps category keep their own order.
        if (allFolders != null) {
            Collections.sort(allFolders, LauncherModel.getScreenComparator());

            for (FolderInfo folder : allFolders) {
                if (CategoryDatabase.CATEGORY_ID_RECENTAPP != folder.categoryId) {
                    folder.sort(LauncherModel.getScreenComparator());
                }
            }
        }
        if (allItems != null) {
            Collections.sort(allItems, LauncherModel.getScreenComparator());
        }
        super.setApps(allItems, allFolders);
    }

    @Override
    protected void updatePageCounts() {
        // Widget pages round up: 10 widgets on a 2 x 2 grid give ceil(2.5) = 3 pages, and no
        // widgets give 0.
        numWidgetPages = (int) Math.ceil(widgets.size() / (float) (cellCountX * cellCountY));

        final ArrayList<ItemInfo> countAppsItem = new ArrayList<ItemInfo>();
        if (apps != null && apps.size() > 0) {
            countAppsItem.addAll(apps);
        }

        if (folders != null && folders.size() > 0) {
            countAppsItem.addAll(folders);
        }

        // In move mode the count is left to beginEditLayout and the page indicator is not updated
        // here.
        if (isMoveMode()) {
            beginEditLayout();
        } else {
            if (!countAppsItem.isEmpty()) {
                Collections.sort(countAppsItem, LauncherModel.getScreenComparator());
                // The page count is the screenId of the item that sorts last. Because screenIds
                // start at 1 (syncAppsPageItems puts screenId 3 on page 2), a last item on
                // screenId 3 gives three pages. With no apps and no folders the old count stays.
                numAppsPages = (int) countAppsItem.get(countAppsItem.size() - 1).screenId;
            }
            updatePageIndicator();
        }
    }

    @Override
    public void syncAppsPageItems(int page, boolean immediate) {
        // The page is cleared and rebuilt only from data, so calling this again for the same page
        // does not add its icons twice.
        AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(page);
        layout.removeAllViewsOnPage();

        // Layout all the folders and apps
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        for (AppInfo info : apps) {
            // screenId is 1-based while page indexes start at 0, so screenId 1 lands on page 0.
            if (page == info.screenId - 1) {
                items.add(info);
            }
        }

        for (FolderInfo info : folders) {
            if (page == info.screenId - 1) {
                items.add(info);
            }
        }

        Collections.sort(items, LauncherModel.getScreenComparator());

        int animTotalTime = 0;
        // Icon animations are prepared for this page's item count and the apps grid size, then
        // cleared after this page, so only the first page synced after they were set animates.
        if (this.iconAnimations != null) {
            this.iconAnimations.preparePage(items.size(), appsCellCountX, appsCellCountY);
        }

        View icon = null;
        for (ItemInfo item : items) {
            if (item instanceof AppInfo) {
                icon = createAppIcon(item, layout);
                layout.addViewToCellLayout(icon, -1, (int) item.id, new CellLayout.LayoutParams(item.cellX, item.cellY, 1, 1), true);
            } else if (item instanceof FolderInfo) {
                ((FolderInfo) item).clearListener();
                ((FolderInfo) item).addListener(folderChangeListener);

                icon = createFolderIcon((FolderInfo) item, layout, true);
                layout.addViewToCellLayout(icon, -1, (int) (item.id), new CellLayout.LayoutParams(item.cellX, item.cellY, 1, 1), true);
            }
            if (this.iconAnimations != null && null != icon) {
                final int APP_ICON_ANIM_TIME = getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);
                // Each icon's animation slot is its row-major cell index: with 4 columns, cell (1,
                // 2) is slot 1 + 2 * 4 = 9.
                animTotalTime = Math.max(animTotalTime, this.iconAnimations.setupAnimation(icon, ((ItemInfo) icon.getTag()).cellX + ((ItemInfo) icon.getTag()).cellY * appsCellCountX, APP_ICON_ANIM_TIME));
            }
        }

        if (this.iconAnimations != null) {
            this.iconAnimations = null;
        }

        // Move hints run only in move mode while no drag is under way; in every other case any
        // hint animation on this page is finished and cleared.
        if (isMoveMode() && !dragInProgress) {
            layout.startMoveHintAnimations();
        } else {
            layout.completeAndClearMoveHintAnimations();
        }
        enableHwLayersOnVisiblePages();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled;

        // While the switcher exists, every single-pointer event goes to it and is reported
        // handled; only multi-touch events reach the paged view.
        if (pageSwitcher != null && 2 > ev.getPointerCount()) {
            handled = true;
            pageSwitcher.touch(ev);
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After each layout in switcher mode, the switcher recomputes its page positions and
        // starts any prepared layout animation.
        if (pageMode == MODE_PAGESWITCHER) {
            pageSwitcher.adjustPages();
            pageSwitcher.startLayoutAnimation();
        }
        laidOut = true;
        // A switcher open asked for before the first layout is replayed here. openPageSwitcher
        // posts its work, and by the time it runs laidOut is true, so the mode changes then.
        if (pendingPageMode != MODE_NORMAL) {
            openPageSwitcher(true);
            pendingPageMode = MODE_NORMAL;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (pageSwitcher != null) {
            // Pages are drawn shifted up by the switcher's vertical scroll, with its pre- and
            // post-draw around them. The shift is undone before the hover hints so they stay fixed
            // at the view edges.
            canvas.translate(0, -pageSwitcher.getScrollY());
            pageSwitcher.preDraw(canvas);
            super.dispatchDraw(canvas);
            pageSwitcher.postDraw(canvas);
            canvas.translate(0, pageSwitcher.getScrollY());

            int width = getWidth();
            int height = getHeight();
            if (scrollHoverActive) {
                // The top hint shows only if the switcher can still scroll up (scrollY above 0).
                // The bottom hint shows only if scrollY is below getMaxScrollY.
                if (hoverAtTop && 0 < pageSwitcher.getScrollY()) {
                    Drawable hoverHint = LauncherApp.getInstance().getResourceManager().getFilteredDrawable(R.drawable.page_hover_top_holo);
                    hoverHint.setBounds(mScrollX, mScrollY, mScrollX + width, mScrollY + hoverHint.getIntrinsicHeight());
                    hoverHint.draw(canvas);
                } else if (!hoverAtTop && pageSwitcher.getScrollY() < pageSwitcher.getMaxScrollY()) {
                    Drawable hoverHint = LauncherApp.getInstance().getResourceManager().getFilteredDrawable(R.drawable.page_hover_bottom_holo);
                    hoverHint.setBounds(mScrollX, mScrollY + height - hoverHint.getIntrinsicHeight(), mScrollX + width, mScrollY + height);
                    hoverHint.draw(canvas);
                }
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected int getAssociatedLowerPageBound(int accessiblePage) {
        // In switcher mode the accessible page range and the vertical scroll bar come from the
        // switcher's visible pages and scroll, not from the horizontal pager.
        return isPageSwitcherMode() ? pageSwitcher.getFirstVisiblePage() : super.getAssociatedLowerPageBound(accessiblePage);
    }

    @Override
    protected int getAssociatedUpperPageBound(int accessiblePage) {
        return isPageSwitcherMode() ? pageSwitcher.getLastVisiblePage() : super.getAssociatedUpperPageBound(accessiblePage);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return isPageSwitcherMode() ? pageSwitcher.computeVerticalScrollExtent() : super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return isPageSwitcherMode() ? pageSwitcher.computeVerticalScrollOffset() : super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isPageSwitcherMode() ? pageSwitcher.computeVerticalScrollRange() : super.computeVerticalScrollRange();
    }

    @Override
    public void computeScroll() {
        // The switcher's own scroll runs first, then the pager's scroll helper runs in both modes.
        if (pageMode == MODE_PAGESWITCHER && pageSwitcher != null) {
            pageSwitcher.computeScroll();
        }
        computeScrollHelper();
    }

    @Override
    public void scrollLeft() {
        // In switcher mode, left and right page scrolling step the switcher to the previous or
        // next entry.
        if (isPageSwitcherMode()) {
            pageSwitcher.scrollPrev();
        } else {
            super.scrollLeft();
        }
    }

    @Override
    public void scrollRight() {
        if (isPageSwitcherMode()) {
            pageSwitcher.scrollNext();
        } else {
            super.scrollRight();
        }
    }

    @Override
    public void onDragOver(DragObject d) {
        // In switcher mode, drag callbacks go to the switcher handlers below. Leaving the view
        // then only clears the hover hint.
        if (isPageSwitcherMode()) {
            onDragOverOnSwitcher(d);
        } else {
            super.onDragOver(d);
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        if (isPageSwitcherMode()) {
            cancelFolderAlarm(d);
        } else {
            super.onDragExit(d);
        }
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return isPageSwitcherMode() ? acceptDropOnSwitcher(d) : super.acceptDrop(d);
    }

    @Override
    public void onDrop(DragObject d) {
        if (isPageSwitcherMode()) {
            onDropOnSwitcher(d);
        } else {
            // After a normal drop, dragInProgress is cleared first so move hints can restart on
            // every page.
            super.onDrop(d);
            dragInProgress = false;
            startMoveHintAnimations();
        }
    }

    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        boolean scrolled;
        // When not in normal mode, only switcher mode with a real y position (not -1) shows a
        // hover hint. It picks the top hint if y is in the upper half: with a height of 1000, y =
        // 300 gives the top.
        if (pageMode != MODE_NORMAL) {
            // The return value tells the drag controller whether the scroll area was handled;
            // other non-normal cases return false.
            if (isPageSwitcherMode() && y != -1) {
                scrolled = true;
                scrollHoverActive = true;
                hoverAtTop = y < getHeight() / 2;
                invalidate();
            } else {
                scrolled = false;
            }
        } else {
            scrolled = super.onEnterScrollArea(x, y, direction);
        }
        return scrolled;
    }

    @Override
    public boolean onExitScrollArea() {
        boolean scrolled;
        if (isPageSwitcherMode()) {
            // Leaving the scroll area in switcher mode hides the hint and redraws; otherwise the
            // pager decides.
            scrolled = true;
            scrollHoverActive = false;
            invalidate();
        } else {
            scrolled = super.onExitScrollArea();
        }
        return scrolled;
    }

    /**
     * Index of the page being dragged in the switcher, or -1 when no page drag is active. Set by
     * getComponentPageScore, updated during drag-over, and reset in onDropCompletedOnSwitcher.
     */
    private int dropTargetPage = -1;
    private void onDragOverOnSwitcher(DragObject d) {
        // Reordering waits while the scroll hint is shown or the switcher is scrolling, so pages
        // do not jump while the grid moves under the finger.
        if (scrollHoverActive || pageSwitcher.isScrolling()) {
            return;
        }
        AppsCustomizeCellLayout targetPage = (AppsCustomizeCellLayout) getPageAt(getNextPage());
        // The drag point is made relative to the current target page's left edge before the
        // switcher maps it to a page index; -1 means no page is under the point.
        int targetIndex = pageSwitcher.getPageIndexAt(d.x - targetPage.getLeft(), d.y);
        if (targetIndex != -1 && dropTargetPage != -1 && targetIndex != dropTargetPage) {
            View page = getPageAt(dropTargetPage);
            // The dragged page's view is moved in the child order and the switcher animates to the
            // new layout. After removal there is one child fewer, so with 5 pages and targetIndex
            // 1 it is added back at 4 - 1 = 3.
            removeViewInLayout(page);
            addView(page, getChildCount() - targetIndex);
            pageSwitcher.readyLayoutAnimation();
            dropTargetPage = targetIndex;
        }
        LauncherLog.debug("AppsCustomizePagedView", "onDragOverOnSwitcher");
    }

    private void cancelFolderAlarm(DragObject d) {
        if (scrollHoverActive) {
            scrollHoverActive = false;
            invalidate();
        }
    }

    private boolean acceptDropOnSwitcher(DragObject d) {
        return true;
    }

    private void onDropOnSwitcher(DragObject d) {
        // The drop point is the view's place in the drag layer plus the target page's rect in the
        // switcher, less the switcher's vertical scroll, so the drag view lands on the page as
        // drawn.
        final int[] xy = cellXYBuffer;
        final Rect r = dragRect;
        pageSwitcher.getPageInfo(dropTargetPage, r);
        getLocationInDragLayer(xy);
        xy[0] += r.left;
        xy[1] += r.top - pageSwitcher.getScrollY();
        // The index is copied now because onDropCompletedOnSwitcher resets dropTargetPage to -1
        // before the animation ends. The page hidden when the drag began is shown again once the
        // drag view reaches it.
        final int page = dropTargetPage;
        Runnable onAnimationEnd = new Runnable() {
            public void run() {
                if (pageSwitcher != null) {
                    pageSwitcher.setVisibilityPage(page, View.VISIBLE);
                }
            }
        };
        launcher.getDragLayer().animateViewIntoPosition(d.dragView, xy, 1, 1f, 1f, 0, onAnimationEnd, -1);
        LauncherLog.debug("AppsCustomizePagedView", "onDropOnSwitcher");
    }

    /**
     * Returns the left padding plus half the free width beside the given page. With a measured
     * width of 1080, padding 20 on each side and a page 900 wide, the offset is 20 + (1040 - 900)
     * / 2 = 90.
     */
    int distanceToNearestComponent(int top) {
        final int leftPadding = mPaddingLeft + mPaddingRight;
        int offset = mPaddingLeft;
        final int width = getMeasuredWidth() - leftPadding;
        offset += (width - getPageAt(top).getMeasuredWidth()) / 2;
        return offset;
    }

    public void openPageSwitcher(final boolean animate) {
        // The request is posted, so it runs after the current event and layout pass. Before the
        // first layout it only sets pendingPageMode, which onLayout replays.
        post(new Runnable() {
            @Override
            public void run() {
                if (laidOut) {
                    setPageMode(MODE_PAGESWITCHER, animate);
                    invalidate();
                } else {
                    pendingPageMode = MODE_PAGESWITCHER;
                }
            }
        });
    }

    public boolean isPageSwitcherMode() {
        return pageMode == MODE_PAGESWITCHER || pendingPageMode == MODE_PAGESWITCHER;
    }

    public int getPageMode() {
        final int mode;
        // A pending switcher request is reported as the mode while the real mode is still normal.
        if (pageMode == MODE_NORMAL) {
            mode = pendingPageMode;
        } else {
            mode = pageMode;
        }
        return mode;
    }

    /**
     * Walks every page and updates each folder icon's label visibility to the all-apps icon
     * setting, while other icons are just redrawn. Hardware layers are then rebuilt, so callers
     * change the draw-text setting first.
     */
    private void removeEmptyFolders() {
        final int pageCount = getPageCount();
        int page = 0;
        while (page < pageCount) {
            AppsCustomizeCellLayout parents = (AppsCustomizeCellLayout) getPageAt(page);
            final int itemCount = parents.getShortcutsAndWidgets().getChildCount();
            for (int index = 0; index < itemCount; ++index) {
                View item = parents.getShortcutsAndWidgets().getChildAt(index);
                if (item instanceof FolderIcon) {
                    ((FolderIcon) item).setTextVisible(((FolderIcon) item).getIconSetting().isDrawText());
                } else {
                    item.invalidate();
                }
            }
            ++page;
        }
        launcher.recreateHardwareLayers(this);
    }

    private void refreshEditState() {
        if (isPageSwitcherMode()) {
            // Posted so that empty pages are filled after the switcher has finished opening.
            post(fillEmptyPagesTask);
        }
    }

    private Runnable fillEmptyPagesTask = new Runnable() {
        @Override
        public void run() {
            // Pages up to numAppsPages with no child views are rebuilt from data, so every page in
            // the switcher has content to show. The check runs again because the mode may change
            // before the posted task runs.
            if (isPageSwitcherMode()) {
                final int pageCount = numAppsPages;
                int page = 0;
                while (page < pageCount) {
                    AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(page);
                    if (0 == layout.getShortcutsAndWidgets().getChildCount()) {
                        syncAppsPageItems(page, true);
                        layout.invalidate();
                    }
                    ++page;
                }
            }
        }
    };

    private void setPageMode(int mode, boolean animate) {
        // Setting the current mode again does nothing. Leaving a mode other than the switcher
        // calls neither enter nor exit.
        if (pageMode != mode) {
            int previousMode = pageMode;
            pageMode = mode;
            if (mode == MODE_PAGESWITCHER) {
                enterPageSwitcher(animate);
            } else if (previousMode == MODE_PAGESWITCHER) {
                exitPageSwitcher(animate);
            }
        }
    }

    private void enterPageSwitcher(boolean animate) {
        getPageIndicator().setVisibility(View.GONE);

        // The switcher is created on first use. onClosed sets it back to null, so each open after
        // a close builds a fresh instance.
        if (pageSwitcher == null) {
            pageSwitcher = new AppsPageSwitcher(getContext(), this);
            pageSwitcher.setOnStateChangeListener(pageSwitcherStateListener);
        }

        // Clipping to padding is turned off so scaled pages can draw into the padding area.
        setClipToPadding(false);
        pageSwitcher.initailize();
        pageSwitcher.open(animate);

        invalidate();

        if (isPageSwitcherMode()) {
            Resources res = getResources();
            int left = res.getDimensionPixelSize(R.dimen.workspace_switcher_child_left_margin);
            int top = res.getDimensionPixelSize(R.dimen.workspace_switcher_child_top_margin);
            int right = res.getDimensionPixelSize(R.dimen.workspace_switcher_child_right_margin);
            int bottom = res.getDimensionPixelSize(R.dimen.workspace_switcher_child_bottom_margin);

            pageSwitcher.setPadding(left, top, right, bottom);
            pageSwitcher.setVerticalScrollEnabled(true);
            // In edit mode the switcher is told to disable its last page.
            pageSwitcher.setDisableLastPage(isEditMode());
            pageSwitcher.setUserActionListener(pageSwitcherUserActionListener);

            // Labels are switched off before removeEmptyFolders so folder icons read the new
            // setting. A new drag controller is then made for page drags.
            launcher.getAllAppsIconSetting().setDrawText(false);

            removeEmptyFolders();
            startDragController();
        }
        // Pages use the linear transition while the switcher is open; onClosed restores the user's
        // chosen effect.
        setTransitionEffect(TransitionEffect.LINEAR);
    }

    public void closePageSwitcher(final boolean animate) {
        post(new Runnable() {
            @Override
            public void run() {
                // Page scrolling is allowed again before the mode change, and the page count is
                // recomputed afterward. If the current page is now past the last child, one
                // scrollLeft brings it back into range.
                disallowPageScroll(false);

                setPageMode(MODE_NORMAL, animate);

                updatePageCountsAndInvalidateData();
                if (getCurrentPage() > getChildCount() - 1) {
                    scrollLeft();
                }
            }
        });
    }

    private void exitPageSwitcher(boolean animate) {
        // Labels come back before the icons refresh. The switcher closes at the current page and
        // calls onClosed when it is done.
        launcher.getAllAppsIconSetting().setDrawText(true);

        removeEmptyFolders();
        pageSwitcher.close(animate, getCurrentPage());
    }

    private OnStateChangeListener pageSwitcherStateListener = new OnStateChangeListener() {
        @Override
        public void onOpened() {
            // Once open, empty pages are filled and the scroll bars are shown briefly.
            setClipToPadding(false);
            refreshEditState();
            awakenScrollBars();
        }

        @Override
        public void onClosed() {
            if (getTabHost() != null) {
                getTabHost().setSnowActionBarClickable(true);
                getTabHost().setSnowActionBarBackground(true);
            }

            // The page indicator is shown again only when there is more than one apps page.
            if (1 < numAppsPages) {
                getPageIndicator().setVisibility(VISIBLE);
            }
            setClipToPadding(true);
            // The current page's data is refreshed on a later pass, after the switcher's close has
            // ended.
            post(new Runnable() {
                @Override
                public void run() {
                    invalidatePageData(getCurrentPage());
                }
            });

            final TransitionEffect currentEffect = com.cysanix.launcher.preferences.Gestures.Settings2.getAllAppsTransitionEffect(getContext());
            setTransitionEffect(currentEffect);

            // Dropping the reference returns touch and drawing to the normal path, since
            // dispatchTouchEvent and dispatchDraw test pageSwitcher for null.
            pageSwitcher = null;
        }
    };

    private OnUserActionListener pageSwitcherUserActionListener = new OnUserActionListener() {
        @Override
        public void onSwitcherClick(AppsPageSwitcher host, View view, int position) {
            // Tapping a page makes it the current page and closes the switcher.
            setCurrentPage(position);
            closePageSwitcher(true);
        }

        @Override
        public void onSwitcherLongClick(AppsPageSwitcher host, View view, int position) {
            // A long press starts dragging that page.
            getComponentPageScore(position);
        }
    };

    /**
     * Starts a page drag: a bitmap of the page is dragged from where the page is drawn in the drag
     * layer, after the switcher's scroll. The page index is passed as the drag info, and
     * onDropCompletedOnSwitcher reads it back as an Integer. The page itself is hidden and
     * recorded as dropTargetPage. switcherDragManager must already exist, so this works only after
     * enterPageSwitcher has run.
     */
    void getComponentPageScore(int pageIndex) {
        if (isPageSwitcherMode()) {
            Bitmap b = pageSwitcher.getPageBitmap(pageIndex);
            float scale = launcher.getDragLayer().getLocationInDragLayer(this, cellXYBuffer);
            final Rect r = new Rect();
            pageSwitcher.getPageInfo(pageIndex, r);
            cellXYBuffer[0] += r.left;
            cellXYBuffer[1] += r.top - pageSwitcher.getScrollY();
            int dragX = cellXYBuffer[0];
            int dragY = cellXYBuffer[1];
            switcherDragManager.startDrag(b, dragX, dragY, this, pageIndex, 0, new Point(0, 0), null, scale);
            // The page bitmap is recycled right after startDrag returns.
            b.recycle();
            pageSwitcher.setVisibilityPage(pageIndex, View.INVISIBLE);
            dropTargetPage = pageIndex;
        }
    }

    private void startDragController() {
        // A separate drag controller is used for page drags, with this view as its only drop
        // target and as its scroller. The screen orientation is locked from drag start until drag
        // end.
        switcherDragManager = new DragController(launcher);
        switcherDragManager.addDropTarget(this);
        switcherDragManager.setScrollView(launcher.getDragLayer());
        switcherDragManager.setDragScoller(this);
        switcherDragManager.addDragListener(new DragListener() {
            @Override
            public void onDragStart(DropTarget source, Object info, int dragAction) {
                launcher.lockScreenOrientation();
            }

            @Override
            public void onDragEnd() {
                launcher.unlockScreenOrientation(false);
            }
        });

        switcherDragManager.setDragScrollerWithVertical(true);
        // In portrait the top scroll margin is the launcher bar height; in landscape it is 0.
        int topScrollMargin = ScreenUtils.isScreenLandscape(launcher) ? 0 : getResources().getDimensionPixelSize(R.dimen.launcher_bar_height);
        switcherDragManager.setScrollMargin(topScrollMargin, 0);
    }

    public DragController getSwitcherDragController() {
        return switcherDragManager;
    }

    @Override
    public boolean isDropEnabled() {
        // The switcher always accepts drops; outside it, drops are allowed only in edit mode.
        return isPageSwitcherMode() ? isDropEnabledOnSwitcher() : isEditMode();
    }

    public boolean isDropEnabledOnSwitcher() {
        return true;
    }

    public void onDragEnterOnSwitcher(DragObject dragObject) {
        LauncherLog.debug("AppsCustomizePagedView", "onDragEnterOnSwitcher");
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        if (isPageSwitcherMode()) {
            onDragEnterOnSwitcher(dragObject);
        } else {
            super.onDragEnter(dragObject);
            // A drag on the normal grid stops move hints on every page until onDrop clears
            // dragInProgress.
            dragInProgress = true;
            completeAndClearMoveHintAnimations();
        }
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        // Only the real mode counts here, not a pending one, so a drag that ends before the
        // switcher opens takes the normal path.
        if (pageMode == MODE_PAGESWITCHER) {
            onDropCompletedOnSwitcher(target, d, success);
        } else {
            super.onDropCompleted(target, d, isFlingToDelete, success);
        }
    }

    public void onDropCompletedOnSwitcher(View target, DragObject d, boolean success) {
        LauncherLog.debug("AppsCustomizePagedView", "onDropCompletedOnSwitcher");
        // The data changes only when the page moved. Views are written to data, appsData reorders
        // pages from the drag start index to dropTargetPage, the items are saved, and the views
        // are rebuilt from the result.
        if (dropTargetPage != -1 && (Integer) d.dragInfo != dropTargetPage) {
            syncAppsAndFoldersToData();
            appsData.handlePageDrag((Integer) d.dragInfo, dropTargetPage);
            LauncherModel.updateItemsInDatabase(getContext(), appsData.getItems());
            syncDataToAppsAndFolders();
        }
        // On a cancelled or failed drop, the hidden page is shown at once, and cleanup of the drag
        // view is not deferred to an animation.
        if (d.cancelled || !success) {
            if (dropTargetPage != -1) {
                pageSwitcher.setVisibilityPage(dropTargetPage, View.VISIBLE);
            }
            d.deferDragViewCleanupPostAnimation = false;
        }
        // Reset so later drag-over events see that no page drag is active.
        dropTargetPage = -1;
    }

    @Override
    public void goToItem(long itemId) {
        final ItemInfo info = findItemById(itemId);
        if (null != info) {
            // An item whose container is not -200 is found through the folder whose id matches
            // that container, and the view scrolls to that folder's page. If no folder matches,
            // nothing happens.
            if (-200L != info.container) {
                FolderInfo parentFolder = null;

                Iterator<FolderInfo> iterator = folders.iterator();
                while (iterator.hasNext()) {
                    final FolderInfo item = iterator.next();
                    if (item.id == info.container) {
                        parentFolder = item;
                        break;
                    }
                }
                if (null != parentFolder) {
                    scrollToPage((int) parentFolder.screenId - 1);
                }
            } else {
                // Other items scroll straight to their own page, which is the 1-based screenId
                // minus 1.
                scrollToPage((int) info.screenId - 1);
            }
        }
    }

    @Override
    public void flashIcon(long itemId, final FlashIconCallback callback) {
        final ItemInfo info = findItemById(itemId);
        if (null != info) {
            // Items inside a folder are flashed by opening that folder at the page holding the
            // item. Items on the grid are flashed in their cell directly.
            if (-200L != info.container) {
                FolderIcon parentFolderIcon = null;

                Iterator<FolderInfo> iterator = folders.iterator();
                while (iterator.hasNext()) {
                    final FolderInfo item = iterator.next();
                    if (item.id == info.container) {
                        parentFolderIcon = (FolderIcon) getViewForTag(item);
                        break;
                    }
                }

                if (null != parentFolderIcon) {
                    final AllAppsFolder allAppsFolder = (AllAppsFolder) parentFolderIcon.getFolder();
                    FolderInfo folderInfo = (FolderInfo) parentFolderIcon.getTag();
                    FolderInfo folder = folderInfo;

                    // An icon with no Folder view is handed to the callback as a full-folder case
                    // and is not opened here.
                    if (null == parentFolderIcon.getFolder()) {
                        callback.onNeedToFlashIconInFullFolder(parentFolderIcon, itemId);
                        return;
                    }

                    // The folder opens on page i / 16, so an item at content index 20 opens on
                    // page 1. If the item is not in the contents, the initial page is not set.
                    for (int i = 0; i < folderInfo.getContents().size(); ++i) {
                        if (info.id == ((ShortcutInfo) folder.getContents().get(i)).id) {
                            allAppsFolder.setInitPage(i / 16);
                            break;
                        }
                    }

                    allAppsFolder.setOnFinishFolderOpenListener(new Folder.OnFinishFolderOpenListener() {
                        @Override
                        public void onFinishFolderOpen() {
                            // The listener removes itself so it fires for this opening only; it
                            // then flashes the item's view and tells the callback.
                            allAppsFolder.setOnFinishFolderOpenListener(null);

                            FlashedIconVisualizer.visualizeFlashedIcon(allAppsFolder.getViewForId(info.id), false);

                            if (null != callback) {
                                callback.onFlashIcon();
                            }
                        }
                    });

                    // The folder is opened as if its icon had been clicked, which then leads to
                    // onFinishFolderOpen.
                    launcher.onClick(parentFolderIcon);
                }
            } else {
                int screenId = ((int) info.screenId) - 1;
                int itemX = info.cellX;
                int itemY = info.cellY;
                // The cell at the item's cellX and cellY on its page is flashed.
                FlashedIconVisualizer.visualizeFlashedIcon(((AppsCustomizeCellLayout) getPageAt(screenId)).getChildAt(itemX, itemY), false);

                if (null != callback) {
                    callback.onFlashIcon();
                }
            }
        }
    }

    @Override
    public boolean isSearchPossible() {
        return true;
    }

    @Override
    public boolean isMovePossible() {
        return true;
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
     * True from a normal-mode drag enter until the drop. While set, syncAppsPageItems does not
     * start move hints.
     */
    private boolean dragInProgress = false;
    public void startMoveHintAnimations() {
        for (int i = 0; i < getPageCount(); i++) {
            AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout)getPageAt(i);
            layout.startMoveHintAnimations();
        }
    }
    public void completeAndClearMoveHintAnimations() {
        for (int i = 0; i < getPageCount(); i++) {
            AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout)getPageAt(i);
            layout.completeAndClearMoveHintAnimations();
        }
    }

    /**
     * Of the folder changes, only a title change refreshes the pages; adds, removes and content
     * changes are ignored here.
     */
    private FolderListener folderChangeListener = new FolderListener() {
        @Override
        public void onAdd(ShortcutInfo item) {
        }

        @Override
        public void onAdd(FolderInfo itemGroup, List<? extends ShortcutInfo> targetItems) {
        }

        @Override
        public void onItemsChanged() {
        }

        @Override
        public void onAddRemove(FolderInfo itemGroup, List<? extends ShortcutInfo> addItems, List<? extends ShortcutInfo> removeItems) {
        }

        @Override
        public void onTitleChanged(CharSequence title) {
            refreshPages();
        }

        @Override
        public void onRemove(ShortcutInfo item) {
        }

        @Override
        public void onRemove(FolderInfo itemGroup, List<? extends ShortcutInfo> targetItems) {
        }
    };
}
