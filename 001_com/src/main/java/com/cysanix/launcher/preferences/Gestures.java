/*
 * Defines the launcher's gesture and action ids, the string keys and default values of its stored
 * settings, and typed getters and setters that read and write those settings through Android
 * SharedPreferences. A gesture id is turned into its title resource, its suggestion array, its
 * stored key and its default action by the static switch methods at the end, and that default is a
 * GestureActions value. Settings2 opens named preference files, and most of its typed accessors go
 * through private read and write helpers that call the platform getters and apply() an editor. The
 * three enums are stored as their own int value and mapped back by a lookup that falls back to a
 * default constant, so an unknown stored int still decodes to a constant. There is no instance
 * state; everything is static, and the only shared mutable data are a few non-final statics and
 * the two public id lists.
 */
package com.cysanix.launcher.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.widget.SearchWidgetAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts only as a namespace: every member is static, and the nested classes share nothing with each
 * other beyond the int ids that the switch methods at the bottom translate into resources, keys
 * and defaults.
 */
public class Gestures {

    /**
     * Ids for the inputs a user can bind to an action. They run from -1 to 8 with no gaps, and the
     * switch methods at the end of the outer class key off these exact numbers, so renumbering one
     * changes which title, suggestion array, stored key and default that gesture gets.
     */
    public static class GestureIds {
        /**
         * Sentinel for no gesture. None of the switch methods below has a case for it, so it
         * yields -1, null or 0 from them.
         */
        public static final int GESTURE_INVALID = -1;
        /**
         * Ids 0 to 2 are the one-finger gestures, and only these three have a non-zero default
         * action in getGesturePreferenceDefaultByType.
         */
        public static final int GESTURE_SWIPE_UP = 0;
        public static final int GESTURE_SWIPE_DOWN = 1;
        public static final int GESTURE_DOUBLE_TAP = 2;
        /**
         * Multi-finger ids 3 to 6 each have a title, a suggestion array and a stored key, but
         * their default action is the fallback 0.
         */
        public static final int GESTURE_2FINGER_SWIPE_UP = 3;
        public static final int GESTURE_2FINGER_SWIPE_DOWN = 4; 
        public static final int GESTURE_2FINGER_DOUBLE_TAP = 5; 
        public static final int GESTURE_3FINGER_DOUBLE_TAP = 6;
        /**
         * Shaking and orientation are device events rather than touches, yet they share the same
         * id space and the same lookups as the touch gestures.
         */
        public static final int GESTURE_DEVICE_SHAKING = 7;
        public static final int GESTURE_DEVICE_SCREEN_ORIENTATION = 8;
        
        /**
         * Lists every id above in ascending order with the sentinel first, so an id's index is id
         * + 1; for example, GESTURE_DOUBLE_TAP, which is 2, sits at index 3. It is a public
         * mutable ArrayList filled once by the static block when the class initializes, so an add
         * or remove by any caller changes it for all readers.
         */
        public static final ArrayList<Integer> GESTURE_USER_ACTION_LIST = new ArrayList<Integer>();
        
        static {
            // Putting the sentinel at index 0 is what makes the id + 1 index rule hold for the
            // nine real gestures that follow.
            GESTURE_USER_ACTION_LIST.add(GESTURE_INVALID);
            GESTURE_USER_ACTION_LIST.add(GESTURE_SWIPE_UP);
            GESTURE_USER_ACTION_LIST.add(GESTURE_SWIPE_DOWN);
            GESTURE_USER_ACTION_LIST.add(GESTURE_DOUBLE_TAP);
            GESTURE_USER_ACTION_LIST.add(GESTURE_2FINGER_SWIPE_UP);
            GESTURE_USER_ACTION_LIST.add(GESTURE_2FINGER_SWIPE_DOWN);
            GESTURE_USER_ACTION_LIST.add(GESTURE_2FINGER_DOUBLE_TAP);
            GESTURE_USER_ACTION_LIST.add(GESTURE_3FINGER_DOUBLE_TAP);
            GESTURE_USER_ACTION_LIST.add(GESTURE_DEVICE_SHAKING);
            GESTURE_USER_ACTION_LIST.add(GESTURE_DEVICE_SCREEN_ORIENTATION);
        }
    }

    /**
     * Actions a gesture can trigger, numbered from -1 to 29 without gaps. The defaults returned at
     * the bottom of the file are these ints, so changing a number changes what an existing stored
     * choice means.
     */
    public static class GestureActions {
        public static final int GESTURE_INVALID = -1;
        /**
         * Zero means no action chosen; getGesturePreferenceDefaultByType returns it for every
         * gesture it has no case for.
         */
        public static final int GESTURE_NOT_SELECT = 0;
        public static final int GESTURE_SWITCHER_OPEN = 1;
        public static final int GESTURE_SNOW_MENU_OPEN_CLOSE = 2;
        public static final int GESTURE_HIDDEN_DOCK_OPEN = 3;
        public static final int GESTURE_THEME_SETTING = 4;
        public static final int GESTURE_LAUNCHER_SETTING = 5;
        public static final int GESTURE_STATUSBAR_SHOW_HIDE = 6;
        public static final int GESTURE_HIDDEN_DOCK_SHOW_HIDE = 7;
        /**
         * An action code carries no target: which app or shortcut gets run is not part of this
         * int.
         */
        public static final int GESTURE_APP_EXECUTION = 8;
        public static final int GESTURE_SHORTCUT_EXECUTION = 9;
        public static final int GESTURE_SHOW_NOTIFICATION = 10;
        /**
         * Value 11 is the default action for the one-finger swipe up gesture.
         */
        public static final int GESTURE_SHOW_ALLAPPS = 11;
        public static final int GESTURE_SHOW_RECENT_APP = 12;
        /**
         * Value 13 is the default action for the one-finger swipe down gesture.
         */
        public static final int GESTURE_SHOW_ALLKILLSEARCH = 13;
        public static final int GESTURE_STATUSBAR_SHOW = 14;
        public static final int GESTURE_STATUSBAR_HIDE = 15;
        /**
         * Value 16 is the default action for the one-finger double tap gesture.
         */
        public static final int GESTURE_MEMORY_CLEAN = 16;
        public static final int GESTURE_SYRUP_CARD_EXECUTION = 17;
        public static final int GESTURE_EXECUTE_CALL = 18;
        public static final int GESTURE_EXECUTE_MESSAGE = 19;
        public static final int GESTURE_RECENT_CALL = 20;
        public static final int GESTURE_VOICE_SEARCH = 21;
        public static final int GESTURE_CARD_HOME = 22;
        public static final int GESTURE_CARD_GO_TO = 23;
        public static final int GESTURE_SHOW_HOME_MENU = 24;
        public static final int GESTURE_SHOW_HIDE_WORKSPACE = 25;
        public static final int GESTURE_LOCK_SCREEN = 26;
        public static final int GESTURE_SMARTVOICE = 27;
        public static final int GESTURE_CAMERA = 28;
        public static final int GESTURE_SMARTPAGE_GO_TO = 29;
        /**
         * Holds all 31 action ids in ascending order, starting from the sentinel, so an action's
         * index is its value plus one; GESTURE_CAMERA, 28, is at index 29. Like the gesture list
         * it is public and mutable, and the static block below fills it once.
         */
        public static final ArrayList<Integer> GESTURE_ACTION_LIST = new ArrayList<Integer>();
        
