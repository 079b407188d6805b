/*
 * Serves the launcher's SQLite store "launcher.db" to the rest of the app as a content provider
 * over the favorites and workspaceScreens tables. TableUri maps each request URI to a table and an
 * optional _id clause. Every write stamps a modified time, notifies observers unless the URI says
 * notify=false, and tells the backup helper that data changed. DatabaseHelper creates the schema
 * and migrates it one version step at a time. It also hands out item and screen ids from in-memory
 * counters that each insert keeps up to date, and fills a new database from workspace XML with
 * resolver, proxy and pending-slot fallbacks. The static flags dbUpgraded and defaultHomeLoaded
 * let onUpgrade, the helper's onCreate and loadDefaultFavoritesIfNecessary agree on whether the
 * default layout still needs to be loaded.
 */
package com.cysanix.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.cysanix.launcher.FavoriteResolver.PackageEntry;
import com.cysanix.launcher.FavoriteResolver.ResolvedTarget;
import com.cysanix.launcher.backup.LauncherBackupManager;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.DbTypes.FlagValue;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.datasource.db.WorkspaceScreen;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.AppStoreUtils;
import com.cysanix.launcher.util.LauncherLog;

/**
 * onCreate registers each instance with LauncherApp.setLauncherProvider, so other launcher code
 * can reach getDatabaseHelper and loadDefaultFavoritesIfNecessary directly as well as through the
 * content resolver.
 */
public class LauncherProvider extends ContentProvider {
	private static final String TAG = "Launcher.LauncherProvider";

    /**
     * Authority used to build appWidgetResetUri below; URIs under it reach this provider, and the
     * first path segment names the table.
     */
    public static final String AUTHORITY = "com.cysanix.launcher.settings";
    public static final String OLD_AUTHORITY = "com.cysanix.launcher.settings";

    /**
     * Uri notified when the app widget host has been reset.
     */
    static final Uri appWidgetResetUri =
        Uri.parse("content://" + AUTHORITY + "/appWidgetReset");

    /**
     * Every query, insert, update and delete goes through this helper; reCreateDatabaseHelper
     * swaps in a new one, so callers should not keep their own reference across that call.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Final so its listener field survives the handler being created in onCreate;
     * setLauncherProviderChangeListener writes the listener into this object, and the handler
     * reads it when a message arrives.
     */
    private final ProviderMessageHandler messageCallback = new ProviderMessageHandler();

    /**
     * Set to true in {@link DatabaseHelper#onUpgrade} if the
     * database was upgraded.
     */
    private static boolean dbUpgraded = false;

    /**
     * Set to true when the default workspace has been loaded.
     */
    private static boolean defaultHomeLoaded = false;

    public static final boolean DEBUG_DB = false;
    public static final boolean PRINT_STACK_TRACE = false;

    /**
     * Query parameter read by notifyUriChanged: when it is absent or exactly "true", observers are
     * notified; any other value, such as "false", skips only the observer notification, and the
     * backup helper is still told.
     */
    public static final String PARAMETER_NOTIFY = "notify";

    static class TableUri {
        public final String table;
        public final String where;
        public final String[] args;

        TableUri(Uri uri, String whereArg, String[] argsArg) {
            // Table-only form: the caller's selection and arguments pass through untouched, so a
            // null selection affects every row of the table.
            if (uri.getPathSegments().size() == 1) {

                table = uri.getPathSegments().get(0);
                where = whereArg;
                args = argsArg;

            } else if (uri.getPathSegments().size() == 2) {

                // In the id form the row is already fixed by the path, so a caller selection is
                // rejected instead of being silently dropped or mixed into the _id clause.
                if (!TextUtils.isEmpty(whereArg)) {
                    throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
                }

                table = uri.getPathSegments().get(0);
                where = "_id=" + ContentUris.parseId(uri);
                args = null;

            } else {
                // Zero segments or three or more are rejected, so only "table" and "table/id"
                // shapes ever reach the database.
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        /**
         * Used by insert and bulkInsert: only the one-segment form is accepted, so inserting at an
         * id URI such as favorites/5 throws instead of inserting.
         */
        TableUri(Uri uri) {
            if (uri.getPathSegments().size() == 1) {
                table = uri.getPathSegments().get(0);
                where = null;
                args = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }
    }

    /**
     * Runs once when the provider is created; the handler is built here, on the thread that runs
     * onCreate, and call() depends on it already being set.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The DatabaseHelper constructor opens the database at once, so schema creation or
        // upgrade, counter initialization and default workspace loading all happen during provider
        // creation, not on the first query.
        databaseHelper = new DatabaseHelper(context);
        handler = new Handler(messageCallback);

        LauncherApp.setLauncherProvider(this);
        return true;
    }

    /**
     * A null selection makes TableUri fill where only for the id form, so favorites gives
     * "vnd.android.cursor.dir/favorites" and favorites/3 gives
     * "vnd.android.cursor.item/favorites".
     */
    @Override
    public String getType(Uri uri) {
        TableUri t = new TableUri(uri, null, null);
        return TextUtils.isEmpty(t.where)
                ? "vnd.android.cursor.dir/" + t.table
                : "vnd.android.cursor.item/" + t.table;
    }

    /**
     * Builds the query from TableUri, so an id URI reads one row and a table URI uses the caller's
     * selection; projection and sort order pass straight to SQLite.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        TableUri t = new TableUri(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t.table);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor ret = qb.query(db, projection, t.where, t.args, null, null, sortOrder);
        // Registers the cursor on the request URI, so a later notifyChange on that URI, sent by
        // the write methods through notifyUriChanged, tells the holder of the cursor to reload.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        return ret;
    }

    /**
     * Shared by the provider and its DatabaseHelper. Ids are never left to SQLite: the caller must
     * put _id in the values, and checkId raises the matching in-memory maximum first so later
     * generated ids stay above it. Returns the row id from SQLiteDatabase.insert, which is -1 when
     * the insert fails.
     */
    private static long insertRow(DatabaseHelper helper, SQLiteDatabase db,
            String table, String nullColumnHack, ContentValues values) {
        if (values == null) {
            throw new RuntimeException("Error: attempting to insert null values");
        }
        if (!values.containsKey(FavoritesColumn.ID.getFieldName())) {
            throw new RuntimeException("Error: attempting to add item without specifying an id");
        }
        // Runs before the insert, so even a row that then fails to insert still raises the
        // counter; with maxItemId 10 and an explicit _id 15, the next generated item id is 16.
        helper.checkId(table, values);
        return db.insert(table, nullColumnHack, values);
    }

    /**
     * Builds the single-row URI for this favorites id and reuses TableUri to turn it into table
     * plus "_id=" clause, so it depends on getContentUri returning a two-segment path; it deletes
     * directly and sends no change notification.
     */
    private static void deleteItem(SQLiteDatabase db, long ID) {
        Uri uri = FavoritesDbInfo.getContentUri(ID, false);
        TableUri t = new TableUri(uri, null, null);

        db.delete(t.table, t.where, t.args);
    }

    /**
     * Accepts only a table URI; the modified time is stamped into the caller's values before the
     * insert, so the passed ContentValues object is changed as a side effect.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        TableUri t = new TableUri(uri);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        Uri resultUri = null;

        stampModified(uri, values);
        long rowId = insertRow(databaseHelper, db, t.table, null, values);
        // A failed insert gives -1, so resultUri stays null and nothing is notified; on success
        // the notification uses the new row's URI, for example favorites/42.
        if (rowId > 0) {
            resultUri = ContentUris.withAppendedId(uri, rowId);
            notifyUriChanged(resultUri);
        }

        return resultUri;
    }

    /**
     * All rows go into one transaction. Each row is stamped and inserted in turn; on the first
     * failure the method returns 0 before setTransactionSuccessful, so endTransaction in the
     * finally block rolls back the rows already inserted and no notification is sent.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        TableUri t = new TableUri(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            for (int i = 0; i < values.length; i++) {
                // If we return 0 length ( on any error ) , we don't send
                // notify changes.
                stampModified(uri, values[i]);
                if (insertRow(databaseHelper, db, t.table, null, values[i]) < 0) {
                    return 0;
                }
            }

            // Reached only when every row succeeded; one notification for the table URI then
            // covers the whole batch, and the return value is the array length.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyUriChanged(uri);
        return values.length;
    }

    /**
     * super.applyBatch calls this provider's insert, update and delete for each operation on the
     * same helper's database. Because they share one connection, the transaction opened here makes
     * the batch all-or-nothing: an exception from any operation skips setTransactionSuccessful and
     * rolls everything back. Each operation still sends its own change notification as it runs.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Run all operations of the batch in one transaction

        ContentProviderResult[] result;
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Deletes through TableUri, so an id URI removes at most that row; observers and the backup
     * helper hear about it only when at least one row was removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        TableUri t = new TableUri(uri, selection, selectionArgs);
        int count = databaseHelper.getWritableDatabase().delete(t.table, t.where, t.args);
        if (count > 0) notifyUriChanged(uri);

        return count;
    }

    /**
     * The modified time is added to the caller's values, so every update also rewrites the
     * modified column of each matched row; as with delete, nothing is notified when no row
     * matched.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        TableUri t = new TableUri(uri, selection, selectionArgs);
        stampModified(uri, values);
        int count = databaseHelper.getWritableDatabase().update(t.table, values, t.where, t.args);
        if (count > 0) notifyUriChanged(uri);

        return count;
    }

    /**
     * Called after each successful write. The backup helper's dataChanged runs on every call,
     * including when notify=false suppresses the observer notification, so backups still see
     * writes that the UI was asked not to hear about.
     */
    private void notifyUriChanged(Uri uri) {
        String notify = uri.getQueryParameter(PARAMETER_NOTIFY);
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        LauncherBackupAgentHelper.dataChanged(getContext());
    }

    /**
     * Both branches write the same column with the current time, so every insert, bulkInsert row
     * and update gets a fresh modified value whatever the URI is.
     */
    private void stampModified(Uri uri, ContentValues values) {
    	if (WorkspaceScreen.CONTENT_URI.equals(uri)) {
        	values.put(FavoritesColumn.MODIFIED.getFieldName(), System.currentTimeMillis());
    	} else {
    		values.put(FavoritesColumn.MODIFIED.getFieldName(), System.currentTimeMillis());
    	}
    }

    /**
     * @param origWorkspaceResId that can be 0 to use default or non-zero for specific resource
     */
    synchronized public void loadDefaultFavoritesIfNecessary(int origWorkspaceResId) {
        // After an upgrade nothing is loaded. Otherwise the default layout loads only when this
        // helper created the database and no default home has been loaded yet. The helper's
        // onCreate already loads it and sets defaultHomeLoaded, so this branch runs only after
        // setLoadedDefulatHome(false) has cleared the flag. Synchronized so two callers cannot
        // load the layout twice.
        if (dbUpgraded) {
            // The db was upgraded, do not load the default view
        } else if (databaseHelper.wasNewDbCreated() && !defaultHomeLoaded) {
            // Passing 0 lets loadDefaultWorkspace pick the stored resource id or the built-in
            // default.
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            databaseHelper.loadDefaultWorkspace(db, origWorkspaceResId);
        }
    }

    /**
     * Chooses between the two bundled workspace layouts depending on whether LauncherApp reports
     * the all-apps view as disabled; loadDefaultWorkspace uses this only when no resource id was
     * given and none is stored.
     */
    private static int getDefaultWorkspaceResId() {
        int resId;
        if (LauncherApp.isDisableAllApps()) {
            resId = R.xml.default_workspace_no_all_apps;
        } else {
            resId = R.xml.default_workspace;
        }

        return resId;
    }

    /**
     * Finds the free top-left cell for a spanX by spanY block on one desktop screen that lies
     * closest to (minX, minY), writing it into result. Occupied cells come from the favorites rows
     * of that screen. Every position where the span fits is scored by Euclidean distance. Example
     * on a 4x4 grid with (0,0) and (1,0) taken and a 1x1 span from (0,0): (2,0) is first at
     * distance 2, and then (0,1) wins at distance 1.
     */
    private static boolean findFreeCell(
            Context context, SQLiteDatabase db,
            int[] result, int spanX, int spanY, int minX, int minY, int screenIndex) {
        boolean found = false;
        boolean occupy[][];

        // The grid size comes from LauncherModel while it is set up; during database creation or
        // upgrade it may not be, hence the fallback to the stored cell counts with a default of 4
        // by 4.
        int xCount = LauncherModel.getCellCountX();
        int yCount = LauncherModel.getCellCountY();

        if (xCount <= 0 || yCount <= 0) {
            SharedPreferences p = Settings2.getSettingPreferences(context);
            xCount = p.getInt("workspace.cellcount_x", 4);
            yCount = p.getInt("workspace.cellcount_y", 4);
        }

        // Indexed [x][y], matching the x-then-y loops below.
        occupy = new boolean[xCount][yCount];
        // Reads only rows on this screen in container -100, so items in other containers never
        // block a cell.
        ArrayList<ItemInfo> items = loadWorkspaceItems(db, screenIndex);

        int i;
        for (i = 0; i < items.size(); ++i) {
            ItemInfo item = items.get(i);
            if (item.container == -100L &&
                    item.screenId == screenIndex) {
                int cellX = item.cellX;
                int cellY = item.cellY;
                int spanX2 = item.spanX;
                int spanY2 = item.spanY;

                // Spans are clipped at the grid edge and negative coordinates skipped, so a stored
                // item partly outside the grid marks only its visible cells; a 2x2 item at (3,3)
                // on a 4x4 grid marks just (3,3).
                for (int x = cellX; x < cellX + spanX2 && x < xCount; x++) {
                    for (int y = cellY; y < cellY + spanY2 && y < yCount; y++) {
                        if (x >= 0 && y >= 0) {
                            try {
                                occupy[x][y] = true;
                            } catch (ArrayIndexOutOfBoundsException ex) {
                            }
                        }
                    }
                }
            }
        }

        // Starts at the float maximum so the first free position always wins; if it is still the
        // maximum after the scan, no position was free.
        float minDistance = Float.MAX_VALUE;
        float distance;
        int bestMatchScore = Integer.MIN_VALUE;
        int matchScore;

        int[] regionToComapre = new int[2];
        // Fixed vector that is never updated; it serves only as the reference for the tie-break
        // score below.
        int[] lastPerpendicular = {-100, -100};
        // The loop bounds keep the whole span inside the grid: for spanX 2 on a 4-wide grid, x
        // runs 0..2. A span wider or taller than the grid gives no iterations, so nothing is
        // found.
        for (int y = 0; y < yCount - (spanY - 1); y++) {
            for (int x = 0; x < xCount - (spanX - 1); x++) {
                int offsetX = 0;
                // The loop doubles as an occupancy test. On an occupied cell, offsetX is set to spanX
                // and the trailing offsetX++ lifts it to spanX + 1, so the check below passes only when
                // every cell of the span was free. With spanX 2, a clear span leaves offsetX at 2 and a
                // blocked one leaves it at 3.
                while (offsetX < spanX) {
                    for (int j = 0; j < spanY; j++) {
                        if (occupy[x + offsetX][y + j]) {
                            // small optimization, we can skip the
                            // rest of this column since it's already occupied
                            offsetX = spanX;
                            break;
                        }
                    }
                    offsetX++;
                }

                if (offsetX == spanX) {
                    distance = (float) Math.sqrt((x - minX) * (x - minX)
                            + (y - minY) * (y - minY));

                    // matchScore is the dot product of the fixed vector with the direction vector
                    // LauncherModel computes for the offset from (minX, minY); it matters only
                    // when two cells are equally distant.
                    LauncherModel.computeDirectionVector(x - minX, y - minY, regionToComapre);
                    matchScore = lastPerpendicular[0] * regionToComapre[0] + lastPerpendicular[1] * regionToComapre[1];

                    // A strictly shorter distance always replaces the best; at equal distance only
                    // a higher matchScore does, so with equal scores the first position in
                    // row-major scan order is kept.
                    if (Float.compare(distance, minDistance) < 0
                        || (Float.compare(distance, minDistance) == 0 && matchScore > bestMatchScore)) {

                        found = true;
                        minDistance = distance;
                        result[0] = x;
                        result[1] = y;
                        bestMatchScore = matchScore;
                    }
                }
            }
        }

        // Also resets result to (-1, -1), so callers that ignore the return value still see an
        // impossible cell.
        if (minDistance == Float.MAX_VALUE) {
            found = false;
            result[0] = -1;
            result[1] = -1;
        }

        return found;
    }

    /**
     * Loads position and type data for the desktop items on one screen. Container -100 is fixed in
     * the WHERE clause and the screen index is passed as a string argument.
     */
    private static ArrayList<ItemInfo> loadWorkspaceItems(
            SQLiteDatabase db, int screenIndex) {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        final Cursor c = db.query("favorites",
                new String[] {
                    FavoritesColumn.ITEM_TYPE.getFieldName(),
                    FavoritesColumn.CONTAINER.getFieldName(),
                    FavoritesColumn.SCREEN.getFieldName(),
                    FavoritesColumn.CELLX.getFieldName(),
                    FavoritesColumn.CELLY.getFieldName(),
                    FavoritesColumn.SPANX.getFieldName(),
                    FavoritesColumn.SPANY.getFieldName()
                },
                "screen=? and container=?",
                new String[] {"" + screenIndex, "-100"},
                null, null, null);

        // The column lookups sit before the try, so a missing column propagates to the caller
        // instead of turning into an empty list.
        final int itemTypeIndex = c.getColumnIndexOrThrow(FavoritesColumn.ITEM_TYPE.getFieldName());
        final int containerIndex = c.getColumnIndexOrThrow(FavoritesColumn.CONTAINER.getFieldName());
        final int screenIndexColumn = c.getColumnIndexOrThrow(FavoritesColumn.SCREEN.getFieldName());
        final int cellXIndex = c.getColumnIndexOrThrow(FavoritesColumn.CELLX.getFieldName());
        final int cellYIndex = c.getColumnIndexOrThrow(FavoritesColumn.CELLY.getFieldName());
        final int spanXIndex = c.getColumnIndexOrThrow(FavoritesColumn.SPANX.getFieldName());
        final int spanYIndex = c.getColumnIndexOrThrow(FavoritesColumn.SPANY.getFieldName());

        try {
            while (c.moveToNext()) {
                ItemInfo item = new ItemInfo();
                item.cellX = c.getInt(cellXIndex);
                item.cellY = c.getInt(cellYIndex);
                item.spanX = c.getInt(spanXIndex);
                item.spanY = c.getInt(spanYIndex);
                item.container = c.getInt(containerIndex);
                item.itemType = c.getInt(itemTypeIndex);
                item.screenId = c.getInt(screenIndexColumn);
                items.add(item);
            }
        } catch (Exception ex) {
            // A read error empties the list, so findFreeCell then treats the whole screen as free
            // instead of failing.
            items.clear();
        } finally {
            c.close();
        }

        return items;
    }

    /**
     * Returns one more than the largest APP_WIDGET_ID among rows whose itemType is strictly
     * between 50 and 98. With a highest stored value of 7 it returns 8; with no such rows it
     * returns 0.
     */
    private static int nextAppWidgetId(SQLiteDatabase db) {
        int appWidgetId = -1;
        Cursor c = db.query("favorites",
                new String[] { "" + FavoritesColumn.APP_WIDGET_ID.getFieldName() },
                FavoritesColumn.ITEM_TYPE.getFieldName() + ">? and " + FavoritesColumn.ITEM_TYPE.getFieldName() + "<?",
                new String[] { "50", "98" },
                null,
                null,
                FavoritesColumn.APP_WIDGET_ID.getFieldName() + " DESC");
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                appWidgetId = c.getInt(0);
            }
            c.close();
        }
        // Pre-increment on -1 gives 0 when the table holds no matching rows or the query returned
        // no cursor.
        return ++appWidgetId;
    }

