/*
 * Gathers launcher usage and configuration data and sends it as named analytics events to Flurry,
 * and for some reports also to EventTracker and HomeEventLogger. Single events go through
 * logEvent, using the event name and parameter constants declared here. reportWeeklyEventIfNeeded
 * runs a fixed series of report methods at most once per seven-day period, reading setting
 * preferences, static Launcher flags, the favorites table and package metadata. Labels are
 * resolved in US English by switching a Resources locale and restoring it in a finally block.
 * Favorites are queried through LauncherModel.runHelper, and their events are posted back via a
 * Handler. onActivityStartImpl and onActivityStopImpl open and close the Flurry session.
 */
package com.cysanix.launcher.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.SparseIntArray;

import com.flurry.android.FlurryAgent;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.controller.CardUiSettings;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionType;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.widget.SearchWidgetAdapter.Item.ItemType;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.usersettings.PreferenceHomeIconSizeActivity;
import com.cysanix.launcher.widget.SearchWidget;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds only static members and is used through the class name. The only state kept between calls
 * is the two label tables filled by the static block; each report rereads preferences, databases
 * and Launcher flags when it runs.
 */
public abstract class AppEventTracker {
    /**
     * Tested first in logEvent, onActivityStartImpl and onActivityStopImpl, which return before
     * touching FlurryAgent when it is false. The report methods still read settings and databases
     * either way; only the final send is skipped.
     */
    public static final boolean ENABLED = true;

