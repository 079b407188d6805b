/*
 * Receives install-shortcut broadcasts, filters them, and queues each accepted shortcut as a JSON
 * string in a shared-preferences string set before turning queued entries into workspace items.
 * onReceive always saves the shortcut first and flushes straight away only when the queue is not
 * paused and the dynamic grid exists. pauseInstallQueue and resumeInstallQueue toggle a static
 * flag so entries can be held and later flushed together. flushInstallQueue drains and clears the
 * stored set through loadPendingShortcuts and hands the surviving entries to the model in one
 * batch. queueLock guards every read-modify-write of the stored set, including
 * removeFromInstallQueue's per-package removal.
 */
package com.cysanix.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

import com.cysanix.launcher.util.LauncherLog;

public class InstallShortcutReceiver extends BroadcastReceiver {
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String APPS_PENDING_INSTALL = "apps_to_install";

    public static final String DATA_INTENT_KEY = "intent.data";
    public static final String LAUNCH_INTENT_KEY = "intent.launch";
    public static final String NAME_KEY = "name";
    public static final String ICON_KEY = "icon";
    public static final String ICON_RESOURCE_NAME_KEY = "iconResource";
    public static final String ICON_RESOURCE_PACKAGE_NAME_KEY = "iconResourcePackage";

    public static final String SHORTCUT_MIMETYPE = "com.android.launcher3/shortcut";

    public static final int NEW_SHORTCUT_BOUNCE_DURATION = 450;
    public static final int NEW_SHORTCUT_STAGGER_DELAY = 85;

    /**
     * Serializes saveShortcut, removeFromInstallQueue and loadPendingShortcuts, each of which
     * reads the stored set, changes it and writes it back; without it, concurrent calls could
     * overwrite each other's entries.
     */
    private static Object queueLock = new Object();
    /**
     * While true, onReceive stores shortcuts without flushing them; resumeInstallQueue clears it
     * and flushes.
     */
    private static boolean installQueuePaused = false;

    /**
     * One queued request: intent is the full broadcast intent carrying the name, icon and launch
     * extras, and launchIntent is what the shortcut opens. icon and iconResource are filled in
     * only by onReceive, for saveShortcut to persist.
     */
    private static class PendingShortcut {
        Intent intent;
        String name;
        Intent launchIntent;
        Bitmap icon;
        ShortcutIconResource iconResource;

        public PendingShortcut(Intent i, String n, Intent l) {
            intent = i;
            name = n;
            launchIntent = l;
        }
    }

    /**
     * Copies the stored set before adding because the set returned by getStringSet must not be
     * modified in place. Adding an identical JSON string leaves the set unchanged, so the same
     * request queued twice is stored once.
     */
    private static void addToStringSet(SharedPreferences sharedPrefs,
            Editor editor, String key, String value) {
        Set<String> strings = sharedPrefs.getStringSet(key, null);

        if (strings == null) {
            strings = new HashSet<String>(0);
        } else {
            strings = new HashSet<String>(strings);
        }

        strings.add(value);
        editor.putStringSet(key, strings);
    }

    /**
     * Builds one JSON object holding both intents as URI strings and the name, plus base64 of the
     * flattened icon bytes and/or the icon resource name and package when present, then adds it to
     * the stored set and commits synchronously. On JSONException the shortcut is logged and not
     * queued.
     */
    private static void saveShortcut(SharedPreferences sharedPrefs, PendingShortcut pendingShortcut) {
        synchronized (queueLock) {
            try {
                JSONStringer json = new JSONStringer().object()
                        .key(DATA_INTENT_KEY).value(pendingShortcut.intent.toUri(0))
                        .key(LAUNCH_INTENT_KEY).value(pendingShortcut.launchIntent.toUri(0))
                        .key(NAME_KEY).value(pendingShortcut.name);

                if (pendingShortcut.icon != null) {
                    byte[] iconByteArray = ItemInfo.flattenBitmap(pendingShortcut.icon);
                    String iconBase64 = Base64.encodeToString(iconByteArray, 0, iconByteArray.length, Base64.DEFAULT);

                    json = json.key(ICON_KEY).value(iconBase64);
                }

                if (pendingShortcut.iconResource != null) {
                    json = json
                        .key(ICON_RESOURCE_NAME_KEY).value(pendingShortcut.iconResource.resourceName)
                        .key(ICON_RESOURCE_PACKAGE_NAME_KEY).value(pendingShortcut.iconResource.packageName);
                }

                json = json.endObject();

                Editor editor = sharedPrefs.edit();
                addToStringSet(sharedPrefs, editor, APPS_PENDING_INSTALL, json.toString());
                editor.commit();
            } catch (JSONException e) {
                LauncherLog.d("InstallShortcutReceiver", "Exception when adding shortcut: " + e);
            }
        }
    }