    /**
     * Repeated by many upgrade steps: rebuilds the category database instance with true and raises
     * the settings flag so other launcher code knows the categories changed.
     */
    private static void markCategoriesUpdated(Context context) {
        CategoryDatabase.createInstance(context, true);
        Settings2.setCategoryUpdated(context, true);
    }

    /**
     * The new helper reopens the database in its constructor and rereads both id counters from the
     * tables; the previous helper is not closed here.
     */
    public void reCreateDatabaseHelper(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public static boolean isDbUpgraded() {
        return dbUpgraded;
    }

    /**
     * Inverted flag: passing true clears dbUpgraded, which lets loadDefaultFavoritesIfNecessary
     * and the helper's onCreate load a default workspace again.
     */
    public static void setDbUpgradeCompleted(boolean completed) {
        dbUpgraded = !completed;
    }

    public static void setLoadedDefulatHome(boolean loaded) {
        defaultHomeLoaded = loaded;
    }

    /**
     * Owns the schema, the step-by-step upgrades, the item and screen id counters and the
     * default-layout loader. Rows are always written with explicit ids from generateNewItemId or
     * generateNewScreenId, and insertRow keeps the counters above any id written by other paths.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;
        /**
         * -1 means not initialized; generateNewItemId throws while the value is negative, so the
         * counter must be set before any item is created.
         */
        private long maxItemId = -1;
        private long maxScreenId = -1;
        /**
         * Created with host id 1024 only by the main constructor; the named-database constructor
         * leaves it null, and onCreate checks for that before deleting bindings.
         */
        private AppWidgetHost appWidgetHost;
        private boolean resetRequested = false;
        /**
         * Becomes true only when onCreate runs for this helper, which is how
         * loadDefaultFavoritesIfNecessary tells a brand-new database from an existing one.
         */
        private boolean newDbCreated = false;

        private static final int DATABASE_VERSION = 39;

        /**
         * Created lazily by addFavorite and addFavoriteFallback and dropped at the end of the
         * outermost loadFavorites call.
         */
        private FavoriteResolver favoriteResolver;
        /**
         * Targets already placed on the desktop during the current load; it is passed to the
         * resolver and lets addPendingApps skip index entries that equal one of them.
         */
        private ArrayList<FavoriteResolver.ResolvedTarget> resolvedFavorites;
        /**
         * Desktop or hotseat slots whose favorite could not be added; the pending fills at the end
         * of the outermost loadFavorites use them in list order.
         */
        private ArrayList<PendingItem> pendingItems;
        private DownloadProxyConfig proxyResolver;
        /**
         * Number of nested include elements being processed; while above zero, loadFavorites
         * returns before the pending fills and the state reset.
         */
        private int includeDepth = 0;

        /**
         * The first getWritableDatabase call below opens the file and may run onCreate or
         * onUpgrade before either counter is read from the tables. onUpgrade therefore runs with
         * maxItemId still -1, which is why upgrade steps initialize it themselves.
         */
        DatabaseHelper(Context context) {
            super(context, "launcher.db", null, DATABASE_VERSION);
            this.context = context;
            appWidgetHost = new AppWidgetHost(context, 1024);
            // Both checks see -1 from the field initializers, so the counters are always read from
            // the tables here; a value set during onCreate is overwritten by the fresh maximum.
            if (maxItemId == -1) {
                maxItemId = initializeMaxItemId(getWritableDatabase());
            }
            if (maxScreenId == -1) {
                maxScreenId = initializeMaxScreenId(getWritableDatabase());
            }

            // Records the schema version this code expects in settings every time a helper is
            // built, whether or not an upgrade ran.
            Settings2.setDatabaseVersion(context, DATABASE_VERSION);
        }

        /**
         * Opens a named database without a widget host and without reading the counters, so
         * generateNewItemId throws until onCreate or updateMaxItemId sets maxItemId.
         */
        public DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
            this.context = context;
        }

        public boolean wasNewDbCreated() {
            return newDbCreated;
        }

        public void setReset(boolean reset) {
            resetRequested = reset;
        }

        private void notifyResetChange() {
            context.getContentResolver().notifyChange(LauncherProvider.appWidgetResetUri, null);
        }

