/*
 * Builds and runs the launcher's home popup menu and its quick home-edit panel, each shown as a
 * full-screen PopupWindow over the drag layer. showHomeMenuPopup inflates the menu and fills two
 * rows of icon buttons from flat int arrays. Once the last button is laid out, the menu slides in.
 * When that slide ends, the code loads optional extras: a banner pager, a ticker line, "new"
 * badges and an update check. Button clicks reach onMenuItemSelected, which starts activities or
 * calls showQuickHomeEditMenu to swap in the edit panel. The field menuPopup is the one shared
 * handle: non-null means a popup is up, and most async callbacks check it before touching views.
 * bannerItems passes between background loading and the UI thread under bannerLock.
 */
package com.cysanix.launcher;

import android.animation.LayoutTransition;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ThemeController;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.theme.ThemeSettingActivity;
import com.cysanix.launcher.usersettings.ColorTextView;
import com.cysanix.launcher.usersettings.HomeBannerTask;
import com.cysanix.launcher.usersettings.HomeBannerTask.HomeBannerItem;
import com.cysanix.launcher.usersettings.ManagementPreferenceFragment;
import com.cysanix.launcher.usersettings.PreferenceHomeIconSizeActivity;
import com.cysanix.launcher.usersettings.PreferenceHomeTextSizeActivity;
import com.cysanix.launcher.usersettings.PreferenceVersionActivity;
import com.cysanix.launcher.usersettings.RecommendContentsChecker;
import com.cysanix.launcher.usersettings.StatisticsSender;
import com.cysanix.launcher.usersettings.TCloudAgreeActivity;
import com.cysanix.launcher.usersettings.TaskCallback;
import com.cysanix.launcher.usersettings.TickerLoader;
import com.cysanix.launcher.usersettings.UserSettingsMainActivity;
import com.cysanix.launcher.usersettings.VersionChecker;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.ScreenUtils;
import com.cysanix.store.StoreMainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one Launcher. The workspace, hotseat and drag layer are read from the
 * launcher once, in the constructor, and those same references are used for every popup this
 * object later shows.
 */
public class HomeMenuPopup {

    private Launcher launcher;
    private ResourceManager resourceManager;
    private Workspace workspace;
    private Hotseat hotseat;
    private DragLayer dragLayer;
    private PopupWindow menuPopup;
    private Context context;
    private Handler handler;
    /**
     * Set to the last button of the second row while the menu is built. The global layout listener
     * polls its width to know when layout has really happened, then clears it to null.
     */
    private View lastMenuItem;
    /**
     * Notification id for the update-available notice. Posting again with the same id replaces the
     * notification already shown instead of adding a second one.
     */
    public static final int NOTIFICATION_ID_LAUNCHER_UPDATE_AVAILABLE = 15;
    private NotificationManager notificationManager;
    private LayoutInflater inflater;
    /**
     * Becomes true after showLauncherUpdateAvailableNotification runs. It is read when the menu
     * animation ends, together with VersionChecker, to decide whether another remote version check
     * is started.
     */
    private boolean updateAvailable = false;

    /**
     * Reassigned every time the menu is built and nulled right after its first inflate. This way
     * showTicker adds at most one ticker to a given popup, whichever source calls it first.
     */
    private ViewStub tickerStub;

    /**
     * Guards bannerItems and the banner stub hand-off between the banner task's callback thread
     * and the UI thread. Both the animation-end handler and the posted runnable read them inside
     * this lock.
     */
    private final Object bannerLock = new Object();
    private ViewStub bannerStub;
    /**
     * Latest banner list delivered by the banner task. Its bitmaps are recycled and the field is
     * cleared in dismissMenuPopupWindow. They are also recycled when the list arrives after the
     * popup is already gone.
     */
    private ArrayList<HomeBannerItem> bannerItems;
    /**
     * Static, so it survives across popups and instances. It cycles 0, 1, 2, 0 and picks which
     * banner is moved to the front on each showing.
     */
    private static int bannerRotation = 0;

    // Home menu item ids
    private static final int SETTINGS = 3;
    /**
     * Menu item ids are stored on the buttons as decimal string tags and parsed back by the click
     * listener. They are also matched by findViewWithTag for badges, so each id must differ from
     * every other id used in the same menu.
     */
    private static final int ADDITEM = 5;
    private static final int WIDGET = 6;
    private static final int PLANETWIDGET = 7;
    private static final int EDIT_MENU = 8;
    private static final int THEME = 9;
    private static final int LAUNCHER = 10;
    private static final int WALLPAPER = 11;
    private static final int THEMESHOP = 12;
    private static final int RECOMMEND_TO_FRIEND = 14;
    private static final int CARD_STORE = 15;
    private static final int MARKET = 16;

    /**
     * Public single-bit values. Each is a power of two, for example 1 << 5 equals 32 and 1 << 14
     * equals 16384.
     */
    public static final int MENU_EDIT_ID_MOTION_SETTINGS = 1 << 5;
    public static final int MENU_EDIT_ID_WORKSPACE_SETTINGS = 1 << 1;
    public static final int MENU_EDIT_ID_LAUNCHER_BAR_SETTINGS = 1 << 2;
    public static final int MENU_EDIT_ID_WORKSPACE_GRID_SETTINGS = 1 << 4;
    public static final int MENU_EDIT_ID_ALLAPPS_GRID_SETTINGS = 1 << 6;
    public static final int MENU_EDIT_ID_ALLAPPS_EDIT = 1 << 1;
    public static final int MENU_EDIT_ID_ALLAPPS_SORT = 1 << 2;
    public static final int MENU_EDIT_ID_ALLAPPS_LAUNCHER_SETTINGS = 1 << 3;
    public static final int MENU_EDIT_ID_MANAGE_APPS = 1 << 5;
    public static final int MENU_EDIT_ID_SCREEN_TRANSITION_EFFECT_SETTINGS = 1 << 3;
    public static final int MENU_EDIT_ID_ADD = 1 << 8;
    public static final int MENU_EDIT_ID_ALLAPPS_THEME_SHOP = 1 << 8;
    public static final int MENU_EDIT_ID_THEME_SETTINGS = 1 << 9;

    public static final int MENU_EDIT_ID_WIDGET_SETTINGS = 1 << 6;

    public static final int MENU_EDIT_ID_ALLAPPS_SETTINGS = 1 << 7;
    public static final int MENU_EDIT_ID_ALLAPPS_SEARCH = 1 << 9;
    public static final int MENU_EDIT_ID_LAUNCHER_SETTINGS = 1 << 7;
    public static final int MENU_EDIT_ID_SYSTEM_SETTINGS = 1 << 10;
    public static final int MENU_EDIT_ID_WALLPAPER_SETTINGS = 1 << 11;
    public static final int MENU_EDIT_ID_LIVEBACK_SETTINGS = 1 << 12;

    public static final int MENU_EDIT_ID_MARKET = 1 << 4;
    public static final int MENU_EDIT_ID_SCREEN_AUTO_ORIENTATION = 1 << 14;
    public static final int MENU_EDIT_ID_THEME_SHOP = 1 << 13;

    /**
     * Captures launcher collaborators once. new Handler() binds to the looper of the constructing
     * thread, so the delayed widget-customize post in onMenuItemSelected runs on that thread.
     */
    public HomeMenuPopup(Launcher launcher) {
        this.launcher = launcher;

        workspace = launcher.getWorkspace();
        hotseat = launcher.getHotseat();
        dragLayer = launcher.getDragLayer();
        resourceManager = LauncherApp.getInstance().getResourceManager();

        context = launcher;
        notificationManager = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        inflater = this.launcher.getLayoutInflater();
        handler = new Handler();
    }