    /**
     * Removes each queued entry whose launch intent targets a package in packageNames. An empty
     * list returns without touching preferences, and nothing is written when no set is stored.
     * Entries that fail to parse are logged and kept.
     */
    public static void removeFromInstallQueue(
            SharedPreferences sharedPrefs, ArrayList<String> packageNames) {
        if (packageNames.isEmpty()) {
            return;
        }
        synchronized (queueLock) {
            Set<String> strings = sharedPrefs.getStringSet(APPS_PENDING_INSTALL, null);
            if (strings != null) {
                // Works on a copy so Iterator.remove can delete entries without altering the set
                // owned by SharedPreferences.
                strings = new HashSet<String>(strings);
                for (Iterator<String> newStringIter = strings.iterator();
                    newStringIter.hasNext();) {
                    String json = newStringIter.next();
                    try {
                        JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
                        Intent launchIntent = Intent.parseUri(object.getString(LAUNCH_INTENT_KEY), 0);
                        String pkgName =  launchIntent.getPackage();
                        // Falls back to the component's package, e.g. a component
                        // com.example/.Main with no explicit package gives com.example; with
                        // neither, pkgName stays null and the entry is kept unless the list
                        // contains null.
                        if (pkgName == null) {
                            if (launchIntent.getComponent() != null) {
                                pkgName = launchIntent.getComponent().getPackageName();
                            } else {
                                LauncherLog.w("InstallShortcutReceiver", "Failed to get package name. Component name is null");
                            }
                        }

                        if (packageNames.contains(pkgName)) {
                            newStringIter.remove();
                        }
                    } catch (JSONException e) {
                        LauncherLog.d("InstallShortcutReceiver", "Exception reading shortcut to remove: " + e);
                    } catch (URISyntaxException e) {
                        LauncherLog.d("InstallShortcutReceiver", "Exception reading shortcut to remove: " + e);
                    } catch (NullPointerException e) {
                        LauncherLog.d("InstallShortcutReceiver", "Exception reading shortcut to remove: " + e);
                    }
                }
                sharedPrefs.edit().putStringSet(APPS_PENDING_INSTALL, new HashSet<String>(strings)).commit();
            }
        }
    }