        /**
         * Creates both tables for a brand-new file. maxItemId is set to 1 first so the default
         * workspace load can generate ids (the first one issued is 2), and at the end the counter
         * is reread from the table.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            maxItemId = 1;
            maxScreenId = 0;
            newDbCreated = true;

            db.execSQL(FavoritesDbInfo.getTableMakingQuery());
            createWorkspaceScreensTable(db);

            // A new database means widget bindings from a previous host are orphaned; deleteHost
            // drops them and observers of appWidgetResetUri are notified. Skipped by the
            // named-database constructor, whose host is null.
            if (appWidgetHost != null) {
                // Drop all app widget bindings of the previous host
                appWidgetHost.deleteHost();
                notifyResetChange();
            }

            // When onUpgrade falls back to onCreate, dbUpgraded is already true, so the tables are
            // rebuilt empty without loading a default layout.
            if (!dbUpgraded) {
                CategoryDatabase.createInstance(context, false);
                loadDefaultWorkspace(db, WorkspaceConfig.getWorkspaceDefaultResourceId(context));
            }

            // Replaces the provisional starting value with the real maximum after the default
            // favorites were inserted.
            maxItemId = initializeMaxItemId(db);
        }

        private void createWorkspaceScreensTable(SQLiteDatabase db) {
            db.execSQL(WorkspaceScreen.getTableMakingQuery());
        }

        /**
         * Each block runs only when oldVersion is below its target and then raises oldVersion, so
         * steps chain in order: a database at version 30 runs the steps for 31 through 39. Several
         * steps write to shared preferences as well as the tables, and most wrap their table work
         * in try blocks, so a failing step is still marked as done.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LauncherLog.debug(TAG, "onUpgrade triggered. " +
                "oldVersion:" + oldVersion + ", newVersion:" + newVersion);

            // Set before any step so that onCreate, if reached at the end, and
            // loadDefaultFavoritesIfNecessary both skip the default workspace for this run.
            dbUpgraded = true;

            // Older databases may have no stored screen count; 0 means unset and is replaced by 5,
            // while any stored value is kept.
            if (oldVersion < 16) {
                SharedPreferences p = Settings2.getSettingPreferences(context);
                int screenCount = p.getInt("workspace.screencount", 0);
                if (screenCount == 0) {
                    SharedPreferences.Editor e = p.edit();
                    screenCount = 5;
                    e.putInt("workspace.screencount", screenCount);
                    e.commit();
                }
                oldVersion = 16;
            }

            if (oldVersion < 17) {
                SharedPreferences p = Settings2.getSettingPreferences(context);
                int screenCount = p.getInt("hotseat.screencount", 1);
                // Picks the middle hotseat screen: 1 screen gives 0, 3 give 1 and 4 give 1,
                // because an even count uses count/2 - 1.
                int startHome2 = screenCount % 2 == 0 ? screenCount / 2 - 1 : screenCount / 2;
                int homeDefaultIcon = R.drawable.home_home2apps_button;
                int homeDefaultIconTitle = R.string.show_allapps;

                // Places the built-in all-apps shortcut in container -101 on that screen at cell
                // (4, 0); addResourceShortcut reads the item counter from the table itself, since
                // it is still -1 at this point in an upgrade.
                addResourceShortcut(db,
                        -101,
                        startHome2, 4, 0,
                        homeDefaultIcon, homeDefaultIconTitle,
                        "#Intent;action=com.cysanix.launcher.shortcut.action.SHOW_ALLAPPS;category=com.cysanix.launcher.shortcut.category.PLANET;end");
                oldVersion = 17;
            }

            // A failing ALTER, for example because the column already exists, is only printed; the
            // version still advances, so the step is never retried.
            if (oldVersion < 19) {
                try {
                    db.execSQL("ALTER TABLE favorites add column category INTEGER");
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                oldVersion = 19;
            }

            if (oldVersion < 25) {
                try {
                    db.execSQL("ALTER TABLE favorites add column rtime INTEGER");
                    db.execSQL("ALTER TABLE favorites add column rcount INTEGER");
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }

                oldVersion = 25;
            }

            if (oldVersion < 26) {
                try {
                    db.execSQL("ALTER TABLE favorites add column rcount1 INTEGER");
                    db.execSQL("ALTER TABLE favorites add column rcount2 INTEGER");
                    db.execSQL("ALTER TABLE favorites add column rcount3 INTEGER");
                    db.execSQL("ALTER TABLE favorites add column rcount4 INTEGER");
                    db.execSQL("ALTER TABLE favorites add column rcount5 INTEGER");
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                SharedPreferences p = Settings2.getSettingPreferences(context);
                // Reads with a default of true and writes true back only in that case, so an
                // absent key becomes an explicit true while a stored false is left alone.
                if (p.getBoolean("push.enabled", true)) {
                    SharedPreferences.Editor e = p.edit();
                    e.putBoolean("push.enabled", true);
                    e.commit();
                }
                oldVersion = 26;
            }

            // Later steps assign ids with ++maxItemId directly, which would start from -1 without
            // this read.
            if (maxItemId == -1) {
                maxItemId = initializeMaxItemId(db);
            }

            if (oldVersion < 29) {
                SharedPreferences p = Settings2.getSettingPreferences(context);
                int gestureType = p.getInt("statusbar.gesture_type", -1);

                int swipeUp = 0;
                int swipeDown = 0;
                // A gesture type of -1 (unset) or 6 maps to swipe-down 14 and swipe-up 15; any
                // other stored value is copied to both new swipe keys.
                if (gestureType == -1 || gestureType == 6) {
                    swipeDown = 14;
                    swipeUp = 15;
                } else {
                    swipeUp = swipeDown = gestureType;
                }
                SharedPreferences.Editor e = p.edit();
                e.putInt("gesture.swipe_up", swipeUp);
                e.putInt("gesture.swipe_down", swipeDown);
                e.commit();

                e = p.edit();
                // Defaults to 13 when absent. -1 becomes 0, and 8 and 9 keep their value but copy
                // the stored app or shortcut name and intent into the new keys, only when an
                // intent string exists; every other value is written back unchanged.
                int doubleTapGesture = p.getInt("double_tap.gesture", 13);
                if (doubleTapGesture == -1) {
                    doubleTapGesture = 0;
                } else if (doubleTapGesture == 8) {
                    doubleTapGesture = 8;
                    String executionAppName = p.getString(
                            "double_tap.execution_app_name", null);
                    String executionApp = p.getString(
                            "double_tap.execution_app", null);
                    if (executionApp != null) {
                        e.putString("double_tap.gesture.gesture.app.name", executionAppName);
                        e.putString("double_tap.gesture.gesture.app.intent", executionApp);
                    }
                } else if (doubleTapGesture == 9) {
                    doubleTapGesture = 9;
                    String executionShortcutName = p.getString(
                            "double_tap.execution_shortcut_name", null);
                    String executionShortcut = p.getString(
                            "double_tap.execution_shortcut", null);
                    if (executionShortcut != null) {
                        e.putString("double_tap.gesture.gesture.shortcut.name", executionShortcutName);
                        e.putString("double_tap.gesture.gesture.shortcut.intent", executionShortcut);
                    }
                }
                e.putInt("double_tap.gesture", doubleTapGesture);
                e.commit();

                // Search Widget 이 있는지 체크하고, 없으면 설치
                Cursor cursor = null;
                boolean bFound = false;
                try {
                    cursor = db.query("favorites",
                            new String[] { "_id" },
                            "itemType=?",
                            new String[] { "60" },
                            null, null, null);
                    if (cursor != null) {
                        bFound = cursor.getCount() >= 1 ? true : false;
                        cursor.close();
                        cursor = null;
                    }
                    LauncherLog.debug(TAG, "onUpgrade 29 : find search widget=" + bFound);
                    // When no row has itemType 60, a 2x1 home widget of
                    // ITEM_TYPE_HOME_WIDGET_SEARCH is placed on the stored default screen (0 if
                    // unset) at the free cell nearest the top-left. Its row id comes from the item
                    // counter and its widget id from nextAppWidgetId; any exception is swallowed
                    // and the step still counts as done.
                    if (!bFound) {
                        int defaultWorkspaceScreenIndex = p.getInt("workspace.screen_default", 0);
                        int[] xy = new int[2];
                        if (findFreeCell(context, db, xy, 2, 1, 0, 0, defaultWorkspaceScreenIndex)) {
                            int appWidgetId = nextAppWidgetId(db);
                            HomeWidgetItem hwi = new HomeWidgetItem(appWidgetId);
                            hwi.itemType = HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_SEARCH;
                            hwi.container = -100L;
                            hwi.spanX = 2;
                            hwi.spanY = 1;
                            hwi.cellX = xy[0];
                            hwi.cellY = xy[1];
                            hwi.screenId = defaultWorkspaceScreenIndex;
                            hwi.id = ++maxItemId;
                            ContentValues item = new ContentValues();
                            hwi.onAddToDatabase(item);
                            db.insert("favorites", null, item);
                        }
                    }
                } catch (Exception ex) {
                }

                oldVersion = 29;
            }
            if (oldVersion < 30) {
                SharedPreferences p = Settings2.getSettingPreferences(context);

                int hotseatCount = p.getInt("hotseat.screencount", -1);

                // Any value below 1, including the -1 used for a missing key, is replaced by 3
                // hotseat screens.
                if (hotseatCount < 1) {
                    p.edit().putInt("hotseat.screencount", 3).commit();
                }

                int wsCount = p.getInt("workspace.screencount", 3);

                try {
                    ContentValues values = new ContentValues();
                    int xy[] = new int[2];

                    // found empty cell and Insert
                    String actions[] = {
                            "com.cysanix.launcher.shortcut.action.CLEAR_MEMORY",
                            "com.cysanix.launcher.shortcut.action.SHOW_THEMESETTING_DIY",
                            "com.cysanix.launcher.shortcut.action.SHOW_LAUNCHERSETTING",
                            "com.cysanix.launcher.shortcut.action.SHOW_QUICKHOMEEDIT",
                            "com.cysanix.launcher.shortcut.action.SHOW_GESTURESETTING",
                            "com.cysanix.launcher.shortcut.action.SHOW_LAUNCHERBARSETTING",
                            "com.cysanix.launcher.shortcut.action.SHOW_HOMEMENU",
                            "com.cysanix.launcher.shortcut.action.SHOW_AUTOFOLDER" ,
                            "com.cysanix.launcher.shortcut.action.SHOW_SEARCH" };

                    int screenNo = 0;

                    // Screens are tried from 0 upward and the loop breaks after the first screen
                    // with a free 1x1 cell, so at most one folder is added even if several screens
                    // have room.
                    for (screenNo = 0; screenNo < wsCount; screenNo++) {
                        if (findFreeCell(context, db, xy, 1, 1, 0, 0, screenNo)) {
                            FolderInfo quickToolFolder = new FolderInfo();
                            quickToolFolder.itemType = 2;
                            quickToolFolder.container = -100L;
                            quickToolFolder.spanX = 1;
                            quickToolFolder.spanY = 1;
                            quickToolFolder.cellX = xy[0];
                            quickToolFolder.cellY = xy[1];
                            quickToolFolder.screenId = screenNo;
                            quickToolFolder.title = context.getText(R.string.shortcut_quick_folder);
                            // The id comes from the in-memory counter, which the raw db.insert
                            // calls in this method never update through checkId, so every upgrade
                            // insert has to advance it by hand.
                            quickToolFolder.id = ++maxItemId;

                            values = new ContentValues();
                            quickToolFolder.onAddToDatabase(values);
                            LauncherLog.debug(TAG, "onUpgrade 30 : quick tool folder (screen="+quickToolFolder.screenId+" x="+quickToolFolder.cellX+" y="+quickToolFolder.cellY+")");
                            long folderId = db.insert("favorites", null, values);
                            if (folderId >= 0) {
                                PlanetShortcut planetShortcut = new PlanetShortcut(context);

                                // Each built-in action becomes a shortcut row inside the new
                                // folder; intent, title and icon are read from the extras of the
                                // intent PlanetShortcut builds for that action.
                                for (int i = 0 ; i< actions.length; i++) {
                                    PlanetShortcut.ShortcutInfo shortcutInfo = planetShortcut.getShortcut(actions[i]);
                                    Intent shortcutIntent = planetShortcut.makeShortcut(shortcutInfo);

                                    ShortcutInfo info = new ShortcutInfo();
                                    info.itemType = 1;
                                    // Contents point at the id assigned to the folder object, not
                                    // at the row id returned by insert.
                                    info.container = quickToolFolder.id;
                                    info.spanX = 1;
                                    info.spanY = 1;
                                    info.cellX = 0;
                                    info.cellY = 0;
                                    // All contents sit at cell (0, 0), and the loop index goes
                                    // into screenId, so each item gets a different screen value
                                    // within the folder.
                                    info.screenId = i;

                                    info.intent = (Intent) shortcutIntent.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_INTENT);
                                    info.title = shortcutIntent.getStringExtra(android.content.Intent.EXTRA_SHORTCUT_NAME);
                                    info.iconResource = (Intent.ShortcutIconResource)(shortcutIntent.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
                                    info.id = ++maxItemId;
                                    // The values object is reused from the folder insert and
                                    // cleared first, so no folder column carries over into a
                                    // shortcut row.
                                    values.clear();
                                    info.onAddToDatabase(values);
                                    db.insert("favorites", null, values);
                                }
                            }

                            break;
                        }
                    }

                } catch (Exception ex) {
                }

                // Battery widget 이 없으면 빈 칸에 추가
                try {
                    int screenNo = 0;
                    Cursor cursor = null;
                    ContentValues values = new ContentValues();
                    boolean bFound = false;
                    cursor = db.query("favorites",
                            new String[] { "_id" },
                            "itemType=?",
                            new String[] { "58" },
                            null, null, null);
                    if (cursor != null) {
                        bFound = cursor.getCount() >= 1 ? true : false;
                        cursor.close();
                        cursor = null;
                    }
                    LauncherLog.debug(TAG, "onUpgrade 30 : find battery widget="+bFound);
                    // As with the search widget, a missing itemType 58 row leads to one 1x1
                    // ITEM_TYPE_HOME_WIDGET_BATTERY widget on the first screen, counting from 0,
                    // that has a free cell; nothing is added when every screen is full.
                    if (!bFound) {
                        int xy[] = new int[2];
                        for (screenNo = 0; screenNo < wsCount; screenNo++) {
                            if (findFreeCell(context, db, xy, 1, 1, 0, 0, screenNo)) {
                                int appWidgetId = nextAppWidgetId(db);
                                HomeWidgetItem hwi = new HomeWidgetItem(appWidgetId);
                                hwi.itemType = HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_BATTERY;
                                hwi.container = -100L;
                                hwi.spanX = 1;
                                hwi.spanY = 1;
                                hwi.cellX = xy[0];
                                hwi.cellY = xy[1];
                                hwi.screenId = screenNo;
                                hwi.id = ++maxItemId;
                                values = new ContentValues();
                                hwi.onAddToDatabase(values);
                                db.insert("favorites", null, values);
                                LauncherLog.debug(TAG, "onUpgrade 30 : battery widget (screen="+hwi.screenId+" x="+hwi.cellX+" y="+hwi.cellY+")");
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                }

                oldVersion = 30;
            }
            if (oldVersion < 31) {
                markCategoriesUpdated(context);
                SharedPreferences p = Settings2.getSettingPreferences(context);

                int cellCountX = p.getInt("workspace.cellcount_x", 0);
                int cellCountY = p.getInt("workspace.cellcount_y", 0);
                // A zero read means unset, and both counts are then reset to 4, so a 4x4 grid is
                // assumed from here on.
                if ( cellCountX == 0 || cellCountY == 0) {
                    SharedPreferences.Editor e = p.edit();
                    e.putInt("workspace.cellcount_x", 4);
                    e.putInt("workspace.cellcount_y", 4);
                    e.commit();
                }
                oldVersion = 31;
            }

            if (oldVersion < 32) {
                markCategoriesUpdated(context);
                oldVersion = 32;
            }

            // Rebuilds the favorites table into the current schema. The old table is renamed to
            // favorites_legacy32, a new one is created, every row is copied with adjusted screen
            // and flag columns, then a workspaceScreens row set is built and the legacy table
            // dropped. Columns added by earlier steps must exist by now, because getColumnIndex is
            // used for each of them.
            if (oldVersion < 33) {
                markCategoriesUpdated(context);
                Cursor c = null;

                try {
                    createWorkspaceScreensTable(db);
                    // Renaming before creating lets the new table take the name favorites while
                    // the old rows stay readable for the copy loop.
                    db.execSQL("alter table " + "favorites" + " rename to " + "favorites_legacy32");
                    db.execSQL(FavoritesDbInfo.getTableMakingQuery());
                    c = db.rawQuery("select * from " + "favorites_legacy32", null);
                    while(c.moveToNext()) {
                        int _id = c.getInt(c.getColumnIndex(FavoritesColumn.ID.getFieldName()));
                        String title = c.getString(c.getColumnIndex(FavoritesColumn.TITLE.getFieldName()));
                        String intent = c.getString(c.getColumnIndex(FavoritesColumn.INTENT.getFieldName()));
                        int container = c.getInt(c.getColumnIndex(FavoritesColumn.CONTAINER.getFieldName()));
                        int screen = c.getInt(c.getColumnIndex(FavoritesColumn.SCREEN.getFieldName()));
                        int cellX = c.getInt(c.getColumnIndex(FavoritesColumn.CELLX.getFieldName()));
                        int cellY = c.getInt(c.getColumnIndex(FavoritesColumn.CELLY.getFieldName()));
                        int spanX = c.getInt(c.getColumnIndex(FavoritesColumn.SPANX.getFieldName()));
                        int spanY = c.getInt(c.getColumnIndex(FavoritesColumn.SPANY.getFieldName()));
                        int itemType = c.getInt(c.getColumnIndex(FavoritesColumn.ITEM_TYPE.getFieldName()));
                        int appWidgetId = c.getInt(c.getColumnIndex(FavoritesColumn.APP_WIDGET_ID.getFieldName()));
                        int isShortcut = c.getInt(c.getColumnIndex(FavoritesColumn.IS_SHORTCUT.getFieldName()));
                        int iconType = c.getInt(c.getColumnIndex(FavoritesColumn.ICON_TYPE.getFieldName()));
                        String iconPackage = c.getString(c.getColumnIndex(FavoritesColumn.ICON_PACKAGE.getFieldName()));
                        String iconResource = c.getString(c.getColumnIndex(FavoritesColumn.ICON_RESOURCE.getFieldName()));
                        byte[] icon = c.getBlob(c.getColumnIndex(FavoritesColumn.ICON.getFieldName()));
                        String uri = c.getString(c.getColumnIndex(FavoritesColumn.URI.getFieldName()));
                        int displayMode = c.getInt(c.getColumnIndex(FavoritesColumn.DISPLAY_MODE.getFieldName()));
                        int hidden = c.getInt(c.getColumnIndex(FavoritesColumn.HIDDEN.getFieldName()));
                        long ctime = c.getLong(c.getColumnIndex(FavoritesColumn.CTIME.getFieldName()));
                        int category = c.getInt(c.getColumnIndex(FavoritesColumn.CATEGORY.getFieldName()));
                        long rtime = c.getLong(c.getColumnIndex(FavoritesColumn.RTIME.getFieldName()));
                        int rcount = c.getInt(c.getColumnIndex(FavoritesColumn.RCOUNT.getFieldName()));
                        int rcount1 = c.getInt(c.getColumnIndex(FavoritesColumn.RCOUNT1.getFieldName()));
                        int rcount2 = c.getInt(c.getColumnIndex(FavoritesColumn.RCOUNT2.getFieldName()));
                        int rcount3 = c.getInt(c.getColumnIndex(FavoritesColumn.RCOUNT3.getFieldName()));
                        int rcount4 = c.getInt(c.getColumnIndex(FavoritesColumn.RCOUNT4.getFieldName()));
                        int rcount5 = c.getInt(c.getColumnIndex(FavoritesColumn.RCOUNT5.getFieldName()));

                        ContentValues v = new ContentValues();
                        v.put(FavoritesColumn.ID.getFieldName(), _id);
                        v.put(FavoritesColumn.TITLE.getFieldName(), title);
                        v.put(FavoritesColumn.INTENT.getFieldName(), intent);
                        v.put(FavoritesColumn.CONTAINER.getFieldName(), container);
                        // Each desktop screen a row uses gets a workspaceScreens row whose id and
                        // rank both equal the screen number, if none exists yet.
                        if(-100 == container) {
                            v.put(FavoritesColumn.SCREEN.getFieldName(), screen);

                            Cursor screenCursor = db.rawQuery("select * from workspaceScreens where " + WorkspaceScreen.WorkspaceScreenColumn.ID + "=?",
                                    new String[]{String.valueOf(screen)});
                            try {
                                if (screenCursor.getCount() <= 0) {
                                    ContentValues cv = new ContentValues();
                                    cv.put(WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName(), screen);
                                    cv.put(WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName(), screen);
                                    cv.put(WorkspaceScreen.WorkspaceScreenColumn.MODIFIED.getFieldName(), System.currentTimeMillis());
                                    db.insert("workspaceScreens", null, cv);
                                }
                            } finally {
                                if (screenCursor != null)
                                    screenCursor.close();
                                screenCursor = null;
                            }
                        } else if(-200 == container) {
                            // Rows in container -200 and in any other container, such as folder
                            // contents with a non-negative container id, have their screen value
                            // raised by one; desktop (-100) and -101 rows keep theirs.
                            v.put(FavoritesColumn.SCREEN.getFieldName(), screen + 1);
                        } else if(-101 == container) {
                            v.put(FavoritesColumn.SCREEN.getFieldName(), screen);
                        } else {
                            v.put(FavoritesColumn.SCREEN.getFieldName(), screen + 1);
                        }
                        v.put(FavoritesColumn.CELLX.getFieldName(), cellX);
                        v.put(FavoritesColumn.CELLY.getFieldName(), cellY);
                        v.put(FavoritesColumn.SPANX.getFieldName(), spanX);
                        v.put(FavoritesColumn.SPANY.getFieldName(), spanY);
                        v.put(FavoritesColumn.ITEM_TYPE.getFieldName(), itemType);
                        // Rows of itemType 101 or 2 are marked as having a user title, as are rows
                        // whose displayMode is 1; displayMode 2 sets the badge flag instead.
                        if(101 == itemType
                                || 2 == itemType){
                            v.put(FavoritesColumn.IS_USER_TITLE.getFieldName(), 1);
                        }
                        v.put(FavoritesColumn.APP_WIDGET_ID.getFieldName(), appWidgetId);
                        v.put(FavoritesColumn.IS_SHORTCUT.getFieldName(), isShortcut);
                        v.put(FavoritesColumn.ICON_TYPE.getFieldName(), iconType);
                        v.put(FavoritesColumn.ICON_PACKAGE.getFieldName(), iconPackage);
                        v.put(FavoritesColumn.ICON_RESOURCE.getFieldName(), iconResource);
                        v.put(FavoritesColumn.ICON.getFieldName(), icon);
                        v.put(FavoritesColumn.URI.getFieldName(), uri);
                        v.put(FavoritesColumn.DISPLAY_MODE.getFieldName(), displayMode);
                        if(1 == displayMode) {
                            v.put(FavoritesColumn.IS_USER_TITLE.getFieldName(), 1);
                        }
                        if (2 == displayMode) {
                            v.put(FavoritesColumn.NEED_NBADGE.getFieldName(), 1);
                        }
                        v.put(FavoritesColumn.HIDDEN.getFieldName(), hidden);
                        v.put(FavoritesColumn.CTIME.getFieldName(), ctime);
                        // Hidden rows get category -2 whatever category they carried, so the
                        // category and hidden columns agree in the new table.
                        if(FlagValue.TRUE.getNumber() == hidden) {
                            category = -2;
                        }
                        v.put(FavoritesColumn.CATEGORY.getFieldName(), category);
                        v.put(FavoritesColumn.RTIME.getFieldName(), rtime);
                        v.put(FavoritesColumn.RCOUNT.getFieldName(), rcount);
                        v.put(FavoritesColumn.RCOUNT1.getFieldName(), rcount1);
                        v.put(FavoritesColumn.RCOUNT2.getFieldName(), rcount2);
                        v.put(FavoritesColumn.RCOUNT3.getFieldName(), rcount3);
                        v.put(FavoritesColumn.RCOUNT4.getFieldName(), rcount4);
                        v.put(FavoritesColumn.RCOUNT5.getFieldName(), rcount5);

                        db.insert("favorites", null, v);
                    }

                    if (c != null)
                        c.close();
                    // Second pass over every itemType 101 row. A row is skipped unless auto-folder
                    // mode is on, its category is positive and its title is a known category name.
                    // It then looks for an existing itemType 102 row with the same title; when
                    // there is none, one matching 101 row is turned into a 102 row.
                    c = db.rawQuery("select * from favorites where " + FavoritesColumn.ITEM_TYPE + "=" + String.valueOf(101), null);
                    while(c.moveToNext()) {
                        String title = c.getString(c.getColumnIndex(FavoritesColumn.TITLE.getFieldName()));
                        int categoryId = c.getInt(c.getColumnIndex(FavoritesColumn.CATEGORY.getFieldName()));
                        CategoryDatabase.createInstance(context, false);
                        HashMap<String,Integer> categories = CategoryDatabase.getInstance().getCategoryNameMap();
                        // CategoryDatabase is recreated for every row before its name map is read,
                        // so the map reflects the instance created with false.
                        if ( !Settings2.isAutoFolderMode(context) || categoryId<=0 || categories.get(title) == null) {
                            continue;
                        }

                            Cursor titleCursor = null;
                            try {
                                titleCursor = db.rawQuery("select * from favorites where " + FavoritesColumn.TITLE.getFieldName() + "=? and " + FavoritesColumn.ITEM_TYPE.getFieldName() + "=?",
                                        new String[]{title, String.valueOf(102)});
                                // Once a title has a 102 row, later 101 rows with the same title
                                // find it here and are skipped, so each title is converted at most
                                // once.
                                if (titleCursor.getCount() == 0) {
                                // 0개인 경우
                                titleCursor.close();
                                titleCursor = db.rawQuery("select * from favorites where " + FavoritesColumn.TITLE.getFieldName() + "=? and " + FavoritesColumn.ITEM_TYPE.getFieldName() + "=?",
                                        new String[]{title, String.valueOf(101)});
                                // With two or more 101 rows of one title, their ids are joined
                                // into a list such as "(10,12)" (the substring drops the trailing
                                // comma), and the rows they contain are grouped by container and
                                // ordered by child count.
                                if (2 <= titleCursor.getCount()) {
                                    StringBuilder idBuilder = new StringBuilder().append("(");
                                    while (titleCursor.moveToNext()) {

                                        int _id = titleCursor.getInt(titleCursor.getColumnIndex(FavoritesColumn.ID.getFieldName()));
                                        idBuilder.append(_id).append(",");
                                    }
                                    StringBuilder headerBuilder = new StringBuilder(idBuilder.substring(0,
                                            idBuilder.length() - 1)).append(")");
                                    titleCursor.close();
                                    titleCursor = db.rawQuery("select " + FavoritesColumn.CONTAINER.getFieldName() + ",count(*) from favorites where " + FavoritesColumn.CONTAINER.getFieldName() + " in " +
                                                    headerBuilder.toString() + " group by " + FavoritesColumn.CONTAINER.getFieldName() + " order by count(*) desc",
                                            null);
                                    while (titleCursor.moveToNext()) {
                                        // The container with the most children becomes the 102 row
                                        // for this category. For example, if folder 10 holds 5
                                        // items and folder 12 holds 2, row 10 is converted and row
                                        // 12 gets category -1. A folder with no children is absent
                                        // from the grouped result and is not touched.
                                        if (titleCursor.isFirst()) {
                                            int cState = titleCursor.getInt(titleCursor.getColumnIndex(FavoritesColumn.CONTAINER.getFieldName()));
                                            ContentValues vTmp = new ContentValues();
                                            vTmp.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 102);
                                            vTmp.put(FavoritesColumn.IS_USER_TITLE.getFieldName(), 0);
                                            vTmp.put(FavoritesColumn.CATEGORY.getFieldName(), categoryId);
                                            db.update("favorites", vTmp, FavoritesColumn.ID.getFieldName() + "=?", new String[]{String.valueOf(cState)});
                                        } else {
                                            int cState = titleCursor.getInt(titleCursor.getColumnIndex(FavoritesColumn.CONTAINER.getFieldName()));
                                            ContentValues vTmp = new ContentValues();
                                            vTmp.put(FavoritesColumn.CATEGORY.getFieldName(), -1);
                                            db.update("favorites", vTmp, FavoritesColumn.ID.getFieldName() + "=?", new String[]{String.valueOf(cState)});
                                        }
                                    }
                                } else if (titleCursor.moveToNext()) {
                                    // 하나있는 경우
                                    ContentValues vTmp = new ContentValues();
                                    // Exactly one 101 row with this title: it becomes a 102 row
                                    // with the user-title flag cleared, and its category column is
                                    // left as it was.
                                    int cState = titleCursor.getInt(titleCursor.getColumnIndex(FavoritesColumn.ID.getFieldName()));
                                    vTmp.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 102);
                                    vTmp.put(FavoritesColumn.IS_USER_TITLE.getFieldName(), 0);
                                    db.update("favorites", vTmp, FavoritesColumn.ID.getFieldName() + "=?", new String[]{String.valueOf(cState)});
                                }
                            }
                            } finally {
                                if (titleCursor != null) {
                                    titleCursor.close();
                                    titleCursor = null;
                                }
                            }
                    }

                    c.close();
                    Cursor screenCursor = null;
                    try {
                        // Makes sure workspaceScreens covers the configured screen count after the
                        // copy, which may have created rows only for the screens that desktop
                        // items used.
                        screenCursor = db.rawQuery("select * from " + "workspaceScreens", null);
                        int count = screenCursor.getCount();
                        int workspaceScreenCount = Settings2.getWorkspaceScreenCount(context);
                        // The screen counter is set to the configured screen count before any fill
                        // rows are inserted.
                        updateMaxScreenId(workspaceScreenCount);
                        // An empty table gets ranks 0 through count-1, each with the same value as
                        // id and rank.
                        if(0 == count){
                            for(int i = 0; i <workspaceScreenCount; i++) {
                                ContentValues cv = new ContentValues();
                                cv.put(WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName(), i);
                                cv.put(WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName(), i);
                                cv.put(WorkspaceScreen.WorkspaceScreenColumn.MODIFIED.getFieldName(), System.currentTimeMillis());
                                db.insert("workspaceScreens", null, cv);
                            }
                        } else if (count < workspaceScreenCount) {
                            // Fills the gaps below the largest rank, counting the configured
                            // screen count as a rank. With a count of 5 and ranks {0, 3}, the list
                            // becomes {0, 3, 5} and ranks 1, 2 and 4 are inserted; rank 5 itself
                            // is not inserted.
                            int screenPosition = workspaceScreenCount;
                            ArrayList<Integer> screens = new ArrayList<Integer>();
                            while(screenCursor.moveToNext()) {
                                screens.add(screenCursor.getInt(screenCursor.getColumnIndex(WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName())));
                            }
                            if(!screens.contains(screenPosition)) {
                                screens.add(screenPosition);
                            }
                            Collections.sort(screens);

                            int end = screens.get(screens.size() - 1);
                            for (int i = 0; i < end; i++) {
                                if(!screens.contains(i)) {
                                    ContentValues cv = new ContentValues();
                                    cv.put(WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName(), i);
                                    cv.put(WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName(), i);
                                    cv.put(WorkspaceScreen.WorkspaceScreenColumn.MODIFIED.getFieldName(), System.currentTimeMillis());
                                    db.insert("workspaceScreens", null, cv);
                                }
                            }
                        }
                    } finally {
                        if (screenCursor != null)
                            screenCursor.close();
                        screenCursor = null;
                    }



                    // Removed only after both passes and the screen fill completed; an exception
                    // earlier leaves favorites_legacy32 in place.
                    db.execSQL("DROP TABLE IF EXISTS " + "favorites_legacy32");
                } finally {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }
                oldVersion = 33;
            }
            if (oldVersion < 34) {
                markCategoriesUpdated(context);
                oldVersion = 34;
            }

            if (oldVersion < 35) {
                markCategoriesUpdated(context);
                oldVersion = 35;
            }

            // Adds one 1x1 ITEM_TYPE_HOME_WIDGET_T_SHUFFLE widget when no itemType 64 row exists.
            // The stored default screen is tried first; only if it is full are screens scanned
            // from 0 upward, stopping at the first one with a free cell.
            if (oldVersion < 36) {
                // widget(itemType 64) 이 있는지 체크하고, 없으면 설치
                Cursor cursor = null;
                boolean bFound = false;
                try {
                    cursor = db.query("favorites",
                            new String[] { "_id" },
                            "itemType=?",
                            new String[] { "64" },
                            null, null, null);
                    if (cursor != null) {
                        bFound = cursor.getCount() >= 1 ? true : false;
                        cursor.close();
                        cursor = null;
                    }
                    LauncherLog.debug(TAG, "onUpgrade 36 : find tshuffle widget=" + bFound);
                    if (!bFound) {
                        SharedPreferences p = Settings2.getSettingPreferences(context);
                        int defaultWorkspaceScreenIndex = p.getInt("workspace.screen_default", 0);
                        int wsCount = p.getInt("workspace.screencount", 3);
                        int[] xy = new int[2];
                        // When the default screen has room, the else branch below inserts there;
                        // the loop here runs only after that check failed.
                        if (!findFreeCell(context, db, xy, 1, 1, 0, 0, defaultWorkspaceScreenIndex)) {
                            for (int screenNo = 0; screenNo < wsCount; screenNo++) {
                                if (findFreeCell(context, db, xy, 1, 1, 0, 0, screenNo)) {
                                    int appWidgetId = nextAppWidgetId(db);
                                    HomeWidgetItem hwi = new HomeWidgetItem(appWidgetId);
                                    hwi.itemType = HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_T_SHUFFLE;
                                    hwi.container = -100L;
                                    hwi.spanX = 1;
                                    hwi.spanY = 1;
                                    hwi.cellX = xy[0];
                                    hwi.cellY = xy[1];
                                    hwi.screenId = screenNo;
                                    hwi.id = ++maxItemId;

                                    ContentValues values = new ContentValues();
                                    hwi.onAddToDatabase(values);
                                    db.insert("favorites", null, values);
                                    break;
                                }
                            }
                        } else {
                            int appWidgetId = nextAppWidgetId(db);
                            HomeWidgetItem hwi = new HomeWidgetItem(appWidgetId);
                            hwi.itemType = HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_T_SHUFFLE;
                            hwi.container = -100L;
                            hwi.spanX = 1;
                            hwi.spanY = 1;
                            hwi.cellX = xy[0];
                            hwi.cellY = xy[1];
                            hwi.screenId = defaultWorkspaceScreenIndex;
                            hwi.id = ++maxItemId;

                            ContentValues values = new ContentValues();
                            hwi.onAddToDatabase(values);
                            db.insert("favorites", null, values);
                        }
                    }
                } catch (Exception ex) {
                }

                oldVersion = 36;
            }

            // Adds the titleAlias text column; like the earlier ALTER steps, a failure is printed
            // and the step still advances.
            if (oldVersion < 37) {
                markCategoriesUpdated(context);

                try {
                    db.execSQL("ALTER TABLE favorites add column titleAlias TEXT");
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                oldVersion = 37;
            }

            // Same placement as the version 30 folder: one folder on the first screen, counting
            // from 0, with a free 1x1 cell, filled with one shortcut per listed action.
            if (oldVersion < 38) {
                markCategoriesUpdated(context);

                SharedPreferences p = Settings2.getSettingPreferences(context);
                int wsCount = p.getInt("workspace.screencount", 3);

                try {
                    ContentValues values = new ContentValues();
                    int xy[] = new int[2];

                    // found empty cell and Insert
                    String actions[] = {
                            "com.cysanix.launcher.shortcut.action.SHOW_SMART_MANAGER_PREF_FRAG",
                            "com.cysanix.launcher.shortcut.action.SHOW_ONE_SHOT_CLEANING",
                            "com.cysanix.launcher.shortcut.action.SHOW_EARPHONE_MANAGER",
                            "com.cysanix.launcher.shortcut.action.SHOW_BATTERY_MANAGER",
                            "com.cysanix.launcher.shortcut.action.SHOW_SMART_VOICE",
                            "com.cysanix.launcher.shortcut.action.SEND_OPINION"
                    };

                    int screenNo = 0;

                    for (screenNo = 0; screenNo < wsCount; screenNo++) {
                        if (findFreeCell(context, db, xy, 1, 1, 0, 0, screenNo)) {
                            FolderInfo smartManaFolder = new FolderInfo();
                            smartManaFolder.itemType = 2;
                            smartManaFolder.container = -100L;
                            smartManaFolder.spanX = 1;
                            smartManaFolder.spanY = 1;
                            smartManaFolder.cellX = xy[0];
                            smartManaFolder.cellY = xy[1];
                            smartManaFolder.screenId = screenNo;
                            // This folder is given category -303, unlike the version 30 folder,
                            // which keeps the FolderInfo default.
                            smartManaFolder.categoryId = -303;
                            smartManaFolder.title = context.getText(R.string.smart_manager_folder);
                            smartManaFolder.id = ++maxItemId;

                            values = new ContentValues();
                            smartManaFolder.onAddToDatabase(values);
                            LauncherLog.debug(TAG, "onUpgrade 30 : quick tool folder (screen="+smartManaFolder.screenId+" x="+smartManaFolder.cellX+" y="+smartManaFolder.cellY+")");
                            long folderId = db.insert("favorites", null, values);
                            if (folderId >= 0) {
                                PlanetShortcut planetShortcut = new PlanetShortcut(context);

                                for (int i = 0 ; i< actions.length; i++) {
                                    PlanetShortcut.ShortcutInfo shortcutInfo = planetShortcut.getShortcut(actions[i]);
                                    Intent shortcutIntent = planetShortcut.makeShortcut(shortcutInfo);

                                    ShortcutInfo info = new ShortcutInfo();
                                    info.itemType = 1;
                                    info.container = smartManaFolder.id;
                                    info.spanX = 1;
                                    info.spanY = 1;
                                    info.cellX = 0;
                                    info.cellY = 0;
                                    info.screenId = i;

                                    info.intent = (Intent) shortcutIntent.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_INTENT);
                                    info.title = shortcutIntent.getStringExtra(android.content.Intent.EXTRA_SHORTCUT_NAME);
                                    info.iconResource = (Intent.ShortcutIconResource)(shortcutIntent.getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
                                    info.id = ++maxItemId;
                                    values.clear();
                                    info.onAddToDatabase(values);
                                    db.insert("favorites", null, values);
                                }
                            }

                            break;
                        }
                    }

                } catch (Exception ex) {
                }
                oldVersion = 38;
            }

            // The final step only refreshes categories, so after every step has run, oldVersion
            // equals DATABASE_VERSION.
            if (oldVersion < 39) {
                markCategoriesUpdated(context);
                oldVersion = 39;
            }

            // If the chained steps ended anywhere but the current version, the favorites table is
            // dropped and onCreate runs again; with dbUpgraded set, that rebuild loads no default
            // layout.
            if (oldVersion != DATABASE_VERSION) {
                LauncherLog.warn(TAG, "Destroying all old data.");
                db.execSQL("DROP TABLE IF EXISTS favorites");
                onCreate(db);
            }

            // Records the version the steps reached, which matches what the constructor writes
            // after opening.
            Settings2.setDatabaseVersion(context, oldVersion);
        }

        /**
         * Pre-increments the shared counter, so with a maximum of 41 the next id is 42; throws if
         * the counter was never initialized.
         */
        public long generateNewItemId() {
            if (maxItemId < 0) {
                throw new RuntimeException("Error: max item id was not initialized");
            }
            maxItemId += 1;
            return maxItemId;
        }