        static {
            GESTURE_ACTION_LIST.add(GESTURE_INVALID);
            GESTURE_ACTION_LIST.add(GESTURE_NOT_SELECT);
            GESTURE_ACTION_LIST.add(GESTURE_SWITCHER_OPEN);
            GESTURE_ACTION_LIST.add(GESTURE_SNOW_MENU_OPEN_CLOSE);
            GESTURE_ACTION_LIST.add(GESTURE_HIDDEN_DOCK_OPEN);
            GESTURE_ACTION_LIST.add(GESTURE_THEME_SETTING);
            GESTURE_ACTION_LIST.add(GESTURE_LAUNCHER_SETTING);
            GESTURE_ACTION_LIST.add(GESTURE_STATUSBAR_SHOW_HIDE);
            GESTURE_ACTION_LIST.add(GESTURE_HIDDEN_DOCK_SHOW_HIDE);
            GESTURE_ACTION_LIST.add(GESTURE_APP_EXECUTION);
            GESTURE_ACTION_LIST.add(GESTURE_SHORTCUT_EXECUTION);
            GESTURE_ACTION_LIST.add(GESTURE_SHOW_NOTIFICATION);
            GESTURE_ACTION_LIST.add(GESTURE_SHOW_ALLAPPS);
            GESTURE_ACTION_LIST.add(GESTURE_SHOW_RECENT_APP);
            GESTURE_ACTION_LIST.add(GESTURE_SHOW_ALLKILLSEARCH);
            GESTURE_ACTION_LIST.add(GESTURE_STATUSBAR_SHOW);
            GESTURE_ACTION_LIST.add(GESTURE_STATUSBAR_HIDE);
            GESTURE_ACTION_LIST.add(GESTURE_MEMORY_CLEAN);
            GESTURE_ACTION_LIST.add(GESTURE_SYRUP_CARD_EXECUTION);
            GESTURE_ACTION_LIST.add(GESTURE_EXECUTE_CALL);
            GESTURE_ACTION_LIST.add(GESTURE_EXECUTE_MESSAGE);
            GESTURE_ACTION_LIST.add(GESTURE_RECENT_CALL);
            GESTURE_ACTION_LIST.add(GESTURE_VOICE_SEARCH);
            GESTURE_ACTION_LIST.add(GESTURE_CARD_HOME);
            GESTURE_ACTION_LIST.add(GESTURE_CARD_GO_TO);
            GESTURE_ACTION_LIST.add(GESTURE_SHOW_HOME_MENU);
            GESTURE_ACTION_LIST.add(GESTURE_SHOW_HIDE_WORKSPACE);
            GESTURE_ACTION_LIST.add(GESTURE_LOCK_SCREEN);
            GESTURE_ACTION_LIST.add(GESTURE_SMARTVOICE);
            GESTURE_ACTION_LIST.add(GESTURE_CAMERA);
            GESTURE_ACTION_LIST.add(GESTURE_SMARTPAGE_GO_TO);
        }
    }
    
    /**
     * Keys and defaults for the card settings. The key strings are what sits in the stored file,
     * so a constant can be renamed freely, but changing a string leaves earlier saved values
     * unread.
     */
    public static class CardUiPrefs {
        public static final String PREF_CARDUI_ENABLED = "cardui.enabled";
        /**
         * Not final, so readers load the value from this field at run time instead of having it
         * copied in at compile time, and an assignment anywhere changes it for every later reader.
         */
        public static boolean DEFAULT_CARDUI_ENABLED = false;

        public static final String PREF_CARDUI_IS_SMART_PAGE = "cardui.is_smartpage";
        /**
         * Unlike the enabled default above, this one is true; both are plain mutable statics.
         */
        public static boolean DEFAULT_CARDUI_IS_SMART_PAGE = true;
        
        /**
         * Has no default declared next to it, unlike the two keys above, so each read has to pass
         * its own fallback to the SharedPreferences getter.
         */
        public static final String PREF_CARDUI_IS_CLEAR_STATE = "cardui.is_clear_state";
    }

    /**
     * Groups key strings, the preference files they live in, and typed accessors for some of them.
     * The accessors reach stored data only through the file getters below, and most of them also
     * go through the private read and write helpers near the end.
     */
    public static class Settings2 {
        /**
         * The mode used by the five file getters that reference it. Under MODE_MULTI_PROCESS,
         * Android rechecks the file on each getSharedPreferences call, so values written by
         * another process can be picked up. The field is not final, so an assignment changes the
         * mode passed by those getters from then on.
         */
        public static int PREFERENCES_MODE = Context.MODE_MULTI_PROCESS;
        public static final String PREF_INDUCE_STARTED = "induce.started";
        public static final String PREF_ONEKILL_SEARCH_TYPE = "onekill.search.type";
        /**
         * The five suffixed search-type keys share the prefix of PREF_ONEKILL_SEARCH_TYPE but are
         * separate keys; nothing in this class builds one from the other.
         */
        public static final String PREF_ONEKILL_SEARCH_TYPE_DAUM = "onekill.search.type.daum";
        public static final String PREF_ONEKILL_SEARCH_TYPE_NAVER = "onekill.search.type.naver";
        public static final String PREF_ONEKILL_SEARCH_TYPE_GOOGLE = "onekill.search.type.google";
        public static final String PREF_ONEKILL_SEARCH_TYPE_NATE = "onekill.search.type.nate";
        public static final String PREF_ONEKILL_SEARCH_TYPE_ALLKILL = "onekill.search.type.allkill";

        /**
         * Holds the int value of an AllAppsSortType, written by setAllAppsType and read back by
         * getAllAppsType.
         */
        public static final String PREF_ALLAPPS_TYPE = "allapps.type";
        public static final String PREF_ALLAPPS_FOLDER_LOCALE = "allapps.folder.locale";

        /**
         * Boolean flag read by isAutoFolderMode, which returns false while it is unset.
         */
        public static final String PREF_ALLAPPS_FOLDER_AUTO = "allapps.folder.auto";

        public static final String PREF_ALLAPPS_PAGE_OVERSCROLL = "allapps.page_overscroll";
        public static final String PREF_WORKSPACE_PAGE_OVERSCROLL = "workspace.page_overscroll";
        public static final String PREF_ALLAPPS_PAGE_LOOPING = "allapps.page_looping";
        /**
         * The workspace looping key string has no page_ segment, unlike the all apps and hotseat
         * ones. The accessors depend on the exact string, so it has to stay as written for saved
         * values to keep being found.
         */
        public static final String PREF_WORKSPACE_PAGE_LOOPING = "workspace.looping";
        public static final String PREF_HOTSEAT_PAGE_LOOPING = "hotseat.page_looping";
        /**
         * Both transition keys hold TransitionEffect int values, not names.
         */
        public static final String PREF_ALLAPPS_TRANSITION_EFFECT = "allapps.transition_effect";
        public static final String PREF_WORKSPACE_TRANSITION_EFFECT = "workspace.transition_effect";

        public static final String PREF_ALLAPPS_RECENT_TASKS = "allapps.tasks.recent";
        /**
         * Current all apps grid size. The .previous keys below hold a second, separate pair with
         * their own accessors, and both pairs fall back to the same resource integers.
         */
        public static final String PREF_ALLAPPS_CELLCOUNT_X = "allapps.cellcount_x";
        public static final String PREF_ALLAPPS_CELLCOUNT_Y = "allapps.cellcount_y";
        public static final String PREF_ALLAPPS_CELLCOUNT_X_PREVIOUS = "allapps.customizepagedview.cellcount_x.previous";
        public static final String PREF_ALLAPPS_CELLCOUNT_Y_PREVIOUS = "allapps.customizepagedview.cellcount_y.previous";

        public static final String PREF_ALLAPPS_RECENT_FOLDER_ENABLED = "allapps.recentfolder.enabled";

        public static final String PREF_WORKSPACE_OPACITY = "workspace.opacity";

        public static final String PREF_INDUCE_POPUP_OPEND = "inducepopup.opend";
        public static final String PREF_INDUCE_POPUP_OK_CLICKED = "inducepopup.ok.clicked";
        public static final String PREF_INDUCE_POPUP_CANCLE_CLICKED = "inducepopup.cancel.clicked";

        /**
         * An upper-case key among dotted lower-case ones. The stored name is the string itself, so
         * its case matters when reading it.
         */
        public static final String PREF_SMARTVOICE_TTS = "TTS_FUNCTION_ACTIVATE";

        /**
         * The help and tip keys have no accessors in this class, so each caller chooses the value
         * type it stores under them and has to read them back with that same type.
         */
        public static final String PREF_ALLAPPS_HELP_DISMISSED_KEY = "help.allapps.dismissed";
        public static final String PREF_HELP_DISMISSED_KEY = "help.dismissed";
        public static final String PREF_FOLDER_SCROLL_HELP_DISMISSED_KEY = "help.folder.scroll.dismissed";
        public static final String PREF_BACKGROUND_SCROLLING_HELP_DISMISSED_KEY = "help.background.scrolling.dismissed";
        public static final String PREF_FIRST_RUN_LAUNCHER_HELP_DISMISSED_KEY = "help.first.run.launcher.help.dismissed";

        public static final String PREF_HELP_AUTOFOLDER_DISMISSED = "help.autofolder.dismissed";
        public static final String PREF_HELP_WIDGETS_DISMISSED = "help.widget.dismissed";

        public static final String PREF_TIP_WIDGETS_DISMISSED = "tip.widgets.dismissed";
        public static final String PREF_TIP_SHORTCUTS_DISMISSED = "tip.shortcuts.dismissed";
        public static final String PREF_TIP_AUTOFOLDER_DISMISSED = "tip.autofolder.dismissed";
        public static final String PREF_TIP_GESTURE_STATE = "tip.geture.state";
        public static final String PREF_HELP_HOME_DEFAULT_KEY = "help.home.default";
        public static final String PREF_BATTERYCHARGER_NOTIFICATION = "batterycharger.notification";
        public static final String PREF_BATTERYCHARGER_CONNECT_NOTIFICATION = "batterycharger.connect.notification";
        public static final String PREF_EARPHONE_NOTIFICATION = "earphone.notification";
        public static final String PREF_EARPHONE_POSITION = "earphone.position";
        public static final String PREF_WEEKLY_NOTIFICATION = "weekly.notification";
        public static final String PREF_BATTERYCHARGER_NOTIFICATION_LAST_TIME = "batterycharger.notification.last.time";
        public static final String PREF_NOTIFICATION_POPUP_TIME = "notification.popup_time";
        public static final String PREF_NOTIFICATION_IS_SHOW_FIRST_POPUP = "notification.isshowfirstpopup";
        