    /**
     * Parses each stored entry back into a PendingShortcut, putting the decoded bitmap or icon
     * resource and the launch intent into the data intent's extras, the same extras an install
     * broadcast carries. The stored set is then cleared, so an entry is returned by at most one
     * call; with no stored set an empty list is returned and nothing is written.
     */
    private static ArrayList<PendingShortcut> loadPendingShortcuts(SharedPreferences sharedPrefs) {
        synchronized (queueLock) {
            Set<String> strings = sharedPrefs.getStringSet(APPS_PENDING_INSTALL, null);

            ArrayList<PendingShortcut> apps;
            if (strings == null) {
                apps = new ArrayList<PendingShortcut>();
            } else {
                apps = new ArrayList<PendingShortcut>();
                for (String json : strings) {
                    try {
                        JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
                        Intent data = Intent.parseUri(object.getString(DATA_INTENT_KEY), 0);
                        Intent launch = Intent.parseUri(object.getString(LAUNCH_INTENT_KEY), 0);
                        String name = object.getString(NAME_KEY);
                        String iconBase64 = object.optString(ICON_KEY);
                        String iconResourceName = object.optString(ICON_RESOURCE_NAME_KEY);
                        String iconResourcePackage = object.optString(ICON_RESOURCE_PACKAGE_NAME_KEY);

                        // A stored bitmap takes precedence over an icon resource when both are
                        // present.
                        if (iconBase64 != null && !iconBase64.isEmpty()) {
                            byte[] iconArray = Base64.decode(iconBase64, Base64.DEFAULT);
                            Bitmap icon = BitmapFactory.decodeByteArray(iconArray, 0, iconArray.length);

                            data.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                        } else if (iconResourceName != null && !iconResourceName.isEmpty()) {
                            ShortcutIconResource iconResource = new ShortcutIconResource();
                            iconResource.resourceName = iconResourceName;
                            iconResource.packageName = iconResourcePackage;

                            data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                        }

                        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
                        apps.add(new PendingShortcut(data, name, launch));
                    } catch (JSONException e) {
                        LauncherLog.d("InstallShortcutReceiver", "Exception reading shortcut to add: " + e);
                    } catch (URISyntaxException e) {
                        LauncherLog.d("InstallShortcutReceiver", "Exception reading shortcut to add: " + e);
                    }
                }
                // Cleared after the loop regardless of parse failures, so malformed entries are
                // discarded rather than retried.
                sharedPrefs.edit().putStringSet(APPS_PENDING_INSTALL, new HashSet<String>()).commit();
            }
            return apps;
        }
    }

