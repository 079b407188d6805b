/*
 * Maps launcher shortcut action strings to title and icon resources, packs them into the
 * platform's legacy install-shortcut extras, and later turns a tapped shortcut intent back into
 * launcher behaviour. The usual path runs from getShortcut, which builds a ShortcutInfo for one
 * action, to makeShortcut, which wraps it in an Intent whose inner intent carries the action and
 * the planet category; getBitmapFromIconResource resolves the stored icon resource back into a
 * bitmap. When the shortcut fires, startShortcut matches the action string exactly and opens a
 * screen, runs a launcher command or shows a not-supported toast, then for some actions writes a
 * false flag keyed by the action into the setting preferences. logEvent maps the same actions to
 * analytics labels, and EnableCardDialogFragment is a confirm dialog that hands a positive click
 * to its host activity.
 */
package com.cysanix.launcher;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.batteryheadset.BatterySettingActivity;
import com.cysanix.launcher.batteryheadset.HeadsetSettingActivity;
import com.cysanix.launcher.cardui.smartpage.SmartPageUtils;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.oneshot.activity.OneShotMainActivity;
import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.theme.ThemeSettingActivity;
import com.cysanix.launcher.usersettings.MotionPreferenceFragment;
import com.cysanix.launcher.usersettings.SmartManagerPreferenceFragment;
import com.cysanix.launcher.usersettings.UserSettingsMainActivity;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.widget.DialogActionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PlanetShortcut {
    /**
     * Row kind for shortcut lists; ShortcutInfo starts as ITEMTYPE_ITEM and no method here sets
     * the category-title value.
     */
    static enum ItemType {
        ITEMTYPE_CATEOGRY_TITLE, ITEMTYPE_ITEM
    }

    public static class ShortcutConstants {
        /**
         * Each value becomes the action of the inner shortcut intent and is matched with equals in
         * startShortcut and logEvent, so changing a string means intents already built by
         * makeShortcut carry the old value and fall through every branch; for ten actions the
         * string is also a SharedPreferences key.
         */
        public static final String          ACTION_SHOW_ALLAPPS            = "com.cysanix.launcher.shortcut.action.SHOW_ALLAPPS";

        public static final String          ACTION_SHOW_GESTURESETTING     = "com.cysanix.launcher.shortcut.action.SHOW_GESTURESETTING";

        public static final String          ACTION_SHOW_AUTOFOLDER         = "com.cysanix.launcher.shortcut.action.SHOW_AUTOFOLDER";

        public static final String          ACTION_SHOW_QUICKHOMEEDIT      = "com.cysanix.launcher.shortcut.action.SHOW_QUICKHOMEEDIT";

        public static final String          ACTION_CLEAR_MEMORY            = "com.cysanix.launcher.shortcut.action.CLEAR_MEMORY";

        public static final String          ACTION_SHOW_THEMESETTING_DIY   = "com.cysanix.launcher.shortcut.action.SHOW_THEMESETTING_DIY";

        public static final String          ACTION_SHOW_LAUNCHERBARSETTING = "com.cysanix.launcher.shortcut.action.SHOW_LAUNCHERBARSETTING";

        public static final String          ACTION_SHOW_SEARCH             = "com.cysanix.launcher.shortcut.action.SHOW_SEARCH";

        public static final String          ACTION_SHOW_LAUNCHERSETTING    = "com.cysanix.launcher.shortcut.action.SHOW_LAUNCHERSETTING";

        public static final String          ACTION_SHOW_HOMEMENU           = "com.cysanix.launcher.shortcut.action.SHOW_HOMEMENU";

        public static final String          ACTION_SHOW_THEMESETTING_BGCHANGE = "com.cysanix.launcher.shortcut.action.SHOW_THEMESETTING_BGCHANGE";

        public static final String          ACTION_SEND_OPINION            = "com.cysanix.launcher.shortcut.action.SEND_OPINION";

        public static final String          ACTION_SHOW_CARD_HOME          = "com.cysanix.launcher.shortcut.action.SHOW_CARD_HOME";

        public static final String          ACTION_SHOW_CARD_WEATHER       = "com.cysanix.launcher.shortcut.action.SHOW_CARD_WEATHER";

        public static final String          ACTION_SHOW_CARD_NEWS          = "com.cysanix.launcher.shortcut.action.SHOW_CARD_NEWS";

        public static final String          ACTION_SHOW_ONE_SHOT_CLEANING  = "com.cysanix.launcher.shortcut.action.SHOW_ONE_SHOT_CLEANING";

        public static final String          ACTION_SHOW_SMART_VOICE        = "com.cysanix.launcher.shortcut.action.SHOW_SMART_VOICE";

        public static final String          ACTION_SHOW_ICON_BACKGROUND    = "com.cysanix.launcher.shortcut.action.SHOW_ICON_BACKGROUND";

        public static final String          ACTION_SHOW_LAUNCHER_BAR_DIY   = "com.cysanix.launcher.shortcut.action.SHOW_LAUNCHER_BAR_DIY";

        public static final String          ACTION_SHOW_EARPHONE_MANAGER   = "com.cysanix.launcher.shortcut.action.SHOW_EARPHONE_MANAGER";

        public static final String          ACTION_SHOW_SMART_MANAGER_PREF_FRAG = "com.cysanix.launcher.shortcut.action.SHOW_SMART_MANAGER_PREF_FRAG";

        public static final String          ACTION_SHOW_BATTERY_MANAGER    = "com.cysanix.launcher.shortcut.action.SHOW_BATTERY_MANAGER";

        public static final String          ACTION_SHOW_SMART_PAGE         = "com.cysanix.launcher.shortcut.action.SHOW_SMART_PAGE";

        public static final String          ACTION_SHOW_SMART_TIP          = "com.cysanix.launcher.shortcut.action.SHOW_SMART_TIP";

        /**
         * Lists 21 actions, leaving out the three CARD actions; SHOW_THEMESETTING_BGCHANGE is
         * listed but getShortcut has no branch for it, so passing each entry to getShortcut yields
         * null for that one.
         */
        public static final String[] SHORTCUT_INTENTS                      =
                                                                                  { ACTION_SHOW_ALLAPPS,
                                                                                          ACTION_SHOW_GESTURESETTING,
                                                                                          ACTION_SHOW_AUTOFOLDER,
                                                                                          ACTION_SHOW_QUICKHOMEEDIT,
                                                                                          ACTION_CLEAR_MEMORY,
                                                                                          ACTION_SHOW_THEMESETTING_DIY,
                                                                                          ACTION_SHOW_LAUNCHERBARSETTING,
                                                                                          ACTION_SHOW_SEARCH,
                                                                                          ACTION_SHOW_LAUNCHERSETTING,
                                                                                          ACTION_SHOW_HOMEMENU,
                                                                                          ACTION_SHOW_THEMESETTING_BGCHANGE,
                                                                                          ACTION_SHOW_LAUNCHER_BAR_DIY,
                                                                                          ACTION_SEND_OPINION,
                                                                                          ACTION_SHOW_ONE_SHOT_CLEANING,
                                                                                          ACTION_SHOW_SMART_VOICE,
                                                                                          ACTION_SHOW_ICON_BACKGROUND,
                                                                                          ACTION_SHOW_EARPHONE_MANAGER,
                                                                                          ACTION_SHOW_SMART_MANAGER_PREF_FRAG,
                                                                                          ACTION_SHOW_BATTERY_MANAGER,
                                                                                          ACTION_SHOW_SMART_PAGE,
                                                                                          ACTION_SHOW_SMART_TIP};

        /**
         * Added to every inner intent by makeShortcut, so each shortcut built here carries both
         * its action and this category.
         */
        public static final String          CATEGORY_SHORTCUT_PLANET       = "com.cysanix.launcher.shortcut.category.PLANET";
    }

    /**
     * Plain holder filled by getShortcut; -1 marks an unset resource id or position, and
     * getShortcut fills only action, titleResId and iconResId, leaving the row, column and page
     * indexes at -1.
     */
    public static class ShortcutInfo {
        ItemType itemType = ItemType.ITEMTYPE_ITEM;
        String   action;
        int      rowIndex    = -1;
        int      columnIndex = -1;
        int      titleResId  = -1;
        int      iconResId   = -1;
        int      pageIndex   = -1;
    }

    /**
     * Used for resource lookup in makeShortcut, toasts and activity starts in startShortcut, the
     * preference write, and analytics logging.
     */
    final Context        context;

    PlanetShortcut(Context context){
        this.context = context;
    }

    /**
     * Returns a new list holding only the all-apps entry, built with the same title and icon that
     * getShortcut(ACTION_SHOW_ALLAPPS) assigns.
     */
    public ArrayList<ShortcutInfo> getShortcuts() {

        ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();

        ShortcutInfo shortcut = new ShortcutInfo();
        shortcut.action = ShortcutConstants.ACTION_SHOW_ALLAPPS;
        shortcut.titleResId = R.string.show_allapps;
        shortcut.iconResId = R.drawable.home_home2apps_button;
        shortcuts.add(shortcut);

        return shortcuts;
    }

    /**
     * Returns null for a null action and for any string with no branch below; otherwise a new
     * ShortcutInfo with the action echoed back and matching resource ids, for example
     * ACTION_SHOW_SEARCH gives shortcut_name_search with the appicon_allkill drawable.
     */
    public ShortcutInfo getShortcut(String shortcutAction) {
        ShortcutInfo shortcut = null;

        if (shortcutAction != null) {
            // The object is created before the action is known to be valid, so the final else must
            // throw it away.
            shortcut = new ShortcutInfo();
            shortcut.action = shortcutAction;

            if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_ALLAPPS)) {
                shortcut.titleResId = R.string.show_allapps;
                shortcut.iconResId = R.drawable.home_home2apps_button;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_GESTURESETTING)) {
                shortcut.titleResId = R.string.shortcut_name_gesture;
                shortcut.iconResId = R.drawable.appicon_gesture;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_AUTOFOLDER)) {
                shortcut.titleResId = R.string.shortcut_name_autofolder;
                shortcut.iconResId = R.drawable.appicon_autofolder;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_QUICKHOMEEDIT)) {
                shortcut.titleResId = R.string.shortcut_name_homeedit;
                shortcut.iconResId = R.drawable.appicon_homeedit;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_CLEAR_MEMORY)) {
                shortcut.action = ShortcutConstants.ACTION_CLEAR_MEMORY;
                shortcut.titleResId = R.string.shortcut_name_memoryclean;
                shortcut.iconResId = R.drawable.appicon_memory;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_THEMESETTING_DIY)) {
                shortcut.titleResId = R.string.shortcut_name_themediy;
                shortcut.iconResId = R.drawable.appicon_themediy;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_LAUNCHERBARSETTING)) {
                shortcut.titleResId = R.string.shortcut_name_launcherbarsetting;
                shortcut.iconResId = R.drawable.appicon_topbar;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_SEARCH)) {
                shortcut.titleResId = R.string.shortcut_name_search;
                shortcut.iconResId = R.drawable.appicon_allkill;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_LAUNCHERSETTING)) {
                shortcut.titleResId = R.string.shortcut_name_launchersetting;
                shortcut.iconResId = R.drawable.appicon_launchersett;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_HOMEMENU)) {
                shortcut.titleResId = R.string.shortcut_name_homemenu;
                shortcut.iconResId = R.drawable.appicon_homemenu;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SEND_OPINION)) {
                shortcut.titleResId = R.string.shortcut_name_opinion;
                shortcut.iconResId = R.drawable.appicon_info;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_CARD_HOME)) {
                shortcut.titleResId = R.string.shortcut_name_cardhome;
                shortcut.iconResId = R.drawable.appicon_cardhome;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_CARD_WEATHER)) {
                shortcut.titleResId = R.string.shortcut_name_cardweather;
                shortcut.iconResId = R.drawable.appicon_weathercard;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_CARD_NEWS)) {
                shortcut.titleResId = R.string.shortcut_name_cardnews;
                shortcut.iconResId = R.drawable.appicon_news;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_ONE_SHOT_CLEANING)) {
                shortcut.titleResId = R.string.shortcut_name_one_shot_cleaning;
                shortcut.iconResId = R.drawable.appicon_one_shot_cleaning;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_SMART_VOICE)) {
                shortcut.titleResId = R.string.shortcut_name_smart_voice;
                shortcut.iconResId = R.drawable.appicon_smart_voice;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_ICON_BACKGROUND)) {
                shortcut.titleResId = R.string.shortcut_name_icon_background;
                shortcut.iconResId = R.drawable.appicon_icon_background;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_LAUNCHER_BAR_DIY)) {
                shortcut.titleResId = R.string.shortcut_name_launcher_bar_diy;
                shortcut.iconResId = R.drawable.appicon_launcher_bar_diy;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_EARPHONE_MANAGER)) {
                shortcut.titleResId = R.string.shortcut_name_earphone_manager;
                shortcut.iconResId = R.drawable.appicon_earphone_manager;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_SMART_MANAGER_PREF_FRAG)) {
                shortcut.titleResId = R.string.setting_smartmanager_title;
                shortcut.iconResId = R.drawable.appicon_smart_manager;
            }  else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_BATTERY_MANAGER)) {
                shortcut.titleResId = R.string.battery_manager_shortcut_title;
                shortcut.iconResId = R.drawable.appicon_battery_manager;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_SMART_PAGE)) {
                shortcut.titleResId = R.string.shortcut_name_smart_page;
                shortcut.iconResId = R.drawable.appicon_smart_page;
            } else if (shortcutAction.equals(ShortcutConstants.ACTION_SHOW_SMART_TIP)) {
                shortcut.titleResId = R.string.shortcut_name_smart_tip;
                shortcut.iconResId = R.drawable.appicon_smart_introduce;
            } else {
                // Unknown actions return null instead of an entry whose resource ids are still -1,
                // which makeShortcut would pass to getString and fail on.
                shortcut = null;
            }
        }

        return shortcut;
    }

    /**
     * Returns null when the shortcut or its action is null; otherwise the returned intent holds
     * only extras in the legacy shortcut format, while the intent that actually fires on tap is
     * the nested one built from the action plus the planet category.
     */
    public Intent makeShortcut(ShortcutInfo shortcut) {

        Intent ret = null;

        // A ShortcutInfo with an action but titleResId left at -1 passes this check, and getString
        // then throws Resources.NotFoundException.
        if (shortcut == null || shortcut.action == null) {
            return ret;
        }

        ret = new Intent();

        // This inner intent is what later reaches startShortcut, which reads only its action.
        Intent shortcutIntent = new Intent(shortcut.action);
        shortcutIntent.addCategory(ShortcutConstants.CATEGORY_SHORTCUT_PLANET);

        Bundle extras = new Bundle();
        extras.putParcelable(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        // The title is resolved now, in the current locale, and stored as a plain string, so a
        // later language change does not rename a shortcut that already exists.
        extras.putString(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(shortcut.titleResId));
        // ShortcutIconResource.fromContext stores this app's package name and the fully qualified
        // resource name, which getBitmapFromIconResource reads back.
        extras.putParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                             Intent.ShortcutIconResource.fromContext(context, shortcut.iconResId));
        ret.putExtras(extras);

        return ret;
    }

    /**
     * Returns null when the context or extra is null, the extra is not a ShortcutIconResource, or
     * the icon belongs to another package; only icons from this app's own package are turned into
     * a bitmap.
     */
    public static Bitmap getBitmapFromIconResource(Parcelable extra, Context context) {

        Bitmap ret = null;

        if (context == null || extra == null || !(extra instanceof Intent.ShortcutIconResource)) {
            return ret;
        }

        Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
        // Resources are looked up by the package recorded in the icon resource, so a package that
        // is not installed makes getResourcesForApplication throw NameNotFoundException, which the
        // catch below handles.
        PackageManager packageManager = context.getPackageManager();

        try {
            Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
            if(resources == null) {return ret;}

            // For a foreign package ret stays null even though its resources were loaded.
            if (iconResource.packageName.equals(context.getPackageName())) {
                // getIdentifier is called with null type and package, which works because
                // fromContext stored the full "package:type/name" form; the drawable is then
                // fetched through the app's resource manager and turned into an icon bitmap.
                ret = Utilities
                        .createIconBitmap(
                                LauncherApp.getInstance().getResourceManager().getDrawable(
                                        resources
                                                .getIdentifier(iconResource.resourceName, null, null)), context);
            }
        } catch (Exception e) {
            // Any failure, from a missing package to an unknown resource name, is logged as a
            // warning and the method returns null instead of throwing.
            LauncherLog.w("PlanetShortcut", "Could not load shortcut icon: " + extra);
        }

        return ret;
    }

    /**
     * Overload with no anchor view; the null view reaches showAllApps for the all-apps and
     * auto-folder actions.
     */
    public void startShortcut(Launcher launcher, Intent data) {
        startShortcut(null, launcher, data);
    }

    /**
     * data and its action must be non-null, since action.equals is called directly; an action with
     * no branch does nothing and, apart from the preference step at the end, leaves no trace.
     */
    public void startShortcut(View v, Launcher launcher, Intent data) {
        String action = data.getAction();

        if (action.equals(ShortcutConstants.ACTION_SHOW_ALLAPPS)) {
            launcher.showAllApps(v, true, AppsCustomizePagedView.ContentType.Applications, false);
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_GESTURESETTING)) {
            // Opens the user settings screen on the motion fragment; the title extra here is a
            // resource id, while the smart-manager branch passes an already resolved string.
            Intent intent = new Intent(launcher, UserSettingsMainActivity.class);
            intent
                    .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, MotionPreferenceFragment.class.getName());
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.setting_motion_category_gesture_title);
            launcher.startActivitySafely(intent);
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_AUTOFOLDER)) {
            // The auto-folder view is requested first and all apps is opened right after, in that
            // order.
            launcher.showAutoFolder();
            launcher.showAllApps(v, true, AppsCustomizePagedView.ContentType.Applications, false);
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_QUICKHOMEEDIT)) {
            launcher.showQuickHomeEditMenu();
        } else if (action.equals(ShortcutConstants.ACTION_CLEAR_MEMORY)) {
            launcher.doClean(OneShotController.TriggerType.WIDGET_CLICK);
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_THEMESETTING_DIY)) {
            launcher.startThemeSetting(0);
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_LAUNCHERBARSETTING)) {
            launcher.startLauncherBarSettings();
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_SEARCH)) {
            // The folder is closed first; if the launcher has no full-screen search widget,
            // closing the folder is all that happens.
            launcher.closeFolder();
            final SearchWidgetFullView searchWidget = launcher.getSearchWidgetFullView();
            if (searchWidget != null) {
                // The search call is posted 100 ms later on the widget's own message queue instead
                // of running at once, with an empty query string.
                searchWidget.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	searchWidget.moveToHomeWidgetSearch("",true);
                    }
                }, 100);
            }
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_LAUNCHERSETTING)) {
            Intent intent = new Intent(launcher, UserSettingsMainActivity.class);
            launcher.startActivitySafely(intent);
        }  else if (action.equals(ShortcutConstants.ACTION_SHOW_HOMEMENU)) {
            launcher.closeFolder();
            launcher.showUserSettingsMenuPopup();
        }  else if (action.equals(ShortcutConstants.ACTION_SHOW_THEMESETTING_BGCHANGE)) {
            // This action, like SEND_OPINION, SMART_VOICE, SMART_PAGE and SMART_TIP below, only
            // shows a long not-supported toast.
            Toast.makeText(context, R.string.sp_dlg_msg_no_more_support, Toast.LENGTH_LONG).show();
       }   else if (action.equals(ShortcutConstants.ACTION_SEND_OPINION)) {
           Toast.makeText(context, R.string.sp_dlg_msg_no_more_support, Toast.LENGTH_LONG).show();
        }   else if (action.equals(ShortcutConstants.ACTION_SHOW_CARD_HOME)) {
            launcher.closeFolder();
            // On a device where cards are not supported, the method returns here after closing the
            // folder, so no toast is shown and the preference step below is skipped; the same
            // pattern repeats for the weather and news cards.
            if (!Utilities.isSupportedCard(launcher)) {
                return;
            }
            SmartPageUtils.showNoMoreSupportToast(context);
        }   else if (action.equals(ShortcutConstants.ACTION_SHOW_CARD_WEATHER)) {
            launcher.closeFolder();
            if (!Utilities.isSupportedCard(launcher)) {
                return;
            }
            SmartPageUtils.showNoMoreSupportToast(context);
        }   else if (action.equals(ShortcutConstants.ACTION_SHOW_CARD_NEWS)) {
            launcher.closeFolder();
            if (!Utilities.isSupportedCard(launcher)) {
                return;
            }
            SmartPageUtils.showNoMoreSupportToast(context);
        }   else if (action.equals(ShortcutConstants.ACTION_SHOW_ONE_SHOT_CLEANING)) {
            // Started from the stored context, not from the launcher passed in, as are the other
            // screens in the branches that follow.
            Intent intent = new Intent(context, OneShotMainActivity.class);
            context.startActivity(intent);
        }   else if (action.equals(ShortcutConstants.ACTION_SHOW_SMART_VOICE)) {
            Toast.makeText(context, R.string.sp_dlg_msg_no_more_support, Toast.LENGTH_LONG).show();
        }  else if (action.equals(ShortcutConstants.ACTION_SHOW_ICON_BACKGROUND)) {
            Intent intent = new Intent(context, ThemeSettingActivity.class);
            intent.putExtra("diyIndex", 4);
            context.startActivity(intent);
        }  else if (action.equals(ShortcutConstants.ACTION_SHOW_LAUNCHER_BAR_DIY)) {
            // The folder is closed only on Android N and later; on older versions it stays open
            // while the DIY screen starts.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                launcher.closeFolder();
            }
            Intent intent = new Intent(context, LauncherBarDiyActivity.class);
            // When the context is the Launcher itself, the screen starts for a result under
            // REQUEST_LAUNCHER_BAR_DIY so the Launcher's result handling sees it returning; any
            // other context just starts it with no result.
            if(context instanceof Launcher) {
                ((Launcher)context).startActivityForResult(intent, Launcher.REQUEST_LAUNCHER_BAR_DIY);
            } else {
                context.startActivity(intent);
            }
        }  else if (action.equals(ShortcutConstants.ACTION_SHOW_EARPHONE_MANAGER)) {
            Intent intent = new Intent(context, HeadsetSettingActivity.class);
            context.startActivity(intent);
        }  else if (action.equals(ShortcutConstants.ACTION_SHOW_SMART_MANAGER_PREF_FRAG)) {
            Intent intent = new Intent(context, UserSettingsMainActivity.class);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SmartManagerPreferenceFragment.class.getName());
            // With EXTRA_NO_HEADERS set, the preference activity shows only the smart-manager
            // fragment instead of its header list.
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, context.getString(R.string.setting_smartmanager_title));
            context.startActivity(intent);
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_BATTERY_MANAGER)) {
            Intent intent = new Intent(context, BatterySettingActivity.class);
            context.startActivity(intent);
        }  else if (action.equals(ShortcutConstants.ACTION_SHOW_SMART_PAGE)) {
          Toast.makeText(context, R.string.sp_dlg_msg_no_more_support, Toast.LENGTH_LONG).show();
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_SMART_TIP)) {
            Toast.makeText(context, R.string.sp_dlg_msg_no_more_support, Toast.LENGTH_LONG).show();
        }

        // After the dispatch, ten actions store false under a key equal to the action string in
        // the setting preferences; this runs even for actions whose branch only showed a toast.
        if(action.equals(ShortcutConstants.ACTION_SHOW_ONE_SHOT_CLEANING)||
                action.equals(ShortcutConstants.ACTION_SHOW_SMART_VOICE)||
                action.equals(ShortcutConstants.ACTION_SHOW_ICON_BACKGROUND)||
                action.equals(ShortcutConstants.ACTION_SHOW_LAUNCHER_BAR_DIY)||
                action.equals(ShortcutConstants.ACTION_SHOW_EARPHONE_MANAGER)||
                action.equals(ShortcutConstants.ACTION_SHOW_GESTURESETTING)||
                action.equals(ShortcutConstants.ACTION_SHOW_BATTERY_MANAGER)||
                action.equals(ShortcutConstants.ACTION_SHOW_SMART_PAGE)||
                action.equals(ShortcutConstants.ACTION_SHOW_SMART_TIP)||
                action.equals(ShortcutConstants.ACTION_SHOW_SMART_MANAGER_PREF_FRAG)){
            SharedPreferences.Editor editor = Settings2.getSettingPreferences(context).edit();
            editor.putBoolean(action, false);
            // apply writes asynchronously and reports no failure, so a reader in the same moment
            // may still see the old value from memory only if it uses another preferences
            // instance.
            editor.apply();
        }


    }

    /**
     * Maps an action to a fixed label and, when one is found, logs a "preload tipfolder" event
     * carrying that label under the "shortcut" key; like startShortcut, data and its action must
     * be non-null.
     */
    public void logEvent(Intent data) {
        String action = data.getAction();
        String shortcutName = null;

        // The empty all-apps branch leaves shortcutName null, so opening all apps is never logged;
        // unknown actions are skipped the same way.
        if (action.equals(ShortcutConstants.ACTION_SHOW_ALLAPPS)) {
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_GESTURESETTING)) {
            shortcutName = "Guestures";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_AUTOFOLDER)) {
            shortcutName = "Auto-folder";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_QUICKHOMEEDIT)) {
            shortcutName = "Quick Settings";
        } else if (action.equals(ShortcutConstants.ACTION_CLEAR_MEMORY)) {
            shortcutName = "Memory Cleaner";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_THEMESETTING_DIY)) {
            shortcutName = "Theme DIY";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_LAUNCHERBARSETTING)) {
            shortcutName = "Launcher bar settings";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_SEARCH)) {
            shortcutName = "Instant search";
        }  else if (action.equals(ShortcutConstants.ACTION_SHOW_LAUNCHERSETTING)) {
            shortcutName = "Launcher settings";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_HOMEMENU)) {
            shortcutName = "Home menu";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_THEMESETTING_BGCHANGE)) {
            // Actions whose launch only shows a not-supported toast still get a label here, so
            // taps on them are still counted.
            shortcutName = "Auto wallpaper settings";
        } else if (action.equals(ShortcutConstants.ACTION_SEND_OPINION)) {
            shortcutName = "Opinion";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_CARD_HOME)) {
            shortcutName = "Card Home";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_CARD_WEATHER)) {
            shortcutName = "Card Weather";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_CARD_NEWS)) {
            shortcutName = "Card News";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_ONE_SHOT_CLEANING)) {
            shortcutName = "OneShot";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_SMART_VOICE)) {
            shortcutName = "Smart Voice";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_ICON_BACKGROUND)) {
            shortcutName = "IconBG";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_LAUNCHER_BAR_DIY)) {
            shortcutName = "LauncherBar DIY";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_EARPHONE_MANAGER)) {
            shortcutName = "Earphone Manager";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_SMART_MANAGER_PREF_FRAG)) {
            shortcutName = "Smart Manager";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_BATTERY_MANAGER)) {
            shortcutName = "Battery Manager";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_SMART_PAGE)) {
            shortcutName = "Smart page";
        } else if (action.equals(ShortcutConstants.ACTION_SHOW_SMART_TIP)) {
            shortcutName = "Smart tip";
        }

        // Only a matched, non-null label produces an event; each event carries exactly one
        // parameter.
        if (shortcutName != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("shortcut", shortcutName);
            AppEventTracker.logEvent(context, "preload tipfolder", params);
        }
    }

    /**
     * Confirmation dialog whose inputs, an action int and a package name, travel in the fragment
     * arguments bundle, so they are still present when the system recreates the fragment.
     */
    public static class EnableCardDialogFragment extends DialogFragment {
        /**
         * Create instances through this factory so the arguments are set before the fragment is
         * attached; onCreateDialog and the OK handler read them back with getArguments.
         */
        public static EnableCardDialogFragment newInstance(int action, String packageName) {
            EnableCardDialogFragment f = new EnableCardDialogFragment();

            Bundle args = new Bundle();
            args.putInt("action", action);
            args.putString("package", packageName);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds a plain Dialog from the shared dialog_default layout instead of an
            // AlertDialog, then hides its title container so only the message and buttons show.
            Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();

            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_default, null);
            dialog.setContentView(view);

            view.findViewById(R.id.title_container).setVisibility(View.GONE);

            FrameLayout contentContainer = (FrameLayout) view.findViewById(R.id.content);
            // The text view is inflated against the content frame for its layout params but not
            // attached, and is added by hand inside the switch.
            TextView textView = (TextView) getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_widget_text, contentContainer, false);
            // The switch has only a default case, so every action value gets the same smart-page
            // message and the same two buttons.
            switch (getArguments().getInt("action")) {
                default:
                    textView.setText(R.string.dialog_enable_smart_page_content);
                    contentContainer.addView(textView);
                    View okBtn = view.findViewById(R.id.btn_preference_ok);
                    View cancelBtn = view.findViewById(R.id.btn_preference_cancel);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed before the callback; the host activity is
                            // notified with the tag "Card_Enable_Dialog" and the full arguments
                            // bundle only if it implements DialogActionListener, otherwise OK just
                            // closes the dialog.
                            dismiss();
                            if (getActivity() instanceof DialogActionListener) {
                                ((DialogActionListener) getActivity()).doPositiveClick("Card_Enable_Dialog", getArguments());
                            }
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel only dismisses and sends no callback, so the host cannot tell
                            // it apart from the dialog being closed some other way.
                            dismiss();
                        }
                    });
                    return dialog;
            }
        }
    }
}
