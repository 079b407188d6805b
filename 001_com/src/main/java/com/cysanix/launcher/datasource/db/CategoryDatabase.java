/*
 * Assigns app package names to numeric category ids and localized category names, and keeps
 * per-package title aliases in an "apps" table of a SQLite database reached through a shared
 * helper. A lookup checks hard-coded package-prefix lists first and reads the table only when no
 * prefix matches. categorizeAppsForWorkspace uses the same lookups to group launchable apps into
 * folders and hands back at most five of them, ordered by category priority. getTitleAliases can
 * first pull aliases from CategoryApi and write them to the table, but only when called off the
 * main thread. getInstance returns null until createInstance has run.
 */
package com.cysanix.launcher.datasource.db;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.SparseArray;

import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.datasource.api.CategoryApi;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.LauncherLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONException;

/**
 * Most table access runs under this instance's lock, and the read methods close the database
 * handle they open before returning.
 */
public class CategoryDatabase {

    /**
     * databaseExists checks for this file name, so the table-backed methods that call it do
     * nothing while it is absent.
     */
    public static final String DATABASE_NAME_NEW = "categories_new.db";
    public static final String DATABASE_NAME = "categories.db";

    public static final int CATEGORY_ID_ETC = 100;
    public static final int CATEGORY_ID_RECENTAPP = 101;

    // 테마 패턴은 여기서 체크
    private static final String[] themePackagePrefixes = { "com.iconnect.launcher.theme",
            "com.campmobile.launcher.theme", "com.kakao.home.theme", "com.dlto.atom", "com.cysanix.launcher",
            "com.cysanix.ilauncher", "com.skplanet.theme", "com.cysanix.card", "com.gtp.nextlauncher", "com.ss.launcher",
            "com.jbapps.contact", "ginlemon.sltheme", "net.daum.buzz", "com.buzzpia.homepack", "com.gau.go",
            "com.ponkuki.launcher.theme", "com.fiberthemax.OpQ2keyboard.Theme", "com.campmobile.locker.theme",
            "com.celltick.lockscreen.theme", "rabbit.theme.Global_", "com.woojji", "a.kakao.iconnect",
            "com.kakao.talk.theme" };

    private static String[] gamePackagePrefixes = { "soon.giil", "com.bicore",
            "net.kairosoft.android",
            "com.square_enix.android_googleplay",
            "air.com.eni."
    };

    private static String[] financePackagePrefixes = { "semaphore.stocktrade", "com.ibk" };

    private static String[] stormPackagePrefixes = { "com.storm.smart" };

    private static String[] launcherPackagePrefixes = { "com.xlythe.saolauncher", "com.tf.thinkdroid" };
    private static String[] cromPackagePrefixes = { "com.crom.android" };
    private static String[] tmapPackagePrefixes = { "com.skt.tmapstar" };

    private Context context;

    public static class CategoryInfo {

        public int id;
        public String name;
        public int priority;
    }

    /**
     * Parallel to categoryIds: entry i is the string resource for categoryIds[i]. For example, id
     * 101 sits at index 20 and resolves to category_recentapp.
     */
    public static final int[] CATEGORY_NAMES = { R.string.category_1, R.string.category_2, R.string.category_3,
            R.string.category_4, R.string.category_5, R.string.category_6, R.string.category_7, R.string.category_8,
            R.string.category_9, R.string.category_10, R.string.category_11, R.string.category_12, R.string.category_13,
            R.string.category_14, R.string.category_15, R.string.category_16, R.string.category_17,
            R.string.category_18, R.string.category_19, R.string.category_20, R.string.category_recentapp, };