        /**
         * Sets the counter unconditionally, so a smaller value lowers it and later generated ids
         * may collide with existing rows.
         */
        public void updateMaxItemId(long id) {
            maxItemId = id;
        }

        /**
         * Keeps each counter at least as large as any explicit id written: with maxItemId 10, an
         * insert with _id 15 raises it to 15, while _id 3 leaves it at 10. The values must contain
         * _id, which insertRow checks before calling this.
         */
        public void checkId(String table, ContentValues values) {
            long id = values.getAsLong(FavoritesColumn.ID.getFieldName());
            // Only the workspaceScreens table updates the screen counter; every other table name,
            // null included, updates the item counter.
            if (table != null && table.equals("workspaceScreens")) {
                maxScreenId = Math.max(id, maxScreenId);
            } else {
                maxItemId = Math.max(id, maxItemId);
            }
        }

        /**
         * Reads MAX(_id) from favorites. An aggregate query returns one row even on an empty
         * table, so the exception fires only when no row comes back or the stored maximum is -1.
         */
        public long initializeMaxItemId(SQLiteDatabase db) {
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM favorites", null);

            // get the result
            final int maxIdIndex = 0;
            long id = -1;
            if (c != null && c.moveToNext()) {
                id = c.getLong(maxIdIndex);
            }
            if (c != null) {
                c.close();
            }

            if (id == -1) {
                throw new RuntimeException("Error: could not query max item id");
            }

            return id;
        }