    /**
     * Builds and shows the home menu. The show step itself is synchronous. Everything after the
     * slide-in animation (banner, ticker, badges, version check) is asynchronous and keyed off
     * menuPopup still being non-null. showThemeShopNew only controls whether the theme shop button
     * gets a "new" badge when the animation ends.
     */
    public void showHomeMenuPopup(final boolean showThemeShopNew) {
        // Closes any popup this object already shows, so at most one is open at a time. It then
        // bails out when the launcher window is not active, since no popup is shown while another
        // window holds focus.
        dismissMenuPopupWindow();
        if (launcher.getWindow().isActive() == false) return;

        // Outer container for the whole popup. It receives the status-bar top padding later, and
        // badge lookups search it by tag.
        final FrameLayout frame = new FrameLayout(context);

        int orientation = context.getResources().getConfiguration().orientation;
        // In landscape the menu lays its two rows side by side instead of stacking them.
        final boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.home_menu_popup, null);
        final ViewGroup root = viewGroup;
        // Clicks that land on the root background, outside any button, close the popup. Button
        // clicks are consumed by the buttons' own listener and do not reach here.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenuPopupWindow();
            }
        });

        // Kept in fields so showTicker and showHomeBanner can inflate them lazily, only if content
        // actually arrives.
        tickerStub = (ViewStub) root.findViewById(R.id.homepopup_menu_stub_ticker);
        bannerStub = (ViewStub) root.findViewById(R.id.homepopup_menu_stub_banner);

        final LinearLayout menu = (LinearLayout) root.findViewById(R.id.homepopup_menu);
        menu.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        // A value of zero means the theme sets no menu color. Otherwise the default background
        // drawable is tinted with a color filter built from that value.
        int homeMenuBgColor = resourceManager.getHomeMenuBgColor();
        if (homeMenuBgColor != 0) {
            Drawable d = context.getResources().getDrawable(R.drawable.home_popup_menu_bg);
            d.setColorFilter(ResourceManager.getColorFilter(homeMenuBgColor));
            menu.setBackgroundDrawable(d);
        } else {
            menu.setBackgroundResource(R.drawable.home_popup_menu_bg);
        }

        // Each array is a flat list of triples: item id, icon drawable resource, title string
        // resource.
        int menu1[], menu2[];

        // On API level 16 and above, the first row holds edit, theme shop, theme settings and
        // wallpaper. Below that level, it holds widgets, planet widget, wallpaper and theme
        // settings. The second row uses the same four entries in both cases.
        boolean ics = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (ics) {
            menu1 = new int[] {
                    EDIT_MENU, R.drawable.home_main_edit_btn, R.string.shortcut_name_homeedit,
                    THEMESHOP, R.drawable.home_main_icon_plant_themeshop, R.string.menu_themeshop,
                    THEME, R.drawable.home_main_icon_plant_themesett, R.string.menu_theme_settings,
                    WALLPAPER, R.drawable.home_main_icon_plant_background, R.string.group_wallpapers,
            };
            menu2 = new int[] {
                    ADDITEM, R.drawable.home_main_icon_plant_go, R.string.group_shortcuts,
                    PLANETWIDGET, R.drawable.home_main_icon_plant_widget, R.string.group_widgets,
                    LAUNCHER, R.drawable.home_main_icon_plant_launcher, R.string.menu_launcher_settings,
                    SETTINGS, R.drawable.home_main_icon_plant_setting, R.string.menu_settings,
            };
        } else {
            menu1 = new int[] {
                    WIDGET, R.drawable.home_main_icon_plant_widget, R.string.group_widgets,
                    PLANETWIDGET, R.drawable.home_main_icon_planetwidget, R.string.group_snow_widget,
                    WALLPAPER, R.drawable.home_main_icon_plant_background, R.string.group_wallpapers,
                    THEME, R.drawable.home_main_icon_plant_themesett, R.string.menu_theme_settings,
            };
            menu2 = new int[] {
                    ADDITEM, R.drawable.home_main_icon_plant_go, R.string.group_shortcuts,
                    PLANETWIDGET, R.drawable.home_main_icon_plant_widget, R.string.group_widgets,
                    LAUNCHER, R.drawable.home_main_icon_plant_launcher, R.string.menu_launcher_settings,
                    SETTINGS, R.drawable.home_main_icon_plant_setting, R.string.menu_settings,
            };
        }

        // Item i occupies positions i*3 to i*3+2 of its array. Example: in the API 16 first row, i
        // = 2 reads the id THEME at position 6, its icon at 7 and its title at 8.
        final int MENU_ITEM_ID_INDEX = 0;
        final int MENU_ITEM_ICON_INDEX = 1;
        final int MENU_ITEM_TITLE_INDEX = 2;
        final int MENU_ITEM_LEN = 3;

        // Shared by every button. It parses the string tag set below back to an int. It closes the
        // popup before acting, so actions that open another popup or an activity start with this
        // menu already gone.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = Integer.parseInt((String) view.getTag());
                dismissMenuPopupWindow();
                onMenuItemSelected(id);
            }
        };

        // Normal and pressed colors come from the theme. ColorTextView uses them for each button's
        // text.
        ColorStateList c;
        c = ResourceManager.makeColorStateList(resourceManager.getHomeMenuItemColorNormal(),
                resourceManager.getHomeMenuItemColorPress());

        LinearLayout mainRow1 = new LinearLayout(context);
        mainRow1.setOrientation(LinearLayout.HORIZONTAL);

        // Despite the name, this is the number of buttons in the row: 12 entries / 3 = 4.
        final int rowCount = menu1.length / MENU_ITEM_LEN;

        Resources resources = context.getResources();
        // Every button gets this base size plus layout weight 1, so any spare width in a row is
        // split equally among its four buttons. The height stays fixed.
        final int displayWidth = resources.getDimensionPixelSize(R.dimen.dp1);
        final int displayHeight = resources.getDimensionPixelSize(R.dimen.dp100);
        final int paddingTop = resources.getDimensionPixelSize(R.dimen.dp10);
        final int drawablePadding = resources.getDimensionPixelSize(R.dimen.dp6);
        for (int i = 0; i < rowCount; i++) {
            ColorTextView ct = new ColorTextView(context);
            ct.setPadding(0, paddingTop, 0, 0);
            ct.setCompoundDrawablePadding(drawablePadding);
            ct.setTextSize(13f);
            ct.setMaxLines(2);
            ct.setSingleLine(false);
            ct.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

            // A multiplier of 0.8 pulls the two allowed title lines closer together than normal
            // line spacing would.
            ct.setLineSpacing(0f, 0.8f);

            Drawable d = context.getResources().getDrawable(
                    menu1[i * MENU_ITEM_LEN + MENU_ITEM_ICON_INDEX]);
            // setCompoundDrawables draws with the bounds already on the drawable. Without
            // setBounds the icon would have no size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ct.setCompoundDrawables(null, d, null, null);
            ct.setText(menu1[i * MENU_ITEM_LEN + MENU_ITEM_TITLE_INDEX]);
            // Stored as a String because the click listener casts the tag to String before
            // Integer.parseInt. The badge helpers look buttons up with findViewWithTag("" + id),
            // which matches by equals on that same string.
            ct.setTag("" + menu1[i * MENU_ITEM_LEN + MENU_ITEM_ID_INDEX]);
            ct.setOnClickListener(listener);
            ct.setColor(c);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    displayWidth, displayHeight, 1);
            mainRow1.addView(ct, param);
        }
        // In landscape each row gets weight 1 inside the horizontal menu, so the two rows split
        // its width. In portrait the rows keep their natural size and stack.
        if (isLandscape) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            menu.addView(mainRow1, param);
        } else {
            menu.addView(mainRow1);
        }

        LinearLayout mainRow2 = new LinearLayout(context);
        mainRow2.setOrientation(LinearLayout.HORIZONTAL);
        final int rowCount2 = menu2.length / MENU_ITEM_LEN;
        for (int i = 0; i < rowCount2; i++) {
            ColorTextView ct = new ColorTextView(context);
            ct.setPadding(0, paddingTop, 0, 0);
            ct.setCompoundDrawablePadding(drawablePadding);
            ct.setTextSize(13f);
            ct.setMaxLines(2);
            ct.setSingleLine(false);
            ct.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            ct.setLineSpacing(0f, 0.8f);

            Drawable d = context.getResources().getDrawable(
                    menu2[i * MENU_ITEM_LEN + MENU_ITEM_ICON_INDEX]);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ct.setCompoundDrawables(null, d, null, null);

            ct.setText(menu2[i * MENU_ITEM_LEN + MENU_ITEM_TITLE_INDEX]);
            ct.setTag("" + menu2[i * MENU_ITEM_LEN + MENU_ITEM_ID_INDEX]);
            ct.setOnClickListener(listener);
            ct.setColor(c);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    displayWidth, displayHeight, 1);
            mainRow2.addView(ct, param);
            // After the loop this holds the final button of the second row. The layout listener
            // below watches it.
            lastMenuItem = ct;
        }
        if (isLandscape) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            menu.addView(mainRow2, param);
        } else {
            menu.addView(mainRow2);
        }

        {
            // Start the menu animation once the last menu item has been laid out.
            ViewTreeObserver vtObserver = lastMenuItem.getViewTreeObserver();
            // onGlobalLayout can fire several times. Returning while the width is still 0 waits
            // for a real layout pass. Removing the listener afterwards makes the animation start
            // only once.
            vtObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (lastMenuItem != null && lastMenuItem.getWidth() == 0) {
                        return;
                    }
                    lastMenuItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    lastMenuItem = null;

                    // Loaded fresh for this run. Its listener's start and end callbacks drive
                    // everything that follows the menu slide-in.
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Menu items stay disabled while the animation runs.
                            int childCount = menu.getChildCount();
                            // Menu children are assumed to be the two LinearLayout rows built
                            // above, each holding only ColorTextView buttons. Any other child type
                            // would fail these casts.
                            for (int ii = 0; ii < childCount; ii++) {
                                LinearLayout row = (LinearLayout) menu.getChildAt(ii);
                                int rowChildCount = row.getChildCount();
                                for (int i = 0; i < rowChildCount; ++i) {
                                    ColorTextView cv = (ColorTextView) row.getChildAt(i);
                                    cv.setEnabled(false);
                                }
                            }

                            // The banner request starts while the menu is still sliding. Its
                            // result may therefore land before or after onAnimationEnd, and both
                            // orders are handled under bannerLock.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    requestHomeBanner(root);
                                    return null;
                                }
                            }.execute();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Re-enables every button once the slide has finished, undoing the
                            // disabling done in onAnimationStart.
                            int childCount = menu.getChildCount();
                            for (int ii = 0; ii < childCount; ii++) {
                                LinearLayout row = (LinearLayout) menu.getChildAt(ii);
                                int rowChildCount = row.getChildCount();
                                for (int i = 0; i < rowChildCount; ++i) {
                                    ColorTextView cv = (ColorTextView) row.getChildAt(i);
                                    cv.setEnabled(true);
                                }
                            }

                            // Covers banners that arrived during the animation. showHomeBanner
                            // does nothing once bannerStub is null, so if the task's UI-thread
                            // post already showed the banner, this call returns early. If the
                            // popup has closed meanwhile, the bitmaps are recycled instead.
                            synchronized (bannerLock) {
                                if (bannerItems != null) {
                                    if (menuPopup != null) {
                                        showHomeBanner(root, bannerItems);
                                    } else {
                                        recycleBannerImages(bannerItems);
                                    }
                                }
                            }

                            // The preference defaults to true and is set to false in
                            // showQuickHomeEditMenu. The edit button's badge therefore shows until
                            // the quick edit panel has been opened once.
                            if (Settings2.getSettingPreferences(context).getBoolean("quick.edit.first", true)) {
                                showQuickHomeEditMenuBadge(frame);
                            }

                            // Only the API 16 first row contains a THEMESHOP button. On older
                            // levels the badge helper finds nothing and draws no badge.
                            if (showThemeShopNew) {
                                showThemeShopNewBadge(frame);
                            }

                            // The check is skipped only when an update has already been noted here
                            // and VersionChecker still reports a newer version. In every other
                            // case a remote check runs.
                            if (updateAvailable == false || VersionChecker.getInstance().isNewVersionAvailable() == false) {
                                // The listener removes itself on the first completion, so one
                                // check posts at most one notification. It also stops a finished
                                // check from calling back on a later popup.
                                VersionChecker.getInstance().addOnVersionCheckCompleteListener(new VersionChecker.OnVersionCheckCompleteListener() {
                                    @Override
                                    public void onVersionCheckComplete() {
                                        VersionChecker.getInstance().removeOnVersionCheckCompleteListener(this);
                                        if (VersionChecker.getInstance().isNewVersionAvailable()) {
                                            showLauncherUpdateAvailableNotification();
                                        }
                                    }
                                });
                                final String url = Utilities.getServerDomain(context) + "/version/getLauncherVersion";
                                VersionChecker.getInstance().checkRemoteRecentVersion(url);
                            }

                            // Two ticker sources compete for the single ticker slot. A
                            // recommended-content notice is shown when its item is valid and its
                            // package is not installed. Otherwise the code falls back to
                            // requestTicker, which loads a ticker from the server.
                            final RecommendContentsChecker checker = new RecommendContentsChecker(context, LauncherApplication.getAppStoreTypeId(), handler);
                            checker.addCheckCompleteListener(new RecommendContentsChecker.CheckCompleteListener() {
                                @Override
                                public void onComplete(boolean result, final String title, String id, final String url) {
                                    // A failed check, or content whose package is already
                                    // installed, falls back to the server ticker.
                                    if (false == result || Utilities.findPackage(context, id)) {
                                        requestTicker(root);
                                    } else {
                                        new AsyncTask<Void, Void, Bitmap>() {
                                            @Override
                                            protected Bitmap doInBackground(Void... params) {
                                                // 보이기만 하면 티커 아이콘은 더이상 필요없음
                                                SharedPreferences prefs = RecommendContentsChecker.getSharedPref(context);
                                                SharedPreferences.Editor editPrefs = prefs.edit();
                                                // apply() saves the flag asynchronously. It is
                                                // written here on the background thread before the
                                                // icon is decoded, so it is set before the ticker
                                                // appears.
                                                editPrefs.putBoolean("ticker.dismissed", true);
                                                editPrefs.apply();

                                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                                // A sample size of 2 decodes at half width and half
                                                // height, a quarter of the pixels. For example, a
                                                // 192 by 192 resource yields a 96 by 96 bitmap.
                                                opts.inSampleSize = 2;
                                                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcherplanet, opts);
                                            }

                                            @Override
                                            protected void onPostExecute(Bitmap result) {
                                                super.onPostExecute(result);

                                                // The recommended title is formatted into a
                                                // localized message before display.
                                                String description = context.getString(R.string.setting_theme_recommend_contents_noti2, title);
                                                // idx is passed as null. Clicking this ticker
                                                // follows the market link but sends no statistics,
                                                // because showTicker's click handler returns before
                                                // the statistics step when idx is null or empty.
                                                showTicker(root, null, description, TickerLoader.LINKTYPE_MARKETDETAIL, url, result);
                                            }
                                        }.execute();
                                    }
                                }
                            });
                            // When a fresh check is due, the result goes through the listener
                            // registered above. Otherwise the previously stored recommendation is
                            // used directly, and the same conditions apply as in the listener.
                            if (checker.isNeededCheck()) {
                                checker.getRecommendContents();
                            } else if (false == checker.isTickerDismissed() && checker.isValidContents() && false == Utilities.findPackage(context, checker.getPackageName())) {
                                new AsyncTask<Void, Void, Bitmap>() {
                                    @Override
                                    protected Bitmap doInBackground(Void... params) {
                                        // 보이기만 하면 티커 아이콘은 더이상 필요없음
                                        SharedPreferences prefs = RecommendContentsChecker.getSharedPref(context);
                                        SharedPreferences.Editor editPrefs = prefs.edit();
                                        editPrefs.putBoolean("ticker.dismissed", true);
                                        editPrefs.apply();

                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        opts.inSampleSize = 2;
                                        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcherplanet, opts);
                                    }

                                    @Override
                                    protected void onPostExecute(Bitmap result) {
                                        super.onPostExecute(result);

                                        String description = context.getString(R.string.setting_theme_recommend_contents_noti2, checker.getTitle());
                                        showTicker(root, null, description, TickerLoader.LINKTYPE_MARKETDETAIL, checker.getMarketUrl(), result);
                                    }
                                }.execute();
                            } else {
                                requestTicker(root);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // The animation runs on the menu only. The dim background and the rest of the
                    // root appear at once.
                    menu.startAnimation(animation);
                }
            });
        }

        // The inflated root fills the frame. The frame is what the PopupWindow actually hosts.
        frame.addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        menuPopup = new PopupWindow(frame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Passing true gives the popup its translucent black backdrop.
        configurePopup(true);

        LayoutParams wLp = launcher.getWindow().getAttributes();

        // Top padding of the status bar height is added only when the launcher window is neither
        // fullscreen nor uses a translucent status bar. In those two cases the padding is 0.
        final boolean isFullscreen = (wLp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        final boolean isTranslucentStatus = (wLp.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        final int padding = isFullscreen || isTranslucentStatus ? 0 : context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        frame.setPadding(0, padding, 0, 0);
        // showAtLocation can throw, for example when the window token is no longer valid.
        // menuPopup is reset on failure, so isDismissed reports true and later callbacks skip
        // their work.
        try {
            menuPopup.showAtLocation(dragLayer, Gravity.BOTTOM | Gravity.LEFT, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
            menuPopup = null;
        }
    }

    /**
     * Shared setup for the home menu popup. It makes the popup touchable but not focusable and
     * sets its backdrop. It also installs the dismiss and Menu-key handlers and attaches the
     * slide-in animation to the content view.
     */
    private void configurePopup(boolean dim) {
        menuPopup.setOutsideTouchable(false);
        menuPopup.setFocusable(false);
        menuPopup.setTouchable(true);

        // The dim backdrop is black at alpha 0x4c of 0xff, about 30 percent. The non-dim choice is
        // fully transparent.
        Drawable d = dim ? new ColorDrawable(0x4c000000) : new ColorDrawable(0x00000000);
        menuPopup.setBackgroundDrawable(d);

        // Runs however the popup closes, including dismissals not made through
        // dismissMenuPopupWindow. It clears menuPopup so async callbacks see the popup as gone.
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (menuPopup != null) {
                    View rootView = menuPopup.getContentView();
                    if (rootView != null) {
                        View bannerRoot = rootView.findViewById(R.id.homebanner_frame);
                        if (bannerRoot != null && bannerRoot.getTag() != null) {
                        }
                    }
                }
                menuPopup = null;
            }
        });

        menuPopup.getContentView().setFocusableInTouchMode(false);
        // A Menu key release while the popup is up closes it. The event is consumed only in that
        // case. Other keys, and the key-down, are returned unhandled.
        menuPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.getAction() == KeyEvent.ACTION_UP && menuPopup != null) {
                        dismissMenuPopupWindow();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        // Attaches the slide-in animation to the whole content view. It plays the next time that
        // view is drawn.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        menuPopup.getContentView().setAnimation(animation);
    }

    /**
     * True when no popup from this object is showing, including after a failed show.
     */
    public boolean isDismissed() {
        return menuPopup == null;
    }

    /**
     * Bitmaps are recycled and bannerItems cleared before the dismiss. dismiss() fires the
     * listener that also nulls menuPopup, and the explicit null afterwards covers the case where
     * dismiss() threw. Calling this with nothing open does nothing.
     */
    public void dismissMenuPopupWindow() {
        if (bannerItems != null) {
            recycleBannerImages(bannerItems);
            bannerItems = null;
        }
        if (menuPopup != null) {
            try {
                menuPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            menuPopup = null;
        }
    }

    /**
     * Posts a notification that opens the version screen when tapped. It also sets
     * updateAvailable, so the next animation end can skip the remote check.
     */
    public void showLauncherUpdateAvailableNotification() {
        updateAvailable = true;

        final String version = VersionChecker.getInstance().getRecentVersion();
        final String contentText = context.getResources().getString(R.string.notification_update_content_text, version);

        Intent versionIntent = new Intent(context, PreferenceVersionActivity.class);
        versionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent already
        // issued and updates its extras, so repeated posts do not stack new intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, versionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notiBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getResources().getString(R.string.notification_update_content_title))
                        .setContentText(contentText)
                        .setSmallIcon(R.drawable.ic_launcherplanet_4)
                        .setColor(Color.parseColor("#54d5fa"))
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        // Because the id is fixed, a repeated post replaces the current notice. setOnlyAlertOnce
        // keeps the replacement from sounding or vibrating again, and setAutoCancel removes the
        // notice once tapped.
        notificationManager.notify(NOTIFICATION_ID_LAUNCHER_UPDATE_AVAILABLE, notiBuilder.build());
    }

    /**
     * Inflates the ticker stub once and places it directly above the menu. Its colors come from
     * the theme, falling back to the menu's text colors. A click opens the link and, for server
     * tickers that carry an idx, reports the click.
     */
    private void showTicker(final ViewGroup root, final String idx, final String text, final String linkType, final String link, final Bitmap bitmap) {
        if (tickerStub == null) return;

        // A ViewStub replaces itself in its parent when inflated, so a second inflate would fail.
        // Nulling the field makes later calls return at the guard.
        View v = tickerStub.inflate();
        tickerStub = null;

        LinearLayout menu = (LinearLayout) root.findViewById(R.id.homepopup_menu);
        FrameLayout innerRoot = (FrameLayout) v.findViewById(R.id.ticker_frame);

        // The ticker frame's layout params are treated as RelativeLayout params, which requires
        // the stub's parent in the popup layout to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) innerRoot.getLayoutParams();
        lp.addRule(RelativeLayout.ABOVE, R.id.homepopup_menu);
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        // The ticker text is expected to be the first child of the ticker frame.
        TextView textView = (TextView) innerRoot.getChildAt(0);

        ColorStateList c = ResourceManager.makeColorStateList(
                resourceManager.getHomeMenuItemColorNormal(),
                resourceManager.getHomeMenuItemColorPress());

        View line = innerRoot.findViewById(R.id.ticker_line);
        int lineColor = resourceManager.getColor(R.color.ticker_line_color_30, false);
        // A color of 0 from the resource manager means the theme defines none. The divider line
        // then uses the default menu text color.
        line.setBackgroundColor(lineColor == 0 ? c.getDefaultColor() : lineColor);

        int textColor = resourceManager.getColor(R.color.ticker_title_color_normal_30, false);
        if (textColor == 0) {
            textView.setTextColor(c);
        } else {
            textView.setTextColor(textColor);
        }
        textView.setText(PushParser.parsePushString(text));
        // Selecting the TextView is what lets marquee scrolling run when the layout asks for
        // marquee ellipsizing.
        textView.setSelected(true);

        // A null bitmap simply leaves the text without a leading icon.
        if (bitmap != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), bitmap), null, null, null);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TickerLoader.goLink(context, linkType, link);

                AppEventTracker.logEvent(launcher, "Ticker clicked");
                EventTracker.sendEvent(launcher, "Ticker clicked");

                // Only server tickers carry an idx. A non-numeric idx throws inside the try and is
                // printed instead of crashing the click.
                if (idx == null || idx.isEmpty()) return;

                try {
                    final StatisticsSender task = new StatisticsSender(-1, "TICKER", Integer.parseInt(idx), null);
                    task.setLangParam(Utilities.getLanguage());
                    task.execute(Utilities.getServerDomain(context) + "/statistics/insertStatisticsData");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        int bgColor = resourceManager.getHomeMenuBgColor();
        // Matches the menu background color when the theme sets one. Otherwise it uses white.
        innerRoot.setBackgroundColor(bgColor == 0 ? Color.WHITE : bgColor);

        {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            innerRoot.setAnimation(animation);
            innerRoot.setVisibility(View.VISIBLE);
        }

        // In portrait, dividers are drawn at the top and between rows, which separates the newly
        // added ticker from the menu buttons. Landscape menus are left unchanged.
        if (menu.getOrientation() == LinearLayout.VERTICAL) {
            menu.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
    }

    /**
     * Loads a ticker from the server on the serial executor. The callback rejects the result when
     * any of these is true: the result is null, resultCode is 0, linkType is missing, or the title
     * or image is missing. It shows the ticker only while a popup is still open.
     */
    private void requestTicker(final ViewGroup root) {
        final TickerLoader task = new TickerLoader(LauncherApplication.getAppStoreTypeId(), new TaskCallback<HashMap<String, String>>() {
            @Override
            public void onTaskComplete(HashMap<String, String> result, Object data) {
                if (result == null) {
                    LauncherLog.d("UserSettingsMenuPopup", "requestTicker results is null");
                    return;
                }

                FileOutputStream out = null;
                try {
                    // A missing or non-numeric resultCode makes parseInt throw
                    // NumberFormatException, which the catch below logs. For example, a result
                    // without that key ends the callback there.
                    int resultCode = Integer.parseInt(result.get("resultCode"));
                    if (resultCode == 0) {
                        LauncherLog.d("UserSettingsMenuPopup", "requestTicker resultCode=" + resultCode);
                        return;
                    }

                    String linkType = result.get("linkType");
                    if (linkType == null) {
                        LauncherLog.d("UserSettingsMenuPopup", "requestTicker linkType is null");
                        return;
                    }

                    String title = result.get("title");
                    // The image comes from the loader task itself, passed in as data, not from the
                    // result map.
                    Bitmap bitmap = ((TickerLoader) data).getImage();
                    if (title == null || bitmap == null) {
                        LauncherLog.d("UserSettingsMenuPopup", "requestTicker title=" + title + " imageBmp=" + bitmap);
                        return;
                    }
                    String no = result.get("idx");
                    String link = result.get("link");

                    // The popup may have closed while the request ran. In that case the ticker is
                    // dropped.
                    if (menuPopup != null) {
                        showTicker(root, no, title, linkType, link, bitmap);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                            out = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        task.setLangParam(Utilities.getLanguage());
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, Utilities.getServerDomain(context) + "/phase20/ticker/getTicker");
    }

    /**
     * Called from a background AsyncTask. It returns at once when banners are disabled. The
     * listener runs when the banner task finishes and coordinates with onAnimationEnd through
     * bannerLock.
     */
    private void requestHomeBanner(final ViewGroup root) {
        if (HomeBannerTask.isEnabled(context) == false) return;

        final HomeBannerTask task = new HomeBannerTask(
                LauncherApplication.getAppStoreTypeId(), Utilities.getLanguage(),
                new HomeBannerTask.BannerTaskListener() {
                    @Override
                    public void onTaskComplete(HomeBannerTask task, boolean result) {
                        if (result == false) {
                            LauncherLog.d("UserSettingsMenuPopup", "requestHomeBanner fail");
                            return;
                        }

                        final ArrayList<HomeBannerItem> banners = task.getHomeBannerItems();
                        // The list is stored first, so onAnimationEnd can find it. If the stub is
                        // still uninflated and the popup open, showing is posted to the UI thread.
                        // If the popup is gone, the images are recycled at once. If the stub was
                        // already inflated, nothing more happens.
                        synchronized (bannerLock) {
                            bannerItems = banners;
                            if (bannerStub != null) {
                                if (menuPopup != null) {
                                    launcher.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (bannerLock) {
                                                // Checked again on the UI thread because the popup
                                                // may have closed, or a newer list replaced this
                                                // one, between the post and its run. Only the list
                                                // that is still current gets shown.
                                                if (menuPopup != null && bannerItems == banners) {
                                                    showHomeBanner(root, banners);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    recycleBannerImages(bannerItems);
                                }
                            }
                        }
                    }
                });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, Utilities.getServerDomain(context) + "/phase20/homeBanner/getHomeBannerList");
    }

    /**
     * Frees each bitmap's pixel memory and drops the reference, so items already recycled are
     * skipped on a second pass. banners itself must not be null.
     */
    private void recycleBannerImages(ArrayList<HomeBannerItem> banners) {
        for (HomeBannerItem item : banners) {
            if (item.image != null) {
                item.image.recycle();
                item.image = null;
            }
        }
    }

    /**
     * Inflates the banner stub once and places it above the menu. It rotates the banner order and
     * fills a ViewPager of at most three image pages. It also wires the page indicator and the
     * close button.
     */
    private void showHomeBanner(final ViewGroup root, final ArrayList<HomeBannerItem> banners) {
        if (bannerStub == null) {
            return;
        }

        bannerStub.inflate();
        bannerStub = null;

        FrameLayout banner = (FrameLayout) root.findViewById(R.id.homebanner_top);
        if (banner != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ABOVE, R.id.homepopup_menu);
            // The extra bottom margin lifts the banner above the menu. A dimension resource gives
            // the amount.
            lp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dp110);

            final RelativeLayout frame = (RelativeLayout) root.findViewById(R.id.homebanner_frame);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_fast);
            frame.setAnimation(animation);

            frame.setVisibility(View.VISIBLE);
            // The frame keeps the shown list as its tag, so the popup's dismiss listener can find
            // it through the banner frame.
            frame.setTag(banners);

            // Rotate the banner order each time the popup is shown.
            final int count = banners.size();
            // For a list A, B, C: rotation 0 leaves A, B, C; rotation 1 moves the first to the
            // end, giving B, C, A; rotation 2 moves the third to the front, giving C, A, B. With
            // two banners, rotation 2 leaves the order unchanged. With one banner, nothing moves.
            final int tempCount = bannerRotation;
            bannerRotation = (bannerRotation + 1) % 3;
            if (tempCount == 1 && count > 1) {
                banners.add(banners.remove(0));
            } else if (tempCount == 2 && count > 2) {
                banners.add(0, banners.remove(2));
            }

            ViewPager pager = (ViewPager) frame.findViewById(R.id.homebanner_pager);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    // Capped at three pages no matter how many banners arrived, matching the three
                    // indicator dots.
                    return Math.min(3, banners.size());
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    // instantiateItem returns the ImageView itself as the page key, so identity
                    // comparison identifies the page.
                    return arg0 == arg1;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    final HomeBannerItem item = banners.get(position);
                    final ImageView iv = new ImageView(context);
                    iv.setScaleType(ScaleType.CENTER_INSIDE);
                    container.addView(iv, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    iv.setImageBitmap(item.image);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // WEBLINK and NOTICE use linkUrl. THEMESHOP uses linkSelect. STORE
                            // banners whose linkSelect is MARKETDETAIL or MARKETSEARCH switch
                            // linkType to that selection and pass the search keyword. Any other
                            // case passes null link data.
                            String linkType = item.linkType;
                            String linkData = null;
                            if (linkType.equalsIgnoreCase(HomeBannerTask.LINKTYPE_WEBLINK) ||
                                    linkType.equalsIgnoreCase(HomeBannerTask.LINKTYPE_NOTICE)) {
                                linkData = item.linkUrl;
                            } else if (linkType.equalsIgnoreCase(HomeBannerTask.LINKTYPE_THEMESHOP)) {
                                linkData = item.linkSelect;
                            } else if (linkType.equalsIgnoreCase(HomeBannerTask.LINKTYPE_STORE)) {
                                if (item.linkSelect == null) {
                                } else if (
                                        item.linkSelect.equalsIgnoreCase(HomeBannerTask.LINKSELECT_MARKETDETAIL) ||
                                                item.linkSelect.equalsIgnoreCase(HomeBannerTask.LINKSELECT_MARKETSEARCH)) {
                                    linkType = item.linkSelect;
                                    linkData = item.searchKeyword;
                                }
                            }
                            HomeBannerTask.goLink(context, linkType, linkData);

                            AppEventTracker.logEvent(context, "Ticker clicked");

                            try {
                                // The banner's idx is narrowed to int for the statistics call.
                                // Failures while building or sending are caught and printed, so
                                // the link has already opened regardless.
                                final StatisticsSender task = new StatisticsSender(-1, "HOMEBANNER", (int) item.idx,
                                                                new TaskCallback<HashMap<String, String>>() {
                                                                    @Override
                                                                    public void onTaskComplete(HashMap<String, String> result, Object data) {

                                                                    }
                                                                });
                                task.setLangParam(Utilities.getLanguage());
                                task.execute(Utilities.getServerDomain(context) + "/statistics/insertStatisticsData");
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    return iv;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Pages are plain ImageViews added in instantiateItem, so removing the view is
                    // all the cleanup needed.
                    container.removeView((ImageView) object);
                }
            });

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the dot under the current page selected as the user swipes.
                    updateBannerIndicator(frame.findViewById(R.id.homebanner_indicator), banners.size(), position);
                }
            });

            // The pager starts at page 0, so the first dot is selected initially.
            updateBannerIndicator(frame.findViewById(R.id.homebanner_indicator), banners.size(), 0);

            frame.findViewById(R.id.homebanner_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides only the banner area. The menu stays open, and the close time is
                    // stored for HomeBannerTask.
                    frame.setVisibility(View.GONE);
                    HomeBannerTask.setLastClosedTime(context, System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * Shows two or three dots for two or three banners. Any other count, including 1 or more than
     * 3, hides the whole indicator. Positions 0 to 2 select the matching dot, and other positions
     * leave the selection as it was.
     */
    private void updateBannerIndicator(View layout, int count, int position) {
        if (layout == null) {
            return;
        }

        View i1 = layout.findViewById(R.id.homebanner_indicator_1);
        View i2 = layout.findViewById(R.id.homebanner_indicator_2);
        View i3 = layout.findViewById(R.id.homebanner_indicator_3);

        if (count == 2) {
            i1.setVisibility(View.VISIBLE);
            i2.setVisibility(View.VISIBLE);
            i3.setVisibility(View.GONE);
        } else if (count == 3) {
            i1.setVisibility(View.VISIBLE);
            i2.setVisibility(View.VISIBLE);
            i3.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

        if (position == 0) {
            i1.setSelected(true);
            i2.setSelected(false);
            i3.setSelected(false);
        } else if (position == 1) {
            i1.setSelected(false);
            i2.setSelected(true);
            i3.setSelected(false);
        } else if (position == 2) {
            i1.setSelected(false);
            i2.setSelected(false);
            i3.setSelected(true);
        }
    }

    /**
     * Looks the button up by its string tag. In the pre-API-16 menu no THEMESHOP button exists, so
     * the lookup returns null, the instanceof test fails and nothing happens.
     */
    private void showThemeShopNewBadge(FrameLayout frame) {
        final View target = frame.findViewWithTag("" + THEMESHOP);
        if (target instanceof ColorTextView) {
            Drawable d = context.getResources().getDrawable(R.drawable.home_badge_new);
            ((ColorTextView) target).setBadgeDrawable(d);
            target.invalidate();
        }
    }

    /**
     * Same pattern for the edit button, which also exists only in the API 16 first row. The badge
     * is drawn by ColorTextView after the invalidate.
     */
    private void showQuickHomeEditMenuBadge(FrameLayout frame) {
        final View target = frame.findViewWithTag("" + EDIT_MENU);
        if (target instanceof ColorTextView) {
            Drawable d = context.getResources().getDrawable(R.drawable.home_badge_new);
            ((ColorTextView) target).setBadgeDrawable(d);
            target.invalidate();
        }
    }



    /**
     * Logs the click, then runs the action for the parsed id. Ids with no case, such as an unknown
     * tag, do nothing.
     */
    private void onMenuItemSelected(final int id) {
        logMenuItemClick(id);
        switch (id) {
            case WALLPAPER: {
                pickWallpaper();
                break;
            }
            case EDIT_MENU: {
                showQuickHomeEditMenu();
                break;
            }
            case LAUNCHER: {
                Intent i = new Intent(context, UserSettingsMainActivity.class);
                Utilities.startActivitySafely(launcher, i);
                break;
            }
            case PLANETWIDGET: {
                // Leaves all-apps first, so the widget picker opens over the workspace.
                if (launcher.isAllAppsOpen()) {
                    launcher.showWorkspace(false);
                }
                // Only on API level 14 is the widget customize screen opened after a 100 ms delay
                // through the handler. On every other level it opens at once.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launcher.showWidgetsCustomize(true, WidgetsCustomizePagedView.ContentType.HomeWidgets);
                        }
                    }, 100);
                } else {
                    launcher.showWidgetsCustomize(true, WidgetsCustomizePagedView.ContentType.HomeWidgets);
                }
                break;
            }
            case ADDITEM: {
                // A locked home cannot take new items, so the lock message is shown instead of the
                // picker.
                if (launcher.isHomeLocked()) {
                    launcher.showHomeLocked();
                    break;
                }
                // Looks for a free 1x1 cell on the visible page. If one exists, pendingAddInfo is
                // filled with a new-item id, the container value, this screen's id and the free
                // cell's x and y before the shortcut picker launches. If none exists, an
                // out-of-space message is shown.
                CellLayout currentCell = (CellLayout) workspace.getPageAt(workspace.getCurrentPage());
                int[] emptyCell = new int[2];

                if (currentCell.getVacantCell(emptyCell, 1, 1)) {
                    launcher.pendingAddInfo.id = ItemInfo.NO_ID;
                    launcher.pendingAddInfo.container = -100L;
                    launcher.pendingAddInfo.screenId =
                            workspace.getIdForScreen(currentCell);
                    launcher.pendingAddInfo.cellX = emptyCell[0];
                    launcher.pendingAddInfo.cellY = emptyCell[1];
                    pickShortcut();
                } else {
                    launcher.showOutOfSpaceMessage();
                }
                break;
            }
            case WIDGET: {
                // When the launcher may bind widgets itself, its own widget screen opens.
                // Otherwise the system widget picker is used. A free cell is still required first,
                // but cell and span in pendingAddInfo are set to -1.
                if (Launcher.isAllowedAppWidgetBind()) {
                    launcher.showWidgetsCustomize(true, WidgetsCustomizePagedView.ContentType.AppWidgets);
                } else {
                    CellLayout currentCell = (CellLayout) workspace.getPageAt(workspace.getCurrentPage());
                    int[] emptyCell = new int[2];

                    if (currentCell.getVacantCell(emptyCell, 1, 1)) {
                        launcher.pendingAddInfo.id = ItemInfo.NO_ID;
                        launcher.pendingAddInfo.container = -100L;
                        launcher.pendingAddInfo.screenId =
                                workspace.getIdForScreen(currentCell);
                        launcher.pendingAddInfo.cellX = -1;
                        launcher.pendingAddInfo.cellY = -1;
                        launcher.pendingAddInfo.spanX = -1;
                        launcher.pendingAddInfo.spanY = -1;
                        pickWidget();
                    } else {
                        launcher.showOutOfSpaceMessage();
                    }
                }
                break;
            }
            case CARD_STORE: {
                Intent cardstore = new Intent("com.cysanix.card.VIEW_CARD_STORE");
                Utilities.startActivitySafely(launcher, cardstore);
                break;
            }
            case MARKET:
                openCloudMenu();
                break;
            case THEME: {
                openThemeSettings();
             break;}
            case THEMESHOP: {
                openStore();
                break;
            }
            case SETTINGS: {
                // Opens system settings in its own task. FLAG_ACTIVITY_RESET_TASK_IF_NEEDED brings
                // an existing settings task to a clean state when it is reused.
                Intent i = new Intent(Settings.ACTION_SETTINGS);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                Utilities.startActivitySafely(launcher, i);

                AppEventTracker.logEvent(launcher, "System Settings");
                EventTracker.sendEvent(launcher, "System Settings");
                break;
            }

            case RECOMMEND_TO_FRIEND: {
                // Shares a plain-text message through any app that accepts ACTION_SEND. The text
                // is two localized strings and a link, separated by newlines.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra( Intent.EXTRA_TEXT,
                        context.getString(R.string.recommend_to_friend_title) + "\n" +
                                context.getString(R.string.recommend_to_friend_msg) +
                                "\nhttps://share.example/app");
                Utilities.startActivitySafely(launcher, sendIntent);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Passes launch mode 3 to openCloudActivity in both the connected and the unconnected case.
     */
    private void openCloudMenu() {
        if (!Utilities.isConnectedNetwork(launcher)) {
            openCloudActivity(3);
        } else {
            openCloudActivity(3);
        }
    }

    /**
     * The agreement activity opens only when its first-run flag is still false and launchMode is
     * 0. Any other call opens the management fragment in UserSettingsMainActivity with the mode as
     * an extra. Either way, the first-run flag is then set to true with a synchronous commit.
     */
    private void openCloudActivity(int launchMode) {
        SharedPreferences prefs = Settings2.getSKPAuthPreference(launcher);
        boolean isCloudFirstRun = prefs.getBoolean("tcloud.agreeactivity.first.finished", false);

        // With launch mode 3, as passed by openCloudMenu, this branch is never taken.
        if (!isCloudFirstRun && launchMode == 0) {
            Intent intent = new Intent(launcher, TCloudAgreeActivity.class);
            intent.putExtra("EXTRA_TCLOUD_JOIN_MODE", launchMode);
            launcher.startActivityForResultSafely(intent, 22);
        } else {
            String fragName = ManagementPreferenceFragment.class.getName();
            Intent intent = new Intent(launcher , UserSettingsMainActivity.class);
            intent.putExtra(":android:show_fragment", fragName);
            intent.putExtra(":android:show_fragment_title", R.string.setting_management_title_main);
            intent.putExtra(UserSettingsMainActivity.EXTRA_TCLOUD_MODE, launchMode);
            launcher.startActivity(intent);
        }

        if (!isCloudFirstRun) {
            Editor editor = prefs.edit();
            editor.putBoolean("tcloud.agreeactivity.first.finished", true);
            editor.commit();
        }
    }

    /**
     * When the applied theme supports neither live nor multiple wallpapers, the wallpaper activity
     * starts directly. Otherwise launcher dialog 14 is shown first.
     */
    private void pickWallpaper() {

        AppEventTracker.logEvent(launcher, "Pick Wallpapsers");
        EventTracker.sendEvent(launcher, "Pick Wallpapsers");

        ThemeController themeController = resourceManager.getThemeManager();
        ThemeInfo themeInfo = themeController.getAppliedTheme();
        boolean liveEnabled = themeController.isLivebackEnabled(themeInfo);
        boolean multiEnabled = themeController.isMultiWallpaperEnabled(themeInfo);

        if (!liveEnabled && !multiEnabled) {
            startWallpaperImpl();
        } else {
            launcher.showDialog(14);
        }
    }

    /**
     * Public so the wallpaper activity can also be started from outside this class. It launches
     * with request code 10.
     */
    public void startWallpaperImpl() {
        Intent pickWallpaper = new Intent(launcher, WallpapersActivity.class);
        launcher.startActivityForResultSafely(pickWallpaper, 10);
    }

    /**
     * setFlags replaces any flags and addFlags adds to them, so the intent carries both CLEAR_TOP
     * and CLEAR_TASK. overridePendingTransition must follow the start call to affect this
     * transition.
     */
    private void openThemeSettings() {
        Intent intent = new Intent(launcher.getApplicationContext(), ThemeSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launcher.startActivityWithTag(intent, "UserSettingsMenuPopup");

        launcher.overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_fast);
    }

    private void openStore() {
        Intent i = new Intent(launcher, StoreMainActivity.class);
        launcher.startActivity(i);
    }

    /**
     * Opens the activity picker for shortcut creators with six launcher-provided entries added.
     * Names and icons are matched by list position, so both lists must keep the same length and
     * order. The result returns with request code 7.
     */
    private void pickShortcut() {
        Bundle bundle = new Bundle();

        ArrayList<String> shortcutNames = new ArrayList<String>();
        shortcutNames.add(context.getString(R.string.group_applications));
        shortcutNames.add(context.getString(R.string.show_allapps));
        shortcutNames.add(context.getString(R.string.shortcut_quick_folder));
        shortcutNames.add(context.getString(R.string.smart_manager_folder));
        shortcutNames.add(context.getString(R.string.shortcut_name_one_shot_cleaning));
        shortcutNames.add(context.getString(R.string.shortcut_name_earphone_manager));
        bundle.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);

        ArrayList<ShortcutIconResource> shortcutIcons = new ArrayList<ShortcutIconResource>();
        shortcutIcons.add(ShortcutIconResource.fromContext(context, R.drawable.ic_launcher_application));
        shortcutIcons.add(ShortcutIconResource.fromContext(context, R.drawable.home_home2apps_button));
        shortcutIcons.add(ShortcutIconResource.fromContext(context, R.drawable.appicon_aquicktool));
        shortcutIcons.add(ShortcutIconResource.fromContext(context, R.drawable.ic_smart_manager));
        shortcutIcons.add(ShortcutIconResource.fromContext(context, R.drawable.appicon_one_shot_cleaning));
        shortcutIcons.add(ShortcutIconResource.fromContext(context, R.drawable.appicon_earphone_manager));
        bundle.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcons);

        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        pickIntent.putExtra(Intent.EXTRA_TITLE, context.getText(R.string.title_select_shortcut));
        pickIntent.putExtras(bundle);

        Utilities.startActivityForResultSafely(launcher, pickIntent, 7);
        AppEventTracker.logEvent(launcher, "Pick Shortcuts");
    }

    /**
     * A widget id is allocated before the picker opens and travels with the intent. The picker's
     * result returns with request code 9.
     */
    private void pickWidget() {
        int appWidgetId = this.launcher.getAppWidgetHost().allocateAppWidgetId();
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Utilities.startActivityForResultSafely(launcher, pickIntent, 9);
        AppEventTracker.logEvent(launcher, "Pick Widgets (ICS only)");
    }

    /**
     * Only the nine ids below produce an analytics event. Any other id leaves itemName null and
     * logs nothing.
     */
    private void logMenuItemClick(int id) {
        String itemName = null;
        switch (id) {
            case LAUNCHER:
                itemName = "Launcher settings"; break;
            case PLANETWIDGET:
                itemName = "Planet widgets"; break;
            case EDIT_MENU:
                itemName = "Home Quick Menu New"; break;
            case THEME:
                itemName = "Theme settings"; break;
            case THEMESHOP:
                itemName = "ThemeShop"; break;
            case WALLPAPER:
                itemName = "Wallpapers"; break;
            case ADDITEM:
                itemName = "Shortcuts"; break;
            case WIDGET:
                itemName = "Widgets"; break;
            case SETTINGS:
                itemName = "Settings"; break;

            default: break;
        }

        if (itemName != null) {
            final HashMap<String, String> pv = new HashMap<String, String>();
            pv.put("label", itemName);
            AppEventTracker.logEvent(launcher, "Home menu popup item clicked", pv);
            EventTracker.sendEvent(launcher, "Home menu popup item clicked", itemName);
        }
    }

    /**
     * Passing -1 opens the panel with no editor expanded and no cell markers shown.
     */
    public void showQuickHomeEditMenu() {
        showQuickHomeEditMenu(-1);
    }

    /**
     * Marks the edit badge as seen, closes any open popup and folder, then builds the edit panel.
     * It attaches a touch listener that drags the panel by its handle and shows the panel in a
     * touch-modal popup stored in menuPopup. itemId 0 or 1 also shows cell markers, and 1 expands
     * the icon size editor.
     */
    public void showQuickHomeEditMenu(final int itemId) {
        {
            Editor editPrefs = Settings2.getSettingPreferences(context).edit();
            editPrefs.putBoolean("quick.edit.first", false);
            // apply() arrived in API level 9. Older levels fall back to the synchronous commit().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editPrefs.apply();
            } else {
                editPrefs.commit();
            }
        }

        dismissMenuPopupWindow();
        launcher.closeFolder();
        // The preference is already written before this check, so the badge is cleared even when
        // the panel is not shown.
        if (launcher.getWindow().isActive() == false) return;

        AppEventTracker.logEvent(launcher, "Home Quick Menu");

        final FrameLayout frame = new FrameLayout(launcher);
        inflater.inflate(R.layout.quickhomeedit, frame, true);
        setupQuickEditMenu(frame, itemId);
        // These fields persist across all events of a gesture and across gestures, because the
        // same listener object handles every touch on the frame.
        frame.setOnTouchListener(new OnTouchListener() {
            View menu;
            float downX = 0;
            float downY = 0;
            int topMargin = 0;
            int maxY = 0;
            int touchSlop = 0;
            boolean isRearrange = false;
            boolean handleDown = false;
            Rect handleRect = new Rect();

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                int action = ev.getAction();
                final View handleView = frame.findViewById(R.id.handle);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        touchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();

                        menu = frame.findViewById(R.id.quickhomeeditmenu);
                        if (menu != null) {
                            handleView.getHitRect(handleRect);
                            // y is the touch position measured from the menu's top. It is tested
                            // against the handle's hit rectangle with x used unchanged.
                            int y = (int) (downY - menu.getY());
                            handleDown = handleRect.contains((int) downX, y);
                            if (handleDown == false) {
                                // Touches outside the handle's vertical band, widened by the touch
                                // slop, close the panel. For example, with slop 16 and a handle
                                // spanning 0 to 48, any y from -16 to 64 keeps it open. Touches in
                                // that band beside the handle do nothing more.
                                if (handleRect.top - touchSlop > y ||
                                        handleRect.bottom + touchSlop < y) {
                                    launcher.dismissWorkspaceItemPopup();
                                    dismissMenuPopupWindow();
                                    break;
                                }
                            }
                            handleView.setPressed(handleDown);

                            topMargin = launcher.isStatusbarExisted() ?
                                    launcher.getResources().getDimensionPixelSize(R.dimen.status_bar_height) : 0;
                            // maxY is the lowest top position that keeps the menu's bottom inside
                            // the frame's padding. topMargin keeps it from rising under a status
                            // bar.
                            maxY = frame.getBottom() - frame.getPaddingBottom() - menu.getHeight();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (handleDown) {
                            float dx = ev.getX() - downX;
                            float dy = ev.getY() - downY;
                            // Dragging starts once vertical travel passes the touch slop and
                            // exceeds horizontal travel. After that it continues until the finger
                            // lifts.
                            if (!isRearrange && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                                isRearrange = true;
                            }
                            if (isRearrange) {
                                // downY is reset after every move, so each event shifts the menu
                                // by the distance since the previous event. The result is clamped
                                // to the range from topMargin to maxY, and topMargin wins if the
                                // two cross.
                                float y = menu.getY() + ev.getY() - downY;
                                menu.setY(Math.max(Math.min(y, maxY), topMargin));
                                downY = ev.getY();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isRearrange) {
                            // Posted so the offset is read after the last setY. setY stores its
                            // value as translationY, which setupQuickEditMenu restores on the next
                            // opening.
                            menu.post(new Runnable() {
                                @Override
                                public void run() {
                                    Editor editor = Settings2.getTempPreferences(launcher).edit();
                                    editor.putInt("quickhomemenu.offset", (int) menu.getTranslationY());
                                    editor.commit();
                                }
                            });
                        }
                        isRearrange = false;
                        handleDown = false;
                        handleView.setPressed(false);
                        break;
                }
                // Every touch is consumed, so nothing under the edit panel receives it while the
                // panel is up.
                return true;
            }
        });

        PopupWindow popup = new PopupWindow(frame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popup.setTouchable(true);
        popup.setTouchModal(true);
        // Clears the cell markers on both the workspace and hotseat, however the panel closes, and
        // frees menuPopup.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (workspace != null) setCellNotifyDrawable(workspace, false);
                if (hotseat != null) setCellNotifyDrawable(hotseat, false);
                menuPopup = null;
            }
        });
        menuPopup = popup;
        try {
            menuPopup.showAtLocation(dragLayer, Gravity.NO_GRAVITY, 0, 1);
            // Starts fully transparent and fades in after the window is shown.
            frame.setAlpha(0);
            frame.animate().alpha(1).start();
            switch (itemId) {
                case 0:
                case 1:
                    refreshCellEditor(true); break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            menuPopup = null;
        }
    }

    /**
     * For items that own a control panel (TAG_LAYOUT), the TAG_CLICK flag decides the state. When
     * true, the panel is shown and both views are tinted with the highlight color; when false, the
     * panel is hidden and the highlight removed. Items without a panel are left unchanged.
     */
    private void updateMenuTagState(LinearLayout menuList, TextView root) {
        final View layout = (View) root.getTag(R.id.TAG_LAYOUT);
        if (layout != null) {
            if ((Boolean) root.getTag(R.id.TAG_CLICK)) {
                layout.setVisibility(View.VISIBLE);
                layout.setBackgroundColor(0xa86ff96d);
                root.setBackgroundColor(0xa86ff96d);
                root.setSelected(true);
            } else {
                layout.setVisibility(View.GONE);
                root.setBackgroundDrawable(null);
                root.setSelected(false);
            }
        }
    }

    /**
     * A true argument always shows the markers. A false argument clears them only when both the
     * grid and icon size editors are hidden. For example, closing the icon size editor while the
     * grid editor stays open keeps the markers. Callers update visibility first, so the state read
     * here is the new one.
     */
    private void refreshCellEditor(boolean setCellDrawable) {
        if (menuPopup == null) return;

        final View PlantView = menuPopup.getContentView();
        final View cellEditor = PlantView.findViewById(R.id.menu_homecell_control);
        final View iconSizeEditor = PlantView.findViewById(R.id.menu_iconsize_control);
        if (cellEditor == null || iconSizeEditor == null) return;

        final boolean cellEditorVisible = cellEditor.getVisibility() == View.VISIBLE;
        final boolean iconSizeEditorVisible = iconSizeEditor.getVisibility() == View.VISIBLE;

        if (setCellDrawable || !cellEditorVisible && !iconSizeEditorVisible) {
            setCellNotifyDrawable(workspace, setCellDrawable);
        }
    }

    /**
     * Sets or clears the cell marker drawable on every page of the given paged view and redraws
     * each page. Pages are cast to CellLayout.
     */
    private void setCellNotifyDrawable(PagedView pagedView, boolean setNotifyCell) {
        Drawable cellNotifyDrawable = setNotifyCell
                ? resourceManager.getDrawable(R.drawable.home_editor_vertext) : null;
        final int N = pagedView.getPageCount();
        for (int i = 0; i < N; i++) {
            CellLayout cell = (CellLayout) pagedView.getChildAt(i);
            cell.setNotifyCellDrawable(cellNotifyDrawable);
            cell.invalidate();
        }
    }

    /**
     * Wires every quick edit control. Each row's on/off state lives in its TAG_CLICK tag. The
     * expandable rows also carry their control panel in TAG_LAYOUT. The listeners flip the tag,
     * update the launcher, persist some settings and log the change.
     */
    private void setupQuickEditMenu(View root, int itemId) {
        final LinearLayout menuList = (LinearLayout) root.findViewById(R.id.menu_list);
        final TextView cellView = (TextView) root.findViewById(R.id.menu_homecell);
        final TextView iconSizeView = (TextView) root.findViewById(R.id.menu_iconsize);
        final TextView appNameView = (TextView) root.findViewById(R.id.menu_appname);
        final TextView textSizeView = (TextView) root.findViewById(R.id.menu_textsize);
        final TextView lockView = (TextView) root.findViewById(R.id.menu_lock);
        final TextView hotseatCellView = (TextView) root.findViewById(R.id.menu_hotseatcell);
        final TextView hotseatView = (TextView) root.findViewById(R.id.menu_hotseatvisible);
        final TextView statusbarView = (TextView) root.findViewById(R.id.menu_statusbarvisible);
        final TextView launcherbarView = (TextView) root.findViewById(R.id.menu_launcherbarvisible);

        final LinearLayout cellControl = (LinearLayout) root.findViewById(R.id.menu_homecell_control);
        final LinearLayout iconSizeControl = (LinearLayout) root.findViewById(R.id.menu_iconsize_control);
        final LinearLayout textSizeControl = (LinearLayout) root.findViewById(R.id.menu_textsize_control);
        final LinearLayout hotseatCellControl = (LinearLayout) root.findViewById(R.id.menu_hotseatcell_control);

        final TextView cellRowTextView = (TextView) cellControl.findViewById(R.id.menu_homecell_control_row_text);
        final TextView cellColumnTextView = (TextView) cellControl.findViewById(R.id.menu_homecell_control_column_text);
        final TextView iconSizeLevelView = (TextView) iconSizeControl.findViewById(R.id.menu_iconsize_control_level);
        final TextView textSizeLevelView = (TextView) textSizeControl.findViewById(R.id.menu_textsize_control_level);
        final TextView hotseatCellLevelView = (TextView) hotseatCellControl.findViewById(R.id.menu_hotseatcell_control_level);

        View quickHomeEditMenu = root.findViewById(R.id.quickhomeeditmenu);
        // Restores the drag offset saved when the panel was last dragged. It defaults to 0.
        quickHomeEditMenu.setTranslationY(Settings2.getTempPreferences(launcher).getInt("quickhomemenu.offset", 0));

        cellView.setTag(R.id.TAG_LAYOUT, cellControl);
        iconSizeView.setTag(R.id.TAG_LAYOUT, iconSizeControl);
        textSizeView.setTag(R.id.TAG_LAYOUT, textSizeControl);
        hotseatCellView.setTag(R.id.TAG_LAYOUT, hotseatCellControl);

        // Expandable rows always start collapsed. The plain toggles below start from the
        // launcher's current settings.
        cellView.setTag(R.id.TAG_CLICK, false);
        iconSizeView.setTag(R.id.TAG_CLICK, false);
        textSizeView.setTag(R.id.TAG_CLICK, false);
        hotseatCellView.setTag(R.id.TAG_CLICK, false);

        appNameView.setTag(R.id.TAG_CLICK, launcher.getIconTextSetting(-100L).isDrawText());
        lockView.setTag(R.id.TAG_CLICK, launcher.isHomeLocked());
        hotseatView.setTag(R.id.TAG_CLICK, launcher.isHotseatEnabled());
        statusbarView.setTag(R.id.TAG_CLICK, launcher.isStatusbarExisted());
        launcherbarView.setTag(R.id.TAG_CLICK, launcher.getSnowWidgetType() != Integer.MAX_VALUE);

        // Selected means off. For example, when the home is unlocked, TAG_CLICK is false and the
        // lock row shows selected.
        appNameView.setSelected(!(Boolean) appNameView.getTag(R.id.TAG_CLICK));
        lockView.setSelected(!(Boolean) lockView.getTag(R.id.TAG_CLICK));
        hotseatView.setSelected(!(Boolean) hotseatView.getTag(R.id.TAG_CLICK));
        statusbarView.setSelected(!(Boolean) statusbarView.getTag(R.id.TAG_CLICK));
        launcherbarView.setSelected(!(Boolean) launcherbarView.getTag(R.id.TAG_CLICK));

        // Control panels animate in and out as rows expand. Zero delays make appearing and
        // shifting happen at once.
        LayoutTransition transition = new LayoutTransition();
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        menuList.setLayoutTransition(transition);

        cellView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag before updateMenuTagState and refreshCellEditor lets both read
                // the new state.
                Boolean checked = !(Boolean) v.getTag(R.id.TAG_CLICK);
                v.setTag(R.id.TAG_CLICK, checked);
                updateMenuTagState(menuList, (TextView) v);
                refreshCellEditor(checked);
                logQuickEditItem(R.id.menu_homecell, null);
            }
        });
        cellRowTextView.setText(String.valueOf(LauncherModel.getCellCountY()) + context.getString(R.string.quick_menu_row));
        cellColumnTextView.setText(String.valueOf(LauncherModel.getCellCountX()) + context.getString(R.string.quick_menu_column));
        cellControl.findViewById(R.id.menu_homecell_control_row_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After changing the grid, the label reads the counts back from LauncherModel, so
                // it shows the value actually in effect, not the requested one.
                launcher.setWorkspaceCells(LauncherModel.getCellCountX(), LauncherModel.getCellCountY() + 1);
                cellRowTextView.setText(String.valueOf(LauncherModel.getCellCountY()) + launcher.getString(R.string.quick_menu_row));
                logQuickEditItem(R.id.menu_homecell, null);
            }
        });
        cellControl.findViewById(R.id.menu_homecell_control_row_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.setWorkspaceCells(LauncherModel.getCellCountX(), LauncherModel.getCellCountY() - 1);
                cellRowTextView.setText(String.valueOf(LauncherModel.getCellCountY()) + context.getString(R.string.quick_menu_row));
                logQuickEditItem(R.id.menu_homecell, null);
            }
        });
        cellControl.findViewById(R.id.menu_homecell_control_column_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.setWorkspaceCells(LauncherModel.getCellCountX() + 1, LauncherModel.getCellCountY());
                cellColumnTextView.setText(String.valueOf(LauncherModel.getCellCountX()) + context.getString(R.string.quick_menu_column));
                logQuickEditItem(R.id.menu_homecell, null);
            }
        });
        cellControl.findViewById(R.id.menu_homecell_control_column_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.setWorkspaceCells(LauncherModel.getCellCountX() - 1, LauncherModel.getCellCountY());
                cellColumnTextView.setText(String.valueOf(LauncherModel.getCellCountX()) + context.getString(R.string.quick_menu_column));
                logQuickEditItem(R.id.menu_homecell, null);
            }
        });

        iconSizeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean checked = !(Boolean) v.getTag(R.id.TAG_CLICK);
                v.setTag(R.id.TAG_CLICK, checked);
                updateMenuTagState(menuList, (TextView) v);
                refreshCellEditor(checked);
                logQuickEditItem(R.id.menu_iconsize, iconSizeLevelView.getText().toString());
            }
        });
        // The level is shown relative to the middle of ICON_SIZES using integer division. For
        // example, with 5 sizes the middle is 2, so step 2 shows 0 and step 4 shows 2.
        iconSizeLevelView.setText(String.valueOf(launcher.getIconStep() - PreferenceHomeIconSizeActivity.ICON_SIZES.length / 2));
        iconSizeControl.findViewById(R.id.menu_iconsize_control_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.setIconSize(launcher.getIconStep() + 1);
                iconSizeLevelView.setText(String.valueOf(launcher.getIconStep() - PreferenceHomeIconSizeActivity.ICON_SIZES.length / 2));
                logQuickEditItem(R.id.menu_iconsize, iconSizeLevelView.getText().toString());
            }
        });
        iconSizeControl.findViewById(R.id.menu_iconsize_control_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.setIconSize(launcher.getIconStep() - 1);
                iconSizeLevelView.setText(String.valueOf(launcher.getIconStep() - PreferenceHomeIconSizeActivity.ICON_SIZES.length / 2));
                logQuickEditItem(R.id.menu_iconsize, iconSizeLevelView.getText().toString());
            }
        });

        appNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean checked = !(Boolean) v.getTag(R.id.TAG_CLICK);
                v.setTag(R.id.TAG_CLICK, checked);
                if ((Boolean) v.getTag(R.id.TAG_CLICK)) {
                    appNameView.setSelected(false);
                } else {
                    appNameView.setSelected(true);
                }
                // Only the workspace text visibility changes. Unlike the lock and dock toggles, no
                // preference is written here.
                launcher.setWorkspaceTextVisibility(checked);
                logQuickEditItem(R.id.menu_appname, checked ? "on" : "off");
            }
        });

        textSizeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean checked = !(Boolean) v.getTag(R.id.TAG_CLICK);
                v.setTag(R.id.TAG_CLICK, checked);
                updateMenuTagState(menuList, (TextView) v);
                refreshCellEditor(checked);
                logQuickEditItem(R.id.menu_textsize, textSizeLevelView.getText().toString());
            }
        });
        Utilities.IconTextStyle style = launcher.getWorkspaceIconSetting();
        // Without a style, the text size label keeps its layout default.
        if (style != null) {
            textSizeLevelView.setText(String.valueOf(PreferenceHomeTextSizeActivity.getTextSizeForView(style.getTextSizeDP())));
        }
        textSizeControl.findViewById(R.id.menu_textsize_control_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.IconTextStyle style = launcher.getWorkspaceIconSetting();
                if (style != null) {
                    // The new size is one index above the current one. The label then reads the
                    // size from the style object fetched before the change.
                    launcher.setWorkspaceTextSize(PreferenceHomeTextSizeActivity.getTextSizeIndex(style.getTextSizeDP()) + 1);
                    textSizeLevelView.setText(String.valueOf(PreferenceHomeTextSizeActivity.getTextSizeForView(style.getTextSizeDP())));
                }
                logQuickEditItem(R.id.menu_textsize, textSizeLevelView.getText().toString());
            }
        });
        textSizeControl.findViewById(R.id.menu_textsize_control_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.IconTextStyle style = launcher.getWorkspaceIconSetting();
                if (style != null) {
                    launcher.setWorkspaceTextSize(PreferenceHomeTextSizeActivity.getTextSizeIndex(style.getTextSizeDP()) - 1);
                    textSizeLevelView.setText(String.valueOf(PreferenceHomeTextSizeActivity.getTextSizeForView(style.getTextSizeDP())));
                }
                logQuickEditItem(R.id.menu_textsize, textSizeLevelView.getText().toString());
            }
        });

        lockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean checked = !(Boolean) v.getTag(R.id.TAG_CLICK);
                v.setTag(R.id.TAG_CLICK, checked);
                if ((Boolean) v.getTag(R.id.TAG_CLICK)) {
                    lockView.setSelected(false);
                } else {
                    lockView.setSelected(true);
                }
                // The lock state goes to the launcher and is also saved under "home.locked" with a
                // synchronous commit.
                launcher.setHomeLocked(checked);

                Editor editor = Settings2.getSettingPreferences(launcher).edit();
                editor.putBoolean("home.locked", checked);
                editor.commit();

                logQuickEditItem(R.id.menu_lock, checked ? "on" : "off");
            }
        });

        hotseatCellView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean checked = !(Boolean) v.getTag(R.id.TAG_CLICK);
                v.setTag(R.id.TAG_CLICK, checked);
                if ((Boolean) v.getTag(R.id.TAG_CLICK)) {
                    hotseatCellView.setSelected(false);
                } else {
                    hotseatCellView.setSelected(true);
                }
                // updateMenuTagState then sets the selected state again from the same tag, and
                // that value is the one that stands. The markers on the hotseat follow the same
                // flag.
                updateMenuTagState(menuList, (TextView) v);
                setCellNotifyDrawable(hotseat, checked);
                logQuickEditItem(R.id.menu_hotseatcell, hotseatCellLevelView.getText().toString());
            }
        });
        // Shows the hotseat's current column count. The up and down buttons reread it after each
        // change.
        hotseatCellLevelView.setText(String.valueOf(hotseat.getLayout().getCountX()));
        hotseatCellControl.findViewById(R.id.menu_hotseatcell_control_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.setHotseatCells(hotseat.getLayout().getCountX() + 1);
                hotseatCellLevelView.setText(String.valueOf(hotseat.getLayout().getCountX()));
                logQuickEditItem(R.id.menu_hotseatcell, hotseatCellLevelView.getText().toString());
            }
        });
        hotseatCellControl.findViewById(R.id.menu_hotseatcell_control_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.setHotseatCells(hotseat.getLayout().getCountX() - 1);
                hotseatCellLevelView.setText(String.valueOf(hotseat.getLayout().getCountX()));
                logQuickEditItem(R.id.menu_hotseatcell, hotseatCellLevelView.getText().toString());
            }
        });

        hotseatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean checked = !(Boolean) v.getTag(R.id.TAG_CLICK);
                v.setTag(R.id.TAG_CLICK, checked);
                if ((Boolean) v.getTag(R.id.TAG_CLICK)) {
                    hotseatView.setSelected(false);
                } else {
                    hotseatView.setSelected(true);
                }
                // Hiding or showing the dock changes the available area, so the indicator and
                // workspace layout are recomputed. The choice is saved under "hotseat.enabled".
                launcher.setHotseatArea(checked, false);
                launcher.setIndicatorArea();
                launcher.updateWorkspaceLayout();

                Editor editor = Settings2.getSettingPreferences(launcher).edit();
                editor.putBoolean("hotseat.enabled", checked);
                editor.commit();

                logQuickEditItem(R.id.menu_hotseatvisible, checked ? "on" : "off");
            }
        });

        statusbarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean checked = !(Boolean) v.getTag(R.id.TAG_CLICK);
                v.setTag(R.id.TAG_CLICK, checked);
                if ((Boolean) v.getTag(R.id.TAG_CLICK)) {
                    statusbarView.setSelected(false);
                } else {
                    statusbarView.setSelected(true);
                }
                // The workspace layout is recomputed because the space under the status bar
                // changes.
                launcher.updateStatusbar(checked);
                launcher.updateWorkspaceLayout();
                logQuickEditItem(R.id.menu_statusbarvisible, checked ? "on" : "off");
            }
        });

        launcherbarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean checked = !(Boolean) v.getTag(R.id.TAG_CLICK);
                v.setTag(R.id.TAG_CLICK, checked);
                if ((Boolean) v.getTag(R.id.TAG_CLICK)) {
                    launcherbarView.setSelected(false);
                } else {
                    launcherbarView.setSelected(true);
                }
                // Only in portrait. Turning on restores the saved previous type, which defaults to
                // 5. Turning off uses Integer.MAX_VALUE, the same value that setupQuickEditMenu
                // reads as "bar off". The layout update runs in either orientation.
                if (ScreenUtils.isScreenLandscape(launcher) == false) {
                    int currentType = launcher.getSnowWidgetType();
                    SharedPreferences settings = Settings2.getSettingPreferences(launcher);
                    int prevType = settings.getInt("workspace.prev_snow_widget_type", 5);
                    currentType = checked ? prevType : Integer.MAX_VALUE;
                    launcher.setSnowWidgetType(currentType);

                    launcher.addSnowWidget(currentType, true);
                }
                launcher.updateWorkspaceLayout();
                logQuickEditItem(R.id.menu_launcherbarvisible, checked ? "on" : "off");
            }
        });

        // itemId 1 expands the icon size editor by simulating a click. This flips its flag to
        // true, shows its panel and the cell markers, and logs the item.
        switch (itemId) {
            case 1: iconSizeView.performClick(); break;
        }
    }

    /**
     * Sends one event holding a category-to-state pair. For the grid item, state is replaced by
     * the current size, for example "4x5". Unknown ids, or a null state for other items, log
     * nothing here. The icon size and grid items also send their own separate events.
     */
    private void logQuickEditItem(int id, String state) {
        String category = null;
        switch (id) {
            case R.id.menu_iconsize: category = "Icon size";
                AppEventTracker.logEvent(launcher, "QuickEdit IconSize");
                break;
            case R.id.menu_appname: category = "App name"; break;
            case R.id.menu_lock: category = "Lock screen"; break;
            case R.id.menu_hotseatcell: category = "Number of apps on dock"; break;
            case R.id.menu_homecell: category = "Grid settings";
                state = LauncherModel.getCellCountX() + "x" + LauncherModel.getCellCountY();
                AppEventTracker.logEvent(launcher, "QuickEdit Grid");
                break;
            case R.id.menu_hotseatvisible: category = "Dock"; break;
            case R.id.menu_statusbarvisible: category = "Status bar"; break;
            case R.id.menu_launcherbarvisible: category = "Launcher bar"; break;
        }
        if (category != null && state != null) {
            HashMap<String, String> pv = new HashMap<String, String>();
            pv.put(category, state);
            AppEventTracker.logEvent(launcher, "Home Quick Editmenu New", pv);
        }
    }
}
