/*
 * Shows a paged grid in the app drawer, holding either app and folder icons or widget and shortcut
 * previews, and lets the user rearrange the apps in edit mode. The apps and folders lists feed the
 * AppsDataWithEmptyCell holder (syncAppsAndFoldersToData), which gives every item a 1-based page
 * and a packed cell; edits change the holder and are copied back to the lists and the database.
 * Pages are built lazily: onMeasure marks the data ready once there is content, onLayoutChanged
 * sizes the grid, and syncPages/syncPageItems build the pages, apps pages through the subclass and
 * widget pages with background preview loads. In move mode a separate DragController routes drags
 * here: onDragOver picks a target cell and arms alarms that reorder or form folders, and onDrop
 * commits the change. The TrayActionLock keeps refreshes and drops from overlapping; launcher must
 * be set through setup before clicks, drags or layout reach this view.
 */
package com.cysanix.launcher;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.allapps.AllAppsFolder;
import com.cysanix.launcher.allapps.AllAppsFolderIcon;
import com.cysanix.launcher.allapps.AppsCapabilities;
import com.cysanix.launcher.allapps.AppsFullFolderContainer;
import com.cysanix.launcher.allapps.PageAnimator;
import com.cysanix.launcher.allapps.TrayActionLock;
import com.cysanix.launcher.allapps.TrayModeProvider;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.CfwLog;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * A {@link PagedView} which renders a grid in each page, containing either the list of
 * applications or the list of widgets.
 */