        public static final String PREF_FOREGROUND_SERVICE_DISABLED = "foreground.service.disabled";
        
        public static final String PREF_NOTIFICATION_DISABLED_LIST = "notification.disabled.list";

        public static final String PREF_TICKER_TITLE = "ticker.title";
        public static final String PREF_TICKER_LINK = "ticker.link";
        public static final String PREF_TICKER_LINKTYPE = "ticker.linktype";
        public static final String PREF_TICKER_LAST_CHECK_DATE = "ticker.date.check";

        public static final String PREF_MEMORY_CLEAN_ANIMATION_ENABED = "memory.clean.animation.enabled";
        public static final String PREF_FOLDERICON_SCROLL_ENABLED = "foldericon.scroll";
        public static final String PREF_PERMISSION_IS_SHOWED_INFO_VIEW = "permission.isshowed.infoview";

        /**
         * The thirteen badge *_ENABLED keys have matching DEFAULT_BADGE_*_ENABLE flags in
         * DefaultValues, all of them true. The pairing is by name only; no code here links a key
         * to its default.
         */
        public static final String PREF_BADGE_COUNT_ENABLED = "badge.count.enabled";
        public static final String PREF_BADGE_MESSAGE_ENABLED = "badge.message.enabled";
        public static final String PREF_BADGE_PHONE_ENABLED = "badge.phone.enabled";
        public static final String PREF_BADGE_EMAIL_ENABLED = "badge.email.enabled";
        public static final String PREF_BADGE_GMAIL_ENABLED = "badge.gmail.enabled";
        public static final String PREF_BADGE_KAKAO_ENABLED = "badge.kakao.enabled";
        public static final String PREF_BADGE_KAKAO_STORY_ENABLED = "badge.kakaostory.enabled";
        public static final String PREF_BADGE_FACEBOOK_ENABLED = "badge.facebook.enabled";
        public static final String PREF_BADGE_LINE_ENABLED = "badge.line.enabled";
        public static final String PREF_BADGE_BAND_ENABLED = "badge.band.enabled";
        public static final String PREF_BADGE_WHATSAPP_ENABLED = "badge.whatsapp.enabled";
        public static final String PREF_BADGE_TSTORE_ENABLED = "badge.tstore.enabled";
        public static final String PREF_BADGE_OTHERS_ENABLED = "badge.others.enabled";
        /**
         * Of the badge.new keys, only PREF_BADGE_NEW_AUTOFOLDER has accessors in this class, and
         * they treat an unset value as true.
         */
        public static final String PREF_BADGE_NEW_ICON = "badge.new.icon";
        public static final String PREF_BADGE_NEW_COLOR = "badge.new.color";
        public static final String PREF_BADGE_NEW_GIF_ICON = "badge.new.gificon";
        public static final String PREF_BADGE_NEW_FILTER = "badge.new.filter";
        public static final String PREF_BADGE_NEW_WALLPAPER_SCROLL = "badge.new.wallpaperscroll";
        public static final String PREF_BADGE_NEW_WIDGET_ICONCALENDAR = "badge.new.widget.iconcalendar";
        public static final String PREF_BADGE_NEW_WIDGET_ICONCLOCK = "badge.new.widget.iconclock";
        public static final String PREF_BADGE_NEW_AUTOFOLDER = "badge.new.autofolder";
        public static final String PREF_BADGE_NEW_ALLAPPSBG = "badge.new.allappsbg";
        public static final String PREF_BADGE_NEW_ICON_BG_CHANGE = "badge.new.iconbgchange";
        /**
         * No dotted form here: the stored key is the underscored string exactly as written.
         */
        public static final String PREF_IS_EXCEPTION_AUTO_FOLDER = "is_exception_auto_folder";
        public static final String PREF_BADGE_NEW_AUTO_WALLPAPER = "badge.new.autowallpaper";
        public static final String PREF_BADGE_NEW_LAUNCHER_BAR_DIY = "badge.new.launcherbar.diy";
        public static final String PREF_BADGE_NEW_LAUNCHER_BAR_DIY_COLOR = "badge.new.launcherbar.diy.color";
        
        public static final String PREF_SEARCH_HISTORY = "search.history";
        public static final String PREF_SEARCH_WIDGET_HISTORY = "search.widget.history";
        public static final String PREF_SEARCH_WIDGET_TIP = "search.widget.tip";
        public static final String PREF_USER_COLOR = "user.color";
        public static final String PREF_WIDGET_USER_COLOR = "widget.user.color";
        public static final String PREF_ICON_WIDGET_PACKAGENAME = "icon.widget.packagename";
        public static final String PREF_ICON_WIDGET_CLASSNAME = "icon.widget.classname";
        public static final String PREF_ICON_WIDGET_ACTIVATION = "icon.widget.activation.setting";
        public static final String PREF_DIALOG_CATEGORY_SHORTCUT = "dialog.category.shortcut";
        public static final String PREF_DIALOG_CATEGORY_CHANGED_TOCATEGORYFOLDER = "dialog.category.changed_tocategoryfolder";
        public static final String PREF_DIALOG_CATEGORY_CHANGED_CATEGORYFOLDER = "dialog.category.changed_categoryfolder";

        public static final String PREF_LOCATION_POLICY_AGREEMENT = "location.policy.agreement";

        /**
         * Local theme shop menu indexes; remote config names with underscores for the same two
         * indexes appear further down as separate keys.
         */
        public static final String PREF_THEME_SHOP_MAIN_MENU_INDEX = "theme.shop.main.menu.index";
        public static final String PREF_THEME_SHOP_SUB_MENU_INDEX = "theme.shop.sub.menu.index";
        
        public static final String PREF_TCLOUD_MODE = "tcloud.mode";
        public static final String PREF_TCLOUD_ONEID_LOGIN_DIALOG_FIRST_FINISHED = "tcloud.oneid.login.dialog.first.finished";
        public static final String PREF_TCLOUD_AGREEACTIVITY_FIRST_FINISHED = "tcloud.agreeactivity.first.finished";
        public static final String PREF_TCLOUD_MANAGEMENT_FRAGMENT_FIRST_FINISHED = "tcloud.management.fragment.first.finished";
        public static final String PREF_TCLOUD_AUTO_BACKUP_TIME = "tcloud.auto.backup.time";
        public static final String PREF_DONT_SHOW_APPS_TRAY_UNSELECTION_NOTI = "allapps.tray.dont_show_item_unselection";
        public static final String PREF_DO_NOT_NEED_RESTORING = "do.not.need.restoring";
        public static final String PREF_QUICK_EDIT_FIRST = "quick.edit.first";
        public static final String PREF_QUICK_HOME_MENU_OFFSET = "quickhomemenu.offset";

        // push
        public static final String PREF_PUSH_ENABLED = "push.enabled";
        public static final String PREF_PUSH_TIP = "push.tip";
        public static final String PREF_KAKAO_FIRST_EXECUTED = "kakao.first.executed";
        
        // search widget open 카운트
        public static final String PREF_SEARCH_NEED_STAR_COUNT = "search.need.star.count";
        // search widget open 스타  disable
        public static final String PREF_SEARCH_NEED_STAR_DISABLE = "search.need.star.disable";
        
        public static final String PREF_RESERVED_FIRST_RUN_LAUNCHER = "reserved.first.run.launcher";
        // 서버별칭 마지막 체크 시각을 저장
        public static final String PREF_SERVER_ALIAS_CHECK_TIME = "server.alias.check.time";
        // [CURRENT_DATE]
        public final static String PREF_CURRENT_DATE = "current_date";
        
        // [NOTIFICATION_DATE]
        public final static String PREF_NOTIFICATION_DATE = "notification_date";

        /* [START] Category automatic update */
        // Category update flag
        public final static String PREF_CATEGORY_UPDATED = "category.updated";

        // LOCAL DB updated time in milliseconds
        public final static String PREF_LOCAL_DB_UPDATED_TIME = "local.db.updated.time";
        /* [END] Category automatic update */

        /* [START] Title Alias automatic update*/
        public final static String PREF_TITLE_ALIAS_UPDATED_TIME = "title.alias.updated.time";
        /* [END] Title Alias automatic update */


        public final static String PREF_THEME_UPDATED = "theme.updated";
        
