/*
 * Hosts the all-apps drawer as a TabHost whose content is whichever paged view matches the stored
 * sort type, layered with an action bar, a search view, a full-folder container, an optional
 * semantic-zoom index, a queued toast and a dimmed background. onFinishInflate wires these child
 * views and picks the paged view through applySortType. setup(Launcher) must then be called before
 * search, drag, folder or dialog actions run. Model updates arrive through setApps, addApps,
 * updateApps, removeApps and the folder methods, which forward to the paged view and then rebuild
 * the index data from the paged view's lists. Launcher transition callbacks set the transitioning
 * flag that gates touch interception and deferred resets. The action-bar, pinch and back-key
 * handlers drive edit modes, sort changes and zoom state.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.cysanix.launcher.allapps.AllAppsFolder;
import com.cysanix.launcher.allapps.AppsDataReceiver;
import com.cysanix.launcher.allapps.AppsDefaultPagedView;
import com.cysanix.launcher.allapps.AppsFullFolderContainer;
import com.cysanix.launcher.allapps.AppsSemanticZoomGridView;
import com.cysanix.launcher.allapps.AppsSemanticZoomListView;
import com.cysanix.launcher.allapps.AppsSnowActionBar;
import com.cysanix.launcher.allapps.AppsTitleHorizontalPagedView;
import com.cysanix.launcher.allapps.AppsTitleVerticalPagedView;
import com.cysanix.launcher.allapps.CategoryUpdatedDialog;
import com.cysanix.launcher.allapps.FolderNameDialog;
import com.cysanix.launcher.allapps.PageAnimator;
import com.cysanix.launcher.oneshot.activity.OneShotManageAppActivity;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.preferences.Gestures.Settings2.AllAppsSortType;
import com.cysanix.launcher.usersettings.HideAppChooseDialogActivity;
import com.cysanix.launcher.usersettings.ScreenAppPreferenceFragment;
import com.cysanix.launcher.usersettings.UserSettingsMainActivity;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.datasource.db.LauncherDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Acts as its own tab-change listener; through the insets interfaces the launcher pushes window
 * insets in via setInsets and reads the visible content view through getContent.
 */