    /**
     * The set of ids that isValidCategory accepts. Its positions, from indexOfCategory, index both
     * CATEGORY_NAMES and sCategoryPriority.
     */
    private static final int[] categoryIds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
            101 };

    /**
     * Indexed by position in categoryIds, not by id, and a lower value sorts first. For example,
     * id 12 is at index 11 with priority 1, so its folder sorts ahead of id 1, which is at index 0
     * with priority 13.
     */
    public static int[] sCategoryPriority = { 13, 11, 8, 9, 16, 7, 14, 12, 2, 15, 6, 1, 10, 4, 5, 3, 18, 17, 19, 20,
            100, 101 };

    /**
     * A shared helper from CategoryDbHelper. Each method opens a readable or writable database
     * through it.
     */
    private final SQLiteOpenHelper dbHelper;

    private static CategoryDatabase instance;

    /**
     * Creates the instance only on the first call, checking under the class lock. Later calls keep
     * the first context and ignore their arguments.
     */
    public static void createInstance(Context context, boolean checkDb) {
        if (instance == null) {
            synchronized (CategoryDatabase.class) {
                if (instance == null) {
                    instance = new CategoryDatabase(context);
                }
            }
        }
    }

    public static CategoryDatabase getInstance() {
        return instance;
    }

    /**
     * The context is kept for the database file path, string resources, the package manager and
     * preferences.
     */
    private CategoryDatabase(Context context) {
        dbHelper = CategoryDbHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Checks only that the file is on disk, not that the apps table exists or has rows.
     */
    public boolean databaseExists() {
        File dbFile = context.getDatabasePath(DATABASE_NAME_NEW);
        return dbFile.exists();
    }

    /**
     * A prefix match returns at once, even when the database file is missing. Otherwise the
     * category id comes from the first table row for the package. Returns null if the file is
     * missing, the database can't be opened or no row exists. If the query throws, the row is
     * returned with its categoryId left at the AppRow default. For example, a name starting with a
     * finance prefix returns id 3 without opening the database.
     */
    public synchronized AppRow getCategoryApp(String packageName) {
        AppRow result = new AppRow();
        result.packageName = packageName;

        // (first) static package prefixes

        int categoryId = getCategoryIdForPackage(packageName);
        if (-1 != categoryId) {
            result.categoryId = categoryId;
            return result;
        }

        if (!databaseExists()) return null;

        // (second) database

        Cursor cursor = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (null == db) return null;

        try {
            cursor = db.query("apps", null, AppRow.Column.PACKAGE.getFieldName() + "=?", new String[] { packageName }, // params
                    null, // group by
                    null, // having
                    null); // order by

            // Returning here still runs the finally block, so the cursor and database are closed.
            if (cursor.getCount() == 0) return null;

            if (cursor.moveToNext()) {
                result.categoryId = cursor.getInt(cursor.getColumnIndex(AppRow.Column.CATEGORY_ID.getFieldName()));
            }
            return result;
        } catch (Exception e) {
            LauncherLog.error(TAG, "getCategoryApp Exception", e);
        } finally {
            if (cursor != null) cursor.close();
            // The database is closed after every read, so the next call reopens it through the
            // helper.
            db.close();
        }
        // Reached only after an exception was logged.
        return result;
    }

    /**
     * Returns null for an empty set. Prefix matches are collected first, and all remaining
     * packages go into one table query. Packages with neither a prefix match nor a row are left
     * out of the result. If the database file is missing or can't be opened, null is returned and
     * the prefix matches already collected are dropped.
     */
    public synchronized ArrayList<AppRow> getCategoryApps(HashSet<String> packages) {
        Cursor cursor = null;

        if (packages.size() <= 0) return null;

        ArrayList<AppRow> apps = new ArrayList<AppRow>();
        ArrayList<String> packagesForDB = new ArrayList<String>();

        for (String pack : packages) {
            // (first) static package prefixes
            int categoryId = getCategoryIdForPackage(pack);
            AppRow appRow = new AppRow();
            appRow.packageName = pack;
            if (-1 != categoryId) {
                appRow.categoryId = categoryId;
                apps.add(appRow);
            } else {
                packagesForDB.add(pack);
            }
        }

        if (packagesForDB.size() > 0) {
            if (!databaseExists()) return null;

            // (second) database

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (null == db) return null;

            try {
                // Builds one placeholder per package joined by "or". For example, three packages
                // give three "package =?" clauses with two "or" between them, matched in order to
                // the three selection arguments.
                StringBuffer selectionQuery = new StringBuffer("");
                for (int i = 0; i < packagesForDB.size(); i++) {
                    selectionQuery.append(AppRow.Column.PACKAGE.getFieldName() + " =? ");
                    if ((packagesForDB.size() - 1) > i) {
                        selectionQuery.append(" or ");
                    }
                }
                cursor = db.query("apps", null, // columns
                        selectionQuery.toString(), packagesForDB.toArray(new String[packagesForDB.size()]), // params
                        null, // group by
                        null, // having
                        null); // order by

                // Table rows are appended after the prefix matches, in the order the query returns
                // them.
                while (cursor.moveToNext()) {
                    AppRow appRow = new AppRow();
                    appRow.packageName = cursor.getString(cursor.getColumnIndex(AppRow.Column.PACKAGE.getFieldName()));
                    appRow.categoryId = cursor.getInt(cursor.getColumnIndex(AppRow.Column.CATEGORY_ID.getFieldName()));
                    apps.add(appRow);
                }
                return apps;
            } catch (Exception e) {
                LauncherLog.error(TAG, "getCategoryApps Exception", e);
            } finally {

                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) db.close();
            }
        }

        return apps;
    }

    /**
     * Returns the new row id from insert, or -1 when the file is missing, the database can't be
     * opened or the insert fails.
     */
    public synchronized long addCategoryApp(AppRow item) {
        long id = -1;

        if (!databaseExists()) return id;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null != db) id = db.insert("apps", null, item.getValues());

        return id;
    }

    /**
     * Despite the variable name, the value is the number of rows that update changed, or -1 when
     * the database file is missing.
     */
    public synchronized long updateCategoryApp(AppRow item, String packageName) {
        long id = -1;

        if (!databaseExists()) return id;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null != db) id = db.update("apps", item.getValues(), AppRow.Column.PACKAGE.getFieldName()
                + "=?", new String[] { packageName });

        return id;
    }

    /**
     * Returns the number of rows deleted, or -1 when the database file is missing.
     */
    public synchronized long removeCategoryApp(String packageName) {
        long id = -1;

        if (!databaseExists()) return id;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null != db) id = db.delete("apps", AppRow.Column.PACKAGE.getFieldName() + "=?",
                new String[] { packageName });

        return id;
    }

    /**
     * Returns the id of the first matching prefix list, checked in the order theme, game, finance,
     * storm, launcher, crom, tmap, or -1 when none match. The order must stay the same as in
     * getCategory so the two lookups agree.
     */
    private static int getCategoryIdForPackage(String packageName) {
        // theme
        for (int i = 0; i < themePackagePrefixes.length; i++)
            if (packageName.startsWith(themePackagePrefixes[i])) return 5;

        // game
        for (int i = 0; i < gamePackagePrefixes.length; i++)
            if (packageName.startsWith(gamePackagePrefixes[i])) return 15;

        // finance
        for (int i = 0; i < financePackagePrefixes.length; i++)
            if (packageName.startsWith(financePackagePrefixes[i])) return 3;

        // storm
        for (int i = 0; i < stormPackagePrefixes.length; i++)
            if (packageName.startsWith(stormPackagePrefixes[i])) return 7;

        // launcher
        for (int i = 0; i < launcherPackagePrefixes.length; i++)
            if (packageName.startsWith(launcherPackagePrefixes[i])) return 11;

        // crom
        for (int i = 0; i < cromPackagePrefixes.length; i++)
            if (packageName.startsWith(cromPackagePrefixes[i])) return 8;

        // tmap
        for (int i = 0; i < tmapPackagePrefixes.length; i++)
            if (packageName.startsWith(tmapPackagePrefixes[i])) return 14;

        return -1;
    }

    /**
     * Linear search that returns the position of the id in categoryIds, or -1. For example, 101
     * gives 20 and 100 gives -1.
     */
    private static int indexOfCategory(int categoryId) {
        int index = 0;
        for (int i : categoryIds)
            if (i == categoryId) return index;
            else index++;
        return -1;
    }

    /**
     * Maps each localized category name to its id. If two resources resolve to the same text, the
     * later id overwrites the earlier one.
     */
    public HashMap<String, Integer> getCategoryNameMap() {
        HashMap<String, Integer> nameMap = new HashMap<String, Integer>();
        for (int t : categoryIds) {
            int index = indexOfCategory(t);
            String categoryName = context.getString(CATEGORY_NAMES[index]);
            nameMap.put(categoryName, t);
        }
        return nameMap;
    }

    /**
     * The index check returns null for ids not in categoryIds, such as CATEGORY_ID_ETC.
     */
    public String getCategoryName(int categoryId) {
        int index = indexOfCategory(categoryId);
        if (index >= 0 && index < CATEGORY_NAMES.length) return context.getString(CATEGORY_NAMES[index]);
        return null;
    }

    public static boolean isValidCategory(int categoryId) {
        for (int candidate : categoryIds) {
            if (candidate == categoryId) return true;
        }
        return false;
    }

    /**
     * Resolves every app through getCategory on one readable database, then closes it. A folder is
     * made for each category with at least two apps, and folders are sorted by category priority.
     * The output list is cleared and refilled with up to five folders, each with its contents
     * sorted by name. Returns false only for null apps or an unavailable database, and true even
     * when no folder was made.
     */
    public synchronized boolean categorizeAppsForWorkspace(List<ResolveInfo> apps, ArrayList<FolderInfo> workspaceFolderInfos) {
        if (apps == null) return false;

        if (!databaseExists()) return false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (null == db) return false;

        SparseArray<String> categoryName = new SparseArray<String>();
        SparseArray<Integer> categoryItemCount = new SparseArray<Integer>();
        ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<ShortcutInfo>();
        // Create shortcut infos and find out how the apps should be categorized.
        for (ResolveInfo app : apps) {
            ShortcutInfo shortcutInfo = new ShortcutInfo();
            shortcutInfo.container = -100L;

            // Passing -1 skips the explicit-id branch, so the category comes from a prefix match
            // or the table. Apps with neither are skipped.
            CategoryDatabase.CategoryInfo category = getCategory(db, app.activityInfo.packageName, -1);
            if (category == null) continue;

            if (categoryName.get(category.id) == null) {
                categoryName.put(category.id, category.name);
                categoryItemCount.put(category.id, 1);
            } else {
                // SparseArray stores boxed Integers, so the count is read, incremented and put
                // back.
                categoryItemCount.put(category.id, categoryItemCount.get(category.id) + 1); // It's OK to unbox the
                                                                                            // integer.
            }
            shortcutInfos.add(shortcutInfo);
            shortcutInfo.title = app.loadLabel(context.getPackageManager());
            shortcutInfo.categoryId = category.id;
            shortcutInfo.itemType = 0;
            shortcutInfo.setActivity(context, new ComponentName(app.activityInfo.packageName, app.activityInfo.name),
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        // Closing must wait until the loop ends, because getCategory queries this handle for each
        // app.
        db.close();

        SparseArray<FolderInfo> folderInfos = new SparseArray<FolderInfo>();
        ArrayList<FolderInfo> allFolderInfos = new ArrayList<FolderInfo>();
        // Create folders.
        final int n = categoryName.size();
        for (int j = 0; j < n; j++) {
            final int cId = categoryName.keyAt(j);

            // Create the folder only when the number of apps 'at least' two.
            if (categoryItemCount.get(cId) > 1) // It's OK to unbox the integer.
            {
                FolderInfo folderInfo = new FolderInfo();
                folderInfo.container = -100L;
                folderInfo.id = -1L;
                folderInfo.title = categoryName.get(cId);
                folderInfo.categoryId = cId;
                folderInfos.put(cId, folderInfo);
                allFolderInfos.add(folderInfo);
                // Do NOT add the folder yet.
                // Because we need to sort the folders before adding them to the workspace.
            }
        }

        // Add shortcut infos to folders.
        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            FolderInfo folderInfo = folderInfos.get(shortcutInfo.categoryId);
            if (folderInfo != null) folderInfo.contents.add(shortcutInfo);
        }

        // Every categoryId here came from getCategory, which returns only ids found in
        // categoryIds, so indexOfCategory never yields -1 in this comparator.
        Collections.sort(allFolderInfos, new Comparator<FolderInfo>() {

            @Override
            public int compare(FolderInfo o1, FolderInfo o2) {
                int p1 = sCategoryPriority[indexOfCategory(o1.categoryId)];
                int p2 = sCategoryPriority[indexOfCategory(o2.categoryId)];
                return p1 < p2 ? -1 : p1 > p2 ? 1 : 0;
            }
        });
        // Send folder info over the ArrayList.
        workspaceFolderInfos.clear();
        for (FolderInfo fi : allFolderInfos) {
            workspaceFolderInfos.add(fi);
            Collections.sort(fi.contents, LauncherModel.ITEM_NAME_COMPARATOR);
            // Stops after five folders. For example, with seven folders only the five with the
            // lowest priority values are returned.
            if (workspaceFolderInfos.size() >= 5)
                break;
        }
        if (workspaceFolderInfos.size() < 5) {
            for (FolderInfo fi : allFolderInfos) {
                if (workspaceFolderInfos.contains(fi)) continue;
                workspaceFolderInfos.add(fi);
                Collections.sort(fi.contents, LauncherModel.ITEM_NAME_COMPARATOR);
                if (workspaceFolderInfos.size() >= 5)
                    break;
            }
        }

        return true;
    }

    /**
     * Tries three sources in order: a positive explicit id, then the prefix lists, then the table
     * row for the package. The caller owns db and must keep it open, since this method neither
     * opens nor closes it. An explicit id that isn't in categoryIds, or one that is 0 or negative,
     * falls through to the package lookups.
     */
    public CategoryInfo getCategory(SQLiteDatabase db, String packageName, int categoryId) {
        // (first) explicitly given category id

        if (categoryId > 0) {
            CategoryInfo categoryInfo = new CategoryInfo();
            categoryInfo.id = categoryId;
            int index = indexOfCategory(categoryInfo.id);
            if (index > -1 && index < CATEGORY_NAMES.length) {
                categoryInfo.name = context.getString(CATEGORY_NAMES[index]);
                categoryInfo.priority = sCategoryPriority[index];
                return categoryInfo;
            }
        }

        // Without a package name, only a valid explicit id can produce a result.
        if (null == packageName) return null;

        // (second) static package prefixes

        for (int j = 0; j < themePackagePrefixes.length; j++) {
            if (packageName.startsWith(themePackagePrefixes[j])) {
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.id = 5;
                int index = indexOfCategory(categoryInfo.id);
                categoryInfo.name = context.getString(CATEGORY_NAMES[index]);
                categoryInfo.priority = sCategoryPriority[index];
                return categoryInfo;
            }
        }

        for (int j = 0; j < gamePackagePrefixes.length; j++) {
            if (packageName.startsWith(gamePackagePrefixes[j])) {
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.id = 15;
                int index = indexOfCategory(categoryInfo.id);
                categoryInfo.name = context.getString(CATEGORY_NAMES[index]);
                categoryInfo.priority = sCategoryPriority[index];
                return categoryInfo;
            }
        }

        for (int j = 0; j < financePackagePrefixes.length; j++) {
            if (packageName.startsWith(financePackagePrefixes[j])) {
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.id = 3;
                int index = indexOfCategory(categoryInfo.id);
                categoryInfo.name = context.getString(CATEGORY_NAMES[index]);
                categoryInfo.priority = sCategoryPriority[index];
                return categoryInfo;
            }
        }

        for (int j = 0; j < stormPackagePrefixes.length; j++) {
            if (packageName.startsWith(stormPackagePrefixes[j])) {
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.id = 7;
                int index = indexOfCategory(categoryInfo.id);
                categoryInfo.name = context.getString(CATEGORY_NAMES[index]);
                categoryInfo.priority = sCategoryPriority[index];
                return categoryInfo;
            }
        }

        for (int j = 0; j < launcherPackagePrefixes.length; j++) {
            if (packageName.startsWith(launcherPackagePrefixes[j])) {
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.id = 11;
                int index = indexOfCategory(categoryInfo.id);
                categoryInfo.name = context.getString(CATEGORY_NAMES[index]);
                categoryInfo.priority = sCategoryPriority[index];
                return categoryInfo;
            }
        }

        for (int j = 0; j < cromPackagePrefixes.length; j++) {
            if (packageName.startsWith(cromPackagePrefixes[j])) {
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.id = 8;
                int index = indexOfCategory(categoryInfo.id);
                categoryInfo.name = context.getString(CATEGORY_NAMES[index]);
                categoryInfo.priority = sCategoryPriority[index];
                return categoryInfo;
            }
        }

        for (int j = 0; j < tmapPackagePrefixes.length; j++) {
            if (packageName.startsWith(tmapPackagePrefixes[j])) {
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.id = 14;
                int index = indexOfCategory(categoryInfo.id);
                categoryInfo.name = context.getString(CATEGORY_NAMES[index]);
                categoryInfo.priority = sCategoryPriority[index];
                return categoryInfo;
            }
        }

        // (third) database
        Cursor cursor = null;

        try {

            // Only the category column is requested, so cursor.getInt(0) below reads it.
            cursor = db.query("apps", new String[] { "category_id" },
                    "package=?", new String[] { packageName }, // params
                    null, // group by
                    null, // having
                    null); // order by

            // Only the first matching row is used.
            if (cursor != null && cursor.moveToNext()) {
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.id = cursor.getInt(0);
                int index = indexOfCategory(categoryInfo.id);

                // A stored id missing from categoryIds gives null rather than a nameless
                // CategoryInfo.
                if (index > -1 && index < CATEGORY_NAMES.length) {
                    categoryInfo.name = context.getString(CATEGORY_NAMES[index]);
                    categoryInfo.priority = sCategoryPriority[index];

                    return categoryInfo;

                }
            }
            return null;
        } catch (Exception e) {
            // After an exception is logged, the method returns null once the cursor is closed.
            LauncherLog.error(TAG, "getCategory Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Reads the "allapps.folder.auto" flag from the settings preferences, with false when it is
     * unset.
     */
    public static boolean isCategoryEnabled(Context c) {
        SharedPreferences pref = Settings2.getSettingPreferences(c);
        return pref.getBoolean("allapps.folder.auto", false);
    }

    static final String TAG = "CategoryDbApi";

    /**
     * Splits the packages into those already in the table and new ones. New packages are always
     * sent to the API as a "new" request with time 0. Existing ones are sent as an "update"
     * request, with the local database update time, only when a day or more has passed since the
     * last server check. An IOException or JSONException is logged, and any map already received
     * is still written.
     */
    private void updateAliasesFromNetwork(HashSet<String> updatablePackages) {

        HashMap<String, String> newPackageAliases = null;
        HashMap<String, String> updatePackageAliases = null;

        HashSet<String> existsPackages = getExistingPackages(updatablePackages);
        HashSet<String> newPackages = new HashSet<String>();
        for (String pack : updatablePackages) {
            if (!existsPackages.contains(pack)) newPackages.add(pack);
        }

        try {
            if (newPackages.size() > 0) {
                newPackageAliases = CategoryApi.getInstance().getTitleAliases("new", 0L, newPackages);
            }

            if (existsPackages.size() > 0) {
                long lastCheckTime = Settings2.getServerAliasCheckTime(context);
                long intervalTime = System.currentTimeMillis() - lastCheckTime;
                // For example, a last check 30 hours ago gives an interval of at least
                // DAY_IN_MILLIS and starts an update request, while one 10 hours ago doesn't.
                boolean startUpdateCheck = (intervalTime >= DateUtils.DAY_IN_MILLIS) ? true : false;

                if (startUpdateCheck) {
                    updatePackageAliases = CategoryApi.getInstance().getTitleAliases("update",
                            Settings2.getLocalDbUpdatedTime(context), existsPackages);
                    // The check time is stored only after getTitleAliases returns. If it throws,
                    // the next call tries again.
                    Settings2.setServerAliasCheckTime(context, System.currentTimeMillis());
                }
            }

        } catch (IOException e) {
            LauncherLog.error(TAG, "updateDatabaseFromNetwork IOException", e);
        } catch (JSONException e) {
            LauncherLog.error(TAG, "updateDatabaseFromNetwork JSONException", e);
        }

        // if there are any update, then update database.
        if (newPackageAliases != null || (updatePackageAliases != null && updatePackageAliases.size() > 0)) {
            ArrayList<AppRow> appRows = new ArrayList<AppRow>();
            if (newPackageAliases != null) {
                // put empty string for the 'new' items not exists in server.
                for (String newPackage : newPackages) {
                    // Giving unknown packages an empty alias creates their rows.
                    // getExistingPackages then finds them, so they aren't sent as "new" again.
                    if (!newPackageAliases.containsKey(newPackage)) newPackageAliases.put(newPackage, "");
                }

                for (Entry<String, String> entry : newPackageAliases.entrySet()) {
                    String pkg = entry.getKey();
                    String appNameAdd = entry.getValue();

                    AppRow row = new AppRow();
                    row.packageName = pkg;
                    row.appNameAdd = appNameAdd;

                    appRows.add(row);
                }
            }

            if (updatePackageAliases != null) {
                for (Entry<String, String> entry : updatePackageAliases.entrySet()) {
                    String pkg = entry.getKey();
                    String appNameAdd = entry.getValue();

                    AppRow row = new AppRow();
                    row.packageName = pkg;
                    row.appNameAdd = appNameAdd;

                    appRows.add(row);
                }
            }

            insertOrUpdateApps(appRows);
            // The local update time advances only when rows were written. This is the time sent
            // with the next "update" request.
            Settings2.setLocalDbUpdatedTime(context, System.currentTimeMillis());
        }

    }

    /**
     * Returns null for an empty set, otherwise a map from package to stored alias. Packages
     * without a row are absent, and those stored with an empty alias map to "". Main-thread
     * callers skip the network refresh and get only what is already stored. Unlike the category
     * readers, this method doesn't check databaseExists before opening.
     */
    public synchronized HashMap<String, String> getTitleAliases(HashSet<String> packages) {

        if (packages.size() == 0) return null;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            updateAliasesFromNetwork(packages);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (null == db) return null;

        HashMap<String, String> aliases = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            // Same one-placeholder-per-package selection as getCategoryApps. The placeholders are
            // bound in the array order of packages.
            StringBuffer selectionQuery = new StringBuffer("");
            for (int i = 0; i < packages.size(); i++) {
                selectionQuery.append(AppRow.Column.PACKAGE.getFieldName() + " =?");
                if (i < packages.size() - 1) selectionQuery.append(" or ");
            }
            cursor = db.query("apps", new String[] { AppRow.Column.PACKAGE.getFieldName(),
                    AppRow.Column.APP_NAME_ADD.getFieldName() }, selectionQuery.toString(), // selection
                    packages.toArray(new String[packages.size()]), // selection arg
                    null, // group by
                    null, // having
                    null); // order by

            while (cursor.moveToNext()) {
                aliases.put(cursor.getString(cursor.getColumnIndex(AppRow.Column.PACKAGE.getFieldName())),
                        cursor.getString(cursor.getColumnIndex(AppRow.Column.APP_NAME_ADD.getFieldName())));
            }

        } catch (Exception e) {
            LauncherLog.error(TAG, "getTitleAliases Exception", e);
        } finally {

            if (cursor != null) cursor.close();

            if (db != null) db.close();
        }

        return aliases;
    }

    /**
     * For each row, tries an update keyed on the package value in its ContentValues and inserts
     * only when no row changed. A package already in the table is rewritten rather than
     * duplicated.
     */
    void insertOrUpdateApps(ArrayList<AppRow> apps) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db) return;

        for (AppRow app : apps) {

            ContentValues cv = app.getValues();
            int ret = db.update("apps", cv, "package = ?", // where
                    new String[] { (String) cv.get("package") }); // selection arg
            if (ret == 0) {
                db.insert("apps", null, app.getValues());
            }
        }

        if (db != null) db.close();

    }

    /**
     * Returns the subset of packages that have a row, or an empty set when the database can't be
     * opened or the query fails. Its only caller passes a non-empty set, because getTitleAliases
     * returns early on empty input. An empty set would give an empty selection string, which adds
     * no WHERE clause to the query.
     */
    HashSet<String> getExistingPackages(HashSet<String> packages) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        HashSet<String> existingPackages = new HashSet<String>();
        if (null == db) return existingPackages;

        Cursor cursor = null;
        try {
            StringBuffer selectionQuery = new StringBuffer("");
            for (int i = 0; i < packages.size(); i++) {
                selectionQuery.append(AppRow.Column.PACKAGE.getFieldName());
                selectionQuery.append(" =?");
                if (i < packages.size() - 1) selectionQuery.append(" or ");
            }
            cursor = db.query("apps", // table
                    new String[] { AppRow.Column.PACKAGE.getFieldName() }, selectionQuery.toString(), // selection
                    packages.toArray(new String[packages.size()]), // selection arg
                    null, // group by
                    null, // having
                    null); // order by

            while (cursor.moveToNext()) {
                existingPackages.add(cursor.getString(cursor.getColumnIndex(AppRow.Column.PACKAGE.getFieldName())));
            }

        } catch (Exception e) {
            LauncherLog.error(TAG, "existsItemsInDatabase Exception", e);
        } finally {

            if (cursor != null) cursor.close();

            if (db != null) db.close();
        }

        return existingPackages;
    }
}
