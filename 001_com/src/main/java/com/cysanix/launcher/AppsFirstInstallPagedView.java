/*
 * Shows installed apps as a horizontally paged grid, ordered by first-install time and then by
 * title. The user can launch an app, drag it to the workspace or, in edit mode, collect apps into
 * a selection that is mirrored in the launcher's tray. setApps, addApplications,
 * removeApplications and expandFolder each rebuild the flat items list through sortItems,
 * recompute pageCount and ask the base paged view to rebuild, which calls back into syncPages and
 * syncPageItems/populatePage. The first measure after apps load runs layoutPages, which sizes the
 * grid, resets the saved page when the grid shape changed and applies any pending kiosk selection.
 * Pages are stored as children in reverse order, so every page lookup goes through getPageAt or
 * indexToPage.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppsFirstInstallPagedView extends PagedViewWithDraggableItems
    implements View.OnClickListener, View.OnKeyListener, AppsCallbacks, DropCallbacks,
        EditModeHost, AppSelection {
    /**
     * Inflates the icon views built by createAppIcon.
     */
    private final LayoutInflater inflater;

    /**
     * Page to restore; -1 means unset. getSaveInstanceStateIndex fills it lazily, onReset clears
     * it again, and layoutPages forces it to 0 when the grid shape changed.
     */
    private int savedPage = -1;
    /**
     * Set by setPendingComponents when a kiosk setup supplies apps to preselect; layoutPages
     * consumes it once and resets it.
     */
    private boolean hasPending = false;
    /**
     * When true, layoutPages closes the launcher panel through the all-apps host at the end of
     * each layout pass.
     */
    private boolean commitOnHost = false;
    /**
     * Component names to select on the next layoutPages; cleared there after use.
     */
    private ArrayList<ComponentName> pendingComponents = new ArrayList<ComponentName>();
    /**
     * Number of pages needed for items at the current grid size, kept in step by updatePageCount;
     * syncPages creates exactly this many pages.
     */
    private int pageCount;

    /**
     * One-shot icon animation set by setPageLayoutListener and dropped once the current page has
     * been populated.
     */
    private PageAnimations pageAnimations;
    private boolean editMode;
    private Launcher launcher;
    private CardTransitionHelper transitionEffectHelper;
    private boolean dataReady;
    private EditModeHost.EditModeListener editModeListener;
    
    /**
     * Flat, sorted list backing the grid; item k is shown on page k / (cellCountX * cellCountY).
     */
    private ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    private int initialPage;
    
    /**
     * Set by setApps once data has arrived; onMeasure waits for it before the first layoutPages.
     */
    private boolean appsLoaded = false;
    private DragController dragController;
    /**
     * Upper bounds on the grid read from the styled attributes; -1 means no bound.
     */
    private int maxCellCountX;
    private int maxCellCountY;
    /**
     * Off-screen page used only to compute cell counts and pageContentWidth.
     */
    private PagedViewCellLayout measureLayout;
    private int pageContentWidth;
    /**
     * Apps picked in edit mode; onClick stops adding to it at 30 entries.
     */
    private SelectionSet selection = new SelectionSet();
    /**
     * Drag-layer bounds of the tray view last tapped in dropFromTray; empty when that view was not
     * found.
     */
    private Rect dropBounds = new Rect();
    private View dropSourceView;

    public AppsFirstInstallPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        // Attribute indexes 0 and 1 of the styleable are read as the maximum column and row
        // counts, defaulting to -1 when unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppsCustomizePagedView, 0, 0);
        maxCellCountX = a.getInt(0, -1);
        maxCellCountY = a.getInt(1, -1);
        a.recycle();
        
        measureLayout = new PagedViewCellLayout(getContext());
        
        // Neighbouring pages are not faded in while scrolling.
        fadeInAdjacentScreens = false;
        
        // This view draws nothing itself; its children are still drawn through dispatchDraw.
        setWillNotDraw(true);
    }
    
    public void setOnEditModeChangeListener(EditModeHost.EditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }
    
    /**
     * Runs the base setup, keeps pages top-aligned instead of vertically centred, and turns the
     * integer resource into a fraction, so 60 becomes 0.6.
     */
    @Override
    protected void init() {
        super.init();
        centerPagesVertically = false;
    	setDragSlopeThreshold(getContext().getResources().getInteger(R.integer.config_appsCustomizeDragSlopeThreshold) / 100F);
    }

    /**
     * Empties the grid and asks the base view to rebuild its pages.
     */
    @Override
    public void clearApps() {
      items.clear();
      invalidatePageData();
    }

    /**
     * Left empty, so finger movement adds no drag start here; drags begin from onLongClick.
     */
    @Override
    protected void determineDraggingStart(MotionEvent ev) {
    }

    /**
     * Returns the page to save. The first call after a reset captures the current page, and later
     * calls return that same value.
     */
    int getSaveInstanceStateIndex() {
      if (savedPage == -1) {
          savedPage = getCurrentPage();
      }
      return savedPage;
    }

    private boolean isAppsLoaded() {
      return appsLoaded;
    }

    /**
     * Negative values are ignored, so -1 cannot clear a saved page through this setter.
     */
    void setSavedPage(int savedPage) {
      if (savedPage >= 0) {
          this.savedPage = savedPage;
      }
    }

    /**
     * Ceiling division of item count by cells per page: 41 items on a 4x5 grid gives (41 + 19) /
     * 20 = 3 pages. A zero-sized grid gives 0 pages.
     */
    private void updatePageCount() {
      int numItemsPerPage = cellCountX * cellCountY;
      if (numItemsPerPage > 0) {
        pageCount = (items.size() + numItemsPerPage - 1) / numItemsPerPage;
      } else {
        pageCount = 0;
      }
    }

    /* Measure the grid, reset the saved page when the cell counts changed and load the pages. */
    protected void layoutPages(int widthSpec, int heightSpec) {
        // The grid size comes from the launcher-wide static counts, not from measuring.
        cellCountX = Launcher.appsCellCountX;
        cellCountY = Launcher.appsCellCountY;
        // Without a styled bound the measuring layout may use any count; with one, the count is
        // capped at that bound.
        int maxCellCountX = Integer.MAX_VALUE;
        int maxCellCountY = Integer.MAX_VALUE;
        if (this.maxCellCountX > -1) {
            maxCellCountX = Math.min(maxCellCountX, this.maxCellCountX);
        }
        if (this.maxCellCountY > -1) {
            maxCellCountY = Math.min(maxCellCountY, this.maxCellCountY);
        }

        // The measuring layout gets the same gaps and padding as real pages, so pageContentWidth
        // matches them.
        measureLayout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
        measureLayout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight,
                pageLayoutPaddingBottom);
        measureLayout.calculateCellCount(widthSpec, heightSpec, maxCellCountX, maxCellCountY);
        // These read this view's measured size, which onMeasure sets just before calling here.
        int hSpace = getMeasuredWidth();
        int vSpace = getMeasuredHeight();
        int hSpecSize =  hSpace;
        int wSpecSize =  vSpace;
        int hSpecMode = MeasureSpec.AT_MOST;
        int wSpecMode = MeasureSpec.AT_MOST;
        int hSpec = MeasureSpec.makeMeasureSpec(hSpecSize, hSpecMode);
        int wSpec = MeasureSpec.makeMeasureSpec(wSpecSize, wSpecMode);
        measureLayout.measure(hSpec, wSpec);
        pageContentWidth = measureLayout.getContentWidth();
        
        // The last grid shape is stored in portrait order, with X as the portrait column count.
        final SharedPreferences sp = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getContext());
        int savedCountX = sp.getInt("allapps.simplepagedview.cellcount_x.previous",
                getResources().getInteger(R.integer.config_appsDefaultCellCountX));
        int savedCountY = sp.getInt("allapps.simplepagedview.cellcount_y.previous",
                getResources().getInteger(R.integer.config_appsDefaultCellCountY));
        // In landscape the stored values are compared swapped, so a 4x5 portrait grid that becomes
        // 5x4 in landscape counts as unchanged. Any other change restarts at page 0 and stores the
        // new shape.
        boolean orientationChanged = false;
        boolean landscape = LauncherApplication.isLandscape(getContext());
        if (!landscape) {
            if (savedCountX != cellCountX || savedCountY != cellCountY) {
                orientationChanged = true;
            }
        } else {
            if (savedCountX != cellCountY || savedCountY != cellCountX) {
                orientationChanged = true;
            }
        }
        if (orientationChanged) {
            savedPage = 0;
            SharedPreferences.Editor preferenceEditor = sp.edit();
            if (!landscape) {
                preferenceEditor.putInt("allapps.simplepagedview.cellcount_x.previous", cellCountX);
                preferenceEditor.putInt("allapps.simplepagedview.cellcount_y.previous", cellCountY);
            } else {
                preferenceEditor.putInt("allapps.simplepagedview.cellcount_x.previous", cellCountY);
                preferenceEditor.putInt("allapps.simplepagedview.cellcount_y.previous", cellCountX);
            }
            // commit writes synchronously, so the new shape is stored before this layout
            // continues.
            preferenceEditor.commit();
        }

        updatePageCount();
        
        // The host's transition state is passed through to both page rebuilds below.
        final AllAppsHost appsHost = getAllAppsHost();
        boolean animating = false;
        if (appsHost != null) {
          animating = appsHost.isTransitioning();
        }
        final int page = savedPage;
        // A savedPage of -1 is clamped to page 0.
        invalidatePageData(Math.max(0, page), animating);
        final boolean animating2 = animating;
        
        // With pending kiosk components, the selection bar and the requested page are shown and
        // edit mode is switched on without animation or refresh. Then every pending app found in
        // items is selected.
        if (hasPending) {
          hasPending = false;
          launcher.getSelectionBar().show(true);
          launcher.showAppsPage(initialPage, false);
          setEditModeInternal(true, false, false, false);
          selection.clear();
          final TrayLayout tray = launcher.getTrayLayout();
          
          for (ComponentName name : pendingComponents) {
            final AppInfo info = AppUtils.findAppByComponent(name, items);
            if (info != null) {
              selection.add(info);
              // Each tray insertion is posted, so it runs after this layout pass instead of during
              // it.
              post(new Runnable() {
                @Override
                public void run() {
                  tray.addItem(info, true);
                }
              });
            }
          }
          
          pendingComponents.clear();
          // Pages are rebuilt again so populatePage sees the new selection and marks those icons.
          invalidatePageData(Math.max(0, page), animating2);
          int scrollCount = selection.size();
          // Reports the count going from 0 to the number of apps actually found; components
          // missing from items are not counted.
          ItemMover.updateSelectionCount(launcher.getSelectionBar(), 0, scrollCount, false);
        }
        
        // While commitOnHost is set and a host exists, the panel is closed on every layout.
        if (commitOnHost) {
          if (appsHost != null) {
            appsHost.closeLauncherPanel(true);
          }
        }
    }

    /**
     * The first measure after setApps has loaded data marks the data ready and lays out the pages.
     * setMeasuredDimension comes first because layoutPages reads the measured size. The base
     * measure runs every time.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
      int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
      
      if (!isDataReady() && isAppsLoaded()) {
          setDataIsReady();
          setMeasuredDimension(widthSpecSize, heightSpecSize);
          layoutPages(widthSpecSize, heightSpecSize);
      }
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Refreshes after 500 ms on this view's message queue; each call in the meantime posts its own
     * refresh.
     */
    @Override
    public void scheduleRefresh() {
      final int DELAY_MS = 500;
      postDelayed(new Runnable() {
        @Override
        public void run() {
          refreshApps();
        }
      }, DELAY_MS);
    }

    /**
     * With items empty, only a new layout is requested, and only once apps have loaded; that
     * reaches layoutPages through onMeasure if data is not yet ready. Otherwise the pages are
     * rebuilt with the recomputed page count.
     */
    public void refreshApps() {
        final boolean appsUpdated = items.isEmpty();
        updatePageCount();
        if (appsUpdated) {
            if (isAppsLoaded()) {
                requestLayout();
            }
        } else {
            invalidatePageData();
        }
    }

    @Override
    public void onClick(View v) {
      // Clicks are ignored while all-apps is hidden or while the workspace is changing state.
      if (!launcher.isAllAppsVisible()) {
        return;
      } else if (launcher.getWorkspace().isSwitchingState()) {
        return;
      }
      
      final boolean editing = isEditMode();
      
      // In edit mode a click toggles the selection, otherwise it launches the app
      if (v instanceof PagedViewIcon) {
        // The tag set by createAppIcon is the AppInfo.
        final AppInfo info = (AppInfo) v.getTag();
        final View targetView = v;
        // The action runs after the press feedback animation. editing is captured beforehand, so a
        // mode change during the animation does not change the outcome.
        animateClickFeedback(v, new Runnable() {
          @Override
          public void run() {
            if (editing) {
              // A selected icon is deselected through selectItem. An unselected one is added while
              // fewer than 30 apps are selected; beyond that a toast is shown.
              if (isInSelection(targetView)) {
                  selectItem(targetView, info);
              } else if (getSelectedCount() < 30) {
                  addItemToFolder(targetView, info);
              } else {
                  launcher.showSelectionLimitToast();
              }
            } else {
              // Starts the app's intent, then closes all apps.
              launcher.startActivitySafely(null, info.intent, info);
              launcher.closeAllApps();
            }
          }
        });
      }
    }
    
    public void openFolder(AllAppsFolderIcon folderIcon) {
    }

    /**
     * A long click starts a drag only in touch mode, with all apps visible and the workspace not
     * changing state.
     */
    @Override
    public boolean onLongClick(View v) {
      if (!v.isInTouchMode() || !launcher.isAllAppsVisible()) {
        return false;
      } else if (launcher.getWorkspace().isSwitchingState()) {
        return false;
      }
      return startDrag(v);
    }

    /**
     * Consumes every key event on the icons, so no key reaches default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    protected void onTouchDrag(MotionEvent ev) {
    }

    /**
     * Hands the icon to the workspace drag: any selection popup is closed first, and the
     * workspace's first cell layout supplies the cell size used for the drag.
     */
    private void prepareDragView(View v) {
      if (launcher.getSelectionBar().isPopupShowing()) {
        launcher.getSelectionBar().dismissPopup();
      }
      
      CellLayout cellLayout = (CellLayout) launcher.getWorkspace().getChildAt(0);
      // A folder is dragged as a dummy folder icon measured exactly to one cell and laid out at
      // the origin, so it has a size before the drag begins.
      if (v instanceof AllAppsFolderIcon) {
        FolderInfo info = (FolderInfo) v.getTag();
        DummyFolderIcon dummyIcon = DummyFolderIcon.create(R.layout.dummy_folder_icon,
            launcher, null, info);
        int widthSpec = MeasureSpec.makeMeasureSpec(cellLayout.getCellWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(cellLayout.getCellHeight(),
                MeasureSpec.EXACTLY);
        dummyIcon.measure(widthSpec, heightSpec);
        dummyIcon.layout(0, 0, dummyIcon.getMeasuredWidth(), dummyIcon.getMeasuredHeight());
        launcher.getWorkspace().onDragStartedWithItem(dummyIcon, cellLayout.getCellWidth(),
            cellLayout.getCellHeight());
        launcher.getWorkspace().beginDragFolder((AllAppsFolderIcon) v, dummyIcon, this, dragController);
      } else {
        launcher.getWorkspace().onDragStartedWithItem(v, cellLayout.getCellWidth(),
            cellLayout.getCellHeight());
        launcher.getWorkspace().beginDragShared(v, this, dragController);
      }
    }
    
    /**
     * The base class decides first, and no drag starts in edit mode. Otherwise spring-loaded mode
     * is entered and icon, text and folder views are handed to the workspace.
     */
    @Override
    protected boolean beginDragging(View v) {
        boolean result = super.beginDragging(v);
        if (!result) return false;
        if (isEditMode()) return false;
        
        launcher.enterSpringLoadedDragMode();
        boolean isAppIcon = (v instanceof PagedViewIcon);
        // All apps longpress
        if (isAppIcon || v instanceof BubbleTextView || v instanceof AllAppsFolderIcon) {
          prepareDragView(v);
        }
        return true;
    }

    /**
     * Returns false only in edit mode. Otherwise it tries to begin a drag, shows the workspace and
     * returns true even if the base class declined the drag.
     */
    @Override
    public boolean startDrag(View dragView) {
      if (isEditMode()) {
        return false;
      }
      
      beginDragging(dragView);
      launcher.showWorkspace(false);
      return true;
    }

    /**
     * Stops the workspace drag and leaves spring-loaded mode unless the drag was a successful drop
     * onto the workspace or a delete target. cancelDrag passes a null target with cancelled set,
     * so it always leaves that mode.
     */
    private void updateDropState(View target, boolean cancelled, boolean success) {
        launcher.getWorkspace().onDragStopped(success);
        if (cancelled || !success ||
                (target != launcher.getWorkspace() && !(target instanceof DeleteDropTarget))) {
            launcher.exitSpringLoadedDragMode();
        }
    }

    @Override
    public View getContent() {
        return null;
    }

    // Overrides for the AllApps callbacks
    @Override
    public void onLauncherShow(Launcher l, boolean animated, boolean fromState) {
    }

    @Override
    public void onLauncherHide(Launcher l, boolean animated, boolean fromState) {
    }

    @Override
    public void onLauncherScroll(Launcher l, float scrollProgress) {
    }

    /**
     * All children are force-drawn on the next frame unless the launcher is moving to the
     * workspace.
     */
    @Override
    public void onLauncherStateChanged(Launcher l, boolean animate, boolean toWorkspace) {
        forceDrawAllChildrenNextFrame = !toWorkspace;
    }

    /**
     * A drop completing in edit mode throws. On a failed drop the drag view cleanup is not
     * deferred until after the animation.
     */
    @Override
    public void onDropCompleted(View target, DropTarget2.DragObject d, boolean success, boolean onDelete) {
        Log.d("AppsFirstInstallPagedView", "onDropCompleted(" + target + ", " + d + ", " + success + ")");
        // in edit mode, it should not be accepted
        if (isEditMode())
          throw new RuntimeException("There's no internal dragging in AppsSimplePagedView");
        
        updateDropState(target, false, success);
        if (!success) {
          d.deferDragViewCleanupPostAnimation = false;
        }
    }
  
    /**
     * Sets every direct child of the layout to the given visibility.
     */
    private void setChildrenVisibility(final ViewGroup layout, final int visibility) {
      int childCount = layout.getChildCount();
      for (int j = 0; j < childCount; j++) {
        layout.getChildAt(j).setVisibility(visibility);
      }
    }
    
    /**
     * Configures a new page with the grid size, gaps and padding, measures it at most at this
     * view's size, then centres it. Centring adds half of any leftover space, less an 8 dp margin,
     * to each side.
     */
    private void setupPage(PagedViewCellLayout layout) {
      layout.setCellCount(cellCountX, cellCountY);
      layout.setGap(pageLayoutWidthGap, pageLayoutHeightGap);
      layout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight,
              pageLayoutPaddingBottom);
      
      // Hide the children until we are done configuring the page.
      setChildrenVisibility(layout, View.GONE);

      int hSpace = getMeasuredWidth();
      int vSpace = getMeasuredHeight();
      int hSpecSize = hSpace;
      int wSpecSize = vSpace;
      int hSpecMode = MeasureSpec.AT_MOST;
      int wSpecMode = MeasureSpec.AT_MOST;
      int hSpec = MeasureSpec.makeMeasureSpec(hSpecSize, hSpecMode);
      int wSpec = MeasureSpec.makeMeasureSpec(wSpecSize, wSpecMode);

      // The minimum width keeps every page at least as wide as the content width measured in
      // layoutPages.
      layout.setMinimumWidth(getPageContentWidth());
      layout.measure(hSpec, wSpec);
      int left = pageLayoutPaddingLeft;
      int top = pageLayoutPaddingTop;
      int right = pageLayoutPaddingRight;
      int bottom = pageLayoutPaddingBottom;
      
      // Center the page content when it is smaller than this view
      final int widthOffset = (int)
              (8 * getContext().getResources().getDisplayMetrics().density);
      // At density 2 the margin is 16 px. A 1000 px page in a 1080 px view leaves 64 px, so left
      // and right each gain 32; with 65 px the odd pixel goes to the right.
      if (layout.getMeasuredWidth() < getMeasuredWidth() - widthOffset) {
        int availableWidth = getMeasuredWidth() - layout.getMeasuredWidth() - widthOffset;
        left += availableWidth / 2;
        right += availableWidth - (availableWidth / 2);
      }
      if (layout.getMeasuredHeight() < getMeasuredHeight() - widthOffset) {
        int availableHeight = getMeasuredHeight() - layout.getMeasuredHeight() - widthOffset;
        top += availableHeight / 2;
        bottom += availableHeight - (availableHeight / 2);
      }
      
      // The page is measured again only when centring changed the padding.
      if (left != pageLayoutPaddingLeft || top != pageLayoutPaddingTop
              || right != pageLayoutPaddingRight || bottom != pageLayoutPaddingBottom) {
        layout.setPadding(left, top, right, bottom);
        layout.measure(hSpec, wSpec);
      }
      
      // Restore the view visibility
      setChildrenVisibility(layout, View.VISIBLE);
      
      // Clicks on empty page space reach onClick, which acts only on PagedViewIcon views and so
      // ignores them.
      layout.setOnClickListener(this);
    }
  
    /**
     * Builds an icon for one app, with this view handling its click, long click, touch and key
     * events. The tag holds the AppInfo that onClick and the selection checks read back.
     */
    private PagedViewIcon createAppIcon(AppInfo info, ViewGroup parent) {
      PagedViewIcon icon = (PagedViewIcon) inflater.inflate(
              R.layout.apps_customize_application, parent, false);
      icon.applyFromApplicationInfo(info, true, null);
      icon.setOnClickListener(this);
      icon.setOnLongClickListener(this);
      icon.setOnTouchListener(this);
      icon.setOnKeyListener(this);
      icon.setTag(info);
      if (isEditMode()) {
        initEditIcon();
      }
      icon.setIconSetting(launcher.getIconSetting());
      return icon;
    }
    
    private void initEditIcon() {
    }
  
  /**
   * Rebuilds one page from items. It clears the page's views, selection and active cells, adds one
   * icon per cell in row-major order, reapplies selection marks, and runs the one-shot page
   * animation when this is the current page.
   */
  public void populatePage(int pageIndex, boolean animate) {
    PagedViewCellLayout layout = (PagedViewCellLayout) getPageAt(pageIndex);
    layout.removeAllViewsOnPage();
    layout.clearSelection();
    layout.deactivateCells();
    int childCount = items.size();
    
    int itemsPerPage = (cellCountX * cellCountY);
    
    // Before process items, check itemsPerPage to the number of remaining items
    int expected = pageIndex == getPageCount() - 1
            ? (childCount - 1) % (cellCountX * cellCountY) + 1 : itemsPerPage;
    // expected is the number of icons on this page. Full pages hold itemsPerPage; the last holds
    // the remainder, so 41 items on 20-cell pages gives (41 - 1) % 20 + 1 = 1.
    if (pageAnimations != null && pageIndex == getCurrentPage()) {
      pageAnimations.prepare(expected, cellCountX, cellCountY);
    }
    
    final boolean editing = this.editMode;
    int longestDelay = 0;
    
    for (int j = 0; j < cellCountY; j++) {
      for (int i = 0; i < cellCountX; i++) {
        // Global item index for this cell: on a 4-column, 20-cell grid, page 1, row 2, column 3
        // gives 2*4 + 3 + 20 = 31.
        final int index = j * cellCountX + i + itemsPerPage * pageIndex;
        // Stop once we've gone off the end of the items
        if (index >= items.size()) {
          // This leaves only the column loop; each later row starts at a higher index and breaks
          // at once.
          break;
        }
        
        ItemInfo info = items.get(index);
        
        PagedViewIcon icon = null;
        if (info != null) {
          if (info instanceof AppInfo) {
            final AppInfo appInfo = (AppInfo) info;
            icon = createAppIcon(appInfo, layout);
            // -200 is the container value used for these cells, the same value selectItem checks.
            layout.addViewToCellLayout(icon, -1, LauncherModel.getCellLayoutChildId(-200, pageIndex, i, j, 1, 1),
                new PagedViewCellLayout.LayoutParams(i, j, 1, 1), true);
            // A selected app is marked only after its icon's first layout, because the selection
            // helpers work on a positioned view; the listener then removes itself.
            if (selection.indexOf(appInfo) != -1) {
              icon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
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
            
            // In edit mode the launcher decorates each icon for editing.
            if (editing) {
              launcher.prepareEditIcon(icon);
            }
          }
        }
        // Each current-page icon gets a delay from the animation, and the longest delay is kept.
        if (pageAnimations != null && pageIndex == getCurrentPage() && icon != null) {
          final int duration = getContext().getResources().getInteger(
                  android.R.integer.config_mediumAnimTime);
          int delay = pageAnimations.animateIcon(icon, j * cellCountX + i, duration);
          longestDelay = Math.max(longestDelay, delay);
        }
      }
    }
    
    // Hardware layers are built straight away when nothing animates, otherwise after the last
    // icon's delay.
    if (longestDelay <= 0) {
      layout.createHardwareLayers();
    } else {
      layout.postDelayed(new Runnable() {
        @Override
        public void run() {
          layout.createHardwareLayers();
        }
      }, longestDelay);
    }
    
    // The animation serves one populate of the current page only.
    if (pageAnimations != null && pageIndex == getCurrentPage()) {
      pageAnimations = null;
    }
    
    final AllAppsHost appsHost = getAllAppsHost();
    if (appsHost != null) {
      // The page is told it was populated only while the launcher is showing all apps.
      if (appsHost.isLauncherOnAllApps()) {
        layout.onPopulated();
      }
    }
  }

  /**
   * Replaces all pages with pageCount empty ones, which syncPageItems fills later. The first
   * page's height sets this view's top padding to half the unused height and its bottom padding to
   * 0; a 1200 px view and a 1000 px page give 100 px.
   */
  @Override
  public void syncPages() {
    // remove the existing pages
    removeAllViews();
    exitEditMode();
    
    // add the new pages
    Context context = getContext();
    for (int i = 0; i < pageCount; i++) {
      PagedViewCellLayout layout = new PagedViewCellLayout(context);
      setupPage(layout);
      addView(layout);
      
      if (i == 0) {
        int paddingTop = getMeasuredHeight() - layout.getMeasuredHeight();
        if (paddingTop > 0) setPadding(getPaddingLeft(), paddingTop / 2, getPaddingRight(), 0);
      }
    }
  }

  /**
   * Page indexes at or beyond pageCount are ignored.
   */
  @Override
  public void syncPageItems(int page, boolean layout) {
    if (page < pageCount) {
      populatePage(page, layout);
    }
  }

  /**
   * Pages are kept in reverse child order: with 3 children, page 0 is child 2 and page 2 is child
   * 0.
   */
  @Override
  public View getPageAt(int index) {
    return getChildAt(getChildCount() - index - 1);
  }

  /**
   * The same reversal as getPageAt.
   */
  @Override
  protected int indexToPage(int index) {
    return getChildCount() - index - 1;
  }

  @Override
  protected void onScrollProgress(float progress) {
    applyScrollProgress(progress);
  }

  public int getPageContentWidth() {
    return pageContentWidth;
  }

  /**
   * After a reset the saved page is forgotten, so the next getSaveInstanceStateIndex captures the
   * page current at that time.
   */
  @Override
  protected void onReset() {
    super.onReset();
    forceDrawAllChildrenNextFrame = true;
    savedPage = -1;
  }

  @Override
  public boolean hasPendingComponents() {
    return hasPending;
  }

  @Override
  public boolean isEditMode() {
    return editMode;
  }

  /**
   * Public changes animate, notify the listener and rebuild the pages.
   */
  @Override
  public void setEditMode(boolean editMode) {
    setEditModeInternal(editMode, true, true, true);
  }
  
  /**
   * Does nothing when the mode is unchanged. The listener hears the change before the field is
   * updated, so it still sees the old isEditMode() value. Any running drag is cancelled, and
   * leaving edit mode clears the selection and active cells.
   */
  private void setEditModeInternal(boolean enabled, boolean anim,
          boolean animate, boolean refresh) {
    if (isEditMode() != enabled) {
      if (editModeListener != null) {
          editModeListener.onEditModeChanged(enabled, animate);
      }
      this.editMode = enabled;
      dragController.cancelDrag();
      
      if (enabled) {
          initFolderEditIcon();
      } else {
    	  enterEditMode();
      }
      if (refresh) {
          invalidatePageData();
      }
    }
  }
  
  private void initFolderEditIcon() {
    updatePageCount();
  }
  
  private void enterEditMode() {
      updatePageCount();
      clearSelection();
      deactivateCells();
  }

  /**
   * Must run before use: it supplies the launcher and drag controller that the click, drag and
   * selection methods dereference. It also takes the grid size from the launcher-wide counts.
   */
  public void setup(Launcher launcher, DragController dragController) {
    this.launcher = launcher;
    this.dragController = dragController;
    
    cellCountX = Launcher.appsCellCountX;
    cellCountY = Launcher.appsCellCountY;
    
    transitionEffectHelper = new CardTransitionHelper(launcher, this);
  }

  /**
   * Before the first layout, the sorted list is stored and a layout is requested so onMeasure runs
   * layoutPages. The tray placeholder shows only for a pending kiosk selection. The selection bar
   * shows when there is none, the launcher is loaded and search mode is off. Once data is ready,
   * the pages are simply rebuilt.
   */
  @Override
  public void setApps(ArrayList<ItemInfo> list) {
    if (isDataReady()) {
      items.clear();
    }
    
    this.sortItems(list);
    updatePageCount();
    
    if (isDataReady()) {
      invalidatePageData();
    } else {
      dataReady = false;
      appsLoaded = true;
      launcher.getAllAppsHost().setTrayPlaceHolderVisible(hasPending);
      if (hasPending == false &&
              launcher.isLoaded() && launcher.getAllAppsHost().isSearchMode() == false) {
        launcher.getSelectionBar().show(true);
      }
      requestLayout();
    }
  }
  
  /**
   * Flattens list into apps only: top-level apps are kept, folders are replaced by the apps they
   * contain, and anything else is dropped. The result is sorted by first-install order, with ties
   * broken by a locale-aware title order, and replaces items.
   */
  private void sortItems(ArrayList<ItemInfo> list) {
      // Iterating a copy lets callers pass items itself, which is cleared below.
      ArrayList<ItemInfo> clone = (ArrayList<ItemInfo>) list.clone();
      
      ArrayList<AppInfo> sortList = new ArrayList<AppInfo>();
      for (ItemInfo itemInfo2 : clone) {
          if (itemInfo2 instanceof AppInfo) {
              sortList.add((AppInfo) itemInfo2);
          }
          
          if (itemInfo2 instanceof FolderInfo) {
              FolderInfo folderInfo = (FolderInfo) itemInfo2;
              for (ItemInfo info : folderInfo.contents) {
                  if (info instanceof AppInfo) {
                      sortList.add((AppInfo)info);
                  }
              }
          }
      }
      // The title comparator is chosen from the default locale's language.
      String prefix = AppSectionHelper.getSortLanguage(Locale.getDefault().getLanguage());
      Comparator<AppInfo> titleComparator = AppSectionHelper.getComparator(prefix);
      ComparatorChain<AppInfo> comparatorChain = new ComparatorChain<AppInfo>();
      
      comparatorChain.addComparator(LauncherModel.FIRST_INSTALL_COMPARATOR);
      
      comparatorChain.addComparator(titleComparator);
      
      // A failing comparator is printed, and the list is still stored as it stands.
      try {
          Collections.sort(sortList, comparatorChain);
      } catch (Exception e) {
          e.printStackTrace();
      }
      
      items.clear();
      items.addAll(sortList);
  }

  /**
   * New apps are appended and the whole list is re-sorted, so they land at their sorted place
   * rather than at the end.
   */
  @Override
  public void addApplications(ArrayList<AppInfo> list) {
    items.addAll(list);
    sortItems(items);
    updatePageCount();
    invalidatePageData();
  }

  /**
   * Removed apps are first taken out of the selection and tray, then out of any unlocked folder in
   * items that holds them. Whatever remains is removed from items directly.
   */
  @Override
  public void removeApplications(ArrayList<AppInfo> list) {
    int count = getSelectedCount();
    // The selection count is reported from its old to its new value only when something was
    // selected.
    if (count != 0) {
      for (AppInfo info : list) {
        int index = selection.indexOf(info);
        if (-1 != index) {
          selection.remove(index);
          TrayLayout tray = launcher.getTrayLayout();
          tray.removeItem(info);
        }
      }
      ItemMover.updateSelectionCount(launcher.getSelectionBar(), count, getSelectedCount(), true);
    }
    
    final int currentPage = getCurrentPage();
    final ArrayList<ItemInfo> removeList = new ArrayList<>(list);
    final HashMap<FolderInfo, ArrayList<ItemInfo>> folders = new HashMap<>();
    
    // Groups the removed apps by the unlocked folder that contains them; locked folders keep their
    // contents.
    for (ItemInfo item : items) {
      if (item instanceof FolderInfo) {
        FolderInfo folder = (FolderInfo) item;
        if (folder.locked) {
          continue;
        }
        for (ItemInfo app : removeList) {
          if (!(app instanceof ItemInfo)) {
              continue;
          }
          
          ItemInfo info = app;
          
          if (folder.contains(info)) {
              ArrayList<ItemInfo> vals = folders.get(folder);
              if (vals == null) {
                vals = new ArrayList<ItemInfo>();
              }
              vals.add(info);
              folders.put(folder, vals);
          }
        }
      }
    }
    // Apps taken out of a folder are dropped from removeList, so the removal from items below
    // skips them.
    for (FolderInfo key : folders.keySet()) {
      final ArrayList<ItemInfo> values = folders.get(key);
      key.removeItems(values);
      removeList.removeAll(values);
    }
    
    items.removeAll(removeList);
    updatePageCount();
    
    // If the current page no longer exists, the data is rebuilt and the view snaps to the new last
    // page, if there is one.
    if (currentPage < pageCount) {
      invalidatePageData();
    } else {
      invalidatePageData();
      // With 41 items on 20-cell pages viewed on page 2, removing one leaves 2 pages, so the view
      // snaps to page 1.
      if (pageCount > 0) {
        snapToPage(pageCount - 1);
      }
    }
  }
  
  /**
   * Re-sorts the current items and rebuilds the pages.
   */
  @Override
  public void updateItems(ArrayList<AppInfo> list) {
    sortItems(items);
    updatePageCount();
    invalidatePageData();
  }

  /**
   * Snaps to page 0 if needed, then leaves edit mode with animation and a rebuild.
   */
  public void exitToFirstPage() {
    if (currentPage != 0) {
      snapToPage(0);
    }
    setEditMode(false);
  }

  /**
   * Falls back to finding the host by view id in the drag layer when the launcher returns none.
   */
  private AllAppsHost getAllAppsHost() {
    AllAppsHost appsHost = this.launcher.getAllAppsHost();
    if (appsHost == null) {
      appsHost = (AllAppsHost)
              launcher.getDragLayer().findViewById(R.id.apps_customize_pane);
    }
    return appsHost;
  }

  /**
   * Pages up to two before and two after pageIndex count as associated, clamped to the existing
   * children; page 5 of 10 gives pages 3 to 7.
   */
  @Override
  protected int getAssociatedLowerPageBound(int pageIndex) {
    return Math.max((pageIndex - 2), 0);
  }

  @Override
  protected int getAssociatedUpperPageBound(int pageIndex) {
    return Math.min((pageIndex + 2), getChildCount() - 1);
  }

  /**
   * Uses the target page while a scroll is in progress. Within range it announces page n of
   * pageCount; otherwise it uses the default format with a count of 0.
   */
  @Override
  protected String getCurrentPageDescription() {
    int page = (nextPage != -1) ? nextPage : currentPage;
    int stringId = R.string.default_scroll_format;
    int count = 0;
    if (page < pageCount) {
      stringId = R.string.apps_customize_apps_scroll_format;
      count = pageCount;
    }
    return String.format(mContext.getString(stringId), page + 1, count);
  }

  /**
   * Fades the scroll indicator as over-scroll grows, so 0.25 gives alpha 0.75, but only when the
   * indicator is enabled and showing.
   */
  @Override
  void setFadeForOverScroll(float overScrollAmount) {
    if (!isScrollingIndicatorEnabled()) {
      return;
    }
    if (!isScrollingIndicatorHidden()) {
      final View scrollingIndicator = getScrollingIndicator();
      cancelScrollingIndicatorAnimations();
      if (scrollingIndicator != null) {
        scrollingIndicator.setAlpha(1 - overScrollAmount);
      }
    }
  }
  
  private void exitEditMode() {
  }
  
  /**
   * Collects the children container of every page in child order, which is reverse page order.
   */
  ArrayList<PagedViewCellLayoutChildren> getPagedViewCellLayoutChildren() {
    ArrayList<PagedViewCellLayoutChildren> results =
            new ArrayList<PagedViewCellLayoutChildren>();
    int pageCount = getChildCount();
    for (int i = 0; i < pageCount; i++) {
      results.add(((PagedViewCellLayout) getChildAt(i)).getChildrenLayout());
    }
    return results;
  }
  
  /**
   * Search the application folder/folderIcon for a view whose tag matches <code>info</code>
   */
  public View findViewByTag(Object info) {
    // Every page is scanned to the end, so the last match wins. A folder icon matches a FolderInfo
    // by identity, and any other object that it contains.
    ArrayList<PagedViewCellLayoutChildren> allChildren =
            getPagedViewCellLayoutChildren();
    View v = null;
    for (PagedViewCellLayoutChildren child : allChildren) {
      int count = child.getChildCount();
      for (int i = 0; i < count; i++) {
        final View look = child.getChildAt(i);
        if (look instanceof AllAppsFolderIcon) {
            if (info instanceof FolderInfo) {
              if (((AbstractFolderIcon) look).getTag() == info) {
                v = look;
              }
            } else {
              if (((AbstractFolderIcon) look).containsItem(info)) {
                v = look;
              }
            }
        } else if (look.getTag() == info) {
          v = look;
        }
      }
    }
    return v;
  }
  
  /**
   * Works like findViewByTag, except that for an item inside a folder it returns the folder's view
   * for that item instead of the folder icon.
   */
  @Override
  public View getViewForItem(Object item) {
    ArrayList<PagedViewCellLayoutChildren> allChildren =
            getPagedViewCellLayoutChildren();
    View v = null;
    for (PagedViewCellLayoutChildren child : allChildren) {
      int count = child.getChildCount();
      for (int i = 0; i < count; i++) {
        final View look = child.getChildAt(i);
        if (look instanceof AllAppsFolderIcon) {
          if (item instanceof FolderInfo) {
            if (((AbstractFolderIcon) look).getTag() == item) {
              v = look;
            }
          } else {
            if (((AbstractFolderIcon) look).containsItem(item)) {
              v = ((AbstractFolderIcon) look).getItemView(item);
            }
          }
        } else if (look.getTag() == item) {
          v = look;
        }
      }
    }
    return v;
  }
  
  /**
   * The repaint below casts the parent and grandparent to ViewGroup, so both must be ViewGroups.
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    
    // Redraw the grandparent while the pages are over-scrolled
    if (!isPageMoving() && (overScrollX < 0 || overScrollX > maxScrollX)) {
      ((ViewGroup) ((ViewGroup) getParent()).getParent()).invalidate();
    }
  }
  
  @Override
  public boolean isDropEnabled() {
    // You can not drop items on this paged view
    return false;
  }
  
  @Override
  public boolean isDragEnabled() {
    return true;
  }
  
  /**
   * Ends a cancelled drag: the workspace drag stops and spring-loaded mode is left.
   */
  @Override
  public void cancelDrag() {
    updateDropState(null, true, true);
  }
  
  @Override
  public void onDragEnd() {
  }
  
  /**
   * Returns the page holding an app matched by component name, at top level or inside a folder;
   * item 45 on 20-cell pages is on page 2. Returns -1 for non-apps, for unmatched apps or for an
   * empty grid.
   */
  private int indexOfItem(ItemInfo item) {
    int itemsPerPage = (cellCountX * cellCountY);
    if (itemsPerPage == 0) {
      return -1;
    }
    
    if (item instanceof AppInfo) {
      AppInfo appInfo = (AppInfo) item;
      for (int i = 0; i < items.size(); i++) {
        ItemInfo withinItem = items.get(i);
        
        if (withinItem instanceof AppInfo) {
          if (((AppInfo)withinItem).matches(appInfo.componentName)) {
            return (i / itemsPerPage);
          }
        }
        
        if (withinItem instanceof FolderInfo) {
          FolderInfo folderInfo = (FolderInfo) withinItem;
          // Folder contents are scanned through a copy.
          ArrayList<ItemInfo> clone = (ArrayList<ItemInfo>) folderInfo.contents.clone();
          
          for (ItemInfo itemInfo : clone) {
            if (itemInfo instanceof AppInfo) {
              AppInfo childItem = (AppInfo) itemInfo;
              if (childItem.matches(appInfo.componentName)) {
                return (i / itemsPerPage);
              }
            }
          }
        }
        
      }
    }
    
    return -1;
  }
  
  /**
   * Loads the neighbouring pages first so the target page has content when it becomes current.
   */
  @Override
  public void scrollToItem(ItemInfo item) {
    int pageNumber = indexOfItem(item);
    if (pageNumber != -1) {
      loadAssociatedPages(pageNumber, true);
      setCurrentPage(pageNumber);
    }
  }

  /**
   * Outside edit mode both selection getters return empty results.
   */
  @Override
  public String[] getSelectedFlattenAppInfos() {
    if (!isEditMode()) {
      return new String[0];
    }
    return selection.toFlattenedStrings();
  }
  
  @Override
  public List<AppInfo> getSelectedAppInfos() {
    if (!isEditMode()) {
      return new ArrayList<>();
    }
    return new ArrayList<>(selection.getSelectedApps());
  }
  
  /**
   * Components are recorded only for a kiosk setup with a non-empty list; otherwise the list stays
   * empty. The next layoutPages applies them.
   */
  @Override
  public void setPendingComponents(boolean kioskSetup, String[] cmps, int initialPage) {
    hasPending = kioskSetup;
    pendingComponents.clear();
    if (kioskSetup && cmps != null && cmps.length > 0) {
      for (String cmp : cmps) {
        pendingComponents.add(ComponentName.unflattenFromString(cmp));
      }
    }
    
    this.initialPage = initialPage;
  }
  
  @Override
  public void setCommitOnHost(boolean commitOnHost) {
    this.commitOnHost = commitOnHost;
  }
  
  /**
   * Switches the page transition effect and clears every transform left on the pages. Pivots move
   * to the page centre when measured; translation, rotation and scale reset, alpha goes to 1, and
   * hidden pages are shown.
   */
  public void setTransitionEffect(int effectIndex) {
    transitionEffectHelper.setTransitionEffect(effectIndex);
    // reset all the previous transformations
    for (int i = 0; i < getChildCount(); i++) {
      View v = getPageAt(i);
      v.setCameraDistance(density * Workspace.CAMERA_DISTANCE);
      
      float width = v.getMeasuredWidth();
      float height = v.getMeasuredHeight();
      
      if (width != 0)
        v.setPivotX(v.getMeasuredWidth() / 2);
      if (height != 0)
        v.setPivotY(v.getMeasuredHeight() / 2);
      v.setTranslationX(0f);
      v.setTranslationY(0f);
      v.setAlpha(1f);
      v.setScaleX(1f);
      v.setScaleY(1f);
      v.setRotationX(0f);
      v.setRotationY(0f);
      if (v.getVisibility() != View.VISIBLE) {
        v.setVisibility(View.VISIBLE);
      }
    }
  }
  
  /**
   * Folder contents are flattened into the result, as in sortItems.
   */
  @Override
  public ArrayList<AppInfo> getApplications() {
    final ArrayList<AppInfo> res = new ArrayList<AppInfo>();
    for (ItemInfo item : items) {
      if (item instanceof AppInfo) {
        res.add((AppInfo) item);
      }
      
      if (item instanceof FolderInfo) {
        FolderInfo folderInfo = (FolderInfo) item;
        for (ItemInfo info : folderInfo.contents) {
          if (info instanceof AppInfo) {
            res.add((AppInfo) info);
          }
        }
      }
    }
    return res;
  }
  
  /**
   * Returns a copy, so callers cannot change the grid's list.
   */
  @Override
  public ArrayList<ItemInfo> getItems() {
    return new ArrayList<>(items);
  }
  
  /**
   * Returns the index of the section holding the first item of the current page; page 2 on 20-cell
   * pages checks item 40. Returns -1 when that index is outside items or no section holds it.
   */
  @Override
  public int getAppsZoomScrollHint() {
    final AppSectionHelper.AppSection[] sections =
            AppSectionHelper.buildSections(launcher, getItems());
    final int currentPage = getCurrentPage();
    final int pageItemCount = cellCountX * cellCountY;
    int test = currentPage * pageItemCount;
    if (test < 0 || test >= items.size()) {
      return -1;
    }
    ItemInfo first = items.get(test);
    for (int i = 0; i < sections.length; i++) {
      if (sections[i].items.indexOf(first) != -1) 
        return i;
    }
    return -1;
  }
  
  /**
   * Selects the app through ItemMover. When the app's view is a folder icon, selection waits until
   * the folder is open, using a one-shot open listener, and the folder is marked as holding a
   * selection.
   */
  @Override
  public void addItemToFolder(final View itemView, final AppInfo origin) {
    if (itemView == null) {
      return;
    }
    final View view = findViewByTag(itemView.getTag());
    if (view instanceof AllAppsFolderIcon) {
      final AllAppsFolderIcon folderIcon = (AllAppsFolderIcon) view;
      if (AbstractFolder.FolderAnimationHelper.isFolderOpen(folderIcon)) {
        ItemMover.select(
                launcher, itemView, (AppInfo) itemView.getTag(), selection);
      } else {
        AbstractFolder.OnFinishFolderOpenListener listener =
                new AbstractFolder.OnFinishFolderOpenListener() {
              @Override
              public void onFinishFolderOpen() {
                if (itemView != null) {
                  ItemMover.select(launcher, itemView,
                          (AppInfo) itemView.getTag(), selection);
                  folderIcon.mFolder.setOnFinishFolderOpenListener(null);
                }
              }
        };
        folderIcon.mFolder.setOnFinishFolderOpenListener(listener);
        openFolder(folderIcon);
      }
      ItemMover.markFolder(
              launcher, folderIcon, (FolderInfo) folderIcon.mInfo);
    } else {
      ItemMover.select(launcher, itemView, (AppInfo) itemView.getTag(), selection);
    }
  }
  
  /**
   * True only for a non-null view whose tag is an AppInfo present in the selection.
   */
  @Override
  public boolean isInSelection(View appIcon) {
    return (appIcon != null &&
            (appIcon.getTag() instanceof AppInfo) &&
            (selection.indexOf((AppInfo) appIcon.getTag()))!= -1);
  }

  /**
   * Refreshes an open folder's content, clears each page's selection marks and empties the
   * selection. An open all-apps folder has its dimmed top view shown again.
   */
  public void clearSelection() {
    final AbstractFolder folder = launcher.getOpenFolder();
    if (folder != null) {
      folder.pagedContent.refreshApps();
    }
    int pageCount = this.getPageCount();
    for (int i = 0; i < pageCount; i++) {
      ((AbstractCellLayout) getPageAt(i)).clearSelection();
    }
    selection.clear();
    if (selection.size() == 0 &&
            folder != null && folder instanceof AllAppsFolder) {
      folder.setVisibilityDimTopView(View.VISIBLE);
    }
  }

  /**
   * Deactivates the cells of every page.
   */
  @Override
  public void deactivateCells() {
    final AbstractFolder folder = launcher.getOpenFolder();
    if (folder != null) {
      folder.pagedContent.isEditMode();
    }
    
    int pageCount = this.getPageCount();
    for (int i = 0; i < pageCount; i++) {
      ((AbstractCellLayout) getPageAt(i)).deactivateCells();
    }
  }
  
  /**
   * The drop layout is the page being scrolled to, or the current page when no scroll is pending.
   */
  public PagedViewCellLayout getCurrentDropLayout() {
    return (PagedViewCellLayout) getPageAt(nextPage == -1 ? currentPage : nextPage);
  }
  
  /**
   * Searches only top-level items for a folder with this id; returns null when there is none.
   */
  @Override
  public FolderInfo findFolderById(long id) {
    for (ItemInfo item : items) {
      if (item.id == id) {
        if (item instanceof FolderInfo) {
          return (FolderInfo) item;
        }
      }
    }
    return null;
  }
  
  /**
   * Matches top-level apps by component only; apps inside folders are not searched.
   */
  @Override
  public AppInfo findAppByIntent(Intent intent) {
    for (ItemInfo item : items) {
      if (item instanceof AppInfo) {
        AppInfo appInfo = (AppInfo) item;
        if (appInfo.intent.getComponent().equals(intent.getComponent())) {
          return appInfo;
        }
      }
    }
    return null;
  }
  
  @Override
  public void onItemsChanged(
          AppListModel model, ArrayList<? extends ItemInfo> added,
          ArrayList<? extends ItemInfo> removed) {
    
  }
  
  /**
   * Replaces a folder in items with its apps and re-sorts. The database and pages are updated only
   * when removeTheFolder is set, while the folder's own row is deleted whenever it has a database
   * id.
   */
  @Override
  public void expandFolder(FolderInfo folderInfo, boolean removeTheFolder) {
    final int index = items.indexOf(folderInfo);
    if (index != -1) {
      items.remove(folderInfo);
      // The folder's apps are inserted where the folder was, then the list is resorted. Cell and
      // screen are then set to Integer.MAX_VALUE.
      items.addAll(index, folderInfo.contents);
      sortItems(items);
      for (ItemInfo info : folderInfo.contents) {
        info.cellX = (Integer.MAX_VALUE);
        info.cellY = (Integer.MAX_VALUE);
        info.screenId = (Integer.MAX_VALUE);
      }
      if (removeTheFolder) {
        LauncherModel.updateItemsInDatabase(getContext(), items);
        updatePageCount();
        invalidatePageData();
      }
      if (folderInfo.id != -1) {
        LauncherModel.deleteItemFromDatabase(getContext(), folderInfo);
      }
    }
  }
  
  /**
   * Flashes the app's icon. When the app sits in a folder, the folder gets the app as its focus,
   * and the flash waits for the folder to finish opening, using the folder's item view when none
   * was given.
   */
  @Override
  public void openFolderItem(final View itemView, AppInfo appInfo) {
    if (itemView != null && appInfo == null) {
      appInfo = (AppInfo) itemView.getTag();
    }
    if (appInfo == null) {
      return;
    }
    final View view = findViewByTag(appInfo);
    if (view instanceof AllAppsFolderIcon) {
      final AppInfo folderItem = appInfo;
      final AllAppsFolderIcon folderIcon = (AllAppsFolderIcon) view;
      folderIcon.mFolder.setFocusIcon(folderItem);
      AbstractFolder.OnFinishFolderOpenListener listener =
              new AbstractFolder.OnFinishFolderOpenListener() {
                  @Override
                  public void onFinishFolderOpen() {
                      if (folderItem != null) {
                        View v = itemView;
                        if (v == null) {
                          v = folderIcon.getItemView(folderItem);
                        }
                        if (v != null) {
                          ItemMover.flashItem(launcher, v, null);
                          folderIcon.mFolder.
                                  setOnFinishFolderOpenListener(null);
                        }
                      }
                  }
              };
      folderIcon.mFolder.setOnFinishFolderOpenListener(listener);
      openFolder(folderIcon);
    } else {
      ItemMover.flashItem(launcher, itemView, null);
    }
  }
  
  @Override
  public int getSelectedCount() {
    return selection.size();
  }
  
  /**
   * Deselects the app. Items whose container is -200, the value populatePage uses for its cells,
   * need no folder update. Otherwise the owning folder is found, and its selection mark is removed
   * once none of its apps stay selected.
   */
  @Override
  public void selectItem(View itemView, AppInfo info) {
    if (itemView != null && info == null) {
      info = (AppInfo) itemView.getTag();
    }
    ItemMover.deselect(launcher, itemView, info, selection);
    int itemsCount = 0;
    if (info.container != -200) {
      FolderInfo folderInfo = findFolderById(info.container);
      View folderEntity = findViewByTag(folderInfo);
      if (folderInfo != null && folderEntity != null) {
        itemsCount = ItemMover.countSelected(folderInfo.contents, selection);
        if (itemsCount == 0) {
          ItemMover.unmarkFolder(folderEntity, folderInfo);
        }
      }
    }
  }
  
  /**
   * Handles an app tapped in the tray. It first records the tray view's bounds in drag-layer
   * coordinates, left empty when the view or its rect is unavailable.
   */
  @Override
  public void dropFromTray(TrayLayout tray, AppInfo outside) {
    dropSourceView = null;
    dropBounds.setEmpty();
    dropSourceView = tray.findViewWithTag(outside);
    if (dropSourceView != null) {
      View root = launcher.getDragLayer();
      if (!launcher.getDragLayer().getViewRect(dropSourceView, dropBounds)) {
        dropBounds.setEmpty();
      }
    }
    
    // If the app shows as an icon or inside a folder, a click replays the normal toggle in
    // onClick. If its folder shows no item view, a selected app is deselected directly. With no
    // view at all, it is dropped from the selection and the tray here.
    final View view = findViewByTag(outside);
    if (view instanceof AllAppsFolderIcon) {
      final AllAppsFolderIcon folderIcon = (AllAppsFolderIcon) view;
      View v = folderIcon.getItemView(outside);
      if (v != null) {
        v.performClick();
        return;
      }
      if (selection.indexOf(outside) != -1) {
        selectItem(view, outside);
      }
    } else if (view instanceof PagedViewIcon) {
      // When it's a simple app icon.
      view.performClick();
    } else {
      int index = selection.indexOf(outside);
      if (index != -1) {
        selection.remove(index);
        tray.removeItem(outside);
      }
    }
  }
  
  /**
   * The count is read and the selection cleared before removal, so removeApplications skips its
   * own selection pass. The tray is then emptied and the count reported as going to 0.
   */
  @Override
  public void removeSelectedItems() {
    final int count = getSelectedCount();
    List<AppInfo> itemsToRemove = selection.getSelectedApps();
    selection.clear();
    removeItems(itemsToRemove);
    launcher.getTrayLayout().removeAllItems();
    ItemMover.updateSelectionCount(launcher.getSelectionBar(), count, selection.size(), true);
  }
  
  /**
   * Takes the apps out of the grid, writes the re-sorted items to the database, adds the apps to
   * the home screen and rebuilds the pages.
   */
  private void removeItems(List<AppInfo> itemsToRemove) {
    ArrayList<AppInfo> list = new ArrayList<AppInfo>(itemsToRemove);
    removeApplications(list);
    sortItems(items);
    LauncherModel.updateItemsInDatabase(getContext(), items);
    AppUtils.addAppsToHome(itemsToRemove, launcher);
    updatePageCount();
    invalidatePageData();
  }

  @Override
  public void createFolder(List<AppInfo> items, CharSequence label) {
  }
  
  @Override
  public void addFolder(FolderInfo folderInfo) {
  }

  /**
   * The animation is consumed by the next populatePage of the current page.
   */
  @Override
  public void setPageLayoutListener(PageAnimations pageAnimations) {
    this.pageAnimations = pageAnimations;
  }
}