    /**
     * Event names are passed to Flurry exactly as written, so changing a value changes what is
     * recorded under that event. Constants with PARAM in the name are parameter keys or fixed
     * parameter values, not event names.
     */
    public static final String EVENT_ALLAPPSMENUPOPUP = "Allapps menu popup";
    public static final String EVENT_ALLAPPS_APP_SORT_TYPE = "Allapps App sort type";
    public static final String EVENT_ALLAPPS_AUTOFOLDER_REFRESH = "Allapps autofolder refresh";
    public static final String EVENT_ALLAPPS_AUTOFOLDER_SETTINGS = "Allapps autofolder settings";
    public static final String EVENT_ALLAPPS_AUTOFOLDER_VIEWER = "Allapps autofolder viewer";
    public static final String EVENT_ALLAPPS_HISTORY_APPCLICK = "Allapps history appclick";
    public static final String EVENT_ALLAPPS_HISTORY_DELETE = "Allapps history delete";
    public static final String EVENT_ALLAPPS_SCREEN_VIEW = "Allapps screen view";
    public static final String EVENT_ALLAPPS_SEARCH_APPCLICK = "Allapps search appclick";
    public static final String EVENT_ALLAPPS_SEARCH_RECENTAPPCLICK = "Allapps search recentappclick";
    public static final String EVENT_ALLAPPS_SORT_INPLACE = "Allapps Sort type inPlace";
    public static final String EVENT_ALLAPPS_TOP_MENU = "Allapps top menu";
    public static final String EVENT_ALLAPPS_TOP_MENU_PARAM_MORE = "Allapps more";
    public static final String EVENT_ALLKILL_DIRECT_SEARCH = "allkill direct search";
    public static final String EVENT_ALLKILL_HOT_KEYWORD = "allkill hot keyword";
    public static final String EVENT_ALLKILL_RECENT_KEYWORD = "allkill recent keyword";
    public static final String EVENT_ALLKILL_VIEWER_SEARCH = "allkill viewer search";
    public static final String EVENT_ALLKILL_VIEWER_SUGGEST = "allkill viewer suggest";
    public static final String EVENT_ALLKILL_VIEWER_VOICESEARCH = "allkill viewer voicesearch";
    public static final String EVENT_ALLKILL_VOICESEARCH = "allkill voicesearch";
    public static final String EVENT_APPLIST_SEARCH = "applist search";
    public static final String EVENT_APPLIST_SEARCH_ADD_APP = "add app";
    public static final String EVENT_APPLIST_SEARCH_ALL = "all";
    public static final String EVENT_APPLIST_SEARCH_ALLAPPS_HIDE = "allapps hide";
    public static final String EVENT_APPLIST_SEARCH_LAUNCHERSETTINGS_HIDE = "launchersettings hide";
    public static final String EVENT_BATTERY_MANAGER = "Battery Manager";
    public static final String EVENT_BATTERY_MANAGER_FULL_SCREEN_STATS = "BtrMngr full screen stats";
    public static final String EVENT_BATTERY_MANAGER_HIDDEN_STATS = "BtrMngr hidden stats";
    public static final String EVENT_BATTERY_MANAGER_UNUSED_APPS_PAGE_VIEW = "BtrMngr unused apps page view";
    public static final String EVENT_BATTERY_MANAGER_UNUSED_APPS_POPUP = "BtrMngr unused apps popup";
    public static final String EVENT_BATTERY_MANAGER_UNUSED_APPS_POPUP_SAVING_BTN_CLICK = "BtrMngr unused apps popup saving btn click";
    public static final String EVENT_BATTERY_MANAGER_UNUSED_APPS_TOTAL = "BtrMngr unused apps total";
    public static final String EVENT_BATTERY_NOTI_ON_USER_CHECK = "batterynoti";
    public static final String EVENT_BATTERY_NOTI_POP_CLICK_COUNT = "battery noti click";
    public static final String EVENT_BATTERY_NOTI_POP_COUNT = "battery noti";
    public static final String EVENT_BATTERY_WIDGET_CLICK = "battery Widget click";
    public static final String EVENT_BATTERY_WIDGET_CREATE_COUNT = "batterywidget";
    public static final String EVENT_BATTERY_WIDGET_DETAIL = "battery Widget detail";
    public static final String EVENT_BATTERY_WIDGET_DETAIL_ALLTIPS_CLICK = "Battery Widget Show All Tips";
    public static final String EVENT_BATTERY_WIDGET_DETAIL_POWER_SAVING_CLICK = "Battery Widget Move to Power Saving Setting";
    public static final String EVENT_BATTERY_WIDGET_DETAIL_STYLE_SETTING_CLICK = "Battery Widget Style Setting";
    public static final String EVENT_BATTERY_WIDGET_DETAIL_TIP_SETTING_CLICK = "Battery Widget Move to Tip Setting";
    public static final String EVENT_BATTERY_WIDGET_STYLE_NUM = "Battery Widget Style";
    public static final String EVENT_CARDUI_ENABLED_STATUS = "CardUi";
    public static final String EVENT_CARDUI_HOMEKEY_CLICK = "CardUi HomeKey Click";
    public static final String EVENT_EARPHONE_MANAGER = "Earphone Manger";
    public static final String EVENT_EARPHONE_MANAGER_POPUP_ADVICE_CLICK = "EpMngr popup advice click";
    public static final String EVENT_EARPHONE_MANAGER_POPUP_ADVICE_VIEW = "EpMngr popup advice view";
    public static final String EVENT_EARPHONE_MANAGER_POPUP_RECOMMEND = "EpMngr popup recommend";
    public static final String EVENT_EARPHONE_MANAGER_POPUP_RECOMMEND_APP_CLICK = "EpMngr popup recommend app click";
    public static final String EVENT_EARPHONE_MANAGER_POPUP_SELECTED = "EpMngr popup selected";
    public static final String EVENT_EARPHONE_MANAGER_POPUP_SELECTED_APP_CLICK = "EpMngr popup selected app click";
    public static final String EVENT_EARPHONE_MANAGER_POPUP_SETTING_CLICK = "EpMngr popup setting click";
    public static final String EVENT_EARPHONE_MANAGER_SELECTED_APP_COUNT = "EpMngr selected app count";
    public static final String EVENT_EARPHONE_MANAGER_SETTING_APP_PICK_PAGE_VIEW = "EpMngr setting app pick page view";
    public static final String EVENT_EARPHONE_MANAGER_SETTING_AUTO_PLAY_ACTIVE = "EpMngr setting auto play active";
    public static final String EVENT_EARPHONE_MANAGER_SETTING_BLUETOOTH_ACTIVE = "EpMngr setting bluetooth active";
    public static final String EVENT_EARPHONE_MANAGER_SETTING_PAGE_VIEW = "EpMngr setting page view";
    public static final String EVENT_EARPHONE_MANAGER_SETTING_PERMISSION_CLICK = "EpMngr setting permission click";
    public static final String EVENT_EARPHONE_MANAGER_SETTING_POPUP_ACTIVE = "EpMngr setting popup active";
    public static final String EVENT_FAKEWIDGET_PLUS_CLICK = "Fake Widget Plus Click";
    public static final String EVENT_GESTURE_RUN_ATHOME = "Gesture Run atHome";
    public static final String EVENT_GESTURE_RUN_ATHOME_PARAM_GESTURE_TYPE = "Gesture.Type";
    public static final String EVENT_GOOGLESTAR_PARAM_STAR = "star";
    public static final String EVENT_GOOGLESTAR_POPUP = "googlestar popup";
    public static final String EVENT_GOOGLE_DRIVE_BACKUP_CLICK = "Google Drive Backup Click";
    public static final String EVENT_GOOGLE_DRIVE_LOGIN_CLICK = "Google Drive Login Click";
    public static final String EVENT_GOOGLE_DRIVE_RESTORE_CLICK = "Google Drive Restore Click";
    public static final String EVENT_GOOGLE_DRIVE_RESTORE_COMPLETE = "Google Drive Restore Complete";
    public static final String EVENT_HIDEAPPS = "Hide apps";
    public static final String EVENT_HOMEBANNER_CLICKED = "HomeBanner clicked";
    public static final String EVENT_HOMELONGCLICKPOPUP = "Home long click popup";
    public static final String EVENT_HOMEMENUPOPUP = "Home menu popup";
    public static final String EVENT_HOMEMENUPOPUP_ITEM_CLICKED = "Home menu popup item clicked";
    public static final String EVENT_HOMESCREEN_MANAGE = "Homescreen manage";
    public static final String EVENT_HOME_APPICON_POPUPMENU = "Home Appicon Popupmenu";
    public static final String EVENT_HOME_EDIT_SETTINGS = "Home Edit Settings";
    public static final String EVENT_HOME_LAUNCHERBAR_SETTING = "Home launcherbar setting";
    public static final String EVENT_HOME_QUICK_EDITMENU = "Home Quick Editmenu New";
    public static final String EVENT_HOME_QUICK_MENU = "Home Quick Menu";
    public static final String EVENT_ICON_CALENDAR_CLICK = "icon calwidget click";
    public static final String EVENT_ICON_CALENDAR_LINK_APP = "icon calwidget linkapp";
    public static final String EVENT_ICON_CLOCK_CLICK = "icon watchwidget click";
    public static final String EVENT_ICON_CLOCK_LINK_APP = "icon watchwidget linkapp";
    public static final String EVENT_INITIAL_SPLASH_END = "Initial splash end";
    public static final String EVENT_INITIAL_SPLASH_END_PARAM_COPY_HOME = "CopyHome";
    public static final String EVENT_INITIAL_SPLASH_END_PARAM_DEFAULT_HOME = "DefaultHome";
    public static final String EVENT_INTRO_PARAM_STORE = "store";
    public static final String EVENT_INTRO_PARAM_THEME = "theme";
    public static final String EVENT_INTRO_START = "intro start";
    public static final String EVENT_INTRO_THEME_POPUP = "intro theme popup";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK = "LauncherBar Component Click";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE = "Function.Type";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_AUTOROATION = "AutoRotation";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_BLUETOOTH = "BlueTooth";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_DATA = "Data";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_FLASH = "Flash";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_GPS = "Gps";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_MEMORYCLEAN = "MemoryClean";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_RING_VIBRATION = "Ring Vibration";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_SETTING = "Setting";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_SOUNDLEVEL = "SoundLevel";
    public static final String EVENT_LAUNCHERBAR_COMPONENT_CLICK_PARAM_FUNCTION_TYPE_WIFI = "Wifi";
    public static final String EVENT_LAUNCHERBAR_SOUNDLEVEL_CLICK = "LauncherBar Sound Click";
    public static final String EVENT_LAUNCHERBAR_SOUNDLEVEL_CLICK_PARAM_SOUNDLEVEL_TYPE = "SoundLevel.Type";
    public static final String EVENT_LAUNCHERBAR_SOUNDLEVEL_CLICK_PARAM_SOUNDLEVEL_TYPE_ALARM = "Alarm";
    public static final String EVENT_LAUNCHERBAR_SOUNDLEVEL_CLICK_PARAM_SOUNDLEVEL_TYPE_MUSIC = "Music";
    public static final String EVENT_LAUNCHERBAR_SOUNDLEVEL_CLICK_PARAM_SOUNDLEVEL_TYPE_RING = "Ring";
    public static final String EVENT_LAUNCHERBAR_SOUNDLEVEL_CLICK_PARAM_SOUNDLEVEL_TYPE_SYSTEM = "System";
    public static final String EVENT_LAUNCHERBAR_SOUNDLEVEL_CLICK_PARAM_SOUNDLEVEL_TYPE_VOICE_CALL = "Voice Call";
    public static final String EVENT_LAUNCHER_BAR_DIY_FUNCTION = "Launcherbar DIY function";
    public static final String EVENT_LAUNCHER_BAR_DIY_PAGE_VIEW = "Launcherbar DIY page view";
    public static final String EVENT_LAUNCHER_BAR_DIY_SET = "Launcherbar DIY set";
    public static final String EVENT_LAUNCHER_ON_START = "Launcher On-start called";
    public static final String EVENT_NOTICE = "Notice";
    public static final String EVENT_NOTIFICATION_BASIC_POPUP_DESABLE = "Notification basic popup block btn click";
    public static final String EVENT_NOTIFICATION_BASIC_POPUP_HIDDEN = "Notification basic popup hidden";
    public static final String EVENT_NOTIFICATION_BASIC_POPUP_TOTAL = "Notification basic popup total";
    public static final String EVENT_NOTIFICATION_INTRO_POPUP = "Notification intro popup";
    public static final String EVENT_NOTIFICATION_INTRO_POPUP_NOW = "Notification intro popup now btn click";
    public static final String EVENT_NOTIFICATION_MAIN_BASIC = "Notification main basic page view";
    public static final String EVENT_NOTIFICATION_MAIN_BLOCK = "Notification main basic total block";
    public static final String EVENT_NOTIFICATION_MAIN_BLOCK_PARAM = "total block";
    public static final String EVENT_NOTIFICATION_MAIN_DETAIL = "Notification app details page view";
    public static final String EVENT_NOTIFICATION_MAIN_PERMISSION = "Notification main permission page view";
    public static final String EVENT_NOTIFICATION_MAIN_POST = "Notification main basic total apps";
    public static final String EVENT_NOTIFICATION_MAIN_POST_PARAM = "total apps";
    public static final String EVENT_NOT_GRANTED_PERMISSION = "not granted permission";
    public static final String EVENT_NOT_GRANTED_PERMISSION_PARAM = "permission";
    public static final String EVENT_ONE_SHOT_ACT_CLICK_COUNT_BTN_DELETE_UNUSED_APP = "OneShot unused apps delete click";
    public static final String EVENT_ONE_SHOT_ACT_CLICK_COUNT_BTN_INTRO_AUTO_CLEAN = "OneShot main auto cleaning area click";
    public static final String EVENT_ONE_SHOT_ACT_CLICK_COUNT_CHECK_BG_APP = "OneShot close app active";
    public static final String EVENT_ONE_SHOT_ACT_CLICK_COUNT_CHECK_CACHE = "OneShot clear cache active";
    public static final String EVENT_ONE_SHOT_ACT_CLICK_COUNT_CHECK_MEMORY = "OneShot memory active";
    public static final String EVENT_ONE_SHOT_ACT_CLICK_COUNT_CLEAN = "OneShot main cleaning click";
    public static final String EVENT_ONE_SHOT_ACT_START_COUNT_SHOW_UNUSED_APP_VIEW = "OneShot unused apps page view";
    public static final String EVENT_ONE_SHOT_ENABLE_ONESHOT_ANIM = "oneshot animation effect";
    public static final String EVENT_ONE_SHOT_UNUSED_ARE_CLICK = "OneShot unused area click";
    public static final String EVENT_ONE_SHOT_WIDGET_CLICK_COUNT_ITSELF = "OneShot widget click";
    public static final String EVENT_ONE_SHOT_WIDGET_CLICK_COUNT_MENU_SETTING = "OneShot main via context menu page view";
    public static final String EVENT_OTHER_LAUNCHER_SURVEY = "Other launcher surveyed";
    public static final String EVENT_PRELOAD_SHORTCUTS_CLICK = "Preload Shortcuts Click";
    public static final String EVENT_PRELOAD_TIPFOLDER = "preload tipfolder";
    public static final String EVENT_PRELOAD_TIPFOLDER_PARAM_SHORTCUT = "shortcut";
    public static final String EVENT_QUICK_EDIT_GRID = "QuickEdit Grid";
    public static final String EVENT_QUICK_EDIT_ICONSIZE = "QuickEdit IconSize";
    public static final String EVENT_RECENT_APP_FOLDER_CLICK = "Recent App Folder Click";
    public static final String EVENT_SAVENSYNC_INDUCE_POPUP_CANCEL_CLICK = "SaveNSync Induce Popup Cancel Click";
    public static final String EVENT_SAVENSYNC_INDUCE_POPUP_OK_CLICK = "SaveNSync Induce Popup OK Click";
    public static final String EVENT_SAVENSYNC_INDUCE_POPUP_SCREEN = "SaveNSync Induce Popup Screen";
    public static final String EVENT_SEARCHWIDGET_BAR_CLICK = "Search Widget Bar Click";
    public static final String EVENT_SEARCHWIDGET_FEEDBACK = "Search Widget Feedback";
    public static final String EVENT_SEARCHWIDGET_FEEDBACK_BUTTON = "Search Widget Feedback Button";
    public static final String EVENT_SEARCHWIDGET_HISTORY_DELETE_CLICK_NUMBER = "Search Widget History Delete Click Number";
    public static final String EVENT_SEARCHWIDGET_HISTORY_KEYWORD_CLICK_NUMBER = "Search Widget History Keyword Click Number";
    public static final String EVENT_SEARCHWIDGET_INPUT_CLICK_NUMBER = "Search Widget History Contact/Media/Web User Input Click Number";
    public static final String EVENT_SEARCHWIDGET_INPUT_SCREEN = "Search Widget Input Screen";
    public static final String EVENT_SEARCHWIDGET_POPUPMENU = "Search Widget Popup Menu";
    public static final String EVENT_SEARCHWIDGET_RESULT_CONTACT_ICON_LONG_CLICK_NUMBER = "Search Widget Result Contact Icon Long Click Number";
    public static final String EVENT_SEARCHWIDGET_RESULT_ICON_CLICK_NUMBER = "Search Widget Result Icon Click Number";
    public static final String EVENT_SEARCHWIDGET_RESULT_ICON_CLICK_NUMBER_TYPE = "Search Widget Result Icon Click Number Type";
    public static final String EVENT_SEARCHWIDGET_RESULT_ICON_TYPE = "Type";
    public static final String EVENT_SEARCHWIDGET_RESULT_SCREEN_OUTPUT_NUMBER = "Search Widget Result Screen Output Number";
    public static final String EVENT_SEARCHWIDGET_SETTING = "Search Widget Setting";
    public static final String EVENT_SEARCHWIDGET_WEBVIEW = "Search Widget webview";
    public static final String EVENT_SEARCHWIDGET_WEBVIEW_ICON = "Search Widget webview icon";
    public static final String EVENT_SETTINGS_BACKUP_MENUCLICK = "Settings Backup Menu Click";
    public static final String EVENT_SETTINGS_BAR_MENUCLICK = "Settings Bar Menu Click";
    public static final String EVENT_SETTINGS_GESTURE_MENUCLICK = "Settings Gesture Menu Click";
    public static final String EVENT_SETTINGS_HOMESCREEN_MENUCLICK = "Settings HomeScreen Menu Click";
    public static final String EVENT_SETTINGS_INFORMATION_MENUCLICK = "Settings Information Menu Click";
    public static final String EVENT_SETTINGS_MENU_CLICK = "Settings Menu Click";
    public static final String EVENT_SETTINGS_SMARTVOICE_MENUCLICK = "Settings Smart Voice Menu Click";
    public static final String EVENT_SETTINGS_SMARTVOICE_MENUCLICK_PARAM_HOMEBUTTON = "home button";
    public static final String EVENT_SETTING_BACKUP = "Settings Backup";
    public static final String EVENT_SETTING_BADGE = "Settings Badge Click";
    public static final String EVENT_SETTING_BAR = "Settings Bar";
    public static final String EVENT_SETTING_CHANGE_DEFAULT_HOME = "Settings Change default home";
    public static final String EVENT_SETTING_CHANGE_DEFAULT_HOME_CURRENT_DEFAULT_HOME_STATUS = "Settings Change default home";
    public static final String EVENT_SETTING_COPYHOME = "Settings Copy home screen";
    public static final String EVENT_SETTING_DOCKCOUNT = "Settings Dockcount";
    public static final String EVENT_SETTING_EMAIL = "Settings Send email";
    public static final String EVENT_SETTING_GESTURE = "Settings Gesture group";
    public static final String EVENT_SETTING_GESTURE_MOTION = "Settings Gesture motion";
    public static final String EVENT_SETTING_GRID = "Settings Grid";
    public static final String EVENT_SETTING_HELP = "Settings Help";
    public static final String EVENT_SETTING_HOME_ICONSIZE = "Settings Home Iconsize";
    public static final String EVENT_SETTING_INFO = "Settings Launcher information Group";
    public static final String EVENT_SETTING_MANAGER = "Settings Save and manager Group";
    public static final String EVENT_SETTING_MANUAL = "Settings Manual";
    public static final String EVENT_SETTING_OPENOTHERLAUNCHER = "Settings Open other launcher";
    public static final String EVENT_SETTING_PAGELOOP = "Settings Page loop";
    public static final String EVENT_SETTING_RESTORE = "Settings Restore";
    public static final String EVENT_SETTING_RESTORE_GOOGLEDRIVE = "Settings Restore GoogleDrive";
    public static final String EVENT_SETTING_SCREEN_APP = "Settings Screen App";
    public static final String EVENT_SETTING_SCREEN_HOME = "Settings Screen Home";
    public static final String EVENT_SETTING_SERVICE_CARDS = "Settings Service cards";
    public static final String EVENT_SETTING_SMARTVOICE = "Settings Smart Voice";
    public static final String EVENT_SETTING_SMART_MANAGER_MENU_CLICK = "Settings SmartManager Menu Click";
    public static final String EVENT_SETTING_SMART_MANAGER_MENU_CLICK_PARAM_BATTERY_CHARGER_POPUP = "battery charger popup";
    public static final String EVENT_SETTING_SMART_MANAGER_MENU_CLICK_PARAM_BATTERY_MANAGER_POPUP = "battery manager popup";
    public static final String EVENT_SETTING_SMART_MANAGER_MENU_CLICK_PARAM_BATTERY_NOTI = "battery noti";
    public static final String EVENT_SETTING_SMART_MANAGER_MENU_CLICK_PARAM_EARPHONE_MAANGER_POPUP = "Earphone Manager popup";
    public static final String EVENT_SETTING_SMART_MANAGER_MENU_CLICK_PARAM_NOTIFICATION_MANAGER_POPUP = "Notification Manager popup";
    public static final String EVENT_SETTING_STATUSBAR = "Settings Statusbar";
    public static final String EVENT_SETTING_TCLOUD_BACKUP = "Settings Tcloud backup Click";
    public static final String EVENT_SETTING_TCLOUD_RESTORE = "Settings Tcloud restore Click";
    public static final String EVENT_SETTING_TRANSITION = "Settings Transition";
    public static final String EVENT_SETTING_VERSION = "Settings Version";
    public static final String EVENT_SETTING_VERSION_UPDATE = "Settings Update button clicked";
    public static final String EVENT_SETTING_WALLPAPERSCROLL = "Settings Wallpaper scroll";
    public static final String EVENT_SET_AS_DEFAULT = "intro set as a default";
    public static final String EVENT_THEMESHOP_LAUNCH = "Theme shop launch";
    public static final String EVENT_THEMESHOP_LAUNCH_FROM_WALLPAPER_SHORTCUT = "Wallpaper shortcut";
    public static final String EVENT_THEMESHOP_LAUNCH_PARAM_FROM = "from";
    public static final String EVENT_THEMESHOP_TAB = "themeshop tab";
    public static final String EVENT_THEME_ALPHA_CHANGED = "Themes.Alpha changed";
    public static final String EVENT_THEME_BUTTON_CLEAR_CLICKED = "Themes.Button.Clear clicked";
    public static final String EVENT_THEME_BUTTON_DELETE_CLICKED = "Themes.Button.Delete clicked";
    public static final String EVENT_THEME_BUTTON_SHARE_CLICKED = "Themes.Button.Share clicked";
    public static final String EVENT_THEME_COLOR_CHANGED = "Themes.Color changed";
    public static final String EVENT_THEME_DIY_APPSCREEN = "DIY appscreen";
    public static final String EVENT_THEME_DIY_AUTOWALLPAPER_CLICK = "DIY DIY auto wallpaper click";
    public static final String EVENT_THEME_DIY_COLOR = "DIY color";
    public static final String EVENT_THEME_DIY_ICON = "DIY icon";
    public static final String EVENT_THEME_DIY_ICON_BG_CHANGE = "IconBG page view";
    public static final String EVENT_THEME_DIY_ICON_BG_CHANGE_SET = "IconBG set";
    public static final String EVENT_THEME_DIY_MENU = "DIY menu";
    public static final String EVENT_THEME_DIY_TAB_CLICKED = "Themes.DIY.Tab.Clicked";
    public static final String EVENT_THEME_GIF_ICON_ON = "Themes.Moving Icon ON";
    public static final String EVENT_THEME_ICONS_CHANGED = "Themes.Icons changed";
    public static final String EVENT_THEME_LOCKSCREEN_CLICKED = "Themes.LockScreen clicked";
    public static final String EVENT_THEME_MYTHEME_MENU = "My theme menu";
    public static final String EVENT_THEME_MYTHEME_RESET_CLICKED = "Themes.MyTheme.Reset clicked";
    public static final String EVENT_THEME_RETAIN_ICON_ON = "THemes.Retain Icon ON";
    public static final String EVENT_THEME_SETTING = "Themes settings";
    public static final String EVENT_THEME_TAB_DIY_TAB_CLICKED = "Themes.Tab.DIY.Clicked";
    public static final String EVENT_THEME_TAB_MYTHEME_CLICKED = "Themes.Tab.MyTheme.Clicked";
    public static final String EVENT_THEME_THEME_CHANGED = "Themes.Theme changed";
    public static final String EVENT_TICKER_CLICKED = "Ticker clicked";
    public static final String EVENT_USER_BADGE = "User Badge";
    public static final String EVENT_USER_BATTERY_STYLE = "battery Widget Setting";
    public static final String EVENT_USER_CASE = "User case";
    public static final String EVENT_USER_DIY_AUTO = "DIY auto";
    public static final String EVENT_USER_GESTURE = "User Gesture";
    public static final String EVENT_USER_GESTURE_ACTION = "User Gesture Action";
    public static final String EVENT_USER_SCREEN_TRANSITION = "User Screen Transition";
    public static final String EVENT_USER_SCREEN_TRANSITION_PARAM_APPSCREEN = "AppScreen";
    public static final String EVENT_USER_SCREEN_TRANSITION_PARAM_APPSCREEN_END = "AppScreen End";
    public static final String EVENT_USER_SCREEN_TRANSITION_PARAM_HOMESCREEN = "HomeScreen";
    public static final String EVENT_USER_SCREEN_TRANSITION_PARAM_HOMESCREEN_END = "HomeScreen End";
    public static final String EVENT_USER_SETTINGS_STATUS = "User settings";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_APPS_TRANSITION = "Appscreen Transition";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_AUTOFOLDER = "AutoFolder";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_CALL = "Call";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_EMAIL = "Email";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_FACEBOOK = "facebook";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_GMAIL = "Gmail";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_KAKAOTALK = "Kakao talk";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_MESSAGE = "Message";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_OTHERS = "Others";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_TSTORE = "T store";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_WHATSAPP = "WhatsApp";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_DOCK_COUNT = "Dock count";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_2FINGER_DOUBLE_TAP = "Gesture.2FINGER_DOUBLE_TAP";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_2FINGER_SWIPE_DOWN = "Gesture.2FINGER_SWIPE_DOWN";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_2FINGER_SWIPE_UP = "Gesture.2FINGER_SWIPE_UP";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_3FINGER_DOUBLE_TAP = "Gesture.3FINGER_DOUBLE_TAP";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_DEVICE_SCREEN_ORIENTATION = "Gesture.ROTATE";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_DEVICE_SHAKING = "Gesture.SHAKING";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_DOUBLE_TAP = "Gesture.DOUBLE_TAP";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_SWIPE_DOWN = "Gesture.SWIPE_DOWN";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_SWIPE_UP = "Gesture.SWIPE_UP";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_HOMESCREEN_COUNT = "Homescreen count";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_HOME_TRANSITION = "homescreen Transition";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_HOMMEAPPTITLE = "home app title";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_ICONPACK = "IconPack";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_LAUNCHERBAR = "LauncherBarType";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_MARKET = "Market";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_PUSH_ENABLED = "PushEnabled";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_RECENTFOLDER = "recentfolder";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_SCREENLOCK = "Screenlock";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_SEARCHWIDGET = "SearchWidget";
    public static final String EVENT_USER_SETTINGS_STATUS_PARAM_THEME = "Theme";
    public static final String EVENT_WALLPAPER_CROP = "Wallpaper Crop";
    public static final String EVENT_WALLPAPER_CROP_PARAM_DIRECTION = "direction";
    public static final String EVENT_WALLPAPER_CROP_PARAM_FILTER = "horizontal";
    public static final String EVENT_WALLPAPER_SHUFFLE_CLICK = "wallpaper shuffle click";
    public static final String EVENT_WALLPAPER_SHUFFLE_GUIDE = "wallpaper shuffle guide";
    public static final String EVENT_WIDGETLIST_SEARCH = "widgetlist search";
    public static final String EVENT_WIDGETLIST_SEARCH_ALL = "widgetlist all";
    public static final String EVENT_WIDGETLIST_SEARCH_WIDGET = "widgetlist widget";
    /**
     * Key handed to FlurryAgent.onStartSession in onActivityStartImpl; every session this class
     * opens uses it.
     */
    public static final String FLURRY_SESSION_ID = "YOUR_FLURRY_API_KEY";

