/*
 * Hosts the app drawer, which has five sort views (customize, simple, indexed, recent-install and
 * first-install) plus a search view. The host shows the view the sort mode picks and feeds all of
 * them the app list. It also runs the background, the dim layer, the edit-mode tray, the
 * auto-folder pane and a toast line for newly categorized apps. The launcher calls setup first,
 * then setApps and the show and hide callbacks. Between onShowAllApps and onHideAllApps the
 * transitioning flag intercepts touches and holds back refreshPages through pendingRefresh. Toasts
 * run on MessageHandler: scheduleNotificationCheck sends message 1, which sends 2 once the current
 * toast has shown 700 ms. Message 2 announces one app and schedules the next, or ends the chain
 * with 0, which hides the toast.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Map;

public class AllAppsHost extends FrameLayout implements AllAppsContainer, DropCallbacks, EditModeHost.EditModeListener {
    public static float dimRatio = 0.3f;
    /**
     * opensFoldersInContainer is false only for folderModeCustom; folderModeDefault and any other
     * stored value make it true.
     */
    public static int folderModeDefault = 0;
    public static int folderModeCustom = 1;
    private Bitmap backgroundBitmap;
    /**
     * Alpha of the dim layer, taken from the theme's drawer opacity percent; openFolder dims to
     * 0.4 and closeFolder restores this value.
     */
    private float backgroundAlpha;
    private AppsFirstInstallPagedView firstInstallView;
    private AppsRecentInstallPagedView recentInstallView;
    private AppsCustomizePagedView customizeView;
    private AppsSimplePagedView simpleView;
    private AppsIndexedView indexedView;
    private AppsSearchView searchView;
    private LinearLayout contentLayout;
    private RelativeLayout tabBar;
    private View titleBgView;
    private View trayPlaceHolder;
    private AllAppsAutoFolderContainer autoFolderContainer;
    /**
     * Set when refreshPages is called during a transition; the next onShowAllApps or onHideAllApps
     * applies the refresh and clears the flag.
     */
    private boolean pendingRefresh;
    private boolean searchMode;
    /**
     * True from onShowAllApps until onHideAllApps; while it is set, touches are intercepted and
     * refreshes are deferred.
     */
    private boolean transitioning;
    private View dimmedView;
    private ImageView backgroundImage;
    private TextSwitcher toastSwitcher;
    private final Rect insets = new Rect();
    /**
     * Set by openFolder and cleared 400 ms after closeFolder hides a visible auto-folder pane.
     */
    private boolean folderTransitioning = false;
    private boolean trayEnabled = true;
    private int folderMode = folderModeDefault;
    private Launcher launcher;
    /**
     * The what of the last message handled; scheduleNotificationCheck starts a new chain only
     * while this is 0, which it is at start and after each hide.
     */
    private int lastMessage = 0;
    /**
     * Uptime when the latest toast was shown, or 0 once hidden; it keeps each toast on screen at
     * least 700 ms before the next step.
     */
    private long lastToastTime = 0L;
    /**
     * Handler() binds to the looper of the thread that builds this view, so the toast steps run on
     * that thread.
     */
    private MessageHandler messageHandler = new MessageHandler();
    /**
     * Set by openFolder to the edit-mode host it hides, and cleared when closeFolder hides the
     * pane.
     */
    private EditModeHost folderOwner;

    public AllAppsHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Of the views looked up here, only the indexed view, the customize view and the content
        // layout are checked, and a missing one throws Resources.NotFoundException.
        this.firstInstallView = (AppsFirstInstallPagedView) findViewById(R.id.apps_first_install_paged_view);
        this.recentInstallView = (AppsRecentInstallPagedView) findViewById(R.id.apps_recent_install_paged_view);
        this.customizeView = (AppsCustomizePagedView) findViewById(R.id.apps_paged_view);
        this.simpleView = (AppsSimplePagedView) findViewById(R.id.apps_simple_paged_view);
        this.indexedView = (AppsIndexedView) findViewById(R.id.apps_indexed_view);
        this.searchView = (AppsSearchView) findViewById(R.id.apps_search_view);
        this.contentLayout = (LinearLayout) findViewById(R.id.apps_customize_content);
        this.tabBar = (RelativeLayout) findViewById(R.id.apps_customize_tab_bar);
        this.titleBgView = findViewById(R.id.apps_title_bg_view);
        this.trayPlaceHolder = findViewById(R.id.apps_tray_place_holder);
        this.autoFolderContainer = (AllAppsAutoFolderContainer) findViewById(R.id.apps_auto_folder_container);
        this.dimmedView = findViewById(R.id.apps_dimmed_view);
        if (this.indexedView == null || this.customizeView == null || this.contentLayout == null) {
            throw new Resources.NotFoundException();
        }
        String bgPath;
        this.backgroundImage = (ImageView) findViewById(R.id.apps_bg_view);
        this.customizeView.setOnEditModeChangeListener(this);
        this.simpleView.setOnEditModeChangeListener(this);
        this.indexedView.setOnEditModeChangeListener(this);
        this.recentInstallView.setOnEditModeChangeListener(this);
        this.firstInstallView.setOnEditModeChangeListener(this);
        com.cysanix.launcher.util.ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();
        // The background image loads only while allapps.background.enabled is on (true by
        // default). A stored URI loads a bitmap, and any older bitmap is recycled first; with no
        // URI the theme's allapps_bg drawable is used.
        if (com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getContext()).getBoolean("allapps.background.enabled", true)) {
            bgPath = resourceManager.getAllAppsBgUri();
            this.backgroundImage.setImageDrawable(null);
            if (this.backgroundBitmap != null) {
                this.backgroundBitmap.recycle();
                this.backgroundBitmap = null;
            }
            if (bgPath != null) {
                this.backgroundBitmap = resourceManager.loadAllAppsBgImage(bgPath);
                this.backgroundImage.setImageBitmap(this.backgroundBitmap);
            } else {
                this.backgroundImage.setImageDrawable(resourceManager.getDrawable(R.drawable.allapps_bg));
            }
        }
        this.dimmedView.setVisibility(View.VISIBLE);
        // The theme opacity percent becomes the dim alpha, e.g. 60 gives 0.6.
        this.backgroundAlpha = resourceManager.getAllAppsOpacity() / 100.0f;
        this.dimmedView.setAlpha(this.backgroundAlpha);
        this.titleBgView.setBackgroundDrawable(resourceManager.getDrawable(R.drawable.launcherbar));
        // Content starts at alpha 0 and stays so until makeContentOpaque is called.
        makeContentTransparent();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        this.toastSwitcher = (TextSwitcher) findViewById(R.id.apps_toast_switcher);
        this.toastSwitcher.setVisibility(View.GONE);
        // The switcher inflates each of its text views from apps_toast_text.
        this.toastSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return inflater.inflate(R.layout.apps_toast_text, AllAppsHost.this.toastSwitcher, false);
            }
        });
        this.toastSwitcher.setClickable(true);
        // The stored folder mode is read once here; opensFoldersInContainer uses it.
        this.folderMode = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getContext()).getInt("allapps.folder.mode", folderModeDefault);
    }

    /**
     * With the tray enabled, entering edit mode shows the tray and leaving it hides the tray; the
     * change is passed on with animated false.
     */
    @Override
    public void onEditModeChanged(boolean isShown, boolean animated) {
        if (this.trayEnabled) {
            setTrayVisibility(isShown ? View.VISIBLE : View.GONE, false);
        }
    }

    private void setTrayVisibility(int visibility, boolean animated) {
        if (this.trayPlaceHolder != null) {
            this.trayPlaceHolder.setVisibility(visibility);
            ViewGroup parent = (ViewGroup) this.trayPlaceHolder.getParent();
            // The placeholder's parent is measured and laid out at once at its present size, so
            // the placeholder's new bounds are in place before they are read for the tray below.
            parent.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.EXACTLY));
            parent.layout(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());
            // The first show inflates a TrayLayout and places it over the placeholder's rect in
            // drag-layer coordinates. Item clicks on it go to the edit-mode host's dropFromTray.
            // Hiding closes the tray without animation.
            if (this.launcher.getTrayLayout() == null && visibility == View.VISIBLE) {
                TrayLayout layout = (TrayLayout) View.inflate(getContext(), R.layout.tray_layout, null);
                this.launcher.setTrayLayout(layout);
                Rect placeHolderRect = new Rect(0, 0, this.trayPlaceHolder.getWidth(), this.trayPlaceHolder.getHeight());
                DragLayer root = this.launcher.getDragLayer();
                root.offsetDescendantRectToMyCoords(this.trayPlaceHolder, placeHolderRect);
                layout.setTrayListener(new TrayLayout.OnItemClickListener() {
                    @Override
                    public void onItemClick(TrayLayout parent, AppInfo info) {
                        AllAppsHost.this.launcher.getEditModeHost().dropFromTray(parent, info);
                    }
                });
                this.launcher.showTray(layout, placeHolderRect, animated);
            } else if (visibility != View.VISIBLE) {
                this.launcher.closeTray(false);
            }
            // The title background is a flat colour while the tray shows, and the theme's
            // launcherbar drawable otherwise.
            if (visibility == View.VISIBLE) {
                this.titleBgView.setBackgroundColor(-1710619);
            } else {
                com.cysanix.launcher.util.ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();
                this.titleBgView.setBackgroundDrawable(resourceManager.getDrawable(R.drawable.launcherbar));
            }
        }
    }

    public void makeContentTransparent() {
        this.contentLayout.setAlpha(0.0f);
    }

    public void makeContentOpaque() {
        this.contentLayout.setAlpha(1.0f);
    }

    /**
     * Counts as opaque only at alpha exactly 1, and never before inflation has set contentLayout.
     */
    public boolean isContentOpaque() {
        return this.contentLayout != null && this.contentLayout.getAlpha() == 1.0f;
    }

    /**
     * Only the customize view is reset, and only when it is in edit mode.
     */
    public void resetAppsPages() {
        if (this.customizeView.isEditMode()) {
            this.customizeView.exitEditMode();
            this.customizeView.refreshPages();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a transition every touch is taken from the children, and onTouchEvent then
        // consumes it.
        if (this.transitioning) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch that reaches the host is consumed, so none passes to views beneath the
        // drawer.
        return true;
    }

    @Override
    public int getDescendantFocusability() {
        // A hidden host keeps focus out of its children.
        if (getVisibility() != View.VISIBLE) {
            return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        }
        return super.getDescendantFocusability();
    }

    void refreshPages() {
        // A refresh requested mid-transition is deferred; onHideAllApps applies it when the
        // transition ends.
        if (this.transitioning) {
            this.pendingRefresh = true;
            return;
        }
        // The order is: customize pages are rebuilt, the simple view returns to its first page,
        // the indexed view leaves edit mode, the recent-install view goes back to its default and
        // the first-install list reloads.
        this.customizeView.refreshPages();
        this.simpleView.exitToFirstPage();
        this.indexedView.exitEditMode();
        this.recentInstallView.resetToDefault();
        this.firstInstallView.refreshApps();
    }

    private void enableHardwareLayer() {
        // Only on hardware-accelerated views; buildLayer builds the layer now instead of on the
        // next draw, and onHideAllApps removes the layer after an animated change.
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            buildLayer();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public View getContent() {
        return this.contentLayout;
    }

    /**
     * Runs at the start of a drawer transition and sets transitioning. Going to the workspace
     * cancels the customize transition and clears any toast. Otherwise the view for the stored
     * sort mode is shown, each visible view loads its current page, and then each begins its
     * transition.
     */
    @Override
    public void onShowAllApps(Launcher launcher, boolean animated, boolean toWorkspace) {
        this.customizeView.onLauncherTransitionPrepare(launcher, animated, toWorkspace);
        this.transitioning = true;
        if (toWorkspace) {
            this.customizeView.cancelTransition();
            resetNotifications();
        } else {
            // The view of the sort mode set in the settings shows; one that was hidden until now
            // (the first open, a changed sort) animates the icons of the page it fills first.
            showPageForMode(com.cysanix.launcher.preferences.Gestures.Settings2.getAllAppsType(getContext()).getValue(), true);
            this.contentLayout.setVisibility(View.VISIBLE);
            if (!toWorkspace && this.customizeView.getVisibility() == View.VISIBLE) {
                this.customizeView.loadAssociatedPages(this.customizeView.getCurrentPage(), true);
            }
            if (!toWorkspace && this.simpleView.getVisibility() == View.VISIBLE) {
                this.simpleView.loadAssociatedPages(this.simpleView.getCurrentPage(), true);
            }
            if (!toWorkspace && this.recentInstallView.getVisibility() == View.VISIBLE) {
                this.recentInstallView.loadAssociatedPages(this.recentInstallView.getCurrentPage(), true);
            }
            if (!toWorkspace && this.firstInstallView.getVisibility() == View.VISIBLE) {
                this.firstInstallView.loadAssociatedPages(this.firstInstallView.getCurrentPage(), true);
            }
            if (!toWorkspace && this.customizeView.getVisibility() == View.VISIBLE) {
                this.customizeView.beginTransition(false);
            }
            if (!toWorkspace && this.simpleView.getVisibility() == View.VISIBLE) {
                this.simpleView.beginTransition(false);
            }
            if (!toWorkspace && this.recentInstallView.getVisibility() == View.VISIBLE) {
                this.recentInstallView.beginTransition(false);
            }
            if (!toWorkspace && this.firstInstallView.getVisibility() == View.VISIBLE) {
                this.firstInstallView.beginTransition(false);
            }
        }
        // A refresh deferred before this transition runs here directly, since transitioning is
        // already true and refreshPages would only defer it again.
        if (this.pendingRefresh) {
            this.firstInstallView.refreshApps();
            this.recentInstallView.resetToDefault();
            this.customizeView.refreshPages();
            this.simpleView.exitToFirstPage();
            this.indexedView.exitEditMode();
            this.pendingRefresh = false;
        }
    }

    @Override
    public void onStartShowAnimation(Launcher launcher, boolean animated, boolean toWorkspace) {
        if (animated) {
            enableHardwareLayer();
        }
    }

    @Override
    public void onTransitionProgress(Launcher launcher, float progress) {
    }

    /**
     * Ends the transition. transitioning is cleared before refreshPages is called, so a refresh
     * held back during the transition runs now instead of being deferred again.
     */
    @Override
    public void onHideAllApps(Launcher launcher, boolean animated, boolean toWorkspace) {
        this.customizeView.onLauncherTransitionEnd(launcher, animated, toWorkspace);
        this.transitioning = false;
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            refreshPages();
        }
        // Only an animated change had the hardware layer put in, so only then is it removed.
        if (animated) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // On arriving in the drawer, each visible view redraws its current page, ends its
        // transition and starts the toast check; leaving for the workspace instead closes the
        // auto-folder pane with exit true, which first leaves the pane's edit mode.
        if (!toWorkspace) {
            if (this.customizeView.getVisibility() == View.VISIBLE) {
                this.customizeView.invalidatePage(this.customizeView.getCurrentPage());
                this.customizeView.endTransition(false);
            }
            if (this.simpleView.getVisibility() == View.VISIBLE) {
                this.simpleView.invalidatePage(this.simpleView.getCurrentPage());
                this.simpleView.endTransition(false);
            }
            if (this.recentInstallView.getVisibility() == View.VISIBLE) {
                this.recentInstallView.invalidatePage(this.recentInstallView.getCurrentPage());
                this.recentInstallView.endTransition(false);
            }
            if (this.firstInstallView.getVisibility() == View.VISIBLE) {
                this.firstInstallView.invalidatePage(this.firstInstallView.getCurrentPage());
                this.firstInstallView.endTransition(false);
            }
            scheduleNotificationCheck();
            return;
        }
        closeFolder(true);
    }

    /**
     * Does nothing unless the host is visible. Each visible view loads and redraws its current
     * page, and the toast check is posted to run on a later pass of the message loop.
     */
    public void onShown() {
        if (getVisibility() == View.VISIBLE) {
            this.contentLayout.setVisibility(View.VISIBLE);
            if (this.customizeView.getVisibility() == View.VISIBLE) {
                this.customizeView.loadAssociatedPages(this.customizeView.getCurrentPage(), true);
                this.customizeView.invalidatePage(this.customizeView.getCurrentPage());
            }
            if (this.simpleView.getVisibility() == View.VISIBLE) {
                this.simpleView.loadAssociatedPages(this.simpleView.getCurrentPage(), true);
                this.simpleView.invalidatePage(this.simpleView.getCurrentPage());
            }
            if (this.recentInstallView.getVisibility() == View.VISIBLE) {
                this.recentInstallView.loadAssociatedPages(this.recentInstallView.getCurrentPage(), true);
                this.recentInstallView.invalidatePage(this.recentInstallView.getCurrentPage());
            }
            if (this.firstInstallView.getVisibility() == View.VISIBLE) {
                this.firstInstallView.loadAssociatedPages(this.firstInstallView.getCurrentPage(), true);
                this.firstInstallView.invalidatePage(this.firstInstallView.getCurrentPage());
            }
            post(new Runnable() {
                @Override
                public void run() {
                    AllAppsHost.this.scheduleNotificationCheck();
                }
            });
        }
    }

    public void hideContentPanel() {
        this.contentLayout.setVisibility(View.GONE);
    }

    boolean isTransitioning() {
        return this.transitioning;
    }

    /**
     * Stores the launcher used by the tray, folder and toast code, and passes it with its drag
     * controller to every view; methods that reach the launcher need this call first.
     */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        DragController dragController = launcher.getDragController();
        this.customizeView.setup(launcher, dragController);
        this.simpleView.setup(launcher, dragController);
        this.indexedView.setup(launcher, dragController);
        this.recentInstallView.setup(launcher, dragController);
        this.firstInstallView.setup(launcher, dragController);
        this.searchView.setup(launcher, dragController);
    }

    /**
     * The drawer's apps as the model binds them, with the drawer's folders from the model. The sort
     * views list the folders and the apps that no folder holds (a folder there holds the drawer's
     * own AppInfos); the basic pages take the folders' rows as they are; the search view searches
     * every app.
     */
    public void setApps(ArrayList<AppInfo> apps) {
        // Apps are looked up by component; if two apps share a component, the later one wins.
        Map<ComponentName, AppInfo> byComponent = new java.util.HashMap<ComponentName, AppInfo>();
        for (AppInfo app : apps) {
            byComponent.put(app.componentName, app);
        }
        LauncherModel model = LauncherApp.getInstance().getModel();
        java.util.HashSet<AppInfo> inFolders = new java.util.HashSet<AppInfo>();
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        // The model's drawer folders are rewritten in place. Each ShortcutInfo row becomes the
        // matching AppInfo. A row whose component is not in apps is dropped. An app already taken
        // by an earlier folder is skipped, so each app sits in at most one folder. E.g. if two
        // folders both hold a row for one component, only the first folder keeps it.
        for (FolderInfo folder : model.getAllAppsFolders()) {
            ArrayList<ItemInfo> rows = folder.contents;
            folder.contents = new ArrayList<ItemInfo>();
            for (ItemInfo row : rows) {
                AppInfo app = byComponent.get(((ShortcutInfo) row).getComponentName());
                if (app != null && inFolders.add(app)) {
                    folder.contents.add(app);
                }
            }
            items.add(folder);
        }
        // Free apps keep their order in apps; items lists every folder first and then the free
        // apps.
        ArrayList<AppInfo> freeApps = new ArrayList<AppInfo>();
        for (AppInfo app : apps) {
            if (!inFolders.contains(app)) {
                freeApps.add(app);
            }
        }
        items.addAll(freeApps);
        // The customize pages get what clone() returns for each free app, or the app itself when
        // cloning throws, together with the model's folder list.
        ArrayList<AppInfo> pageApps = new ArrayList<AppInfo>();
        for (AppInfo app : freeApps) {
            try {
                pageApps.add((AppInfo) app.clone());
            } catch (CloneNotSupportedException e) {
                pageApps.add(app);
            }
        }
        this.customizeView.setApps(pageApps, model.getAllAppsFolders());
        this.simpleView.setApps(items);
        this.indexedView.setApps(items);
        this.recentInstallView.setApps(items);
        this.firstInstallView.setApps(items);
        // The search view gets every app, folder members included, but no folders.
        this.searchView.setApps(new ArrayList<ItemInfo>(apps));
    }

    public void recyclePages() {
        this.indexedView.reset();
        this.customizeView.clearApps();
        this.simpleView.clearApps();
        this.recentInstallView.clearApps();
        this.firstInstallView.clearApps();
    }

    /**
     * Mode 0 shows the customize view, 1 the indexed view, 2 the simple view, 3 recent-install and
     * 5 first-install; any other value hides all five. Only a view whose visibility changes is
     * touched. With jumpToFirstPage, a newly shown view gets a page-layout listener:
     * PageAnimationStart for the indexed view and PageAnimationListener for the others.
     */
    public void showPageForMode(int mode, boolean jumpToFirstPage) {
        int titleVisibility = View.VISIBLE;
        int indexedViewVisibility = mode == 1 ? View.VISIBLE : View.INVISIBLE;
        int customizeViewVisibility = mode == 0 ? View.VISIBLE : View.INVISIBLE;
        int simpleViewVisibility = mode == 2 ? View.VISIBLE : View.INVISIBLE;
        int recentInstallViewVisibility = mode == 3 ? View.VISIBLE : View.INVISIBLE;
        int firstInstallViewVisibility = mode == 5 ? View.VISIBLE : View.INVISIBLE;
        if (indexedViewVisibility != this.indexedView.getVisibility()) {
            this.indexedView.setVisibility(indexedViewVisibility);
            if (jumpToFirstPage && indexedViewVisibility == View.VISIBLE) {
                this.indexedView.setPageLayoutListener(new PageAnimations.PageAnimationStart());
            }
        }
        if (customizeViewVisibility != this.customizeView.getVisibility()) {
            this.customizeView.setVisibility(customizeViewVisibility);
            if (jumpToFirstPage && customizeViewVisibility == View.VISIBLE) {
                this.customizeView.setPageLayoutListener(new PageAnimations.PageAnimationListener());
            }
        }
        if (simpleViewVisibility != this.simpleView.getVisibility()) {
            this.simpleView.setVisibility(simpleViewVisibility);
            if (jumpToFirstPage && simpleViewVisibility == View.VISIBLE) {
                this.simpleView.setPageLayoutListener(new PageAnimations.PageAnimationListener());
            }
        }
        if (recentInstallViewVisibility != this.recentInstallView.getVisibility()) {
            this.recentInstallView.setVisibility(recentInstallViewVisibility);
            if (jumpToFirstPage && recentInstallViewVisibility == View.VISIBLE) {
                this.recentInstallView.setPageLayoutListener(new PageAnimations.PageAnimationListener());
            }
        }
        if (firstInstallViewVisibility != this.firstInstallView.getVisibility()) {
            this.firstInstallView.setVisibility(firstInstallViewVisibility);
            if (jumpToFirstPage && firstInstallViewVisibility == View.VISIBLE) {
                this.firstInstallView.setPageLayoutListener(new PageAnimations.PageAnimationListener());
            }
        }
        // The search view is always hidden and its text cleared; the page indicator hides in
        // indexed mode or search mode, and the title background hides only for mode 6.
        this.searchView.setVisibility(View.INVISIBLE);
        setPagedIndicatorVisible((mode == 1 || isSearchMode()) ? false : true);
        this.searchView.clearSearchText();
        if (this.titleBgView != null) {
            if (mode == 6) {
                titleVisibility = View.INVISIBLE;
            }
            this.titleBgView.setVisibility(titleVisibility);
        }
    }

    public void setPagedIndicatorVisible(boolean visible) {
        findViewById(R.id.paged_view_indicator_allapps).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTabBarVisibility(int visibility) {
        this.tabBar.setVisibility(visibility);
    }

    public boolean isSearchMode() {
        return this.searchMode;
    }

    public void setSeachMode(boolean mode) {
        this.searchMode = mode;
    }

    public void closeLauncherPanel(boolean close) {
        if (close) {
            this.launcher.closePanel(false);
        }
    }

    /** The apps show check boxes while the drawer is in edit (multi-select) mode. */
    public boolean isCheckBoxVisible() {
        return this.launcher != null && this.launcher.getEditModeHost().isEditMode();
    }

    /**
     * Unlike setTrayVisibility, this changes only the placeholder and the title background: there
     * is no relayout, and the tray is neither shown nor closed. Nothing happens when the
     * visibility already matches.
     */
    public void setTrayPlaceHolderVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        if (this.trayPlaceHolder.getVisibility() != visibility) {
            this.trayPlaceHolder.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                this.titleBgView.setBackgroundColor(-1710619);
            } else {
                com.cysanix.launcher.util.ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();
                this.titleBgView.setBackgroundDrawable(resourceManager.getDrawable(R.drawable.launcherbar));
            }
        }
    }

    /**
     * The same insets become the margins of the content, the search view and the toast switcher;
     * their layout params are cast to this FrameLayout's LayoutParams.
     */
    @Override
    public void setInsets(Rect insets) {
        this.insets.set(insets);
        LayoutParams layoutParams = (LayoutParams) this.contentLayout.getLayoutParams();
        layoutParams.topMargin = insets.top;
        layoutParams.bottomMargin = insets.bottom;
        layoutParams.leftMargin = insets.left;
        layoutParams.rightMargin = insets.right;
        this.contentLayout.setLayoutParams(layoutParams);
        if (this.searchView != null) {
            layoutParams = (LayoutParams) this.searchView.getLayoutParams();
            layoutParams.topMargin = insets.top;
            layoutParams.bottomMargin = insets.bottom;
            layoutParams.leftMargin = insets.left;
            layoutParams.rightMargin = insets.right;
            this.searchView.setLayoutParams(layoutParams);
        }
        if (this.toastSwitcher != null) {
            layoutParams = (LayoutParams) this.toastSwitcher.getLayoutParams();
            layoutParams.topMargin = insets.top;
            layoutParams.bottomMargin = insets.bottom;
            layoutParams.leftMargin = insets.left;
            layoutParams.rightMargin = insets.right;
            this.toastSwitcher.setLayoutParams(layoutParams);
        }
    }

    /**
     * Unlike onFinishInflate, the old image and bitmap are cleared even when the background is
     * turned off, which leaves the image empty.
     */
    public void reloadBackground() {
        String bgPath;
        com.cysanix.launcher.util.ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();
        if (this.backgroundImage != null) {
            boolean bgEnable = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getContext()).getBoolean("allapps.background.enabled", true);
            this.backgroundImage.setImageDrawable(null);
            if (this.backgroundBitmap != null) {
                this.backgroundBitmap.recycle();
                this.backgroundBitmap = null;
            }
            if (bgEnable) {
                bgPath = resourceManager.getAllAppsBgUri();
                if (bgPath != null) {
                    this.backgroundBitmap = resourceManager.loadAllAppsBgImage(bgPath);
                    this.backgroundImage.setImageBitmap(this.backgroundBitmap);
                    return;
                }
                this.backgroundImage.setImageDrawable(resourceManager.getDrawable(R.drawable.allapps_bg));
            }
        }
    }

    /**
     * Shows the auto-folder pane over the launcher's edit-mode host, which is hidden and kept in
     * folderOwner. The dim layer goes to 0.4 and the page indicator hides. Outside edit mode the
     * title and toolbar hide too. folderTransitioning is set here and is cleared only after
     * closeFolder.
     */
    public void openFolder(Launcher launcher, AppListModel model, ArrayList<ItemInfo> items, DragController dragController) {
        this.autoFolderContainer.setVisibility(View.VISIBLE);
        EditModeHost host = this.launcher.getEditModeHost();
        this.folderOwner = host;
        ((View) host).setVisibility(View.INVISIBLE);
        this.dimmedView.setAlpha(0.4f);
        setPagedIndicatorVisible(false);
        if (!host.isEditMode()) {
            this.titleBgView.setVisibility(View.GONE);
            this.launcher.getToolbar().setVisible(false);
        }
        this.folderTransitioning = true;
        this.autoFolderContainer.bind(launcher, model, items, dragController);
    }

    /**
     * Back steps out one level at a time: first the folder's edit mode, then name editing, then
     * the pane itself. It returns false only when no pane shows, leaving back to the caller.
     */
    public boolean handleBackPressed() {
        if (!isFolderVisible()) {
            return false;
        }
        if (this.autoFolderContainer.isEditMode()) {
            this.autoFolderContainer.setFolderEditMode(false);
        } else if (this.autoFolderContainer.isFolderNameMode()) {
            this.autoFolderContainer.setFolderNameMode(false);
        } else {
            closeFolder(false);
        }
        return true;
    }

    /**
     * The dim alpha and the title are restored even when no pane shows. Only a visible pane is
     * hidden and reset, has its host and toolbar shown again, and clears folderTransitioning 400
     * ms later.
     */
    public void closeFolder(boolean exit) {
        if (exit && this.autoFolderContainer.isEditMode()) {
            this.autoFolderContainer.setFolderEditMode(false);
        }
        this.dimmedView.setAlpha(this.backgroundAlpha);
        this.titleBgView.setVisibility(View.VISIBLE);
        if (isFolderVisible()) {
            this.launcher.getToolbar().setVisible(true);
            this.autoFolderContainer.setVisibility(View.INVISIBLE);
            this.autoFolderContainer.reset();
            ((View) this.launcher.getEditModeHost()).setVisibility(View.VISIBLE);
            this.folderOwner = null;
            // The page indicator comes back unless the indexed view is the one showing.
            setPagedIndicatorVisible(this.indexedView.getVisibility() != View.VISIBLE);
            this.launcher.showEditModeHost((ViewGroup) this.launcher.getEditModeHost());
            this.autoFolderContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AllAppsHost.this.folderTransitioning = false;
                }
            }, 400);
        }
    }

    /** The sort view hidden under the auto-folder pane while the pane shows, or null. */
    EditModeHost getFolderOwner() {
        return this.folderOwner;
    }

    public boolean isFolderTransitioning() {
        return this.folderTransitioning;
    }

    public boolean isFolderVisible() {
        return this.autoFolderContainer.getVisibility() == View.VISIBLE;
    }

    public AllAppsAutoFolderContainer getAutoFolderContainer() {
        return this.autoFolderContainer;
    }

    /**
     * A chain starts only when the drawer shows, notifications are on, the workspace is unlocked
     * and the last message handled was 0; this keeps a running chain from being started a second
     * time.
     */
    public void scheduleNotificationCheck() {
        if (getVisibility() == View.VISIBLE && CategoryHelper.isNotificationEnabled(getContext()) && !this.launcher.isWorkspaceLocked() && this.lastMessage == 0) {
            this.messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * The new-app preferences map flattened component names to category ids. Each pass announces
     * the first key with a non-null value in the map's iteration order, removes it and asks for
     * the next pass.
     */
    private void checkNewAppNotification() {
        if (getVisibility() == View.VISIBLE && CategoryHelper.isNotificationEnabled(getContext()) && !this.launcher.isWorkspaceLocked()) {
            SharedPreferences pref = CategoryHelper.getNewAppPreferences(getContext());
            Map<String, ?> map = pref.getAll();
            Context context = getContext();
            PackageManager pm = context.getPackageManager();
            if (map != null && map.size() > 0) {
                ArrayList<String> keyList = new ArrayList();
                for (String key : map.keySet()) {
                    if (map.get(key) != null) {
                        keyList.add(key);
                    }
                }
                if (!keyList.isEmpty()) {
                    // Announce one newly categorized app per pass, then schedule the next one
                    String key2 = keyList.iterator().next();
                    ComponentName cname = ComponentName.unflattenFromString(key2);
                    try {
                        CharSequence label = pm.getActivityInfo(cname, 0).loadLabel(pm);
                        // The category id maps to an index into categoryTitleResIds; a negative
                        // index shows no toast, but the entry is still removed below.
                        int categoryResIndex = CategoryHelper.getCategoryIndex(((Integer) map.get(key2)).intValue());
                        if (categoryResIndex > -1) {
                            String category = context.getString(CategoryHelper.categoryTitleResIds[categoryResIndex]);
                            showToast(context.getResources().getString(R.string.category_notify_new_app, label, category));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // An activity that no longer resolves gets no toast, and its entry is
                        // still removed.
                        e.printStackTrace();
                    }
                    // Every picked entry is removed, even one that showed no toast, so each pass
                    // shrinks the set and the chain ends; message 1 then waits out this toast's
                    // 700 ms.
                    pref.edit().remove(key2).commit();
                    this.messageHandler.sendEmptyMessage(1);
                    return;
                }
            }
            // With nothing left, the hide waits until the last toast has shown 700 ms; e.g. a
            // toast shown 250 ms ago hides after 450 ms.
            long delay = Math.max(0, 700 - (SystemClock.uptimeMillis() - this.lastToastTime));
            this.messageHandler.sendEmptyMessageDelayed(0, delay);
            return;
        }
        // If the drawer is hidden, notifications are off or the workspace is locked, the toast
        // hides at once.
        this.messageHandler.sendEmptyMessage(0);
    }

    /**
     * The first toast appears with its animations removed, so the text shows without sliding in;
     * later texts slide in and out. Each call restarts the 700 ms window.
     */
    private void showToast(String message) {
        if (this.toastSwitcher.getVisibility() != View.VISIBLE) {
            this.toastSwitcher.setVisibility(View.VISIBLE);
            this.toastSwitcher.setInAnimation(null);
            this.toastSwitcher.setOutAnimation(null);
            this.toastSwitcher.setText(message);
            this.toastSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_text));
            this.toastSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_text));
        } else {
            this.toastSwitcher.setText(message);
        }
        this.lastToastTime = SystemClock.uptimeMillis();
    }

    /**
     * Drops any pending schedule and check and queues a hide; the hide sets lastMessage back to 0,
     * so a later scheduleNotificationCheck can start a new chain.
     */
    public void resetNotifications() {
        this.messageHandler.removeMessages(1);
        this.messageHandler.removeMessages(2);
        this.messageHandler.sendEmptyMessage(0);
    }

    /**
     * reset clears the switcher's text views, and lastToastTime 0 means the next message 1 does
     * not wait.
     */
    private void hideToast() {
        this.toastSwitcher.reset();
        this.toastSwitcher.setVisibility(View.GONE);
        this.lastToastTime = 0;
    }

    public boolean opensFoldersInContainer() {
        return this.folderMode != folderModeCustom;
    }

    public void setTrayEnabled(boolean enable) {
        this.trayEnabled = enable;
    }

    /**
     * True only with a launcher whose edit-mode host is in edit mode while getState() returns 14.
     */
    public boolean isLauncherOnAllApps() {
        // The basic sort's pages (generation B) are no EditModeHost: no edit mode shows there.
        return this.launcher != null && this.launcher.getEditModeHost() != null && this.launcher.getEditModeHost().isEditMode() && this.launcher.getState() == 14;
    }

    // Messages: 0 hides the toast, 1 schedules a check once the current toast has been shown
    // for at least 700 ms, 2 runs the check for newly categorized apps.
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // delay stays 0, so with no toast showing, or none shown yet, the check is sent at
            // once.
            long delay = 0L;
            switch (message.what) {
                case 0:
                    AllAppsHost.this.hideToast();
                    break;
                case 1:
                    // A check already waiting in the queue is not queued a second time.
                    if (!hasMessages(2)) {
                        sendEmptyMessageDelayed(2,
                                AllAppsHost.this.toastSwitcher.getVisibility() == View.VISIBLE && AllAppsHost.this.lastToastTime > 0L
                                ? Math.max(0L, 700L - (SystemClock.uptimeMillis() - AllAppsHost.this.lastToastTime)) : delay);
                    }
                    break;
                case 2:
                    AllAppsHost.this.checkNewAppNotification();
                    break;
                default:
                    break;
            }
            // The last message handled is recorded, so scheduleNotificationCheck can tell whether
            // the chain ended with a hide.
            AllAppsHost.this.lastMessage = message.what;
        }
    }
}