    @Override
    public void onReceive(final Context context, Intent data) {
        if (!ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
            return;
        }

        // A missing launch intent, or one aimed at a package that has a theme activity, ends
        // handling here.
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (null == intent || hasThemeActivity(context, intent.getPackage())) {
            // Shortcuts to theme packages are ignored.
            return;
        }

        // Shortcuts pointing at this launcher's own Launcher activity are dropped.
        if (new ComponentName(context.getPackageName(), Launcher.class.getName()).equals(intent.getComponent())) {
            LauncherLog.d("InstallShortcutReceiver", "com.android.launcher.action.INSTALL_SHORTCUT for myself. ignored");
            return;
        }

        // A true exclude_my_self extra drops the request even after the checks above pass.
        if (data.getBooleanExtra("exclude_my_self" , false) == true) {
            return;
        }

        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // resolveTitle substitutes the activity label or an empty string when no name extra is
        // given, so the queued name is never null.
        name = resolveTitle(context, intent, name).toString();
        Bitmap getIcon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        ShortcutIconResource iconResource = (ShortcutIconResource) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

        // getInstance follows setApplicationContext, the same order LauncherApplication.onCreate
        // uses.
        LauncherApp.setApplicationContext(context.getApplicationContext());
        LauncherApp app = LauncherApp.getInstance();
        // A null dynamic grid means the model is not ready; the shortcut then stays queued until a
        // later flush.
        boolean hasLauncherProviderInitialized = app.getDynamicGrid() != null;
        PendingShortcut pendingShortcut = new PendingShortcut(data, name, intent);
        pendingShortcut.icon = getIcon;
        pendingShortcut.iconResource = iconResource;

        SharedPreferences sp = context.getSharedPreferences(LauncherApp.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        // Persisted even when it is flushed immediately, so the flush reads it back from the same
        // store as paused entries.
        saveShortcut(sp, pendingShortcut);
        if (!installQueuePaused && hasLauncherProviderInitialized) {
                flushInstallQueue(context);
        }
    }

    static void pauseInstallQueue() {
        installQueuePaused = true;
    }

    /**
     * The flag is cleared before flushing so broadcasts arriving afterwards flush on their own.
     */
    static void resumeInstallQueue(Context context) {
        installQueuePaused = false;
        flushInstallQueue(context);
    }

    /**
     * Drains the queue, builds a ShortcutInfo for each entry that passes the filters and adds them
     * all in a single model call. Skipped entries are not re-queued, because loadPendingShortcuts
     * has already cleared storage.
     */
    static void flushInstallQueue(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LauncherApp.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        ArrayList<PendingShortcut> pendingShortcuts = loadPendingShortcuts(sp);
        if (!pendingShortcuts.isEmpty()) {
            Iterator<PendingShortcut> iter = pendingShortcuts.iterator();
            ArrayList<ItemInfo> shortcuts = new ArrayList<>();
            while (iter.hasNext()) {
                PendingShortcut pending = iter.next();
                // While all apps is disabled, plain app-launch shortcuts are dropped and only
                // other kinds are kept.
                if (LauncherApp.isDisableAllApps() && !isNonLauncherIntent(pending.launchIntent)) {
                    // Launcher intents are skipped while all apps is disabled
                    continue;
                }
                if (!LauncherModel.shortcutExists(context, pending.name, pending.launchIntent)) {
                    shortcuts.add(createWorkspaceItem(context, pending.intent, pending.launchIntent));
                }
            }

            if (!shortcuts.isEmpty()) {
                LauncherApp.getInstance().getModel().addAndBindAddedWorkspaceApps(context, shortcuts);
            }
        }
    }

    /**
     * Returns false only for an exact app-launch intent: ACTION_MAIN, a component, exactly one
     * category which is LAUNCHER, no extras and no data. For example, MAIN with categories
     * LAUNCHER and DEFAULT has two categories and returns true, as does null.
     */
    static boolean isNonLauncherIntent(Intent intent) {
        return intent == null ||
                !Intent.ACTION_MAIN.equals(intent.getAction()) ||
                intent.getComponent() == null ||
                intent.getCategories() == null ||
                intent.getCategories().size() != 1 ||
                !intent.hasCategory(Intent.CATEGORY_LAUNCHER) ||
                intent.getExtras() != null ||
                !TextUtils.isEmpty(intent.getDataString());
    }

    /**
     * Changes launchIntent in place: a missing action becomes ACTION_VIEW, and a MAIN intent with
     * the LAUNCHER category gets NEW_TASK and RESET_TASK_IF_NEEDED. The item's title is then
     * resolved against the launch intent.
     */
    private static ShortcutInfo createWorkspaceItem(Context context, Intent data, Intent launchIntent) {
        if( launchIntent.getAction() == null ) {
            launchIntent.setAction(Intent.ACTION_VIEW);
        } else if( launchIntent.getAction().equals(Intent.ACTION_MAIN) &&
                    launchIntent.getCategories() != null &&
                    launchIntent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ShortcutInfo item = LauncherApp.getInstance().getModel().createShortcutInfo(context, data, null);
        item.title = resolveTitle(context, launchIntent, item.title);
        return item;
    }

    /**
     * Keeps a non-null name as is; otherwise uses the label of the component's activity, or an
     * empty string when there is no component or the activity is not found.
     */
    private static CharSequence resolveTitle(Context context, Intent launchIntent, CharSequence name) {
        if (name == null && launchIntent.getComponent() == null) {
            name = "";
        } else if (name == null) {
            try {
                PackageManager pm = context.getPackageManager();
                ActivityInfo info = pm.getActivityInfo(launchIntent.getComponent(), 0);
                name = info.loadLabel(pm).toString();
            } catch (NameNotFoundException ex) {
                name = "";
            }
        }
        return name;
    }

    /**
     * True when the package has at least one activity matching the com.cysanix.launcher.THEME
     * action; a null package returns false without querying.
     */
    private boolean hasThemeActivity(final Context context, final String packageName) {
        boolean bShortcutThemeApp = false;

        if (null != packageName) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent("com.cysanix.launcher.THEME");
            intent.setPackage(packageName);
            List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            if (0 != matches.size()) {
                bShortcutThemeApp = true;
            }
        }
        return bShortcutThemeApp;
    }
}