    public static final String EVENT_LAUNCHERSETTINGS = "Launcher Settings";
    public static final String EVENT_SYSTEMSETTINGS = "System Settings";

    /**
     * Equals 604,800,000 ms. reportWeeklyEventIfNeeded reports only when strictly more than this
     * has passed since the stored time.
     */
    public static final long EVENT_FAVORITES_STATUS_INTERVAL = 7l * 24 * 60 * 60 * 1000;    // 7 days

    /**
     * Event names for the weekly favorites report. EVENT_PARAM_PACKAGE and EVENT_PARAM_LABEL are
     * the parameter keys used by those events and also by the preload-shortcut, autofolder and
     * sort-type events.
     */
    public static final String EVENT_FAVORITES_APPWIDGETS = "Favorite appwidgets";
    public static final String EVENT_FAVORITES_LAUNCHERWIDGETS = "Favorite launcherwidgets";
    public static final String EVENT_FAVORITES_SHORCUTS = "Favorite shortcuts";
    public static final String EVENT_PARAM_PACKAGE = "package";
    public static final String EVENT_PARAM_LABEL = "label";

    public static final String EVENT_PICK_APPWIDGETS = "Pick Widgets (ICS only)";
    public static final String EVENT_WALLPAPERS = "Pick Wallpapsers";
    public static final String EVENT_PICK_SHORTCUTS = "Pick Shortcuts";

    public static final String EVENT_SETTINGS_APPSCREEN_MENUCLICK = "Settings AppScreen Menu Click";
    public static final String EVENT_SETTINGS_APPSCREEN_MENU_CLICK = "Settings AppScreen Menu Click";
    public static final String EVENT_SETTINGS_APPSCREEN_MENU_CLICK_PARAM_AUTOFOLDER_RESET = "AutoFolder reset";

    public final static String EVENT_SETTING_SCREEN_APPSORT = "Settings App sort type";

    // Home widget item type -> English name resource
    private static final SparseIntArray homeWidgetNameResIds = new SparseIntArray();
    // Launcher bar type -> English name resource
    private static final SparseIntArray launcherBarNameResIds;

    static {
        // Keys are favorites item types. getEnglishHomeWidgetLabel looks up each type from 50 to
        // 65 found on the desktop, and any type not listed here, such as 58 or 64, falls back to a
        // generated label.
        homeWidgetNameResIds.put(51, R.string.widget_name_digitalclock);
        homeWidgetNameResIds.put(52, R.string.widget_name_analogclock);
        homeWidgetNameResIds.put(53, R.string.widget_name_calendarday);
        homeWidgetNameResIds.put(54, R.string.widget_name_calendar);
        homeWidgetNameResIds.put(60, R.string.widget_name_search);
        homeWidgetNameResIds.put(57, R.string.widget_name_quicksetting);
        homeWidgetNameResIds.put(56, R.string.widget_name_contacts);
        homeWidgetNameResIds.put(62, R.string.widget_name_iconclock);
        homeWidgetNameResIds.put(63, R.string.widget_name_iconcalendar);
        homeWidgetNameResIds.put(65, R.string.widget_name_oneshot);
        // Keys 0 to 7 are launcher bar types. Integer.MAX_VALUE is the value that
        // reportHomeEditSettings treats as the bar being off. Type 10, the DIY bar, has no entry,
        // so getEnglishLauncherBarLabel returns "LauncherbarType 10" for it.
        launcherBarNameResIds = new SparseIntArray();
        launcherBarNameResIds.put(0, R.string.launcherbar_name_1);
        launcherBarNameResIds.put(1, R.string.launcherbar_name_2);
        launcherBarNameResIds.put(2, R.string.launcherbar_name_3);
        launcherBarNameResIds.put(3, R.string.launcherbar_name_4);
        launcherBarNameResIds.put(4, R.string.launcherbar_name_5);
        launcherBarNameResIds.put(5, R.string.launcherbar_name_6);
        launcherBarNameResIds.put(6, R.string.launcherbar_name_7);
        launcherBarNameResIds.put(7, R.string.launcherbar_name_8);
        launcherBarNameResIds.put(Integer.MAX_VALUE, R.string.snow_widget_not_use);
    }

    /**
     * Sends a bare event. It passes a null map, so the four-argument overload calls
     * FlurryAgent.logEvent with the name alone.
     */
    public static void logEvent(Context context, String event) {
        logEvent(context, event, null, false);
    }

    public static void logEvent(Context context, String event, HashMap<String, String> params) {
        logEvent(context, event, params, false);
    }

    /**
     * Chooses the Flurry overload by the map. A null or empty map sends only the name, so a caller
     * that built an empty map records a bare event. Examples are reportFavoriteShortcuts after a
     * URI parse failure, and reportSearchWidgetSettings with no category switched on.
     */
    public static void logEvent(Context context, String event, HashMap<String, String> params, boolean timeed) {
        if (!ENABLED) {
            return;
        }

        if (params != null && !params.isEmpty()) {
            FlurryAgent.logEvent(event, params);
        } else {
            FlurryAgent.logEvent(event);
        }
    }