        /**
         * Increments the screen counter and then checks the largest id already stored, raising the
         * counter to one above it. With a counter of 4 and a stored maximum of 6, the counter
         * becomes 5 and then checkId lifts it to 7, which is returned. A failing check is logged,
         * and the incremented value is kept.
         */
        public long generateNewScreenId() {
            if (maxScreenId < 0) {
                throw new RuntimeException("Error: max screen id was not initialized");
            }
            maxScreenId += 1;

            // Refresh maxScreenId from the largest screen id stored in the database
            try {
                final ContentResolver cr = context.getContentResolver();
                final String idName = WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName();
                final String sortOrder = idName + " DESC LIMIT 1";
                // Goes through the content resolver, and so through this provider's query, rather
                // than the helper's own database handle; "DESC LIMIT 1" in the sort order returns
                // only the largest id.
                final Cursor c = cr.query(WorkspaceScreen.CONTENT_URI,
                        new String[] {idName}, null, null, sortOrder);
                if(c!=null) {
                    if (c.moveToFirst()) {
                        final int currentMaxId = c.getInt(c.getColumnIndex(idName));
                        final ContentValues values = new ContentValues();
                        values.put(idName, currentMaxId + 1);
                        checkId("workspaceScreens", values);
                    }
                    c.close();
                }
            } catch (Exception e) {
                LauncherLog.warn(TAG, "Failed to check screen id");
            }
            Launcher.addDumpLog(TAG, "11683562 - generateNewScreenId(): " + maxScreenId, true);
            return maxScreenId;
        }

        /**
         * Replaces the counter outright, with no comparison against stored ids.
         */
        public void updateMaxScreenId(long maxScreenId) {
            Launcher.addDumpLog(TAG, "11683562 - updateMaxScreenId(): " + maxScreenId, true);
            this.maxScreenId = maxScreenId;
        }

        /**
         * Same approach as initializeMaxItemId but over workspaceScreens; it runs in the main
         * constructor after the database has been opened.
         */
        private long initializeMaxScreenId(SQLiteDatabase db) {
            Cursor c = db.rawQuery("SELECT MAX("+WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName()+") FROM workspaceScreens", null);
            // get the result
            final int maxIdIndex = 0;
            long id = -1;
            if (c != null && c.moveToNext()) {
                id = c.getLong(maxIdIndex);
            }
            if (c != null) {
                c.close();
            }

            if (id == -1) {
                throw new RuntimeException("Error: could not query max screen id");
            }
            Launcher.addDumpLog(TAG, "11683562 - initializeMaxScreenId(): " + id, true);

            return id;
        }