public abstract class AppsCustomizePagedView
        extends PagedViewWithDraggableItems
        implements View.OnClickListener, View.OnKeyListener, PagedViewIcon.IconPressedListener,
        PagedViewWidget.ShortPressListener, DropTarget, DropTarget2, TrayModeProvider, AppsCapabilities,
        InsetsAwareContent, PreviewCallback, DragController.DragListener, DragScroller {

    // Previews & outlines
    public static final int DRAG_BITMAP_PADDING = 2;

    private static float dragSlopeThreshold = 6500f;
    private static float scrollSpeedFactor = 0.74f;
    private static float flingFactor = 0.65f;
    private static float pageIndicatorSize = 22f;

    /**
     * Passed to createDataHolder, which builds the same AppsDataWithEmptyCell whatever the value.
     */
    static boolean debugEnabled = true;

    // Widget bind states of the widget that is being prepared for a drag
    private static final int WIDGET_BIND_STATE_IDLE = -1;
    /**
     * The state moves BINDING, then BOUND, then ATTACHED as the tasks posted by
     * setupWidgetPreviewDrag run; clearWidgetPreviewState undoes whatever stage was reached and
     * goes back to IDLE.
     */
    private static final int WIDGET_BIND_STATE_BINDING = 0;
    private static final int WIDGET_BIND_STATE_BOUND = 1;
    private static final int WIDGET_BIND_STATE_ATTACHED = 2;

    /**
     * Set in setup(); click, drag, layout and tab-host code all dereference it, so setup must run
     * before the view is used.
     */
    protected Launcher launcher;
    /**
     * The controller drags currently go through; setMoveMode switches it between
     * normalDragController and editDragController.
     */
    private DragController dragController;
    /**
     * Icon last reported through iconPressed; onClick locks its pressed look while an app starts,
     * and resetDrawableState clears it.
     */
    private PagedViewIcon pressedIcon;
    /**
     * Set the first time computeInitialDragPosition runs with data ready, so the estimate is made
     * only once.
     */
    private boolean positionEstimated;

    // Appearance
    private int pageContentWidth;
    /**
     * With the width, the measured size minus this view's padding, set in onLayoutChanged and used
     * for every page's measure specs and the widget cell sizes.
     */
    private int pageContentHeight;

    // various states that are used to help make decisions while items are being dragged around
    private ItemInfo dragInfo;
    /**
     * Set by every drag step that changes the layout and cleared when an edit drag starts;
     * dropIntoCell uses it to choose between a cheap resync of the current page and a full
     * invalidation.
     */
    private boolean layoutChanged;
    /**
     * True after onDragExit until the next onDragEnter; onEnterScrollArea ignores the edges while
     * it is set.
     */
    private boolean dragExited;
    /**
     * The icon view taken off its page by startEditDrag; a failed drop puts it back in
     * onDropCompleted and a successful one re-adds it in dropIntoCell.
     */
    private View dragView;
    /**
     * The app or folder view under the drag centre, as found by onDragOver; dropOnFolderIcon reads
     * its tag and calls it.
     */
    private View dropTargetView;
    /**
     * onDragOver keeps the current and previous over-folder and over-app flags so it re-arms
     * alarms only on a change; the two current flags are never both true (it throws if they are).
     */
    private boolean overFolderIcon;
    private boolean overAppTarget;
    private boolean prevOverAppTarget;
    private boolean prevOverFolder;
    /**
     * The view last hovered; a folder icon here was sent onDragEnter and gets onDragExit when the
     * hover moves on or the drag leaves.
     */
    private View lastHoverView;

    // Relating to click and long press interaction
    private Toast widgetHintToast;

    /**
     * True from onLauncherTransitionPrepare to onLauncherTransitionEnd; meanwhile finished preview
     * requests go to previewTasks and widget page loads to deferredRunnables.
     */
    private boolean transitioning;
    /**
     * While bulk binding, updatePageCountsAndInvalidateData only sets pendingPageUpdate, and
     * setBulkBind(false) runs the held update once.
     */
    private boolean bulkBind;
    private boolean pendingPageUpdate;
    /**
     * Receives edit-mode taps from tapClickListener; while null, those taps do nothing.
     */
    private AppsUserActionListener userActionListener;
    private DragController editDragController;
    private DragController normalDragController;
    private int scrollDirection;
    /**
     * Made once in setup; screenScrolled and setTransitionEffect call it, so it must exist before
     * the pages scroll.
     */
    private PageEffectController transitionEffect;
    /**
     * Page counts set by the subclass's updatePageCounts and, in edit mode, from appsData;
     * syncPages builds this many pages for the current content type.
     */
    protected int numAppsPages;
    protected int numWidgetPages;
    /**
     * Built on first use by getWidgetPreviewLoader; read that getter rather than the field.
     */
    WidgetPreviewLoader widgetPreviewLoader;
    protected PageAnimator iconAnimations;

    private ContentType contentType = ContentType.Applications;

    // Save and Restore
    private int savedPage = -1;
    /** The first and the last visible page, as getVisiblePages gives them. */
    private final int[] visiblePageRange = new int[2];

    Workspace.PageScaleInterpolator pageScale = new Workspace.PageScaleInterpolator(0.5f);
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(0.9f);
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(4f);

    /**
     * Posted by setupWidgetPreviewDrag and cancelled with removeCallbacks in
     * clearWidgetPreviewState; pendingWidgetId is -1 while no widget id is allocated.
     */
    private Runnable widgetBindTask = null;
    private Runnable widgetAllocTask = null;
    int widgetBindState = WIDGET_BIND_STATE_IDLE;
    int pendingWidgetId = -1;
    AppWidgetItemInfo pendingWidgetItem = null;
    /**
     * While true, cleanUpShortPress keeps the preview state; onDropCompleted and
     * onFlingToDeleteCompleted reset it to false.
     */
    private boolean flingToDeleteActive = false;

    /**
     * Preview results held back during a launcher transition and applied in
     * onLauncherTransitionEnd.
     */
    private ArrayList<PreviewRequest> previewTasks = new ArrayList<PreviewRequest>();
    /**
     * Widget page loads (the layout listeners of syncWidgetPageItems) held during a transition and
     * run at its end.
     */
    private ArrayList<Runnable> deferredRunnables = new ArrayList<Runnable>();

    /**
     * Shared buffer: getDefaultOptionsForWidget fills it with size ranges (left and top the
     * minimum width and height, right and bottom the maximum), and onDragOver uses left and top as
     * the drag centre in page coordinates.
     */
    protected Rect dragRect = new Rect();
    BitmapCreator pageA = new BitmapCreator();
    ThreadLocalPaint pageB = new ThreadLocalPaint();
    CanvasCreator pageSlotA = new CanvasCreator();
    CanvasCreator pageSlotB = new CanvasCreator();
    ThreadLocalRect pageStateA = new ThreadLocalRect();
    ThreadLocalRect pageStateB = new ThreadLocalRect();
    ThreadLocalPaint pageSlotC = new ThreadLocalPaint();

    /**
     * moveMode also counts as delete mode (see isDeleteMode); the edit-mode change handlers react
     * only when the combined isEditMode value flips.
     */
    private boolean moveMode = false;
    /**
     * Move mode entered on behalf of the full-folder container; the next drop that completes turns
     * move mode off again.
     */
    private boolean moveModeByFullFolder = false;
    private boolean deleteMode = false;
    private boolean folderAddMode = false;
    /**
     * True while the delayed steps of a folder drop run (about 860 ms); read through
     * isDropingAppEditMode.
     */
    private boolean droppingAppEdit = false;

    /**
     * Output buffer for Folder.computeDragCenter in onDragOver.
     */
    private float[] dragVisualCenter = new float[2];
    private Rect dragRegion = new Rect();
    /**
     * Current mode for setDragMode, which runs its cleanup only when the value changes; onDragOver
     * assigns 3 directly.
     */
    private int dragMode = 0;
    private Bitmap dragBitmap = null;
    /**
     * Reset to -1 by cleanupReorder.
     */
    private int dragScreen = -1;
    private int dragCell = -1;

    /**
     * Click handler for icons in edit mode: apps and shortcuts go to the user action listener, and
     * the recent-app folder only shows a toast for the current mode.
     */
    protected View.OnClickListener tapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Without a listener every branch is skipped, so edit-mode taps do nothing.
            if (userActionListener != null) {
                if (view.getTag() instanceof AppInfo) {
                    performTapAction(view, new Runnable() {
                        @Override
                        public void run() {
                            userActionListener.selectAppToTray(view, (AppInfo) view.getTag());
                        }
                    });
                } else if (view.getTag() instanceof ShortcutInfo) {
                    // The listener takes an AppInfo, so a shortcut is copied field by field into a
                    // new one, with the icon read through iconCache.
                    final ShortcutInfo info = (ShortcutInfo) view.getTag();
                    final AppInfo shortcut = new AppInfo();
                    shortcut.id = info.id;
                    shortcut.cellX = info.cellX;
                    shortcut.cellY = info.cellY;
                    shortcut.componentName = info.intent.getComponent();
                    shortcut.container = info.container;
                    shortcut.firstInstallTime = info.firstInstallTime;
                    shortcut.flags = info.flags;
                    shortcut.iconBitmap = info.getIcon(iconCache);
                    shortcut.intent = info.intent;
                    shortcut.itemType = info.itemType;
                    shortcut.title = info.title;
                    performTapAction(view, new Runnable() {
                        @Override
                        public void run() {
                            userActionListener.selectAppToTray(view, shortcut);
                        }
                    });
                } else if (view.getTag() instanceof FolderInfo && CategoryDatabase.CATEGORY_ID_RECENTAPP == ((FolderInfo) view.getTag()).categoryId) {
                    // A recent-app folder tap is logged to both trackers before the mode toast.
                    AppEventTracker.logEvent(getContext(), "Recent App Folder Click");
                    EventTracker.sendEvent(getContext(), "Recent App Folder Click");

                    if (isDeleteMode()) {
                        Toast.makeText(launcher, getResources().getString(R.string.category_autofolder_notify), Toast.LENGTH_SHORT).show();
                    } else if (isMoveMode()) {
                        Toast.makeText(launcher, getResources().getString(R.string.category_autofolder_move_notify), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Callbacks from an opened AllAppsFolder: adding opens the app picker; deleting removes the
     * folder contents from the database and, in move mode, runs beginEditLayout again so the
     * trailing empty page comes back.
     */
    protected AllAppsFolder.UserActionListener folderListener = new AllAppsFolder.UserActionListener() {
        @Override
        public void addAppToFolder(FolderInfo info) {
            launcher.openFolderAppPicker(info);
        }

        @Override
        public void deleteFolder(FolderInfo info) {
            layoutChanged = true;
            LauncherModel.deleteFolderContentsFromDatabase(getContext(), info);
            if (isMoveMode()) {
                beginEditLayout();
            }
        }
    };

    /**
     * Drag positions use 1-based pages: originalCellPos is where the drag started, draggedCellPos
     * where the gap now is (realTimeReorder moves it), lastDragCellPos the previous target seen by
     * onDragOver, and targetCellPos the current target.
     */
    private CellPos originalCellPos = new CellPos();    // valid only when dragging
    private CellPos draggedCellPos = new CellPos();     // valid only when dragging
    private CellPos lastDragCellPos = new CellPos();    // valid only when dragging
    private AlarmTimer reorderAlarm = new AlarmTimer(); // valid only when dragging
    private AppsCustomizeCellLayout currentDropLayout = null; // valid only when dragging
    private boolean scrollingToEdge = false;
    /**
     * Receives the nearest cell from findNearestArea in onDragOver.
     */
    protected final int[] cellXYBuffer = new int[2];
    private CellPos targetCellPos = new CellPos();

    /**
     * Fractions handed to hitTestCell to split a cell into left, centre and right parts; column 0
     * and the last column use their own bounds.
     */
    private final float[] defaultPartBounds = new float[]{0.25f, 0.75f};
    private final float[] leftEdgePartBounds = new float[]{0.5f, 0.95f};
    private final float[] rightEdgePartBounds = new float[]{0.25f, 1.0f};

    /**
     * Despite the name, onDragOver arms this with reorderAlarmListener; folderAcceptAlarm fires
     * FolderAcceptAlarm to show the folder ring.
     */
    private AlarmTimer folderAlarm = new AlarmTimer();
    private AlarmTimer folderAcceptAlarm = new AlarmTimer();

    /**
     * Fires 150 ms after the drag settles on a cell outside a centre hit: it shifts the icons to
     * open a gap at targetCellPos and moves dragInfo's entry there in the holder.
     */
    AlarmListener reorderAlarmListener = new AlarmListener() {
        @Override
        public void onAlarm(AlarmTimer alarm) {
            // getItem gives null past the end of the page list, which counts as not being the
            // recent-app folder.
            ItemInfo tmpOverThisView = appsData.getItem(targetCellPos.page, targetCellPos.x, targetCellPos.y);
            // the category folder (id 101) keeps its cell, so no reorder over it
            if (tmpOverThisView == null || !(tmpOverThisView instanceof FolderInfo) || ((FolderInfo) tmpOverThisView).categoryId != CategoryDatabase.CATEGORY_ID_RECENTAPP) {
                // realTimeReorder updates draggedCellPos and targetCellPos in place, so the gap
                // follows the drag.
                appsData.realTimeReorder(originalCellPos, draggedCellPos, targetCellPos);
                if (dragInfo != null) {
                    appsData.removeItem(dragInfo);
                    appsData.insertItem(targetCellPos, dragInfo);
                }
            }
        }
    };

    /**
     * Cleared by clearDropTarget, which sends it onDragExit first.
     */
    private FolderIcon folderDropTarget = null;
    /**
     * Ring animator made on first use by FolderAcceptAlarm and reused; cancelFolderAccept sends it
     * to its natural state and drops it.
     */
    private FolderIcon.FolderRingAnimator folderAccept = null;
    /**
     * Filled by computeDragOffset when onDragOver arms a reorder.
     */
    private float[] dragOffset = new float[2];
    private BlurHelper dragStateHelper = new BlurHelper();
    private final Rect tempRect = new Rect();
    private ArrayList<View> tempViews = new ArrayList<View>();
    private AlarmTimer pageAlarm = new AlarmTimer();

    /**
     * Handler for the delete badge on icons: takes the component and flags of an AppInfo or
     * ShortcutInfo tag; any other tag passes null and -1 to the uninstall activity.
     */
    private View.OnClickListener uninstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ComponentName componentName = null;
            int flags = -1;
            if (view.getTag() instanceof AppInfo) {
                AppInfo info = (AppInfo) view.getTag();
                componentName = info.getIntent().getComponent();
                flags = info.flags;
            } else if (view.getTag() instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) view.getTag();
                componentName = info.getIntent().getComponent();
                flags = info.flags;
            }
            launcher.startApplicationUninstallActivity(componentName, flags);
        }
    };

    // Refs
    protected final LayoutInflater layoutInflater;
    private final PackageManager packageManager;

    // Content
    protected ArrayList<AppInfo> apps;
    protected ArrayList<FolderInfo> folders;
    protected ArrayList<Object> widgets;
    /**
     * The single layout holder; the methods that change the app lists synchronize on it.
     */
    protected AppsDataWithEmptyCell appsData;

    protected IconCache iconCache;
    private Canvas canvas;
    /**
     * Background preview loads in flight; prepareLoadWidgetPreviewsTask prunes it to pages near
     * the current one and clearPendingWidgetLoads cancels all of it.
     */
    ArrayList<WidgetPreviewLoadTask> previewTaskList;
    /**
     * Also the vertical gap between widget cells, while cellGapX is the horizontal gap; both equal
     * the device edge margin.
     */
    private int edgeMargin;
    private int cellGapX;
    /**
     * Widget grid size from the styled attributes; the apps grid (appsCellCountX/Y) is separate
     * and comes from Launcher.
     */
    protected int cellCountX;
    protected int cellCountY;
    /**
     * Cell whose screen position computeInitialDragPosition estimates.
     */
    private int dragCellX;
    private int dragCellY;
    /**
     * Off-screen layout used only for measuring, estimating cell positions and sizing widget
     * previews; it is never added as a page.
     */
    private PagedViewCellLayout measureLayout;
    /**
     * Copied from Launcher's static grid size in onLayoutChanged; until then they are 0, and the
     * holder methods that need them skip their work or throw.
     */
    protected int appsCellCountX;
    private EditModeHost.EditModeListener editModeListener;
    protected int appsCellCountY;

    /**
     * Content lists start empty. Pages are not built here but on the first measure that has
     * content. The pages beside the shown one don't fade.
     */
    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        // Content lists and holder are made first, then the attributes are read.
        super(context, attrs);
        layoutInflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        apps = new ArrayList<AppInfo>();
        folders = new ArrayList<FolderInfo>();
        widgets = new ArrayList<Object>();
        appsData = createDataHolder(debugEnabled);
        iconCache = LauncherApp.getInstance().getIconCache();
        canvas = new Canvas();
        previewTaskList = new ArrayList<WidgetPreviewLoadTask>();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppsCustomizePagedView, 0, 0);

        edgeMargin = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().edgeMarginPx;
        cellGapX = edgeMargin;

        // With the attributes absent, the widget grid is 2 by 2 and the estimated drag cell is (0,
        // 0).
        cellCountX = a.getInt(4, 2);
        cellCountY = a.getInt(5, 2);
        dragCellX = a.getInt(6, 0);
        dragCellY = a.getInt(7, 0);

        // Recycled only after all four attribute reads, as TypedArray values can't be read after
        // recycle.
        a.recycle();

        measureLayout = new PagedViewCellLayout(getContext());
        fadeInAdjacentScreens = false;

        // Only the default AUTO setting is raised to YES, so a value given in the layout is kept.
        if (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * The slope threshold is a config integer in hundredths: a value of 65 becomes 0.65.
     */
    @Override
    protected void init() {
        super.init();
        centerPagesVertically = false;
        int slopeTreshold = getContext().getResources().getInteger(R.integer.config_appsCustomizeDragSlopeThreshold);
        setDragSlopeThreshold(slopeTreshold / 100f);
    }

    /**
     * Horizontal padding is one device edge margin and vertical padding two: a 16 px margin gives
     * 16, 32, 16, 32.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        DeviceProfile deviceProfile = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        setPadding(deviceProfile.edgeMarginPx, 2 * deviceProfile.edgeMarginPx, deviceProfile.edgeMarginPx, 2 * deviceProfile.edgeMarginPx);
    }

    /**
     * Sets the bottom padding used for page layouts; it is read in onLayoutChanged, setupPage and
     * syncWidgetPageItems, so it takes effect on the next page build.
     */
    void setWidgetsPageIndicatorPadding(int padding) {
        pageLayoutPaddingBottom = padding;
    }

    WidgetPreviewLoader getWidgetPreviewLoader() {
        if (widgetPreviewLoader == null) {
            widgetPreviewLoader = new WidgetPreviewLoader(launcher);
        }
        return widgetPreviewLoader;
    }

    /**
     * Getters and setters.
     */
    protected int getMiddleComponentIndexOnCurrentPage() {
        int i = -1;
        if (getPageCount() > 0) {
            int currentPage = getCurrentPage();
            if (contentType == ContentType.Applications) {
                AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(currentPage);
                ShortcutAndWidgetContainer widgetsContainer = layout.getShortcutsAndWidgets();
                int numItemsPerPage = appsCellCountX * appsCellCountY;
                int numItemOnPage = widgetsContainer.getChildCount();
                i = (numItemOnPage > 0) ? (currentPage * numItemsPerPage) + (numItemOnPage / 2) : -1;
            } else if (contentType == ContentType.Widgets) {
                int appsOnPages = apps.size();
                PagedViewGridLayout layout = (PagedViewGridLayout) getPageAt(currentPage);
                int numItemsPerPage = cellCountX * cellCountY;
                int numItemOnPage = layout.getChildCount();
                i = (numItemOnPage > 0) ? (currentPage * numItemsPerPage) + appsOnPages + (numItemOnPage / 2) : -1;
            } else {
                throw new RuntimeException("Invalid ContentType");
            }
        }
        return i;
    }

    /**
     * The first call takes the current page; later calls return it until onPageEndMoving or reset
     * sets it back to -1.
     */
    int getSaveInstanceStateIndex() {
        if (savedPage == -1) {
            savedPage = getCurrentPage();
        }
        return savedPage;
    }

    /**
     * Inverse of the index scheme above: negative gives 0, indexes below apps.size() use the apps
     * grid and the rest the widget grid. With 30 apps and a 4 by 5 grid, 25 gives page 1; with 2
     * by 2 widgets, 35 gives (35 - 30) / 4 = 1.
     */
    int getPageForItemIndex(int i) {
        int pageNum;
        if (i < 0) {
            pageNum = 0;
        } else if (i < apps.size()) {
            // Items at the front are apps
            int numAppsPerPage = appsCellCountX * appsCellCountY;
            pageNum = i / numAppsPerPage;
        } else {
            // Items at the back are widgets
            int numWidgetsPerPage = cellCountX * cellCountY;
            pageNum = (i - apps.size()) / numWidgetsPerPage;
        }
        return pageNum;
    }

    /**
     * Negative pages are ignored, so only a real page replaces the saved one.
     */
    void setSaveInstanceStatePage(int page) {
        if (page >= 0) {
            savedPage = page;
        }
    }

    /**
     * Runs from onMeasure when the data first becomes ready: it copies the apps grid size, lays
     * the items into cells, counts pages, sizes the page content and builds the pages.
     */
    protected void onLayoutChanged(int w, int h) {
        DeviceProfile deviceProfile = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        measureLayout.setPadding(pageLayoutPaddingLeft, pageLayoutPaddingTop, pageLayoutPaddingRight, pageLayoutPaddingBottom);
        appsCellCountX = Launcher.appsCellCountX;
        appsCellCountY = Launcher.appsCellCountY;
        // The items get their cells now that the grid size is known (the data waited for it).
        syncAppsAndFoldersToData();
        updatePageCounts();
        pageContentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        pageContentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = MeasureSpec.makeMeasureSpec(pageContentWidth, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(pageContentHeight, MeasureSpec.AT_MOST);
        // The measure layout is measured with AT_MOST specs so estimateCellPosition has its real
        // size.
        measureLayout.measure(widthSpec, heightSpec);

        // While the tab host (or the generation-A host the pages sit in) is mid-transition, the
        // page position is reset and the drag position estimate is skipped.
        AppsCustomizeTabHost tabHost = getTabHost();
        // With a tab host its transition state is asked; otherwise the launcher's all-apps host
        // is.
        boolean resetPos = tabHost != null ? tabHost.isInTransition() : launcher.getAllAppsHost().isTransitioning();
        // savedPage -1 means nothing saved, so max(0, ...) starts at page 0; resetPos is passed on
        // as the reset flag.
        invalidatePageData(Math.max(0, savedPage), resetPos);

        if (!resetPos) {
            // Posted so the estimate runs after this layout pass, once the view has its place in
            // the drag layer.
            post(new Runnable() {
                @Override
                public void run() {
                    computeInitialDragPosition();
                }
            });
        }
    }

    /**
     * Estimates where cell (dragCellX, dragCellY) sits in drag-layer coordinates: the measure
     * layout's cell position shifted by the centring offset and this view's location, minus the
     * drag layer's top padding.
     */
    void computeInitialDragPosition() {
        if (!positionEstimated && isDataReady()) {
            positionEstimated = true;

            int[] loc = new int[2];
            int[] estimatedDragViewPos = measureLayout.estimateCellPosition(dragCellX, dragCellY);
            if (launcher != null) {
                launcher.getDragLayer().getLocationInDragLayer(this, loc);
                // Centring offset: with a 1080 px view, a 1000 px measure layout and loc x 0, 40
                // px is added.
                estimatedDragViewPos[0] += (getMeasuredWidth() - measureLayout.getMeasuredWidth()) / 2 + loc[0];
                estimatedDragViewPos[1] += loc[1] - launcher.getDragLayer().getPaddingTop();
            }
        }
    }

    /**
     * The first measure that finds content (or finds all apps disabled) marks the data ready and
     * sets the measured size first, because onLayoutChanged reads getMeasuredWidth/Height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (!isDataReady() && (LauncherApp.isDisableAllApps() || !apps.isEmpty() || !folders.isEmpty())) {
            setDataIsReady();
            setMeasuredDimension(w, h);
            onLayoutChanged(w, h);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Rebuilds the widget list from the given providers and shortcuts, dropping providers that are
     * not allowed, that have a zero or negative minimum size, or whose smallest span does not fit
     * the device grid. A null or empty list returns early and leaves the old list in place.
     */
    public void onPackagesUpdated(ArrayList<Object> widgetsAndShortcuts) {
        if (widgetsAndShortcuts == null || widgetsAndShortcuts.isEmpty()) {
            LauncherLog.w("AppsCustomizePagedView", "Given Widget Shortcut list is null or empty: " + (widgetsAndShortcuts != null ? widgetsAndShortcuts.size() : -1) + ". Returning...");
            return;
        }
        LauncherApp app = LauncherApp.getInstance();
        DeviceProfile deviceProfile = app.getDynamicGrid().getDeviceProfile();
        widgets.clear();

        for (Object widgetsOrShortcut : widgetsAndShortcuts) {
            if (widgetsOrShortcut instanceof AppWidgetProviderInfo) {
                AppWidgetProviderInfo widget = (AppWidgetProviderInfo) widgetsOrShortcut;
                if (!app.isAllowedWidgetProvider(widget.provider)) {
                    continue;
                }
                // The label is trimmed on the given provider info object itself.
                widget.label = widget.label.trim();
                if (widget.minWidth <= 0 || widget.minHeight <= 0) {
                    LauncherLog.e("AppsCustomizePagedView", "Widget " + widget.provider + " has invalid dimensions (" + widget.minWidth + ", " + widget.minHeight + ")");
                    continue;
                }
                int[] cells = Launcher.getSpanForWidget(launcher, widget);
                int[] cellsMin = Launcher.getMinSpanForWidget(launcher, widget);
                // The smaller of span and minimum span decides the fit: span 4x2 with minimum 3x1
                // gives 3x1, which fits a 4-column grid.
                int minSpanX = Math.min(cells[0], cellsMin[0]);
                int minSpanY = Math.min(cells[1], cellsMin[1]);
                if (minSpanX > (int) deviceProfile.numColumns || minSpanY > (int) deviceProfile.numRows) {
                    LauncherLog.e("AppsCustomizePagedView", "Widget " + widget.provider + " can not fit on this device " + "(" + widget.minWidth + ", " + widget.minHeight + ")");
                    continue;
                }
            }
            // Shortcut entries (non-provider objects) skip every check and are always kept.
            widgets.add(widgetsOrShortcut);
        }

        updatePageCountsAndInvalidateData();
    }

    /**
     * Turning bulk binding off runs the update that was held while it was on.
     */
    public void setBulkBind(boolean bulkBind) {
        if (bulkBind) {
            this.bulkBind = true;
        } else {
            this.bulkBind = false;
            if (pendingPageUpdate) {
                updatePageCountsAndInvalidateData();
            }
        }
    }

    /**
     * The refresh runs only if the tray lock is free; when another tray action holds it, the call
     * returns without doing anything and sets no pending flag.
     */
    public void updatePageCountsAndInvalidateData() {
        if (TrayActionLock.getInstance().tryAcquire()) {
            if (bulkBind) {
                pendingPageUpdate = true;
            } else {
                updatePageCounts();
                refreshPages();
                pendingPageUpdate = false;
            }
            TrayActionLock.getInstance().release();
        }
    }

    /**
     * Clicks in normal mode: an app icon starts its activity and records the launch, a widget
     * preview shows a hint and a small bounce, and a shortcut is passed to the launcher.
     */
    @Override
    public void onClick(View v) {
        // When we have exited all apps or are in transition, disregard clicks
        if (!launcher.isAllAppsVisible() || launcher.getWorkspace().isSwitchingState()) {
            return;
        }
        if (v instanceof PagedViewIcon) {
            // The icon's tag is taken to be an AppInfo.
            final AppInfo appInfo = (AppInfo) v.getTag();
            if (pressedIcon != null) {
                // The pressed icon keeps its pressed look while the activity starts.
                pressedIcon.lockDrawableState();
            }
            // Start the intent
            launcher.startActivitySafely(v, appInfo.intent, appInfo);
            launcher.getStats().recordLaunch(appInfo.intent);
        } else if (v instanceof PagedViewWidget) {
            // The previous hint is cancelled so repeated taps do not queue toasts.
            if (widgetHintToast != null) {
                widgetHintToast.cancel();
            }
            widgetHintToast = Toast.makeText(getContext(), R.string.long_press_widget_to_add, Toast.LENGTH_SHORT);
            widgetHintToast.show();

            // Animate some feedback to the click
            final float pressScale = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);
            final ImageView image = (ImageView) v.findViewById(R.id.widget_preview);

            AnimatorSet bounce = AnimatorFactory.createAnimatorSet();
            ValueAnimator tweenScale = AnimatorFactory.ofFloat(image, "translationY", pressScale);
            tweenScale.setDuration(125);
            ValueAnimator untweenScale = AnimatorFactory.ofFloat(image, "translationY", 0f);
            untweenScale.setDuration(100);
            bounce.play(tweenScale).before(untweenScale);
            bounce.setInterpolator(new AccelerateInterpolator());
            bounce.start();

        } else if (v instanceof BubbleTextView && v.getTag() instanceof ShortcutInfo) {
            launcher.onClick(v);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return KeyEventHandler.handleKeyEvent(v, keyCode, event);
    }

    /**
     * Empty override, so the superclass version is not run for these pages.
     */
    @Override
    protected void determineScrollingStart(MotionEvent ev) {
        // Do nothing
    }

    /**
     * The workspace is told about the item before the shared drag starts, with this view as source
     * and the current drag controller.
     */
    private void beginDragShared(View view) {
        launcher.getWorkspace().onDragStartedWithItem(view);
        launcher.getWorkspace().beginDragShared(view, this, dragController);
    }

    /**
     * Bundle of size options for binding a widget, or null below API 17. dragRect gets the size
     * ranges, and the widget's default padding is converted to dips and subtracted: 8 + 8 px of
     * padding at density 2 takes 8 dips off each bound.
     */
    Bundle getDefaultOptionsForWidget(Launcher launcher, AppWidgetItemInfo widgetInfo) {
        Bundle options = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AppWidgetResizeFrame.getWidgetSizeRanges(this.launcher, widgetInfo.spanX, widgetInfo.spanY, dragRect);
            Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(this.launcher, widgetInfo.componentName, null);

            // Account for the padding that is added to the widget, in dips
            float density = getResources().getDisplayMetrics().density;
            int xPaddingDips = (int) ((padding.left + padding.right) / density);
            int yPaddingDips = (int) ((padding.top + padding.bottom) / density);

            options = new Bundle();
            // dragRect left/top hold the minimum width/height and right/bottom the maximum.
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, dragRect.left - xPaddingDips);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, dragRect.top - yPaddingDips);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, dragRect.right - xPaddingDips);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, dragRect.bottom - yPaddingDips);
        }
        return options;
    }

    /**
     * Prepares a widget picked by short press: with a configure activity, the options are stored
     * for binding later; otherwise an id is allocated and bound, and a hidden host view is added
     * to the drag layer, in two tasks posted in that order.
     */
    private void setupWidgetPreviewDrag(final AppWidgetItemInfo info) {
        final AppWidgetProviderInfo providerInfo = info.providerInfo;
        final Bundle options = getDefaultOptionsForWidget(launcher, info);

        if (providerInfo.configure != null) {
            info.bindOptions = options;
        } else {
            // BINDING is set before posting, so a clear that comes before the tasks run still
            // removes them.
            widgetBindState = WIDGET_BIND_STATE_BINDING;
            widgetAllocTask = new Runnable() {
                @Override
                public void run() {
                    pendingWidgetId = launcher.getAppWidgetHost().allocateAppWidgetId();
                    // Null options means below API 17, where the bind takes no options.
                    if (options == null) {
                        if (AppWidgetManager.getInstance(launcher).bindAppWidgetIdIfAllowed(pendingWidgetId, info.componentName)) {
                            widgetBindState = WIDGET_BIND_STATE_BOUND;
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (AppWidgetManager.getInstance(launcher).bindAppWidgetIdIfAllowed(pendingWidgetId, info.componentName, options)) {
                            widgetBindState = WIDGET_BIND_STATE_BOUND;
                        }
                    } else if (AppWidgetManager.getInstance(launcher.getApplicationContext()).bindAppWidgetIdIfAllowed(pendingWidgetId, info.componentName)) {
                        widgetBindState = WIDGET_BIND_STATE_BOUND;
                    }
                }
            };
            post(widgetAllocTask);

            widgetBindTask = new Runnable() {
                @Override
                public void run() {
                    // If the bind was refused, the state stays BINDING and no view is made.
                    if (widgetBindState != WIDGET_BIND_STATE_BOUND) {
                        return;
                    }
                    // create the temporary target view here ..
                    AppWidgetHostView target = launcher.getAppWidgetHost().createView(getContext(), pendingWidgetId, providerInfo);
                    info.boundWidget = target;
                    widgetBindState = WIDGET_BIND_STATE_ATTACHED;
                    // The host view is invisible at (0, 0) in the drag layer with the workspace
                    // size estimate, so it is laid out before any drop uses it.
                    target.setVisibility(View.INVISIBLE);

                    int[] widgetSizes = launcher.getWorkspace().estimateItemSize(info.spanX, info.spanY, info, false);

                    DragLayer.DragLayerParams lp = new DragLayer.DragLayerParams(widgetSizes[0], widgetSizes[1]);
                    lp.y = 0;
                    lp.x = 0;
                    lp.customPosition = true;
                    target.setLayoutParams(lp);
                    launcher.getDragLayer().addView(target);
                }
            };
            post(widgetBindTask);
        }
    }

    /**
     * A new short press first clears the previous pending widget, then works on a copy of the tag
     * so the page's own item is not changed.
     */
    @Override
    public void onShortPress(View v) {
        if (pendingWidgetItem != null) {
            clearWidgetPreviewState(false);
        }
        AppWidgetItemInfo info = (AppWidgetItemInfo) v.getTag();
        pendingWidgetItem = new AppWidgetItemInfo(info);
        setupWidgetPreviewDrag(pendingWidgetItem);
    }

    /**
     * dropSeen true means a drop took the widget, so the allocated id and view are kept; otherwise
     * each bind stage reached is undone. Both paths end with the fields back at idle and the
     * short-press target reset.
     */
    private void clearWidgetPreviewState(boolean dropSeen) {
        if (!dropSeen) {
            // Kept because pendingWidgetItem is cleared before the ATTACHED branch reads
            // boundWidget.
            AppWidgetItemInfo infoClone = pendingWidgetItem;
            pendingWidgetItem = null;

            if (widgetBindState == WIDGET_BIND_STATE_BINDING) {
                // Both tasks are removed; if the alloc task already ran and the bind was refused,
                // its id is deleted below.
                removeCallbacks(widgetAllocTask);
                removeCallbacks(widgetBindTask);
                // The alloc task may have run and the bind been refused; its id is given back.
                if (pendingWidgetId != -1) {
                    launcher.getAppWidgetHost().deleteAppWidgetId(pendingWidgetId);
                }
            } else if (widgetBindState == WIDGET_BIND_STATE_BOUND) {
                if (pendingWidgetId != -1) {
                    launcher.getAppWidgetHost().deleteAppWidgetId(pendingWidgetId);
                }
                // Cancel the bind task
                removeCallbacks(widgetBindTask);
            } else if (widgetBindState == WIDGET_BIND_STATE_ATTACHED) {
                if (pendingWidgetId != -1) {
                    launcher.getAppWidgetHost().deleteAppWidgetId(pendingWidgetId);
                }
                // The host view added by the bind task is taken back out of the drag layer.
                AppWidgetHostView widget = infoClone.boundWidget;
                launcher.getDragLayer().removeView(widget);
            }
        }
        widgetBindState = WIDGET_BIND_STATE_IDLE;
        pendingWidgetId = -1;
        pendingWidgetItem = null;
        PagedViewWidget.resetShortPressTarget();
    }

    /**
     * During a fling to delete, the preview state is kept for onFlingToDeleteCompleted to clear.
     */
    @Override
    public void cleanUpShortPress(View v) {
        if (!flingToDeleteActive) {
            clearWidgetPreviewState(false);
        }
    }

    /**
     * After the superclass accepts the drag: in edit mode only move mode drags, through
     * startEditDrag, and delete or folder-add mode shows a toast and returns false. In normal mode
     * icons start a shared drag, and 150 ms later, if the drag is still on, the pressed look is
     * reset and spring-loaded mode begins.
     */
    @Override
    protected boolean beginDragging(View v) {
        CfwLog.e(String.format("%s", v));
        if (super.beginDragging(v)) {
            if (isEditMode()) {
                if (isMoveMode()) {
                    return startEditDrag(v);
                } else {
                    Toast.makeText(launcher, R.string.move_impossible_toast, Toast.LENGTH_LONG).show();
                }
            } else {
                if (v instanceof PagedViewIcon || v instanceof AllAppsFolderIcon || v instanceof BubbleTextView) {
                    beginDragShared(v);
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (launcher.getDragController().isDragging()) {
                            resetDrawableState();
                            launcher.enterSpringLoadedDragMode();
                        }
                    }
                }, 150);
                // Normal mode returns true even for view types that started no drag.
                return true;
            }
        }
        return false;
    }

    /**
     * A successful drop on the workspace, the delete target or a folder leaves the spring-loaded
     * mode as it is; any other end exits it. The screen orientation is unlocked either way.
     */
    private void endDragging(View target, boolean isFlingToDelete, boolean success) {
        if (!isFlingToDelete && success && (target == launcher.getWorkspace() || target instanceof DeleteDropTarget || target instanceof Folder)) {
            launcher.unlockScreenOrientation(false);
        } else {
            launcher.exitSpringLoadedDragMode();
            launcher.unlockScreenOrientation(false);
        }
    }

    /**
     * getChildAt(0) is the highest-numbered page, since indexToPage reverses the child order.
     */
    @Override
    public View getContent() {
        return (getChildCount() > 0 ? getChildAt(0) : null);
    }

    @Override
    public void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace) {
        transitioning = true;
        // Leaving for the workspace cancels the preview loads and empties their pages.
        if (toWorkspace) {
            clearPendingWidgetLoads();
        }
    }

    @Override
    public void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace) {
        // Do nothing
    }

    @Override
    public void onLauncherTransitionStep(Launcher l, float t) {
        // Do nothing
    }

    /**
     * Applies the previews and runs the page loads held during the transition, then empties both
     * lists; all children are drawn next frame only when the transition did not go to the
     * workspace.
     */
    @Override
    public void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {
        transitioning = false;
        for (PreviewRequest request : previewTasks) {
            applyPreviewPage(request, false);
        }
        previewTasks.clear();

        for (Runnable toRun : deferredRunnables) {
            toRun.run();
        }
        deferredRunnables.clear();

        forceDrawAllChildrenNextFrame = !toWorkspace;
    }

    /**
     * For a drag that ended here without a fling: on failure it shows the out-of-space message if
     * the workspace page has no room, and for an edit drag from this view puts the icon view back
     * at the gap and saves the order if it changed. Finally the widget preview state is cleared,
     * keeping a bound widget when the drop succeeded.
     */
    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        CfwLog.e(String.format("target=%s, d=%s, isFlingToDelete=%s, success=%s", target, d, isFlingToDelete, success));
        if (!isFlingToDelete) {
            endDragging(target, false, success);
            // The drop was unsuccessful
            if (!success) {
                boolean showOutOfSpaceMessage = false;
                if (target instanceof Workspace) {
                    int currentScreen = launcher.getCurrentWorkspaceScreen();
                    Workspace workspace = (Workspace) target;
                    CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
                    ItemInfo itemInfo = (ItemInfo) d.dragInfo;
                    if (layout != null) {
                        layout.calculateSpans(itemInfo);
                        // Out of space means the workspace page has no free span of the item's
                        // size.
                        showOutOfSpaceMessage = !layout.findCellForSpan(null, itemInfo.spanX, itemInfo.spanY);
                    }
                }
                if (showOutOfSpaceMessage) {
                    launcher.showOutOfSpaceMessage(false);
                }
                if (d.dragSource == this) {
                    if (dragView != null) {
                        folderAlarm.cancelAlarm();
                        final View dropParent = dragView;
                        final ItemInfo dropInfo = dragInfo;

                        // If the gap lies at or past the page's first empty cell, it moves back
                        // one cell so the view lands after the last icon: with 4 columns and 6
                        // icons the first empty cell is (2, 1), so a gap at (3, 2) becomes (1, 1).
                        // A full page gives null and the gap stays.
                        if (!draggedCellPos.isInvalid()) {
                            int fromPage = draggedCellPos.page;
                            CellPos viewPagerEndCellPos = appsData.getFirstEmptyCellPosOnPage(fromPage - 1);
                            if (viewPagerEndCellPos != null && draggedCellPos.compareToPos(viewPagerEndCellPos) >= 0) {
                                CellPos adjustedEnd = viewPagerEndCellPos;
                                if (viewPagerEndCellPos.x > 0 || viewPagerEndCellPos.y > 0) {
                                    adjustedEnd = CellPos.offset(viewPagerEndCellPos, -1, appsCellCountX, appsCellCountY);
                                }
                                draggedCellPos.set(adjustedEnd);
                            }

                            // draggedCellPos.page is 1-based, so one is taken off for getPageAt.
                            AppsCustomizeCellLayout toLayout = (AppsCustomizeCellLayout) getPageAt(draggedCellPos.page - 1);
                            toLayout.addViewToCellLayout(dropParent, -1, dropParent.getId(), new CellLayout.LayoutParams(draggedCellPos.x, draggedCellPos.y, 1, 1), true);
                            appsData.removeItem(dropInfo);
                            appsData.insertItem(draggedCellPos, dropInfo);
                            appsData.buildupTopLevelItemCellInfos();
                            // Only a moved item writes the database and posts a rebuild of the
                            // lists and pages.
                            boolean movedToDifferentPosition = !(originalCellPos.compareToPos(draggedCellPos) == 0 && getCurrentPage() == originalCellPos.page);
                            if (movedToDifferentPosition) {
                                LauncherModel.updateItemsInDatabase(getContext(), appsData.getItems());
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        syncDataToAppsAndFolders();
                                        updatePageCounts();
                                        invalidatePageData(-1, false);
                                    }
                                });
                            }
                        }
                    }
                    clearDragState();
                }
                // The drag view is removed at once rather than after an animation.
                d.deferDragViewCleanupPostAnimation = false;
            }
            clearWidgetPreviewState(success);
            flingToDeleteActive = false;
        }
    }

    /**
     * The fling always counts as a success for endDragging, and any pending widget is undone.
     */
    @Override
    public void onFlingToDeleteCompleted() {
        endDragging(null, true, true);
        clearWidgetPreviewState(false);
        flingToDeleteActive = false;
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return false;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    /**
     * Ratio of all-apps icon size to workspace icon size: 48 px and 60 px give 0.8.
     */
    @Override
    public float getIntrinsicIconScaleFactor() {
        DeviceProfile deviceProfile = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        return (float) deviceProfile.allAppsIconSizePx / deviceProfile.iconSizePx;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearPendingWidgetLoads();
    }

    /**
     * Every widget page is emptied and marked dirty so it is refilled the next time it is synced.
     */
    public void clearAllWidgetPages() {
        clearPendingWidgetLoads();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getPageAt(i);
            if (v instanceof PagedViewGridLayout) {
                ((PagedViewGridLayout) v).removeAllViewsOnPage();
                dirtyPageContent.set(i, true);
            }
        }
    }

    /**
     * Each load is cancelled without interrupting its thread, its page is emptied and marked dirty
     * so half-applied previews are loaded again, and the held previews and deferred loads are
     * dropped too.
     */
    protected void clearPendingWidgetLoads() {
        Iterator<WidgetPreviewLoadTask> iter = previewTaskList.iterator();
        while (iter.hasNext()) {
            WidgetPreviewLoadTask loadTask = iter.next();
            loadTask.cancel(false);
            iter.remove();
            dirtyPageContent.set(loadTask.page, true);
            View v = getPageAt(loadTask.page);
            if (v instanceof PagedViewGridLayout) {
                ((PagedViewGridLayout) v).removeAllViewsOnPage();
            }
        }
        previewTasks.clear();
        deferredRunnables.clear();
    }

    /**
     * Switching type starts at page 0; choosing Widgets again rebuilds the widget pages and stays
     * on the current page; choosing Applications again does nothing.
     */
    public void setContentType(ContentType type) {
        if (contentType != type || type == ContentType.Widgets) {
            int page = (contentType != type) ? 0 : getCurrentPage();
            contentType = type;
            invalidatePageData(page, true);
        }
    }

    public AppsCustomizePagedView.ContentType getContentType() {
        return contentType;
    }

    /**
     * The zoom container (AllAppsViewContainer) calls this when these pages are their own zoom view.
     * They never are: the container zooms only EditModeHost views, and these pages hold no zoomed
     * content (ContentType is Applications or Widgets; the generation-B tab host shows its own
     * section view). There is nothing to switch.
     */
    public void setContentType(boolean animate, int zoomContent) {
    }

    /** The close of that zoom (see setContentType(boolean, int)): nothing was switched. */
    public void closeZoomContent(boolean animate) {
    }

    /** Going to the workspace ends the transition at once: the work held back runs now. */
    public void cancelTransition() {
        onLauncherTransitionEnd(launcher, false, true);
    }

    /**
     * Only the holder is emptied; the apps and folders lists are kept, so the next
     * syncAppsAndFoldersToData refills it.
     */
    public void clearApps() {
        appsData.clear();
        invalidatePageData();
    }

    /** The drawer host's first-page animation runs on the next page these pages fill. */
    public void setPageLayoutListener(PageAnimations animations) {
        reserveIconAnimations(animations);
    }

    /**
     * Loads for pages in the scroll direction (from the current page on) get getPriority, the rest
     * 19, the lowest thread priority; when the next page equals the current one, every load gets
     * 19.
     */
    @Override
    protected void onPageAnimation(int from, int to, int getPageSize) {
        super.onPageAnimation(from, to, getPageSize);

        // Update the priorities of the entire queue, since the user may have
        // scrolled one or pages or to a completely different set of pages.
        for (WidgetPreviewLoadTask task : previewTaskList) {
            int page = task.page;
            if ((nextPage > currentPage && page >= currentPage) || (nextPage < currentPage && page <= currentPage)) {
                task.setThreadPriority(getPriority(page));
            } else {
                task.setThreadPriority(19);
            }
        }
    }

    /**
     * Sets the visibility of each direct child of the layout.
     */
    private void setVisibilityOnChildren(ViewGroup layout, int visibility) {
        final int pageChildCount = layout.getChildCount();
        for (int j = 0; j < pageChildCount; j++) {
            layout.getChildAt(j).setVisibility(visibility);
        }
    }

    /**
     * Sizes an apps page for the grid and centres its cells by adding the spare room to the
     * paddings, keeping an 8 dp gap. With a 1080 px view, a 1000 px page and density 3 the gap is
     * 24 px, so 56 px spare becomes 28 left and 28 right; an odd 57 gives 28 and 29.
     */
    private void setupPage(AppsCustomizeCellLayout layout) {
        layout.setGridSize(appsCellCountX, appsCellCountY);
        layout.setCellCount(appsCellCountX, appsCellCountY);
        // The children are hidden while measuring and shown again at the end.
        setVisibilityOnChildren(layout, View.GONE);
        int widthSpec = MeasureSpec.makeMeasureSpec(pageContentWidth, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(pageContentHeight, MeasureSpec.AT_MOST);
        layout.setMinimumWidth(getPageContentWidth());
        layout.measure(widthSpec, heightSpec);
        int l = pageLayoutPaddingLeft;
        int t = pageLayoutPaddingTop;
        int r = pageLayoutPaddingRight;
        int b = pageLayoutPaddingBottom;
        float density = getContext().getResources().getDisplayMetrics().density;
        int magicCellGap = (int) (4 * 2 * density);
        // center the page content by distributing the spare space to the paddings
        if (layout.getMeasuredWidth() < getMeasuredWidth() - magicCellGap) {
            int sizeGap = getMeasuredWidth() - layout.getMeasuredWidth() - magicCellGap;
            l += sizeGap / 2;
            r += sizeGap - sizeGap / 2;
        }
        if (layout.getMeasuredHeight() < getMeasuredHeight() - magicCellGap) {
            int sizeGap = getMeasuredHeight() - layout.getMeasuredHeight() - magicCellGap;
            t += sizeGap / 2;
            b += sizeGap - sizeGap / 2;
        }
        // The page is measured again only if centring changed a padding.
        if (l != pageLayoutPaddingLeft || t != pageLayoutPaddingTop || r != pageLayoutPaddingRight || b != pageLayoutPaddingBottom) {
            layout.setPadding(l, t, r, b);
            layout.measure(widthSpec, heightSpec);
        }
        setVisibilityOnChildren(layout, View.VISIBLE);
    }

    /**
     * Distance of a page from the target page, minus the distance of the closest pending load, so
     * the closest pending page gets 0. Target 3 with loads on pages 1 and 5 gives 0 for page 5 and
     * 1 for page 6; with no loads at all every page gets 0.
     */
    private int getWidgetPageLoadPriority(int page) {
        // If we are snapping to another page, use that index as the target page index
        int toPage = currentPage;
        if (nextPage > -1) {
            toPage = nextPage;
        }

        // We use the distance from the target page as an initial guess of priority, but if there
        // are no pages of higher priority than the page specified, then bump up the priority of
        // the specified page.
        int minPageDiff = Integer.MAX_VALUE;
        for (WidgetPreviewLoadTask task : previewTaskList) {
            minPageDiff = Math.min(minPageDiff, Math.abs(task.page - toPage));
        }

        int rawPageDiff = Math.abs(page - toPage);
        return rawPageDiff - Math.min(rawPageDiff, minPageDiff);
    }

    /**
     * A load for a page at value 0 gets priority 1; every other page gets 19.
     */
    private int getPriority(int page) {
        int pageDiff = getWidgetPageLoadPriority(page);
        return pageDiff > 0 ? (pageDiff <= 1 ? 19 : 19) : 1;
    }

    /**
     * 200 ms of delay per step of load priority: a value of 2 waits 400 ms before loading.
     */
    private int getSleepForPage(int page) {
        return Math.max(0, getWidgetPageLoadPriority(page) * 200);
    }

    /**
     * Starts a background preview load for one page after cancelling loads outside the pages kept
     * around the current one and re-ranking the rest. The background part waits, loads the
     * previews and cleans up if cancelled; the UI part drops the task from the list and applies
     * the previews unless it was cancelled.
     */
    private void prepareLoadWidgetPreviewsTask(int page, ArrayList<Object> items, int cellWidth, int cellHeight, int cellCountX) {
        // Prune all tasks that are no longer needed
        Iterator<WidgetPreviewLoadTask> iter = previewTaskList.iterator();
        while (iter.hasNext()) {
            WidgetPreviewLoadTask task = iter.next();
            int taskPage = task.page;
            if (taskPage >= getAssociatedLowerPageBound(currentPage) && taskPage <= getAssociatedUpperPageBound(currentPage)) {
                task.setThreadPriority(getPriority(taskPage));
            } else {
                task.cancel(false);
                iter.remove();
            }
        }

        // We introduce a slight delay to order the loading of side pages so that we don't thrash
        final int sleepMs = getSleepForPage(page);
        PreviewRequest request = new PreviewRequest(page, items, cellWidth, cellHeight, new PreviewCallback() {
            @Override
            public void run(WidgetPreviewLoadTask task, PreviewRequest data) {
                try {
                    try {
                        Thread.sleep(sleepMs);
                    } catch (Exception e) {
                        LauncherLog.e("AppsCustomizePagedView", e);
                    }
                    loadWidgetPreviewsInBackground(task, data);
                } finally {
                    // A cancelled load calls cleanup(true) on its data; applied data is cleaned
                    // with cleanup(false) in applyPreviewPage.
                    if (task.isCancelled()) {
                        data.cleanup(true);
                    }
                }
            }
        }, new PreviewCallback() {
            @Override
            public void run(WidgetPreviewLoadTask task, PreviewRequest data) {
                previewTaskList.remove(task);
                if (!task.isCancelled()) {
                    applyPreviewPage(data, false);
                }
            }
        }, getWidgetPreviewLoader());

        // Ensure that the task is appropriately prioritized and runs in parallel
        WidgetPreviewLoadTask task = new WidgetPreviewLoadTask(page, PreviewRequest.Type.LoadWidgetPreviewData);
        task.setThreadPriority(getPriority(page));
        // The thread pool executor lets loads for several pages run at the same time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PreviewRequest[]{request});
        previewTaskList.add(task);
    }

    /**
     * Widget pages have their grid set by their constructor, so here they are only measured.
     */
    private void setupPage(PagedViewGridLayout layout) {
        int widthSpec = MeasureSpec.makeMeasureSpec(pageContentWidth, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(pageContentHeight, MeasureSpec.AT_MOST);
        layout.setMinimumWidth(getPageContentWidth());
        layout.measure(widthSpec, heightSpec);
    }

    /**
     * Fills one widget page with preview cells and then loads the previews. The cell size is the
     * page content less paddings and gaps, split evenly: 1000 px wide with 20 px paddings each
     * side and one 16 px gap over 2 columns gives (1000 - 40 - 16) / 2 = 472 px.
     */
    public void syncWidgetPageItems(final int page, final boolean immediate) {
        int numItemsPerPage = cellCountX * cellCountY;

        // Calculate the dimensions of each cell we are giving to each widget
        final ArrayList<Object> items = new ArrayList<Object>();
        final int contentWidth = (pageContentWidth - pageLayoutPaddingLeft - pageLayoutPaddingRight - (cellCountX - 1) * cellGapX) / cellCountX;
        final int contentHeight = (pageContentHeight - pageLayoutPaddingTop - pageLayoutPaddingBottom - (cellCountY - 1) * edgeMargin) / cellCountY;

        // Prepare the set of widgets to load previews for in the background
        int offset = page * numItemsPerPage;
        // Items for this page are the slice page*N up to the next page or the list end: page 2 of
        // a 2 by 2 grid takes items 8 to 11.
        for (int i = offset; i < Math.min(offset + numItemsPerPage, widgets.size()); i++) {
            items.add(widgets.get(i));
        }

        // Prepare the set of widgets to load previews for in the background
        final PagedViewGridLayout layout = (PagedViewGridLayout) getPageAt(page);
        layout.setColumnCount(layout.getCellCountX());
        for (int i = 0; i < items.size(); i++) {
            Object rawInfo = items.get(i);
            PagedViewWidget widget = (PagedViewWidget) layoutInflater.inflate(R.layout.apps_customize_widget, layout, false);
            // Providers get a widget item with span and minimum span and a short-press listener;
            // shortcut entries get a shortcut item with their component.
            if (rawInfo instanceof AppWidgetProviderInfo) {
                // Fill in the widget information
                AppWidgetProviderInfo info = (AppWidgetProviderInfo) rawInfo;
                PendingItemInfo createItemInfo = new AppWidgetItemInfo(info, null, null);

                int[] spanXY = Launcher.getSpanForWidget(launcher, info);
                createItemInfo.spanX = spanXY[0];
                createItemInfo.spanY = spanXY[1];
                int[] minSpanXY = Launcher.getMinSpanForWidget(launcher, info);
                createItemInfo.minSpanX = minSpanXY[0];
                createItemInfo.minSpanY = minSpanXY[1];

                widget.setTag(createItemInfo);
                widget.setShortPressListener(this);
            } else if (rawInfo instanceof ResolveInfo) {
                // Fill in the shortcuts information
                ResolveInfo info = (ResolveInfo) rawInfo;
                PendingItemInfo createItemInfo = new PendingShortcutInfo(info.activityInfo);
                createItemInfo.itemType = 1;
                createItemInfo.componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                widget.setTag(createItemInfo);
            }
            widget.setOnClickListener(this);
            widget.setOnLongClickListener(this);
            widget.setOnTouchListener(this);
            widget.setOnKeyListener(this);

            // Layout each widget
            int ix = i % cellCountX;
            int iy = i / cellCountX;
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(iy, GridLayout.START), GridLayout.spec(ix, GridLayout.TOP));
            lp.width = contentWidth;
            lp.height = contentHeight;
            lp.setGravity(Gravity.TOP | Gravity.START);
            // Gaps are only added between cells, so the first row and column sit flush with the
            // padding.
            if (ix > 0) {
                lp.leftMargin = cellGapX;
            }
            if (iy > 0) {
                lp.topMargin = edgeMargin;
            }
            layout.addView(widget, lp);
        }

        // wait until a call on onLayout to start loading, because
        // PagedViewWidget.getPreviewSize() will return 0 if it hasn't been laid out
        // TODO: can we do a measure/layout immediately?
        layout.setOnLayoutListener(new Runnable() {
            @Override
            public void run() {
                // Load the widget previews
                int maxPreviewWidth = contentWidth;
                int maxPreviewHeight = contentHeight;
                // The first cell's preview size is used as the largest size for the whole page.
                if (layout.getChildCount() > 0) {
                    int[] maxSize = ((PagedViewWidget) layout.getChildAt(0)).getPreviewSize();
                    maxPreviewWidth = maxSize[0];
                    maxPreviewHeight = maxSize[1];
                }

                getWidgetPreviewLoader().setPreviewSize(maxPreviewWidth, maxPreviewHeight, measureLayout);
                // immediate loads and applies the previews on the calling thread; during a
                // transition this runnable is held and run again at its end; otherwise a
                // background load starts.
                if (immediate) {
                    PreviewRequest data = new PreviewRequest(page, items, maxPreviewWidth, maxPreviewHeight, null, null, getWidgetPreviewLoader());
                    loadWidgetPreviewsInBackground(null, data);
                    applyPreviewPage(data, immediate);
                } else if (transitioning) {
                    deferredRunnables.add(this);
                } else {
                    prepareLoadWidgetPreviewsTask(page, items, maxPreviewWidth, maxPreviewHeight, cellCountX);
                }
                // The listener is removed after its first run so each sync loads once.
                layout.setOnLayoutListener(null);
            }
        });
    }

    /**
     * Loads a preview bitmap for every item into data.generatedImages in item order, so image i
     * belongs to child i. A null task means a synchronous load; with a task, it stops at the first
     * item seen cancelled, leaving the list partly filled.
     */
    private void loadWidgetPreviewsInBackground(WidgetPreviewLoadTask task, PreviewRequest data) {
        // loadWidgetPreviewsInBackground can be called without a task to load a set of widget
        // previews synchronously
        if (task != null) {
            // Ensure that this task starts running at the correct priority
            task.syncThreadPriority();
        }

        // Load each of the widget/shortcut previews
        ArrayList<Object> items = data.items;
        ArrayList<Bitmap> images = data.generatedImages;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (task != null) {
                // Ensure we haven't been cancelled yet
                if (task.isCancelled()) {
                    return;
                }
                // Before work on each item, ensure that this task is running at the correct priority
                task.syncThreadPriority();
            }

            images.add(getWidgetPreviewLoader().getPreview(items.get(i)));
        }
    }

    /**
     * Applies a finished request to its page, or holds it while a transition runs unless
     * immediate. Each image goes to the child at the same index, missing children are skipped,
     * hardware layers and load priorities are recomputed, and the data is always cleaned up in the
     * finally block.
     */
    private void applyPreviewPage(PreviewRequest data, boolean immediate) {
        if (!immediate && transitioning) {
            previewTasks.add(data);
        } else {
            try {
                PagedViewGridLayout layout = (PagedViewGridLayout) getPageAt(data.page);
                int count = data.items.size();
                for (int i = 0; i < count; i++) {
                    PagedViewWidget widget = (PagedViewWidget) layout.getChildAt(i);
                    if (widget != null) {
                        Bitmap preview = data.generatedImages.get(i);
                        widget.applyPreview(new ScaledIconDrawable(preview, 1f), i);
                    }
                }

                enableHwLayersOnVisiblePages();

                // Update all thread priorities
                for (WidgetPreviewLoadTask task : previewTaskList) {
                    task.setThreadPriority(getPriority(task.page));
                }
            } finally {
                data.cleanup(false);
            }
        }
    }

    /**
     * Throws away all pages and pending widget loads and builds empty pages for the current
     * content type, numAppsPages or numWidgetPages of them, with page animations off during the
     * rebuild.
     */
    @Override
    public void syncPages() {
        disablePageAnimations();
        removeAllViews();
        clearPendingWidgetLoads();
        Context context = getContext();
        if (contentType == ContentType.Applications) {
            for (int i = 0; i < numAppsPages; i++) {
                AppsCustomizeCellLayout layout = new AppsCustomizeCellLayout(context);
                setupPage(layout);
                addView(layout, new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (contentType == ContentType.Widgets) {
            for (int j = 0; j < numWidgetPages; j++) {
                PagedViewGridLayout layout = new PagedViewGridLayout(context, cellCountX, cellCountY);
                setupPage(layout);
                addView(layout, new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            throw new RuntimeException("Invalid ContentType");
        }
        enablePageAnimations();
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
        if (contentType == ContentType.Widgets) {
            syncWidgetPageItems(page, immediate);
        } else {
            syncAppsPageItems(page, immediate);
        }
    }

    // We want our pages to be z-ordered such that the further a page is to the left, the higher
    // it is in the z-order. This is important to insure touch events are handled correctly.
    @Override
    public View getPageAt(int index) {
        // With 3 children, page 0 is child 2 and page 2 is child 0.
        return getChildAt(indexToPage(index));
    }

    @Override
    protected int indexToPage(int index) {
        return getChildCount() - index - 1;
    }

    /**
     * The transition effect is adjusted to the new scroll centre before the layer set is updated.
     */
    @Override
    protected void screenScrolled(int screenCenter) {
        isLayoutRtl();
        super.screenScrolled(screenCenter);
        transitionEffect.adjustEffect(screenCenter);
        enableHwLayersOnVisiblePages();
    }

    /**
     * Keeps hardware layers only on the visible pages plus one forced neighbour. All layers no
     * longer needed are dropped in the first pass before any new one is made in the second.
     */
    protected void enableHwLayersOnVisiblePages() {
        final int screenCount = getChildCount();

        getVisiblePages(visiblePageRange);
        int leftScreen = visiblePageRange[0];
        int rightScreen = visiblePageRange[1];
        int forceDrawScreen = -1;
        // With one page showing, the next page (or the previous one at the end) is added and
        // forced: of 5 pages with only page 4 visible, pages 3 and 4 are used and 3 is forced.
        if (leftScreen == rightScreen) {
            // make sure we're caching at least two pages always
            if (rightScreen < screenCount - 1) {
                rightScreen++;
                forceDrawScreen = rightScreen;
            } else if (leftScreen > 0) {
                leftScreen--;
                forceDrawScreen = leftScreen;
            }
        } else if (leftScreen > rightScreen) {
            // left > right happens when a looping scroll wraps; the right-hand page is then
            // forced.
            forceDrawScreen = rightScreen;
        } else {
            forceDrawScreen = leftScreen + 1;
        }

        for (int i = 0; i < screenCount; i++) {
            final View layout = getPageAt(i);
            if (!shouldDrawPage(layout, i, leftScreen, rightScreen, forceDrawScreen)) {
                if (layout instanceof CellLayout) {
                    ((CellLayout) layout).enableHardwareLayer(false);
                } else {
                    layout.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }

        for (int i = 0; i < screenCount; i++) {
            final View layout = getPageAt(i);
            if (shouldDrawPage(layout, i, leftScreen, rightScreen, forceDrawScreen) && layout.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                if (layout instanceof CellLayout) {
                    ((CellLayout) layout).enableHardwareLayer(true);
                } else {
                    layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }
    }

    /**
     * A page inside the range is drawn when it is the forced page or shouldDrawChild allows it; in
     * the wrapped case only the two end pages can qualify.
     */
    private boolean shouldDrawPage(View layout, int page, int leftScreen, int rightScreen, int forceDrawScreen) {
        boolean draw = false;
        if (leftScreen > rightScreen) {
            // the visible range wraps around when looping
            if ((leftScreen == page || page == rightScreen) && (page == forceDrawScreen || shouldDrawChild(layout))) {
                draw = true;
            }
        } else {
            draw = !(leftScreen > page || page > rightScreen || (page != forceDrawScreen && !shouldDrawChild(layout)));
        }
        return draw;
    }

    @Override
    protected void overScroll(float amount) {
        acceleratedOverScroll(amount);
    }

    public int getPageContentWidth() {
        return pageContentWidth;
    }

    /**
     * savedPage goes back to -1 so the next save takes the page the scroll ended on.
     */
    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        forceDrawAllChildrenNextFrame = true;
        savedPage = -1;
    }

    /**
     * Must be called before use: it stores the launcher and the normal controller, builds the edit
     * controller, and makes the transition effect once from the user's setting.
     */
    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
        this.normalDragController = dragController;
        setupEditDragController(launcher);
        if (transitionEffect == null) {
            transitionEffect = new PageEffectController(launcher, this);
            setTransitionEffect(Gestures.Settings2.getAllAppsTransitionEffect(getContext()));
        }
    }

    /**
     * The edit controller has this view as its only drop target and its drag scroller, and locks
     * the screen orientation for the length of each drag. In landscape its scroll margin is the
     * launcher bar height plus the tray width.
     */
    private void setupEditDragController(Launcher launcher) {
        editDragController = new DragController(launcher);
        editDragController.addDropTarget(this);
        editDragController.setScrollView(this.launcher.getDragLayer());
        editDragController.setDragScoller(this);
        editDragController.addDragListener(new DragController.DragListener() {
            @Override
            public void onDragStart(DropTarget source, Object info, int dragAction) {
                AppsCustomizePagedView.this.launcher.lockScreenOrientation();
            }

            @Override
            public void onDragEnd() {
                AppsCustomizePagedView.this.launcher.unlockScreenOrientation(false);
            }
        });
        if (ScreenUtils.isScreenLandscape(launcher)) {
            editDragController.setScrollMargin(getResources().getDimensionPixelSize(R.dimen.launcher_bar_height) + getResources().getDimensionPixelSize(R.dimen.tray_width_land), 0);
        }
    }

    /**
     * Before the data is ready only a layout is requested, and onMeasure builds the pages once
     * content exists.
     */
    protected void refreshPages() {
        if (!isDataReady()) {
            requestLayout();
        } else {
            clearPendingWidgetLoads();
            invalidatePageData();
        }
    }

    /**
     * The given lists become this view's lists by reference; with all apps disabled they are not
     * taken, but the holder is still rebuilt from the current lists.
     */
    public void setApps(ArrayList<AppInfo> apps, ArrayList<FolderInfo> folders) {
        synchronized (appsData) {
            if (!LauncherApp.isDisableAllApps()) {
                this.apps = apps;
                this.folders = folders;
                updatePageCountsAndInvalidateData();
            }
            syncAppsAndFoldersToData();
        }
    }

    /**
     * An app already in the list (by equals) is not added twice; a null list adds nothing.
     */
    private void addAppsList(ArrayList<AppInfo> list) {
        if (list != null) {
            for (AppInfo info : list) {
                if (!apps.contains(info)) {
                    apps.add(info);
                }
            }
        }
    }

    public void addApps(ArrayList<AppInfo> list) {
        synchronized (appsData) {
            if (!LauncherApp.isDisableAllApps()) {
                addAppsList(list);
                updatePageCountsAndInvalidateData();
            }
            syncAppsAndFoldersToData();
        }
    }

    /**
     * Index of the first entry with the same component, or -1.
     */
    private int findAppByComponent(List<AppInfo> list, AppInfo item) {
        ComponentName removeComponent = item.intent.getComponent();
        int length = list.size();
        for (int i = 0; i < length; i++) {
            if (list.get(i).intent.getComponent().equals(removeComponent)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For each given app, the first entry with its component is removed from apps.
     */
    private void removeAppsFromPages(ArrayList<AppInfo> list) {
        if (list != null) {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                AppInfo info = list.get(i);
                int removeIndex = findAppByComponent(apps, info);
                if (removeIndex > -1) {
                    apps.remove(removeIndex);
                }
            }
        }
    }

    /**
     * Matches are collected first and removed afterwards, so no list is changed while it is
     * iterated; folder contents are scanned from a copy of the folders list.
     */
    private void removeAppsByComponent(ArrayList<ComponentName> componentNames) {
        synchronized (apps) {
            ArrayList<AppInfo> removed = new ArrayList<AppInfo>();
            for (AppInfo info : apps) {
                if (componentNames.contains(info.intent.getComponent())) {
                    removed.add(info);
                }
            }
            apps.removeAll(removed);
        }
        synchronized (folders) {
            HashMap<FolderInfo, ArrayList<ShortcutInfo>> postRemove = new HashMap<FolderInfo, ArrayList<ShortcutInfo>>();
            ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>(folders);
            int size = folderList.size();
            for (int i = 0; i < size; i++) {
                FolderInfo folder = folderList.get(i);
                for (int j = 0; j < folder.contents.size(); j++) {
                    ShortcutInfo shortcut = folder.getContents().get(j);
                    if (componentNames.contains(shortcut.intent.getComponent())) {
                        if (postRemove.get(folder) == null) {
                            postRemove.put(folder, new ArrayList<ShortcutInfo>());
                        }
                        postRemove.get(folder).add(shortcut);
                    }
                }
            }
            for (Map.Entry<FolderInfo, ArrayList<ShortcutInfo>> entry : postRemove.entrySet()) {
                entry.getKey().contents.removeAll(entry.getValue());
            }
        }
    }

    /**
     * After removing the components and any folders left empty, the view stays on the current page
     * if it still exists, else snaps to the new last page: on page 2 of 3 with 2 pages left, it
     * snaps to page 1.
     */
    public void removeApps(ArrayList<ComponentName> componentNames) {
        synchronized (appsData) {
            if (!LauncherApp.isDisableAllApps()) {
                int currentPage = getCurrentPage();
                removeAppsByComponent(componentNames);
                removeEmptyFolders();
                updatePageCounts();
                if (currentPage < numAppsPages) {
                    invalidatePageData();
                } else {
                    snapToPage(numAppsPages - 1);
                }
            }
            syncAppsAndFoldersToData();
        }
    }

    /**
     * Folders with no contents are removed from the folders list.
     */
    private void removeEmptyFolders() {
        synchronized (folders) {
            ArrayList<FolderInfo> emptyFolders = new ArrayList<FolderInfo>();
            ArrayList<FolderInfo> folderList = new ArrayList<FolderInfo>(folders);
            int size = folderList.size();
            for (int i = 0; i < size; i++) {
                FolderInfo folder = folderList.get(i);
                if (folder.contents.size() == 0) {
                    emptyFolders.add(folder);
                }
            }
            for (FolderInfo folder : emptyFolders) {
                folders.remove(folder);
            }
        }
    }

    /**
     * Refreshes the pages and rebuilds the holder from the current apps and folders lists.
     */
    public void updateApps(ArrayList<AppInfo> list) {
        synchronized (appsData) {
            if (!LauncherApp.isDisableAllApps()) {
                updatePageCountsAndInvalidateData();
            }
            syncAppsAndFoldersToData();
        }
    }

    /**
     * Drops the saved page, switches a tab host back to the apps tab if another tab is showing,
     * and snaps to page 0.
     */
    public void reset() {
        // If we have reset, then we should not continue to restore the previous state
        savedPage = -1;

        AppsCustomizeTabHost tabHost = getTabHost();
        String tag = tabHost != null ? tabHost.getCurrentTabTag() : null;
        if (tag != null) {
            if (!tag.equals(tabHost.getTabTagForContentType(ContentType.Applications))) {
                tabHost.setCurrentTabFromContent(ContentType.Applications);
            }
        }

        if (currentPage != 0) {
            snapToPage(0);
        }
    }

    /** The generation-B tab host the pages sit in, or null in the generation-A host (AllAppsHost). */
    protected AppsCustomizeTabHost getTabHost() {
        View pane = launcher.findViewById(R.id.apps_customize_pane);
        return pane instanceof AppsCustomizeTabHost ? (AppsCustomizeTabHost) pane : null;
    }

    public void dumpState() {
        AppInfo.dumpApplicationInfoList("AppsCustomizePagedView", "mApps", apps);
        dumpWidgets("AppsCustomizePagedView", "mWidgets", widgets);
    }

    /**
     * Logs label, preview, resize mode, configure, layout and minimum size for each provider, and
     * label and icon for each shortcut entry.
     */
    private void dumpWidgets(String tag, String prefix, ArrayList<Object> list) {
        LauncherLog.d(tag, prefix + " size=" + list.size());
        for (Object info : list) {
            if (info instanceof AppWidgetProviderInfo) {
                AppWidgetProviderInfo widgetInfo = (AppWidgetProviderInfo) info;
                LauncherLog.d(tag, "   label=\"" + widgetInfo.label + "\"" +
                        " previewImage=" + widgetInfo.previewImage +
                        " resizeMode=" + widgetInfo.resizeMode +
                        " configure=" + widgetInfo.configure +
                        " initialLayout=" + widgetInfo.initialLayout +
                        " minWidth=" + widgetInfo.minWidth +
                        " minHeight=" + widgetInfo.minHeight);
            } else if (info instanceof ResolveInfo) {
                ResolveInfo resolveInfo = (ResolveInfo) info;
                LauncherLog.d(tag, "   label=\"" + resolveInfo.loadLabel(packageManager) + "\"" +
                        " icon=" + resolveInfo.icon);
            }
        }
    }

    public void surrender() {
        clearPendingWidgetLoads();
    }

    /**
     * Only one icon keeps a pressed look: the previous one is reset before the new one is stored.
     */
    @Override
    public void iconPressed(PagedViewIcon icon) {
        // Reset the previously pressed icon and store a reference to the pressed icon
        if (pressedIcon != null) {
            pressedIcon.resetDrawableState();
        }
        pressedIcon = icon;
    }

    public void resetDrawableState() {
        if (pressedIcon != null) {
            pressedIcon.resetDrawableState();
            pressedIcon = null;
        }
    }

    /**
     * The lower and upper bounds frame a window of up to 5 pages around the current one, shifted
     * at the ends. With 10 pages: current 5 gives 3 to 7, current 0 gives 0 to 4, and current 9
     * gives 5 to 9.
     */
    @Override
    protected int getAssociatedLowerPageBound(int currentPage) {
        int childCount = getChildCount();
        int numNoEmptyPages = Math.min(childCount, 5);
        return Math.max(Math.min(currentPage - 2, childCount - numNoEmptyPages), 0);
    }

    @Override
    protected int getAssociatedUpperPageBound(int currentPage) {
        int childCount = getChildCount();
        int numNoEmptyPages = Math.min(childCount, 5);
        int adjustment = numNoEmptyPages - 1;
        adjustment = Math.max(adjustment, currentPage + 2);
        adjustment = Math.min(adjustment, childCount - 1);
        return adjustment;
    }

    /**
     * Uses the page being scrolled to, if any, numbered from 1 and shown against the page count
     * for the content type.
     */
    @Override
    protected String getCurrentPageDescription() {
        int page = (nextPage != -1) ? nextPage : currentPage;
        int stringId = 0;
        int count = 0;

        if (contentType == ContentType.Applications) {
            stringId = R.string.apps_customize_apps_scroll_format;
            count = numAppsPages;
        } else if (contentType == ContentType.Widgets) {
            stringId = R.string.apps_customize_widgets_scroll_format;
            count = numWidgetPages;
        } else {
            throw new RuntimeException("Invalid ContentType");
        }
        return String.format(getContext().getString(stringId), (page + 1), count);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Takes effect only when the change flips isEditMode as a whole: entering swaps in the edit
     * controller and adds the trailing empty page, leaving swaps back and removes it. If delete or
     * folder-add mode is already on, only the flag changes.
     */
    public void setMoveMode(boolean moveMode) {
        boolean wasEditMode = isEditMode();
        this.moveMode = moveMode;

        if (wasEditMode != isEditMode()) {
            if (isMoveMode()) {
                this.dragController = editDragController;
                // The drag layer is set up again so it routes touches to the controller now in
                // use.
                launcher.getDragLayer().setup(launcher, dragController);
                beginEditLayout();
            } else {
                this.dragController = normalDragController;
                launcher.getDragLayer().setup(launcher, dragController);
                endEditLayout();
            }
            refreshEditState();
        }
    }

    public void setMoveModeByFullFolder(boolean moveMode) {
        this.moveModeByFullFolder = moveMode;
        setMoveMode(moveMode);
    }

    /**
     * Pages are refreshed only when edit mode as a whole turns on or off.
     */
    public void setDeleteMode(boolean deleteMode) {
        boolean wasEditMode = isEditMode();
        this.deleteMode = deleteMode;
        if (wasEditMode != isEditMode()) {
            refreshEditState();
        }
    }

    public void setFolderAddMode(boolean folderAddMode) {
        boolean wasEditMode = isEditMode();
        this.folderAddMode = folderAddMode;
        if (wasEditMode != isEditMode()) {
            refreshEditState();
        }
    }

    /** A running page scroll ends at once on its page, so the jump to an item starts from a settled page. */
    public void prepareToGoToItem() {
        if (isPageMoving()) {
            setCurrentPage(getNextPage());
            cancelScroll();
        }
    }

    /**
     * A running scroll is settled first so the refresh rebuilds the page the user will see; the
     * listener is then told the new edit state.
     */
    private void refreshEditState() {
        if (isPageMoving()) {
            setCurrentPage(getNextPage());
            cancelScroll();
        }
        refreshPages();
        if (editModeListener != null) {
            editModeListener.onEditModeChanged(isEditMode(), true);
        }
    }

    /** The host is told when move, delete or folder-add mode turns on or off as a whole. */
    public void setOnEditModeChangeListener(EditModeHost.EditModeListener listener) {
        editModeListener = listener;
    }

    /** Leaves move, delete and folder-add mode. */
    public void exitEditMode() {
        setMoveMode(false);
        setDeleteMode(false);
        setFolderAddMode(false);
    }

    /**
     * Any one of the three modes counts as edit mode.
     */
    public boolean isEditMode() {
        return moveMode || deleteMode || folderAddMode;
    }

    public void setUserActionListener(AppsUserActionListener listener) {
        userActionListener = listener;
    }

    /**
     * The folder leaves the list, its apps come back to the top level without duplicates, and the
     * holder and pages are rebuilt.
     */
    public void removeFolder(FolderInfo fInfo, ArrayList<AppInfo> toBeRemoved) {
        synchronized (appsData) {
            folders.remove(fInfo);
            for (AppInfo appInfo : toBeRemoved) {
                if (!apps.contains(appInfo)) {
                    apps.add(appInfo);
                }
            }
            syncAppsAndFoldersToData();
            updatePageCountsAndInvalidateData();
        }
    }

    /**
     * The folder is added if no folder with its id is listed; apps move out of and into the top
     * level, empty folders go, and the current page is kept or moved to the last page as in
     * removeApps.
     */
    public void addOrModifyFolder(FolderInfo fInfo, ArrayList<AppInfo> toBeRemoved, ArrayList<AppInfo> toBeAdded) {
        synchronized (appsData) {
            boolean contains = false;
            for (FolderInfo folderInfo : folders) {
                if (folderInfo.id == fInfo.id) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                folders.add(fInfo);
            }
            removeAppsFromPages(toBeRemoved);
            addAppsList(toBeAdded);
            removeEmptyFolders();

            int currentPage = getCurrentPage();
            updatePageCounts();
            if (currentPage < numAppsPages) {
                invalidatePageData();
            } else {
                snapToPage(numAppsPages - 1);
            }
            syncAppsAndFoldersToData();
        }
    }

    /**
     * Apps are added before they are removed, so an app in both lists ends up removed.
     */
    public void hideApp(ArrayList<AppInfo> toBeRemoved, ArrayList<AppInfo> toBeAdded) {
        for (AppInfo appInfo : toBeAdded) {
            if (!apps.contains(appInfo)) {
                apps.add(appInfo);
            }
        }
        for (AppInfo appInfo : toBeRemoved) {
            if (apps.contains(appInfo)) {
                apps.remove(appInfo);
            }
        }
        updatePageCountsAndInvalidateData();
    }

    /**
     * Finds the view whose tag is the same object (==) across all pages and the hotseat; null if
     * none.
     */
    public View getViewForTag(Object fTag) {
        ArrayList<ShortcutAndWidgetContainer> allClosings = getAllShortcutAndWidgetContainers();
        for (ShortcutAndWidgetContainer closings : allClosings) {
            int childCount = closings.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View queriedView = closings.getChildAt(i);
                if (queriedView.getTag() == fTag) {
                    return queriedView;
                }
            }
        }
        return null;
    }

    /**
     * Collects the icon container of every page and, when present, the hotseat.
     */
    protected ArrayList<ShortcutAndWidgetContainer> getAllShortcutAndWidgetContainers() {
        ArrayList<ShortcutAndWidgetContainer> ret = new ArrayList<ShortcutAndWidgetContainer>();
        int pageCount = getChildCount();
        for (int i = 0; i < pageCount; i++) {
            ret.add(((CellLayout) getChildAt(i)).getShortcutsAndWidgets());
        }
        if (launcher.getHotseat() != null) {
            ret.add(launcher.getHotseat().getLayout().getShortcutsAndWidgets());
        }
        return ret;
    }

    /**
     * Runs the action right away.
     */
    private void performTapAction(View view, Runnable action) {
        action.run();
    }

    /**
     * Each mode runs its own mix of cleanup: dropping the folder drop target, resetting the
     * reorder state (with or without cancelling the alarm) and cancelling the folder ring. Setting
     * the same mode again does nothing.
     */
    void setDragMode(int dragMode) {
        if (dragMode != this.dragMode) {
            if (dragMode == 0) {
                clearDropTarget();
                cleanupReorder(false);
                cancelFolderAccept();
            } else if (dragMode == 2) {
                cleanupReorder(true);
                cancelFolderAccept();
            } else if (dragMode == 1) {
                clearDropTarget();
                cleanupReorder(true);
            } else if (dragMode == 3) {
                clearDropTarget();
                cancelFolderAccept();
            }
            this.dragMode = dragMode;
        }
    }

    /**
     * Unlike cancelFolderAnimation, this also drops the animator and the alarm's listener.
     */
    private void cancelFolderAccept() {
        if (folderAccept != null) {
            folderAccept.animateToNaturalState();
            folderAccept = null;
        }
        folderAcceptAlarm.setOnAlarmListener(null);
        folderAcceptAlarm.cancelAlarm();
    }

    private void clearDropTarget() {
        if (folderDropTarget != null) {
            folderDropTarget.onDragExit(null);
            folderDropTarget = null;
        }
    }

    /**
     * The alarm is cancelled only when asked; the drag screen and cell always go back to -1.
     */
    private void cleanupReorder(boolean cancelAlarm) {
        if (cancelAlarm) {
            folderAlarm.cancelAlarm();
        }
        dragScreen = -1;
        dragCell = -1;
    }

    @Override
    public void onDragStart(DropTarget source, Object info, int dragAction) {
        CfwLog.e(String.format("source:%s, info:%s, dragAction:%d", source, info, dragAction));
    }

    @Override
    public void onDragEnd() {
        CfwLog.e();
    }

    @Override
    public void run(WidgetPreviewLoadTask task, PreviewRequest data) {
        CfwLog.e(String.format("task:%s, data:%s", task, data));
    }

    /**
     * Drops are taken only in edit mode; acceptDrop itself always agrees.
     */
    @Override
    public boolean isDropEnabled() {
        return isEditMode();
    }

    @Override
    public void onDrop(DragObject dragObject) {
        CfwLog.e(String.format("dragObject:%s", dragObject));
        if (isEditMode()) {
            onDropAppOrFolder(dragObject);
        }
    }

    /**
     * Dispatches a drop in edit mode: the item comes from the drag object for outside sources and
     * from dragInfo for drags started here. The page being scrolled to decides the page; over an
     * app a folder is made, over a folder icon the item joins it, otherwise it goes into a cell. A
     * page out of range only clears the pending drop.
     */
    private void onDropAppOrFolder(DragObject dragObject) {
        final View currentDragView = dragView;
        ItemInfo fItemInfo;
        if (dragObject.dragSource != this) {
            fItemInfo = (ItemInfo) dragObject.dragInfo;
        } else {
            fItemInfo = dragInfo;
        }
        int currentPage = getNextPage();

        if (currentPage >= 0 && currentPage < numAppsPages) {
            if (dragObject.dragSource != this) {
            }
            if (overAppTarget) {
                clearPendingDrop();
                dropIntoFolderFromCell(fItemInfo, targetCellPos, dragObject.dragView);
            } else if (overFolderIcon) {
                clearPendingDrop();
                dropOnFolderIcon(fItemInfo, targetCellPos, dragObject);
            } else {
                dropIntoCell(currentDragView, dragObject.dragView, fItemInfo, dragObject.dragSource, currentPage);
            }
        } else {
            clearPendingDrop();
        }
    }

    /**
     * Puts the dropped item into targetCellPos on the given page while holding the tray lock. The
     * target is clamped to the first empty cell, a pending reorder is let finish first, the view
     * is placed and animated into position, and at the end the pages are packed, the lists synced
     * and the database updated if the order changed.
     */
    private void dropIntoCell(final View currentDragView, final DragView dropDragView, final ItemInfo itemInfo, final DropTarget dragSource, final int page) {
        if (!TrayActionLock.getInstance().tryAcquire()) {
            return;
        }

        appsData.removeItem(itemInfo);
        CellPos fEndEmptyCellPos = appsData.getFirstEmptyCellPosOnPage(page);
        // Cells are packed, so a target past the last icon becomes the first empty cell: with 4
        // columns and 6 icons, (3, 2) becomes (2, 1).
        if (fEndEmptyCellPos != null && targetCellPos.compareToPos(fEndEmptyCellPos) >= 0) {
            targetCellPos.set(fEndEmptyCellPos);
        }

        final AppsCustomizeCellLayout cellLayout = (AppsCustomizeCellLayout) getPageAt(page);
        // If the target is still occupied while the reorder alarm is pending, the alarm is made to
        // fire now and the drop is tried again after 230 ms.
        if (cellLayout.isOccupied(targetCellPos.x, targetCellPos.y) && folderAlarm.alarmPending()) {
            // let the pending reorder finish first, then retry the drop
            folderAlarm.setAlarm(1);
            // The drag view stays 380 ms, longer than the 230 ms retry delay.
            dropDragView.setRemoveDelayTime(380);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The lock is released before the retry because dropIntoCell takes it again.
                    TrayActionLock.getInstance().release();
                    dropIntoCell(currentDragView, dropDragView, itemInfo, dragSource, page);
                }
            }, 230);
            return;
        }
        clearPendingDrop();

        final View fCurrentDragView;
        // Drags from a folder or the full-folder container bring no icon view, so a new one is
        // made for the item.
        if (!(dragSource instanceof AllAppsFolder) && !(dragSource instanceof AppsFullFolderContainer)) {
            fCurrentDragView = currentDragView;
        } else {
            if (currentDragView != null) {
                // The lock is released before throwing so it is not left held.
                TrayActionLock.getInstance().release();
                throw new RuntimeException("currentDragView must be null");
            }
            fCurrentDragView = createAppIcon((ShortcutInfo) itemInfo, cellLayout);
        }

        final CellLayout.LayoutParams lp = new CellLayout.LayoutParams(targetCellPos.x, targetCellPos.y, 1, 1);
        try {
            // A view can have only one parent, so it leaves its old container before being added
            // here.
            if (fCurrentDragView.getParent() != null) {
                ((ShortcutAndWidgetContainer) fCurrentDragView.getParent()).removeView(fCurrentDragView);
            }
            cellLayout.addViewToCellLayout(fCurrentDragView, -1, fCurrentDragView.getId(), lp, true);
        } catch (IllegalStateException e1) {
            // The IllegalStateException is thrown again with the view, tag, parent and layout
            // params in the message.
            final String msg = "fCurrentDragView:" + fCurrentDragView + ", tag:" + fCurrentDragView.getTag() + ", parent:" + fCurrentDragView.getParent() + ", lp:" + lp;
            throw new IllegalStateException(msg, e1);
        } catch (NullPointerException e2) {
            LauncherLog.w("AppsCustomizePagedView", "fCurrentDragView is null: " + e2);
        }

        // Shortcuts are stored on the top level as AppInfo.
        if (itemInfo instanceof ShortcutInfo) {
            appsData.insertItem(targetCellPos, new AppInfo((ShortcutInfo) itemInfo));
        } else {
            appsData.insertItem(targetCellPos, itemInfo);
        }
        appsData.buildupTopLevelItemCellInfos();

        // Moved means a different cell or page than the drag start; only then are the item's
        // screen and cell fields updated here.
        final boolean wasReordered = !(originalCellPos.compareToPos(targetCellPos) == 0 && page == originalCellPos.page);
        if (wasReordered) {
            itemInfo.screenId = targetCellPos.page;
            itemInfo.cellX = targetCellPos.x;
            itemInfo.cellY = targetCellPos.y;
        }

        int[] coord = computeDropRect(fCurrentDragView, dropDragView, lp, cellLayout);
        // The placed view stays hidden until the drag view finishes animating onto it.
        fCurrentDragView.setAlpha(0f);

        launcher.getDragLayer().animateViewIntoPosition(dropDragView, coord, 1f, 1f, 1f, 0, new Runnable() {
            @Override
            public void run() {
                fCurrentDragView.setAlpha(1.0f);
                fCurrentDragView.invalidate();
                int sizeBefore = appsData.getPageCount();
                // Packing removes empty pages and returns the page to show once they are gone.
                int goToPage = appsData.packPages(getNextPage());
                appsData.buildupTopLevelItemCellInfos();
                syncDataToAppsAndFolders();
                clearDragState();
                numAppsPages = appsData.getPageCount();
                // An unmoved drop that kept the page count only resyncs the current page, and only
                // if nothing changed the layout; any other drop writes the new order and rebuilds
                // the pages on goToPage.
                if (!wasReordered && sizeBefore == appsData.getPageCount()) {
                    if (!layoutChanged && fCurrentDragView.getTag() instanceof AppInfo) {
                        syncAppsPageItems(getCurrentPage(), true);
                    }
                } else {
                    LauncherModel.moveItemsInDatabase(getContext(), appsData.getItems());
                    invalidatePageData(goToPage, false);
                }
                if (moveModeByFullFolder) {
                    moveModeByFullFolder = false;
                    setMoveMode(false);
                }
                // The lock is released only after the animation and all page work are done.
                TrayActionLock.getInstance().release();
            }
        }, -1);
    }

    /**
     * Drag-layer coordinates where the drop animation should end for targetView in the given cell.
     * The layout params are fixed to the grid to get pixel positions, the view is measured if it
     * has no size yet, and the offset is taken from page 0's layout with the scroll set to 0, so
     * pages of the same geometry give the same answer.
     */
    private int[] computeDropRect(View targetView, DragView dragView, CellLayout.LayoutParams lp, AppsCustomizeCellLayout mNbyLayout) {
        Rect frame = new Rect();
        lp.isLockedToGrid = true;
        mNbyLayout.getChildrenLayout().setupLp(lp);
        if (targetView.getMeasuredWidth() * targetView.getMeasuredHeight() == 0) {
            AppsCustomizeCellLayout endLayout = ((AppsCustomizeCellLayout) getPageAt(0));
            endLayout.getChildrenLayout().measureChild(targetView);
        }
        lp.isLockedToGrid = false;
        frame.left = frame.right = lp.x;
        frame.top = frame.bottom = lp.y;
        int debugCurrent = this.mScrollX;
        // mScrollX is zeroed only for the offset call so the page scroll is not added, then put
        // back.
        this.mScrollX = 0;
        launcher.getDragLayer().offsetDescendantRectToMyCoords(((AppsCustomizeCellLayout) getPageAt(0)).getChildrenLayout(), frame);
        this.mScrollX = debugCurrent;
        // A text icon is aligned on its top drawable: frame.top gains its top padding and loses
        // half the height difference, so a 120 px drag view over a 96 px icon moves up 12 px; both
        // types are centred horizontally.
        if (targetView instanceof TextView) {
            TextView tv = (TextView) targetView;
            // Compensate for the fact that the Drawable is inset in the text view.
            Drawable transformationObj = tv.getCompoundDrawables()[1];
            frame.top += tv.getPaddingTop();
            frame.top -= (dragView.getHeight() - transformationObj.getIntrinsicHeight()) / 2;
            frame.left -= (dragView.getMeasuredWidth() - targetView.getMeasuredWidth()) / 2;
        } else if (targetView instanceof FolderIcon) {
            frame.top -= (dragView.getHeight() - targetView.getMeasuredHeight()) / 2;
            frame.left -= (dragView.getMeasuredWidth() - targetView.getMeasuredWidth()) / 2;
        }
        int[] lastAvailableCoordinates = new int[]{frame.left, frame.top};
        // The target is hidden here too; the drop animation's end shows it.
        targetView.setAlpha(0f);
        return lastAvailableCoordinates;
    }

    /**
     * Clears every per-drag reference and hover flag.
     */
    private void clearDragState() {
        overFolderIcon = false;
        prevOverFolder = false;
        overAppTarget = false;
        prevOverAppTarget = false;
        dragInfo = null;
        dragView = null;
        dropTargetView = null;
        lastHoverView = null;
    }

    /**
     * Stops a pending reorder and forgets the dragged view and item.
     */
    private void clearPendingDrop() {
        folderAlarm.cancelAlarm();
        dragView = null;
        dragInfo = null;
    }

    /**
     * Starts an edit drag over these pages. For items from a folder, the gap starts at the first
     * empty cell from the current page on, and for the full-folder container the item is moved in
     * the database to that cell. The highlight moves to the page under the drag and the holder
     * forgets its gap page.
     */
    @Override
    public void onDragEnter(DragObject dragObject) {
        CfwLog.e(String.format("dragObject:%s", dragObject));
        lastDragCellPos.clear();
        if ((dragObject.dragSource instanceof AllAppsFolder) || (dragObject.dragSource instanceof AppsFullFolderContainer)) {
            int tmpCurPage = getCurrentPage();
            CellPos tmpCellLayoutPos = null;
            // If no page from the current one on has a free cell, getFirstEmptyCellPosOnPage
            // throws once the index passes the last page.
            while (tmpCellLayoutPos == null) {
                tmpCellLayoutPos = appsData.getFirstEmptyCellPosOnPage(tmpCurPage);
                tmpCurPage++;
            }

            // The start position is cleared, so any drop of such an item counts as a move.
            originalCellPos.clear();
            draggedCellPos.set(tmpCellLayoutPos);

            if (dragObject.dragSource instanceof AppsFullFolderContainer) {
                // After the loop tmpCurPage is one past the 0-based page found, which is that
                // page's 1-based number.
                LauncherModel.moveItemInDatabase(getContext(), (ItemInfo) dragObject.dragInfo, -200L, tmpCurPage, draggedCellPos.x, draggedCellPos.y);
            }
            dragInfo = (ItemInfo) dragObject.dragInfo;
        }
        reorderAlarm.cancelAlarm();
        if (currentDropLayout != null) {
            currentDropLayout.setIsDragOverlapping(false);
            currentDropLayout.onDragExit();
        }
        currentDropLayout = getCurrentDropLayout();
        currentDropLayout.setIsDragOverlapping(true);
        currentDropLayout.onDragEnter();
        layoutChanged = true;

        appsData.onDragEnter();

        dragExited = false;
    }

    /**
     * The page being scrolled to, or the current page when no scroll is running.
     */
    AppsCustomizeCellLayout getCurrentDropLayout() {
        return (AppsCustomizeCellLayout) getPageAt(nextPage == -1 ? currentPage : nextPage);
    }

    /**
     * Works out, on each drag move, which cell the drag is over and whether that means a reorder,
     * a new folder or a drop into a folder. Nothing runs while the drag sits on a scroll edge, and
     * a page out of range throws. When the result changes, the matching alarm is armed: 250 ms for
     * the folder ring and 150 ms for the reorder.
     */
    @Override
    public void onDragOver(DragObject dragObject) {
        CfwLog.e(String.format("dragObject:%s", dragObject));
        if (scrollingToEdge) {
            return;
        }

        int currentPage = getNextPage();
        if (currentPage < 0 || currentPage >= numAppsPages) {
            throw new RuntimeException("invalid current page!. currentPage:" + currentPage + ", mNumAppsPages:" + numAppsPages);
        }

        AppsCustomizeCellLayout newLayout = (AppsCustomizeCellLayout) getPageAt(currentPage);
        if (newLayout == null) {
            return;
        }
        // The highlight follows the drag to the page now under it.
        if (newLayout != currentDropLayout) {
            if (currentDropLayout != null) {
                currentDropLayout.setIsDragOverlapping(false);
                currentDropLayout.onDragExit();
            }
            currentDropLayout = newLayout;
            if (currentDropLayout != null) {
                currentDropLayout.setIsDragOverlapping(true);
                currentDropLayout.onDragEnter();
            }
        }

        float[] wl = Folder.computeDragCenter(dragObject.x, dragObject.y,
                dragObject.xOffset, dragObject.yOffset, dragObject.dragView, dragVisualCenter);
        dragRect.left = dragRect.right = (int) wl[0];
        dragRect.top = dragRect.bottom = (int) wl[1];

        dragRect.right = (int) wl[0] - getScrollX();
        dragRect.bottom = (int) wl[1] - getScrollY();

        // The page's own offset is subtracted so left/top are in the page's coordinates;
        // right/bottom are set but not read again here.
        dragRect.left += -newLayout.getX();
        dragRect.top += -newLayout.getY();

        int hLeft = dragRect.left;
        int hTop = dragRect.top;
        newLayout.findNearestArea(hLeft, hTop, 1, 1, cellXYBuffer);
        // CellPos pages are 1-based, hence the +1.
        targetCellPos.page = currentPage + 1;
        targetCellPos.x = cellXYBuffer[0];
        targetCellPos.y = cellXYBuffer[1];
        float[] allowableCellPart = defaultPartBounds;
        if (targetCellPos.x == 0) {
            allowableCellPart = leftEdgePartBounds;
        } else if (targetCellPos.x == appsCellCountX - 1) {
            allowableCellPart = rightEdgePartBounds;
        }

        int cellPart = AppsCustomizeCellLayout.LEFT_PART_IN_CELL;
        // The cell just right of the gap on the same row counts as its centre when hit on the left
        // or centre, since inserting before it would leave the item where the gap already is. The
        // gap's own cell is never hit-tested and stays a left hit.
        if (targetCellPos.x == draggedCellPos.x + 1 && targetCellPos.y == draggedCellPos.y) {
            int part = newLayout.hitTestCell(hLeft, hTop, targetCellPos.x, targetCellPos.y, allowableCellPart);
            if (part == AppsCustomizeCellLayout.LEFT_PART_IN_CELL || part == AppsCustomizeCellLayout.CENTER_PART_IN_CELL) {
                cellPart = AppsCustomizeCellLayout.CENTER_PART_IN_CELL;
            }
        } else if (targetCellPos.x != draggedCellPos.x || targetCellPos.y != draggedCellPos.y) {
            cellPart = newLayout.hitTestCell(hLeft, hTop, targetCellPos.x, targetCellPos.y, allowableCellPart);
        }

        if (cellPart == AppsCustomizeCellLayout.RIGHT_PART_IN_CELL) {
            // A right-part hit becomes the left part of the next cell: with 4 columns, x 1 becomes
            // x 2. In the last column it becomes the centre instead.
            if (targetCellPos.x >= 0 && targetCellPos.x < appsCellCountX - 1) {
                targetCellPos.x += 1;
                cellPart = AppsCustomizeCellLayout.LEFT_PART_IN_CELL;
            } else if (targetCellPos.x == appsCellCountX - 1) {
                cellPart = AppsCustomizeCellLayout.CENTER_PART_IN_CELL;
            }
        }

        boolean tmpOverFolderIcon = false;
        boolean tmpOverAppTarget;
        View tmpOverView;
        // Only app and shortcut drags can form or enter folders; a dragged folder always reorders.
        if (cellPart == AppsCustomizeCellLayout.CENTER_PART_IN_CELL && (dragInfo instanceof AppInfo || dragInfo instanceof ShortcutInfo)) {
            tmpOverView = newLayout.getChildAt(targetCellPos.x, targetCellPos.y);
            if (tmpOverView != null) {
                ItemInfo infoInternal = (ItemInfo) tmpOverView.getTag();
                View appTargetView;
                // Another app under the centre makes it an app target, which can form a new
                // folder.
                if (infoInternal instanceof AppInfo && infoInternal != dragInfo) {
                    appTargetView = tmpOverView;
                    tmpOverAppTarget = true;
                } else {
                    appTargetView = null;
                    tmpOverAppTarget = false;
                }
                // A folder that takes the drop wins over the app check; otherwise only an app
                // target is kept as the drop view.
                if (tmpOverView.getTag() instanceof FolderInfo && isFolderDropAllowed((AllAppsFolderIcon) tmpOverView, (FolderInfo) tmpOverView.getTag(), dragInfo)) {
                    tmpOverFolderIcon = true;
                } else {
                    tmpOverView = appTargetView;
                }
            } else {
                tmpOverView = null;
                tmpOverAppTarget = false;
            }
        } else {
            tmpOverView = null;
            tmpOverAppTarget = false;
        }
        dropTargetView = tmpOverView;
        overFolderIcon = tmpOverFolderIcon;
        overAppTarget = tmpOverAppTarget;
        if (overFolderIcon && overAppTarget) {
            throw new RuntimeException("BUG !!");
        }
        // Alarms are re-armed only when the target cell or the over-app or over-folder state
        // changes, so a drag held still keeps its running alarm.
        if (targetCellPos.compareToPos(lastDragCellPos) != 0 || overAppTarget != prevOverAppTarget || overFolderIcon != prevOverFolder) {
            cancelFolderAnimation();
            if (lastHoverView != null && (lastHoverView instanceof AllAppsFolderIcon)) {
                ((AllAppsFolderIcon) lastHoverView).onDragExit(dragObject.dragInfo);
            }
            folderAlarm.cancelAlarm();
            // Over an app the folder ring shows after 250 ms; over a folder it is told at once;
            // elsewhere the reorder fires after 150 ms.
            if (overAppTarget) {
                folderAcceptAlarm.setOnAlarmListener(new FolderAcceptAlarm(newLayout, targetCellPos.x, targetCellPos.y));
                folderAcceptAlarm.setAlarm(250);
            } else if (overFolderIcon) {
                ((AllAppsFolderIcon) tmpOverView).onDragEnter(dragObject.dragInfo);
            } else {
                dragOffset = computeDragOffset(dragObject.x, dragObject.y, dragObject.xOffset, dragObject.yOffset, dragObject.dragView, dragOffset);
                folderAlarm.cancelAlarm();
                folderAlarm.setOnAlarmListener(reorderAlarmListener);
                folderAlarm.setAlarm(150);
                dragMode = 3;
            }
            lastHoverView = tmpOverView;
            layoutChanged = true;
        }
        // Stored for the change test on the next move.
        lastDragCellPos.set(targetCellPos);
        prevOverAppTarget = overAppTarget;
        prevOverFolder = overFolderIcon;
    }

    /**
     * Touch point plus the drag view offset dimensions, minus the touch offset inside the drag
     * view, plus half its drag region; out is reused when given.
     */
    private float[] computeDragOffset(int dragEventX, int dragEventY, int xOffset, int yOffset, DragView dv, float[] out) {
        if (out == null) {
            out = new float[2];
        }

        int screenX = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetX) + dragEventX;
        int screenY = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY) + dragEventY;

        // Based on the touch point location and the drag region of the drag
        // view, populate the offset accordingly.
        out[0] = screenX - xOffset + dv.getDragRegion().width() / 2;
        out[1] = screenY - yOffset + dv.getDragRegion().height() / 2;

        return out;
    }

    /**
     * Sends the ring to its natural state and stops its alarm, but keeps the animator and
     * listener.
     */
    private void cancelFolderAnimation() {
        if (folderAccept != null) {
            folderAccept.animateToNaturalState();
        }
        folderAcceptAlarm.cancelAlarm();
    }

    /**
     * Only the recent-app category folder refuses drops.
     */
    private boolean isFolderDropAllowed(final AllAppsFolderIcon folderIcon, final FolderInfo fInfo, final ItemInfo info) {
        return fInfo.categoryId != CategoryDatabase.CATEGORY_ID_RECENTAPP;
    }

    /**
     * For an outside drag that leaves before completing, its item is taken out of the holder
     * (without the database path), and the lists and pages are rebuilt. The dragged view is kept
     * for drags from an AllAppsFolder.
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        CfwLog.e(String.format("dragObject:%s", dragObject));
        runOnDragExit(dragObject);
        endDragOverlap();
        if (currentDropLayout != null) {
            currentDropLayout.setIsDragOverlapping(false);
            currentDropLayout.onDragExit();
        }
        if (dragObject.dragSource != this) {
            if (!dragObject.dragComplete) {
                folderAlarm.cancelAlarm();
                appsData.removeItem(dragInfo);
                appsData.buildupTopLevelItemCellInfos(false);
                syncDataToAppsAndFolders();
                updatePageCountsAndInvalidateData();
            }
            dragInfo = null;
            if (!(dragObject.dragSource instanceof AllAppsFolder)) {
                dragView = null;
            }
        }
        dragExited = true;
    }

    /**
     * Edge scrolling stops and the view redraws without the overlap look.
     */
    private void endDragOverlap() {
        scrollingToEdge = false;
        invalidate();
    }

    /**
     * The folder last hovered is told the drag left, and the ring alarm stops.
     */
    private void runOnDragExit(DragObject dragObject) {
        if (lastHoverView != null && (lastHoverView instanceof AllAppsFolderIcon) && dragObject != null) {
            ((AllAppsFolderIcon) lastHoverView).onDragExit(dragObject.dragInfo);
        }
        folderAcceptAlarm.cancelAlarm();
    }

    @Override
    public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {
        CfwLog.e(String.format("dragObject:%s, x:%d, y:%d, vec:%s", dragObject, x, y, vec));
    }

    /**
     * Always true; whether drops are taken is decided by isDropEnabled.
     */
    @Override
    public boolean acceptDrop(DragObject dragObject) {
        CfwLog.e(String.format("dragObject:%s", dragObject));
        return true;
    }

    /**
     * Uses the hit rect in the parent's coordinates.
     */
    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        super.getHitRect(outRect);
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        CfwLog.e(String.format("loc:%s", loc));
        launcher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    /**
     * Starts a move-mode drag from an icon on the current page: the drag begins, the start cell is
     * recorded with a 1-based page, the gap starts there, and the view leaves its page so that
     * cell is empty. It returns true even when the tag is not an app, folder or shortcut, and
     * false for a page out of range or outside touch mode.
     */
    private boolean startEditDrag(View view) {
        CfwLog.e();
        int currentPage = getCurrentPage();
        if (!(currentPage >= 0 && currentPage < numAppsPages)) {
            return false;
        }

        AppsCustomizeCellLayout currentLayout = (AppsCustomizeCellLayout) getPageAt(currentPage);

        // fetch draggedItem from the dragged view
        Object tag = view.getTag();
        if (currentLayout != null && (tag instanceof AppInfo || tag instanceof FolderInfo || tag instanceof ShortcutInfo)) {
            // Outside touch mode no drag is started.
            if (!view.isInTouchMode()) {
                return false;
            }
            ItemInfo item = (ItemInfo) tag;
            launcher.getWorkspace().beginDragShared(view, this, dragController);
            dragInfo = item;

            this.originalCellPos.page = currentPage + 1;
            this.originalCellPos.x = item.cellX;
            this.originalCellPos.y = item.cellY;

            draggedCellPos.set(originalCellPos);
            layoutChanged = false;
            // The drag started here, so the view is removed from its page
            this.dragView = view;

            currentLayout.removeView(this.dragView);
        }
        return true;
    }

    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        boolean result = false;
        if (!dragExited) {
            scrollingToEdge = true;
            scrollDirection = direction;
            // Direction 0 targets the previous page and any other value the next one.
            int preOpanPage = currentPage + (direction == 0 ? -1 : 1);

            // When looping, the ends wrap: with 4 pages, going back from page 0 gives page 3.
            // Without looping, a page past either end maps to a child index out of range,
            // getChildAt returns null and nothing changes.
            if (isLoopable()) {
                int endPageIndex = getChildCount() - 1;
                if (preOpanPage < 0) {
                    preOpanPage = endPageIndex;
                } else if (preOpanPage > endPageIndex) {
                    preOpanPage = 0;
                }
            }

            AppsCustomizeCellLayout newLayout = (AppsCustomizeCellLayout) getPageAt(preOpanPage);
            cancelFolderAnimation();
            if (newLayout != null) {
                if (currentDropLayout != null) {
                    currentDropLayout.setIsDragOverlapping(false);
                    currentDropLayout.onDragExit();
                }
                currentDropLayout = newLayout;
                currentDropLayout.setIsDragOverlapping(true);

                invalidate();
                result = true;
            }
            if (result) {
                layoutChanged = true;
            }
        }
        return result;
    }

    /**
     * Moves the highlight back to the page under the drag and ends edge scrolling.
     */
    @Override
    public boolean onExitScrollArea() {
        boolean result = false;
        if (scrollingToEdge) {
            if (currentDropLayout != null) {
                currentDropLayout.setIsDragOverlapping(false);
                currentDropLayout = getCurrentDropLayout();
                currentDropLayout.onDragEnter();
                result = true;
            }
            scrollingToEdge = false;
            invalidate();
        }
        return result;
    }

    @Override
    public boolean onLongClick(View v) {
        return super.onLongClick(v);
    }

    /**
     * Removes the first list entry matching the item and reports whether one was removed. Apps and
     * shortcuts match by component and are also looked for inside folders other than the
     * recent-app folder; folders match by id. Any other entry type throws.
     */
    static boolean removeItemFromList(ArrayList<? extends ItemInfo> list, ItemInfo item) {
        if (item instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) item;
            for (int i = 0; i < list.size(); i++) {
                ItemInfo info = list.get(i);
                if (info instanceof AppInfo) {
                    if (((AppInfo) info).intent.getComponent().equals(appInfo.intent.getComponent())) {
                        list.remove(i);
                        return true;
                    }
                } else if (info instanceof FolderInfo) {
                    FolderInfo folder = (FolderInfo) info;
                    if (folder.categoryId != CategoryDatabase.CATEGORY_ID_RECENTAPP && removeItemFromList(folder.contents, appInfo)) {
                        return true;
                    }
                } else if (info instanceof ShortcutInfo) {
                    if (((ShortcutInfo) info).intent.getComponent().equals(appInfo.intent.getComponent())) {
                        list.remove(i);
                        return true;
                    }
                } else {
                    throw new RuntimeException("Illegal type :" + info);
                }
            }
        } else if (item instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) item;
            for (int i = 0; i < list.size(); i++) {
                ItemInfo info = list.get(i);
                if (info instanceof FolderInfo && ((FolderInfo) info).id == folderInfo.id) {
                    list.remove(folderInfo);
                    return true;
                }
            }
        } else if (item instanceof ShortcutInfo) {
            ShortcutInfo shortcut = (ShortcutInfo) item;
            for (int i = 0; i < list.size(); i++) {
                ItemInfo info = list.get(i);
                if (info instanceof AppInfo) {
                    if (((AppInfo) info).intent.getComponent().equals(shortcut.intent.getComponent())) {
                        list.remove(i);
                        return true;
                    }
                } else if (info instanceof FolderInfo) {
                    FolderInfo folder = (FolderInfo) info;
                    if (folder.categoryId != CategoryDatabase.CATEGORY_ID_RECENTAPP && removeItemFromList(folder.contents, shortcut)) {
                        return true;
                    }
                } else if (info instanceof ShortcutInfo) {
                    if (((ShortcutInfo) info).intent.getComponent().equals(shortcut.intent.getComponent())) {
                        list.remove(i);
                        return true;
                    }
                } else {
                    throw new RuntimeException("Illegal type :" + info);
                }
            }
        }
        return false;
    }

    /**
     * Rows here count over all pages: with 5 rows per page, y 7 is page 1, row 2. On the same page
     * the child is animated; across pages it is moved at once without animation and the result is
     * always true.
     */
    private boolean animateItemToCell(View v, int x, int y, int newX, int newY, int duration, int delay) {
        boolean success = true;
        final int oldPage = y / appsCellCountY;
        final int newPage = newY / appsCellCountY;
        AppsCustomizeCellLayout cl = (AppsCustomizeCellLayout) getPageAt(newPage);
        final int newScreenWithoutPaging = newY % appsCellCountY;

        if (oldPage == newPage) {
            success = cl.animateChildToPosition(v, newX, newScreenWithoutPaging, duration, delay);
        } else {
            AppsCustomizeCellLayout fromCl = (AppsCustomizeCellLayout) getPageAt(oldPage);
            fromCl.removeView(v);
            if (cl != null) {
                final CellLayout.LayoutParams lp = new CellLayout.LayoutParams(newX, newScreenWithoutPaging, 1, 1);
                cl.addViewToCellLayout(v, -1, v.getId(), lp, true);
            }
        }
        return success;
    }

    /**
     * Same all-pages row count as animateItemToCell; a page that does not exist gives null.
     */
    private View getChildAtCell(int xi, int yi) {
        View ret;
        View page = getPageAt(yi / appsCellCountY);
        if (page == null) {
            ret = null;
        } else {
            ret = ((AppsCustomizeCellLayout) page).getChildAt(xi, yi % appsCellCountY);
        }
        return ret;
    }

    // row index counted over all pages
    int getItemIndexInPage(int y, int page) {
        // With 5 rows per page, row 3 on page 2 gives 13.
        return appsCellCountY * page + y;
    }

    /**
     * screenId is 1-based, so the 0-based screen is compared against screenId - 1.
     */
    private void unbindFolderItemsOnPage(int screen) {
        for (ItemInfo info : appsData.getItems()) {
            if (info instanceof FolderInfo && info.screenId - 1 == screen) {
                ((FolderInfo) info).unbind();
            }
        }
    }

    private AppsDataWithEmptyCell createDataHolder(boolean dataType) {
        return new AppsDataWithEmptyCell();
    }

    /**
     * Makes a new folder from the dragged item and the app under it, holding the tray lock. The
     * folder takes the app's cell; both items become shortcuts at cells (0, 0) and (1, 0) inside
     * it; after 400 ms the gap closes, and 460 ms later the order is saved and pages refreshed.
     */
    private void dropIntoFolderFromCell(ItemInfo dragItem, CellPos pos, DragView dragView) {
        if (!TrayActionLock.getInstance().tryAcquire()) {
            return;
        }
        droppingAppEdit = true;
        AppsCustomizeCellLayout layout = (AppsCustomizeCellLayout) getPageAt(pos.page - 1);
        // The lock and flag are reset before throwing so they are not left set.
        if (!(appsData.getItem(pos) instanceof AppInfo)) {
            TrayActionLock.getInstance().release();
            droppingAppEdit = false;
            throw new RuntimeException("BUG !!");
        }
        View targetView = layout.getChildAt(pos.x, pos.y);
        AppInfo targetInfo = (AppInfo) appsData.getItem(pos);
        // addFolder also writes the folder to the database and inserts it into the holder at pos,
        // before the two items are removed.
        AllAppsFolderIcon folderIcon = addFolder(layout, -200L, pos, true);
        appsData.removeItem(dragItem);
        appsData.removeItem(targetInfo);
        ShortcutInfo targetShortcut = new ShortcutInfo((AppInfo) targetView.getTag());
        ShortcutInfo dragShortcut;
        if (dragItem instanceof AppInfo) {
            dragShortcut = new ShortcutInfo((AppInfo) dragItem);
        } else {
            dragShortcut = (ShortcutInfo) dragItem;
        }
        // Both apps leave the model's all-apps list now that they live in the folder.
        LauncherApp.getInstance().getModel().allAppsList.remove(new AppInfo(dragShortcut));
        LauncherApp.getInstance().getModel().allAppsList.remove(targetInfo);

        dragShortcut.container = folderIcon.getFolderInfo().id;
        dragShortcut.cellX = 1;
        dragShortcut.cellY = 0;
        dragShortcut.screenId = 1L;
        dragShortcut.addOrMoveSelfInDatabaseAccordingToId(getContext());

        targetShortcut.container = folderIcon.getFolderInfo().id;
        targetShortcut.cellX = 0;
        targetShortcut.cellY = 0;
        targetShortcut.screenId = 1L;
        targetShortcut.addOrMoveSelfInDatabaseAccordingToId(getContext());

        Rect rect = new Rect();
        // The app's bounds are taken before its view is removed, for the create animation.
        float scale = launcher.getDragLayer().getDescendantRectRelativeToSelf(targetView, rect);
        layout.removeView(targetView);
        syncDataToAppsAndFolders();
        // With a drag view the folder animates both items in; without one they are added directly.
        if (dragView != null) {
            folderIcon.performCreateAnimation(targetShortcut, targetView, dragShortcut, dragView, rect, scale, null);
        } else {
            folderIcon.addItem(targetShortcut);
            folderIcon.addItem(dragShortcut);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                appsData.reorderAfterFolderCreation(originalCellPos, draggedCellPos, targetCellPos);
                syncDataToAppsAndFolders();
                clearDragState();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LauncherModel.moveItemsInDatabase(getContext(), appsData.getItems());
                        // The lock is released before the refresh, because
                        // updatePageCountsAndInvalidateData skips its work while the lock is held.
                        TrayActionLock.getInstance().release();
                        cancelFolderAccept();
                        updatePageCountsAndInvalidateData();
                        if (moveModeByFullFolder) {
                            moveModeByFullFolder = false;
                            setMoveMode(false);
                        }
                        droppingAppEdit = false;
                    }
                }, 460);
            }
        }, 400);
    }

    /**
     * Rebuilds the apps and folders lists from the holder in page and cell order; the lists are
     * cleared in place, so callers holding them see the new order.
     */
    public void syncDataToAppsAndFolders() {
        apps.clear();
        folders.clear();
        for (AppsDataWithEmptyCell.Page page : appsData.items) {
            for (ItemInfo info : page.cells) {
                if (info instanceof AppInfo) {
                    apps.add((AppInfo) info);
                } else if (info instanceof FolderInfo) {
                    folders.add((FolderInfo) info);
                }
            }
        }
    }

    /**
     * Adds the dragged item to the folder under the drag, holding the tray lock. If the folder
     * accepts it, the item leaves the model's all-apps list; the gap is closed after 400 ms and
     * the order saved 460 ms later.
     */
    private void dropOnFolderIcon(ItemInfo info, CellPos pos, DragObject d) {
        if (!TrayActionLock.getInstance().tryAcquire()) {
            return;
        }
        droppingAppEdit = true;
        appsData.removeItem(info);
        // The lock and flag are reset before throwing so they are not left set.
        if (!((ItemInfo) dropTargetView.getTag() instanceof FolderInfo)) {
            TrayActionLock.getInstance().release();
            droppingAppEdit = false;
            throw new RuntimeException("BUG !!");
        }
        dropTargetView.invalidate();
        if (dropTargetView instanceof AllAppsFolderIcon) {
            AllAppsFolderIcon folderIcon = (AllAppsFolderIcon) dropTargetView;
            if (folderIcon.acceptDrop(d.dragInfo)) {
                folderIcon.onDrop(d);
                LauncherApp.getInstance().getModel().allAppsList.remove(d.dragInfo instanceof ShortcutInfo ? new AppInfo((ShortcutInfo) d.dragInfo) : (AppInfo) d.dragInfo);
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                appsData.reorderAfterFolderCreation(originalCellPos, draggedCellPos, targetCellPos);
                syncDataToAppsAndFolders();
                clearDragState();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LauncherModel.moveItemsInDatabase(getContext(), appsData.getItems());
                        if (moveModeByFullFolder) {
                            moveModeByFullFolder = false;
                            setMoveMode(false);
                        }
                        // The lock is released before the refresh, which would otherwise find it
                        // held and skip its work.
                        TrayActionLock.getInstance().release();
                        updatePageCountsAndInvalidateData();
                        droppingAppEdit = false;
                    }
                }, 460);
            }
        }, 400);
    }

    AllAppsFolderIcon addFolder(AppsCustomizeCellLayout layout, long container, CellPos pos, boolean toDb) {
        return addFolder(layout, null, container, pos, toDb);
    }

    /**
     * Makes a folder item at pos, or at the first free cell when pos has a negative cell (showing
     * the out-of-space message and returning null when none is free). It optionally writes it to
     * the database, inserts it into the holder and adds its icon view to the layout.
     */
    AllAppsFolderIcon addFolder(AppsCustomizeCellLayout layout, CharSequence title, long container, CellPos pos, boolean toDb) {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.itemType = 101;
        // Untitled folders get the default folder name.
        folderInfo.title = title == null ? getContext().getText(R.string.folder_name) : title;
        int cellX = pos.x;
        int cellY = pos.y;
        if (cellX < 0 || cellY < 0) {
            int[] cell = new int[2];
            if (!layout.findCellForSpan(cell, 1, 1)) {
                launcher.showOutOfSpaceMessage();
                return null;
            }
            cellX = cell[0];
            cellY = cell[1];
        }
        folderInfo.screenId = pos.page;
        folderInfo.cellX = cellX;
        folderInfo.cellY = cellY;
        if (toDb) {
            LauncherModel.addOrMoveItemInDatabase(launcher, folderInfo, container, pos.page, cellX, cellY);
        }
        appsData.insertItem(new CellPos(pos.page, cellX, cellY), folderInfo);
        AllAppsFolderIcon icon = createFolderIcon(folderInfo, layout, false);
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(cellX, cellY, 1, 1);
        layout.addViewToCellLayout(icon, -1, 0, lp, true);
        // setupLp computes the icon's pixel position right away.
        layout.getChildrenLayout().setupLp(lp);
        return icon;
    }

    /**
     * Builds a folder icon and sets up its click and long-click handling for the mode. The
     * recent-app folder is never long-clickable and in edit mode is dimmed and only reports taps.
     */
    protected AllAppsFolderIcon createFolderIcon(FolderInfo info, ViewGroup parent, boolean animate) {
        AllAppsFolderIcon icon = AllAppsFolderIcon.fromXml(R.layout.apps_customize_folder_icon, launcher, parent, info, iconCache, animate);
        icon.setIconSetting(launcher.getAllAppsIconSetting());
        boolean autoFolderMode = Gestures.Settings2.isAutoFolderMode(getContext());
        // && binds tighter than ||: the branch runs for item type 101 without auto-folder mode, or
        // in auto-folder mode with the POPUP folder type; only then does the folder itself get the
        // edit interface and listeners.
        if (!autoFolderMode && 101 == info.itemType
                || Gestures.Settings2.isAutoFolderMode(getContext()) && Gestures.Settings2.AutoFolderMode.POPUP == Gestures.Settings2.getAllAppsAutoFolderModeFolderType(getContext())) {
            ((AllAppsFolder) icon.getFolder()).setAppsEditModeInterface(this);
            ((AllAppsFolder) icon.getFolder()).setUserActionListener(folderListener);
            if (isEditMode()) {
                if (CategoryDatabase.CATEGORY_ID_RECENTAPP == info.categoryId) {
                    icon.setAlpha(0.3f);
                    icon.setOnClickListener(tapClickListener);
                } else {
                    ((AllAppsFolder) icon.getFolder()).setOnContentClickListener(tapClickListener);
                    icon.setOnLongClickListener(this);
                }
            } else {
                ((AllAppsFolder) icon.getFolder()).setOnContentClickListener(this);
                if (CategoryDatabase.CATEGORY_ID_RECENTAPP != info.categoryId) {
                    icon.setOnLongClickListener(this);
                }
            }
        } else if (isEditMode()) {
            if (CategoryDatabase.CATEGORY_ID_RECENTAPP == info.categoryId) {
                icon.setAlpha(0.3f);
                icon.setOnClickListener(tapClickListener);
            } else {
                icon.setOnLongClickListener(this);
            }
        } else if (CategoryDatabase.CATEGORY_ID_RECENTAPP != info.categoryId) {
            icon.setOnLongClickListener(this);
        }
        return icon;
    }

    /**
     * The holder takes the lists and recomputes each item's screen and cell fields.
     */
    public void syncAppsAndFoldersToData() {
        appsData.setApps(apps, folders);
        appsData.buildupTopLevelItemCellInfos();
    }

    public DragController getDragController() {
        return dragController;
    }

    /**
     * Always returns true, whatever beginDragging decided, and closes any open folder.
     */
    public boolean startDrag(View dragView) {
        beginDragging(dragView);
        launcher.closeFolder();
        return true;
    }

    /**
     * Normal mode gives the icon click, long-click and touch handling; edit mode gives the tap
     * handler, keeps long-click for moving and adds a delete badge in delete mode, which includes
     * move mode.
     */
    protected PagedViewIcon createAppIcon(ItemInfo info, ViewGroup parent) {
        PagedViewIcon icon = (PagedViewIcon) layoutInflater.inflate(R.layout.apps_customize_application, parent, false);
        if (info instanceof AppInfo) {
            icon.applyFromApplicationInfo((AppInfo) info, true, this);
        } else if (info instanceof ShortcutInfo) {
            icon.applyFromApplicationInfo((ShortcutInfo) info, true, this);
        }
        icon.setIconSetting(launcher.getAllAppsIconSetting());
        icon.setOnKeyListener(this);
        if (!isEditMode()) {
            icon.setOnClickListener(this);
            icon.setOnLongClickListener(this);
            icon.setOnTouchListener(this);
        } else {
            if (isDeleteMode()) {
                icon.drawDeleteBadge(uninstallClickListener);
            }
            icon.setOnClickListener(tapClickListener);
            icon.setOnLongClickListener(this);
        }
        return icon;
    }

    /**
     * Takes the chosen apps out of the holder and moves them into the open full-folder container,
     * else into an open AllAppsFolder (closed first, apps added at index 0), else onto the top of
     * the current page. The new order is written to the database each time.
     */
    public void moveApps(final ArrayList<AppInfo> infos) {
        AppsFullFolderContainer tabView = null;
        AllAppsFolder folderView = launcher.getOpenFolder() instanceof AllAppsFolder ? (AllAppsFolder) launcher.getOpenFolder() : null;
        final AppsCustomizeTabHost tabHost = getTabHost();
        if (tabHost != null && tabHost.isOpenFullFolderContainer()) {
            tabView = tabHost.getFullFolderContainer();
        }

        appsData.removeApps(infos);
        if (tabView != null) {
            tabView.addItemToCurrentFolder(toShortcuts(infos));
            appsData.buildupTopLevelItemCellInfos();
            LauncherModel.updateItemsInDatabase(getContext(), appsData.getItems());
            syncDataToAppsAndFolders();
            updatePageCounts();
            snapToPage(-1);
        } else if (folderView != null) {
            launcher.closeFolder();
            folderView.info.add(toShortcuts(infos), 0);
            appsData.buildupTopLevelItemCellInfos();
            LauncherModel.updateItemsInDatabase(getContext(), appsData.getItems());
            syncDataToAppsAndFolders();
            updatePageCounts();
            snapToPage(-1);
        } else {
            int currentPage = getNextPage();
            // Page numbers in CellPos are 1-based, so the page being scrolled to gets +1.
            final CellPos pos = new CellPos(currentPage + 1, 0, 0);
            appsData.insertItems(pos, infos);
            appsData.buildupTopLevelItemCellInfos();
            LauncherModel.updateItemsInDatabase(getContext(), appsData.getItems());
            syncDataToAppsAndFolders();
            updatePageCountsAndInvalidateData();
        }
    }

    /**
     * Each app is turned into a shortcut with makeShortcut.
     */
    private ArrayList<ShortcutInfo> toShortcuts(final List<AppInfo> infos) {
        ArrayList<ShortcutInfo> ret = new ArrayList<ShortcutInfo>();
        for (AppInfo info : infos) {
            ret.add(info.makeShortcut());
        }
        return ret;
    }

    /**
     * Sets the effect and resets every page's transform so the new effect starts from an untouched
     * page: camera distance scaled by density, pivots at the centre when the page has a size, and
     * no translation, scale or rotation.
     */
    protected void setTransitionEffect(Gestures.Settings2.TransitionEffect effect) {
        transitionEffect.setEffect(effect);
        for (int i = 0; i < getChildCount(); i++) {
            View page = getPageAt(i);
            page.setCameraDistance(density * 1280f);
            if (page.getMeasuredWidth() != 0) {
                page.setPivotX(page.getMeasuredWidth() / 2);
            }
            if (page.getMeasuredHeight() != 0) {
                page.setPivotY(page.getMeasuredHeight() / 2);
            }
            page.setTranslationX(0f);
            page.setTranslationY(0f);
            page.setAlpha(1.0f);
            page.setScaleX(1.0f);
            page.setScaleY(1.0f);
            page.setRotationX(0.0f);
            page.setRotationY(0.0f);
            if (page.getVisibility() != View.VISIBLE) {
                page.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The holder adds a trailing empty page as a drop spot, and the page count and indicator
     * follow it.
     */
    protected void beginEditLayout() {
        final AppsCustomizeTabHost tabHost = getTabHost();
        if (tabHost != null && tabHost.isOpenFullFolderContainer()) {
        }
        if (launcher.getOpenFolder() != null) {
        }
        appsData.beginEditMode();
        numAppsPages = appsData.getPageCount();
        updatePageIndicator();
    }

    /**
     * The trailing empty page is dropped; if the view was on it, it scrolls one page left.
     */
    private void endEditLayout() {
        final AppsCustomizeTabHost tabHost = getTabHost();
        if (tabHost != null && tabHost.isOpenFullFolderContainer()) {
        }
        if (launcher.getOpenFolder() != null) {
        }
        appsData.endEditMode();
        numAppsPages = appsData.getPageCount();
        if (getCurrentPage() > numAppsPages - 1) {
            scrollLeft();
        }
        updatePageIndicator();
    }

    /**
     * Always reports the back press as not handled.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        return handled;
    }

    public void reserveIconAnimations(PageAnimator pageAnimator) {
        iconAnimations = pageAnimator;
    }

    /**
     * Loops only with more than one page and the setting turned on.
     */
    @Override
    protected boolean isLoopable() {
        return 1 < getPageCount() && Gestures.Settings2.isAllAppsLoopable(getContext());
    }

    /**
     * The drawer host's pinch detector (getScaleGestureDetector) sees the pages' touches; a pinch
     * in progress takes the touch from the icons and the page scroll.
     */
    private boolean onPinchTouchEvent(MotionEvent event) {
        if (getTabHost() == null) {
            // The generation-A host's zoom container takes the pinch itself.
            return false;
        }
        ScaleGestureDetector detector = getTabHost().getScaleGestureDetector();
        // True only when the detector took the event and a scale is in progress, so single-finger
        // events still reach the icons.
        return detector.onTouchEvent(event) && detector.isInProgress();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The pinch detector sees every event first; the superclass intercepts only
        // if it does not consume it.
        return onPinchTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector is skipped while a page transition runs, leaving the event to the
        // superclass.
        return !isPageMoving() && onPinchTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Starts the scroll to a page on this view's own terms: skipScroll cancels any touch scroll,
     * otherwise focus leaves the old page and the scroller runs to the new one. An apps page still
     * without icons is invalidated so it gets filled.
     */
    @Override
    protected void snapToPage(int whichPage, int delta, int duration, boolean immediate, TimeInterpolator interpolator) {
        if (skipScroll) {
            touchState = 0;
            activePointerId = -1;
            cancelScroll();
        } else {
            nextPage = whichPage;

            View focusedChild = getFocusedChild();
            if (focusedChild != null && whichPage != currentPage && focusedChild == getPageAt(currentPage)) {
                focusedChild.clearFocus();
            }

            clearScrollState();
            pageBeginMoving();

            awakenScrollBars(duration);
            // immediate forces 0 ms; a duration of 0 becomes one ms per pixel, so a 540 px scroll
            // takes 540 ms.
            if (immediate) {
                duration = 0;
            } else if (duration == 0) {
                duration = Math.abs(delta);
            }

            // A running scroll is stopped before the new one starts from the unbounded scroll
            // position.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

            if (interpolator != null) {
                scroller.setInterpolator(interpolator);
            } else {
                scroller.setInterpolator(defaultInterpolator);
            }
            scroller.startScroll(unboundedScrollX, 0, delta, 0, duration);
            onPageAnimation(currentPage, whichPage, getPageCount());

            // An immediate snap is applied now instead of on the next frame.
            if (immediate) {
                computeScroll();
            }

            // An app page with no icons yet is invalidated so it gets filled.
            View tmpCell = getPageAt(nextPage);
            boolean hasPageChildren = !(tmpCell instanceof AppsCustomizeCellLayout) || ((AppsCustomizeCellLayout) tmpCell).getShortcutsAndWidgets().getChildCount() > 0;

            if (!hasPageChildren) {
                invalidatePage(nextPage);
            }

            forceDrawAllChildrenNextFrame = true;
            invalidate();
        }
    }

    public void unflashAll() {
        for (int i = 0; i < getPageCount(); i++) {
            ((CellLayout) getPageAt(i)).clearDragOutlines();
        }
    }

    /**
     * Looks for the id among top-level apps, then folders, then contents of folders other than the
     * recent-app folder; null if not found.
     */
    @Nullable
    protected ItemInfo findItemById(final long id) {
        for (ItemInfo app : apps) {
            if (app.id == id) {
                return app;
            }
        }
        for (FolderInfo folder : folders) {
            if (folder.id == id) {
                return folder;
            }
            if (CategoryDatabase.CATEGORY_ID_RECENTAPP != folder.categoryId) {
                for (ShortcutInfo content : folder.getContents()) {
                    if (content.id == id) {
                        return content;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    public ArrayList<FolderInfo> getFolders() {
        return folders;
    }

    @Override
    public boolean isMoveMode() {
        return moveMode;
    }

    public boolean isMoveModeByFullFolder() {
        return moveModeByFullFolder;
    }

    @Override
    public boolean isDeleteMode() {
        // Move mode counts as delete mode too.
        return deleteMode || moveMode;
    }

    @Override
    public boolean isFolderAddMode() {
        return folderAddMode;
    }

    public boolean isDropingAppEditMode() {
        return isEditMode() && droppingAppEdit;
    }

    /**
     * The indicator shows only with two or more pages while this view is visible; with fewer it is
     * hidden whatever the visibility.
     */
    protected void updatePageIndicator() {
        if (1 < numAppsPages) {
            if (getPageIndicator() != null && getVisibility() == View.VISIBLE) {
                getPageIndicator().setVisibility(View.VISIBLE);
            }
        } else if (getPageIndicator() != null) {
            getPageIndicator().setVisibility(View.GONE);
        }
    }

    /**
     * In move mode the last page is the trailing empty one, so the index before it is returned.
     */
    protected int getLastNoEmptyPageIndex() {
        int ret = getChildCount() - 1;
        ret += (isMoveMode() ? -1 : 0);
        return ret;
    }

    protected abstract void updatePageCounts();

    public abstract void flashIcon(long id, AppsCustomizeTabHost.FlashIconCallback cb);

    public abstract void goToItem(long id);

    public abstract void syncAppsPageItems(int page, boolean immediate);

    /**
     * Holds the apps layout as a list of pages, each a list of items packed from index 0, so an
     * item's cell is its index: x = index % columns, y = index / columns. In edit mode a trailing
     * empty page is kept as a drop spot, and emptyPageIndex records which page holds the drag gap.
     */
    public class AppsDataWithEmptyCell {
        ArrayList<Page> items = new ArrayList<Page>();
        /**
         * DEFAULT_VALUE means no page holds the gap yet; onDragEnter sets it back.
         */
        int emptyPageIndex = CellPos.DEFAULT_VALUE;
        /**
         * The trailing empty page is kept only while this flag and the view's edit mode are both
         * on.
         */
        boolean editing = false;

        public void clear() {
            items.clear();
        }

        /**
         * Items go to the page their 1-based screenId names, then each page is sorted by row and
         * column so list order matches grid order.
         */
        public void setApps(ArrayList<AppInfo> apps, ArrayList<FolderInfo> folders) {
            items.clear();
            addApps(apps);
            addFolders(folders);

            for (Page page : items) {
                Collections.sort(page.cells, new Comparator<ItemInfo>() {
                    @Override
                    public int compare(ItemInfo lhs, ItemInfo rhs) {
                        if (lhs.cellY != rhs.cellY) {
                            return lhs.cellY - rhs.cellY;
                        } else {
                            return lhs.cellX - rhs.cellX;
                        }
                    }
                });
            }
        }

        public AppInfo findAppInfo(ComponentName componentName) {
            for (Page page : items) {
                AppInfo appInfo = Utilities.findAppInfoImpl(componentName, page.cells);
                if (appInfo != null) {
                    return appInfo;
                }
            }
            return null;
        }

        /**
         * screenId is 1-based; an item with screenId below 1 goes on the last page that existed
         * before the loop. screenId 3 creates pages up to index 2 and lands there.
         */
        public void addApps(ArrayList<AppInfo> apps) {
            if (getPageCount() < 1) {
                ensurePages(1);
            }
            int targetPage = items.size() - 1;
            LauncherLog.d("AppsCustomizePagedView", "AppsDataNoEmptyCell.addApps() targetPage:" + targetPage);

            for (ItemInfo info : apps) {
                int page = (int) ((info.screenId - 1 >= 0) ? (info.screenId - 1) : targetPage);
                ensurePages(page + 1);
                items.get(page).cells.add(info);
            }
        }

        public void addFolders(ArrayList<FolderInfo> folders) {
            if (getPageCount() < 1) {
                ensurePages(1);
            }
            int targetPage = items.size() - 1;
            LauncherLog.d("AppsCustomizePagedView", "AppsDataNoEmptyCell.addApps() targetPage:" + targetPage);

            for (ItemInfo info : folders) {
                int page = (int) ((info.screenId - 1 >= 0) ? (info.screenId - 1) : targetPage);
                ensurePages(page + 1);
                items.get(page).cells.add(info);
            }
        }

        /**
         * Adds empty pages up to the count, then makes sure the trailing empty page exists in edit
         * mode.
         */
        private void ensurePages(int requiredNumPage) {
            while (items.size() < requiredNumPage) {
                items.add(new Page());
            }
            ensureTrailingEmptyPage();
        }

        private void ensureTrailingEmptyPage() {
            // A trailing page is added only when the last page holds items.
            if (isEditMode() && editing) {
                if (items.size() == 0) {
                    items.add(new Page());
                } else if (!items.get(items.size() - 1).isEmpty()) {
                    items.add(new Page());
                }
            }
        }

        /**
         * With the flag set, folders with no contents are removed from each page and, if asked,
         * from the database. Then every page over capacity pushes its last items to the front of
         * the next page in order: with 20 cells, a page of 22 sends its last two to the head of
         * the next page.
         */
        private void removeEmptyWidgets(boolean toDB, boolean considreCategoryFolder) {
            // remove empty folders
            for (Page page : items) {
                ArrayList<ItemInfo> deleteTarget = new ArrayList<ItemInfo>();
                for (ItemInfo info : page.cells) {
                    if (info instanceof FolderInfo) {
                        FolderInfo folder = (FolderInfo) info;
                        if (considreCategoryFolder && folder.contents.size() == 0) {
                            deleteTarget.add(info);
                            continue;
                        }
                        if (folder.contents.size() == 1) {
                        }
                    }
                }
                page.cells.removeAll(deleteTarget);
                if (toDB && deleteTarget.size() > 0) {
                    LauncherModel.deleteItemsFromDatabase(getContext(), deleteTarget);
                    for (ItemInfo info : deleteTarget) {
                    }
                }
            }
            // move overflowing items to the front of the next page
            for (int i = 0; i < items.size(); i++) {
                Page page = items.get(i);
                // Removing the last item and adding at index 0 each time keeps the order: a then b
                // become the first two of the next page as a, b.
                while (page.cells.size() > appsCellCountX * appsCellCountY) {
                    ensurePages(i + 2);
                    ItemInfo overflow = page.cells.remove(page.cells.size() - 1);
                    items.get(i + 1).cells.add(0, overflow);
                }
            }
        }

        /**
         * Removes items from the holder: shortcuts inside a folder other than the recent-app
         * folder are taken out of that folder only; every other item is removed from the top level
         * of each page with removeItemFromList.
         */
        public void removeApps(List<? extends ItemInfo> apps) {
            ArrayList<ItemInfo> removeTarget = new ArrayList<ItemInfo>(apps);
            HashMap<FolderInfo, ArrayList<ShortcutInfo>> postRemove = new HashMap<FolderInfo, ArrayList<ShortcutInfo>>();

            for (Page page : items) {
                for (ItemInfo info : page.cells) {
                    if (info instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) info;
                        if (folderInfo.categoryId == CategoryDatabase.CATEGORY_ID_RECENTAPP) {
                            continue;
                        }
                        for (ItemInfo appInfo : removeTarget) {
                            if (appInfo instanceof ShortcutInfo && folderInfo.contains((ShortcutInfo) appInfo)) {
                                ArrayList<ShortcutInfo> postRemoveInThisFolder = postRemove.get(folderInfo);
                                if (postRemoveInThisFolder == null) {
                                    postRemoveInThisFolder = new ArrayList<ShortcutInfo>();
                                }
                                postRemoveInThisFolder.add((ShortcutInfo) appInfo);
                                postRemove.put(folderInfo, postRemoveInThisFolder);
                            }
                        }
                    }
                }
            }

            for (Map.Entry<FolderInfo, ArrayList<ShortcutInfo>> entry : postRemove.entrySet()) {
                ArrayList<ShortcutInfo> postRemoveList = entry.getValue();
                entry.getKey().remove(postRemoveList);
                removeTarget.removeAll(postRemoveList);
            }

            // The page list is copied before the loop; the pages themselves are shared.
            @SuppressWarnings("unchecked")
            ArrayList<Page> clone = (ArrayList<Page>) items.clone();
            for (ItemInfo info : removeTarget) {
                for (Page page : clone) {
                    removeItemFromList(page.cells, info);
                }
            }
        }

        public boolean isEmpty() {
            return getPageCount() == 0;
        }

        public int getPageCount() {
            return items.size();
        }

        /**
         * Drops empty pages from the end backwards so indexes stay valid, and moves the given page
         * down for each one removed at or before it: pages [A, empty, B, empty] with current 2 end
         * as [A, B] with current 1. In edit mode the trailing empty page is added back.
         */
        public int packPages(int currentPage) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).isEmpty()) {
                    items.remove(i);
                    if (currentPage >= i) {
                        currentPage--;
                    }
                }
            }
            ensureTrailingEmptyPage();
            return currentPage;
        }

        /**
         * Returns whether a trailing page had to be added.
         */
        public boolean beginEditMode() {
            editing = true;
            int before = items.size();
            ensureTrailingEmptyPage();
            return before != items.size();
        }

        /**
         * Removes the last page if empty and returns whether the count changed.
         */
        public boolean endEditMode() {
            boolean pageChanged = false;
            editing = false;
            int before = items.size();
            // delete last page if it is empty
            if (before != 0) {
                if (items.get(items.size() - 1).isEmpty()) {
                    items.remove(items.size() - 1);
                }
                pageChanged = before != items.size();
            }
            return pageChanged;
        }

        public void onDragEnter() {
            emptyPageIndex = CellPos.DEFAULT_VALUE;
        }

        /**
         * All items flattened in page and cell order, as a new list.
         */
        public ArrayList<ItemInfo> getItems() {
            ArrayList<ItemInfo> ret = new ArrayList<ItemInfo>();
            for (Page page : items) {
                for (ItemInfo info : page.cells) {
                    ret.add(info);
                }
            }
            return ret;
        }

        /**
         * @param page 1-based page number
         * @return Returns null if not found.
         */
        public ItemInfo getItem(int page, int x, int y) {
            ItemInfo ret = null;
            try {
                // An index past the page or a page past the list gives null through the caught
                // exception.
                ret = items.get(page - 1).cells.get(appsCellCountX * y + x);
            } catch (IndexOutOfBoundsException e) {
            }
            return ret;
        }

        public ItemInfo getItem(CellPos pos) {
            return getItem(pos.page, pos.x, pos.y);
        }

        /**
         * An unset position throws; a page out of range is ignored. The index is capped at the
         * page size, so cells stay packed: with 4 columns and 6 items, (3, 2) is index 11 and
         * becomes an append at 6.
         */
        public void insertItem(CellPos pos, ItemInfo item) {
            if (pos.isInvalid()) {
                throw new RuntimeException("Invalid pos");
            }
            if (pos.page > 0 && items.size() >= pos.page) {
                ArrayList<ItemInfo> cells = items.get(pos.page - 1).cells;
                // Inserting at (0,0) in front of the category folder puts the item after the folder instead
                if (pos.x == 0 && pos.y == 0 && startsWithCategoryFolder(cells)) {
                    cells.add(Math.min(pos.y * appsCellCountX + pos.x + 1, cells.size()), item);
                } else {
                    cells.add(Math.min(pos.y * appsCellCountX + pos.x, cells.size()), item);
                }
            }
        }

        /**
         * Same placement rules as insertItem, for several items at once.
         */
        public void insertItems(CellPos pos, Collection<? extends ItemInfo> item) {
            if (pos.isInvalid()) {
                throw new RuntimeException("Invalid pos");
            }
            if (pos.page > 0 && items.size() >= pos.page && !(item instanceof ShortcutInfo)) {
                ArrayList<ItemInfo> cells = items.get(pos.page - 1).cells;
                // Inserting at (0,0) in front of the category folder puts the items after the folder instead
                if (pos.x == 0 && pos.y == 0 && startsWithCategoryFolder(cells)) {
                    cells.addAll(Math.min(pos.y * appsCellCountX + pos.x + 1, cells.size()), item);
                } else {
                    cells.addAll(Math.min(pos.y * appsCellCountX + pos.x, cells.size()), item);
                }
            }
        }

        private boolean startsWithCategoryFolder(ArrayList<ItemInfo> cells) {
            if (cells.size() >= 1) {
                ItemInfo itemAtTop = cells.get(0);
                if (itemAtTop instanceof FolderInfo && ((FolderInfo) itemAtTop).categoryId == CategoryDatabase.CATEGORY_ID_RECENTAPP) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Goes through removeApps, so a shortcut inside a folder is removed from that folder.
         */
        public void removeItem(ItemInfo item) {
            ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
            items.add(item);
            removeApps(items);
        }

        /**
         * The page in the result is the 0-based list index, unlike the 1-based pages elsewhere.
         */
        public CellPos findPos(ItemInfo item) {
            for (int page = 0; page < getPageCount(); page++) {
                int index = items.get(page).cells.indexOf(item);
                if (index != -1) {
                    return new CellPos(page, index % appsCellCountX, index / appsCellCountX);
                }
            }
            return null;
        }

        /**
         * An item inside a folder reports the folder's position.
         */
        public CellPos findPosIncludeLowLevel(ItemInfo item) {
            for (int page = 0; page < getPageCount(); page++) {
                for (ItemInfo ii : items.get(page).cells) {
                    if (ii instanceof FolderInfo) {
                        if (((FolderInfo) ii).contents.contains(item)) {
                            return findPos(ii);
                        }
                    } else if (ii instanceof AppInfo && ii.equals(item)) {
                        return findPos(ii);
                    }
                }
            }
            return null;
        }

        public void buildupTopLevelItemCellInfos() {
            buildupTopLevelItemCellInfos(true);
        }

        /**
         * Does nothing until the grid size is known. Empty pages other than the last are removed,
         * moving the current page down for each one before it: [A, empty, B] on page 2 becomes [A,
         * B] on page 1. Then empty folders and overflow are handled, and every item gets a 1-based
         * screenId and a cell from its index: with 4 columns, index 9 is (1, 2).
         */
        public void buildupTopLevelItemCellInfos(boolean toDB) {
            if (appsCellCountX < 1 || appsCellCountY < 1) {
                return;
            }
            // drop empty pages except the last one
            ArrayList<Page> backupData = new ArrayList<Page>();
            int offsetCorrection = 0;
            for (int i = 0; i < items.size(); i++) {
                Page page = items.get(i);
                if (page.cells.isEmpty() && i != items.size() - 1) {
                    backupData.add(page);
                    if (i < currentPage) {
                        offsetCorrection--;
                    }
                }
            }
            for (Page removePage : backupData) {
                items.remove(removePage);
            }
            if (offsetCorrection != 0) {
                setCurrentPage(currentPage + offsetCorrection);
            }
            removeEmptyWidgets(true, toDB);
            for (int p = 0; p < items.size(); p++) {
                Page page = items.get(p);
                for (int i = 0; i < page.cells.size(); ++i) {
                    ItemInfo info = page.cells.get(i);
                    if (info != null) {
                        int cellX = i % appsCellCountX;
                        int cellY = (i / appsCellCountX) % appsCellCountY;
                        info.screenId = p + 1;
                        info.cellX = cellX;
                        info.cellY = cellY;
                        info.container = -200L;
                    }
                }
            }
        }

        /**
         * Recomputes positions for one page and rebuilds its views. With skipRemoveOnDrag, the
         * dragged item is left out while the page is rebuilt and then appended back at the end of
         * the page list.
         */
        private void relayoutPage(int targetPage, boolean skipRemoveOnDrag) {
            if (0 <= targetPage && targetPage < items.size()) {
                ArrayList<ItemInfo> page = items.get(targetPage).cells;
                if (skipRemoveOnDrag && dragInfo != null) {
                    // If the dragged item is not on this page, nothing is taken out or added back.
                    if (-1 == page.indexOf(dragInfo)) {
                        skipRemoveOnDrag = false;
                    }
                    if (skipRemoveOnDrag) {
                        page.remove(dragInfo);
                    }
                }
                for (int i = 0; i < page.size(); i++) {
                    ItemInfo info = page.get(i);
                    int cellX = i % appsCellCountX;
                    int cellY = (i / appsCellCountX) % appsCellCountY;
                    info.screenId = targetPage + 1;
                    info.cellX = cellX;
                    info.cellY = cellY;
                    info.container = -200L;
                }
                // Folder items on the page are unbound before the views are removed and rebuilt.
                unbindFolderItemsOnPage(targetPage);
                ((AppsCustomizeCellLayout) getPageAt(targetPage)).removeAllViews();
                syncDataToAppsAndFolders();
                syncAppsPageItems(targetPage, true);
                if (skipRemoveOnDrag && dragInfo != null) {
                    page.add(dragInfo);
                }
            }
        }

        /**
         * Takes a 0-based page and returns the 1-based position right after its last item, or null
         * when the page is full. With 4 by 5 cells and 6 items on index 1: (2, 2, 1). A page out
         * of range or an unknown grid size throws.
         */
        public CellPos getFirstEmptyCellPosOnPage(int pageNumber) {
            if (pageNumber < 0 || pageNumber >= items.size()) {
                throw new IllegalArgumentException("page:" + pageNumber + ", mPages size:" + items.size());
            }
            if (appsCellCountX < 1 || appsCellCountY < 1) {
                throw new IllegalStateException("mCellCountX:" + appsCellCountX + ", mCellCountY:" + appsCellCountY);
            }
            int filledCellCount = items.get(pageNumber).cells.size();
            if (filledCellCount >= appsCellCountX * appsCellCountY) {
                return null;
            } else {
                return new CellPos(pageNumber + 1, filledCellCount % appsCellCountX, filledCellCount / appsCellCountX);
            }
        }

        // Shifts the items between currentCurrentPos and targetDropPos by one cell, then updates both positions
        private void shiftItemsForDrop(final CellPos groundPos, final CellPos currentCurrentPos, final CellPos targetDropPos) {
            // Walks from the gap toward the target one cell at a time, moving each icon back into
            // the cell just freed. Rows are counted over all pages; each move on the gap's page
            // waits a little longer than the last (30 ms more, shrinking by 10% each step), so the
            // delays run 0, 30, 57, 81 ms because the int sum drops fractions.
            int currentPage = getNextPage();
            int groundX = currentCurrentPos.x;
            int groundY = getItemIndexInPage(currentCurrentPos.y, currentCurrentPos.page - 1);
            int newX = targetDropPos.x;
            int newY = getItemIndexInPage(targetDropPos.y, targetDropPos.page - 1);

            int totalDistance = 0;
            float duration = 30;
            int viewPagerPageNumber = currentCurrentPos.page - 1;

            // Forward when the target is after the gap, backward otherwise; the backward loop
            // mirrors the forward one.
            if (targetDropPos.compareToPos(currentCurrentPos) > 0) {
                for (int i = (groundX >= appsCellCountX - 1) ? groundY + 1 : groundY; i <= newY; i++) {
                    int endX = ((i < newY) ? (appsCellCountX - 1) : newX);
                    for (int j = ((i == groundY) ? (groundX + 1) : 0); j <= endX; j++) {
                        View child = getChildAtCell(j, i);
                        if (child == null || animateItemToCell(child, j, i, groundX, groundY, 230, totalDistance)) {
                            int cellIndex = i * appsCellCountX + j;
                            if (cellIndex < items.get(currentPage).cells.size()) {
                                ItemInfo item = items.get(currentPage).cells.get(cellIndex);
                                item.screenId = groundY / appsCellCountY + 1;
                                item.cellX = groundX;
                                item.cellY = groundY % appsCellCountY;
                            }
                            // Only moves on the gap's own page add to the stagger.
                            if (viewPagerPageNumber == (i / appsCellCountY)) {
                                totalDistance += duration;
                                duration *= 0.9;
                            }
                            groundX = j;
                            groundY = i;
                        }
                    }
                }
            } else {
                for (int i = (groundX == 0) ? groundY - 1 : groundY; i >= newY; i--) {
                    int startX = ((i == groundY) ? (groundX - 1) : (appsCellCountX - 1));
                    int endX = ((i > newY) ? 0 : newX);
                    for (int j = startX; j >= endX; j--) {
                        View child = getChildAtCell(j, i);
                        if (child == null || animateItemToCell(child, j, i, groundX, groundY, 230, totalDistance)) {
                            int cellIndex = i * appsCellCountX + j;
                            if (cellIndex < items.get(currentPage).cells.size()) {
                                ItemInfo item = items.get(currentPage).cells.get(cellIndex);
                                item.screenId = groundY / appsCellCountY + 1;
                                item.cellX = groundX;
                                item.cellY = groundY % appsCellCountY;
                            }
                            if (viewPagerPageNumber == (i / appsCellCountY)) {
                                totalDistance += duration;
                                duration *= 0.9;
                            }
                            groundX = j;
                            groundY = i;
                        }
                    }
                }
            }

            // The gap ends on the last cell walked, and the target is put back into page, column
            // and row form.
            currentCurrentPos.page = (groundY / appsCellCountY) + 1;
            currentCurrentPos.x = groundX;
            currentCurrentPos.y = groundY % appsCellCountY;

            targetDropPos.page = (newY / appsCellCountY) + 1;
            targetDropPos.x = newX;
            targetDropPos.y = newY % appsCellCountY;
        }

        // Called when the drag moves to another page: the empty cell is moved to the target page first
        private void reorderForDrag(final CellPos groundPos, final CellPos currentCurrentPos, final CellPos targetDropPos) {
            // When the gap is on another page, that page is laid out again without the dragged
            // item. On the target page the gap goes to the first empty cell, or, when the page is
            // full, its last view is removed and the gap takes the last cell. If the free cell is
            // right after the target and the page holds more than one item, the gap takes the
            // target cell.
            if (emptyPageIndex != targetDropPos.page - 1) {
                relayoutPage(emptyPageIndex, true);
                CellPos tmp = getFirstEmptyCellPosOnPage(targetDropPos.page - 1);
                if (tmp == null) {
                    ((AppsCustomizeCellLayout) getPageAt(targetDropPos.page - 1)).removeViewAt(appsCellCountX * appsCellCountY - 1);
                    currentCurrentPos.set(targetDropPos.page, appsCellCountX - 1, appsCellCountY - 1);
                } else {
                    currentCurrentPos.set(tmp);
                    if (currentCurrentPos.compareToPos(CellPos.offset(targetDropPos, 1, appsCellCountX, appsCellCountY)) == 0 && items.get(targetDropPos.page - 1).cells.size() != 1) {
                        currentCurrentPos.set(targetDropPos);
                    }
                }
            }

            shiftItemsForDrop(groundPos, currentCurrentPos, targetDropPos);
        }

        /**
         * Shifts within the page when the gap and target share the page the drag started on and no
         * other page holds the gap; otherwise the gap first moves to the target page. Either way
         * the target page becomes the gap page.
         */
        public void realTimeReorder(final CellPos groundPos, final CellPos currentCurrentPos, final CellPos targetDropPos) {
            int currentPage = getNextPage();
            if (currentPage < 0 || currentPage >= numAppsPages) {
                throw new RuntimeException("current page value is wrong");
            }

            if (groundPos.page == targetDropPos.page && (emptyPageIndex == CellPos.DEFAULT_VALUE || emptyPageIndex == targetDropPos.page - 1)) {
                shiftItemsForDrop(groundPos, currentCurrentPos, targetDropPos);
            } else {
                reorderForDrag(groundPos, currentCurrentPos, targetDropPos);
            }
            emptyPageIndex = targetDropPos.page - 1;
        }

        // Like realTimeReorder, but run after a new folder was made to close the gap it left
        public void reorderAfterFolderCreation(final CellPos groundPos, final CellPos currentCurrentPos, final CellPos targetDropPos) {
            // Closes the gap a new folder left by moving every later icon on the current page back
            // one cell, staggered like shiftItemsForDrop, then packs the pages and rebuilds the
            // cell fields.
            int currentPage = getNextPage();
            if (currentPage < 0 || currentPage >= numAppsPages) {
                throw new RuntimeException("current page value is wrong");
            }

            int totalDistance = 0;
            float duration = 30;

            Page mostEndPage = items.get(currentPage);
            // The end position is just after the page's last item, in the all-pages row count.
            int mostEndY = getItemIndexInPage(mostEndPage.cells.size() / appsCellCountX, currentPage);
            int mostEndX = mostEndPage.cells.size() % appsCellCountX;

            int groundX = currentCurrentPos.x;
            int groundY = getItemIndexInPage(currentCurrentPos.y, currentCurrentPos.page - 1);

            int viewPagerPageNumber = currentCurrentPos.page;

            for (int i = (groundX == appsCellCountX - 1) ? groundY + 1 : groundY; i <= mostEndY; i++) {
                int startX = (i == groundY) ? (groundX + 1) : 0;
                int endX = (i < mostEndY) ? appsCellCountX - 1 : mostEndX;

                for (int j = startX; j <= endX; j++) {
                    View child = getChildAtCell(j, i);
                    if (child == null || animateItemToCell(child, j, i, groundX, groundY, 230, totalDistance)) {
                        // The -1 reads the item that was in the cell before, since the gap has
                        // shifted the indexes by one.
                        int cellIndex = i * appsCellCountX + j - 1;
                        if (cellIndex < items.get(currentPage).cells.size()) {
                            ItemInfo item = items.get(currentPage).cells.get(cellIndex);
                            item.screenId = groundY / appsCellCountY + 1;
                            item.cellX = groundX;
                            item.cellY = groundY % appsCellCountY;
                        }

                        if (viewPagerPageNumber == (i / appsCellCountY)) {
                            totalDistance += duration;
                            duration *= 0.9;
                        }
                        groundX = j;
                        groundY = i;
                    }
                }
            }

            appsData.packPages(getCurrentPage());
            appsData.buildupTopLevelItemCellInfos();
        }

        /**
         * Moves page pageIndex1 to position pageIndex2. A recent-app folder leading the moved page
         * or the displaced first page is put back at the head of the new first page, and its old
         * page is dropped if left empty. Indexes out of range are logged and ignored.
         */
        public void handlePageDrag(int pageIndex1, int pageIndex2) {
            LauncherLog.d("AppsCustomizePagedView", "AppsDataWithEmptyCell.handlePageDrag(" + pageIndex1 + ", " + pageIndex2 + ")");
            int pageCount = getPageCount();
            if (!(pageIndex1 >= 0 && pageIndex2 >= 0 && pageIndex1 < pageCount && pageIndex2 < pageCount)) {
                LauncherLog.e("AppsCustomizePagedView", "wrong argument. pageCount:" + pageCount);
                return;
            }
            Page page1 = items.get(pageIndex1);
            Page page2 = items.get(pageIndex2);
            items.remove(pageIndex1);
            items.add(pageIndex2, page1);
            // the category folder always stays on the first page
            if (pageIndex1 == 0 && pageIndex2 > 0) {
                // Moving page 0 away: its leading recent-app folder returns to the front of the
                // new page 0.
                if (startsWithCategoryFolder(page1.cells)) {
                    ItemInfo cf = page1.cells.remove(0);
                    items.get(0).cells.add(0, cf);
                    if (page1.cells.isEmpty()) {
                        items.remove(page1);
                    }
                }
            } else if (pageIndex1 > 0 && pageIndex2 == 0) {
                // Moving a page to the front: a recent-app folder leading the page pushed out of
                // index 0 is moved to the new first page.
                if (startsWithCategoryFolder(page2.cells)) {
                    ItemInfo cf = page2.cells.remove(0);
                    items.get(0).cells.add(0, cf);
                    if (page2.cells.isEmpty()) {
                        items.remove(page2);
                    }
                }
            }
            buildupTopLevelItemCellInfos();
        }

        /**
         * Logs the grid row by row across all pages: + for an app, the item count for a folder, a
         * space for an empty cell.
         */
        public void dump() {
            LauncherLog.d("AppsCustomizePagedView", "AppsDataWithEmptyCell.dump()=====pages:" + getPageCount() + "=========");
            StringBuffer sb = new StringBuffer();
            for (int yi = 0; yi < appsCellCountY; yi++) {
                sb.append("[ ");
                for (int pi = 0; pi < getPageCount(); pi++) {
                    for (int xi = 0; xi < appsCellCountX; xi++) {
                        ItemInfo thisItem = getItem(pi + 1, xi, yi);
                        if (thisItem instanceof AppInfo) {
                            sb.append("+");
                        } else if (thisItem instanceof FolderInfo) {
                            FolderInfo folderThisItem = (FolderInfo) thisItem;
                            sb.append("" + folderThisItem.contents.size());
                        } else {
                            sb.append(" ");
                        }
                    }
                    if (pi < getPageCount() - 1) {
                        sb.append(" | ");
                    } else {
                        sb.append(" ]");
                    }
                }
                sb.append("\n");
            }

            LauncherLog.d("AppsCustomizePagedView", sb.toString());
        }

        class Page {
            ArrayList<ItemInfo> cells = new ArrayList<ItemInfo>();

            boolean isEmpty() {
                return cells.isEmpty();
            }
        }
    }

    /**
     * Built for each app hovered in onDragOver; when it fires, the shared ring animator is placed
     * on that cell and shown in the accept state.
     */
    class FolderAcceptAlarm implements AlarmListener {
        AppsCustomizeCellLayout layout;
        int cellX;
        int cellY;

        public FolderAcceptAlarm(AppsCustomizeCellLayout layout, int cellX, int cellY) {
            this.layout = layout;
            this.cellX = cellX;
            this.cellY = cellY;
        }

        @Override
        public void onAlarm(AlarmTimer alarm) {
            if (folderAccept == null) {
                folderAccept = new AllAppsFolderIcon.EditModeFolderRingAnimator(launcher, null);
            }
            folderAccept.setCell(cellX, cellY);
            folderAccept.setCellLayout(layout);
            folderAccept.animateToAcceptState();
            layout.showFolderAccept(folderAccept);
        }
    }

    interface AppsUserActionListener {
        void selectAppToTray(View v, AppInfo info);
    }

    /**
     * A grid position with a 1-based page; the constructors and setters assert the page is above
     * 0, and junit's Assert throws whether or not JVM assertions are on.
     */
    static class CellPos {
        /**
         * Marks an unset field; it lies far from any real page or cell value.
         */
        public static final int DEFAULT_VALUE = Integer.MIN_VALUE + 123;
        int page = DEFAULT_VALUE;
        int x = DEFAULT_VALUE;
        int y = DEFAULT_VALUE;

        CellPos() {
        }

        CellPos(int page, int x, int y) {
            Assert.assertTrue(page > 0);
            this.page = page;
            this.x = x;
            this.y = y;
        }

        void set(CellPos src) {
            Assert.assertTrue(src.page > 0);
            this.page = src.page;
            this.x = src.x;
            this.y = src.y;
        }

        void set(int page, int x, int y) {
            Assert.assertTrue(page > 0);
            this.page = page;
            this.x = x;
            this.y = y;
        }

        void clear() {
            page = x = y = DEFAULT_VALUE;
        }

        /**
         * Unset only when all three fields are unset; clear() is the usual way to get there.
         */
        boolean isInvalid() {
            return (page == DEFAULT_VALUE) && (x == DEFAULT_VALUE) && (y == DEFAULT_VALUE);
        }

        /**
         * Orders by page, then row, then column: (2, 3, 0) is before (2, 0, 1). An unset position
         * sorts after any set one, and two unset positions are equal.
         */
        int compareToPos(CellPos fromPos) {
            int ret = 0;
            if (isInvalid() && fromPos.isInvalid()) {
                ret = 0;
            } else if (isInvalid() && !fromPos.isInvalid()) {
                ret = 1;
            } else if (!isInvalid() && fromPos.isInvalid()) {
                ret = -1;
            } else if (this.page < fromPos.page) {
                ret = -1;
            } else if (this.page > fromPos.page) {
                ret = 1;
            } else if (this.y < fromPos.y) {
                ret = -1;
            } else if (this.y > fromPos.y) {
                ret = 1;
            } else if (this.x < fromPos.x) {
                ret = -1;
            } else if (this.x > fromPos.x) {
                ret = 1;
            }
            return ret;
        }

        @Override
        public String toString() {
            return isInvalid() ? ("CellPos INVALID") : (("CellPos") + ((page == DEFAULT_VALUE) ? ("") : (" screen:" + page)) + ((x == DEFAULT_VALUE) ? ("") : (" x:" + x)) + ((y == DEFAULT_VALUE) ? ("") : (" y:" + y)));
        }

        /**
         * Steps one cell at a time, wrapping across rows and pages; the start must be inside the
         * grid. With 4 by 5 cells, (2, 0, 0) minus one is (1, 3, 4) and plus one returns to (2, 0,
         * 0). The page is not checked while stepping, so stepping back from page 1's first cell
         * gives page 0.
         */
        static CellPos offset(CellPos pos, int offset, int cellCountX, int cellCountY) {
            if (pos.x < 0 || pos.x >= cellCountX || pos.y < 0 || pos.y >= cellCountY) {
                throw new IllegalArgumentException("Wrong 'from' value. from:" + pos);
            }
            CellPos informalToPos = new CellPos();
            informalToPos.set(pos);

            for (; offset < 0; offset++) {
                if (informalToPos.x > 0) {
                    informalToPos.x--;
                } else if (informalToPos.y > 0) {
                    informalToPos.y--;
                    informalToPos.x = cellCountX - 1;
                } else {
                    informalToPos.page--;
                    informalToPos.x = cellCountX - 1;
                    informalToPos.y = cellCountY - 1;
                }
            }

            for (; offset > 0; offset--) {
                if (informalToPos.x < cellCountX - 1) {
                    informalToPos.x++;
                } else if (informalToPos.y < cellCountY - 1) {
                    informalToPos.y++;
                    informalToPos.x = 0;
                } else {
                    informalToPos.page++;
                    informalToPos.x = 0;
                    informalToPos.y = 0;
                }
            }

            return informalToPos;
        }
    }

    /**
     * The different content types that this paged view can show.
     */
    public enum ContentType {
        Applications,
        Widgets
    }
}