        /**
         * Declared but not read by any accessor here, so its type and default are set by whatever
         * code uses it.
         */
        public final static String PREF_THEME_FILTER_TIP = "theme.filter.tip";

        /* workspace transparency */
        public static final String PREF_PREV_WORKSPACE_OPACITY = "workspace.prev_opacity";

        /* workspace icon size */
        public static final String PREF_WORKSPACE_ICON_SIZE = "workspace.icon.size";
        
        /* hide app names in home */
        public static final String PREF_HOME_APPNAME_SIZE_INDEX = "home.appname.sizei";
        /**
         * Read and written by isWorkspaceAppTitleHide and setWorkspaceAppTitleHide; a true value
         * is what the getter reports as hidden.
         */
        public static final String PREF_HOME_HIDE_APPNAMES = "home.hide.appnames";
        /**
         * home locked flag
         */
        public static final String PREF_HOME_LOCKED = "home.locked";
        /* foldericon style */
        public static final String PREF_FOLDERICON_STYLE = "foldericon.style";
        
        public static final String PREF_HIDE_PAGE_DIVIDER = "page.divider.hide";
        
        /* hotseat enabled */
        public static final String PREF_HOTSEAT_ENABLED = "hotseat.enabled";
        
        public static final String PREF_STATUSBAR_VISIBLE = "statusbar.invisible";

        /* statusbar transparent 적용여부 */
        public static final String PREF_STATUSBAR_TRANSPARENT = "statusbar.transparent";
        /**
         * Read with a default of 3 by getWorkspaceScreenCount.
         */
        public static final String PREF_WORKSPACE_SCREEN_COUNT = "workspace.screencount";
        /**
         * Read with a default of 0 by getWorkspaceDefaultScreen.
         */
        public static final String PREF_WORKSPACE_SCREEN_DEFAULT = "workspace.screen_default";
        public static final String PREF_HOTSEAT_CELLCOUNT_X = "hotseat.cellcount_x";
        public static final String PREF_HOTSEAT_SCREEN_COUNT = "hotseat.screencount";
        public static final String PREF_SPLASH_DISMISSED_KEY = "splash.dismissed";
        public static final String PREF_SPLASH_FINISH = "splash.finish";
        
        /* workspace cell count */
        public static final String PREF_WORKSPACE_CELLCOUNT_X = "workspace.cellcount_x";
        /**
         * The workspace grid keys have no accessors in this class, unlike the all apps grid keys,
         * which read their defaults from resources.
         */
        public static final String PREF_WORKSPACE_CELLCOUNT_Y = "workspace.cellcount_y";
        
        public static final String PREF_SMARTPAGE_NOTIFICATION_POPUP_COUNT = "smartpage.notification.popup_count";
        public static final String PREF_SMARTPAGE_NOTIFICATION_POPUP_TIME = "smartpage.notification.popup_time";
        
        /* launcher start time */
        public static final String PREF_INTRO_START = "intro.start";
        public static final String PREF_NOTIFICATION_POPUP_NEXT_COUNT = "notification.popupnextcount";

        /* remote config variable name */
        public static final String PREF_REMOTE_CONFIG_UPDATE_TIME = "update_time";
        public static final String PREF_REMOTE_CONFIG_WORKSPACE_CELLCOUNT_X = "workspace_cellcount_x";
        public static final String PREF_REMOTE_CONFIG_WORKSPACE_CELLCOUNT_Y = "workspace_cellcount_y";
        public static final String PREF_REMOTE_CONFIG_WORKSPACE_ICON_SIZE = "workspace_icon_size";
        public static final String PREF_REMOTE_CONFIG_WORKSPACE_APPNAME_SIZE = "workspace_appname_size";
        
        public static final String PREF_REMOTE_CONFIG_WORKSPACE_SCREEN_COUNT = "workspace_screencount";
        
        public static final String PREF_REMOTE_CONFIG_WORKSPACE_DEFAULT_TYPE = "workspace_default_type";
        public static final String PREF_REMOTE_CONFIG_HOTSEAT_CELLCOUNT_X = "hotseat_cellcount_x";
        public static final String PREF_REMOTE_CONFIG_PERSISTENT_HOME = "persistent_home";
        public static final String PREF_REMOTE_CONFIG_THEME_SHOP_MAIN_MENU_INDEX = "theme_shop_main_menu_index";
        public static final String PREF_REMOTE_CONFIG_THEME_SHOP_SUB_MENU_INDEX = "theme_shop_sub_menu_index";
        
        /**
         * Remote gesture names exist for five of the nine gestures; there are none for two-finger
         * swipe up, three-finger double tap, shaking or orientation.
         */
        public static final String PREF_REMOTE_CONFIG_GESTURE_SWIPE_UP = "gesture_swipe_up";
        public static final String PREF_REMOTE_CONFIG_GESTURE_SWIPE_DOWN = "gesture_swipe_down";
        public static final String PREF_REMOTE_CONFIG_GESTURE_DOUBLE_TAP = "gesture_double_tap";
        public static final String PREF_REMOTE_CONFIG_GESTURE_2FINGER_SWIPE_DOWN = "gesture_2finger_swipe_down";
        public static final String PREF_REMOTE_CONFIG_GESTURE_2FINGER_DOUBLE_TAP = "gesture_2finger_double_tap";
        

        public static final String PREF_NOTICE_LIST_READ_FLAG = "notice.read.flag";
        public static final String PREF_NOTICE_LAST_CHECK_DATE = "notice.last.check.date";
        
        public static final String PREF_THEME_APPLIED_IF_NEEDED = "theme.applied.ifneeded";
        /**
         * Read and written by getDatabaseVersion and setDatabaseVersion, which return 0 while it
         * is unset.
         */
        public static final String PREF_DATABASE_VERSION = "database.version";

        public static final String PREF_WORKSPACE_DEFAULT_TYPE = "workspace.default.type";                      
        
        // snow widget
        public static final String PREF_WORKSPACE_SNOW_WIDGET_TYPE = "workspace.snow_widget_type";
        /**
         * The snow widget type has current, previous and backup keys, and each is a separate entry
         * wherever it is written.
         */
        public static final String PREF_WORKSPACE_PREV_SNOW_WIDGET_TYPE = "workspace.prev_snow_widget_type";
        public static final String PREF_WORKSPACE_SNOW_WIDGET_TYPE_BACKUP = "workspace.snow_widget_type_backup";
        public static final String PREF_WORKSPACE_SNOW_WIDGET_TYPE_CUSTOM_ITEMS = "workspace.snow_widget_type_custom_items";
        public static final String PREF_WORKSPACE_SNOW_WIDGET_TYPE_CUSTOM_TIME = "workspace.snow_widget_type_custom_time";
        public static final String PREF_WORKSPACE_SNOW_WIDGET_TYPE_CUSTOM_DAY = "workspace.snow_widget_type_custom_day";
        
        public static final String PREF_NEWLY_INSTALLED_17 = "newlyInstalled17";
        
        // 애있대신 서비스 사용 유무
        public static final String PREF_SMARTVOICE_HOMEBUTTION_EXECUTION = "smartvoice.homebutton.execution";
        
        // 애있대신 Gesture Mode
        public static final String PREF_SMARTVOICE_GESTURE_MODE = "smartvoice.gesture_mode";
        
        // 다른 런처 설문 조사 여부
        public static final String PREF_SURVEYED_OTHER_LAUNCHER = "initial.surveyed_otherlaunchers";
        
        public static final String PREF_WORKSPACE_WALLPAPER_MODE = "workspace.wallpaper_mode";
        
        // GESTURE 앱럭 popup에서 "다시묻지 않기"
        public static final String PREF_GESTURE_SHOW_LOCK_SCREEN_DIALOG_NEVER_ASK = "gesture.show.lock.screen.never.ask";
        
        // GESTURE 노티 popup에서 "다시묻지 않기"
        public static final String PREF_GESTURE_SHOW_NOTIFICATION_DIALOG_NEVER_ASK = "gesture.show.notification.never.ask";
        
        // SearchWidget 연락처 롱클릭시 "다시 묻지 않기"
        public static final String PREF_SEARCHWIDGET_CONTACT_LONGCLICK_NEVER_ASK = "searchwidget.contact.longclick.never.ask";
        
        /* Transition */
        /**
         * default Workspace transition effect
         */
        public static final TransitionEffect DEFAULT_WORKSPACE_TRANSITION_EFFECT = TransitionEffect.LINEAR;

        /**
         * default All Apps transition effect
         */
        public static final TransitionEffect DEFAULT_ALLAPPS_TRANSITION_EFFECT = TransitionEffect.CARD_STACK;

        /**
         * Opens the main settings file that every typed accessor in this class uses. Android
         * caches the SharedPreferences instance per file name, so calls after the first load are
         * cheap and all callers share one in-memory map.
         */
        public static SharedPreferences getSettingPreferences(Context context) {
            return context.getSharedPreferences("setting", Settings2.PREFERENCES_MODE);
        }
        