    /**
     * Replaces the locale in the configuration of the given Resources and applies it with
     * updateConfiguration, returning the previous locale so the caller can put it back. The change
     * is made on that Resources object, so every lookup through it sees the new locale until it is
     * restored. Each caller here restores it in a finally block, and only when both the Resources
     * and the saved locale are non-null.
     */
    private static Locale switchLocale(Resources res, Locale newLocale) {
        Configuration config = res.getConfiguration();
        Locale origLocale = config.locale;
        config.locale = newLocale;
        res.updateConfiguration(config, null);
        return origLocale;
    }

    /**
     * Returns the US English label of the activity an intent resolves to. Sources are tried in
     * order: the activity's own label, then the label of the matched intent filter on the
     * ResolveInfo, then the application label from a fresh PackageInfo; the first non-null text is
     * trimmed and returned. Returns null when the intent does not resolve, when no label resource
     * yields text, or when the package or a resource cannot be found.
     */
    private static String getActivityLabel(Context context, Intent intent) {
        String packageName = null;
        String result = null;

        Resources txtRes = null;
        Locale origLoc = null;

        try {
            PackageManager pm = context.getPackageManager();
            ResolveInfo r = pm.resolveActivity(intent, PackageManager.GET_ACTIVITIES);

            if (r != null) {
                packageName = r.activityInfo.packageName;

                txtRes = pm.getResourcesForApplication(packageName);
                // The locale is switched only after the Resources object exists, and origLoc stays
                // null until then. The finally block therefore restores only what was actually
                // changed.
                origLoc = switchLocale(txtRes, Locale.US);

                // A labelRes of 0 means the activity declares no label of its own, so the next
                // source is tried.
                if (r.activityInfo.labelRes != 0) {
                    CharSequence label = txtRes.getText(r.activityInfo.labelRes);

                    if (null != label) {
                        result = label.toString().trim();
                        return result;
                    }
                }

                // ResolveInfo.labelRes is the label of the intent filter that matched. It is tried
                // when the activity has no label, or its label text was null.
                if (r.labelRes != 0) {
                    CharSequence label = txtRes.getText(r.labelRes);

                    if (null != label) {
                        result = label.toString().trim();
                        return result;
                    }
                }

                // Reached only when neither the activity nor the matched filter produced label
                // text. The application label is the last source before null is returned.
                PackageInfo pi = pm.getPackageInfo(packageName, 0);

                if (pi.applicationInfo.labelRes != 0) {
                    CharSequence label = txtRes.getText(pi.applicationInfo.labelRes);

                    if (null != label) {
                        result = label.toString().trim();
                        return result;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
        } catch (Resources.NotFoundException ex) {
        } finally {
            // Also runs after each return inside the try, so the target package's Resources are
            // back in their original locale before the label reaches the caller.
            if (txtRes != null && origLoc != null) {
                switchLocale(txtRes, origLoc);
            }
        }

        return result;
    }

    /**
     * Reads one of this app's strings in US English. It switches the Resources returned by the
     * context itself, so the restore in finally matters. Nothing is caught here, so a missing
     * resource id propagates to the caller after the locale is put back.
     */
    private static String getEnglishResourceString(Context context, int resId) {
        Resources txtRes = null;
        Locale origLoc = null;

        try {
            txtRes = context.getResources();
            origLoc = switchLocale(txtRes, Locale.US);
            return txtRes.getString(resId);
        } finally {
            if (txtRes != null && origLoc != null) {
                switchLocale(txtRes, origLoc);
            }
        }
    }

    /**
     * Returns the trimmed US English application label of a package. It returns the package name
     * itself when the package is missing, declares no label resource, or the label text is null.
     * reportUserSettings uses it for the applied theme and icon pack names.
     */
    private static String getEnglishAppLabel(Context context, String packageName) {
        Resources txtRes = null;
        Locale origLoc = null;

        try {
            PackageManager pm = context.getPackageManager();
            txtRes = pm.getResourcesForApplication(packageName);
            origLoc = switchLocale(txtRes, Locale.US);
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);

            if (ai.labelRes != 0) {
                CharSequence label = txtRes.getText(ai.labelRes);

                if (null != label) {
                    return label.toString().trim();
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            LauncherLog.e("AppEventTracker", "can't english app label from packagName:" + packageName, ex);
        } finally {
            if (txtRes != null && origLoc != null) {
                switchLocale(txtRes, origLoc);
            }
        }

        return packageName;
    }

    /**
     * Opens a Flurry session with FLURRY_SESSION_ID. It is paired with onActivityStopImpl, which
     * ends the session for the same context.
     */
    public static void onActivityStartImpl(Context context) {
        if (!ENABLED) {
            return;
        }

        // Set before onStartSession, so the session being opened already has location reporting
        // disabled.
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(context, FLURRY_SESSION_ID);
    }

    /**
     * Ends the Flurry session that onActivityStartImpl opened for this context.
     */
    public static void onActivityStopImpl(Context context) {
        if (!ENABLED) {
            return;
        }

        FlurryAgent.onEndSession(context);
    }

    /**
     * Runs the full set of periodic reports when more than EVENT_FAVORITES_STATUS_INTERVAL has
     * passed since the time stored under LastFavoritesReport. Example: with stored time T, a call
     * at T + 8 days finds 8 days > 7 days, so it stores now and runs the reports; a call at T + 6
     * days does nothing. If the clock is behind the stored time, now > lastReportTime fails, so
     * the stored time is kept and nothing is reported.
     */
    public static void reportWeeklyEventIfNeeded(final Launcher launcher) {

        SharedPreferences prefs = launcher.getSharedPreferences("AppEventTracker", Context.MODE_PRIVATE);
        long lastReportTime = prefs.getLong("LastFavoritesReport", 0);
        long now = System.currentTimeMillis();
        boolean report = false;

        if (lastReportTime == 0 || 
            (now > lastReportTime && (now - lastReportTime) > EVENT_FAVORITES_STATUS_INTERVAL)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("LastFavoritesReport", now);
            // commit() writes synchronously and runs before any report, so a report that throws
            // still leaves this period marked as done.
            editor.commit();
            // On the very first call the stored value is 0. The current time is saved but report
            // stays false, so the first report waits a full interval after first launch.
            report = (lastReportTime != 0);
        }

        if (!report) {
            return;
        }

        // The reports run in this order, and each builds its own maps. reportFavorites only
        // schedules its database work and returns. Its events come later through the Handler it
        // creates on this thread, after the synchronous reports below have run.
        AppEventTracker.reportFavorites(launcher);
        AppEventTracker.reportUserSettings(launcher);
        AppEventTracker.reportUserCase(launcher);
        AppEventTracker.reportBadges(launcher);
        AppEventTracker.reportGestures(launcher);
        AppEventTracker.reportAllAppsSettings(launcher);
        AppEventTracker.reportHomeEditSettings(launcher);
        AppEventTracker.reportGestureActions(launcher);
        AppEventTracker.reportSearchWidgetSettings(launcher);
        AppEventTracker.reportBatteryWidgetStyles(launcher);
        AppEventTracker.reportPermissionCheck(launcher);
        AppEventTracker.reportCurrentPermissionCheck(launcher);
        AppEventTracker.reportLauncherBarDIY(launcher);
        AppEventTracker.reportSmartManagerSetting(launcher);
        AppEventTracker.reportSmartVoiceSetting(launcher);
        AppEventTracker.reportUserScreenTransition(launcher);
    }

    /**
     * Reads the home screen and app screen transition effects and overscroll flags, and sends all
     * four in one event. The two effects are stored as ints and converted to TransitionEffect
     * values, whose toString() becomes the parameter value. Missing preferences fall back to the
     * Gestures.Settings2 defaults for the effects and to true for overscroll, so a fresh install
     * reports ON for both end effects.
     */
    public static void reportUserScreenTransition(Context context) {
        final HashMap<String, String> params = new HashMap<String, String>();

        final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);

        // workspace transition effect
        int workspaceTransitionEffectInt = prefs.getInt("workspace.transition_effect", Gestures.Settings2.DEFAULT_WORKSPACE_TRANSITION_EFFECT.getValue());
        Gestures.Settings2.TransitionEffect workspaceTransition = Gestures.Settings2.TransitionEffect.getTransitionEffect(workspaceTransitionEffectInt);

        // all apps transition effect
        int allAppsTransitionEffectInt = prefs.getInt("allapps.transition_effect", Gestures.Settings2.DEFAULT_ALLAPPS_TRANSITION_EFFECT.getValue());
        Gestures.Settings2.TransitionEffect allAppsTransition = Gestures.Settings2.TransitionEffect.getTransitionEffect(allAppsTransitionEffectInt);

        // workspace overscroll
        boolean workspaceOverscroll = prefs.getBoolean("workspace.page_overscroll", true);
        // all apps overscroll
        boolean allApsOverscroll = prefs.getBoolean("allapps.page_overscroll", true);

        params.put(EVENT_USER_SCREEN_TRANSITION_PARAM_HOMESCREEN, workspaceTransition.toString());
        params.put(EVENT_USER_SCREEN_TRANSITION_PARAM_HOMESCREEN_END, workspaceOverscroll ? PARAM_ON : PARAM_OFF);
        params.put(EVENT_USER_SCREEN_TRANSITION_PARAM_APPSCREEN, allAppsTransition.toString());
        params.put(EVENT_USER_SCREEN_TRANSITION_PARAM_APPSCREEN_END, allApsOverscroll ? PARAM_ON : PARAM_OFF);

        AppEventTracker.logEvent(context, EVENT_USER_SCREEN_TRANSITION, params);
    }

    /**
     * Sends the four smart manager popup switches in one event as ON or OFF. Each preference
     * defaults to true, so a key never written reports ON. The batterycharger.notification
     * preference fills the battery manager popup parameter, and
     * batterycharger.connect.notification fills the battery charger popup parameter.
     */
    public static void reportSmartManagerSetting(Context context) {
        final HashMap<String, String> params = new HashMap<String, String>();

        final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);

        boolean batteryAlarmEnabled = prefs.getBoolean("batterycharger.notification", true);
        boolean batteryChargeEnabled = prefs.getBoolean("batterycharger.connect.notification", true);
        boolean earphoneManagerEnabled = prefs.getBoolean("earphone.notification", true);
        boolean notificationManagerEnabled = prefs.getBoolean("weekly.notification", true);

        params.put(EVENT_SETTING_SMART_MANAGER_MENU_CLICK_PARAM_BATTERY_MANAGER_POPUP,
                batteryAlarmEnabled ? PARAM_ON : PARAM_OFF);
        params.put(EVENT_SETTING_SMART_MANAGER_MENU_CLICK_PARAM_BATTERY_CHARGER_POPUP,
                batteryChargeEnabled ? PARAM_ON : PARAM_OFF);
        params.put(EVENT_SETTING_SMART_MANAGER_MENU_CLICK_PARAM_EARPHONE_MAANGER_POPUP,
                earphoneManagerEnabled ? PARAM_ON : PARAM_OFF);
        params.put(EVENT_SETTING_SMART_MANAGER_MENU_CLICK_PARAM_NOTIFICATION_MANAGER_POPUP,
                notificationManagerEnabled ? PARAM_ON : PARAM_OFF);

        AppEventTracker.logEvent(context, EVENT_SETTING_SMART_MANAGER_MENU_CLICK, params);
    }

    public static void reportSmartVoiceSetting(Context context) {
        final HashMap<String, String> params = new HashMap<String, String>();

        final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);

        boolean smartVoiceHomeKeyEnabled = true;

        // On API levels below 23 the launcher's own preference decides. From 23 on, the value is
        // whether this package is the selected voice interaction service, and the preference is
        // not read.
        if (Build.VERSION.SDK_INT < 23) {
            smartVoiceHomeKeyEnabled = prefs.getBoolean("smartvoice.homebutton.execution", true);
        } else {
            smartVoiceHomeKeyEnabled = isVoiceInteractionServiceSelf(context);
        }

        params.put(EVENT_SETTINGS_SMARTVOICE_MENUCLICK_PARAM_HOMEBUTTON,
                smartVoiceHomeKeyEnabled ? PARAM_ON : PARAM_OFF);

        AppEventTracker.logEvent(context, EVENT_SETTINGS_SMARTVOICE_MENUCLICK, params);
    }


    /**
     * Returns true only when the component in the secure setting voice_interaction_service belongs
     * to this package. If that setting does not parse as a component, the assistant setting is
     * checked instead. When voice_interaction_service is absent, the assistant setting is not read
     * and the result is false; a null context also gives false.
     */
    private static boolean isVoiceInteractionServiceSelf(Context context) {
        if (context != null) {
            String serviceName = Settings.Secure.getString(context.getContentResolver(),
                    "voice_interaction_service" );
            if (serviceName != null) {
                ComponentName cn = ComponentName.unflattenFromString(serviceName);
                if (cn == null) {
                    serviceName = Settings.Secure.getString(context.getContentResolver(),
                            "assistant");
                    if (serviceName != null) {
                        cn = ComponentName.unflattenFromString(serviceName);
                    }
                }
                if (cn != null && cn.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports the DIY launcher bar contents only when the stored bar type is 10. Any other type
     * sends nothing, including an unset key, which reads as -1.
     */
    public static void reportLauncherBarDIY(Context context) {
        final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);

        // 10 is the custom (DIY) launcher bar type
        if (prefs.getInt("workspace.snow_widget_type", -1) != 10) {
            return;
        }

        boolean isDayOn = prefs.getBoolean("workspace.snow_widget_type_custom_day", false);
        boolean isTimeOn = prefs.getBoolean("workspace.snow_widget_type_custom_time", false);
        // An empty string means no items were saved, and the event then carries only DAY and TIME.
        String DiyIds = prefs.getString("workspace.snow_widget_type_custom_items", "");

        try {
            final HashMap<String, String> params = new HashMap<String, String>();

            if (isDayOn) {
                params.put("DAY", PARAM_ON);
            } else {
                params.put("DAY", PARAM_OFF);
            }

            if (isTimeOn) {
                params.put("TIME", PARAM_ON);
            } else {
                params.put("TIME", PARAM_OFF);
            }

            // Items are stored as "id,enabled" pairs joined by ':'
            if (!"".equals(DiyIds)) {
                // Example: "a,true:b,false" splits into "a,true" and "b,false", giving a=ON and
                // b=OFF beside DAY and TIME. The item id itself becomes the parameter key, so a
                // repeated id keeps only its last state.
                String[] separated = DiyIds.split(":");
                if (separated != null) {
                    for (int i = 0, len = separated.length; i < len; i++) {
                        String[] items = separated[i].split(",");
                        // A piece without a comma has no items[1] and throws; the catch around
                        // this block then drops the whole event, DAY and TIME included.
                        // parseBoolean gives false for anything other than a case-insensitive
                        // "true", so an unexpected value reports OFF.
                        boolean isOn = Boolean.parseBoolean(items[1]);

                        if (isOn) {
                            params.put(items[0], PARAM_ON);
                        } else {
                            params.put(items[0], PARAM_OFF);
                        }
                    }
                }
            }

            AppEventTracker.logEvent(context, EVENT_LAUNCHER_BAR_DIY_FUNCTION, params);
        } catch (Exception e) {

        }
    }

    /**
     * Sends a separate event for each permission string that CompatibilitySupport.checkPermissions
     * returns for Launcher.PERMISSION_LIST, with that string under the permission key. A null
     * result or an empty array sends nothing.
     */
    public static void reportPermissionCheck(Context context) {
        String[] result = CompatibilitySupport.checkPermissions(context, Launcher.PERMISSION_LIST);

        if (result != null) {
            for (String message: result) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(AppEventTracker.EVENT_NOT_GRANTED_PERMISSION_PARAM, message);
                AppEventTracker.logEvent(context, AppEventTracker.EVENT_NOT_GRANTED_PERMISSION, params);
            }
        }
    }

    public static void reportCurrentPermissionCheck(Context context) {
        PermissionType.sendFlurryEvent(context);
    }

    /**
     * Returns the appWidgetId of each favorites row of item type 58, reading launcher.db directly
     * in read-only mode rather than through the content provider. On an SQLiteException, such as a
     * database that cannot be opened, the list comes back empty or holds the rows read before the
     * failure. The database is closed whenever it was opened.
     */
    public static ArrayList<Integer> getBatteryWidgetIds(Context context) {
        String dbPath = context.getDatabasePath("launcher.db").getPath();
        SQLiteDatabase db = null;
        ArrayList<Integer> appWidgetIds = new ArrayList<Integer>();

        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            // 58 is the battery widget item type
            Cursor cursor = db.query("favorites",
                    new String[]{FavoritesColumn.APP_WIDGET_ID.getFieldName()},
                    "itemType=?",
                    new String[]{String.valueOf(58)},
                    null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    appWidgetIds.add(cursor.getInt(0));
                }

                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return appWidgetIds;
    }

    /**
     * Sends one EVENT_USER_BATTERY_STYLE event per battery widget with its theme style name, using
     * theme1 when the widget has no stored style. The same map is reused with its single key
     * overwritten, so each event carries only the current widget's style.
     */
    private static void reportBatteryWidgetStyles(Launcher launcher) {
        HashMap<String, String> params = new HashMap<String, String>();
        ArrayList<Integer> appWidgetIds = getBatteryWidgetIds(launcher);

        for (Integer appWidgetId : appWidgetIds) {
            String type = LauncherHomeWidgetConfigureActivity.getThemeStyleName(launcher, appWidgetId);
            if (type == null) {
                type = "theme1";
            }

            params.put(EVENT_BATTERY_WIDGET_STYLE_NUM, type);
            AppEventTracker.logEvent(launcher, EVENT_USER_BATTERY_STYLE, params);
        }
    }

    /**
     * Sends search widget settings in two phases. The first is one event carrying a switched-on
     * category. The second is one event per search widget row in favorites, carrying its style
     * number.
     */
    private static void reportSearchWidgetSettings(final Launcher launcher) {
        Cursor cursor = null;
        ItemType[] etcTypes = new ItemType[] {
                ItemType.ETC_11ST,
                ItemType.ETC_COUPANG,
                ItemType.ETC_DAUMMAP,
                ItemType.ETC_GMARKET,
                ItemType.ETC_INTERNET_DAUM,
                ItemType.ETC_INTERNET_GOOGLE,
                ItemType.ETC_INTERNET_NATE,
                ItemType.ETC_INTERNET_NAVER,
                ItemType.ETC_MELON,
                ItemType.ETC_NAVERMAP,
                ItemType.ETC_PLAYSTORE,
                ItemType.ETC_TMAP_ETC,
                ItemType.ETC_TMON,
                ItemType.ETC_TSTORE,
                ItemType.ETC_WEMAKE,
                ItemType.ETC_YOUTUBE,
                ItemType.ETC_MNET,
                ItemType.ETC_BUGS,
                ItemType.ETC_TVING,
                ItemType.ETC_AFREECA,
                ItemType.ETC_SYRUP,
                ItemType.ETC_T114,
                ItemType.ETC_SYRUPTABLE,
                ItemType.ETC_OKCASHBAG,
                ItemType.ETC_GIFTICON,
                ItemType.ETC_INSTAGRAM,
                ItemType.ETC_AMAZON,
                ItemType.ETC_EBAY,
                ItemType.ETC_YAHOO,
                ItemType.ETC_BING,
                ItemType.ETC_WIKIPEDIA,
                ItemType.ETC_TOKOPEDIA,
                ItemType.ETC_ELEVENIA,
                ItemType.ETC_LAZADA,
                ItemType.ETC_BAIDU,
                ItemType.ETC_HAOSOU,
                ItemType.ETC_360,
                ItemType.ETC_BAIDU_APPSTORE,
                ItemType.ETC_YINGYONGBAO,
                ItemType.ETC_BAIDU_MAP,
                ItemType.ETC_1688,
                ItemType.ETC_TAOBAO,
                ItemType.ETC_YOUKU
        };

        HashMap<String, String> params = new HashMap<String, String>();
        SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(launcher);
        // Every switched-on type writes the same key, so the map keeps only the last enabled type
        // in array order. With none enabled, the event is sent bare.
        for (ItemType itemType : etcTypes) {
            if (prefs.getBoolean("searchwidget.type.onoff." + itemType, false)) {
                params.put("Search Category OnOff", itemType.toString());
            }
        }

        AppEventTracker.logEvent(launcher, AppEventTracker.EVENT_SEARCHWIDGET_SETTING, params);
        String styleNo = null;
        try {
            // 60 is the search widget item type
            cursor = launcher.getContentResolver().query(
                    FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
                    new String[] {"" + FavoritesColumn.APP_WIDGET_ID.getFieldName()},
                    FavoritesColumn.ITEM_TYPE.getFieldName() + "=?",
                    new String[]{"60"},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    HashMap<String, String> tempParams = new HashMap<String, String>();
                    do {
                        tempParams.clear();
                        // The column index is looked up by name on each row, although the query
                        // asked for that single column.
                        int searchWidgetId = cursor.getInt(cursor.getColumnIndex(FavoritesColumn.APP_WIDGET_ID.getFieldName()));
                        String styleName = LauncherHomeWidgetConfigureActivity.getThemeStyleName(launcher, searchWidgetId);
                        if (null == styleName) {
                            styleName = SearchWidget.getDefaultStyle();
                        }
                        // Style names map to numbers with type2 and type1 swapped: type2 sends "1"
                        // and type1 sends "2", while type3 and type4 keep their digit. Any other
                        // name leaves styleNo unchanged from the previous widget, or null for the
                        // first one.
                        if ("type2".equals(styleName)) {
                            styleNo = "1";
                        } else if ("type1".equals(styleName)) {
                            styleNo = "2";
                        } else if ("type3".equals(styleName)) {
                            styleNo = "3";
                        } else if ("type4".equals(styleName)) {
                            styleNo = "4";
                        }
                        // params still holds the category entry from the first phase, so each
                        // per-widget event repeats it alongside Search Widget Type.
                        params.put("Search Widget Type", styleNo);
                        AppEventTracker.logEvent(launcher, AppEventTracker.EVENT_SEARCHWIDGET_SETTING, params);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Sends one event with an on/off value per gesture. The integers passed to getGestureState are
     * gesture type ids and are not in parameter order: the two-finger double tap uses 5, while the
     * two-finger swipes use 3 and 4.
     */
    private static void reportGestures(Launcher launcher) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_SWIPE_UP, getGestureState(launcher, 0));
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_SWIPE_DOWN, getGestureState(launcher, 1));
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_DOUBLE_TAP, getGestureState(launcher, 2));
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_2FINGER_DOUBLE_TAP, getGestureState(launcher, 5));
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_2FINGER_SWIPE_UP, getGestureState(launcher, 3));
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_2FINGER_SWIPE_DOWN, getGestureState(launcher, 4));
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_3FINGER_DOUBLE_TAP, getGestureState(launcher, 6));
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_DEVICE_SHAKING, getGestureState(launcher, 7));
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_GESTURE_DEVICE_SCREEN_ORIENTATION, getGestureState(launcher, 8));
        AppEventTracker.logEvent(launcher, AppEventTracker.EVENT_USER_GESTURE, params);
    }

    /**
     * Sends one EVENT_USER_GESTURE_ACTION event for each gesture that has an action, going through
     * actions in GESTURE_ACTION_LIST order. Example: if countGestureActions finds action 2 on two
     * gestures and action 8 on one, this sends SHOW_ALLAPPS twice and APP_EXECUTION once. Action
     * values missing from GESTURE_ACTION_LIST are never looked up, so they are never sent.
     */
    private static void reportGestureActions(final Launcher launcher) {
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<Integer, Integer> counts = countGestureActions(launcher);

        for (Integer action : Gestures.GestureActions.GESTURE_ACTION_LIST) {
            Integer count = counts.get(action);
            if (count != null) {
               // Repeats the send count times, because each event stands for one gesture rather
               // than one distinct action.
               for (int i=0;i<count;i++){
                    String value = null;
                    // The numeric action id picks the reported string. The map is reused with one
                    // key, so each event carries only the current value.
                    if (action == 0) {
                        value = EVENT_PARAM_GESTURE_ACTION_NOT_SELECT;
                    } else if (action == 1) {
                        value = EVENT_PARAM_GESTURE_ACTION_SWITCHER_OPEN;
                    } else if (action == 2) {
                        value = EVENT_PARAM_GESTURE_ACTION_SHOW_ALLAPPS;
                    } else if (action == 3) {
                        value = EVENT_PARAM_GESTURE_ACTION_HIDDEN_DOCK_OPEN;
                    } else if (action == 4) {
                        value = EVENT_PARAM_GESTURE_ACTION_THEME_SETTING;
                    } else if (action == 5) {
                        value = EVENT_PARAM_GESTURE_ACTION_LAUNCHER_SETTING;
                    } else if (action == 6) {
                        value = EVENT_PARAM_GESTURE_ACTION_STATUSBAR_SHOW_HIDE;
                    } else if (action == 7) {
                        value = EVENT_PARAM_GESTURE_ACTION_HIDDEN_DOCK_SHOW_HIDE;
                    } else if (action == 8) {
                        value = EVENT_PARAM_GESTURE_ACTION_APP_EXECUTION;
                    } else if (action == 9) {
                        value = EVENT_PARAM_GESTURE_ACTION_SHORTCUT_EXECUTION;
                    } else if (action == 10) {
                        value = EVENT_PARAM_GESTURE_ACTION_SHOW_NOTIFICATION;
                    } else if (action == 11) {
                        value = EVENT_PARAM_GESTURE_ACTION_SHOW_ALLAPPS;
                    } else if (action == 12) {
                        value = EVENT_PARAM_GESTURE_ACTION_SHOW_RECENT_APP;
                    } else if (action == 13) {
                        value = EVENT_PARAM_GESTURE_ACTION_SHOW_ALLKILLSEARCH;
                    } else if (action == 14) {
                        value = EVENT_PARAM_GESTURE_ACTION_STATUSBAR_SHOW;
                    } else if (action == 15) {
                        value = EVENT_PARAM_GESTURE_ACTION_STATUSBAR_HIDE;
                    } else if (action == 16) {
                        value = EVENT_PARAM_GESTURE_ACTION_MEMORY_CLEAN;
                    } else if (action == 17) {
                        value = EVENT_PARAM_GESTURE_ACTION_SYRUP_CARD_EXECUTION;
                    } else if (action == 18) {
                        value = EVENT_PARAM_GESTURE_ACTION_EXECUTE_CALL;
                    } else if (action == 19) {
                        value = EVENT_PARAM_GESTURE_ACTION_EXECUTE_MESSAGE;
                    } else if (action == 20) {
                        value = EVENT_PARAM_GESTURE_ACTION_RECENT_CALL;
                    } else if (action == 21) {
                        value = EVENT_PARAM_GESTURE_ACTION_VOICE_SEARCH;
                    } else if (action == 22) {
                        value = EVENT_PARAM_GESTURE_ACTION_CARD_HOME;
                    } else if (action == 23) {
                        value = EVENT_PARAM_GESTURE_ACTION_CARD_GO_TO;
                    } else if (action == 24) {
                        value = EVENT_PARAM_GESTURE_ACTION_SHOW_HOME_MENU;
                    } else if (action == 25) {
                        value = EVENT_PARAM_GESTURE_ACTION_SHOW_HIDE_WORKSPACE;
                    } else if (action == 26) {
                        value = EVENT_PARAM_GESTURE_ACTION_SCREEN_OFF;
                    } else if (action == 27) {
                        value = EVENT_PARAM_GESTURE_ACTION_SMARTVOICE;
                    } else if (action == 28) {
                        value = EVENT_PARAM_GESTURE_ACTION_CAMERA;
                    } else if (action == 29) {
                        value = EVENT_PARAM_GESTURE_ACTION_SMARTPAGE_GO_TO;
                    }
                    params.put(EVENT_USER_GESTURE_ACTION, value);
                    AppEventTracker.logEvent(launcher, AppEventTracker.EVENT_USER_GESTURE_ACTION, params);
                }
            }
        }
    }

    /**
     * Reads the badge switches from static fields on Launcher rather than from preferences. It
     * reports whatever those fields hold at the time of the call, using lower-case on/off values.
     */
    private static void reportBadges(Launcher launcher) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_CALL, Launcher.sPhoneBadgeEnabled ? "on" : "off");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_MESSAGE, Launcher.sMessageBadgeEnabled ? "on" : "off");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_KAKAOTALK, Launcher.sKakaoBadgeEnabled ? "on" : "off");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_FACEBOOK, Launcher.sFacebookBadgeEnabled ? "on" : "off");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_WHATSAPP, Launcher.sWhatsAppBadgeEnabled ? "on" : "off");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_GMAIL, Launcher.sGmailBadgeEnabled ? "on" : "off");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_TSTORE, Launcher.sTstoreBadgeEnabled ? "on" : "off");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_EMAIL, Launcher.sEmailBadgeEnabled ? "on" : "off");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_BADGE_OTHERS, Launcher.sOthersBadgeEnabled ? "on" : "off");
        AppEventTracker.logEvent(launcher, AppEventTracker.EVENT_USER_BADGE, params);
    }

    /**
     * Collects mixed usage facts into one User case event: whether any search widget row exists,
     * the autofolder and recent folder switches, the store type, the battery widget count and the
     * automatic DIY wallpaper state.
     */
    private static void reportUserCase(Launcher launcher) {
        HashMap<String, String> params = new HashMap<String, String>();
        final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(launcher);
        boolean hasSearchWidget = false;
        Cursor cursor = null;
        try {
            cursor = launcher.getContentResolver().query(
                    FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
                    new String[] {"" + FavoritesColumn.ID.getFieldName()},
                    FavoritesColumn.ITEM_TYPE.getFieldName() + "=?",
                    new String[]{"60"},
                    null);
            // Only the row count matters here. Any favorites row of item type 60, in any
            // container, counts as the search widget being used.
            if ((null != cursor) && (cursor.getCount() > 0)) {
                hasSearchWidget = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_SEARCHWIDGET, hasSearchWidget ? "used" : "unused");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_AUTOFOLDER, prefs.getBoolean("allapps.folder.auto", false) ? "on" : "off");

        // Only a store type id of 1 gives the first of the two market names; every other id gives
        // the second.
        String market = LauncherApplication.getAppStoreTypeId() == 1 ? "TStore" : "Google";
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_MARKET, market);
        String recentfolder = prefs.getBoolean("allapps.recentfolder.enabled", true) ? "on" : "off";
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_RECENTFOLDER, recentfolder);
        // Counts battery widgets by opening launcher.db through getBatteryWidgetIds. A failed read
        // counts as 0, or as the number of rows read before the failure.
        params.put(EVENT_BATTERY_WIDGET_CREATE_COUNT, Integer.toString(getBatteryWidgetIds(launcher).size()));
        // Auto is on only when the theme manager's wallpaper URI is the literal auto and the
        // resource manager's auto flag is set; either one alone reports off.
        boolean isAutoOn = "auto".equals(LauncherApp.getInstance().getResourceManager().getThemeManager().getWallpaperUri())
                && LauncherApp.getInstance().getResourceManager().isWallpaperAutoEnabled();
        params.put(EVENT_USER_DIY_AUTO, isAutoOn ? "on" : "off");

        AppEventTracker.logEvent(launcher, AppEventTracker.EVENT_USER_CASE, params);
    }

    /**
     * Sends the core user settings to Flurry and then the same map to HomeEventLogger. It then
     * sends the home screen and app screen transition state to EventTracker as four separate
     * events.
     */
    private static void reportUserSettings(Launcher launcher) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_HOMESCREEN_COUNT, String.valueOf(Launcher.getHomeScreenCount()));
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_DOCK_COUNT, String.valueOf(launcher.getHotseat().getHotSeatCount()));
        // getEnglishLauncherBarLabel turns the bar type into a US English name, or into a
        // generated label for a type with no table entry.
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_LAUNCHERBAR, getEnglishLauncherBarLabel(launcher, launcher.getSnowWidgetType()));

        ThemeInfo theme = LauncherApp.getInstance().getResourceManager().getThemeManager().getAppliedTheme();
        // Theme and icon pack are reported by the English app label of their package, or as none
        // when nothing is applied or the package name is null.
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_THEME,
                (theme != null && theme.packageName != null) ? getEnglishAppLabel(launcher, theme.packageName) : "none");

        ThemeInfo iconPack = LauncherApp.getInstance().getResourceManager().getThemeManager().getAppliedIconPack();
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_ICONPACK,
                (iconPack != null && iconPack.packageName != null) ? getEnglishAppLabel(launcher, iconPack.packageName) : "none");

        final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(launcher);
        // The push preference defaults to false, so an unset key reports disabled.
        boolean push = prefs.getBoolean("push.enabled", false);
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_PUSH_ENABLED, push ? "enabled" : "disabled");
        params.put(EVENT_USER_SETTINGS_STATUS_PARAM_SCREENLOCK, prefs.getBoolean("home.locked", false) ? "on" : "off");
        // Uses the literal key "home app title", the same text as
        // EVENT_USER_SETTINGS_STATUS_PARAM_HOMMEAPPTITLE. It reports on when app names are hidden,
        // the reverse of the App name value in reportHomeEditSettings.
        params.put("home app title", prefs.getBoolean("home.hide.appnames", false) ? "on" : "off");

        // The card UI value is whatever string CardUiSettings returns, passed through unchanged.
        String cardUiSetting = CardUiSettings.getCardUiSetting(launcher);
        params.put(EVENT_CARDUI_ENABLED_STATUS, cardUiSetting);

        AppEventTracker.logEvent(launcher, AppEventTracker.EVENT_USER_SETTINGS_STATUS, params);

        // HomeEventLogger receives the same map after Flurry, so it gets exactly the same keys and
        // values.
        HomeEventLogger.logEvent(launcher, "User_settings", params);

        int workspaceTransitionEffectInt = prefs.getInt("workspace.transition_effect", Gestures.Settings2.DEFAULT_WORKSPACE_TRANSITION_EFFECT.getValue());
        Gestures.Settings2.TransitionEffect workspaceTransition = Gestures.Settings2.TransitionEffect.getTransitionEffect(workspaceTransitionEffectInt);
        String transitionEffect = transitionEffectLabel(workspaceTransition);
        // The overscroll value sent next uses the same key as the effect, as the literal "end
        // effect on" or "end effect off". EventTracker therefore gets two events per screen.
        EventTracker.sendEvent(launcher, EVENT_USER_SETTINGS_STATUS_PARAM_HOME_TRANSITION, transitionEffect);
        final boolean ws_over_scroll = prefs.getBoolean("workspace.page_overscroll", true);
        String wsOverScroll = ws_over_scroll ? "end effect on" : "end effect off";
        EventTracker.sendEvent(launcher, EVENT_USER_SETTINGS_STATUS_PARAM_HOME_TRANSITION, wsOverScroll);

        int allAppsTransitionEffectInt = prefs.getInt("allapps.transition_effect", Gestures.Settings2.DEFAULT_ALLAPPS_TRANSITION_EFFECT.getValue());
        Gestures.Settings2.TransitionEffect allappsTransition = Gestures.Settings2.TransitionEffect.getTransitionEffect(allAppsTransitionEffectInt);
        transitionEffect = transitionEffectLabel(allappsTransition);
        EventTracker.sendEvent(launcher, EVENT_USER_SETTINGS_STATUS_PARAM_APPS_TRANSITION, transitionEffect);
        final boolean allapps_over_scroll = prefs.getBoolean("allapps.page_overscroll", true);
        String allappsOverScroll = allapps_over_scroll ? "end effect on" : "end effect off";
        EventTracker.sendEvent(launcher, EVENT_USER_SETTINGS_STATUS_PARAM_APPS_TRANSITION, allappsOverScroll);

    }

    private static String transitionEffectLabel(Gestures.Settings2.TransitionEffect effect) {
        switch(effect) {
            default:
                return null;
        }
    }

    /**
     * Returns on when the gesture type has a preference key and its stored action is non-zero; an
     * unset key uses the type's default action. A type with no key, or action 0, gives off.
     */
    private static String getGestureState(Launcher launcher, int gesture) {
        String stateValue = "off";
        final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(launcher);
        String gesturePrefKey = Gestures.getGesturePreferenceKeyByType(gesture);
        int defaultValue = Gestures.getGesturePreferenceDefaultByType(gesture);

        if ((null != gesturePrefKey) && (0 != prefs.getInt(gesturePrefKey, defaultValue))) {
            stateValue = "on";
        }
        return stateValue;
    }

    /**
     * Counts how many gestures in GESTURE_USER_ACTION_LIST are set to each action value, keyed by
     * that value. Example: three gestures storing 2, 2 and 8 give {2=2, 8=1}. A gesture whose type
     * has no preference key is skipped and not counted.
     */
    private static HashMap<Integer, Integer> countGestureActions(Launcher launcher) {
        HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();

        for (Integer id : Gestures.GestureIds.GESTURE_USER_ACTION_LIST) {
            final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(launcher);
            String gesturePrefKey = Gestures.getGesturePreferenceKeyByType(id);
            int defaultValue = Gestures.getGesturePreferenceDefaultByType(id);
            if (null != gesturePrefKey) {
                int pref = prefs.getInt(gesturePrefKey, defaultValue);
                Integer count = counts.get(pref);

                if (null == count) {
                    count = 0;
                }

                counts.put(pref, count + 1);
            }
        }

        return counts;
    }

    /**
     * Looks up the bar type in launcherBarNameResIds, with 0 as the missing value, and reads that
     * string from this app's resources in US English. A type with no entry, or any failure while
     * loading, returns a generated label such as "LauncherbarType 10".
     */
    private static String getEnglishLauncherBarLabel(Context context, int launcherBarType) {
        Locale origLocale = null;
        int res = launcherBarNameResIds.get(launcherBarType, 0);

        if (res != 0) {
            Resources resources = null;

            try {
                // Takes this app's Resources from the package manager, and the locale switch is
                // applied to that object. The finally block restores it.
                resources = context.getPackageManager().getResourcesForApplication(context.getPackageName());
                origLocale = switchLocale(resources, Locale.US);

                if (res != 0) {
                    return resources.getString(res);
                }
            } catch (Exception e) {
                LauncherLog.e("AppEventTracker", "getEnglishLauncherBarTypeLabel() failed", e);
            } finally {
                if (resources != null && origLocale != null) {
                    switchLocale(resources, origLocale);
                }
            }
        }

        return "LauncherbarType " + String.valueOf(launcherBarType);
    }

    /**
     * Reads the shortcuts, app widgets and launcher widgets in launcher.db inside a Runnable given
     * to LauncherModel.runHelper. Each finished list is posted to the Handler created here, where
     * the matching report method sends the events. The three posts are made in order, so the
     * reports run in that order on the Handler's thread. An SQLiteException skips every post not
     * yet made.
     */
    private static void reportFavorites(final Context context) {
        String dbPath = context.getDatabasePath("launcher.db").getPath();

        final String path = dbPath;
        // new Handler() binds to the calling thread's Looper and throws on a thread that has none.
        // This method must therefore be called from a Looper thread, and the reports later run
        // there.
        final Handler handler = new Handler();

        LauncherModel.runHelper(new Runnable() {

            @Override
            public void run() {
                SQLiteDatabase db = null;
                long t = SystemClock.uptimeMillis();

                try {
                    db = SQLiteDatabase.openDatabase(path, null,
                            SQLiteDatabase.OPEN_READONLY);

                    // Shortcuts on the desktop, the hotseat and in their folders
                    final ArrayList<String> favoriteShortcuts = new ArrayList<String>();
                    Cursor cursor = null;
                    ArrayList<Integer> containers = new ArrayList<Integer>();

                    // First collects the ids of item type 2 rows that sit directly in container
                    // -100 or -101. Those ids are then used as container values, which picks up
                    // the shortcuts stored inside them.
                    cursor = db.query("favorites", new String[] {
                            FavoritesColumn.ID.getFieldName() },
                            "(container=? or container=?) and itemType=?",
                            new String[] {
                                String.valueOf(-100),
                                String.valueOf(-101),
                                String.valueOf(2) },
                            null, null, null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            containers.add(cursor.getInt(0));
                        }

                        cursor.close();
                    }

                    // The collected ids come first and the two top-level containers are appended,
                    // so each container in this list is queried exactly once.
                    ArrayList<Integer> allContainers = new ArrayList<Integer>();
                    allContainers.addAll(containers);
                    allContainers.add(-100);
                    allContainers.add(-101);

                    // Each query asks for item type 0 rows and adds their stored intent strings,
                    // which reportFavoriteShortcuts later parses with Intent.parseUri.
                    for (int folder : allContainers) {
                        cursor = db.query("favorites", new String[] {
                                FavoritesColumn.INTENT.getFieldName() },
                                "container=? and itemType=?", new String[] {
                                        String.valueOf(folder),
                                        String.valueOf(0) },
                                null, null, null);

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                favoriteShortcuts.add(cursor.getString(0));
                            }

                            cursor.close();
                        }
                    }

                    // The list is complete before it is posted, and nothing here touches it again,
                    // so the Handler's thread reads a finished list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reportFavoriteShortcuts(context, favoriteShortcuts);
                        }
                    });

                    // Widgets
                    Cursor newWidgetsCursor;
                    final ArrayList<ComponentName> favoriteWidgets = new ArrayList<ComponentName>();

                    // App widgets are taken only from container -100 with item type 4. Each
                    // appWidgetId is turned into its provider component through AppWidgetManager.
                    newWidgetsCursor = db.query("favorites",
                            new String[]{FavoritesColumn.APP_WIDGET_ID.getFieldName()},
                            "container=? and itemType=?",
                            new String[]{
                                    String.valueOf(-100),
                                    String.valueOf(4)
                            },
                            null, null, null);

                    if (newWidgetsCursor != null) {
                        final AppWidgetManager appWidgetManager =
                                AppWidgetManager.getInstance(context);

                        while (newWidgetsCursor.moveToNext()) {
                            final int appWidgetId = newWidgetsCursor.getInt(0);
                            // getAppWidgetInfo returns null for an id that is no longer bound, and
                            // such widgets are left out of the list.
                            AppWidgetProviderInfo pInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

                            if (pInfo != null) {
                                favoriteWidgets.add(pInfo.provider);
                            }
                        }

                        newWidgetsCursor.close();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reportFavoriteAppWidgets(context, favoriteWidgets);
                        }
                    });


                    // Home Widgets
                    Cursor homeWidgetsCursor = null;
                    final ArrayList<Integer> favoriteHomeWidgets = new ArrayList<Integer>();

                    // Launcher widgets are the rows in container -100 with an item type from 50 to
                    // 65 inclusive. The item type itself is collected, so a type used on several
                    // rows appears that many times.
                    homeWidgetsCursor = db.query("favorites",
                            new String[]{FavoritesColumn.ITEM_TYPE.getFieldName()},
                            "container=? and itemType>=? and itemType<=?",
                            new String[]{
                                    String.valueOf(-100),
                                    String.valueOf(50),
                                    String.valueOf(65)
                            },
                            null, null, null);

                    if (homeWidgetsCursor != null) {
                        while (homeWidgetsCursor.moveToNext()) {
                            favoriteHomeWidgets.add(homeWidgetsCursor.getInt(0));
                        }

                        homeWidgetsCursor.close();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reportFavoriteLauncherWidgets(context, favoriteHomeWidgets);
                        }
                    });
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                } finally {
                    if (null != db) {
                        try {
                            db.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                t = SystemClock.uptimeMillis();
            }
        });
    }

    /**
     * Sends one EVENT_FAVORITES_SHORCUTS event per stored intent string, with the activity's
     * English label and, when the intent resolves, its package. The label also goes to
     * EventTracker before the Flurry event. If the URI does not parse, the error is logged and an
     * event with an empty map, so with no parameters, is still sent.
     */
    private static void reportFavoriteShortcuts(Context context, ArrayList<String> shortcutUris) {
        for (String uri : shortcutUris) {
            HashMap<String, String> params = new HashMap<String, String>();
            try {
                Intent intent = Intent.parseUri(uri, 0);
                // May be null when the intent resolves to nothing or no label text is found, and
                // that null is still put into params.
                String label = getActivityLabel(context, intent);
                EventTracker.sendEvent(context,  AppEventTracker.EVENT_FAVORITES_SHORCUTS, label);
                params.put(EVENT_PARAM_LABEL, label);
                PackageManager pm = context.getPackageManager();
                ResolveInfo info = pm.resolveActivity(intent, 0);

                if (info != null) {
                    params.put(EVENT_PARAM_PACKAGE, info.activityInfo.packageName);
                }
            } catch (URISyntaxException ex) {
                LauncherLog.e("AppEventTracker", "parse uri failed", ex);
            }

            AppEventTracker.logEvent(context, AppEventTracker.EVENT_FAVORITES_SHORCUTS, params);
        }

    }

    /**
     * Sends each launcher widget type to Flurry, EventTracker and HomeEventLogger with its English
     * label. A type present on several rows is sent once per row.
     */
    private static void reportFavoriteLauncherWidgets(Context context, ArrayList<Integer> favoriteHomeWidgets) {
        for (int type : favoriteHomeWidgets){
            HashMap<String, String> params = new HashMap<String, String>();
            String widgetLabel = getEnglishHomeWidgetLabel(context, type);
            params.put(EVENT_PARAM_LABEL, widgetLabel);
            AppEventTracker.logEvent(context, AppEventTracker.EVENT_FAVORITES_LAUNCHERWIDGETS, params);

            EventTracker.sendEvent(context,  AppEventTracker.EVENT_FAVORITES_LAUNCHERWIDGETS, widgetLabel);

            HomeEventLogger.logEvent(context, "Favorite_launcherwidgets", params);
        }

    }

    /**
     * Resolves a home widget item type to its US English name through homeWidgetNameResIds.
     * SparseIntArray.get returns 0 for an absent key, so type 64 yields "Home widget type 64",
     * while 51 yields the digital clock name string.
     */
    private static String getEnglishHomeWidgetLabel(Context context, int type) {
        Locale origLocale = null;
        Resources resources = null;

        try {
            resources = context.getPackageManager().getResourcesForApplication(context.getPackageName());
            origLocale = switchLocale(resources, Locale.US);
            int res = homeWidgetNameResIds.get(type);

            if (res != 0) {
                return resources.getString(res);
            }
        } catch (Exception e) {
            LauncherLog.e("AppEventTracker", "getEnglishHomeWidgetLabel() failed", e);
        } finally {
            if (resources != null && origLocale != null) {
                switchLocale(resources, origLocale);
            }
        }

        return "Home widget type " + String.valueOf(type);
    }

    /**
     * Sends one EVENT_FAVORITES_APPWIDGETS event per provider with its English label and package.
     * A provider placed twice is reported twice.
     */
    private static void reportFavoriteAppWidgets(Context context, ArrayList<ComponentName> providers) {
        for (ComponentName provider : providers) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(EVENT_PARAM_LABEL, getEnglishWidgetProviderLabel(context, provider));
            params.put(EVENT_PARAM_PACKAGE, provider.getPackageName());
            AppEventTracker.logEvent(context, AppEventTracker.EVENT_FAVORITES_APPWIDGETS, params);
        }
    }

    /**
     * Finds the provider's receiver in its package by class name and returns its label, or the
     * application label when the receiver has none, both in US English. When no receiver matches,
     * no label text is found, or any lookup throws, it returns the short flattened component name.
     */
    private static String getEnglishWidgetProviderLabel(Context context, ComponentName provider) {
        Locale origLocale = null;
        Resources resources = null;

        try {
            PackageManager pm = context.getPackageManager();
            resources = pm.getResourcesForApplication(provider.getPackageName());
            origLocale = switchLocale(resources, Locale.US);
            PackageInfo pi = pm.getPackageInfo(provider.getPackageName(), PackageManager.GET_RECEIVERS);

            // Only the receiver whose name equals the provider's class name is examined. An
            // unlabelled receiver falls through to the application label within the same match.
            for (ActivityInfo receiver : pi.receivers) {
                if (receiver.name.equals(provider.getClassName())) {
                    if (receiver.labelRes != 0) {
                        CharSequence label = resources.getText(receiver.labelRes);

                        if (null != label) {
                            return label.toString().trim();
                        }
                    }

                    if (pi.applicationInfo.labelRes != 0) {
                        CharSequence label = resources.getText(pi.applicationInfo.labelRes);

                        if (null != label) {
                            return label.toString().trim();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LauncherLog.e("AppEventTracker", "getEnglishWidgetProviderLabel() failed", e);
        } finally {
            if (resources != null && origLocale != null) {
                switchLocale(resources, origLocale);
            }
        }

        return provider.flattenToShortString();
    }

    /**
     * Logs a preload shortcut click only if the intent resolves to an activity. The label comes
     * from getActivityLabel and may be null, and the same map is then sent to HomeEventLogger.
     */
    public static void reportPreloadShortcutsClick(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);

        if (info != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(EVENT_PARAM_LABEL, getActivityLabel(context, intent));
            params.put(EVENT_PARAM_PACKAGE, info.activityInfo.packageName);
            AppEventTracker.logEvent(context, AppEventTracker.EVENT_PRELOAD_SHORTCUTS_CLICK, params);
            HomeEventLogger.logEvent(context, "Preload_Shortcuts_Click", params);
        }
    }

    /**
     * Sends the home edit settings as one event of text values. Grid and dock sizes fall back to
     * resource defaults when the preferences are unset.
     */
    public static void reportHomeEditSettings(Launcher launcher) {
        final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(launcher);
        HashMap<String, String> params = new HashMap<String, String>();

        // The grid is reported as columns x rows, for example 5x4 when cellcount_x is 5 and
        // cellcount_y is 4.
        params.put("Grid settings",
                prefs.getInt("workspace.cellcount_x",
                        launcher.getResources().getInteger(R.integer.config_workspaceDefaultCellCountX)) + "x"
                + prefs.getInt("workspace.cellcount_y",
                        launcher.getResources().getInteger(R.integer.config_workspaceDefaultCellCountY)));

        int iconSize = prefs.getInt("workspace.icon.size", 110);
        int[] iconSizes = PreferenceHomeIconSizeActivity.ICON_SIZES;
        // Falls back to the middle size when the stored size is not listed
        int index = iconSizes.length / 2;
        for (int i = 0; i < iconSizes.length; i++) {
            if (iconSize == iconSizes[i]) {
                index = i;
                break;
            }
        }
        // The value is the offset from the middle of ICON_SIZES. Example: with five sizes the
        // middle index is 2, so the fifth size reports 2, the first reports -2, and a stored size
        // not in the array reports 0. With an even count the centre is the upper middle, so four
        // sizes give offsets -2 to 1.
        params.put("Icon size", String.valueOf(index - iconSizes.length / 2));

        // App name reports on when names are shown, the reverse of the home app title value in
        // reportUserSettings.
        params.put("App name", !prefs.getBoolean("home.hide.appnames", false) ? "on" : "off");
        params.put("Lock screen", prefs.getBoolean("home.locked", false) ? "on" : "off");
        params.put("Number of apps on dock",
                "" + prefs.getInt("hotseat.cellcount_x",
                        launcher.getResources().getInteger(R.integer.hotseat_cell_count)));
        params.put("Dock", prefs.getBoolean("hotseat.enabled", true) ? "on" : "off");
        // Status bar reports on when the stored statusbar.invisible flag is true, and a missing
        // key counts as true.
        params.put("Status bar", prefs.getBoolean("statusbar.invisible", true) ? "on" : "off");
        // Launcher bar is off only when the stored bar type is Integer.MAX_VALUE, the same key
        // that launcherBarNameResIds maps to the not-used label. A missing key reads as 5 and so
        // reports on.
        params.put("Launcher bar",
                prefs.getInt("workspace.snow_widget_type", 5) != Integer.MAX_VALUE ? "on" : "off");

        AppEventTracker.logEvent(launcher, AppEventTracker.EVENT_HOME_EDIT_SETTINGS, params);
    }

    /**
     * Upper-case switch values used by the screen transition, smart manager, smart voice and DIY
     * launcher bar reports. Other reports write lower-case on/off literals.
     */
    public static final String PARAM_OFF = "OFF";
    public static final String PARAM_ON = "ON";

    /**
     * Values sent under the User Gesture Action key; reportGestureActions picks one by the numeric
     * action id.
     */
    public static final String EVENT_PARAM_GESTURE_ACTION_INVALID = "INVALID";
    public static final String EVENT_PARAM_GESTURE_ACTION_NOT_SELECT = "NOT_SELECT";
    public static final String EVENT_PARAM_GESTURE_ACTION_SWITCHER_OPEN = "SWITCHER_OPEN";
    public static final String EVENT_PARAM_GESTURE_ACTION_SHOW_ALLAPPS = "SHOW_ALLAPPS";
    public static final String EVENT_PARAM_GESTURE_ACTION_HIDDEN_DOCK_OPEN = "HIDDEN_DOCK_OPEN";
    public static final String EVENT_PARAM_GESTURE_ACTION_THEME_SETTING = "THEME_SETTING";
    public static final String EVENT_PARAM_GESTURE_ACTION_LAUNCHER_SETTING = "LAUNCHER_SETTING";
    public static final String EVENT_PARAM_GESTURE_ACTION_STATUSBAR_SHOW_HIDE = "STATUSBAR_SHOW_HIDE";
    public static final String EVENT_PARAM_GESTURE_ACTION_HIDDEN_DOCK_SHOW_HIDE = "HIDDEN_DOCK_SHOW_HIDE";
    public static final String EVENT_PARAM_GESTURE_ACTION_APP_EXECUTION = "APP_EXECUTION";
    public static final String EVENT_PARAM_GESTURE_ACTION_SHORTCUT_EXECUTION = "SHORTCUT_EXECUTION";
    public static final String EVENT_PARAM_GESTURE_ACTION_SHOW_NOTIFICATION = "SHOW_NOTIFICATION";
    public static final String EVENT_PARAM_GESTURE_ACTION_SHOW_RECENT_APP = "SHOW_RECENT_APP";
    public static final String EVENT_PARAM_GESTURE_ACTION_SHOW_ALLKILLSEARCH = "SHOW_ALLKILLSEARCH";
    public static final String EVENT_PARAM_GESTURE_ACTION_STATUSBAR_SHOW = "STATUSBAR_SHOW";
    public static final String EVENT_PARAM_GESTURE_ACTION_STATUSBAR_HIDE = "STATUSBAR_HIDE";
    public static final String EVENT_PARAM_GESTURE_ACTION_MEMORY_CLEAN = "MEMORY_CLEAN";
    public static final String EVENT_PARAM_GESTURE_ACTION_SYRUP_CARD_EXECUTION = "SYRUP_CARD_EXECUTION";
    public static final String EVENT_PARAM_GESTURE_ACTION_EXECUTE_CALL = "EXECUTE_CALL";
    public static final String EVENT_PARAM_GESTURE_ACTION_EXECUTE_MESSAGE = "EXECUTE_MESSAGE";
    public static final String EVENT_PARAM_GESTURE_ACTION_RECENT_CALL = "RECENT_CALL";
    public static final String EVENT_PARAM_GESTURE_ACTION_VOICE_SEARCH = "VOICE_SEARCH";
    public static final String EVENT_PARAM_GESTURE_ACTION_CARD_HOME = "CARD_HOME";
    public static final String EVENT_PARAM_GESTURE_ACTION_CARD_GO_TO = "CARD_GO_TO";
    public static final String EVENT_PARAM_GESTURE_ACTION_SHOW_HOME_MENU = "SHOW_HOME_MENU";
    public static final String EVENT_PARAM_GESTURE_ACTION_SHOW_HIDE_WORKSPACE = "SHOW_HIDE_WORKSPACE";
    public static final String EVENT_PARAM_GESTURE_ACTION_SCREEN_OFF = "SCREEN_OFF";
    public static final String EVENT_PARAM_GESTURE_ACTION_SMARTVOICE = "SMART_VOICE";
    public static final String EVENT_PARAM_GESTURE_ACTION_CAMERA = "CAMERA";
    public static final String EVENT_PARAM_GESTURE_ACTION_SMARTPAGE_GO_TO = "SMARTPAGE_GO_TO";
    public static final String EVENT_PARAM_GESTURE_ACTION_SNOW_MENU_OPEN_CLOSE = "SNOW_MENU_OPEN_CLOSE";

    /**
     * Sends one autofolder event per category folder found in favorites, then one event for the
     * all apps sort type. The category events run only when CategoryDatabase reports categories
     * enabled.
     */
    private static void reportAllAppsSettings(Launcher launcher) {
        ArrayList<String> targetNames = new ArrayList<String>();

        if (CategoryDatabase.isCategoryEnabled(launcher)) {

            Cursor cursor = null;
            try {
                // 101 is the category item type
                cursor = launcher.getContentResolver().query(
                        FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
                        new String[] {"" + FavoritesColumn.TITLE },
                        FavoritesColumn.ITEM_TYPE + "=?",
                        new String[]{"101"},
                        null);

                // The title of every item type 101 row is collected as stored, with no container
                // filter.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        targetNames.add(cursor.getString(0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            // Skipped when no category rows exist or the query failed, so the loop over
            // CATEGORY_NAMES runs only when there is something to match.
            if (targetNames.size() > 0) {
                final int[] names = CategoryDatabase.CATEGORY_NAMES;
                for (int i = 0; i < names.length; i++) {
                    // The etc category is skipped. A name counts as present when its text in the
                    // current locale equals a stored title, so a title stored in another language
                    // does not match. The label sent is the US English text of the same resource.
                    if (names[i] != R.string.category_etc) {
                        String name = launcher.getString(names[i]);
                        if (targetNames.contains(name)) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            String englishName = getEnglishResourceString(launcher, names[i]);
                            params.put(AppEventTracker.EVENT_PARAM_LABEL, englishName);
                            AppEventTracker.logEvent(launcher, AppEventTracker.EVENT_ALLAPPS_AUTOFOLDER_SETTINGS, params);
                        }
                    }
                }
            }
        }


        String curSortType = null;
        final SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(launcher);
        int defaultValue = 0;
        int sortType = prefs.getInt("allapps.type", defaultValue);

        // An unset preference reads as 0 and reports default. Sort types 0, 1, 2, 3 and 5 have
        // labels; any other value, 4 included, leaves curSortType null, and no sort event is sent.
        switch (sortType) {
            case 0:
                curSortType = "default";
                break;
            case 1:
                curSortType = "vertical";
                break;
            case 2:
                curSortType = "horizontal";
                break;
            case 3:
                curSortType = "new";
                break;
            case 5:
                curSortType = "first";
                break;
        }
        if (curSortType != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(EVENT_PARAM_LABEL, curSortType);
            AppEventTracker.logEvent(launcher, EVENT_ALLAPPS_APP_SORT_TYPE, params);
        }

    }
}