public class AppsCustomizeTabHost extends TabHost implements
        TabHost.OnTabChangeListener, InsetsAware, InsetsAwareContent {
    /**
     * Fragment-manager tag used by showAutoFolderNetworkDialog, so the shown dialog can be found
     * again under this name.
     */
    public static final String DIALOG_FRAGMENT_TAG_AutoFolderNetworkDialogFragment = "AutoFolderNetworkDialogFragment";
    
    private final LayoutInflater inflater;
    private ViewGroup tabsContainer;
    private ViewGroup tabWidgetHolder;
    private FrameLayout animationBuffer;
    private LinearLayout contentLayout;
    /**
     * Reassigned by findPagedView each time a sort type is applied; sort-specific code casts it to
     * a concrete subclass, so it must always be the pane for the stored sort type.
     */
    private AppsCustomizePagedView contentPagedView;
    /**
     * True from onLauncherTransitionPrepare until onLauncherTransitionEnd; read by the touch
     * handlers and by resetPagedView.
     */
    private boolean transitioning;
    private boolean transitionToWorkspace;
    /**
     * Set when resetPagedView is called mid-transition; the next onLauncherTransitionPrepare
     * performs the reset and clears it.
     */
    private boolean resetPending;
    private Launcher launcher;
    private AppsSearchView searchView;
    private AppsSnowActionBar actionBar;
    private ImageView bgImageView;
    private Bitmap bgBitmap;
    /**
     * Exists only for the HORIZONTAL (grid) and VERTICAL (list) sort types, otherwise null;
     * changeSortType detaches it and sets it to null before another type is loaded.
     */
    private AppsDataReceiver semanticZoomView;
    private View dimmedView;
    /**
     * Opacity of the dim layer, read from the resource manager as a percentage and divided by 100;
     * for example 60 becomes 0.6.
     */
    private float dimAlpha;
    private final Rect insets = new Rect();
    /**
     * The zoom AnimatorSet that is currently playing, or null; each zoom transition cancels it
     * before starting its own.
     */
    private Animator runningAnimator = null;
    /**
     * Starting values for the next zoom transition. Every zoom animation overwrites them with the
     * views' current alpha and scale when it ends or is cancelled, so an interrupted zoom resumes
     * from where it stopped. Initially the index waits at scale 2 and fully transparent, and the
     * page sits at scale 1 and fully opaque.
     */
    private float semanticScale = 2.0f;
    private float semanticAlpha = 0.0f;
    private float pageScale = 1.0f;
    private float pageAlpha = 1.0f;
    /**
     * Pending new-app messages; showAppsToast shows the first one at once and toastRunnable shows
     * each following one 700 ms apart.
     */
    private LinkedBlockingQueue<String> toastQueue = new LinkedBlockingQueue();
    /**
     * Gradient band added to the drag layer above the paged view while the zoom index or page
     * switcher is open; null when it is not shown.
     */
    private View bgView = null;
    private TextSwitcher toastSwitcher;
    private FolderNameDialog dialog = null;
    /**
     * Set by enterEditMode and cleared by hideTray; it decides whether closing a full folder
     * restores the action bar.
     */
    private boolean editMode = false;
    private CategoryUpdatedDialog categoryDialog;
    private AppsFullFolderContainer fullFolderContainer;
    /**
     * Handles taps on the action bar's menu; each item reports its choice through logMenuAction.
     */
    private AppsSnowActionBar.ActionBarListener actionBarListener = new AppsSnowActionBar.ActionBarListener() {
        @Override
        public void search() {
            showSearchBar(null);
            logMenuAction("search");
        }

        @Override
        public void move() {
            if (contentPagedView.isMoveMode() || contentPagedView.isDeleteMode()) {
                // Undoes the setAutoFolderActivated(false) applied on entry, then clears every
                // edit mode and closes any open full folder.
                actionBar.restoreAutoFolderActivated();
                AppsCustomizeTabHost.this.hideTray();
                if (isOpenFullFolderContainer()) {
                    closeFullFolder();
                }
            } else {
                actionBar.setAutoFolderActivated(false);
                // The paged view's items are synced to its data before any edit mode starts;
                // openByMoveMode does the same before opening a folder in move mode.
                contentPagedView.syncAppsAndFoldersToData();

                if (actionBar.isMove()) {
                    contentPagedView.setMoveMode(true);
                    logMenuAction("move and delete new");
                } else {
                    contentPagedView.setDeleteMode(true);
                    logMenuAction("delete new");
                }

                enterEditMode(getResources().getString(R.string.menu_allapps_move));
            }
        }

        @Override
        public void delete() {
            contentPagedView.setDeleteMode(true);
            enterEditMode(getResources().getString(R.string.menu_allapps_delete));
            logMenuAction("delete");
        }

        @Override
        public void autoFolder() {
            if (isProgressShowing()) {
                return;
            }
            // Returns to the first page before the list is regrouped into or out of auto folders.
            contentPagedView.setCurrentPage(0);
            boolean isAutoFolderModeOn = Gestures.Settings2.isAutoFolderMode(getContext());
            if (!isAutoFolderModeOn && !LauncherDatabaseManager.getInstance().isLauncherCategorizedDbExists() && !Utilities.isConnectedNetwork(getContext())) {
                showAutoFolderNetworkDialog();
            } else {
                // Passes the negation of the current mode, so on becomes off and off becomes on;
                // the action bar is flipped to match.
                LauncherApp.getInstance().getModel().toggleAutoFolder(AppsCustomizeTabHost.this.getContext(), isAutoFolderModeOn ? false: true);
                actionBar.setAutoFolderOnOff(!isAutoFolderModeOn, false);
                showProgressBar(true);
                logMenuAction(!isAutoFolderModeOn ? "auto folder on new" : "auto folder off new");
            }
        }

        @Override
        public void addFolder() {
            contentPagedView.setFolderAddMode(true);
            enterEditMode(getResources().getString(R.string.menu_allapps_folderadd));
            logMenuAction("add folder");
        }

        @Override
        public void defaultSort() {
            changeSortType(AllAppsSortType.DEFAULT);
            logMenuAction("default");
        }

        @Override
        public void firstInstallSort() {
            changeSortType(AllAppsSortType.FIRST_INSTALL);
            logMenuAction("first");
        }

        @Override
        public void horizontalSort() {
            changeSortType(AllAppsSortType.HORIZONTAL);
            logMenuAction("horizontal");
        }

        @Override
        public void verticalSort() {
            changeSortType(AllAppsSortType.VERTICAL);
            logMenuAction("vertical");
        }

        @Override
        public void recentInstallSort() {
            changeSortType(AllAppsSortType.RECENT_INSTALL);
            logMenuAction("new");
        }

        @Override
        public void goHidden() {
            Intent intent = new Intent(getContext(), HideAppChooseDialogActivity.class);
            getContext().startActivity(intent);
            logMenuAction("app hide");
        }

        @Override
        public void goSetting() {
            Intent intent = new Intent(getContext(), UserSettingsMainActivity.class);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ScreenAppPreferenceFragment.class.getName());
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.setting_screen_app_title_main);
            getContext().startActivity(intent);
            logMenuAction("app screen setting");
        }

        @Override
        public void goDiy() {
            launcher.startThemeSetting(2);
            logMenuAction("app screen DIY");
        }

        @Override
        public void disabled() {
            AllAppsSortType type = Gestures.Settings2.getAllAppsType(getContext());
            if (type == AllAppsSortType.FIRST_INSTALL || type == AllAppsSortType.RECENT_INSTALL) {
                Toast.makeText(getContext(), R.string.msg_disable_function_in_time_order, Toast.LENGTH_SHORT).show();
            } else if (type == AllAppsSortType.HORIZONTAL || type == AllAppsSortType.VERTICAL) {
                Toast.makeText(getContext(), R.string.msg_disable_function_in_title_order, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void goUnusedApps() {
            Intent intent = new Intent(getContext(), OneShotManageAppActivity.class);
            getContext().startActivity(intent);
            logMenuAction("app unused apps");
        }
    };

    private AppsCustomizePagedView.AppsUserActionListener pagedViewListener = new AppsCustomizePagedView.AppsUserActionListener() {
        @Override
        public void selectAppToTray(View v, AppInfo info) {
            Rect position = new Rect();
            Utilities.descendantRectToAncestorRect(launcher.getDragLayer(), v, position);
        }
    };

    private AppsFullFolderContainer.FolderActionListener fullFolderListener = new AppsFullFolderContainer.FolderActionListener() {
        @Override
        public void selectAppToTray(View v, AppInfo info) {

        }

        @Override
        public void moveToAllApps() {
            if (!isEditMode()) {
                showActionBar();
            }
            closeFullFolder();
        }

        @Override
        public void openByMoveMode(FolderInfo info) {
            contentPagedView.syncAppsAndFoldersToData();
            contentPagedView.setMoveModeByFullFolder(true);
            openFullFolder(info, contentPagedView.getDragController());
        }
    };

    /**
     * Pinch-to-zoom-out handler that opens the page switcher or the alphabet index, depending on
     * the current paged view type.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Finger span when the gesture began; each onScale compares against it, so the threshold
        // applies to the whole pinch rather than to one frame.
        private float lastSpan = 0;
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastSpan = detector.getCurrentSpan();
            // Refuses to start a pinch while the progress bar is shown, the index is already
            // visible, the page switcher is open or the search view is up.
            if (isProgressShowing() || 
                    (semanticZoomView != null && ((View)semanticZoomView).getVisibility() == View.VISIBLE)) {
                return false;
            }
            if ((contentPagedView instanceof AppsDefaultPagedView) && ((AppsDefaultPagedView)contentPagedView).isPageSwitcherMode()) {
                return false;
            }
            if (searchView.getVisibility() == View.VISIBLE) {
                return false;
            }
            return true;
        }
        
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // With no apps and no folders there is nothing to zoom, so only a toast is shown for
            // each scale event.
            if (contentPagedView.getApps().size() == 0 && contentPagedView.getFolders().size() == 0) {
                Toast.makeText(getContext(), R.string.allapps_semantic_zoom_no_app, Toast.LENGTH_SHORT).show();
            } else if (detector.getCurrentSpan()/lastSpan < 0.65f) {
                // Zoom out!
                contentPagedView.disallowPageScroll(true);
                // Default panes open the page switcher with the action bar disabled and the
                // gradient band shown; the vertical title pane opens the list index at its first
                // visible section; the horizontal pane opens the grid index.
                if (contentPagedView instanceof AppsDefaultPagedView) {
                    hideTray();
                    setSnowActionBarClickable(false);
                    setSnowActionBarBackground(false);
                    ((AppsDefaultPagedView)contentPagedView).openPageSwitcher(true);
                } else if (contentPagedView instanceof AppsTitleVerticalPagedView) {
                    enterSemanticZoom(((AppsTitleVerticalPagedView)contentPagedView).getFirstVisibleSection());
                } else if (contentPagedView instanceof AppsTitleHorizontalPagedView) {
                    enterSemanticZoom(null);
                }
            }
            return true;
        }
    };

    private AppsSemanticZoomListView.SectionListener listZoomListener = new AppsSemanticZoomListView.SectionListener() {
        // Closes the list index and scrolls the vertical pane to the chosen section. The cast
        // holds because the list index is created only together with that pane.
        @Override
        public void moveToSection(String code) {
            exitSemanticZoom();
            ((AppsTitleVerticalPagedView)contentPagedView).moveToSection(code);
        }
    };

    private AppsSemanticZoomGridView.UserActionListener gridZoomListener = new AppsSemanticZoomGridView.UserActionListener() {
        // Closes the grid index and scrolls the horizontal pane to the chosen section; the grid
        // index exists only together with that pane.
        @Override
        public void moveToSection(String code) {
            exitSemanticZoom();
            ((AppsTitleHorizontalPagedView)contentPagedView).moveToSection(code);
        }
    };
    
    private AppsTitleVerticalPagedView.SectionClickListener indexListener = new AppsTitleVerticalPagedView.SectionClickListener() {
        // Tapping an index letter on the vertical pane opens the list index positioned at that
        // letter.
        @Override
        public void goIndex(String code) {
            enterSemanticZoom(code);
        }
    };

    private Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            String largeAppName = toastQueue.poll();
            if (largeAppName != null) {
                toastSwitcher.setText(largeAppName);
                toastSwitcher.postDelayed(this, 700);
            } else {
                hideAppsToast();
            }
        }
    };

    private Runnable layoutRunnable;

    /**
     * Wraps scaleListener; this class only builds it, and touch events reach it through callers of
     * getScaleGestureDetector.
     */
    private ScaleGestureDetector scaleDetector;

    public AppsCustomizeTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
        // Relays out the tab widget after onMeasure gives it a width, and reveals the tab bar that
        // onFinishInflate made transparent.
        layoutRunnable = new Runnable() {
            public void run() {
                tabWidgetHolder.requestLayout();
                tabsContainer.setAlpha(1f);
            }
        };
        
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * Convenience methods to select content and tabs.
     */
    void setContentTypeImmediate(AppsCustomizePagedView.ContentType type) {
        // Temporarily disable the listener so that the act. of switching tabs
        // doesn't trigger the animation
        setOnTabChangedListener(null);
        resetContent();
        applyContentType(type);
        setCurrentTabByTag(getTabTagForContentType(type));
        setOnTabChangedListener(this);
    }

    /**
     * Sets the current set of insets.
     *
     */
    @Override
    public void setInsets(Rect insets) {
        this.insets.set(insets);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.topMargin = insets.top;
        lp.bottomMargin = insets.bottom;
        lp.leftMargin = insets.left;
        lp.rightMargin = insets.right;
        contentLayout.setLayoutParams(lp);

        if (searchView != null) {
            FrameLayout.LayoutParams searchLayoutParams = (FrameLayout.LayoutParams) searchView.getLayoutParams();
            searchLayoutParams.topMargin = insets.top;
            searchLayoutParams.bottomMargin = insets.bottom;
            searchLayoutParams.leftMargin = insets.left;
            searchLayoutParams.rightMargin = insets.right;
            searchView.setLayoutParams(searchLayoutParams);
        }
        
        if (toastSwitcher != null) {
            FrameLayout.LayoutParams toastParams = (FrameLayout.LayoutParams) toastSwitcher.getLayoutParams();
            toastParams.topMargin = insets.top;
            toastParams.bottomMargin = insets.bottom;
            toastParams.leftMargin = insets.left;
            toastParams.rightMargin = insets.right;
            toastSwitcher.setLayoutParams(toastParams);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Setup the tab host
        setup();

        final ViewGroup tabsContainer = (ViewGroup) findViewById(R.id.tabs_container);
        final TabWidget tabWidget = getTabWidget();
        
        actionBar = (AppsSnowActionBar) findViewById(R.id.apps_snow_actionbar);
        actionBar.setUserActionListener(actionBarListener);
        // The new-badge flag is passed to the action bar once and then cleared, so the badge shows
        // on a single inflation only.
        boolean newBadgeAutoFolder = Gestures.Settings2.isNewBadgeAutoFolder(getContext());
        actionBar.setAutoFolderOnOff(Gestures.Settings2.isAutoFolderMode(getContext()), newBadgeAutoFolder);
        if (newBadgeAutoFolder) {
            Gestures.Settings2.setNewBadgeAutoFolder(getContext(), false);
        }
        AllAppsSortType type = Gestures.Settings2.getAllAppsType(getContext());
        applySortType(type, false);

        // Setup the tab widget
        tabWidgetHolder = tabWidget;
        this.tabsContainer = tabsContainer;
        animationBuffer = (FrameLayout) findViewById(R.id.animation_buffer);
        contentLayout = (LinearLayout) findViewById(R.id.apps_customize_content);

        // Throws when the layout has no tab widget, or when neither the stored sort type's pane
        // nor the default pane was found.
        if (tabWidget == null || contentPagedView == null) {
            throw new Resources.NotFoundException();
        }
        // Both tabs return the same paged view, so switching tabs changes its content type rather
        // than swapping views.
        TabHost.TabContentFactory contentFactory = new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return contentPagedView;
            }
        };

        String label = getContext().getString(R.string.all_apps_button_label);
        TextView tabView = (TextView) inflater.inflate(R.layout.tab_widget_indicator, tabWidget, false);
        tabView.setText(label);
        tabView.setContentDescription(label);
        addTab(newTabSpec("APPS").setIndicator(tabView).setContent(contentFactory));

        label = getContext().getString(R.string.widgets_tab_label);
        tabView = (TextView) inflater.inflate(R.layout.tab_widget_indicator, tabWidget, false);
        tabView.setText(label);
        tabView.setContentDescription(label);
        addTab(newTabSpec("WIDGETS").setIndicator(tabView).setContent(contentFactory));
        setOnTabChangedListener(this);

        // Setup the key listener on the last tab view and the market button
        LauncherKeyListener keyListener = new LauncherKeyListener();
        // The key listener goes on the last tab and on the market button.
        View lastTab = tabWidget.getChildTabViewAt(tabWidget.getTabCount() - 1);
        lastTab.setOnKeyListener(keyListener);
        findViewById(R.id.market_button).setOnKeyListener(keyListener);

        // Hide the tab bar until we measure
        tabsContainer.setAlpha(0f);
        
        searchView = (AppsSearchView) findViewById(R.id.apps_search_view);
        searchView.setSearchActionHandler(new AppsSearchView.SearchActionHandler() {
            @Override
            public void onAppChosen(AppInfo info, boolean showInAllApps) {
                hideSearchBar();
                if (showInAllApps) {
                    flashIconById(info.id);
                } else {
                    launcher.startActivity(info.intent);
                }
            }
        });
        
        fullFolderContainer = (AppsFullFolderContainer) findViewById(R.id.apps_auto_folder_container);
        fullFolderContainer.setUserActionListener(fullFolderListener);
        
        toastSwitcher = (TextSwitcher) findViewById(R.id.apps_toast_switcher);
        toastSwitcher.setVisibility(View.GONE);
        toastSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                return inflater.inflate(R.layout.apps_toast_text, toastSwitcher, false);
            }
        });
        // Consume touch events on the toast
        toastSwitcher.setClickable(true);

        bgImageView = (ImageView) findViewById(R.id.apps_bg_view);
        dimmedView = findViewById(R.id.apps_dimmed_view);

        LauncherApp app = LauncherApp.getInstance();
        ResourceManager rm = app.getResourceManager();
        
        SharedPreferences prefs = ResourceManager.getSharedPreferences(getContext());
        // The background preference defaults to on; when it is off, the image view keeps whatever
        // drawable the layout gave it.
        boolean isBgOn = prefs.getBoolean("allapps.background.enabled", true);
        if (isBgOn) {
            String bgUri = rm.getAllAppsBgUri();
            
            // The old drawable is cleared before the previous bitmap is recycled, so the image
            // view never holds a recycled bitmap.
            bgImageView.setImageDrawable(null);
            if (bgBitmap != null) {
                bgBitmap.recycle();
                bgBitmap = null;
            }
            // A custom background URI loads a bitmap owned by this class and freed in
            // releaseBitmap; without one, the theme's default drawable is used.
            if (bgUri != null) {
                bgBitmap = rm.loadAllAppsBgImage(bgUri);
                bgImageView.setImageBitmap(bgBitmap);
            } else {
                bgImageView.setImageDrawable(rm.getDrawable(R.drawable.allapps_bg));
            }
        }
        
        dimmedView.setVisibility(View.VISIBLE);
        dimAlpha = rm.getAllAppsOpacity() / 100.0f;
        dimmedView.setAlpha(dimAlpha);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The tab widget gets a width only while its width is still non-positive, such as
        // MATCH_PARENT or WRAP_CONTENT. A first pass measures the paged view. If its page content
        // width is, say, 1000 and differs from the widget's, the widget is set to 1000,
        // layoutRunnable runs, and a second pass measures with the new width. Later calls see 1000
        // > 0 and measure only once. If the content width is still 0, the widget keeps its old
        // width and the next measure tries again.
        boolean shouldPositionTabs = tabWidgetHolder.getLayoutParams().width <= 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shouldPositionTabs) {
            int width = contentPagedView.getPageContentWidth();
            if (width > 0 && tabWidgetHolder.getLayoutParams().width != width) {
                tabWidgetHolder.getLayoutParams().width = width;
                layoutRunnable.run();
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Captures all touch events while transitioning to the workspace, and
     * multi-touch events unless the page switcher is open.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (transitioning && transitionToWorkspace) {
            return true;
        }
        // Intercepted multi-touch streams go to onTouchEvent, which keeps them from the pages;
        // while the page switcher is open they pass through to it instead.
        if (2 <= ev.getPointerCount()) {
            if ((contentPagedView instanceof AppsDefaultPagedView) && ((AppsDefaultPagedView)contentPagedView).isPageSwitcherMode()) {
                return super.onInterceptTouchEvent(ev);
            } else {
                return true;
            }
        }
        
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During the transition to the workspace, events go to the default TabHost handling.
        if (transitioning && transitionToWorkspace) {
            return super.onTouchEvent(event);
        }
        // Otherwise every touch above the paged view's bottom edge is consumed, so it never
        // reaches views behind the drawer; touches below it fall through to super.
        if (event.getY() < contentPagedView.getBottom()) {
            return true;
        }
        return super.onTouchEvent(event);
    }
    
    private void resetContent() {
    }

    /**
     * Loads the pages around the current one and gives the paged view focus; this is the end state
     * of every onTabChanged path.
     */
    private void refocusCurrentPage() {
        contentPagedView.loadAssociatedPages(contentPagedView.getCurrentPage());
        contentPagedView.requestFocus();
    }

    private void applyContentType(AppsCustomizePagedView.ContentType t) {
        contentPagedView.setContentType(t);
    }

    /**
     * TabHost.OnTabChangeListener implementation
     */
    @Override
    public void onTabChanged(String tabId) {
        final AppsCustomizePagedView.ContentType type = getContentTypeForTabTag(tabId);
        final int duration = getResources().getInteger(R.integer.config_tabTransitionDuration);

        // Animate the changing of the tab content by fading pages in/out
        final Runnable switchPages = new Runnable() {
            public void run() {
                if (contentPagedView.getMeasuredWidth() <= 0 || contentPagedView.getMeasuredHeight() <= 0) {
                    refocusCurrentPage();
                    return;
                }

                int[] visiblePageRange = new int[2];
                contentPagedView.getVisiblePages(visiblePageRange);
                if (visiblePageRange[0] == -1 && visiblePageRange[1] == -1) {
                    // No visible page range, just refocus the current page
                    refocusCurrentPage();
                } else {
                    // Setup the animation buffer with the visible pages
                    ArrayList<View> visiblePages = new ArrayList<View>();
                    for (int i = visiblePageRange[0]; i <= visiblePageRange[1]; ++i) {
                        visiblePages.add(contentPagedView.getPageAt(i));
                    }

                    // The buffer is scrolled to the paged view's scrollX, so pages placed at their
                    // own left/top appear exactly where they were drawn.
                    animationBuffer.scrollTo(contentPagedView.getScrollX(), 0);
                    int count = visiblePages.size();
                    for (int i = count -1; 0 <= i; i--) {
                        View page = visiblePages.get(i);

                        if (page instanceof AppsCustomizeCellLayout) {
                            ((AppsCustomizeCellLayout) page).resetChildrenOnKeyListeners();
                        } else if (page instanceof PagedViewGridLayout) {
                            ((PagedViewGridLayout) page).resetChildrenOnKeyListeners();
                        }

                        // Move the page from the paged view into the
                        // animation buffer, keeping its widget previews
                        PagedViewWidget.setDeletePreviewsWhenDetachedFromWindow(false);
                        contentPagedView.removeView(page);
                        PagedViewWidget.setDeletePreviewsWhenDetachedFromWindow(true);

                        animationBuffer.setAlpha(1f);
                        animationBuffer.setVisibility(View.VISIBLE);
                        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                                page.getMeasuredWidth(), page.getMeasuredHeight());
                        lp.setMargins(page.getLeft(), page.getTop(), 0, 0);
                        animationBuffer.addView(page, lp);
                    }

                    // Toggle the new content
                    resetContent();
                    applyContentType(type);

                    // Animate the transition
                    ObjectAnimator outAnim = AnimatorFactory.ofFloat(animationBuffer, "alpha", 0f);
                    // The buffer is cleared on both end and cancel, so cancelling the fade cannot
                    // leave stale pages over the drawer.
                    outAnim.addListener(new AnimatorListenerAdapter() {
                        private void clearBuffer() {
                            animationBuffer.setVisibility(View.GONE);
                            animationBuffer.removeAllViews();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clearBuffer();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            clearBuffer();
                        }
                    });
                    ObjectAnimator inAnim = AnimatorFactory.ofFloat(contentPagedView, "alpha", 1f);
                    inAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            refocusCurrentPage();
                        }
                    });

                    AnimatorSet animSet = AnimatorFactory.createAnimatorSet();
                    animSet.playTogether(outAnim, inAnim);
                    animSet.setDuration(duration);
                    animSet.start();
                }
            }
        };

        post(switchPages);
    }

    public void setCurrentTabFromContent(AppsCustomizePagedView.ContentType type) {
        // Selects the tab that matches a content type without triggering onTabChanged's animation.
        setOnTabChangedListener(null);
        setCurrentTabByTag(getTabTagForContentType(type));
        setOnTabChangedListener(this);
    }

    public AppsCustomizePagedView.ContentType getContentTypeForTabTag(String tag) {
        // Unknown tags fall back to Applications, just as getTabTagForContentType falls back to
        // "APPS".
        if (tag.equals("APPS")) {
            return AppsCustomizePagedView.ContentType.Applications;
        } else if (tag.equals("WIDGETS")) {
            return AppsCustomizePagedView.ContentType.Widgets;
        }
        return AppsCustomizePagedView.ContentType.Applications;
    }

    public String getTabTagForContentType(AppsCustomizePagedView.ContentType type) {
        if (type == AppsCustomizePagedView.ContentType.Applications) {
            return "APPS";
        } else if (type == AppsCustomizePagedView.ContentType.Widgets) {
            return "WIDGETS";
        }
        return "APPS";
    }

    @Override
    public int getDescendantFocusability() {
        // While the drawer is not visible, focus is blocked from its descendants, so key
        // navigation cannot land on hidden icons.
        if (getVisibility() == View.VISIBLE) {
            return super.getDescendantFocusability();
        } else {
            return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        }
    }

    void resetPagedView() {
        // The reset is deferred during a transition and applied in the next
        // onLauncherTransitionPrepare.
        if (transitioning) {
            resetPending = true;
        } else {
            contentPagedView.reset();
        }
    }

    private void enableHardwareLayer() {
        // Only on hardware-accelerated windows; the layer is built at once and dropped in
        // onLauncherTransitionEnd after animated transitions.
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            buildLayer();
        }
    }
    
    @Override
    public View getContent() {
        // Returns the paged view's own content view when it has one, otherwise the whole content
        // layout.
        View v = contentPagedView.getContent();
        return (v == null) ? contentLayout: v;
    }

    @Override
    public void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace) {
        contentPagedView.onLauncherTransitionPrepare(l, animated, toWorkspace);

        transitioning = true;
        transitionToWorkspace = toWorkspace;

        if (toWorkspace) {
            setVisibilityOfSiblingsWithLowerZOrder(View.VISIBLE);
            hideAppsToast();
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            contentPagedView.syncAppsPageItems(contentPagedView.getCurrentPage(), true);
        }

        if (resetPending) {
            contentPagedView.reset();
            resetPending = false;
        }

        if (!LauncherApp.getInstance().getModel().isAllAppsLoaded()) {
            contentPagedView.removeAllViews();
            contentPagedView.setApps(new ArrayList<AppInfo>(), new ArrayList<FolderInfo>());
        }
    }

    @Override
    public void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace) {
        contentPagedView.onLauncherTransitionStart(l, animated, toWorkspace);

        if (animated) {
            enableHardwareLayer();
        }

        if (!toWorkspace && !LauncherApp.getInstance().getModel().isAllAppsLoaded()) {
            showProgressBar(true);
        }
    }

    @Override
    public void onLauncherTransitionStep(Launcher l, float t) {
        contentPagedView.onLauncherTransitionStep(l, t);
    }

    @Override
    public void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace) {
        contentPagedView.onLauncherTransitionEnd(l, animated, toWorkspace);

        transitioning = false;
        if (animated) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }

        if (!toWorkspace) {
            contentPagedView.computeInitialDragPosition();
            contentPagedView.loadAssociatedPages(contentPagedView.getCurrentPage());
            setVisibilityOfSiblingsWithLowerZOrder(View.INVISIBLE);
            maybeShowCategoryDialog(true);
        } else {
            if (isOpenFullFolderContainer()) {
                closeFullFolder();
            }
            if (actionBar.isPopupOpened()) {
                actionBar.closePopup();
            }
            if (semanticZoomView != null && ((View) semanticZoomView).getVisibility() == View.VISIBLE) {
                exitSemanticZoom();
            }
            if ((contentPagedView instanceof AppsDefaultPagedView) && ((AppsDefaultPagedView)contentPagedView).isPageSwitcherMode()) {
                ((AppsDefaultPagedView)contentPagedView).closePageSwitcher(true);
            }
        }
    }

    private void setVisibilityOfSiblingsWithLowerZOrder(int visibility) {
        // Walks the parent's children in index order and stops at this view, changing only earlier
        // siblings, which are drawn beneath it under default drawing order. GONE children and the
        // overview panel are left untouched. The cast requires the context to be the Launcher. It
        // throws when isChildrenDrawingOrderEnabled() reports true.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            ViewGroup overviewPanel = ((Launcher) getContext()).getOverviewPanel();
            final int count = parent.getChildCount();
            if (isChildrenDrawingOrderEnabled()) {
                throw new RuntimeException("Failed; can't get z-order of views");
            } else {
                for (int i = 0; i < count; i++) {
                    View child = parent.getChildAt(i);
                    if (child == this) {
                        return;
                    } else if (child.getVisibility() != View.GONE && child != overviewPanel) {
                        child.setVisibility(visibility);
                    }
                }
            }
        }
    }

    public void onWindowVisible() {
        // Restores what onTrimMemory hid, but only while the drawer is visible.
        if (getVisibility() == View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
            contentPagedView.syncAppsPageItems(contentPagedView.getCurrentPage(), true);
            contentPagedView.loadAssociatedPages(contentPagedView.getCurrentPage());
        }
    }

    public void onTrimMemory() {
        // Hides the content and drops the widget pages; onWindowVisible and the next opening
        // transition bring the content back.
        contentLayout.setVisibility(View.GONE);
        contentPagedView.clearAllWidgetPages();
    }

    boolean isTransitioning() {
        return transitioning;
    }

    public void showAutoFolder() {
        // A variant of the menu's auto-folder action that only turns the mode on: it does nothing
        // when the mode is already on or the progress bar is showing, and it neither resets the
        // page nor logs.
        if (isProgressShowing()) {
            return;
        }
        boolean isAutoFolderModeOn = Gestures.Settings2.isAutoFolderMode(getContext());
        if (!isAutoFolderModeOn) {
            if (!LauncherDatabaseManager.getInstance().isLauncherCategorizedDbExists() && !Utilities.isConnectedNetwork(getContext())) {
                showAutoFolderNetworkDialog();
            } else {
                LauncherApp.getInstance().getModel().toggleAutoFolder(AppsCustomizeTabHost.this.getContext(), isAutoFolderModeOn ? false: true);
                actionBar.setAutoFolderOnOff(!isAutoFolderModeOn, false);
                showProgressBar(true);
            }
        }
    }
    
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    public void setup(Launcher con) {
        // Must be called after inflation; the launcher is kept for drag, folder, search and dialog
        // calls throughout this class.
        this.launcher = con;
        searchView.setup(launcher, null);
        contentPagedView.setup(launcher, launcher.getDragController());
    }

    private void enterEditMode(String title) {
        editMode = true;
        actionBar.setEditMode(true);
    }

    public void hideTray() {
        // Leaves every edit mode: the flag, the action bar state and all three paged-view modes
        // are cleared together.
        editMode = false;
        actionBar.setEditMode(false);
        contentPagedView.setMoveMode(false);
        contentPagedView.setDeleteMode(false);
        contentPagedView.setFolderAddMode(false);
    }

    boolean isInTransition() {
        return transitioning;
    }

    private boolean isEditMode() {
        return editMode;
    }

    private void showActionBar() {
        actionBar.setVisibility(View.VISIBLE);
    }
    
    private void hideActionBar() {
        actionBar.setVisibility(View.GONE);
    }
    
    public void showSearchBar(String initText) {
        // The content is made transparent rather than removed, so its layout and scroll position
        // survive until hideSearchBar restores alpha 1. A null initText leaves the search field
        // unchanged.
        searchView.showKeyboard();
        hideActionBar();
        hideTray();
        hideContentsUntilDataReady();
        searchView.showSearchResults();
        if (initText != null) {
            searchView.setText(initText);
        }
    }

    public void hideSearchBar() {
        searchView.setVisibility(View.GONE);
        showActionBar();
        showContents();
    }
    
    public void showContents() {
        contentLayout.setAlpha(1f);
    }
    
    public void hideContentsUntilDataReady() {
        contentLayout.setAlpha(0f);
    }
    
    public boolean onBackPressed() {
        // Handles back in priority order: search, action bar, launcher folder, full folder, edit
        // mode, semantic zoom, then page switcher. The first one open is closed and true is
        // returned. The search widget view is hidden without consuming the key. false leaves the
        // key to the caller.
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            hideSearchBar();
            return true;
        }
        if (launcher.getSearchWidgetFullView() != null) {
            launcher.getSearchWidgetFullView().setVisibility(View.GONE);
        }
        if (actionBar.onBackPressed()) {
            return true;
        }
        if (launcher.getOpenFolder() != null) {
            launcher.closeFolder();
            return true;
        }
        if (isOpenFullFolderContainer()) {
            // When the folder is in edit mode but the drawer is not, only the folder's edit and
            // the pager's move mode end and the folder stays open; otherwise the folder closes.
            if (fullFolderContainer.isEditMode()) {
                if (isEditMode()) {
                    closeFullFolder();
                } else {
                    contentPagedView.setMoveMode(false);
                    fullFolderContainer.releaseEditMode();
                }
            } else {
                closeFullFolder();
            }
            return true;
        }
        if (contentPagedView.isEditMode()) {
            actionBar.restoreAutoFolderActivated();
            if (isOpenFullFolderContainer()) {
                closeFullFolder();
            }
            if (launcher.getOpenFolder() != null) {
                launcher.closeFolder();
            }
            AppsCustomizeTabHost.this.hideTray();
            // A current page equal to the child count, one past the last child index (for example
            // page 3 with 3 children), is snapped back to page 0.
            if (contentPagedView.getCurrentPage() == contentPagedView.getChildCount()) {
                contentPagedView.snapToPage(0);
            }
            return true;
        }
        if (semanticZoomView != null && ((View) semanticZoomView).getVisibility() == View.VISIBLE) {
            exitSemanticZoom();
            return true;
        }
        if ((contentPagedView instanceof AppsDefaultPagedView) && ((AppsDefaultPagedView)contentPagedView).isPageSwitcherMode()) {
            ((AppsDefaultPagedView)contentPagedView).closePageSwitcher(true);
            return true;
        }
        return false;
    }

    public boolean isOpenFullFolderContainer() {
        return fullFolderContainer.isOpened();
    }

    public AppsFullFolderContainer getFullFolderContainer() {
        return fullFolderContainer;
    }

    public void openFullFolder(FolderInfo folder, DragController controller) {
        // The pager and its indicator are hidden under the folder; the action bar is hidden only
        // outside edit mode, so edit controls stay reachable.
        if (!contentPagedView.isEditMode()) {
            hideActionBar();
        }
        contentPagedView.setVisibility(View.GONE);
        contentPagedView.getPageIndicator().setVisibility(View.GONE);
        fullFolderContainer.open(launcher, folder, contentPagedView.getFolders(), controller, contentPagedView);
    }

    public void closeFullFolder() {
        // Returns the pager to the page that holds the folder. In DEFAULT order that is screenId
        // minus one, so screenId 3 gives page 2; in HORIZONTAL order the pane looks the page up;
        // other orders keep the current page. The indicator shows only when there is more than one
        // page.
        if (!contentPagedView.isEditMode()) {
            showActionBar();
        }
        if (AllAppsSortType.DEFAULT == Gestures.Settings2.getAllAppsType(getContext())) {
            FolderInfo folder = fullFolderContainer.getCurrentFolder();
            if (folder != null) {
                contentPagedView.setCurrentPage((int)folder.screenId - 1);
            }
        } else if (AllAppsSortType.HORIZONTAL == Gestures.Settings2.getAllAppsType(getContext())) {
            FolderInfo folder = fullFolderContainer.getCurrentFolder();
            if (folder != null) {
                contentPagedView.setCurrentPage(((AppsTitleHorizontalPagedView)contentPagedView).getItemPage(folder));
            }
        }
        // Pages are redrawn when the folder was opened while a badge was displayed.
        if (fullFolderContainer.isOpenedWhenDisplayNBadge()) {
            contentPagedView.refreshPages();
        }
        contentPagedView.setVisibility(View.VISIBLE);
        if (1 < contentPagedView.getPageCount()) {
            contentPagedView.getPageIndicator().setVisibility(View.VISIBLE);
        } else {
            contentPagedView.getPageIndicator().setVisibility(View.GONE);
        }
        if (fullFolderContainer != null) {
            fullFolderContainer.close();
        } else {
            LauncherLog.w("AppsCustomizeTabHost", "Full folder pager view is null!");
        }
    }
    
    private void showProgressBar(boolean open) {
        // The progress view is inflated into this host once, and its presence in the tree is the
        // progress state that isProgressShowing reads. Opening it disables the action bar and
        // hides the pager. Closing it removes the view, shows the pager, recomputes the page
        // counts and re-enables the bar.
        if (open) {
            setSnowActionBarClickable(false);
            if (findViewById(R.id.apps_customize_progress_bar) == null) {
                inflater.inflate(R.layout.apps_customize_progressbar, AppsCustomizeTabHost.this);
            }
            contentPagedView.setVisibility(View.GONE);
            if (contentPagedView.getPageIndicator() != null) {
                contentPagedView.getPageIndicator().setVisibility(View.GONE);
            }
        } else {
            View v = findViewById(R.id.apps_customize_progress_bar);
            if (v != null) {
                ((ViewGroup)v.getParent()).removeView(v);
            }
            contentPagedView.setVisibility(View.VISIBLE);
            if (contentPagedView.getPageIndicator() != null) {
                contentPagedView.updatePageCounts();
            }
            setSnowActionBarClickable(true);
        }
    }
    
    private boolean isProgressShowing() {
        return findViewById(R.id.apps_customize_progress_bar) != null;
    }
    
    private void changeSortType(AllAppsSortType type) {
        // Selecting the current type does nothing. Otherwise the new type is stored, the old pages
        // and index view are dropped, and the new pane is loaded with its arrange animation before
        // it is shown again.
        if (Gestures.Settings2.getAllAppsType(getContext()) != type) {
            contentPagedView.setCurrentPage(0);
            Gestures.Settings2.setAllAppsType(getContext(), type);
            contentPagedView.removeAllViews();
            contentPagedView.setVisibility(View.GONE);
            if (semanticZoomView != null && ((View)semanticZoomView).getParent() != null) {
                ((ViewGroup)((View)semanticZoomView).getParent()).removeView((View)semanticZoomView);
                semanticZoomView = null;
            }
            applySortType(type, true);
            contentPagedView.setVisibility(View.VISIBLE);
        }
    }
    
    private void applySortType(AllAppsSortType type, boolean animate) {
        // The pane must be loaded first, because the action bar is handed the contentPagedView
        // that loadAppsForType has just assigned.
        loadAppsForType(type, animate);
        actionBar.setAllAppsSortTypeAndAdapter(type, contentPagedView);
    }

    private void loadAppsForType(AllAppsSortType type, boolean animate) {
        
        // page change 전에 새로 보여질 All apps list를 갱신 시킴.
        // background ui 용 all apps info는 default type일 경우에만 refresh해 줌.
        if (AllAppsSortType.DEFAULT == type) {
            LauncherApp.getInstance().getModel().refreshBGAllAppsList();
        }
        
        // apps data를 LauncherModel에서 받아옴.
        ArrayList<AppInfo> defaultApps = LauncherApp.getInstance().getModel().getAllAppsAppInfos();
        ArrayList<FolderInfo> defaultFolders = LauncherApp.getInstance().getModel().getAllAppsFolders();
        
        // Each sort type has its own pane in the layout, found by id. The title-ordered panes also
        // get an index view: a grid for HORIZONTAL and a list for VERTICAL.
        if (AllAppsSortType.DEFAULT == type) {
            findPagedView(R.id.apps_default_pane_content, animate, new PageAnimator.ArrangeChangeAnimator());
        } else if (AllAppsSortType.HORIZONTAL == type) {
            findPagedView(R.id.apps_title_horizontal_pane_content, animate, new PageAnimator.ArrangeChangeAnimator());
            showSemanticZoomGrid();
        } else if (AllAppsSortType.VERTICAL == type) {
            findPagedView(R.id.apps_title_vertical_pane_content, animate, new PageAnimator.GridChangeAnimator());
            ((AppsTitleVerticalPagedView)contentPagedView).setUserActionListener(indexListener);
            showSemanticZoomList();
        } else if (AllAppsSortType.FIRST_INSTALL == type) {
            findPagedView(R.id.apps_first_install_pane_content, animate, new PageAnimator.ArrangeChangeAnimator());
        } else if (AllAppsSortType.RECENT_INSTALL == type) {
            findPagedView(R.id.apps_recent_install_pane_content, animate, new PageAnimator.ArrangeChangeAnimator());
        }
        
        ArrayList<AppInfo> seperatedApps = defaultApps;
        ArrayList<FolderInfo> seperatedFolders = defaultFolders;
        
        // Default type은 apps list를 그대로 사용, 그 외에는 복사본을 사용.
        if (AllAppsSortType.DEFAULT != type) {
            seperatedApps = new ArrayList<AppInfo>();
            // A CloneNotSupportedException ends the copy loop; the list then holds only the items
            // cloned before the failure.
            try {
                for (AppInfo appInfo : defaultApps) {
                    seperatedApps.add((AppInfo)appInfo.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            
            seperatedFolders = new ArrayList<FolderInfo>();
            try {
                for (FolderInfo folderInfo : defaultFolders) {
                    seperatedFolders.add((FolderInfo)folderInfo.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // If the layout has no pane for the stored type, the stored type is reset to DEFAULT and
        // the default pane is used.
        if (contentPagedView == null) {
            Gestures.Settings2.setAllAppsType(getContext(), AllAppsSortType.DEFAULT);
            findPagedView(R.id.apps_default_pane_content, animate, new PageAnimator.ArrangeChangeAnimator());
        }
        
        contentPagedView.setUserActionListener(pagedViewListener);
        // launcher is still null during onFinishInflate, so the pane is wired later by
        // setup(Launcher).
        if (launcher != null) {
            contentPagedView.setup(launcher, launcher.getDragController());
        }
        // When the model has no apps and no folders, setApps is skipped, so the progress bar is
        // not removed here.
        if ((defaultApps != null && defaultApps.size() > 0) || (defaultFolders != null && defaultFolders.size() > 0)) {
            setApps(seperatedApps, seperatedFolders, false);
        }
    }

    private void findPagedView(int resId, boolean animate, PageAnimator animator) {
        // A null result is handled by the fallback in loadAppsForType; the reserved animator is
        // played later by the pane itself.
        contentPagedView = (AppsCustomizePagedView) findViewById(resId);
        if (animate && contentPagedView != null) {
            contentPagedView.reserveIconAnimations(animator);
        }
    }
    
    private void showSemanticZoomGrid() {
        // Builds a fresh grid index, hidden until a pinch or index tap; it is attached to
        // index_layout and answers through gridZoomListener.
        semanticZoomView = new AppsSemanticZoomGridView(getContext());
        ((View)semanticZoomView).setVisibility(View.GONE);
        if (semanticZoomView instanceof AppsSemanticZoomGridView) {
            ((ViewGroup) findViewById(R.id.index_layout)).addView((View)semanticZoomView);
            ((AppsSemanticZoomGridView)semanticZoomView).setUserActionListener(gridZoomListener);
        }
    }

    private void showSemanticZoomList() {
        // Same as the grid variant but for the list index, which also positions itself at a
        // section in enterSemanticZoom.
        semanticZoomView = new AppsSemanticZoomListView(getContext());
        ((View)semanticZoomView).setVisibility(View.GONE);
        if (semanticZoomView instanceof AppsSemanticZoomListView) {
            ((AppsSemanticZoomListView)semanticZoomView).setUserActionListener(listZoomListener);
            ((ViewGroup) findViewById(R.id.index_layout)).addView((View)semanticZoomView);
        }
    }

    public AppsCustomizePagedView getAppsCustomizePagedView() {
        return contentPagedView;
    }

    public void setSnowActionBarClickable(boolean clickable) {
        actionBar.setClickable(clickable);
    }
    
    public void setApps(ArrayList<AppInfo> apps, ArrayList<FolderInfo> folders, boolean needCategoryDialog) {
        // Removes the progress bar, replaces the pane's items, rebuilds the index from the section
        // map of the passed apps, then may show the category dialog when the caller asks for it.
        showProgressBar(false);
        contentPagedView.setApps(apps, folders);
        if (semanticZoomView != null) {
            semanticZoomView.setData(LauncherModel.getSectionMap(apps), folders);
        }
        maybeShowCategoryDialog(needCategoryDialog);
    }

    public void addApps(ArrayList<AppInfo> apps) {
        // The index is rebuilt from the pane's complete lists after the change, not from the
        // argument, so it covers every app.
        contentPagedView.addApps(apps);
        if (semanticZoomView != null) {
            semanticZoomView.setData(LauncherModel.getSectionMap(contentPagedView.getApps()), contentPagedView.getFolders());
        }
    }
    
    public void updateApps(ArrayList<AppInfo> apps) {
        contentPagedView.updateApps(apps);
        if (semanticZoomView != null) {
            semanticZoomView.setData(LauncherModel.getSectionMap(contentPagedView.getApps()), contentPagedView.getFolders());
        }
    }

    public void removeApps(ArrayList<ComponentName> components) {
        contentPagedView.removeApps(components);
        
        // An open full folder receives the removal too, so it never shows uninstalled apps.
        if (isOpenFullFolderContainer()) {
            fullFolderContainer.removeApps(components);
        }
        if (semanticZoomView != null) {
            semanticZoomView.setData(LauncherModel.getSectionMap(contentPagedView.getApps()), contentPagedView.getFolders());
        }
    }

    public void addOrModifyFolder(FolderInfo folder, ArrayList<AppInfo> changedApps, ArrayList<AppInfo> movedApps) {
        contentPagedView.addOrModifyFolder(folder, changedApps, movedApps);
        if (isOpenFullFolderContainer()) {
            fullFolderContainer.addOrModifiedFolder(folder);
        }
        if (semanticZoomView != null) {
            semanticZoomView.setData(LauncherModel.getSectionMap(contentPagedView.getApps()), contentPagedView.getFolders());
        }
    }

    public void removeFolder(FolderInfo folder, ArrayList<AppInfo> movedApps) {
        contentPagedView.removeFolder(folder, movedApps);
        
        if (isOpenFullFolderContainer()) {
            fullFolderContainer.removeFolder(folder);
        }
        // Once the last folder is gone, an open full folder has nothing to show and is closed.
        if (contentPagedView.getFolders().size() == 0 && isOpenFullFolderContainer()) {
            closeFullFolder();
        }
        if (semanticZoomView != null) {
            semanticZoomView.setData(LauncherModel.getSectionMap(contentPagedView.getApps()), contentPagedView.getFolders());
        }
    }

    public void onStartAllAppsHidden() {
        // Shows the spinner while apps are being hidden; a later setApps removes it.
        showProgressBar(true);
    }

    private void enterSemanticZoom(String categoryInitial) {
        // Runs only when the index is not already visible and requires semanticZoomView to exist.
        // The running animator is cancelled before the index is made visible, because a cancelled
        // exit animation hides the index in its cancel handler. Both views then start from the
        // saved values. On a first entry the index goes from scale 2, alpha 0 to 1, 1 and the page
        // goes from 1, 1 to 0.5, 0, both over 300 ms. categoryInitial is used only by the list
        // index.
        if (((View) semanticZoomView).getVisibility() != VISIBLE) {
            setSnowActionBarClickable(false);
            setSnowActionBarBackground(false);
            contentPagedView.getPageIndicator().setVisibility(GONE);
            
            if (runningAnimator != null) {
                runningAnimator.cancel();
            }
            
            ((View) semanticZoomView).setVisibility(VISIBLE);
            if (semanticZoomView instanceof AppsSemanticZoomListView) {
                ((AppsSemanticZoomListView) semanticZoomView).initFirstPosition(categoryInitial);    
            }
            ((View) semanticZoomView).setAlpha(semanticAlpha);
            ((View) semanticZoomView).setScaleX(semanticScale);
            ((View) semanticZoomView).setScaleY(semanticScale);
            
            contentPagedView.setAlpha(pageAlpha);
            contentPagedView.setScaleX(pageScale);
            contentPagedView.setScaleY(pageScale);
            
            ViewAnimator a1 = new ViewAnimator(contentPagedView);
            a1.scaleX(0.5f).scaleY(0.5f).alpha(0f).setDuration(300);
            ViewAnimator a2 = new ViewAnimator((View)semanticZoomView);
            a2.scaleX(1f).scaleY(1f).alpha(1f).setDuration(300);

            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator arg0) {
                }
                
                @Override
                public void onAnimationRepeat(Animator arg0) {
                }
                
                // After a full zoom-in the page is removed from layout and the end values are
                // saved as the start of the next exit.
                @Override
                public void onAnimationEnd(Animator arg0) {
                    runningAnimator = null;
                    contentPagedView.setVisibility(GONE);
                    semanticAlpha = ((View) semanticZoomView).getAlpha();
                    semanticScale = ((View) semanticZoomView).getScaleX();
                    pageAlpha = contentPagedView.getAlpha();
                    pageScale = contentPagedView.getScaleX();
                }
                
                @Override
                public void onAnimationCancel(Animator arg0) {
                    runningAnimator = null;
                    semanticAlpha = ((View) semanticZoomView).getAlpha();
                    semanticScale = ((View) semanticZoomView).getScaleX();
                    pageAlpha = contentPagedView.getAlpha();
                    pageScale = contentPagedView.getScaleX();
                }
            });
            set.playTogether(a1, a2);
            runningAnimator = set;
            set.start();
            contentPagedView.setVisibility(VISIBLE);
            ((View) semanticZoomView).setVisibility(VISIBLE);
        }
    }
    
    private void exitSemanticZoom() {
        // Page scrolling is re-enabled for every caller, including pinches that were blocked by
        // the scale listener.
        contentPagedView.disallowPageScroll(false);
        // Reverses enterSemanticZoom: the page grows back to scale 1, alpha 1, while the index
        // expands to scale 2 and fades to 0. When it ends, the saved values are back at their
        // initial 2, 0 and 1, 1.
        if (View.GONE != ((View) semanticZoomView).getVisibility()) {
            if (runningAnimator != null) {
                runningAnimator.cancel();
            }
            setSnowActionBarClickable(true);
            setSnowActionBarBackground(true);
            
            ((View) semanticZoomView).setAlpha(semanticAlpha);
            ((View) semanticZoomView).setScaleX(semanticScale);
            ((View) semanticZoomView).setScaleY(semanticScale);
            contentPagedView.setAlpha(pageAlpha);
            contentPagedView.setScaleX(pageScale);
            contentPagedView.setScaleY(pageScale);
            
            contentPagedView.setVisibility(VISIBLE);
            ViewAnimator a1 = new ViewAnimator(contentPagedView);
            a1.scaleX(1f).scaleY(1f).alpha(1f).setDuration(300);
            ViewAnimator a2 = new ViewAnimator((View)semanticZoomView);
            a2.scaleX(2f).scaleY(2f).alpha(0f).setDuration(300);

            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator arg0) {
                }
                
                @Override
                public void onAnimationRepeat(Animator arg0) {
                }
                
                @Override
                public void onAnimationEnd(Animator arg0) {
                    runningAnimator = null;
                    ((View) semanticZoomView).setVisibility(GONE);
                    semanticAlpha = ((View) semanticZoomView).getAlpha();
                    semanticScale = ((View) semanticZoomView).getScaleX();
                    pageAlpha = contentPagedView.getAlpha();
                    pageScale = contentPagedView.getScaleX();
                }
                
                @Override
                public void onAnimationCancel(Animator arg0) {
                    runningAnimator = null;
                    ((View) semanticZoomView).setVisibility(GONE);
                    semanticAlpha = ((View) semanticZoomView).getAlpha();
                    semanticScale = ((View) semanticZoomView).getScaleX();
                    pageAlpha = contentPagedView.getAlpha();
                    pageScale = contentPagedView.getScaleX();
                }
            });
            set.playTogether(a1, a2);
            runningAnimator = set;
            set.start();
            // Page counts are recomputed as the pager returns, since its indicator was hidden
            // while zoomed.
            contentPagedView.updatePageCounts();
        }
    }

    public ScaleGestureDetector getScaleGestureDetector() {
        return scaleDetector;
    }
    
    public void showAppsToast(String appName, String category) {
        // Messages are accepted only while the drawer is visible. The queue has no bound, so put
        // does not block. When the switcher is hidden, the first message is shown with animations
        // removed so it appears at once; slide animations are then set for the following ones and
        // toastRunnable is scheduled.
        if (getVisibility() == View.VISIBLE) {
            try {
                String largeAppName = getResources().getString(R.string.category_notify_new_app, appName, category);
                toastQueue.put(largeAppName);
                if (toastQueue.size() > 0 && toastSwitcher.getVisibility() != View.VISIBLE) {
                    toastSwitcher.setVisibility(View.VISIBLE);
                    toastSwitcher.setInAnimation(null);
                    toastSwitcher.setOutAnimation(null);
                    toastSwitcher.setText(toastQueue.poll());
                    toastSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_text));
                    toastSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_text));
                    toastSwitcher.postDelayed(toastRunnable, 700);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void hideAppsToast() {
        // Cancels the pending runnable, resets the switcher and empties the queue, so no queued
        // message appears after the toast is hidden.
        toastSwitcher.removeCallbacks(toastRunnable);
        toastSwitcher.reset();
        toastSwitcher.setVisibility(View.GONE);
        toastQueue.clear();
    }

    public synchronized void setSnowActionBarBackground(boolean isRemove) {
        // true removes the band; false adds it only if none exists. The layout is worked out in a
        // runnable posted to the pager so the pager has been laid out. A band replaced or removed
        // before that runnable runs is detected by the placeholder check and left out.
        if (isRemove) {
            if (bgView != null) {
                launcher.getDragLayer().removeView(bgView);
                bgView = null;
            }
        } else if (bgView == null) {
            bgView = new View(getContext());
            final View placeholder = bgView;
            contentPagedView.post(new Runnable() {
                
                @Override
                public void run() {
                    Rect position = new Rect();
                    position.top = 0;
                    position.left = 0;
                    position.right = getResources().getDisplayMetrics().widthPixels;
                    position.bottom = getHeight();
                    // Converts the pager's top into drag-layer coordinates; the band then spans
                    // the full display width from the drag layer's top down to that edge. For
                    // example, a pager top at 180 px gives a band 180 px high.
                    launcher.getDragLayer().offsetDescendantRectToMyCoords(contentPagedView, position);
                    position.bottom = position.top;
                    position.top = 0;
                    position.left = 0;
                    position.right = getResources().getDisplayMetrics().widthPixels;
                    int[] colors = {
                            Color.argb(50, 0, 0, 0),
                            Color.argb(100, 0, 0, 0),
                            Color.argb(130, 0, 0, 0),
                            Color.argb(150, 0, 0, 0),
                            Color.argb(150, 0, 0, 0)
                    };
                    // BOTTOM_TOP puts the first colour at the bottom, so the band darkens from
                    // alpha 50 at the pager's edge up to 150 at the top.
                    GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                    if (bgView != placeholder) {
                        return;
                    }
                    bgView.setBackground(new GradientDrawable(orientation, colors));
                    // Clickable, so taps on the band are consumed instead of reaching the views
                    // under it.
                    bgView.setClickable(true);
                    bgView.setLongClickable(false);
                    // Insert the view into the drag layer
                    DragLayer.DragLayerParams lp = new DragLayer.DragLayerParams(position.width(), position.height());
                    lp.setX(position.left);
                    lp.setY(position.top);
                    lp.customPosition = true;
                    launcher.getDragLayer().addView(bgView, lp);
                }
            });
        }
    }
    
    private void flashIconById(final long id) {
        // Scrolls the pager to the item, then flashes it 400 ms later. An icon that sits inside a
        // folder is flashed through the full folder; otherwise all icons are unflashed 1000 ms
        // after the flash.
        contentPagedView.prepareToGoToItem();
        contentPagedView.goToItem(id);
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                contentPagedView.flashIcon(id, new FlashIconCallback() {

                    @Override
                    public void onNeedToFlashIconInFullFolder(FolderIcon folderIcon, long itemId) {
                        flashIconInFullFolder(folderIcon, itemId);
                    }

                    @Override
                    public void onFlashIcon() {
                        postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                unflashAllIcons();
                            }
                        }, 1000);
                    }
                });
            }
        }, 400);
    }

    private void unflashAllIcons() {
        // Clears the flash in any open folder, which is cast to AllAppsFolder, as well as in the
        // pager.
        AllAppsFolder folder = (AllAppsFolder) launcher.getOpenFolder();
        if (folder != null) {
            folder.unflashAll();
        }
        contentPagedView.unflashAll();
    }

    public void flashIconInFullFolder(FolderIcon folderIcon, long itemId) {
        // The flash is set before launcher.onClick opens the folder, and cleared 1000 ms later.
        fullFolderContainer.flashIcon(itemId);
        launcher.onClick(folderIcon);
        postDelayed(new Runnable() {
            
            @Override
            public void run() {
                fullFolderContainer.unflashAll();
            }
        }, 1000);
        
    }
    
    /**
     * Implemented by callers of the pager's flashIcon: onFlashIcon reports an icon flashed in the
     * pager, and the other method asks for an item to be flashed inside a folder.
     */
    public static interface FlashIconCallback {
        public void onFlashIcon();
        public void onNeedToFlashIconInFullFolder(FolderIcon folderIcon, long itemId);
    }
    
    public void releaseBitmap() {
        // A second call does nothing, since the bitmap is checked and the field is then null.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    private void maybeShowCategoryDialog(boolean needCategoryDialog) {
        // All of these must hold: the category-updated flag is set, the drawer is visible, no
        // spinner is showing, all apps are loaded, the pane allows auto folders, and auto-folder
        // mode is on.
        if (Gestures.Settings2.isCategoryUpdated(getContext())
                && getVisibility() == VISIBLE
                && !isProgressShowing() && LauncherApp.getInstance().getModel().isAllAppsLoaded()
                && contentPagedView.isAutoFolderPossible()
                && Gestures.Settings2.isAutoFolderMode(getContext())) {
            // With no apps there is nothing to regroup, so the flag is simply cleared without a
            // dialog.
            if (Gestures.Settings2.isAutoFolderMode(getContext()) && contentPagedView.getApps().size() <= 0) {
                Gestures.Settings2.setCategoryUpdated(getContext(), false);
            } else if (needCategoryDialog) {
                if (categoryDialog == null) {
                    categoryDialog = new CategoryUpdatedDialog(getContext());
                    categoryDialog.setUserActionListener(new CategoryUpdatedDialog.AutoFolderListener() {
                        @Override
                        public void autoFolder() {
                            // Accepting the dialog shows the spinner while the model reapplies
                            // auto folders; setApps removes the spinner afterwards.
                            showProgressBar(true);
                            LauncherApp.getInstance().getModel().setAutoFolderWhenCategoryUpdated(AppsCustomizeTabHost.this.getContext());
                        }
                        
                    });
                }
                if (!categoryDialog.isShowing()) {
                    categoryDialog.show();
                    Gestures.Settings2.setCategoryUpdated(getContext(), false);    
                }
            }
        }
    }

    public void restoreAutoFolderOnOff() {
        actionBar.restoreAutoFolderActivated();
    }

    private void logMenuAction(String action) {
        logAllAppsMenu(null, action);
    }

    private void logAllAppsMenu(String category, String name) {
        // A null or empty name logs nothing. With a category, the category is used as the map key
        // and only AppEventTracker is called. Without one, the key is "label" and the name is also
        // sent through EventTracker.
        if (name != null && !name.isEmpty()) {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            if (category != null) {
                eventMap.put(category, name);
            } else {
                eventMap.put("label", name);
            }
            AppEventTracker.logEvent(getContext(), "Allapps top menu", eventMap);

            if (category == null) {
                EventTracker.sendEvent(getContext(), "Allapps top menu", name);
            }
        }
    }
    
    public void showAutoFolderNetworkDialog() {
        // Builds a new fragment for each call and shows it on the launcher's fragment manager, so
        // setup(Launcher) must have run.
        AutoFolderNetworkDialogFragment dialog = new AutoFolderNetworkDialogFragment();
        dialog.show(launcher.getFragmentManager(), DIALOG_FRAGMENT_TAG_AutoFolderNetworkDialogFragment);
    }

}