        /**
         * A separate file that none of the accessors here touch; a key has to be read from the
         * same file it was written to.
         */
        public static SharedPreferences getHistoryPreferences(Context context) {
            return context.getSharedPreferences("history_theme", Settings2.PREFERENCES_MODE);
        }
        
        /**
         * The temp, onekill and smartvoice files use PREFERENCES_MODE like the settings file, so
         * they follow the same multi-process behaviour.
         */
        public static SharedPreferences getTempPreferences(Context context) {
            return context.getSharedPreferences("temp", Settings2.PREFERENCES_MODE);
        }

        public static SharedPreferences getOneKillPreference(Context context) {
            return context.getSharedPreferences("onekill", Settings2.PREFERENCES_MODE);
        }
        
        public static SharedPreferences getSmartVoicePreference(Context context) {
            return context.getSharedPreferences("PREFERENCE_SMARTVOICE", Settings2.PREFERENCES_MODE);
        }
        
        /**
         * Opened with MODE_PRIVATE rather than PREFERENCES_MODE, so an assignment to that field
         * does not affect it and it gets no multi-process reload.
         */
        public static SharedPreferences getRemoteConfigPreference(Context context) {
            return context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        }
        
        /**
         * Also MODE_PRIVATE. The file name is a fixed literal and has to match exactly whatever
         * writes to that file.
         */
        public static SharedPreferences getSKPAuthPreference(Context context) {
            return context.getSharedPreferences("SKPOpenPlatform_SharedPreferences_00", Context.MODE_PRIVATE);
        }

        /**
         * allapps autofolder enabling status 
         * @param context
         * @param autoMode
         */
        public static void setAutoFolderMode(Context context, boolean autoMode) {
            // Writes through apply(), which updates the in-memory value at once, so a read right
            // after this in the same process already sees the new flag.
            writeBoolean(context, getSettingPreferences(context), Settings2.PREF_ALLAPPS_FOLDER_AUTO, autoMode);
        }
        
        /**
         * allapps autofolder enabling status
         * @param context
         */
        public static boolean isAutoFolderMode(Context context) {
            // Returns false until a value has been written.
            return readBoolean(context, getSettingPreferences(context),
                              Settings2.PREF_ALLAPPS_FOLDER_AUTO, false);
        }
        
        /**
         * Writes the string with its own editor instead of going through writeString, with the
         * same apply() behaviour. A null date removes the key, because Editor.putString treats
         * null as a remove.
         */
        public static void setCurrentDate(Context context, String date){
            SharedPreferences sharedPrefs = getSettingPreferences(context);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(Settings2.PREF_CURRENT_DATE, date) ;
            // apply() updates memory now and the disk later, and it returns nothing, so a failed
            // disk write is not reported here.
            editor.apply();
        }
        
        public static String getCurrentDate(Context context) {
            // Falls back to an empty string rather than null when unset, unlike
            // getEarphonePosition.
            return readString(context, getSettingPreferences(context),
                              Settings2.PREF_CURRENT_DATE, "");
        }
        
        /**
         * Same direct editor sequence as setCurrentDate, under the notification date key.
         */
        public static void setNotificationDate(Context context, String date){
            SharedPreferences sharedPrefs = getSettingPreferences(context);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(Settings2.PREF_NOTIFICATION_DATE, date) ;
            editor.apply();
        }
        
        public static String getNotificationDate(Context context) {
            return readString(context, getSettingPreferences(context),
                              Settings2.PREF_NOTIFICATION_DATE, "");
        }
        
        /**
        * allapps sort type  
        * @param context
        * @param sortType
        */
       public static void setAllAppsType(Context context, AllAppsSortType sortType) {
           // Stores the enum's own int, not its ordinal, so reordering the constants leaves stored
           // data valid; HORIZONTAL is declared second but saves 2.
           writeInt(context, getSettingPreferences(context), Settings2.PREF_ALLAPPS_TYPE, sortType.getValue());
       }
       
       /**
        * return allapps sort type
        */
       public static AllAppsSortType  getAllAppsType(Context context) {
           // Reads the int with DEFAULT's 0 as the fallback and maps it back. 4, or any other int
           // that no constant carries, also comes back as DEFAULT.
           return AllAppsSortType.getAllAppsSortType(readInt(context, getSettingPreferences(context), Settings2.PREF_ALLAPPS_TYPE, AllAppsSortType.DEFAULT.getValue()));
       }
       
       /**
        * AllApps Recent Folder enabling flag  
        * @param context
        * @param enabled
        */
       public static void setRecentFolderEnabled(Context context, boolean enabled) {
           writeBoolean(context, getSettingPreferences(context), Settings2.PREF_ALLAPPS_RECENT_FOLDER_ENABLED, enabled);
       }
       
       /**
        * return AllApps Recent Folder enabling flag
        */
       public static boolean isRecentFolderEnabled(Context context) {
           // Defaults to true, so the recent folder is reported as enabled until false is written.
           return readBoolean(context, getSettingPreferences(context), Settings2.PREF_ALLAPPS_RECENT_FOLDER_ENABLED,true);
       }


      /**
       * allapps auto folder mode folder type  
       * @param context
       * @param folderType
       */
      public static void setAllAppsAutoFolderModeFolderType(Context context, AutoFolderMode folderType) {
          // Uses an inline key string instead of a Settings2 constant, and
          // getAllAppsAutoFolderModeFolderType reads the same literal, so the two have to change
          // together.
          writeInt(context, getSettingPreferences(context), "allapps.folder.mode", folderType.getValue());
      }
      
      /**
       * return allapps auto folder mode folder type
       */
      public static AutoFolderMode getAllAppsAutoFolderModeFolderType(Context context) {
          // An unset key and an unknown int both decode to FULL, whose value 0 is also the stored
          // fallback.
          return AutoFolderMode.getAllAppsAutoFolderModeFolderType(readInt(context, getSettingPreferences(context), "allapps.folder.mode", AutoFolderMode.FULL.getValue()));
      }

        /**
         * all apps page loop flag
         * @param context
         * @param loopable
         */
        public static void setAllAppsLoopable(Context context, boolean loopable) {
            // Each call fetches the settings file again through getSettingPreferences, which
            // Android serves from its cache after the first load.
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeBoolean(context, sPrefs, Settings2.PREF_ALLAPPS_PAGE_LOOPING, loopable);
        }

        /**
         * all apps page loop flag
         * @param context
         */
        public static boolean isAllAppsLoopable(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Defaults to true; the workspace and hotseat loop flags below follow the same pattern
            // with the same default.
            boolean loopable =readBoolean(context, sPrefs, Settings2.PREF_ALLAPPS_PAGE_LOOPING, true);
            return loopable;
        }
        

        /**
         * home page loop flag
         * @param context
         * @param loopable
         */
        public static void setWorkspaceLoopable(Context context, boolean loopable) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeBoolean(context, sPrefs, Settings2.PREF_WORKSPACE_PAGE_LOOPING, loopable);
        }

        /**
         * home page loop flag
         * @param context
         */
        public static boolean isWorkspaceLoopable(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            boolean loopable = readBoolean(context, sPrefs, Settings2.PREF_WORKSPACE_PAGE_LOOPING, true);
            return loopable;
        }
        