        /**
         * Advances to the first start tag and insists it has the expected name; reaching the end
         * of the document first, or finding a different tag, throws, and loadFavorites turns that
         * into a logged warning.
         */
        private static final void skipToStartTag(XmlPullParser parser, String tag)
                throws XmlPullParserException, IOException {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ;
            }

            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            if (!parser.getName().equals(tag)) {
                throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
                        ", expected " + tag);
            }
        }

        /**
         * Imports folders from the first launcher LauncherBackupManager offers. Three passes over
         * the imported rows find non-empty desktop folders and the apps and shortcuts inside them;
         * loose desktop apps and shortcuts are not imported. The kept rows get new ids, folder
         * contents are pointed at the new folder ids, and desktop folders are laid out on a 5x5
         * grid from screen 2 onward before being inserted.
         */
        private void importBackupFavorites(SQLiteDatabase db, int cellIndex) {
            LauncherBackupManager launcherBackupManager = new LauncherBackupManager(context);
            ArrayList<LauncherBackupManager.LauncherInfo> launchers =
                    launcherBackupManager.getPossibleLaunchers(true);
            // An empty or null list imports nothing.
            if (launchers != null && launchers.size() != 0) {
                LauncherBackupManager.LauncherInfo launcherInfo = launchers.get(0);
                if (launcherInfo.permission != null) {
                    // -1 is PackageManager.PERMISSION_DENIED, so a launcher that declares a
                    // permission this process does not hold is skipped entirely.
                    if (context.checkCallingOrSelfPermission(launcherInfo.permission) == -1) {
                        return;
                    }
                }
                ArrayList<ContentValues> launcherData = new ArrayList<ContentValues>();
                launcherBackupManager.importData(launcherInfo, launcherData);
                HashMap<Long, Integer> folderCount = new HashMap<Long,Integer>();

                final ArrayList<ContentValues> desktopAndHotseatData = new ArrayList<ContentValues>();
                final ArrayList<ContentValues> unresolvedApps = new ArrayList<ContentValues>();

                // First pass: registers every desktop folder (itemType 2, container -100) with a
                // child count of 0; other rows only fall through the switch.
                for (ContentValues values : launcherData) {
                    int container = values.getAsInteger("itemType");
                    long containerId = values.getAsLong("container");
                    Long originalId = values.getAsLong("_id");
                    if (containerId == -100) {
                        switch (container) {
                            case 0: {
                                break;
                            }
                            case 1: {
                                break;
                            }
                            case 2: {
                                if (folderCount.get(originalId) == null) {
                                    folderCount.put(originalId, 0);
                                }
                            }
                        }
                    }
                }

                // Second pass: each app or shortcut (itemType 0 or 1) whose container is a
                // registered folder adds one to that folder's count; children of unregistered
                // containers are ignored.
                for (ContentValues values : launcherData) {
                    int container = values.getAsInteger("itemType");
                    long containerId = values.getAsLong("container");
                    if (containerId >= 0 && (container == 0
                            || container == 1)) {
                        Integer count = folderCount.get(containerId);
                        if (count != null) folderCount.put(containerId, count + 1);
                    }
                }

                // Third pass keeps desktop folders with at least one counted child and the apps
                // and shortcuts inside them; everything else, including desktop-level apps and
                // shortcuts, is left out.
                for (ContentValues values : launcherData) {
                    int container = values.getAsInteger("itemType");
                    long containerId = values.getAsLong("container");
                    Long originalId = values.getAsLong("_id");
                    if (containerId == -100) {
                        switch (container) {
                            case 0:
                            case 1:
                                break;
                            case 2: {
                                Integer count = folderCount.get(originalId);
                                if (count != null && count > 0) {
                                    desktopAndHotseatData.add(values);
                                }
                                break;
                            }
                            default:
                                continue;
                        }
                    } else if (containerId >= 0 && (container == 0
                            || container == 1)) {
                        Integer count = folderCount.get(containerId);
                        if (count != null && count > 0) {
                            desktopAndHotseatData.add(values);
                        }
                    }
                }

                // Every kept row gets a fresh id; only folder ids are remembered, because only
                // folders are referenced by other rows.
                HashMap<Long, Long> oldToNewIds = new HashMap<Long, Long>();
                for (ContentValues values : desktopAndHotseatData) {
                    long newId = generateNewItemId();
                    Long oldId = (values.getAsLong("_id"));
                    values.put("_id", newId);
                    int itemType = values.getAsInteger("itemType");
                    if (itemType == 2) {
                        oldToNewIds.put(oldId, newId);
                    }
                }

                // Rewires containers to the new ids. Contents of a remembered folder take its new
                // id; contents of an unknown folder are dropped when a desktop item already
                // launches the same component, otherwise they become loose desktop icons.
                for (ContentValues values : desktopAndHotseatData) {
                    int itemType = values.getAsInteger("itemType");
                    long container = values.getAsLong("container");

                    // Folders keep their desktop container and are positioned in the placement
                    // loop below.
                    if (itemType == 2) {
                        // folders keep their container
                    } else if (container >= 0){
                        Long newContainerId = oldToNewIds.get(container);
                        if (newContainerId == null) {
                            String intentString = values.getAsString("intent");
                            if (hasMatchingShortcut(db, intentString)) {
                                unresolvedApps.add(values);
                            } else {
                                // Mark them as loose icons;
                                values.put("container", -100);
                            }
                        } else {
                            values.put("container", newContainerId);
                        }
                    } else {
                        // A non-folder row with a negative container is dropped only when a
                        // matching desktop item already exists; otherwise it is kept unchanged.
                        String intentString = values.getAsString("intent");
                        if (hasMatchingShortcut(db, intentString)) {
                            unresolvedApps.add(values);
                        }
                    }
                }
                // Rows collected as duplicates are removed before placement, so they take no grid
                // cell.
                if (unresolvedApps.size() > 0) {
                    desktopAndHotseatData.removeAll(unresolvedApps);
                }

                // place desktop items on the grid, 25 cells per screen
                int pos = cellIndex;
                // Placement starts at cellIndex on screen 2. With cellIndex 3, the first two
                // folders land at (3,0) and (4,0); the 25th position moves to the next screen at
                // (0,0).
                int lastScreen = 2;
                for (ContentValues values : desktopAndHotseatData) {
                    long container = values.getAsLong("container");

                    if (container != -100)
                        continue;
                    // A full screen moves on to the next one; reaching screen 9 stops placement,
                    // and the rows not yet placed keep the screen value they were imported with.
                    if (pos >= 25) {
                        lastScreen++;
                        pos = 0;
                        if (lastScreen >= 9) {
                            // desktop is full, no restoration
                            break;
                        }
                    }
                    values.put("screen", lastScreen);
                    // Maps the running position to a 5-wide grid: position 7 becomes cellX 2,
                    // cellY 1.
                    values.put("cellX", (pos % 5));
                    values.put("cellY", (pos / 5));
                    pos++;
                }

                // let do the insertion. Note container values for folders are already set
                for (ContentValues values : desktopAndHotseatData) {
                    long container = values.getAsLong("container");
                    // Desktop rows are inserted only with a screen from 0 to 8, so rows that never
                    // got a screen, or that kept an imported one outside that range, are skipped;
                    // folder contents are always inserted.
                    if (container == -100) {
                        Integer screenValue = values.getAsInteger("screen");
                        if (screenValue != null && screenValue >= 0
                                && screenValue < 9) {
                            insertRow(this, db, "favorites", null, values);
                        }
                    } else {
                        insertRow(this, db, "favorites", null, values);
                    }
                }
                // update number of workspace screens (increase only)
                if (lastScreen > 2) {
                    // Screens are numbered from 0, so when placement reached screen 4 the stored
                    // screen count becomes 5; nothing is written when everything fitted on screen
                    // 2.
                    SharedPreferences.Editor editor = Settings2.getSettingPreferences(context).edit();
                    lastScreen++;
                    editor.putInt("workspace.screencount", lastScreen).apply();
                }
            }
        }

        /**
         * Checks if a desktop item already launches the component of the given intent.
         *
         * @param db database holding the favorites table
         * @param appComponent intent uri of the app
         * @return true if a desktop item with the same component exists
         */
        private boolean hasMatchingShortcut(SQLiteDatabase db, String appComponent) {
            // Parses the intent URI and looks for any desktop row whose intent text contains the
            // component's short flattened name, such as "pkg/.Main". A malformed URI, an intent
            // without a component or a query error all give false.
            Intent shortcutIntent;
            Cursor c = null;
            try {
                shortcutIntent = Intent.parseUri(appComponent, 0);
            } catch (URISyntaxException e) {
                shortcutIntent = null;
            }
            boolean found = false;
            if (shortcutIntent != null && shortcutIntent.getComponent() != null) {
                try {
                    // LIKE with wildcards on both sides matches substrings, so a component name
                    // contained inside a longer one also counts as a match.
                    c = db.query("favorites",
                            new String[] { "_id" },
                            "container=? and intent LIKE ?",
                            new String[] {
                            "-100",
                            "%" + shortcutIntent.getComponent().flattenToShortString() + "%" },
                            null, null, null);

                    found = c.getCount() > 0;
                } catch (Exception e) {
                    return false;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            return found;
        }

        /**
         * Asks CategoryDatabase to sort the installed launcher activities into folders and inserts
         * them side by side in row 0 of the last configured screen (screen count minus 1, so
         * screen 2 with the default of 3). It returns the number of folders, which
         * loadDefaultWorkspace passes to importBackupFavorites as its starting cell.
         */
        private int addCategorizedApps(SQLiteDatabase db) {
            int count = 0;

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);

            // Fewer than two launchable activities means nothing to group, so no folders are
            // created.
            if(apps==null || apps.size() <= 1) return 0;

            ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
            CategoryDatabase.getInstance().categorizeAppsForWorkspace(apps, folders);
            if (folders.size() < 1) {
                return 0;
            }

            count = 0;
            // With the default screen count of 3, this is screen 2, the same screen
            // importBackupFavorites starts on, so the import continues the same row after these
            // folders.
            int startScreenId = Settings2.getSettingPreferences(context)
                    .getInt("workspace.screencount", 3) - 1;
            for (FolderInfo folderInfo : folders) {
                // The folder id is generated first and written explicitly after onAddToDatabase,
                // so the row id matches the id its contents use as their container.
                folderInfo.id = generateNewItemId();
                folderInfo.screenId = startScreenId;
                folderInfo.cellX = count;
                folderInfo.cellY = 0;

                ContentValues folderValues = new ContentValues();
                folderInfo.onAddToDatabase(folderValues);
                folderValues.put(FavoritesColumn.ID.getFieldName(), folderInfo.id);
                insertRow(this, db, "favorites", null, folderValues);
                count++;
                for (ShortcutInfo shortcut : folderInfo.getContents()) {
                    shortcut.id = generateNewItemId();
                    shortcut.container = folderInfo.id;
                    folderValues.clear();
                    shortcut.onAddToDatabase(folderValues);
                    // The stored _id comes from a second generateNewItemId call, so it is one
                    // greater than shortcut.id; each content row therefore uses two ids from the
                    // counter.
                    folderValues.put(FavoritesColumn.ID.getFieldName(), generateNewItemId());
                    insertRow(this, db, "favorites", null, folderValues);
                }
            }
            return count;
        }

        /**
         * Loads the default set of favorite packages from an xml file.
         *
         * @param db The database to write the values into
         * @param workspaceResourceId The resource id of the XML to load
         */
        private int loadFavorites(SQLiteDatabase db, int workspaceResourceId) {
            // Parses one workspace XML resource and inserts its elements. include elements recurse
            // into another resource; favorite, homewidget, appwidget, shortcut and folder elements
            // are added; an element with any other name only gets the container and position
            // values. Parse, I/O and runtime errors are logged and stop the rest of this file.
            // Only the outermost call then runs the pending fills and clears the shared resolver
            // state. Returns how many elements were added.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ContentValues values = new ContentValues();

            AppStoreUtils.queryAppStoreType(context);

            PackageManager packageManager = context.getPackageManager();
            int count = 0;

                try {
                    // attrs wraps the same parser, so each obtainStyledAttributes call reads the
                    // attributes of whatever element the parser currently stands on.
                    XmlResourceParser parser = context.getResources().getXml(workspaceResourceId);
                    AttributeSet attrs = Xml.asAttributeSet(parser);
                    // The root must be a favorites element; anything else throws and is logged by
                    // the catch blocks below.
                    skipToStartTag(parser, "favorites");
                    final int depth = parser.getDepth();

                    int type;
                    // Loops until the end tag at the root's depth or the end of the document;
                    // text, comments and end tags of nested elements are skipped by the START_TAG
                    // check.
                    while (((type = parser.next()) != XmlPullParser.END_TAG ||
                            parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

                        if (type != XmlPullParser.START_TAG) {
                            continue;
                        }

                        boolean added = false;
                        final String name = parser.getName();

                        if ("include".equals(name)) {
                            final TypedArray a =
                                    context.obtainStyledAttributes(attrs, R.styleable.Include);

                            final int resId = a.getResourceId(R.styleable.Include_workspace, 0);
                            // An include that names no resource, or names this same file, is
                            // skipped; any other resource is loaded with includeDepth raised, so
                            // the nested call defers the pending fills to this one.
                            if (resId != 0 && resId != workspaceResourceId) {
                                // recursively load some more favorites
                                includeDepth++;
                                try {
                                    count += loadFavorites(db, resId);
                                } finally {
                                    includeDepth--;
                                }
                            } else {
                                // skip self inclusion to avoid an infinite loop
                                LauncherLog.warn(TAG, String.format("Skipping <include workspace=0x%08x>", resId));
                            }
                            a.recycle();
                            continue;
                        }


                        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Favorite);

                        // workspaceSupport limits workspace use. An entry whose value is anything but
                        // 0, including an unparsable one, is skipped.
                        final String wsSupport = a.getString(R.styleable.Favorite_workspaceSupport);
                        if (wsSupport != null) {
                            int workspaceSupport = -1;
                            try {
                                workspaceSupport = Integer.parseInt(wsSupport);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (workspaceSupport != 0) continue; // DO NOT support workspace
                        }

                        // A container attribute sets the container; without it, the item goes on the
                        // desktop (-100).
                        long container = -100L;
                        // A container attribute that is not a number throws NumberFormatException,
                        // which the RuntimeException catch logs, ending this file.
                        if (a.hasValue(R.styleable.Favorite_container)) {
                            container = Long.parseLong(a.getString(R.styleable.Favorite_container));
                        }

                        // Screen and cell coordinates stay strings as read from the XML and are
                        // stored as such.
                        String screen = a.getString(R.styleable.Favorite_screen);
                        String x = a.getString(R.styleable.Favorite_x);
                        String y = a.getString(R.styleable.Favorite_y);

                        // The same values object serves every element, so it is cleared first; the
                        // add methods then add their own columns to these four.
                        values.clear();
                        values.put(FavoritesColumn.CONTAINER.getFieldName(), container);
                        values.put(FavoritesColumn.SCREEN.getFieldName(), screen);
                        values.put(FavoritesColumn.CELLX.getFieldName(), x);
                        values.put(FavoritesColumn.CELLY.getFieldName(), y);

                        // Each branch reports success as a boolean, which decides whether the
                        // element counts toward the return value.
                        if ("favorite".equals(name)) {
                            added = addFavorite(db, values, a, packageManager, intent) >= 0;
                        } else if ("homewidget".equals(name)) {
                            added = addHomeWidgetFromArray(db, values, a);
                        } else if ("appwidget".equals(name)) {
                            added = addAppWidget(db, values, a, packageManager);
                        } else if ("shortcut".equals(name)) {
                            long shortcutId = addShortcut(db, values, a);
                            added = shortcutId >= 0;
                        } else if ("folder".equals(name)) {
                            // Without a label resource the generic folder name is used; the type
                            // attribute goes into the category column, -1 when absent.
                            int titleResId = a.getResourceId(R.styleable.Favorite_label, -1);
                            String title;

                            int categoryId = a.getInt(R.styleable.Favorite_type, -1);
                            values.put(FavoritesColumn.CATEGORY.getFieldName(), categoryId);

                            if (titleResId != -1) {
                                title = context.getResources().getString(titleResId);
                            } else {
                                title = context.getResources().getString(R.string.folder_name);
                            }
                           values.put(FavoritesColumn.TITLE.getFieldName(), title);
                           long folderId = addFolder(db, values);
                           added = folderId >= 0;

                            ArrayList<Long> folderItems = new ArrayList<Long>();
                            int type2;
                            // Reads the folder's children up to its end tag. Apps use
                            // addFavoriteFallback, which never queues a pending slot; every other
                            // child element throws and ends the file. When the folder row itself
                            // failed, its first child also falls into the throwing branch.
                            int folderDepth = parser.getDepth();
                            while ((type2 = parser.next()) != XmlPullParser.END_TAG ||
                                    parser.getDepth() > folderDepth) {
                                if (type2 != XmlPullParser.START_TAG) {
                                    continue;
                                }

                                final String name2 = parser.getName();
                                TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.Favorite);

                                values.clear();
                               // Each child is stored with the folder's row id as its container.
                               values.put(FavoritesColumn.CONTAINER.getFieldName(), folderId);

                                if("favorite".equals(name2) && folderId >= 0) {
                                    long itemId = addFavoriteFallback(db, values, ar, packageManager, intent);
                                    if (itemId >= 0) {
                                        folderItems.add(Long.valueOf(itemId));
                                    }
                               } else if ("shortcut".equals(name2) && folderId >= 0) {
                                    long itemId = addShortcut(db, values, ar);
                                    if (itemId >= 0) {
                                        folderItems.add(Long.valueOf(itemId));
                                    }
                                } else {
                                    throw new RuntimeException("Folders can " +
                                            "contain only shortcuts");
                                }
                                ar.recycle();
                            }

                            // A folder with fewer than two children is removed along with its
                            // single child, if any. For example, a folder whose XML lists three
                            // apps, only one of them installed, leaves no rows at all and is not
                            // counted.
                            if (folderItems.size() < 2 && folderId >= 0) {
                                deleteItem(db, folderId);
                                if(folderItems.size() > 0) {
                                    deleteItem(db, folderItems.get(0));
                                }
                                added = false;
                            }

                        }
                        if (added) count++;
                        a.recycle();
                    }
                } catch (XmlPullParserException e) {
                    // Any of these errors only ends the parse of this file; the code below still
                    // runs, so slots queued before the error are filled in the outermost call.
                    LauncherLog.warn(TAG, "Got exception parsing favorites.", e);
                } catch (IOException e) {
                    LauncherLog.warn(TAG, "Got exception parsing favorites.", e);
                } catch (RuntimeException e) {
                    LauncherLog.warn(TAG, "Got exception parsing favorites.", e);
                }

                // A nested include leaves pending slots and resolver state to the outermost call.
                if (includeDepth > 0) return count;

                // The fills run in this order, and each one consumes slots from the head of the
                // list: installed apps from the resolver index first, then built-in shortcuts,
                // then download proxy shortcuts for whatever slots remain.
                if (pendingItems != null && pendingItems.size() > 0) count += addPendingApps(db, packageManager);
                if (pendingItems != null && pendingItems.size() > 0) count += addPendingShortcuts(db, packageManager);
                if (pendingItems != null && pendingItems.size() > 0) count += addPendingProxies(db, packageManager);

                // This reset runs only at the end of the outermost call. Resolver state and
                // pending items never outlive the top-level file.
                if (favoriteResolver != null) {
                    favoriteResolver.clear();
                    favoriteResolver = null;
                }
                proxyResolver = null;
                if (resolvedFavorites != null) {
                    resolvedFavorites.clear();
                    resolvedFavorites = null;
                }
                if (pendingItems != null) {
                    pendingItems.clear();
                    pendingItems = null;
                }
            return count;
        }

        /**
         * The type attribute holds the widget type, which must be known to HomeWidgetManager. The spans
         * come from spanX and spanY and default to 0.
         */
        private boolean addHomeWidgetFromArray(SQLiteDatabase db,
                ContentValues values, TypedArray typedArray) {
            boolean result = false;
            int itemType = typedArray.getInt(R.styleable.Favorite_type, -1);
            // The type attribute must be present and known to HomeWidgetManager; otherwise nothing
            // is inserted and the element does not count.
            if (itemType != -1 && HomeWidgetManager.getHomeWidget(context, itemType) != null) {
                int spanX = typedArray.getInt(R.styleable.Favorite_spanX, 0);
                int spanY = typedArray.getInt(R.styleable.Favorite_spanY, 0);
                result = addHomeWidget(db, values, itemType,spanX,spanY);
            }
            return result;
        }

        /**
         * Inserts a home widget row for the given type and spans at the position already in
         * values.
         */
        private boolean addHomeWidget(SQLiteDatabase db, ContentValues values,
                int itemType, int spanX, int spanY) {
            long itemId = generateNewItemId();

            values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), itemType);
            values.put(FavoritesColumn.SPANX.getFieldName(), spanX);
            values.put(FavoritesColumn.SPANY.getFieldName(), spanY);
            // The item id doubles as the widget id, so these widgets are never allocated through
            // the AppWidgetHost.
            values.put(FavoritesColumn.APP_WIDGET_ID.getFieldName(), itemId);
            values.put(FavoritesColumn.ID.getFieldName(), itemId);
            return insertRow(this, db, "favorites", null, values) >= 0;
        }

        /**
         * Inserts an app row for the given component. The shared intent from loadFavorites is
         * given this component, launch flags and a "preload" extra, so a caller reusing the intent
         * always sees the last component set. Returns -1 when the component is not installed,
         * before an id is used, or when the insert fails.
         */
        private long addFavoriteComponent(SQLiteDatabase db, ContentValues values, TypedArray a,
                PackageManager packageManager, Intent intent, ComponentName cn) {
            final long id;
            try {
                // Throws NameNotFoundException for a missing component, which is how an
                // uninstalled app is detected; the label also comes from this info.
                ActivityInfo info = packageManager.getActivityInfo(cn, 0);
                id = generateNewItemId();
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("preload", true);

                values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
                values.put(FavoritesColumn.TITLE.getFieldName(), info.loadLabel(packageManager).toString());
                values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 0);
                values.put(FavoritesColumn.SPANX.getFieldName(), 1);
                values.put(FavoritesColumn.SPANY.getFieldName(), 1);
                values.put(FavoritesColumn.ID.getFieldName(), id);
                if (insertRow(this, db, "favorites", null, values) < 0) {
                    return -1;
                }
            } catch (PackageManager.NameNotFoundException e) { return -1; }
            return id;
        }
        /**
         * Tries in order: the resolver tag or the explicit class and package,
         * then the sub-resolver, then a download proxy. When all
         * fail, a desktop or hotseat slot is queued for the pending fill.
         */
        private long addFavorite(SQLiteDatabase db, ContentValues values, TypedArray a,
                PackageManager packageManager, Intent intent) {
            long itemId = -1;
            ResolvedTarget target = null;

            // Three optional attributes drive the fallback chain: the main resolver tag, a
            // sub-resolver tried after the main one fails, and a download proxy tag tried after
            // both.
            final String resolverTag = a.getString(R.styleable.Favorite_resolver);
            final String proxyTag = a.getString(R.styleable.Favorite_downloadProxy);
            final String subResolverTag = a.getString(R.styleable.Favorite_subResolver);
            
            String packageName = null;
            String className = null;
            // With a resolver tag, the package and class come only from the resolver, and any
            // packageName and className attributes on the element are ignored.
            if (resolverTag != null) {
                if (favoriteResolver == null)
                    favoriteResolver = new FavoriteResolver(context, R.xml.favorite_resolvers);

                target = favoriteResolver.resolve(resolverTag, context, packageManager, resolvedFavorites);
                if (target != null) {
                    packageName = target.packageName;
                    className = target.className;
                }
                else {
                    LauncherLog.warn(TAG, "Favorite resolver failed. resolverTag:" + resolverTag);
                }
            }
            else {
                packageName = a.getString(R.styleable.Favorite_packageName);
                className = a.getString(R.styleable.Favorite_className);
           }

            if(packageName != null && className != null)
                itemId = addFavoriteComponent(db, values, a, packageManager, intent, new ComponentName(packageName, className));

            // The container value was stored as a long; getAsInteger converts it so it can be
            // compared with -100 and -101.
            int containerId = values.getAsInteger(FavoritesColumn.CONTAINER.getFieldName());
            // Only desktop successes are recorded in resolvedFavorites, which addPendingApps later
            // checks so it does not place an app already on the desktop.
            if (itemId >= 0) {
                // add to resolved list
                if (containerId == -100) {
                    if (resolvedFavorites == null) {
                        resolvedFavorites = new ArrayList<ResolvedTarget>();
                    }
                    if (target != null)
                        resolvedFavorites.add(target);
                    else
                        resolvedFavorites.add(new ResolvedTarget(packageName, className, null));
                }
            }
            else {
                // target 이 지정되었지만 설치가 되지 않은 경우 sub favorite을 추가한다.
                if (itemId < 0 && subResolverTag != null) {
                    if (favoriteResolver == null)
                        favoriteResolver = new FavoriteResolver(context, R.xml.favorite_resolvers);

                    // The sub-resolver is consulted only after the first attempt produced no row;
                    // a successful result is recorded like the main one.
                    target = favoriteResolver.resolve(subResolverTag, context, packageManager, resolvedFavorites);
                    if (target != null) {
                        packageName = target.packageName;
                        className = target.className;
                        itemId = addFavoriteComponent(db, values, a, packageManager, intent, new ComponentName(packageName, className));
                        if (itemId >= 0) {
                            if (containerId == -100) {
                                if (resolvedFavorites == null) {
                                    resolvedFavorites = new ArrayList<ResolvedTarget>();
                                }
                                resolvedFavorites.add(target);
                            }
                        }
                    }
                    else {
                        LauncherLog.warn(TAG, "Favorite resolver failed(sub). resolverTag:" + resolverTag);
                    }
                }

                // fall back to a download proxy shortcut
                if (itemId < 0 && proxyTag != null) {
                    // The proxy shortcut needs an icon from the proxy configuration; a tag whose
                    // icon id is 0 adds nothing here.
                    if (proxyResolver == null)
                        proxyResolver = new DownloadProxyConfig(context, R.xml.download_proxy_favorite);

                    String label = proxyResolver.getProxyLabel(proxyTag);
                    int iconId = proxyResolver.getProxyIconId(proxyTag);

                    if (iconId != 0) {
                        intent = new Intent("com.cysanix.launcher.intent.action.FIRE_DOWNLOAD_PROXY_SHORTCUT");
                        intent.setPackage(context.getPackageName());
                        intent.setClass(context, Launcher.class);
                        intent.putExtra("proxyTag", proxyTag);
                        intent.putExtra("preload", true);

                        values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
                        values.put(FavoritesColumn.TITLE.getFieldName(), label);
                        values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 1);
                        values.put(FavoritesColumn.SPANX.getFieldName(), 1);
                        values.put(FavoritesColumn.SPANY.getFieldName(), 1);
                        values.put(FavoritesColumn.ICON_TYPE.getFieldName(), 0);
                        values.put(FavoritesColumn.ICON_PACKAGE.getFieldName(), context.getPackageName());
                        values.put(FavoritesColumn.ICON_RESOURCE.getFieldName(), context.getResources().getResourceName(iconId));
                        values.put(FavoritesColumn.ID.getFieldName(), generateNewItemId());

                        // The row's _id is generated just above, and the insert's returned row id
                        // becomes itemId.
                        itemId = insertRow(this, db, "favorites", null, values);
                        if(itemId > 0) {
                            if (containerId == -100) {
                                if (resolvedFavorites == null) {
                                    resolvedFavorites = new ArrayList<ResolvedTarget>();
                                }
                                target = new ResolvedTarget(packageName, className, null);
                                resolvedFavorites.add(target);
                            }
                        }
                    }
                }

                // Still no row: a desktop or hotseat position is kept for the pending fills, with
                // the proxy tag, so addPendingProxies can retry it. Failed favorites inside other
                // containers are simply dropped.
                if (itemId < 0 && (containerId == -100 || containerId == -101)) {
                    if (pendingItems == null) {
                        pendingItems = new ArrayList<PendingItem>();
                    }

                    pendingItems.add(new PendingItem(
                            values.getAsInteger(FavoritesColumn.CONTAINER.getFieldName()),
                            values.getAsInteger(FavoritesColumn.SCREEN.getFieldName()),
                            values.getAsInteger(FavoritesColumn.CELLX.getFieldName()),
                            values.getAsInteger(FavoritesColumn.CELLY.getFieldName()),
                            proxyTag));
                }
            }

            return itemId;
        }

        /**
         * Fills pending slots with installed apps from the resolver's index list, in index order.
         * An entry equal to an already-placed target is skipped, and so is one that is not
         * installed. Each successful insert takes the first slot and removes it. Returns the
         * number of apps placed.
         */
        private int addPendingApps(SQLiteDatabase db, PackageManager packageManager) {
            ArrayList<PendingItem> pendingList = pendingItems;
            FavoriteResolver favoriteResolver = this.favoriteResolver;
            int count = 0;

            // Without a resolver, meaning no favorite in this load used a resolver tag, there is
            // no index to draw from and nothing is filled.
            if (pendingList == null || favoriteResolver == null)
                return count;

            long itemId;

            ArrayList<PackageEntry> list = favoriteResolver.parseIndexList();
            if (list != null) {
                for (PackageEntry pe : list) {

                    // Stops as soon as every slot is filled, leaving nothing for the shortcut and
                    // proxy fills.
                    if (pendingList.size() == 0)
                        break;

                    ResolvedTarget entry = new ResolvedTarget(pe.packageName, pe.className, pe.resolverName);
                    if (resolvedFavorites != null) {
                        boolean uniq = false;
                        // Compared with ResolvedTarget.equals, which includes the resolver name
                        // passed in here.
                        for (ResolvedTarget target : resolvedFavorites) {
                            if (target.equals(entry)) {
                                uniq = true;
                                break;
                            }
                        }
                        if (uniq) {
                            continue;
                        }
                    }

                    try {
                        ComponentName cn = pe.getComponentName();
                        ActivityInfo info = packageManager.getActivityInfo(cn, 0);
                        itemId = generateNewItemId();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setComponent(cn);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.putExtra("preload", true);

                        ContentValues values = new ContentValues();
                        // Always takes the head of the list, so slots are filled in the order the
                        // XML queued them.
                        PendingItem pendingItem = pendingList.get(0);
                        values.put(FavoritesColumn.CONTAINER.getFieldName(), pendingItem.container);
                        values.put(FavoritesColumn.SCREEN.getFieldName(), pendingItem.screen);
                        values.put(FavoritesColumn.CELLX.getFieldName(), pendingItem.cellX);
                        values.put(FavoritesColumn.CELLY.getFieldName(), pendingItem.cellY);
                        values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
                        values.put(FavoritesColumn.TITLE.getFieldName(), info.loadLabel(packageManager).toString());
                        values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 0);
                        values.put(FavoritesColumn.SPANX.getFieldName(), 1);
                        values.put(FavoritesColumn.SPANY.getFieldName(), 1);
                        values.put(FavoritesColumn.ID.getFieldName(), itemId);

                        itemId = insertRow(this, db, "favorites", null, values);
                        // A failed insert keeps the slot, which the next index entry can use.
                        if (itemId < 0) {
                            continue;
                        }
                        count++;
                        pendingList.remove(0);

                        if (resolvedFavorites == null) {
                            resolvedFavorites = new ArrayList<ResolvedTarget>();
                        }
                        resolvedFavorites.add(entry);
                    } catch (PackageManager.NameNotFoundException e) {
                        // An uninstalled entry is skipped without using a slot; the id is
                        // generated only after the lookup succeeds.
                        continue;
                    }
                }
            }
            return count;
        }

        /**
         * Fills remaining slots with up to six built-in launcher shortcuts, in the listed order.
         * Each one takes the head slot. A failed insert returns 0 at once, and slots already
         * filled stay removed from the list.
         */
        private int addPendingShortcuts(SQLiteDatabase db, PackageManager packageManager) {
            final ArrayList<PendingItem> pendingList = pendingItems;
            if (pendingList == null || pendingList.size() == 0)
                return 0;

            final String[] actions = {
                    "com.cysanix.launcher.shortcut.action.CLEAR_MEMORY",
                    "com.cysanix.launcher.shortcut.action.SHOW_LAUNCHERSETTING",
                    "com.cysanix.launcher.shortcut.action.SHOW_QUICKHOMEEDIT",
                    "com.cysanix.launcher.shortcut.action.SHOW_THEMESETTING_DIY",
                    "com.cysanix.launcher.shortcut.action.SHOW_GESTURESETTING",
                    "com.cysanix.launcher.shortcut.action.SHOW_LAUNCHERBARSETTING",
            };

            int count = 0;
            PlanetShortcut planetShortcut = new PlanetShortcut(context);

            for (String action : actions) {
                if (pendingList.size() == 0)
                    break;

                PendingItem pendingItem = pendingList.get(0);
                PlanetShortcut.ShortcutInfo shortcutInfo = planetShortcut.getShortcut(action);
                // The intent URI is rebuilt from the action PlanetShortcut reports, with the
                // shortcut category added; the icon and title resources come from the same
                // ShortcutInfo.
                String shortcutIntentUri = "#Intent;action=" + shortcutInfo.action
                        + ";category=com.cysanix.launcher.shortcut.category.PLANET;end";

                long itemId = addResourceShortcut(db,
                        pendingItem.container,
                        pendingItem.screen,
                        pendingItem.cellX,
                        pendingItem.cellY,
                        shortcutInfo.iconResId,
                        shortcutInfo.titleResId,
                        shortcutIntentUri);
                if (itemId < 0) return 0;

                pendingList.remove(0);
                count++;
            }
            return count;
        }

        /**
         * Inserts a download proxy shortcut for every remaining slot that carries a proxy tag with
         * a configured icon. Slots are not removed from the list, and the return value is 0 in
         * every path, so these rows do not add to the count loadFavorites returns.
         */
        private int addPendingProxies(SQLiteDatabase db, PackageManager packageManager) {
            final ArrayList<PendingItem> pendingList = pendingItems;
            if (pendingList == null || pendingList.size() == 0)
                return 0;

            for (PendingItem item : pendingList) {
                if (item.proxyTag != null) {
                    if (proxyResolver == null)
                        proxyResolver = new DownloadProxyConfig(context, R.xml.download_proxy_favorite);

                    String label = proxyResolver.getProxyLabel(item.proxyTag);
                    int iconId = proxyResolver.getProxyIconId(item.proxyTag);

                    // A tag with no icon configured is logged and its slot gets nothing.
                    if (iconId != 0) {
                        long itemId = generateNewItemId();

                        Intent intent = new Intent("com.cysanix.launcher.intent.action.FIRE_DOWNLOAD_PROXY_SHORTCUT");
                        intent.setPackage(context.getPackageName());
                        intent.setClass(context, Launcher.class);
                        intent.putExtra("proxyTag", item.proxyTag);
                        intent.putExtra("preload", true);

                        ContentValues values = new ContentValues();
                        values.put(FavoritesColumn.CONTAINER.getFieldName(), item.container);
                        values.put(FavoritesColumn.SCREEN.getFieldName(), item.screen);
                        values.put(FavoritesColumn.CELLX.getFieldName(), item.cellX);
                        values.put(FavoritesColumn.CELLY.getFieldName(), item.cellY);

                        values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
                        values.put(FavoritesColumn.TITLE.getFieldName(), label);
                        values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 1);
                        values.put(FavoritesColumn.SPANX.getFieldName(), 1);
                        values.put(FavoritesColumn.SPANY.getFieldName(), 1);
                        values.put(FavoritesColumn.ICON_TYPE.getFieldName(), 0);
                        values.put(FavoritesColumn.ICON_PACKAGE.getFieldName(), context.getPackageName());
                        values.put(FavoritesColumn.ICON_RESOURCE.getFieldName(), context.getResources().getResourceName(iconId));
                        values.put(FavoritesColumn.ID.getFieldName(), itemId);

                        itemId = insertRow(this, db, "favorites", null, values);
                        if (itemId < 0) return 0;
                    }
                    else {
                        LauncherLog.warn(TAG, "Invalid download proxy shortcut info :" + item.proxyTag);
                    }
                }
            }

            return 0;
        }

        /**
         * Adds an app inside a folder. It tries only the resolver tag or the explicit package and
         * class, with none of the sub-resolver, proxy or pending-slot fallbacks. Returns -1 when
         * the names are missing or the component cannot be found under either name.
         */
        private long addFavoriteFallback(SQLiteDatabase db, ContentValues values, TypedArray a,
                PackageManager packageManager, Intent intent) {
            String packageName = null;
            String className = null;
            long id = -1;

            String resolverTag = a.getString(R.styleable.Favorite_resolver);
            if (resolverTag != null) {
                if (favoriteResolver == null)
                    favoriteResolver = new FavoriteResolver(context, R.xml.favorite_resolvers);

                // Called without resolvedFavorites, so results here are not recorded and do not
                // affect duplicate checks for desktop favorites.
                ResolvedTarget target = favoriteResolver.resolve(resolverTag, context, packageManager);
                if (target != null) {
                    packageName = target.packageName;
                    className = target.className;
                }
                else {
                    LauncherLog.warn(TAG, "Favorite resolver failed. resolverTag:" + resolverTag);
                }
            }
            else {
                packageName = a.getString(R.styleable.Favorite_packageName);
                className = a.getString(R.styleable.Favorite_className);
            }

            if (packageName == null || className == null) {
                return -1;
            }

            try {
                ComponentName cn;
                ActivityInfo info;
                try {
                    cn = new ComponentName(packageName, className);
                    info = packageManager.getActivityInfo(cn, 0);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    // When the component is missing under its given package name, PackageManager
                    // maps that name to the package's canonical name and the lookup is retried
                    // once; a second failure reaches the outer catch.
                    String[] packages = packageManager.currentToCanonicalPackageNames(
                            new String[] { packageName });
                    cn = new ComponentName(packages[0], className);
                    info = packageManager.getActivityInfo(cn, 0);
                }
                id = generateNewItemId();
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
                values.put(FavoritesColumn.TITLE.getFieldName(), info.loadLabel(packageManager).toString());
                values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 0);
                values.put(FavoritesColumn.SPANX.getFieldName(), 1);
                values.put(FavoritesColumn.SPANY.getFieldName(), 1);
                values.put(FavoritesColumn.ID.getFieldName(), id);
                if (insertRow(this, db, "favorites", null, values) < 0) {
                    return -1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LauncherLog.warn(TAG, "Unable to add favorite: " + packageName +
                        "/" + className, e);
                id = -1;
            }
            return id;
        }

        /**
         * Inserts the folder row itself with itemType 2 and a 1x1 span; the caller then adds the
         * children with this id as their container.
         */
        private long addFolder(SQLiteDatabase db, ContentValues values) {
            values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 2);
            values.put(FavoritesColumn.SPANX.getFieldName(), 1);
            values.put(FavoritesColumn.SPANY.getFieldName(), 1);
            long id = generateNewItemId();
            values.put(FavoritesColumn.ID.getFieldName(), id);
            if (insertRow(this, db, "favorites", null, values) <= 0) {
                return -1;
            } else {
                return id;
            }
        }

        /**
         * Checks that the widget provider is installed, trying the canonical package name as a
         * fallback, then binds and inserts it with the element's spans, which default to 0.
         */
        private boolean addAppWidget(SQLiteDatabase db, ContentValues values, TypedArray a,
                PackageManager packageManager) {

            String packageName = a.getString(R.styleable.Favorite_packageName);
            String className = a.getString(R.styleable.Favorite_className);

            if (packageName == null || className == null) {
                return false;
            }

            boolean hasPackage = true;
            ComponentName cn = new ComponentName(packageName, className);
            try {
                // Any exception, not only NameNotFoundException, triggers the canonical-name
                // retry.
                packageManager.getReceiverInfo(cn, 0);
            } catch (Exception e) {
                String[] packages = packageManager.currentToCanonicalPackageNames(
                        new String[] { packageName });
                cn = new ComponentName(packages[0], className);
                try {
                    packageManager.getReceiverInfo(cn, 0);
                } catch (Exception e1) {
                    hasPackage = false;
                }
            }

            if (hasPackage) {
                int spanX = a.getInt(R.styleable.Favorite_spanX, 0);
                int spanY = a.getInt(R.styleable.Favorite_spanY, 0);

                return bindAppWidget(db, values, cn, spanX, spanY);
            }

            return false;
        }

        /**
         * The widget is bound before the row is inserted, with itemType 4 and the id allocated by
         * the host.
         */
        private boolean bindAppWidget(SQLiteDatabase db, ContentValues values,
                ComponentName cn, int spanX, int spanY) {
            // Allocates a new widget id from this helper's host and binds the provider to it
            // before inserting the row with itemType 4 and the spans. A RuntimeException from
            // allocating or binding, such as a refused bind, is logged and returns false.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            boolean allocatedAppWidgets = false;

            try {
                final int appWidgetId = appWidgetHost.allocateAppWidgetId();
                appWidgetManager.bindAppWidgetId(appWidgetId, cn);

                values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 4);
                values.put(FavoritesColumn.SPANX.getFieldName(), spanX);
                values.put(FavoritesColumn.SPANY.getFieldName(), spanY);
                values.put(FavoritesColumn.APP_WIDGET_ID.getFieldName(), appWidgetId);
                values.put(FavoritesColumn.ID.getFieldName(), generateNewItemId());
                insertRow(this, db, "favorites", null, values);
                allocatedAppWidgets = true;
            } catch (RuntimeException ex) {
                LauncherLog.error(TAG, "Problem allocating appWidgetId", ex);
            }

            return allocatedAppWidgets;
        }

        /**
         * Inserts a built-in shortcut whose icon and title come from this app's resources; used by
         * the upgrade steps and addPendingShortcuts. Returns -1 for a malformed intent URI or a
         * missing icon or title id, in both cases before an id is used.
         */
        private long addResourceShortcut(SQLiteDatabase db, int container, int screen, int cellX, int cellY,
                int iconResId, int titleResId, String intentDescription) {

            Resources r = context.getResources();
            // A fresh values object is built here, so this method never carries over columns from
            // a caller's values.
            final ContentValues values = new ContentValues();
        	values.clear();
        	values.put(FavoritesColumn.CONTAINER.getFieldName(), container);
        	values.put(FavoritesColumn.SCREEN.getFieldName(), screen);
        	values.put(FavoritesColumn.CELLX.getFieldName(), cellX);
        	values.put(FavoritesColumn.CELLY.getFieldName(), cellY);

            Intent intent;
            try {
                intent = Intent.parseUri(intentDescription, 0);
            } catch (URISyntaxException e) {
                LauncherLog.warn(TAG, "Shortcut has malformed uri: " + intentDescription);
                return -1; // Oh well
            }

            if (iconResId == 0 || titleResId == 0) {
                LauncherLog.warn(TAG, "Shortcut is missing title or icon resource ID");
                return -1;
            }

            // Needed because onUpgrade can call this before the counter has been read: in the
            // constructor, the database open that runs the upgrade happens before maxItemId is
            // assigned.
            if (maxItemId < 0) {
                maxItemId = initializeMaxItemId(db);
            }
            long itemId = generateNewItemId();

        	// setFlags replaces any flags parsed from the URI with FLAG_ACTIVITY_NEW_TASK alone.
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        	values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
        	values.put(FavoritesColumn.TITLE.getFieldName(), r.getString(titleResId));
        	values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 1);
        	values.put(FavoritesColumn.SPANX.getFieldName(), 1);
        	values.put(FavoritesColumn.SPANY.getFieldName(), 1);
        	values.put(FavoritesColumn.ICON_TYPE.getFieldName(), 0);
        	values.put(FavoritesColumn.ICON_PACKAGE.getFieldName(), context.getPackageName());
        	values.put(FavoritesColumn.ICON_RESOURCE.getFieldName(), r.getResourceName(iconResId));
        	values.put(FavoritesColumn.ID.getFieldName(), itemId);
        	if (insertRow(this, db, "favorites", null, values) < 0) {
        	    return -1;
        	}

        	return itemId;
        }

        /**
         * Icon, title and URI come from the iconResource, label and uri attributes. A missing icon or title returns -1
         * before an id is consumed.
         */
        private long addShortcut(SQLiteDatabase db,ContentValues values, TypedArray a) {
            final Resources r = context.getResources();
            long id = -1;

            // Zero means the attribute is absent; it is checked only after the URI parse, so a
            // malformed URI is reported first.
            final int iconResId = a.getResourceId(R.styleable.Favorite_iconResource, 0);
            final int titleResId = a.getResourceId(R.styleable.Favorite_label, 0);

            String uri = null;
            Intent intent;
            try {
                uri = a.getString(R.styleable.Favorite_uri);
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                LauncherLog.warn(TAG, "Shortcut has malformed uri: " + uri);
                return id; // Oh well
            }

            if (iconResId == 0 || titleResId == 0) {
                LauncherLog.warn(TAG, "Shortcut is missing title or icon resource ID");
                return id;
            }

            // The id is generated only after both checks passed, so a rejected shortcut uses no
            // id.
            id = generateNewItemId();

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
            // A title resource that cannot be loaded leaves an empty title instead of dropping the
            // shortcut.
            try {
                values.put(FavoritesColumn.TITLE.getFieldName(), r.getString(titleResId));
            }catch (Exception e) {
                values.put(FavoritesColumn.TITLE.getFieldName(), "");
                e.printStackTrace();
            }

            values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 1);
            values.put(FavoritesColumn.SPANX.getFieldName(), 1);
            values.put(FavoritesColumn.SPANY.getFieldName(), 1);
            values.put(FavoritesColumn.ICON_TYPE.getFieldName(), 0);
            values.put(FavoritesColumn.ICON_PACKAGE.getFieldName(), context.getPackageName());
            values.put(FavoritesColumn.ICON_RESOURCE.getFieldName(), r.getResourceName(iconResId));
            values.put(FavoritesColumn.ID.getFieldName(), id);
            if (insertRow(this, db, "favorites", null, values) < 0) {
                return -1;
            } else {
                return id;
            }
        }

        /**
         * Exposes the counter for callers outside the helper; it is -1 if no constructor path
         * initialized it.
         */
        public long getMaxItemId() {
            return maxItemId;
        }

        // Set up the default workspace from the given workspace XML resource
        // (or the stored/default one when 0) and add its favorites to the database.
        private void loadDefaultWorkspace(SQLiteDatabase db, int workspaceResourceId) {
            // Set before anything is loaded, so loadDefaultFavoritesIfNecessary will not start a
            // second load even if this one throws.
            defaultHomeLoaded = true;

            // The stored resource id lives in the launcher's own preferences file, named by
            // LauncherApp, not in the settings preferences.
            String workspaceXMLKey = LauncherApp.getSharedPreferencesKey();
            final SharedPreferences sharedPreferences = context.getSharedPreferences(
                    workspaceXMLKey, Context.MODE_PRIVATE);

            LauncherLog.debug(TAG, "loading default workspace");

            // With 0, the resource id stored by an earlier explicit call is used, falling back to
            // the layout chosen by getDefaultWorkspaceResId.
            int resId = workspaceResourceId;
            if (workspaceResourceId == 0) {
                resId = sharedPreferences.getInt("DEFAULT_WORKSPACE_RESOURCE_ID",
                                getDefaultWorkspaceResId());
            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Only an explicit id is stored, so a later call with 0 reuses it.
            if (workspaceResourceId != 0) {
                editor.putInt("DEFAULT_WORKSPACE_RESOURCE_ID", workspaceResourceId);
                editor.commit();
            }

            // Populate favorites table with initial favorites
            loadFavorites(db, resId);

            // Only the full default layout gets categorized folders and the imported backup; the
            // count of categorized folders becomes the starting cell for the import.
            if(R.xml.default_workspace == resId) {
                importBackupFavorites(db, addCategorizedApps(db));
            }
        }

        /**
         * A desktop or hotseat position whose favorite could not be added, kept with its optional
         * proxy tag until the pending fills at the end of the outermost loadFavorites.
         */
        private class PendingItem {
            int container;
            int screen;
            int cellX;
            int cellY;
            String proxyTag;

            PendingItem(int container, int screen, int cellX, int cellY, String proxyTag) {
                this.container = container;
                this.screen = screen;
                this.cellX = cellX;
                this.cellY = cellY;
                this.proxyTag = proxyTag;
            }
        }
    }
    
    /**
     * Returns the current helper; after reCreateDatabaseHelper this is a different object.
     */
    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * Stored in the message callback, so the listener is called on the thread of the handler
     * created in onCreate.
     */
    public void setLauncherProviderChangeListener(LauncherProviderChangeListener listener) {
        messageCallback.listener = listener;
    }

    /**
     * Turns message codes into listener calls: 1 calls onLauncherProviderChange and 2 calls
     * onExtractedColorsChanged. Messages that arrive while no listener is set are dropped.
     */
    private static class ProviderMessageHandler implements Handler.Callback {
        private LauncherProviderChangeListener listener;

        @Override
        public boolean handleMessage(Message msg) {
            if (listener != null) {
                switch (msg.what) {
                    case 1 :
                        listener.onLauncherProviderChange();
                        break;
                    case 2 :
                        listener.onExtractedColorsChanged();
                        break;
                }
            }

            // Returning true marks every message as handled, including unknown codes, so the
            // Handler does not pass them on to its own handleMessage.
            return true;
        }
    }
    /**
     * Provider call entry used to store extracted wallpaper colors.
     */
    @Override @Nullable
    public Bundle call(String method, String arg, Bundle extras) {
        // Callers running under another uid get null, so only this app's own processes can use the
        // call methods.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            return null;
        }

        // Only "set_extracted_colors_and_wallpaper_id_setting" is handled; any other method name
        // returns null.
        switch (method) {
            case "set_extracted_colors_and_wallpaper_id_setting": {
                String extractedColors = extras.getString(
                        "extra_extractedColors");
                int wallpaperId = extras.getInt(
                        "extra_wallpaperId");

                // Stored with apply, which writes to disk asynchronously; the listener message is
                // sent right after, and the in-memory preferences already hold the new values.
                Settings2.getSettingPreferences(getContext()).edit()
                        .putString("pref_extractedColors", extractedColors)
                        .putInt("pref_wallpaperId", wallpaperId)
                        .apply();
                // Message 2 reaches the listener through ProviderMessageHandler on the handler's
                // thread instead of the caller's binder thread.
                handler.sendEmptyMessage(2);

                // The stored color string is echoed back under "value", so the caller can confirm
                // what was saved.
                Bundle bundle = new Bundle();
                bundle.putString("value", extractedColors);
                return bundle;

            }
        }

        return null;
    }

    /**
     * Assigned in onCreate from the message callback; call uses it to forward color changes.
     */
    private Handler handler;
}