        /**
         * quick panel page loop flag
         * @param context
         * @param loopable
         */
        public static void setHotseatLoopable(Context context, boolean loopable) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeBoolean(context, sPrefs, Settings2.PREF_HOTSEAT_PAGE_LOOPING, loopable);
        }

        /**
         * quick panel page loop flag
         * @param context
         */
        public static boolean isHotseatLoopable(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Hotseat looping also reads as true while unset, even though its key string differs
            // from the other two.
            boolean loopable = readBoolean(context, sPrefs, Settings2.PREF_HOTSEAT_PAGE_LOOPING, true);
            return loopable;
        }

        /**
         * all apps transition effect
         * @param context
         * @param effect
         */
        public static void setAllAppsTransitionEffect(Context context, TransitionEffect effect) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Saves the effect's int value, which for this enum equals its declaration index, 0 to
            // 4.
            writeInt(context, sPrefs, Settings2.PREF_ALLAPPS_TRANSITION_EFFECT, effect.getValue());
        }

        /**
         * all apps transition effect
         * @param context
         */
        public static TransitionEffect getAllAppsTransitionEffect(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // For example, a stored 2 gives CUBE; nothing stored gives CARD_STACK through the
            // fallback 1; a stored 7 matches no constant and gives LINEAR.
            return TransitionEffect.getTransitionEffect(readInt(context, sPrefs, Settings2.PREF_ALLAPPS_TRANSITION_EFFECT, DEFAULT_ALLAPPS_TRANSITION_EFFECT.getValue()));
        }
        
        /**
         * home page transition effect
         * @param context
         * @param effect
         */
        public static void setWorkspaceTransitionEffect(Context context, TransitionEffect effect) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeInt(context, sPrefs, Settings2.PREF_WORKSPACE_TRANSITION_EFFECT, effect.getValue());
        }

        /**
         * home page transition effect
         * @param context
         */
        public static TransitionEffect getWorkspaceTransitionEffect(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Nothing stored and any unknown int both give LINEAR, because LINEAR is both the
            // fallback here and the lookup's last resort.
            return TransitionEffect.getTransitionEffect(readInt(context, sPrefs, Settings2.PREF_WORKSPACE_TRANSITION_EFFECT, DEFAULT_WORKSPACE_TRANSITION_EFFECT.getValue()));
        }
        

        /* Hide shortcut names */
        /**
         * Workspace hidden shortcut names flag
         * @param context
         * @param hide
         */
        public static void setWorkspaceAppTitleHide(Context context, boolean hide) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Writing true means names are hidden; isWorkspaceAppTitleHide returns this same flag.
            writeBoolean(context, sPrefs, Settings2.PREF_HOME_HIDE_APPNAMES, hide);
        }

        /**
         * Workspace hidden shortcut names flag, false by default
         * @param context
         */
        public static boolean isWorkspaceAppTitleHide(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // The local holds the hide flag exactly as stored, so true here means hidden whatever
            // the variable is called; it reads false when unset.
            boolean visible =readBoolean(context, sPrefs, Settings2.PREF_HOME_HIDE_APPNAMES, false);
            
            return visible;
        }
        
        public static boolean isCategoryUpdated(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // False until setCategoryUpdated(true) has been called.
            return readBoolean(context, sPrefs, Settings2.PREF_CATEGORY_UPDATED, false);
        }
        
        /**
         * Writing false gives the same reading as an unset key, although the key then stays
         * present in the file.
         */
        public static void setCategoryUpdated(Context context, boolean isUpdated) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeBoolean(context, sPrefs, Settings2.PREF_CATEGORY_UPDATED, isUpdated);
        }
        
        public static long getLocalDbUpdatedTime(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Returns 0L when no time has been stored.
            return readLong(context, sPrefs, Settings2.PREF_LOCAL_DB_UPDATED_TIME, 0l);
        }
        
        /**
         * Stores the milliseconds as given, with no check that the value is positive or in the
         * past.
         */
        public static void setLocalDbUpdatedTime(Context context, long timeInMillis) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeLong(context, sPrefs, Settings2.PREF_LOCAL_DB_UPDATED_TIME, timeInMillis);
        }
        
        public static long getTitleAliasUpdatedTime(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            return readLong(context, sPrefs, Settings2.PREF_TITLE_ALIAS_UPDATED_TIME, 0l);
        }
        
        public static void setTitleAliasUpdatedTime(Context context, long timeInMillis) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeLong(context, sPrefs, Settings2.PREF_TITLE_ALIAS_UPDATED_TIME, timeInMillis);
        }
        
        /**
         * No bounds check: zero or negative counts are stored as given and read back unchanged.
         */
        public static void setAllAppsCellCountX(Context context, int cellCountX) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeInt(context, sPrefs, Settings2.PREF_ALLAPPS_CELLCOUNT_X, cellCountX);
        }
        
        public static int getAllAppsCellCountX(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // The fallback is the integer resource config_appsDefaultCellCountX, resolved against
            // the current configuration on every call. Until a value is saved, the result can
            // therefore differ between resource qualifiers such as orientation or screen size;
            // once a value is saved, the stored number wins.
            return readInt(context, sPrefs, Settings2.PREF_ALLAPPS_CELLCOUNT_X,
                           context.getResources().getInteger(R.integer.config_appsDefaultCellCountX));
        }
        
        public static void setAllAppsCellCountY(Context context, int cellCountY) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeInt(context, sPrefs, Settings2.PREF_ALLAPPS_CELLCOUNT_Y, cellCountY);
        }
        
        public static int getAllAppsCellCountY(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);

            // Same rule as the X count, using config_appsDefaultCellCountY as the fallback.
            return readInt(context, sPrefs, Settings2.PREF_ALLAPPS_CELLCOUNT_Y,
                           context.getResources().getInteger(R.integer.config_appsDefaultCellCountY));
        }
        
        public static long getServerAliasCheckTime(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Returns 0L until setServerAliasCheckTime has stored a time.
            return readLong(context, sPrefs, Settings2.PREF_SERVER_ALIAS_CHECK_TIME, 0l);
        }
        
        // 서버별칭 마지막 체크 시각 저장
        public static void setServerAliasCheckTime(Context context, long time){
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeLong(context, sPrefs, Settings2.PREF_SERVER_ALIAS_CHECK_TIME, time);
        }
       
        public static String getEarphonePosition(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Falls back to null, so callers have to handle a missing position.
            return readString(context, sPrefs, Settings2.PREF_EARPHONE_POSITION, null);
        }
        /**
         * Passing null removes the key through writeString, after which getEarphonePosition
         * returns null again.
         */
        public static void setEarphonePosition(Context context, String position) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeString(context, sPrefs, Settings2.PREF_EARPHONE_POSITION, position);
        }

        /**
         * 이전의 셀카운트값
         * @param context
         * @param cellCountX
         */
        public static void setAllAppsPrevCellCountX(Context context, int cellCountX) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeInt(context, sPrefs, Settings2.PREF_ALLAPPS_CELLCOUNT_X_PREVIOUS, cellCountX);
        }

        /**
         * 이전의 셀카운트값
         * @param context
         */
        public static int getAllAppsPrevCellCountX(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Uses the same resource fallback as getAllAppsCellCountX, so before a previous value
            // is saved, the previous and current counts read the same.
            return readInt(context, sPrefs, Settings2.PREF_ALLAPPS_CELLCOUNT_X_PREVIOUS,
                    context.getResources().getInteger(R.integer.config_appsDefaultCellCountX));
        }
        
        /**
         * 이전의 셀카운트값
         * @param context
         * @param cellCount
         */
        public static void setAllAppsPrevCellCountY(Context context, int cellCount) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeInt(context, sPrefs, Settings2.PREF_ALLAPPS_CELLCOUNT_Y_PREVIOUS, cellCount);
        }

        /**
         * 이전의 셀카운트값
         * @param context
         * @return
         */
        public static int getAllAppsPrevCellCountY(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Same resource fallback as getAllAppsCellCountY, so an unset previous Y equals the
            // current default Y.
            return readInt(context, sPrefs, Settings2.PREF_ALLAPPS_CELLCOUNT_Y_PREVIOUS,
                    context.getResources().getInteger(R.integer.config_appsDefaultCellCountY));
        }
        
        /**
         * New아이콘
         */
        public static void setNewBadgeAutoFolder(Context context, boolean autoFolder) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeBoolean(context, sPrefs, Settings2.PREF_BADGE_NEW_AUTOFOLDER, autoFolder);
        }

        public static boolean isNewBadgeAutoFolder(Context context) {
            // Defaults to true, so the badge counts as new until false is written.
            return readBoolean(context, getSettingPreferences(context), Settings2.PREF_BADGE_NEW_AUTOFOLDER, true);
        }
        
        /**
         * home 스크린 카운트 
         * @param context
         * @param count 스크린 카운트 값
         */
        public static void setWorkspaceScreenCount(Context context, int count) {
            // The count is stored as given, with no minimum or maximum.
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeInt(context, sPrefs, Settings2.PREF_WORKSPACE_SCREEN_COUNT, count);
        }

        /**
         * defalt workspace screen count
         * @param context
         * @return
         */
        public static int getWorkspaceScreenCount(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Defaults to 3 when unset; nothing checks the value against zero or a maximum, so
            // whatever was written is returned as is.
            return readInt(context, sPrefs, Settings2.PREF_WORKSPACE_SCREEN_COUNT, 3);
        }
        
        /**
         * workspace default screen 
         * @param context ApplicationContext
         * @param screen  default screen number 
         */
        public static void setWorkspaceDefaultScreen(Context context, int screen) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeInt(context, sPrefs, Settings2.PREF_WORKSPACE_SCREEN_DEFAULT, screen);
        }
        
        /**
         * workspace default screen
         */
        public static int getWorkspaceDefaultScreen(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Defaults to 0. No check ties it to getWorkspaceScreenCount, so a stored screen at or
            // beyond the count is returned unchanged.
            return readInt(context, sPrefs, Settings2.PREF_WORKSPACE_SCREEN_DEFAULT, 0);
        }
        
        public static int getDatabaseVersion(Context context) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            // Returns zero while no version has been written.
            return readInt(context, sPrefs, Settings2.PREF_DATABASE_VERSION, 0);
        }   
        
        /**
         * The version is stored as given; nothing here requires it to increase from one call to
         * the next.
         */
        public static void setDatabaseVersion(Context context, int version) {
            SharedPreferences sPrefs = getSettingPreferences(context);
            writeInt(context, sPrefs, Settings2.PREF_DATABASE_VERSION, version);
        } 
        
        /**
         * Each write helper opens a new editor, puts one value and calls apply(), which updates
         * the in-memory map at once and writes to disk in the background without reporting
         * failure.
         */
        private static void writeBoolean(Context context, SharedPreferences prefs, String key, boolean value) {
            SharedPreferences sharedPrefs = prefs;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(key, value) ;
            editor.apply();
        }
        
        /**
         * Same editor-and-apply sequence as writeBoolean, for ints.
         */
        private static void writeInt(Context context, SharedPreferences prefs, String key, int value) {
            SharedPreferences sharedPrefs = prefs;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(key, value) ;
            editor.apply();
        }

        /**
         * Longs use putLong. A long and an int under one key count as different types for the
         * typed getters, so each key has to keep a single type.
         */
        private static void writeLong(Context context, SharedPreferences prefs, String key, long value) {
            SharedPreferences sharedPrefs = prefs;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong(key, value) ;
            editor.apply();
        }
        
        /**
         * putString with a null value removes the key rather than storing null.
         */
        private static void writeString(Context context, SharedPreferences prefs, String key, String value) {
            SharedPreferences sharedPrefs = prefs;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key, value) ;
            editor.apply();
        }

        /**
         * The read helpers pass straight to the typed SharedPreferences getters, which throw
         * ClassCastException when the key holds a value of a different type, for example an int
         * read back as a boolean.
         */
        private static boolean readBoolean(Context context, SharedPreferences prefs, String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }
        
        /**
         * getInt neither widens nor narrows, so an int key read as a long, or the reverse, throws
         * instead of converting.
         */
        private static int readInt(Context context, SharedPreferences prefs, String key, int deafultValue) {
            return prefs.getInt(key, deafultValue);
        }

        private static long readLong(Context context, SharedPreferences prefs, String key, long deafultValue) {
            return prefs.getLong(key, deafultValue);
        }
        
        /**
         * Returns the stored string, or the given default, which may be null.
         */
        private static String readString(Context context, SharedPreferences prefs, String key, String deafultValue) {
            return prefs.getString(key, deafultValue);
        }

        /**
         * Each effect carries an explicit int, and that int is what gets persisted; here the ints
         * happen to match declaration order.
         */
        public static enum TransitionEffect {
            LINEAR(0),
            CARD_STACK(1),
            CUBE(2),
            BULLDOZE(3),
            CORNER(4);
            
            private int value;
            
            private TransitionEffect(int value) {
                this.value = value;
            }
            
            public int getValue() {
                return value;
            }
            
            /**
             * Tests each constant in turn and falls back to LINEAR when none matches, so the
             * result is never null; for example, 4 gives CORNER and -1 gives LINEAR.
             */
            static public TransitionEffect getTransitionEffect(int value) {
                return LINEAR.getValue() == value ? LINEAR :
                    CARD_STACK.getValue() == value ? CARD_STACK :
                        CUBE.getValue() == value ? CUBE :
                            BULLDOZE.getValue() == value ? BULLDOZE : 
                                CORNER.getValue() == value ? CORNER : LINEAR;
            }
            
            @Override
            public String toString() {
                // Picks the text by comparing value, which gives the same text as name() for each
                // of the five constants.
                return LINEAR.getValue() == value ? "LINEAR" :
                    CARD_STACK.getValue() == value ? "CARD_STACK" :
                        CUBE.getValue() == value ? "CUBE" :
                            BULLDOZE.getValue() == value ? "BULLDOZE" : 
                                CORNER.getValue() == value ? "CORNER" : "LINEAR";
            }
        }
        
        /**
         * Only two modes, stored as 0 and 1 under the inline allapps.folder.mode key.
         */
        public static enum AutoFolderMode {
            FULL(0),
            POPUP(1);
            
            private int value;
            
            private AutoFolderMode(int value) {
                this.value = value;
            }
            
            public int getValue() {
                return value;
            }
            
            /**
             * Returns POPUP only for 1; 0 and any other int give FULL, so a null result is
             * impossible.
             */
            static public AutoFolderMode getAllAppsAutoFolderModeFolderType(int value) {
                return FULL.getValue() == value ? FULL :
                    POPUP.getValue() == value ? POPUP : FULL;
            }
        }

        /**
         * The values do not follow declaration order (VERTICAL is 1, HORIZONTAL is 2) and 4 is not
         * used; only the numbers matter for storage.
         */
        public static enum AllAppsSortType {
            DEFAULT(0), 
            HORIZONTAL(2), 
            VERTICAL(1), 
            RECENT_INSTALL(3), 
            FIRST_INSTALL(5);
            
            private int value;
            
            private AllAppsSortType(int value) {
                this.value = value;
            }
            
            public int getValue() {
                return value;
            }
            
            /**
             * Maps a stored int back to a constant and falls back to DEFAULT for anything
             * unmatched; for example, 5 gives FIRST_INSTALL and 4 gives DEFAULT.
             */
            static public AllAppsSortType getAllAppsSortType(int value) {
                return DEFAULT.getValue() == value ? DEFAULT :
                    HORIZONTAL.getValue() == value ? HORIZONTAL :
                        VERTICAL.getValue() == value ? VERTICAL :
                            RECENT_INSTALL.getValue() == value ? RECENT_INSTALL : 
                                FIRST_INSTALL.getValue() == value ? FIRST_INSTALL : DEFAULT;
            }
        }

        /**
         * Default on or off state for search widget item types, decided per type at call time.
         */
        public static class SearchWidgetDefaults {
            /* search widget type default 체크 여부 */
            public static final String PREF_SEARCHWIDGET_TYPE_ONOFF_FIRSTTIME = "searchwidget.type.onoff.firsttime";
            public static final String PREF_SEARCHWIDGET_TYPE_ONOFF_PREFIX = "searchwidget.type.onoff.";

            /**
             * Starts from true, and only the two item types in the grouped case change it, to the
             * result of Utilities.isLocaleKorea; every other type returns true. A null itemType
             * makes the enum switch throw NullPointerException.
             */
            public static boolean getSearchWidgetOnOffDefault(Context context, SearchWidgetAdapter.Item.ItemType itemType) {
                boolean isTurnOn = true;
                // An item type with no case here falls into the default branch and returns true.
                switch(itemType) {
                case ETC_INTERNET_NAVER:
                case ETC_INTERNET_DAUM: {
                    // Since isTurnOn is still true at this point, the result equals the locale
                    // check alone.
                    isTurnOn = isTurnOn && Utilities.isLocaleKorea(context);
                    break;
                }
                default: break;
                            
                }
                
                return isTurnOn;
            }
        
        }
    }
    
    /**
     * Build-time defaults and feature switches. Most are compile-time constants that callers copy
     * in; DEFAULT_ICON_WIDGET and STATUSBAR_COLOR_ENABLED are set when the class initializes.
     */
    public static class DefaultValues {

        /**
         * The name marks this as an upper bound; the code that reads it fixes its unit.
         */
        public static final int SPLASH_TIME_MAX = 3000;

        public static final boolean IGNORE_FIRST_THEME_WALLPAPER = false;

        /**
         * Two scale factors, 0.8 and 0.4; the second is half the first.
         */
        public static final float SCALE_ICON_WITH_ICON_BACKGROUND = 0.8f;
        public static final float SCALE_ICON_WITH_ICON_BACKGROUND_AND_QUARTER = 0.4f;
        /**
         * Null, unlike every other default here, so code reading it has to allow for a missing
         * value.
         */
        public static final String DEFAULT_ICON_WIDGET = null;
        public static final boolean DEFAULT_ICON_WIDGET_ACTIVATION = true;
        /**
         * The notification, badge, status bar and animation defaults are all true;
         * DEFAULT_ENABLE_PUSH and ENABLE_PUSH_SERVICE are false.
         */
        public static final boolean DEFAULT_EARPHONE_NOTIFICATION = true;
        public static final boolean DEFAULT_BATTERYCHARGER_NOTIFICATION = true;
        public static final boolean DEFAULT_BATTERYCHARGER_CONNECT_NOTIFICATION = true;
        public static final boolean DEFAULT_WEEKLY_NOTIFICATION = true;

        public static final boolean DEFAULT_BATTERY_NOTIFICATION = true;
        
        public static final boolean DEFAULT_BADGE_COUNT_ENABLE = true;
        public static final boolean DEFAULT_BADGE_MESSAGE_ENABLE = true;
        public static final boolean DEFAULT_BADGE_PHONE_ENABLE = true;
        public static final boolean DEFAULT_BADGE_EMAIL_ENABLE = true;
        public static final boolean DEFAULT_BADGE_GMAIL_ENABLE = true;
        public static final boolean DEFAULT_BADGE_KAKAO_ENABLE = true;
        public static final boolean DEFAULT_BADGE_KAKAO_STORY_ENABLE = true;
        public static final boolean DEFAULT_BADGE_FACEBOOK_ENABLE = true;
        public static final boolean DEFAULT_BADGE_LINE_ENABLE = true;
        public static final boolean DEFAULT_BADGE_BAND_ENABLE = true;
        public static final boolean DEFAULT_BADGE_WHATSAPP_ENABLE = true;
        public static final boolean DEFAULT_BADGE_TSTORE_ENABLE = true;
        public static final boolean DEFAULT_BADGE_OTHERS_ENABLE = true;
        public static final boolean DEFAULT_ENABLE_PUSH = false;
        

        public static final boolean DEFAULT_MEMORY_CLEAN_ANIMATION = true;
        
        /**
         * As final boolean constants, these switches let code that tests them have whole branches
         * folded away at compile time.
         */
        public static final boolean ENABLE_PROCESS_KILL = true;

        public static final boolean ENABLE_ICON_BACKGROUND_MERGE = true;
        public static final boolean ENABLE_LAUNCHER_WALLPAPER_VIEW_ALWAYS = true;
        public static final boolean ENABLE_PUSH_SERVICE = false;

        public static final boolean DEFAULT_STATUSBAR_VISIBILITY = true;

        public static final boolean DEFAULT_STATUSBAR_TRANSPARENT = true;
        
        public static final boolean EXCLUDED_HOMELOCK_IN_ALLAPPS = true;
        
        /** StatusBar color is supported from KitKat on. */
        public static final boolean STATUSBAR_COLOR_ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        
        /**
         * Portrait is the default orientation, taken from the platform ActivityInfo constant.
         */
        public static final int DEFAULT_SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    
    /**
     * Maps a gesture id to its title string resource. Unmatched ids, including GESTURE_INVALID,
     * give -1, which is not a valid resource id, so the result has to be checked before it is used
     * as one.
     */
    public static int getGestureStringIdByType(int type){
        // Starts at -1 so that an id matching no case leaves this sentinel in place.
        int titleResId = -1;
        switch (type) {
            case GestureIds.GESTURE_SWIPE_UP:
                titleResId = R.string.setting_motion_homescreen_motion_swipe_up_title;
                break;
            case GestureIds.GESTURE_SWIPE_DOWN:
                titleResId = R.string.setting_motion_homescreen_motion_swipe_down_title;
                break;
            case GestureIds.GESTURE_DOUBLE_TAP:
                titleResId = R.string.setting_motion_homescreen_motion_double_tap_title;
                break;
            case GestureIds.GESTURE_2FINGER_SWIPE_UP:
                titleResId = R.string.setting_motion_homescreen_motion_2finger_swipe_up_title;
                break;
            case GestureIds.GESTURE_2FINGER_SWIPE_DOWN:
                titleResId = R.string.setting_motion_homescreen_motion_2finger_swipe_down_title; 
                break;
            case GestureIds.GESTURE_2FINGER_DOUBLE_TAP:
                titleResId = R.string.setting_motion_homescreen_motion_2finger_double_tap_title; 
                break;
            case GestureIds.GESTURE_3FINGER_DOUBLE_TAP:
                titleResId = R.string.setting_motion_homescreen_motion_3finger_double_tap_title;
                break;
            case GestureIds.GESTURE_DEVICE_SHAKING:
                titleResId = R.string.setting_motion_homescreen_motion_device_shaking_title;
                break;
            case GestureIds.GESTURE_DEVICE_SCREEN_ORIENTATION:
                titleResId = R.string.setting_motion_homescreen_motion_device_screen_orientation_title;
                break;
        }
        
        // For example, id 8 returns the orientation title, while 9 or -1 returns -1.
        return titleResId;
    }

    // Gesture 추천 Text 설정
    public static ArrayList<String> getGestureRecommendByType(Context context, int type){
        // Gesture ids pick a string-array resource of suggested texts; -1 marks an unmatched id,
        // including GESTURE_INVALID.
        int resId = -1;
        switch (type) {
            case GestureIds.GESTURE_SWIPE_UP:
                resId = R.array.gesture_swipe_up_recommend;
                break;
            case GestureIds.GESTURE_SWIPE_DOWN:
                resId = R.array.gesture_swipe_down_recommend;
                break;
            case GestureIds.GESTURE_DOUBLE_TAP:
                resId = R.array.gesture_double_tap_recommend;
                break;
            case GestureIds.GESTURE_2FINGER_SWIPE_UP:
                resId = R.array.gesture_2finger_swipe_up_recommend;
                break;
            case GestureIds.GESTURE_2FINGER_SWIPE_DOWN:
                resId = R.array.gesture_2finger_swipe_down_recommend;
                break;
            case GestureIds.GESTURE_2FINGER_DOUBLE_TAP:
                resId = R.array.gesture_2finger_double_tap_recommend;
                break;
            case GestureIds.GESTURE_3FINGER_DOUBLE_TAP:
                resId = R.array.gesture_3finger_double_tap_recommend;
                break;
            case GestureIds.GESTURE_DEVICE_SHAKING:
                resId = R.array.gesture_device_shaking_recommend;
                break;
            case GestureIds.GESTURE_DEVICE_SCREEN_ORIENTATION:
                resId = R.array.gesture_device_screen_orientation_recommend;
                break;
        }
        
        ArrayList<String> list = null;
        // Only a matched id loads the array; otherwise the method returns null instead of an empty
        // list.
        if (resId != -1) {
            // Arrays.asList gives a fixed-size view, so copying it into a new ArrayList lets the
            // caller add or remove entries; each call builds a fresh list.
            list = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(resId)));
        }
        return list;
    }

    /**
     * Gives the stored-setting key for a gesture, or null for unmatched ids. These strings are
     * what sits on disk: the double tap key breaks the gesture.* pattern, and changing any of them
     * would lose the action a user already chose for that gesture.
     */
    public static String getGesturePreferenceKeyByType(int type){
        // Starts at null so that unmatched ids, GESTURE_INVALID among them, return null.
        String key = null;
        switch (type) {
            case GestureIds.GESTURE_SWIPE_UP:
                key = "gesture.swipe_up";
                break;
            case GestureIds.GESTURE_SWIPE_DOWN:
                key = "gesture.swipe_down";
                break;
            case GestureIds.GESTURE_DOUBLE_TAP:
                key = "double_tap.gesture";
                break;
            case GestureIds.GESTURE_2FINGER_SWIPE_UP:
                key = "gesture.2finger_swipe_up";
                break;
            case GestureIds.GESTURE_2FINGER_SWIPE_DOWN:
                key = "gesture.2finger_swipe_down";
                break;
            case GestureIds.GESTURE_2FINGER_DOUBLE_TAP:
                key = "gesture.2finger_double_tap";
                break;
            case GestureIds.GESTURE_3FINGER_DOUBLE_TAP:
                key = "gesture.3finger_double_tap";
                break;
            case GestureIds.GESTURE_DEVICE_SHAKING:
                key = "gesture.device_shaking";
                break;
            case GestureIds.GESTURE_DEVICE_SCREEN_ORIENTATION:
                key = "gesture.device_screen_orientation";
                break;
        }
        
        return key;
    }
    
    /**
     * Gives the default action for a gesture when none is stored. Swipe up gives 11
     * (GESTURE_SHOW_ALLAPPS), swipe down gives 13 (GESTURE_SHOW_ALLKILLSEARCH) and double tap
     * gives 16 (GESTURE_MEMORY_CLEAN); every other id, including the multi-finger, shaking,
     * orientation and invalid ones, falls to 0.
     */
    public static int getGesturePreferenceDefaultByType(int type){
        // Starts at 0 so that unmatched gestures return GESTURE_NOT_SELECT rather than
        // GESTURE_INVALID.
        int defaultTypeInteger = 0;
        switch (type) {
            case GestureIds.GESTURE_SWIPE_UP:
                defaultTypeInteger = GestureActions.GESTURE_SHOW_ALLAPPS;
                break;
            case GestureIds.GESTURE_SWIPE_DOWN:
                defaultTypeInteger = GestureActions.GESTURE_SHOW_ALLKILLSEARCH;
                break;
            case GestureIds.GESTURE_DOUBLE_TAP:
                defaultTypeInteger = GestureActions.GESTURE_MEMORY_CLEAN;
                break;
        }
        
        // For example, GESTURE_2FINGER_SWIPE_DOWN, which is 4, hits no case and returns 0.
        return defaultTypeInteger;
    }
}
