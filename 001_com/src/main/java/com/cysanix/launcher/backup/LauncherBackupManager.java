/*
 * Backs up and restores the launcher's database and preference files as one XML document, and
 * imports home-screen layouts read from other launchers' content providers. Each public entry
 * point calls cancelCurrentJob, wraps the work in a Runnable, records it in runningJobs and hands
 * it to LauncherModel.runHelper. Results go out as a broadcast of the BACKUPMANAGER action with a
 * "result" code, or through an ExportResultListener for export. Export writes a backuproot element
 * of Base64 file entries (the database dumped to XML by DatabaseAssistant, plus shared-preference
 * files); import splits that document into temporary files with SeparateFilesHandler and reloads
 * them. Other-launcher import reads provider rows into ContentValues, runs a fixed chain of
 * normalising passes, then rewrites the favorites table under LauncherModel.sBgLock.
 */
package com.cysanix.launcher.backup;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Pair;
import android.util.Xml;
import android.widget.Toast;

import com.cysanix.launcher.DownloadProxyConfig;
import com.cysanix.launcher.FavoriteResolver;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.PendingFavoritesJob;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.datasource.db.LauncherDatabaseManager;
import com.cysanix.launcher.datasource.db.WorkspaceScreen;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.FileNameUtil;
import com.cysanix.launcher.util.LauncherLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LauncherBackupManager {
    /**
     * Intent extra keys added to the BACKUPMANAGER broadcast on failure: EXCEPTION_VALUE carries a
     * small numeric cause code, and EXCEPTION_DETAIL carries e.toString() from the import's
     * catch-all branch.
     */
    public static final String EXCEPTION_DETAIL = "LauncherBackupManager.detail";
    public static final String EXCEPTION_VALUE = "LauncherBackupManger.value";

    /**
     * Values of the "type" attribute on each file element; importBackupFile routes "db" entries to
     * importDatabase and "preference" entries to restorePreferences, while homewidget entries
     * reuse BACKUP_TYPE_HOMEWIDGET as their type.
     */
    public static final String BACKUP_FILE_TYPE_DB = "db";
    public static final String BACKUP_FILE_TYPE_PREFERENCE = "preference";

    public static final String BACKUP_FILE_PREFIX = "backup";
    public static final String BACKUP_FILE_EXTENSION = "xml";
    /**
     * Resolves to "backup.xml"; buildBackupFilePath appends it to the destination directory when
     * the export is started without an explicit path.
     */
    public static final String BACKUP_FILE_NAME = BACKUP_FILE_PREFIX + "." + BACKUP_FILE_EXTENSION;

    /**
     * Default export directory on external storage. The data section's temporary dump directory is
     * created under this path even when a different destinationDir is given, and
     * DataImportRunnable compares its path against this base plus "BACKUP_DB" to flag a crash
     * backup.
     */
    public static final String EXPORT_DIR_BASE_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/launcherplanet/backup/";
    public static final String BACKUP_MIME_TYPE = "text/xml";

    public static final int REQUEST_CODE_RESOLUTION = 101;
    public static final int REQUEST_CODE_RESOLUTION_CHANGE = 102;

    /* exception values */
    public static final int EXCEPTION_VALUE_NONE = -1;

    /* result codes of the broadcasts */
    public static final int DB_IMPORT_SUCCESS = 0;
    /**
     * Import and export use different code pairs, and the isGoogleDriveImport flag of
     * DataImportRunnable switches import to 14/15; other-launcher import, item deletion and the
     * email step use literal codes (10/11, 5, 6/7) instead of these constants.
     */
    public static final int DB_IMPORT_FAILED = 2;
    public static final int DB_GOOGLEDRIVE_IMPORT_SUCCESS = 14;
    public static final int DB_GOOGLEDRIVE_IMPORT_FAILED = 15;

    /**
     * DataExportRunnable starts its intent with DB_EXPORT_SUCCESS and overwrites it with
     * DB_EXPORT_FAILED in every catch branch.
     */
    public static final int DB_GOOGLEDRIVE_EXPORT_SUCCESS = 12;
    public static final int DB_GOOGLEDRIVE_EXPORT_FAILED = 13;
    public static final int DB_EXPORT_SUCCESS = 1;
    public static final int DB_EXPORT_FAILED = 3;
    public static final int DELETE_DATA_SUCCESS = 4;

    /**
     * Names of the section elements inside backuproot; each section wraps the file entries of one
     * kind and can be selected or skipped as a unit on export and import.
     */
    public static final String BACKUP_TYPE_DATA = "data";
    public static final String BACKUP_TYPE_USEROPTION = "useroption";
    public static final String BACKUP_TYPE_HOMEWIDGET = "homewidget";

    /**
     * writeBackupContents emits sections in this order, and SeparateFilesHandler uses the list
     * form to recognise a section element when deciding whether to skip its content.
     */
    public static final String[] BACKUP_TYPES = { BACKUP_TYPE_DATA, BACKUP_TYPE_USEROPTION,
            BACKUP_TYPE_HOMEWIDGET };
    public static final ArrayList<String> BACKUP_TYPES_ARRAYLIST = new ArrayList<String>(
            Arrays.asList(BACKUP_TYPES));
    /**
     * When true, export copies the existing backup to ".bak", merges sections that were not
     * re-exported back into the new file, and copies ".bak" over the destination again if the
     * export fails.
     */
    boolean keepBackupCopy = true;

    public static final boolean DEBUG_DATA_BACKUP = true;

    /**
     * Jobs handed to LauncherModel.runHelper by this manager; cancelCurrentJob asks LauncherModel
     * to cancel each of them and empties the list.
     */
    private ArrayList<Runnable> runningJobs = new ArrayList<Runnable>();

    Context context;

    /**
     * All debug output of the class goes through this tag.
     */
    private static void logDebug(String message) {
        LauncherLog.d("LauncherBackupManager", message);
    }

    /**
     * Intentionally empty sink for the per-buffer text that writeFileEntry would otherwise log.
     */
    private static void logVerbose(String message) {
    }

    public LauncherBackupManager(Context context) {
        this.context = context;
    }

    /**
     * Lets a caller turn off the ".bak" copy, in which case a failed export leaves the destination
     * as the copy step left it and no merge with the previous backup happens.
     */
    public LauncherBackupManager(Context context, boolean keepBackupCopy) {
        this(context);
        this.keepBackupCopy = keepBackupCopy;
    }

    /**
     * Shorthand with no destination directory and no listener, so the file goes to
     * EXPORT_DIR_BASE_PATH and the result is broadcast.
     */
    public void doDBToXmlExport(Context context, boolean sendByEmail, String exportPath,
            ArrayList<String> wantedTypes, String exportDescription) {
        doDBToXmlExport(context, sendByEmail, exportPath, wantedTypes, exportDescription, null, null);
    }

    public void doDBToXmlExport(Context context, boolean sendByEmail, String exportPath,
            ArrayList<String> wantedTypes, String exportDescription, String destinationDir) {
        doDBToXmlExport(context, sendByEmail, exportPath, wantedTypes, exportDescription,
                destinationDir, null);
    }

    /**
     * Cancels jobs this manager queued earlier, then queues a DataExportRunnable; the export
     * itself runs on the LauncherModel helper, not on the caller's thread.
     */
    public void doDBToXmlExport(Context context, boolean sendByEmail, String exportPath,
            ArrayList<String> wantedTypes, String exportDescription, String destinationDir,
            ExportResultListener exportResultListener) {
        cancelCurrentJob();
        DataExportRunnable runnable = new DataExportRunnable(context, sendByEmail, exportPath,
                wantedTypes, exportDescription, destinationDir, exportResultListener);
        runningJobs.add(runnable);
        LauncherModel.runHelper(runnable);
    }

    /**
     * When supplied, run() calls this only after a successful export, passing the description and
     * the destination file, and suppresses the broadcast in both the success and failure cases.
     */
    public static interface ExportResultListener {
        void onDBToXMLExportResult(String result, File file);
    }

    /**
     * Describes one source launcher: its display name, package, optional provider authority with
     * path, the read permission checked before import, and a layout variant that picks which
     * column set is queried.
     */
    public static class LauncherInfo {
        public LauncherInfo(String name, String packageName, String permission) {
            this(name, packageName, permission, 0);
        }

        /**
         * Argument order here is name, package, provider, permission, unlike the three-string
         * constructor, whose third argument is the permission.
         */
        public LauncherInfo(String name, String packageName, String provider, String permission) {
            this(name, packageName, permission, 0);
            this.providerName = provider;
        }

        /**
         * A layoutVariant of 1 selects the 15-column projection without isShortcut, uri and
         * displayMode; any other value selects the 18-column projection.
         */
        public LauncherInfo(String name, String packageName, String permission, int layoutVariant) {
            this.name = name;
            this.packageName = packageName;
            this.permission = permission;
            this.layoutVariant = layoutVariant;
        }

        public String name;
        public String packageName;
        /**
         * When null, the content URI is built as packageName + ".settings/favorites"; when set, it
         * is used verbatim as authority plus path.
         */
        public String providerName;
        public String permission;
        /**
         * Filled by getPossibleLaunchers with the HOME activity that matched this package.
         */
        public ResolveInfo resolveInfo;
        int layoutVariant;
    }

    /**
     * Always probed by getPossibleLaunchers. Two entries share a package and differ only in layout
     * variant or provider, so each is probed on its own and both can be offered.
     */
    private final LauncherInfo[] stockLaunchers = {
            new LauncherInfo("SamsungLauncher", "com.sec.android.app.twlauncher",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("SamsungLauncher", "com.sec.android.app.launcher",
                    "com.android.launcher.permission.READ_SETTINGS", 1),
            new LauncherInfo("SamsungLauncher", "com.sec.android.app.launcher",
                    "com.sec.android.app.launcher.providers.LauncherProvider",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("LG Launcher", "com.lge.launcher2",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("LG Launcher", "com.lge.launcher3",
                    "com.lge.launcher3.permission.READ_SETTINGS"),
            new LauncherInfo("Pantech Launcher", "com.pantech.launcher2",
                    "com.android.launcher.settings/favorites",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("Google Now Launcher", "com.google.android.googlequicksearchbox",
                    "com.google.android.launcher.settings/favorites",
                    "com.google.android.launcher.permission.READ_SETTINGS") };

    /**
     * Probed only when getPossibleLaunchers is called with stockOnly false.
     */
    private final LauncherInfo[] extraLaunchers = {
            new LauncherInfo("Apex Launcher", "com.anddoes.launcher",
                    "com.anddoes.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("Nova Launcher", "com.teslacoilsw.launcher",
                    "com.teslacoilsw.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("Google Launcher", "com.android.launcher",
                    "com.android.launcher2.settings/favorites",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("Holo Launcher", "com.mobint.hololauncher",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("Holo Launcher HD", "com.mobint.hololauncher.hd",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("LauncherPro", "com.fede.launcher",
                    "com.fede.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("ADWLauncher", "org.adw.launcher",
                    "org.adw.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("ADWLauncherEX", "org.adwfreak.launcher",
                    "org.adw.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("SSKIN", "net.sskin.butterfly.launcher",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("NemusLauncher", "com.prinedex.launcher",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("Zeam Launcher", "org.zeam",
                    "org.zeam.provider/favorites", "org.zeam.permission.READ_SETTINGS"),
            new LauncherInfo("Atom Launcher", "com.dlto.atom.launcher",
                    "com.prinedex.slauncher.settings/favorites",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("Star Launcher", "com.kt.star.launcher",
                    "com.prinedex.slauncher.ktom.settings/favorites",
                    "com.android.launcher.permission.READ_SETTINGS"),
            new LauncherInfo("Kakao", "com.kakao.home",
                    "com.kakao.home.settings/favorites",
                    "com.kakao.home.permission.READ_SETTINGS") };

    /**
     * Shared result list: getPossibleLaunchers clears and refills it on every call and returns
     * this same object, so an earlier returned reference changes with the next call.
     */
    private ArrayList<LauncherInfo> possibleLaunchers = new ArrayList<LauncherInfo>();

    /**
     * Probes whether the source launcher's favorites provider answers a query with the projection
     * loadItems will use. For the page-settings provider, both the favorites and page queries must
     * return non-null cursors. Otherwise a non-null generic cursor returns true at once, an
     * exception returns false, and a null cursor falls through to a name-based fallback that
     * queries a second provider with its own item schema.
     */
    private boolean isProviderAvailable(LauncherInfo info) {
        Uri contentUri = Uri.parse("content://"
                + (info.providerName != null ? info.providerName : info.packageName + ".settings/favorites") + "/");

        String columns[];
        // Must stay identical to the projection in loadItems, since this probe decides whether
        // that later query is expected to work.
        if (info.layoutVariant == 1) {
            columns = new String[] { "_id", "title", "intent",
                    "container", "screen", "cellX", "cellY",
                    "spanX", "spanY", "itemType",
                    "appWidgetId", "iconType", "iconPackage",
                    "iconResource", "icon" };
        } else {

            columns = new String[] { "_id", "title", "intent",
                    "container", "screen", "cellX", "cellY",
                    "spanX", "spanY", "itemType",
                    "appWidgetId", "isShortcut", "iconType",
                    "iconPackage", "iconResource", "icon",
                    "uri", "displayMode" };
        }

        boolean result = false;

        // This provider stores containerId in place of screen and keeps page order in a separate
        // provider, so availability needs both answers.
        if (info.providerName != null && info.providerName.equals("com.sec.android.app.launcher.providers.LauncherProvider")) {
            String SamsungColumns[] = new String[] { "_id", "title",
                    "intent", "container", "containerId", "cellX",
                    "cellY", "spanX", "spanY", "itemType",
                    "appWidgetId", "iconType", "iconPackage",
                    "iconResource", "icon" };
            String SamsungPageColumns[] = new String[] { "_id", "pageOrder" };

            Uri contentUriSamsung = Uri.parse("content://" + info.providerName + "/favorites?notify=false");
            Uri samsungPageUri = Uri.parse("content://com.sec.android.app.launcher.providers.PageSettingsProvider/page_settings?notify=false");

            Cursor cursor1 = null;
            Cursor cursor2 = null;
            try {
                // The notify=false query parameter is part of the URI string passed to that
                // provider; the sort orders match the ones loadItems and querySamsungPages use.
                cursor1 = context.getContentResolver().query(contentUriSamsung, SamsungColumns, null, null, "container ASC");
                cursor2 = context.getContentResolver().query(samsungPageUri, SamsungPageColumns, null, null, "pageOrder ASC");

                result = cursor1 != null && cursor2 != null;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            try {
                // A provider that refuses the projection usually throws, which the catch turns
                // into false; a null cursor means the authority did not resolve.
                if (context.getContentResolver().query(contentUri, columns, null, null,
                        "container ASC") != null) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Only a LauncherInfo whose name equals this literal gets the alternative items
            // provider probed; every other entry with a null cursor is reported unavailable.
            if (info.name.equals("Dodol")) {

                String dodolColumns[] = new String[] { "id", "label", "intent", "cellX", "cellY",
                        "spanX", "spanY", "itemType", "appWidgetId", "iconType",
                        "iconResourcePackage", "iconResourceName", "iconBitmap",
                        "parentId", "itemParentType", "itemChildPageGroupId", "itemOrderInPageGroup" };

                Uri dodolUri = Uri.parse("content://" + "com.campmobile.launcher.tables/items" + "/");
                try {
                    result = context.getContentResolver().query(dodolUri, dodolColumns, null, null, null) != null;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    public ArrayList<LauncherInfo> getPossibleLaunchers() {
        return getPossibleLaunchers(false);
    }

    /**
     * Builds the import candidates: stock entries always, extra entries unless stockOnly. A
     * candidate is kept only when its provider answers isProviderAvailable and some installed HOME
     * activity has the same package. The provider probe runs for every candidate, installed or
     * not, so this method issues content queries and should stay off the main thread.
     */
    public ArrayList<LauncherInfo> getPossibleLaunchers(boolean stockOnly) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        possibleLaunchers.clear();

        ArrayList<LauncherInfo> candidates = new ArrayList<LauncherInfo>();
        for (LauncherInfo launcher : stockLaunchers) {
            candidates.add(launcher);
        }

        if (!stockOnly) {
            for (LauncherInfo launcher : extraLaunchers) {
                candidates.add(launcher);
            }
        }

        // A package with several HOME activities adds the same LauncherInfo once per matching
        // activity, and resolveInfo ends as the last match.
        for (LauncherInfo launcher : candidates) {
            boolean possible = isProviderAvailable(launcher);
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo info = list.get(i);
                if (launcher.packageName.equals(info.activityInfo.packageName) && possible) {
                    possibleLaunchers.add(launcher);
                    launcher.resolveInfo = info;
                }
            }
        }

        candidates.clear();
        return possibleLaunchers;
    }

    /**
     * Probes stock and extra launchers alike, so it costs a full round of provider queries.
     */
    public boolean hasImportLaunchers() {
        ArrayList<LauncherInfo> possible = getPossibleLaunchers();
        return possible != null && possible.size() > 0;
    }

    /**
     * Returns false without queuing anything when the source declares a permission this process
     * lacks; otherwise queues the import and returns true before it runs, with the outcome
     * reported later by broadcast.
     */
    public boolean doOtherLauncherDBExportAndImportToThisLauncher(final Context context, boolean sendByEmail,
            final LauncherInfo launcherInfo, final boolean doPreferenceSetup) {
        cancelCurrentJob();

        // A null permission skips the check entirely.
        if (launcherInfo.permission != null
                && context.checkCallingOrSelfPermission(launcherInfo.permission) == PackageManager.PERMISSION_DENIED) {
            // we are denied for this launcher's permission.
            return false;
        }

        OtherLauncherImportRunnable runnable = new OtherLauncherImportRunnable(context, launcherInfo,
                new Runnable() {
                    @Override
                    public void run() {
                        // Passed as the completion callback, which run() invokes only after
                        // writeItemsToDatabase succeeds.
                        if (doPreferenceSetup) {
                            PendingFavoritesJob.markPendingJob(context);
                        }
                    }
                });

        runningJobs.add(runnable);
        LauncherModel.runHelper(runnable);

        return true;
    }

    /**
     * Imports another launcher's home layout into this launcher's favorites table. Rows are loaded
     * as ContentValues whose values are mostly strings straight from the cursor, reshaped by the
     * passes called from run(), then written in one transaction. Passes compare container and
     * itemType as strings such as "-100", so values put as strings must keep that form.
     */
    class OtherLauncherImportRunnable implements Runnable {
        Context context;
        LauncherInfo launcherInfo;
        /**
         * One entry per source row; every pass in run() reads and mutates this list in place.
         */
        ArrayList<ContentValues> items;
        /**
         * Page id and order pairs from the page-settings provider, used by
         * applyLauncherSpecificFixes to turn a containerId into a screen number.
         */
        ArrayList<ContentValues> pageItems;
        /**
         * Set by passes that rebuild the hotseat layout; it makes fixHotseatCount recount hotseat
         * pages and makes writeItemsToDatabase delete almost all existing rows instead of only
         * container -100 rows.
         */
        private boolean layoutChanged;
        private Runnable resultRunnable = null;

        OtherLauncherImportRunnable(Context context, LauncherInfo launcherInfo, Runnable r) {
            this.context = context;
            this.launcherInfo = launcherInfo;
            this.items = new ArrayList<ContentValues>();
            this.pageItems = new ArrayList<ContentValues>();
            this.layoutChanged = false;
            this.resultRunnable = r;
        }

        /**
         * Created lazily by addFavoriteFromXml and cleared at the end of each
         * addDefaultWorkspaceItems call.
         */
        FavoriteResolver favoriteResolver;

        /**
         * Created lazily on the first download-proxy favorite and kept for the rest of this
         * runnable's life.
         */
        DownloadProxyConfig downloadProxy;

        /**
         * Synchronous variant used by the outer importData: only loading and launcher-specific
         * fixes, no database write, broadcast or preference change. Results are moved into the
         * caller's list and this instance's list is emptied.
         */
        public void importData(ArrayList<ContentValues> items) {
            loadItems();
            applyLauncherSpecificFixes();

            items.addAll(this.items);
            this.items.clear();
        }

        /**
         * Runs the full import on the helper thread and always broadcasts result 10 on success or
         * 11 on failure.
         */
        @Override
        public void run() {
            boolean result = loadItems();
            if (result) {
                applyLauncherSpecificFixes();
                // applyLauncherSpecificFixes runs first because it maps the source launcher's
                // containers, screens and item types into the -100/-101 form that every later pass
                // tests for.
                fixHotseatCount();
                removeOwnLauncherItems();
                removeUnresolvableItems();
                // Removals come before grouping so a group is judged by the children that
                // survived, and grouping comes before the cell and screen passes so unpacked
                // children are counted where they land.
                groupChildItems();

                fixCellCounts();
                fixScreenCount();
                fixItemTypes();
                // addShowAllAppsShortcut and ensureDefaultHotseatItems read "hotseat.screencount",
                // which fixHotseatCount stores through saveIntPreferenceAsync.
                addShowAllAppsShortcut();
                ensureDefaultHotseatItems();
                // Must run after applyLauncherSpecificFixes: its final filter drops item types 50
                // to 98, so the 59 written here would be removed if converted earlier.
                fixButtonItemType();

                // A false load skips every pass and the write, leaving the database untouched.
                result = writeItemsToDatabase();
            }

            // The completion callback runs before the widget tip is marked dismissed, both only on
            // success.
            if (result) {
                if (resultRunnable != null) {
                    resultRunnable.run();

                }

                SharedPreferences sp = Settings2.getSettingPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("tip.widgets.dismissed", true);
                editor.commit();
            }

            Intent emailIntent = new Intent("com.cysanix.launcher.intent.action.BACKUPMANAGER");

            // Broadcast in both outcomes, so listeners must read the "result" extra rather than
            // rely on receiving it.
            emailIntent.putExtra("result", result ? 10 : 11);
            context.sendBroadcast(emailIntent);
        }

        /**
         * Queries the source favorites with the variant's projection and copies every row into
         * items, reading BLOB columns as bytes and all others as strings. When the main query
         * yields no cursor, two named fallbacks are tried: the alternative items provider, or the
         * page-settings provider with containerId. Returns false if neither applies or answers.
         */
        private boolean loadItems() {
            String columns[];
            String columnTypes[];
            // Same URI rule as isProviderAvailable: providerName verbatim, otherwise package +
            // ".settings/favorites", with a trailing slash.
            Uri contentUri = Uri.parse("content://"
                    + (this.launcherInfo.providerName != null ? launcherInfo.providerName : launcherInfo.packageName + ".settings/favorites")
                    + "/");

            if (launcherInfo.layoutVariant == 1) {
                columns = new String[] { "_id", "title", "intent",
                        "container", "screen", "cellX", "cellY",
                        "spanX", "spanY", "itemType",
                        "appWidgetId", "iconType", "iconPackage",
                        "iconResource", "icon" };
                columnTypes = new String[] { "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER",
                        "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                        "INTEGER", "TEXT", "TEXT", "BLOB" };
            } else {

                columns = new String[] { "_id", "title", "intent",
                        "container", "screen", "cellX", "cellY",
                        "spanX", "spanY", "itemType",
                        "appWidgetId", "isShortcut", "iconType",
                        "iconPackage", "iconResource", "icon",
                        "uri", "displayMode" };
                columnTypes = new String[] { "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER",
                        "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                        "INTEGER", "INTEGER", "TEXT", "TEXT", "BLOB", "TEXT", "INTEGER" };
            }
            // Each caught exception leaves cursor null, which routes execution into the fallback
            // branch below.
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(contentUri, columns, null, null,
                        "container ASC");
            } catch (IllegalArgumentException e) {
                LauncherLog.e("LauncherBackupManager", "exportOtherLaunchersWorkspace " + e);
                e.printStackTrace();
            } catch (NullPointerException e) {
                LauncherLog.e("LauncherBackupManager", "exportOtherLaunchersWorkspace " + e);
                e.printStackTrace();
            } catch (SQLiteException e) {
                LauncherLog.e("LauncherBackupManager", "exportOtherLaunchersWorkspace " + e);
                e.printStackTrace();
            } catch (SecurityException e) {
                LauncherLog.e("LauncherBackupManager", "exportOtherLaunchersWorkspace " + e);
                e.printStackTrace();
            }

            boolean isDodolLauncher = false;
            // columnTypes is replaced in each fallback because the copy loop pairs cursor column i
            // with columnTypes[i], relying on the provider returning columns in projection order.
            if (cursor == null) {
                if(launcherInfo.name.equals("Dodol")) {
                    cursor = queryDodolItems();
                    if(cursor == null) {
                        return false;
                    }

                    columnTypes = new String[] { "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER",
                                "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT",
                                "TEXT", "BLOB", "INTEGER", "INTEGER", "INTEGER", "INTEGER" };
                    isDodolLauncher = true;
                } else {
                    // This fallback applies only to entries carrying this literal name and a
                    // provider; other names fail here.
                    if(!launcherInfo.name.equals("SamsungLauncher") || launcherInfo.providerName == null) {
                        return false;
                    }

                    if(launcherInfo.providerName.equals("com.sec.android.app.launcher.providers.LauncherProvider")) {
                        String SamsungColumns[] = new String[] { "_id", "title",
                                "intent", "container", "containerId", "cellX",
                                "cellY", "spanX", "spanY", "itemType",
                                "appWidgetId", "iconType", "iconPackage",
                                "iconResource", "icon" };

                        Uri contentUri2 = Uri.parse("content://" + (launcherInfo.providerName) + "/favorites?notify=false");

                        try {
                            cursor = context.getContentResolver().query(contentUri2, SamsungColumns, null, null, "container ASC");
                        } catch (IllegalArgumentException e) {
                            LauncherLog.e("LauncherBackupManager", "exportOtherLaunchersWorkspace " + e);
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            LauncherLog.e("LauncherBackupManager", "exportOtherLaunchersWorkspace " + e);
                            e.printStackTrace();
                        } catch (SQLiteException e) {
                            LauncherLog.e("LauncherBackupManager", "exportOtherLaunchersWorkspace " + e);
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            LauncherLog.e("LauncherBackupManager", "exportOtherLaunchersWorkspace " + e);
                            e.printStackTrace();
                        }

                        if(cursor == null) {
                            return false;
                        }

                        columnTypes = new String[] { "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER",
                                "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                                "INTEGER", "TEXT", "TEXT", "BLOB" };

                        // Page rows arrive sorted by pageOrder; a null cursor just leaves
                        // pageItems empty and the favorites rows are still copied.
                        Cursor cursor2 = querySamsungPages();

                        if(cursor2 != null) {
                            cursor2.moveToFirst();
                            // On an empty cursor moveToFirst leaves position equal to count (both
                            // 0), so the loop body never runs.
                            while (cursor2.getPosition() < cursor2.getCount()) {
                                ContentValues item = new ContentValues();

                                int PSColIdx = cursor2.getColumnIndexOrThrow("_id");
                                int POColIdx = cursor2.getColumnIndexOrThrow("pageOrder");

                                int PSTemp = cursor2.getInt(PSColIdx);
                                int POTemp = cursor2.getInt(POColIdx);
                                item.put("id", PSTemp);
                                item.put("order", POTemp);
                                cursor2.moveToNext();

                                pageItems.add(item);
                            }
                            cursor2.close();
                        }
                    }
                }
            }

            boolean result = false;

            // All four query paths meet here; columnTypes must have at least as many entries as
            // the cursor has columns or the indexing throws.
            if (cursor != null) {
                final int nColumnCount = cursor.getColumnCount();

                logDebug("Start exporting table ");
                cursor.moveToFirst();
                while (cursor.getPosition() < cursor.getCount()) {
                    ContentValues item = new ContentValues();

                    // getString returns null for SQL NULL, so a column can be present with a null
                    // value; later passes that unbox such values expect them filled.
                    for (int i = 0; i < nColumnCount; i++) {
                        String strColName = cursor.getColumnName(i);
                        String strColType = columnTypes[i];

                        if (strColType != null) {
                            if (strColName != null) {
                                if (strColType.equals("BLOB")) {
                                    item.put(strColName, cursor.getBlob(i));
                                } else {
                                    item.put(strColName, cursor.getString(i));
                                }
                            }
                        }
                    }

                    cursor.moveToNext();

                    items.add(item);
                }

                cursor.close();

                result = true;
                // Plain favorites rows keep this false; fixDodolPages or
                // applyLauncherSpecificFixes may set it later.
                layoutChanged = false; // contents has no layout data
            }

            // For the alternative schema, success depends on fixDodolPages, which also discards
            // the true set above if the pages provider does not answer.
            if(isDodolLauncher == true) {
                result = fixDodolPages();
            }

            return result;
        }

        /**
         * Queries the alternative items provider without a sort order; unlike the other queries
         * here, it has no exception handling, so a provider exception propagates to loadItems'
         * caller.
         */
        private Cursor queryDodolItems() {
            Cursor cursor = null;

            String sColumns[] = new String[] { "id", "label", "intent", "cellX", "cellY",
                    "spanX", "spanY", "itemType", "appWidgetId", "iconType",
                    "iconResourcePackage", "iconResourceName", "iconBitmap",
                    "parentId", "itemParentType", "itemChildPageGroupId", "itemOrderInPageGroup" };

            Uri pageUri = Uri.parse("content://" + "com.campmobile.launcher.tables/items" + "/");

            cursor = context.getContentResolver().query(pageUri, sColumns, null, null, null);

            return cursor;
        }

        /**
         * Reads page ids and their order, sorted by pageOrder; any of the four caught exceptions
         * yields null.
         */
        private Cursor querySamsungPages() {
            Cursor cursor = null;
            Uri contentUri = Uri.parse("content://com.sec.android.app.launcher.providers.PageSettingsProvider/page_settings?notify=false");
            String columns[] = new String[] { "_id", "pageOrder" };
            try {
                cursor = context.getContentResolver().query(contentUri, columns, null, null, "pageOrder ASC");
            } catch (IllegalArgumentException e) {
                LauncherLog.e("LauncherBackupManager", "fixS6 " + e);
                cursor = null;
            } catch (NullPointerException e) {
                LauncherLog.e("LauncherBackupManager", "fixS6 " + e);
                cursor = null;
            } catch (SQLiteException e) {
                LauncherLog.e("LauncherBackupManager", "fixS6 " + e);
                cursor = null;
            } catch (SecurityException e) {
                LauncherLog.e("LauncherBackupManager", "fixS6 " + e);
                cursor = null;
            }

            return cursor;
        }

        /**
         * Converts rows of the alternative schema into favorites rows. Pages are indexed by id;
         * items owning a child page group become group items (itemType 2); items are placed by
         * parent type into a group or onto a page, renamed to favorites column names, filtered,
         * and sorted by container. Returns false only when the pages provider gives no cursor.
         */
        private boolean fixDodolPages() {
            boolean result = false;

            String columns[] = new String[] { "id", "parentId",
                    "pageNo" };
            Uri contentUri = Uri.parse("content://com.campmobile.launcher.tables/pages/");

            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(contentUri, columns, null,
                        null, null);
            } catch (IllegalArgumentException e) {
                LauncherLog.e("LauncherBackupManager", "fixDodol " + e);
                cursor = null;
            } catch (NullPointerException e) {
                LauncherLog.e("LauncherBackupManager", "fixDodol " + e);
                cursor = null;
            } catch (SQLiteException e) {
                LauncherLog.e("LauncherBackupManager", "fixDodol " + e);
                cursor = null;
            } catch (SecurityException e) {
                LauncherLog.e("LauncherBackupManager", "fixDodol " + e);
                cursor = null;
            }

            if (cursor != null) {
                // Page id maps to its parentId and pageNo; a TreeMap keeps lookups by id and
                // tolerates sparse ids.
                TreeMap<Integer, ContentValues> tempPages = new TreeMap<Integer, ContentValues>();

                cursor.moveToFirst();

                while (cursor.getPosition() < cursor.getCount()) {
                    ContentValues item = new ContentValues();

                    int idIndex = cursor.getColumnIndexOrThrow("id");
                    int parentIdIndex = cursor.getColumnIndexOrThrow("parentId");
                    int pageNoIndex = cursor.getColumnIndexOrThrow("pageNo");

                    int idColValue = cursor.getInt(idIndex);
                    int parentIDColValue = cursor.getInt(parentIdIndex);
                    int pageNoColValue = cursor.getInt(pageNoIndex);

                    item.put("parentId", parentIDColValue);
                    item.put("pageNo", pageNoColValue);

                    tempPages.put((Integer) idColValue, item);

                    cursor.moveToNext();
                }

                cursor.close();

                // Group page id maps to the original id of the item that owns the group, so
                // children can point their container at that item.
                TreeMap<Integer, Integer> groupTable = new TreeMap<Integer, Integer>();
                for (ContentValues contentValues : items) {
                    Integer groupId = contentValues.getAsInteger("itemChildPageGroupId");
                    if (groupId != null) {
                        groupTable.put(groupId, contentValues.getAsInteger("id"));
                        contentValues.put("itemType", "2");
                    }

                    contentValues.remove("itemChildPageGroupId");
                }

                // Removals are collected and applied after the loops, since removing from items
                // while iterating it would throw ConcurrentModificationException.
                ArrayList<ContentValues> removeList = new ArrayList<ContentValues>();
                for (ContentValues contentValues : items) {
                    int parentType = contentValues.getAsInteger("itemParentType");
                    int parentId = contentValues.getAsInteger("parentId");
                    int itemType = contentValues.getAsInteger("itemType");

                    // These three keys are unboxed, so each item must carry itemParentType,
                    // parentId and itemType; a parent type other than 0 or 1 keeps the item
                    // without a container, and the check further down then removes it.
                    switch (parentType) {
                    case 0: // group
                        Integer groupItemId = groupTable.get(parentId);
                        if (groupItemId != null) {
                            contentValues.put("container", "" + groupItemId.intValue());
                            contentValues.put("screen", "0");
                            contentValues.put("cellX",
                                    Integer.valueOf(contentValues.getAsInteger("itemOrderInPageGroup").intValue()));
                        } else {
                            removeList.add(contentValues);
                        }
                        break;
                    case 1: // page
                        ContentValues pageContentValues = tempPages.get(parentId);
                        if (pageContentValues != null) {
                            Integer groupContainer = pageContentValues.getAsInteger("parentId");
                            Integer pageContainer = pageContentValues.getAsInteger("pageNo");

                            // A page whose parentId is 3 places its items in container -100; any
                            // other parent places them in -101, and the page number becomes the
                            // screen.
                            switch (groupContainer) {
                            case 3:
                                contentValues.put("container", "-100");
                                break;
                            default:
                                contentValues.put("container", "-101");
                                break;
                            }

                            contentValues.put("screen", "" + pageContainer);
                        } else {
                            removeList.add(contentValues);
                        }
                        break;
                    default:
                        break;
                    }

                    contentValues.remove("itemParentType");
                    contentValues.remove("parentId");
                    contentValues.remove("itemOrderInPageGroup");

                    // itemType was read after the first loop, so group owners keep 2 and every
                    // other item is forced to 0.
                    switch (itemType) {
                    case 2: // child page(group)
                        break;
                    default:
                        contentValues.put("itemType", "0");
                        break;
                    }
                }

                // Parallel arrays: key i is renamed to strNewKey[i]; the BLOB entry is moved as
                // bytes so the icon survives the rename.
                String strCurrentKey[] = new String[] { "id", "label", "iconResourcePackage",
                        "iconResourceName", "iconBitmap" };
                String strNewKey[] = new String[] { "_id", "title", "iconPackage",
                        "iconResource", "icon" };
                String strTypeKey[] = new String[] { "TEXT", "TEXT", "TEXT", "TEXT", "BLOB" };

                for (ContentValues contentValues : items) {
                    for (int i = 0; i < strCurrentKey.length; i++) {
                        String strType = strTypeKey[i];
                        if (strType.equals("BLOB")) {
                            byte[] blob = contentValues.getAsByteArray(strCurrentKey[i]);

                            contentValues.remove(strCurrentKey[i]);
                            contentValues.put(strNewKey[i], blob);
                        } else {
                            String strValue = contentValues.getAsString(strCurrentKey[i]);

                            contentValues.remove(strCurrentKey[i]);
                            contentValues.put(strNewKey[i], strValue);
                        }
                    }
                }

                // A type-0 item whose intent is not in "#Intent" URI form is dropped; a missing
                // appWidgetId becomes "-1"; an item still without container is dropped.
                for (ContentValues contentValues : items) {
                    int nItemType = contentValues.getAsInteger("itemType");

                    if (nItemType == 0) {
                        String strIntent = contentValues.getAsString("intent");
                        if (strIntent != null) {
                            if (!strIntent.startsWith("#Intent")) {
                                removeList.add(contentValues);
                            }
                        }
                    }

                    if (contentValues.get("appWidgetId") == null) {
                        contentValues.put("appWidgetId", "-1");
                    }

                    if (contentValues.get("container") == null) {
                        removeList.add(contentValues);
                    }
                }

                for (ContentValues contentValues : removeList) {
                    items.remove(contentValues);
                }

                // Sorting by numeric container puts top-level items first, which
                // writeItemsToDatabase needs to map a group's old id before its children arrive;
                // containers "-101", "-100", "57" sort as -101, -100, 57.
                Collections.sort(items, new Comparator<ContentValues>() {

                    @Override
                    public int compare(ContentValues lhs, ContentValues rhs) {
                        Integer left = lhs.getAsInteger("container");
                        Integer right = rhs.getAsInteger("container");
                        return left < right ? -1 : (left > right ? 1 : 0);
                    }

                });

                // The converted layout replaces the hotseat too, so the write step uses the broad
                // delete.
                layoutChanged = true;
                result = true;
            }

            return result;
        }

        /**
         * Collects appWidgetId of rows with itemType 4 and an id other than -1; returns null only
         * if the query returns no cursor.
         */
        private ArrayList<Integer> queryWidgetIds(SQLiteDatabase db) {
            ArrayList<Integer> widgetIds = null;
            Cursor c = db.query("favorites", new String[] { FavoritesColumn.APP_WIDGET_ID.getFieldName() },
                    FavoritesColumn.ITEM_TYPE.getFieldName() + "=? and "
                    + FavoritesColumn.APP_WIDGET_ID.getFieldName() + "!=?", new String[] { "4", "-1" }, null,
                            null, null);
            if (c != null) {
                widgetIds = new ArrayList<Integer>();
                while (c.moveToNext()) {
                    widgetIds.add(c.getInt(0));
                }
                c.close();
            }
            return widgetIds;
        }

        /**
         * Replaces the favorites table in one transaction under LauncherModel.sBgLock and returns
         * false if any RuntimeException occurs, which also rolls the transaction back. Both
         * branches of the device check run the same deletion and insertion steps, so a change to
         * one must be made in the other.
         */
        private boolean writeItemsToDatabase() {
            boolean result = true;
            if (Utilities.isSamsungModel()) {
                // Holding sBgLock keeps the launcher model from touching launcher.db while the
                // table is being replaced.
                synchronized (LauncherModel.sBgLock) {
                    SQLiteDatabase db = null;
                    ArrayList<Integer> widgetIds = null;
                    try {
                        db = context.openOrCreateDatabase(
                                context.getDatabasePath("launcher.db").toString(), Context.MODE_PRIVATE,
                                null);
                        widgetIds = queryWidgetIds(db);
                        db.beginTransaction();
                        try {
                            int nDeleteCount = 0;
                            // With a changed layout, every row is deleted except container -200
                            // rows and rows of itemType 100 or 101.
                            if (layoutChanged) {
                                nDeleteCount = db.delete("favorites", "container!=? and itemType!=? and itemType!=?",
                                                new String[] {String.valueOf(-200), String.valueOf(100), String.valueOf(101)});
                            } else {
                                // Without a layout change only container -100 rows are replaced;
                                // first, rows with a positive container and itemType 0 or 1 are
                                // gathered, keeping the last child _id seen per container.
                                Cursor c = db.query("favorites", new String[] { "_id",
                                                "container" }, "container>0 and (itemType=? or itemType=?)",
                                                new String[] {String.valueOf(0),
                                                String.valueOf(1) }, null,
                                                null, null);
                                if (c != null) {
                                    HashMap<String, String> toDelete = new HashMap<String, String>();
                                    while (c.moveToNext()) {
                                        toDelete.put(c.getString(1), c.getString(0));
                                    }
                                    c.close();
                                    for (Map.Entry<String, String> each : toDelete.entrySet()) {
                                        Cursor c2 = db.query("favorites",
                                                new String[] { "_id" },
                                                "_id=? and container=?",
                                                new String[] { each.getKey(),
                                                String.valueOf(-100) }, null,
                                                null, null);
                                        if (c2 != null) {
                                            // The child is deleted only when more than one row
                                            // matches that container id in container -100.
                                            if (c2.getCount() > 1) {
                                                db.delete("favorites", "_id=?",
                                                        new String[] { each.getValue() });
                                            }
                                            c2.close();
                                        }
                                    }
                                    toDelete.clear();
                                }
                                // Container -100 rows go, so rows in other negative containers
                                // such as -101 survive this path.
                                nDeleteCount = db.delete("favorites", "container=?", new String[]{String.valueOf(-100)});
                            }

                            if (nDeleteCount > 0) {
                                logDebug("db delete successful");
                            }
                            HashMap<Long, String> indexMapping = new HashMap<Long, String>();

                            // Items are inserted in list order; loadItems sorts by container
                            // ascending and fixDodolPages sorts the same way, so top-level items
                            // normally precede their children.
                            for (ContentValues itemValue : items) {
                                Object strContainer = itemValue.get("container");
                                if (strContainer != null) {
                                    long nContainer = Long.parseLong((String) strContainer);
                                    int nItemType = Integer.valueOf(itemValue.getAsString("itemType"));

                                    // Items outside container -100 are written only when itemType
                                    // is 2 or less; a 59 in container -101 is skipped here.
                                    if (nContainer == -100L
                                            || nItemType <= 2) {
                                        long nOldId = Long.parseLong((String) itemValue.get("_id"));
                                        itemValue.remove("_id");

                                        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
                                        // Every inserted row gets a fresh id from
                                        // LauncherDatabaseManager, so source ids never collide
                                        // with existing ones.
                                        long nNewId = LauncherDatabaseManager.getInstance().generateNewItemId();

                                        itemValue.put("_id", nNewId);

                                        // For a negative container the old-to-new id pair is
                                        // recorded; a child with a positive container is pointed
                                        // at its parent's new id, so old group 12 inserted as 345
                                        // turns child container 12 into 345.
                                        if (nContainer < 0) {
                                            indexMapping.put(nOldId, "" + nNewId);
                                        } else {
                                            String strContainerValue = indexMapping.get(nContainer);
                                            if (strContainerValue != null) {
                                                itemValue.put("container",
                                                        Long.valueOf(strContainerValue));
                                            } else {
                                                // A child whose parent was not inserted earlier in
                                                // this loop is skipped rather than written with a
                                                // dangling container.
                                                continue;
                                            }
                                        }

                                        db.insert("favorites", null, itemValue);
                                        logDebug(itemValue.toString());
                                    }
                                }
                            }

                            // Only reached when no statement threw, so a partial import is never
                            // committed.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    } catch (RuntimeException e) {
                        logDebug("Error in transaction");
                        logDebug(e.toString());
                        // Any RuntimeException from opening, deleting or inserting ends here; the
                        // transaction has already been rolled back by endTransaction.
                        result = false;
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
            } else {
                // Same steps as the branch above, without its unused application lookup.
                synchronized (LauncherModel.sBgLock) {
                    SQLiteDatabase db = null;
                    ArrayList<Integer> widgetIds = null;
                    try {
                        db = context.openOrCreateDatabase(
                                context.getDatabasePath("launcher.db").toString(), Context.MODE_PRIVATE,
                                null);
                        widgetIds = queryWidgetIds(db);
                        db.beginTransaction();
                        try {
                            int nDeleteCount = 0;
                            if (layoutChanged) {
                                nDeleteCount = db.delete("favorites", "container!=? and itemType!=? and itemType!=?",
                                                new String[] {String.valueOf(-200), String.valueOf(100), String.valueOf(101)});
                            } else {
                                Cursor c = db.query("favorites", new String[] { "_id",
                                                "container" }, "container>0 and (itemType=? or itemType=?)",
                                                new String[] {String.valueOf(0),
                                                String.valueOf(1) }, null,
                                                null, null);
                                if (c != null) {
                                    HashMap<String, String> toDelete = new HashMap<String, String>();
                                    while (c.moveToNext()) {
                                        toDelete.put(c.getString(1), c.getString(0));
                                    }
                                    c.close();
                                    for (Map.Entry<String, String> each : toDelete.entrySet()) {
                                        Cursor c2 = db.query("favorites",
                                                new String[] { "_id" },
                                                "_id=? and container=?",
                                                new String[] { each.getKey(),
                                                String.valueOf(-100) }, null,
                                                null, null);
                                        if (c2 != null) {
                                            if (c2.getCount() > 1) {
                                                db.delete("favorites", "_id=?",
                                                        new String[] { each.getValue() });
                                            }
                                            c2.close();
                                        }
                                    }
                                    toDelete.clear();
                                }
                                nDeleteCount = db.delete("favorites", "container=?", new String[]{String.valueOf(-100)});
                            }

                            if (nDeleteCount > 0) {
                                logDebug("db delete successful");
                            }
                            HashMap<Long, String> indexMapping = new HashMap<Long, String>();

                            for (ContentValues itemValue : items) {
                                Object strContainer = itemValue.get("container");
                                if (strContainer != null) {
                                    long nContainer = Long.parseLong((String) strContainer);
                                    int nItemType = Integer.valueOf(itemValue.getAsString("itemType"));

                                    if (nContainer == -100L
                                            || nItemType <= 2) {
                                        long nOldId = Long.parseLong((String) itemValue.get("_id"));
                                        itemValue.remove("_id");

                                        long nNewId = LauncherDatabaseManager.getInstance().generateNewItemId();

                                        itemValue.put("_id", nNewId);

                                        if (nContainer < 0) {
                                            indexMapping.put(nOldId, "" + nNewId);
                                        } else {
                                            String strContainerValue = indexMapping.get(nContainer);
                                            if (strContainerValue != null) {
                                                itemValue.put("container",
                                                        Long.valueOf(strContainerValue));
                                            } else {
                                                continue;
                                            }
                                        }

                                        db.insert("favorites", null, itemValue);
                                        logDebug(itemValue.toString());
                                    }
                                }
                            }

                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    } catch (RuntimeException e) {
                        logDebug("Error in transaction");
                        logDebug(e.toString());
                        result = false;
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Sizes the workspace grid to fit imported container -100 items and removes items that
         * still fall outside it. The required count is the highest cell plus one, raised to
         * LauncherModel's minimum, capped at its maximum, and never below the current count.
         * Suppose a minimum of 4 and a maximum of 5: an item at cellX 5 asks for 6 columns, gets
         * 5, and is then removed because 5 <= 5.
         */
        private void fixCellCounts() {
            int maxCellX = -1;
            int maxCellY = -1;
            for (ContentValues itemValue : items) {
                if (itemValue.get("container").equals("-100")) {
                    Integer cellX = itemValue.getAsInteger("cellX");
                    Integer cellY = itemValue.getAsInteger("cellY");
                    if (cellX == null || cellY == null)
                        continue;
                    maxCellX = Math.max(cellX, maxCellX);
                    maxCellY = Math.max(cellY, maxCellY);
                }
            }
            // maxCellX of -1 (no positioned items) yields 0 from maxCellX + 1, so the minimum
            // wins.
            int minCellX = LauncherModel.getMinAxisCellCount();
            minCellX = Math.min(
                    Math.max(minCellX, maxCellX + 1),
                    LauncherModel.getMaxAxisCellCount());
            int minCellY = LauncherModel.getMinAxisCellCount();
            minCellY = Math.min(
                    Math.max(minCellY, maxCellY + 1),
                    LauncherModel.getMaxAxisCellCount());

            // Never shrinks below the current grid size from LauncherModel.
            int cellCountX = Math.max(LauncherModel.getCellCountX(), minCellX);
            int cellCountY = Math.max(LauncherModel.getCellCountY(), minCellY);

            // Stored asynchronously, so the preference changes when the helper job runs, not
            // before this method returns.
            saveIntPreferenceAsync("workspace.cellcount_x", cellCountX);
            saveIntPreferenceAsync("workspace.cellcount_y", cellCountY);

            // removing ones that are out of range.
            ArrayList<ContentValues> toRemove = new ArrayList<ContentValues>();
            // Items lacking cellX or cellY are kept; only positioned items beyond the grid are
            // dropped.
            for (ContentValues itemValue : items) {
                if (itemValue.get("container").equals("-100")) {
                    Integer cellX = itemValue.getAsInteger("cellX");
                    Integer cellY = itemValue.getAsInteger("cellY");
                    if (cellX == null || cellY == null)
                        continue;
                    if (cellCountX <= cellX || cellCountY <= cellY) {
                        toRemove.add(itemValue);
                    }
                }
            }

            for (ContentValues itemValue : toRemove) {
                items.remove(itemValue);
            }
        }

        /**
         * A type-1 item whose intent has the LAUNCHER category is turned into type 0; unparsable
         * intents leave the type unchanged.
         */
        private void fixItemTypes() {
            for (ContentValues itemValue : items) {
                if (itemValue.get("itemType").equals("1")) {
                    String strIntent = (String) itemValue.get("intent");
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(strIntent, 0);
                        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                            itemValue.put("itemType", 0);
                        }
                    } catch (URISyntaxException e) {
                    }
                }
            }

        }

        /**
         * Compacts container -100 screens so none is left empty, stores the screen count capped at
         * 9, and grows or shrinks the WorkspaceScreen table to that count. Walking empty screens
         * from the highest down shifts later items down one each time: items on screens 0 and 3
         * give [T,F,F,T]; screen 2 empty moves 3 to 2, screen 1 empty moves 2 to 1, leaving
         * screens 0 and 1 and a count of 2.
         */
        private void fixScreenCount() {

            int maxScreen = -1;
            for (ContentValues itemValue : items) {
                if (itemValue.get("container").equals("-100")) {
                    if (itemValue.get("screen") != null) {
                        Integer scr = itemValue.getAsInteger("screen");
                        if (scr != null) {
                            maxScreen = Math.max(scr, maxScreen);
                        }
                    }
                }
            }

            // One flag per screen index from 0 to the highest used; negative or missing screens
            // are ignored.
            ArrayList<Boolean> hasItems = new ArrayList<Boolean>();
            for (int i = 0; i < maxScreen + 1; i++) {
                hasItems.add(false);
            }
            for (ContentValues itemValue : items) {
                if (itemValue.get("container").equals("-100")) {
                    if (itemValue.get("screen") != null) {
                        Integer scr = itemValue.getAsInteger("screen");
                        if (scr != null && scr >= 0 && scr < hasItems.size()) {
                            hasItems.set(scr, true);
                        }
                    }
                }
            }
            // Going downwards means each shift only touches items above an empty screen already
            // known to be empty, so one pass suffices.
            for (int i = hasItems.size() - 1; i >= 0; i--) {
                if (!hasItems.get(i)) {
                    for (ContentValues itemValue : items) {
                        if (itemValue.get("container").equals("-100")) {
                            if (itemValue.get("screen") != null) {
                                int scr = itemValue.getAsInteger("screen");
                                if (i < scr) {
                                    itemValue.put("screen", --scr);
                                }
                            }
                        }
                    }
                    maxScreen--;
                }
            }

            // At least one screen is kept even when no item sits in container -100.
            int screenCount = Math.max(maxScreen + 1, 1);
            if (screenCount > 9) {
                screenCount = 9;
            }

            saveIntPreferenceAsync("workspace.screencount", screenCount);


            ContentResolver cr = context.getContentResolver();

            // The highest id and highest rank become the starting points for new rows, so inserted
            // screens follow the existing ones.
            Cursor screenCursor = cr.query(WorkspaceScreen.CONTENT_URI, new String[]{WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName()}, null, null, WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName() + " DESC LIMIT 1");
            screenCursor.moveToFirst();
            long maxId = screenCursor.getInt(screenCursor.getColumnIndex(WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName()));
            screenCursor.close();

            screenCursor = cr.query(WorkspaceScreen.CONTENT_URI, new String[]{WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName()}, null, null, WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName() + " DESC LIMIT 1");
            screenCursor.moveToFirst();
            long maxRank = screenCursor.getInt(screenCursor.getColumnIndex(WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName()));
            screenCursor.close();

            screenCursor = cr.query(WorkspaceScreen.CONTENT_URI, new String[]{WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName()}, null, null, null);
            screenCursor.moveToFirst();
            // Positive means screens to add, negative means screens to delete, zero leaves the
            // table as is.
            int screenSize = screenCount - screenCursor.getCount();
            screenCursor.close();

            if (screenSize < 0) {
                // The LIMIT clause is appended to the sort order, selecting the |screenSize| rows
                // with the highest ids for deletion.
                screenCursor = cr.query(WorkspaceScreen.CONTENT_URI, new String[]{WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName()}, null, null, WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName() + " DESC LIMIT " + (screenSize * -1));

                final int idIdx = screenCursor.getColumnIndex(WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName());
                String[] _ids = new String[screenCursor.getCount()];

                int idx = 0;
                while (screenCursor.moveToNext()) {
                    _ids[idx++] = String.valueOf(screenCursor.getInt(idIdx));
                }
                screenCursor.close();

                String selection = WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName() + "=?";
                idx = 0;
                while (screenSize < 0) {
                    cr.delete(WorkspaceScreen.CONTENT_URI, selection, new String[]{_ids[idx]});
                    screenSize++;
                    idx++;
                }
            } else {
                // One ContentValues is reused; each iteration overwrites all three columns before
                // inserting.
                ContentValues values = new ContentValues();
                for (int i = 0; i < screenSize; i++) {
                    values.put(WorkspaceScreen.WorkspaceScreenColumn.ID.getFieldName(), ++maxId);
                    values.put(WorkspaceScreen.WorkspaceScreenColumn.SCREEN_RANK.getFieldName(), ++maxRank);
                    values.put(WorkspaceScreen.WorkspaceScreenColumn.MODIFIED.getFieldName(), System.currentTimeMillis());
                    cr.insert(WorkspaceScreen.CONTENT_URI, values);
                }
            }

            // Middle screen by integer division: 3 screens give 1, 2 screens give 1, 1 screen
            // gives 0.
            saveIntPreferenceAsync("workspace.screen_default", screenCount / 2);

        }

        /**
         * Only when the layout changed: compacts hotseat pages (container -101) with the same
         * downward shift as fixScreenCount and stores their count, with no upper cap.
         */
        private void fixHotseatCount() {
            if(layoutChanged) {
            int maxHotseat = -1;
            for (ContentValues itemValue : items) {
                if (itemValue.get("container").equals("-101")) {
                    if (itemValue.get("screen") != null) {
                        Integer scr = itemValue.getAsInteger("screen");
                        if (scr != null) {
                            maxHotseat = Math.max(scr, maxHotseat);
                        }
                    }
                }
            }

            ArrayList<Boolean> hasItems = new ArrayList<Boolean>();
            for (int i = 0; i < maxHotseat + 1; i++) {
                hasItems.add(false);
            }
            for (ContentValues itemValue : items) {
                if (itemValue.get("container").equals("-101")) {
                    if (itemValue.get("screen") != null) {
                        Integer scr = itemValue.getAsInteger("screen");
                        if (scr != null && scr >= 0 && scr < hasItems.size()) {
                            hasItems.set(scr, true);
                        }
                    }
                }
            }
            for (int i = hasItems.size() - 1; i >= 0; i--) {
                if (!hasItems.get(i)) {
                    for (ContentValues itemValue : items) {
                        if (itemValue.get("container").equals("-101")) {
                            if (itemValue.get("screen") != null) {
                                Integer scr = itemValue.getAsInteger("screen");
                                if (scr != null
                                        && i < scr) {
                                    itemValue.put("screen", scr - 1);
                                }
                            }
                        }
                    }
                    maxHotseat--;
                }
            }

            // Never stored below 1, even with no hotseat items.
            int hotseatCount = Math.max(maxHotseat + 1, 1);
            saveIntPreferenceAsync("hotseat.screencount", hotseatCount);
            }
        }

        /**
         * Adds a show-all-apps shortcut to the default hotseat page, shifting neighbours to free
         * its slot. The target slot is the number of items on hotseat page 0, capped at 4; the
         * search visits slots outward from it, alternating sides, over five tracked cells. If no
         * cell is free within cellCountX in-range probes, nothing is added.
         */
        private void addShowAllAppsShortcut() {
            int cellCountX = context.getResources().getInteger(R.integer.hotseat_cell_count);
            SharedPreferences sp = Settings2.getSettingPreferences(context);
            int hotseatCount = sp.getInt("hotseat.screencount", 1);

            // Picks the middle hotseat page, preferring the lower one for an even count: 4 pages
            // give 1, 3 give 1, 1 gives 0.
            int defaultScreen;
            if (hotseatCount % 2 == 0) {
                defaultScreen = hotseatCount / 2 - 1;

            } else {
                defaultScreen = hotseatCount / 2;
            }

            ArrayList<Boolean> hasItems = new ArrayList<Boolean>();
            for (int i = 0; i < 5; i++) {
                hasItems.add(false);
            }
            // Counts hotseat items on page 0, not on the default page, and uses that count as the
            // target cellX.
            int allapp_cellX = 0;

            for (ContentValues itemValue : items) {
                Integer container = itemValue.getAsInteger("container");
                Integer scr = itemValue.getAsInteger("screen");
                Integer cellX = itemValue.getAsInteger("cellX");

                if (container.equals(-101)
                        && scr.equals(0)) {
                    allapp_cellX++;
                }

                if (container.equals(-101)
                        && scr.equals(defaultScreen)) {
                    if (cellX >= 0 && cellX < hasItems.size()) {
                        hasItems.set(cellX, true);
                    }

                }

            }

            // Cap at the fifth cell, the last index hasItems tracks.
            if (allapp_cellX >= 4) {
                allapp_cellX = 4;
            }

            // search outwards from allapp_cellX, alternating sides, for an empty cell
            int gap = 0;
            int sign = 1;
            int emptyPos;
            int count = 0;
            int step = 0;
            // From target 2 the probe order is 2, 1, 3, 0, 4: gap grows on even steps while sign
            // flips every step. Out-of-range positions are skipped without counting.
            while (true) {
                if (count >= cellCountX) {
                    emptyPos = -1;
                    break;
                }
                emptyPos = allapp_cellX + sign * gap;
                if (step % 2 == 0) {
                    gap++;
                }
                sign = sign * -1;
                if (emptyPos >= 0 && hasItems.size() > emptyPos) {
                    count++;

                    if (!hasItems.get(emptyPos)) {
                        break;
                    }
                }
                step++;
            }

            // If the free cell is left of the target, items from it up to the target slide left by
            // one; if right, items from the target up to it slide right, freeing the target.
            // Target 2 with only cell 0 free moves cellX 1 and 2 to 0 and 1.
            if (emptyPos != -1) {
                for (ContentValues itemValue : items) {
                    Integer container = itemValue.getAsInteger("container");
                    Integer scr = itemValue.getAsInteger("screen");
                    Integer cellX = itemValue.getAsInteger("cellX");

                    if (container.equals(-101)
                            && scr.equals(defaultScreen)) {
                        if (emptyPos < allapp_cellX) {
                            if (emptyPos <= cellX - 1 && cellX <= allapp_cellX) {
                                itemValue.put("cellX", cellX - 1);
                            }
                        } else if (allapp_cellX < emptyPos) {
                            if (allapp_cellX <= cellX && cellX + 1 <= emptyPos) {
                                itemValue.put("cellX", cellX + 1);
                            }
                        }
                    }
                }

                // The new item is type 1 with a fixed intent, title and icon resource from this
                // app, placed at the target cell of the default page.
                Resources res = context.getResources();
                ContentValues showAllAppsValues = new ContentValues();
                showAllAppsValues.put(FavoritesColumn.CONTAINER.getFieldName(), "" + -101);
                showAllAppsValues.put(FavoritesColumn.SCREEN.getFieldName(), defaultScreen);
                showAllAppsValues.put(FavoritesColumn.CELLX.getFieldName(), allapp_cellX);
                showAllAppsValues.put(FavoritesColumn.CELLY.getFieldName(), 0);

                Intent shortcutIntent;
                String uri = "#Intent;action=com.cysanix.launcher.shortcut.action.SHOW_ALLAPPS;category=com.cysanix.launcher.shortcut.category.PLANET;end";
                try {
                    shortcutIntent = Intent.parseUri(uri, 0);
                } catch (URISyntaxException e) {
                    LauncherLog.w("LauncherBackupManager", "Shortcut has malformed uri: " + uri);
                    return;
                }

                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                showAllAppsValues.put(FavoritesColumn.INTENT.getFieldName(), shortcutIntent.toUri(0));

                showAllAppsValues.put(FavoritesColumn.TITLE.getFieldName(), res.getString(R.string.show_allapps));
                showAllAppsValues.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 1);
                showAllAppsValues.put(FavoritesColumn.SPANX.getFieldName(), 1);
                showAllAppsValues.put(FavoritesColumn.SPANY.getFieldName(), 1);

                showAllAppsValues.put(FavoritesColumn.ICON_TYPE.getFieldName(), 0);
                showAllAppsValues.put(FavoritesColumn.ICON_PACKAGE.getFieldName(), context.getPackageName());
                showAllAppsValues.put(
                        FavoritesColumn.ICON_RESOURCE.getFieldName(),
                        res.getResourceName(R.drawable.home_home2apps_button));

                // Placeholder id "-1"; writeItemsToDatabase replaces it with a generated id.
                showAllAppsValues.put(FavoritesColumn.ID.getFieldName(), "" + -1L);

                // add showallapps with fixed location
                items.add(showAllAppsValues);

            }

        }

        /**
         * Turns string itemType "4" into 59; an Integer 4 would not match the string comparison.
         */
        private void fixButtonItemType() {
            for (ContentValues contentValues : items) {

                if (contentValues.get("itemType") != null
                        && contentValues.get("itemType").equals("4")) {
                    contentValues.put("itemType", 59);
                }
            }
        }

        /**
         * When the default hotseat page holds nothing except at the target slot, fills each of the
         * other four cells from default_workspace. The page and target slot are computed as in
         * addShowAllAppsShortcut; a cell is added only if some XML favorite declares container
         * -101, screen 1 and that cellX with cellY 0.
         */
        private void ensureDefaultHotseatItems() {
            SharedPreferences sp = Settings2.getSettingPreferences(context);
            int hotseatCount = sp.getInt("hotseat.screencount", 1);

            int defaultScreen;
            if (hotseatCount % 2 == 0) {
                defaultScreen = hotseatCount / 2 - 1;

            } else {
                defaultScreen = hotseatCount / 2;
            }

            ArrayList<Boolean> hasItems = new ArrayList<Boolean>();
            for (int i = 0; i < 5; i++) {
                hasItems.add(false);
            }
            int allapp_cellX = 0;

            for (ContentValues contentValue : items) {
                Integer container = contentValue.getAsInteger("container");
                Integer scr = contentValue.getAsInteger("screen");
                Integer cellX = contentValue.getAsInteger("cellX");

                if (container.equals(-101)
                        && scr.equals(0)) {
                    allapp_cellX++;
                }

                if (container.equals(-101)
                        && scr.equals(defaultScreen)) {
                    if (cellX >= 0 && cellX < hasItems.size()) {
                        hasItems.set(cellX, true);
                    }

                }

            }

            if (allapp_cellX >= 4) {
                allapp_cellX = 4;
            }

            // Any occupied cell besides the target slot means the imported hotseat is kept as it
            // is.
            boolean needFilling = false;
            for (int i = 0; i < 5; i++) {
                if (i != allapp_cellX && hasItems.get(i)) {
                    needFilling = true;
                }
            }
            if (needFilling == false) {
                for (int i = 0; i < 5; i++) {
                    if (i != allapp_cellX) {
                        ContentValues initialValues = new ContentValues();
                        initialValues.put(FavoritesColumn.CONTAINER.getFieldName(), "" + -101);
                        initialValues.put(FavoritesColumn.SCREEN.getFieldName(), defaultScreen);
                        initialValues.put(FavoritesColumn.CELLX.getFieldName(), i);
                        initialValues.put(FavoritesColumn.CELLY.getFieldName(), 0);
                        // XML entries are matched against screen 1, while the item itself is
                        // stored on the computed default page.
                        int result = addDefaultWorkspaceItems(R.xml.default_workspace, initialValues, -101,
                                1, i, 0);
                        if (result > 0) {
                            items.add(initialValues);
                        }

                    }
                }

            }

        }

        /**
         * Parses the favorites XML and offers every "favorite" element to addFavoriteFromXml with
         * the same item, returning how many matched. A parse error is logged and the count so far
         * is returned; several matching entries write into the one item, the last one winning.
         */
        private int addDefaultWorkspaceItems(int resId, ContentValues item, int defaultContainter, int defaultScreen, int defaultCellX, int defaultCellY) {
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager packageManager = context.getPackageManager();
            int nSuccess = 0;

            try {
                XmlResourceParser parser = context.getResources().getXml(resId);
                AttributeSet attrs = Xml.asAttributeSet(parser);

                Utilities.beginDocument(parser, "favorites");

                final int depth = parser.getDepth();

                int type;
                // Stops at the end tag closing the favorites element, or at end of document.
                while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                        && type != XmlPullParser.END_DOCUMENT) {

                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }

                    boolean added = false;
                    final String name = parser.getName();

                    // Attributes are read for every start tag and recycled at the end of the
                    // iteration.
                    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Favorite);

                    if ("favorite".equals(name)) {
                        added = addFavoriteFromXml(item, a, packageManager, mainIntent, defaultContainter, defaultScreen, defaultCellX, defaultCellY);
                    }

                    if (added) {
                        nSuccess++;
                    }
                    a.recycle();
                }
            } catch (XmlPullParserException e) {
                LauncherLog.w("LauncherBackupManager", "Got exception parsing favorites.", e);
            } catch (IOException e) {
                LauncherLog.w("LauncherBackupManager", "Got exception parsing favorites.", e);
            } catch (RuntimeException e) {
                LauncherLog.w("LauncherBackupManager", "Got exception parsing favorites.", e);
            }

            // The resolver is rebuilt on the next call, so state does not carry between cells.
            if (favoriteResolver != null) {
                favoriteResolver.clear();
                favoriteResolver = null;
            }

            return nSuccess;
        }

        /**
         * Fills values from one XML favorite if its container, screen, x and y equal the requested
         * ones (missing attributes default to -1). Package and class come from the resolver tag or
         * from attributes; an existing activity gives a type-0 launcher intent, and an unknown one
         * with a download-proxy tag gives a type-1 proxy shortcut. Returns true when a proxy tag
         * or both names are present.
         */
        private boolean addFavoriteFromXml(ContentValues values, TypedArray a, PackageManager packageManager, Intent shortcutIntent, int defaultContainer, int defaultScreen, int defaultCellX, int defaultCellY) {
            final String resolverTag = a.getString(R.styleable.Favorite_resolver);
            final String downloadProxyTag = a.getString(R.styleable.Favorite_downloadProxy);
            int container = a.getInt(R.styleable.Favorite_container, -1);
            int screen = a.getInt(R.styleable.Favorite_screen, -1);
            int cellX = a.getInt(R.styleable.Favorite_x, -1);
            int cellY = a.getInt(R.styleable.Favorite_y, -1);

            // Exact position match is the only filter; a favorite for another cell returns false
            // before any lookup.
            if (container != defaultContainer || screen != defaultScreen
                    || cellX != defaultCellX || cellY != defaultCellY) {
                return false;
            }

            String packageName = null;
            String className = null;

            // A resolver tag takes precedence over explicit packageName and className attributes.
            if (resolverTag != null) {
                if (favoriteResolver == null) {
                    favoriteResolver = new FavoriteResolver(context, R.xml.favorite_resolvers);
                }

                FavoriteResolver.ResolvedTarget target = favoriteResolver.resolve(resolverTag, context,
                        packageManager);
                if (target != null) {
                    packageName = target.packageName;
                    className = target.className;
                } else {
                    LauncherLog.w("LauncherBackupManager", "Favorite resolver failed. resolverTag:" + resolverTag);
                }
            } else {
                packageName = a.getString(R.styleable.Favorite_packageName);
                className = a.getString(R.styleable.Favorite_className);
            }

            if (downloadProxyTag != null || (packageName != null && className != null)) {
                try {
                    Intent intent = null;

                    // Jumps to the NameNotFoundException handler, where the proxy shortcut is
                    // built.
                    if (downloadProxyTag != null && (packageName == null || className == null)) {
                        /*
                         * A download proxy shortcut has no package or class name,
                         * so it is handled in the NameNotFoundException branch.
                         */
                        throw new PackageManager.NameNotFoundException();
                    }

                    ComponentName cn;
                    ActivityInfo info;
                    try {
                        cn = new ComponentName(packageName, className);
                        info = packageManager.getActivityInfo(cn, 0);
                    } catch (PackageManager.NameNotFoundException nnfe) {
                        // Retries with the canonical name for a renamed package; a second failure
                        // reaches the outer handler.
                        String[] packages = packageManager.currentToCanonicalPackageNames(new String[] { packageName });
                        cn = new ComponentName(packages[0], className);
                        info = packageManager.getActivityInfo(cn, 0);
                    }

                    // shortcutIntent is the shared MAIN/LAUNCHER intent from
                    // addDefaultWorkspaceItems; it is serialised at once, so later calls
                    // overwriting its component do not affect this row.
                    intent = shortcutIntent;
                    intent.setComponent(cn);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
                    values.put(FavoritesColumn.TITLE.getFieldName(), info.loadLabel(packageManager).toString());
                    values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 0);
                    values.put(FavoritesColumn.SPANX.getFieldName(), 1);
                    values.put(FavoritesColumn.SPANY.getFieldName(), 1);
                    values.put(FavoritesColumn.ID.getFieldName(), "-1");

                } catch (PackageManager.NameNotFoundException e) {
                    // An iconResId of 0 from the proxy config leaves values unfilled and only
                    // logs.
                    if (downloadProxyTag != null) {
                        // try getting icon info from download proxy config file
                        if (downloadProxy == null) {
                            downloadProxy = new DownloadProxyConfig(context, R.xml.download_proxy_favorite);
                        }

                        String title = downloadProxy.getProxyLabel(downloadProxyTag);
                        int iconResId = downloadProxy.getProxyIconId(downloadProxyTag);

                        if (iconResId == 0) {
                            LauncherLog.w("LauncherBackupManager", "Invalid download proxy shortcut info :" + downloadProxyTag, e);
                        } else {
                            Intent intent = new Intent("com.cysanix.launcher.intent.action.FIRE_DOWNLOAD_PROXY_SHORTCUT");
                            intent.setPackage(context.getPackageName());
                            intent.setClass(context, Launcher.class);
                            intent.putExtra("proxyTag", downloadProxyTag);

                            values.put(FavoritesColumn.INTENT.getFieldName(), intent.toUri(0));
                            values.put(FavoritesColumn.TITLE.getFieldName(), title);
                            values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), 1);
                            values.put(FavoritesColumn.SPANX.getFieldName(), 1);
                            values.put(FavoritesColumn.SPANY.getFieldName(), 1);
                            values.put(
                                    FavoritesColumn.ICON_TYPE.getFieldName(), 0);
                            values.put(
                                    FavoritesColumn.ICON_PACKAGE.getFieldName(), context.getPackageName());
                            values.put(FavoritesColumn.ICON_RESOURCE.getFieldName(),
                                    context.getResources().getResourceName(iconResId));
                            values.put(FavoritesColumn.ID.getFieldName(), "-1");
                        }
                    } else {
                        LauncherLog.w("LauncherBackupManager", "Unable to add favorite: " +
                                packageName + "/" + className, e);
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Drops type-0 items in containers -100 and -101 whose intent names a package with no
         * LAUNCHER activity installed; intents that fail to parse are kept.
         */
        private void removeUnresolvableItems() {
            ArrayList<ContentValues> toRemove = new ArrayList<ContentValues>();
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);

            for (ContentValues item : items) {
                String strIntent = item.getAsString("intent");
                int nItemType = item.getAsInteger("itemType");
                int container = item.getAsInteger("container");
                // Items in groups or other containers are not checked.
                if (strIntent != null && (container == -100 || container == -101)) {
                    if (nItemType == 0) {
                        try {
                            Intent in = Intent.parseUri(strIntent, 0);
                            ComponentName cn = in.getComponent();
                            String name = cn.getPackageName();

                            if (!hasPackage(list, name)) {
                                toRemove.add(item);
                            }
                        } catch (URISyntaxException e) {
                        }
                    }

                }
            }

            for (ContentValues item : toRemove) {
                items.remove(item);
            }
        }

        /**
         * Linear scan; true when any resolved activity belongs to compareName.
         */
        private boolean hasPackage(List<ResolveInfo> list, String compareName) {
            boolean result = false;
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo info = list.get(i);
                if (info.activityInfo.packageName.equals(compareName)) {
                    result = true;
                    break;
                }
            }

            return result;
        }

        /**
         * Drops items whose intent component points at the source launcher's own package or any
         * package containing that name, so shortcuts into the old launcher are not imported.
         */
        private void removeOwnLauncherItems() {
            String compareName = launcherInfo.packageName;
            ArrayList<ContentValues> toRemove = new ArrayList<ContentValues>();
            for (ContentValues item : items) {
                if (item == null) {
                    continue;
                }

                String strIntent = item.getAsString("intent");
                if (strIntent != null) {
                    try {
                        Intent in = Intent.parseUri(strIntent, 0);

                        if (in != null) {
                            ComponentName cn = in.getComponent();

                            // The contains test also catches longer names: source
                            // "org.adw.launcher" removes "org.adw.launcher.theme" items as well.
                            if (cn != null && cn.getPackageName() != null && compareName.equals(cn.getPackageName())) {
                                toRemove.add(item);
                            } else if (cn != null && cn.getPackageName() != null && cn.getPackageName().contains(compareName)) {
                                toRemove.add(item);
                            }
                        }

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (ContentValues item : toRemove) {
                items.remove(item);
            }
        }

        /**
         * Dissolves groups (itemType 2) with fewer than two children: the group is removed and its
         * child takes the group's container, cell and screen. Group 40 in -100 at screen 1, cell
         * (2,3) with one child moves that child to -100, screen 1, (2,3); an empty group simply
         * disappears.
         */
        private void groupChildItems() {
            ArrayList<ContentValues> toRemove = new ArrayList<ContentValues>();
            for(ContentValues item : items) {
                if(item.getAsLong("itemType") == 2L) {
                    long container = item.getAsLong("_id");

                    ArrayList<ContentValues> tempChilds = new ArrayList<ContentValues>();
                    int childCount = 0;
                    for(ContentValues in : items) {
                        if(container == in.getAsLong("container")) {
                            childCount = childCount + 1;
                            tempChilds.add(in);
                        }
                    }
                    // Children are matched by container equal to the group's _id; every item needs
                    // itemType and container here, as both are unboxed.
                    if(childCount < 2) {

                        toRemove.add(item);
                        int cellX = item.getAsInteger("cellX");
                        int cellY = item.getAsInteger("cellY");
                        int screen = item.getAsInteger("screen");
                        int childContainer = item.getAsInteger("container");

                        for(ContentValues unpackedChild : tempChilds) {
                            unpackedChild.put("container", "" + childContainer);
                            unpackedChild.put("cellX", cellX);
                            unpackedChild.put("cellY", cellY);
                            unpackedChild.put("screen", screen);
                        }
                    }
                }
            }
            for(ContentValues removeItem : toRemove) {
                items.remove(removeItem);
            }
        }

        /**
         * Per-source-package fixes that map containers, screens and item types into the form the
         * later passes expect, setting layoutChanged when the hotseat is rebuilt. Afterwards every
         * item whose itemType is not 0, 1, 2 or 4 is removed, whatever the source.
         */
        private void applyLauncherSpecificFixes() {
            int cellCountX = context.getResources().getInteger(R.integer.hotseat_cell_count);

            ArrayList<ContentValues> toRemove = new ArrayList<ContentValues>();
            String packageName = this.launcherInfo.packageName;

            toRemove.clear();

            // Items in container -100 on screen "-1" are discarded.
            if (packageName.equals("com.sec.android.app.twlauncher")) {
                for (ContentValues contentValues : items) {
                    if (contentValues.get("container").equals("-100")
                            && contentValues.get("screen").equals("-1")) {
                        toRemove.add(contentValues);
                    }
                }
            } else if (packageName.equals("org.adw.launcher")
                    || packageName.equals("org.adwfreak.launcher")) {
                // Slot order 0..4 follows the container checks below; for each of the five special
                // containers only the last item met is queued for removal.
                final int nScreenCount = 5;
                ContentValues[] itemsDoubleScreen = new ContentValues[nScreenCount];
                for (int i = 0; i < itemsDoubleScreen.length; i++) {
                    itemsDoubleScreen[i] = null;
                }
                for (ContentValues contentValues : items) {
                    if (contentValues.get("container").equals("-300")) {
                        itemsDoubleScreen[0] = contentValues;
                    } else if (contentValues.get("container").equals("-500")) {
                        itemsDoubleScreen[1] = contentValues;
                    } else if (contentValues.get("container").equals("-700")) {
                        itemsDoubleScreen[2] = contentValues;
                    } else if (contentValues.get("container").equals("-600")) {
                        itemsDoubleScreen[3] = contentValues;
                    } else if (contentValues.get("container").equals("-400")) {
                        itemsDoubleScreen[4] = contentValues;
                    }
                }

                for (int nIndex = 0; nIndex < nScreenCount; nIndex++) {
                    ContentValues contentValues = itemsDoubleScreen[nIndex];
                    if (contentValues == null) {
                        continue;
                    }
                    toRemove.add(contentValues);
                }
            } else if (packageName.equals("com.android.launcher")) {
                // Every container -101 item goes to hotseat page 1.
                for (ContentValues contentValues : items) {
                    if (contentValues.get("container").equals("-101")) {
                        contentValues.put("container", "-101");
                        contentValues.put("screen", "1");
                    }
                }
                layoutChanged = true;
            } else if (packageName.equals("com.prinedex.launcher")) {
                // Type "5" becomes a one-row group; a negative screen -n becomes hotseat page n-1,
                // so -1 gives page 0 and -3 gives page 2.
                for (ContentValues contentValues : items) {
                    if (contentValues.get("itemType").equals("5")) {
                        contentValues.put("itemType", 2);
                        contentValues.put("spanY", "1");
                    }
                    int scr = Integer.valueOf(contentValues.get("screen").toString());
                    if (scr < 0) {
                        int cellX = Integer.valueOf(contentValues.get("cellX").toString());

                        contentValues.put("container", "-101");
                        contentValues.put("screen", "" + ((Math.abs(scr) - 1)));
                        contentValues.put("cellX", cellX);

                        layoutChanged = true;
                    }

                }
            } else if (packageName.equals("net.sskin.butterfly.launcher")) {
                // Items on negative screens are discarded.
                for (ContentValues contentValues : items) {
                    int scr = Integer.valueOf(contentValues.get("screen").toString());
                    if (scr < 0) {
                        toRemove.add(contentValues);
                    }

                }
            } else if (packageName.equals("com.sec.android.app.launcher")) { // SAMSUNG S6
                // For the page-settings provider: screen comes from the page order found by
                // containerId; container "1" becomes hotseat page 0; container "3" gets screen
                // cellX + cellY*3 (cellX 2, cellY 1 gives 5) and takes containerId as its
                // container; container "0" becomes -100.
                if(this.launcherInfo.providerName != null && this.launcherInfo.providerName.equals("com.sec.android.app.launcher.providers.LauncherProvider")) {
                    for(ContentValues contentValue : items) {
                        if(contentValue.getAsInteger("containerId") != null) {
                            for(int index=0; index<pageItems.size(); index++) {
                                if(pageItems.get(index).getAsInteger("id").equals(contentValue.getAsInteger("containerId"))) {
                                    contentValue.put("screen", "" + Integer.toString(pageItems.get(index).getAsInteger("order")));
                                }
                            }

                            // The screens set here overwrite the page-order screen for containers
                            // "1" and "3"; the container itself is remapped afterwards, so these
                            // tests still see the source values.
                            if(contentValue.get("container").equals("1")) {
                                contentValue.put("screen", "" + Integer.toString(0));
                            } else if(contentValue.get("container").equals("3")) {
                                contentValue.put("screen", "" + Integer.toString(contentValue.getAsInteger("cellX") + contentValue.getAsInteger("cellY") * 3));
                            }

                            if(contentValue.get("container").equals("0")) {
                                contentValue.put("container", "-100");
                            } else if(contentValue.get("container").equals("1")) {
                                contentValue.put("container", "-101");
                                layoutChanged = true;
                            } else if(contentValue.get("container").equals("3")) {
                                contentValue.put("container", "" + contentValue.getAsString("containerId"));
                            }

                            contentValue.remove("containerId");
                        }
                    }

                    // Source item types are shifted down by one (1 to 0, 2 to 1, 3 to 2, 5 to 4);
                    // the else-if chain changes each item at most once.
                    for(ContentValues contentValue : items){
                        if(contentValue.get("itemType").equals("1")) {
                            contentValue.put("itemType", "" + Integer.toString(0));
                        } else if(contentValue.get("itemType").equals("2")) {
                            contentValue.put("itemType", "" + Integer.toString(1));
                        } else if(contentValue.get("itemType").equals("3")) {
                            contentValue.put("itemType", "" + Integer.toString(2));
                        } else if(contentValue.get("itemType").equals("5")) {
                            contentValue.put("itemType", "" + Integer.toString(4));
                        }
                    }
                } else {
                    // Without that provider, items outside container -100 and any non-negative
                    // container are moved to hotseat page 0 with cellX equal to their old screen;
                    // items lacking a screen are left alone.
                    for (ContentValues contentValues : items) {
                        Object container = contentValues.get("container");
                        boolean isExisted = container != null
                                && (Integer.valueOf(container.toString()) >= 0 || container.equals("-100"));

                        if (isExisted || contentValues.get("screen") == null) {
                            continue;
                        }

                        int screen = contentValues.getAsInteger("screen");

                        // put in hotseat with cellX equal to screen
                        contentValues.put("container", "-101");
                        contentValues.put("screen", 0);
                        contentValues.put("cellX", screen);
                        contentValues.put("cellY", 0);

                        layoutChanged = true;
                    }
                }
            } else if (packageName.equals("com.fede.launcher")) {

                // Type-1 items with iconType 0 and no icon package are treated as app launchers
                // (type 0).
                for (ContentValues contentValues : items) {
                    if (contentValues.getAsInteger("itemType").intValue() == 1) {
                        Object iconType = contentValues.get("iconType");
                        Object iconPackage = contentValues.get("iconPackage");
                        if (iconType != null) {
                            if (Integer.valueOf(iconType.toString()) == 0) {
                                if (iconPackage == null) {
                                    contentValues.put("itemType", 0);
                                }
                            }
                        }
                    }
                }

            } else if (packageName.equals("com.anddoes.launcher")) {
                // Decodes a coded hotseat screen into a page. Above 1000, 1000 is subtracted and
                // the page starts at 1, losing one per 100 above 100: 1150 gives page 0, 1050
                // gives page 1. Otherwise the page starts at 2, gaining one per 100: 50 gives 2,
                // 250 gives 4. Exactly 100 counts as no step.
                for (ContentValues contentValue : items) {
                    if (contentValue.get("container").equals("-101")) {
                        int cellx = contentValue.getAsInteger("cellX");
                        int scr = contentValue.getAsInteger("screen");

                        int newScr = 2;

                        // convert SCR and CellX
                        if (scr > 1000) {
                            scr = scr - 1000;
                            newScr = 1;
                            while (scr > 100) {
                                scr = scr - 100;
                                newScr--;
                            }
                        } else {
                            while (scr > 100) {
                                scr = scr - 100;
                                newScr++;
                            }
                        }

                        // put in hotseat with cellX kept
                        contentValue.put("container", "-101");
                        contentValue.put("screen", newScr);
                        contentValue.put("cellX", cellx);
                        contentValue.put("cellY", 0);

                        layoutChanged = true;
                    }
                }
            } else if (packageName.equals("com.teslacoilsw.launcher")) {
                // Fixed page mapping 0 to 2, 1 to 3, 2 to 1, 3 to 4, 4 to 0; any other screen
                // becomes -1.
                for (ContentValues contentValue : items) {
                    if (contentValue.get("container").equals("-101")) {
                        int cellx = contentValue.getAsInteger("cellX");
                        int scr = contentValue.getAsInteger("screen");

                        int newScr = -1;
                        switch (scr) {
                            case 0:
                                newScr = 2;
                                break;
                            case 1:
                                newScr = 3;
                                break;
                            case 2:
                                newScr = 1;
                                break;
                            case 3:
                                newScr = 4;
                                break;
                            case 4:
                                newScr = 0;
                                break;
                        }
                        // put in hotseat with cellX kept
                        contentValue.put("container", "-101");
                        contentValue.put("screen", newScr);
                        contentValue.put("cellX", cellx);
                        contentValue.put("cellY", 0);

                        layoutChanged = true;
                    }
                }
            } else if (packageName.equals("org.zeam")) {
                // Container -200 items are sorted by cellX and laid across hotseat pages holding
                // cellCountX - 1 cells each. With cellCountX 5, indices 0 to 3 fill page 0 and
                // index 4 goes to page 1, cell 0; index 5 and later use i + 1, so index 5 lands on
                // page 1, cell 2.
                ArrayList<ContentValues> tempContentValues = new ArrayList<ContentValues>();
                for (ContentValues contentValues : items) {
                    if (contentValues.get("container").equals("-200")) {
                        tempContentValues.add(contentValues);
                    }
                }

                Collections.sort(tempContentValues, new Comparator<ContentValues>() {

                    @Override
                    public int compare(ContentValues lhs, ContentValues rhs) {
                        int lhsCellX = lhs.getAsInteger("cellX");
                        int rhsCellX = rhs.getAsInteger("cellX");
                        return lhsCellX < rhsCellX ? -1 : (lhsCellX > rhsCellX ? 1 : 0);
                    }
                });

                int gap = ((cellCountX - 1) * 7 - tempContentValues.size()) / 2;
                for (int i = 0; i < tempContentValues.size(); i++) {
                    ContentValues contentValues = tempContentValues.get(i);
                    if (i < cellCountX) {
                        int line = (i) / (cellCountX - 1);
                        int row = (i) % (cellCountX - 1);
                        contentValues.put("container", "-101");
                        contentValues.put("screen", line);
                        contentValues.put("cellX", row);
                        contentValues.put("cellY", 0);

                    } else {
                        int line = (i + 1) / (cellCountX - 1);
                        int row = (i + 1) % (cellCountX - 1);
                        contentValues.put("container", "-101");
                        contentValues.put("screen", line);
                        contentValues.put("cellX", row);
                        contentValues.put("cellY", 0);
                    }
                    // Type "6" items are placed first and then queued for removal.
                    if (contentValues.get("itemType").equals("6")) {
                        toRemove.add(contentValues);
                    }
                }

                layoutChanged = true;
            } else if (packageName.equals("com.mobint.hololauncher")
                    || packageName.equals("com.mobint.hololauncher.hd")) {
                // Hotseat screen codes of 1000 and above map to page 0, 100 to 999 to page 2,
                // below 100 to page 1.
                for (ContentValues contentValues : items) {
                    if (contentValues.get("container").equals("-101")) {
                        int cellx = contentValues.getAsInteger("cellX");
                        int scr = contentValues.getAsInteger("screen");

                        int newScr = 2;

                        // convert SCR and CellX
                        if (scr >= 1000) {
                            newScr = 0;
                        } else if (scr >= 100) {
                            newScr = 2;
                        } else {
                            newScr = 1;
                        }

                        // put in hotseat with cellX kept
                        contentValues.put("container", "-101");
                        contentValues.put("screen", newScr);
                        contentValues.put("cellX", cellx);
                        contentValues.put("cellY", 0);
                    }
                }

                layoutChanged = true;
            } else if (packageName.equals("com.lge.launcher2")) {
                // Hotseat items get the same sorted paging as the container -200 case above;
                // container -102 items are then discarded.
                ArrayList<ContentValues> tempContentValues = new ArrayList<ContentValues>();
                for (ContentValues contentValues : items) {
                    if (contentValues.get("container").equals("-101")) {
                        tempContentValues.add(contentValues);
                    }
                }

                Collections.sort(tempContentValues, new Comparator<ContentValues>() {

                    @Override
                    public int compare(ContentValues lhs, ContentValues rhs) {
                        int lhsCellX = lhs.getAsInteger("cellX");
                        int rhsCellX = rhs.getAsInteger("cellX");
                        return lhsCellX < rhsCellX ? -1 : (lhsCellX > rhsCellX ? 1 : 0);
                    }
                });

                for (int i = 0; i < tempContentValues.size(); i++) {
                    ContentValues contentValues = tempContentValues.get(i);
                    if (i < cellCountX) {
                        int line = (i) / (cellCountX - 1);
                        int row = (i) % (cellCountX - 1);
                        contentValues.put("container", "-101");
                        contentValues.put("screen", line);
                        contentValues.put("cellX", row);
                        contentValues.put("cellY", 0);

                    } else {
                        int line = (i + 1) / (cellCountX - 1);
                        int row = (i + 1) % (cellCountX - 1);
                        contentValues.put("container", "-101");
                        contentValues.put("screen", line);
                        contentValues.put("cellX", row);
                        contentValues.put("cellY", 0);
                    }
                }

                for (ContentValues contentValues : items) {
                    if(contentValues.get("container").equals("-102")) {
                        toRemove.add(contentValues);
                    }
                }

                layoutChanged = true;
            } else if (packageName.equals("com.kt.star.launcher")) {
                // remove column

                for (ContentValues contentValue : items) {
                    // Hotseat cells after index 2 move left by one (3 to 2, 4 to 3), closing the
                    // column the source reserves there.
                    if (contentValue.get("container").equals("-101")) {
                        int cellx = contentValue.getAsInteger("cellX");
                        if(cellx > 2) {
                            cellx = cellx - 1;
                            contentValue.put("cellX", cellx);
                        }
                    }
                }
                layoutChanged = true;
            } else if (packageName.equals("com.dlto.atom.launcher")) {
                // remove column

                for (ContentValues contentValue : items) {
                    if (contentValue.get("container").equals("-101")) {
                        int cellx = contentValue.getAsInteger("cellX");
                        if(cellx > 2) {
                            cellx = cellx - 1;
                            contentValue.put("cellX", cellx);
                        }
                    }
                }
                layoutChanged = true;
            } else if(packageName.equals("com.neomtel.mxhome")) {
                // Type "1001" becomes 4 and type "5" is dropped; container -200 items move to the
                // hotseat, keeping screen and cellX.
                for(ContentValues contentValue : items) {
                    if(contentValue.get("itemType").equals("1001")) {
                        contentValue.put("itemType", 4);
                    }else if(contentValue.get("itemType").equals("5")) {
                        toRemove.add(contentValue);
                    }

                    if(contentValue.get("container").equals("-200")) {
                        int cellX = contentValue.getAsInteger("cellX");
                        int scr = contentValue.getAsInteger("screen");

                        contentValue.put("container", "-101");
                        contentValue.put("screen", scr);
                        contentValue.put("cellX", cellX);
                        contentValue.put("cellY", 0);
                    }
                }

                layoutChanged = true;
            } else if(packageName.equals("com.campmobile.launcher")) {
                // Type 8 items are discarded.
                for(ContentValues contentValues : items) {
                    if(contentValues.getAsInteger("itemType") == 8) {
                        toRemove.add(contentValues);
                    }
                }

                layoutChanged = true;
            } else if(packageName.equals("com.kakao.home")) {
                // Type 1003 items are discarded and every hotseat item is put on page 0.
                for(ContentValues contentValues : items) {
                    if(contentValues.getAsInteger("itemType") == 1003) {
                        toRemove.add(contentValues);
                    }

                    if(contentValues.getAsInteger("container") == -101) {
                        contentValues.put("screen", 0);
                    }
                }

                layoutChanged = true;
            } else if(packageName.equals("com.pantech.launcher2")) {
                // Hotseat items are forced onto page 0, row 0, keeping their cellX.
                for(ContentValues contentValues : items) {
                    if(contentValues.getAsInteger("container") == -101) {
                        contentValues.put("container", "-101");
                        contentValues.put("cellX",contentValues.getAsInteger("cellX"));
                        contentValues.put("cellY", 0);
                        contentValues.put("screen", 0);
                    }
                }

                layoutChanged = true;
            }

            // Final filter for all sources: the second test keeps only types 0, 1, 2 and 4. An
            // item can be queued twice, which is harmless because remove drops the first equal
            // entry each time.
            for (ContentValues contentValue : items) {
                Integer itemType = contentValue.getAsInteger("itemType");
                if (itemType != null) {
                    if (50 <= itemType && itemType <= 98) {
                        toRemove.add(contentValue);
                    }
                }
                if (itemType != null) {
                    if (itemType != 4 && itemType != 2 && itemType != 0 && itemType != 1) {
                        toRemove.add(contentValue);
                    }
                }
            }

            for (ContentValues contentValue : toRemove) {
                items.remove(contentValue);
            }

        }


    }

    /**
     * SAX handler that splits a backup document into separate files in outputDir. Each file
     * element opens outputDir/name, the element's character data is Base64-decoded into it, and at
     * its end the file is closed and its (type, path) recorded. Section elements not in
     * wantedTypes set skipContent, so a file inside an unwanted section is created but receives no
     * content and is not recorded.
     */
    private class SeparateFilesHandler extends DefaultHandler {
        private File outputDir;
        private ArrayList<String> wantedTypes;
        /**
         * Filled in document order; importBackupFile processes entries in this order.
         */
        private ArrayList<Pair<String, String>> resultTypeAndPath = new ArrayList<Pair<String, String>>();
        private String currentFileName;
        OutputStreamWriter fileWriter;

        private String currentType;
        /**
         * Cleared again when the section element ends, so content outside any section is written.
         */
        private boolean skipContent;
        private int dbVersion;

        SeparateFilesHandler(File outputDir, ArrayList<String> wantedTypes) {
            this.outputDir = outputDir;
            this.wantedTypes = wantedTypes;
        }

        public ArrayList<Pair<String, String>> getResultTypeAndPath() {
            return resultTypeAndPath;
        }

        /**
         * A name such as "../x" resolves outside outputDir and is refused; the trailing separator
         * stops a sibling directory with the same prefix from passing.
         */
        private boolean isInsideOutputDir(File file) {
            try {
                String base = outputDir.getCanonicalPath();
                if (!base.endsWith(File.separator)) {
                    base = base + File.separator;
                }
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }


        @Override
        public void startDocument() throws SAXException {
            logDebug("start Separating files");
        }

        @Override
        public void endDocument() throws SAXException {
            logDebug("SeparateFilesHandler end Separating files");
        }

        /**
         * Reacts to three kinds of elements: the root supplies the provider version, a file
         * element opens its output stream, and a section element decides whether following content
         * is skipped.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            if (localName.equals("backuproot")) {

                logDebug("Reading a backup start.");
                // Throws NumberFormatException when providerversion is absent or not numeric,
                // which ends the parse; the exporter writes it only when a description is given.
                dbVersion = Integer.parseInt(attributes.getValue("providerversion"));

            } else if (localName.equals("file")) {

                currentFileName = attributes.getValue("name");
                currentType = attributes.getValue("type");

                logDebug(currentFileName + " is existed. restore it.");

                BufferedOutputStream outputStream = null;
                // Relative to outputDir; the canonical check below guards the resolved location.
                String path = outputDir + "/" + currentFileName;
                try {
                    File outputFile = new File(path);
                    if (!isInsideOutputDir(outputFile)) {
                        throw new FileNotFoundException(path);
                    }
                    outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
                    // false selects decoding mode, so the Base64 text written as characters
                    // becomes the original file bytes.
                    fileWriter = new OutputStreamWriter(new Base64OutputStream(outputStream,
                            Base64.DEFAULT, false));
                } catch (FileNotFoundException e) {
                    LauncherLog.e("LauncherBackupManager", "stream opening failed. file:" + path, e);
                    throw new BackupRuntimeException(e);
                }

            } else if (BACKUP_TYPES_ARRAYLIST.contains(localName)) {
                // A null list means every section is wanted.
                if (wantedTypes == null) {
                    skipContent = false;
                } else {
                    if (wantedTypes.contains(localName)) {
                        skipContent = false;
                    } else {
                        skipContent = true;
                    }
                }
            }
        }

        /**
         * Every character chunk is written while not skipping; the parser may deliver one
         * element's text in several chunks, and the Base64 stream joins them.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {

            if (skipContent) {
                return;
            }

            try {
                fileWriter.write(ch, start, length);
            } catch (IOException e) {
                String path = outputDir + "/" + currentFileName;
                LauncherLog.e("LauncherBackupManager", "stream write() failed. file:" + path, e);
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                throw new BackupRuntimeException(e);
            }
        }

        /**
         * Closing a file flushes the decoder's final block; a close failure aborts the parse with
         * BackupRuntimeException.
         */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals("backuproot")) {

                logDebug("SeparateFilesHandler Reading a backup end.");

            } else if (localName.equals("file")) {

                if (!skipContent) {
                    String path = outputDir + "/" + currentFileName;
                    try {
                        if (fileWriter != null) {
                            fileWriter.close();
                        }
                    } catch (IOException e) {
                        LauncherLog.e("LauncherBackupManager", "stream close() failed. file:" + path, e);
                        throw new BackupRuntimeException(e);
                    }

                    // The recorded type is the file element's own type attribute, not the
                    // enclosing section's name.
                    resultTypeAndPath.add(new Pair<String, String>(currentType, path));
                }

            } else if (BACKUP_TYPES_ARRAYLIST.contains(localName)) {
                // Content after the section's end is not skipped.
                skipContent = false;
            }
        }

        public int getDbVersion() {
            return dbVersion;
        }
    }

    /**
     * Removes named top-level entries from a backup file and rewrites it in place, broadcasting
     * DELETE_DATA_SUCCESS or 5 on a checked failure.
     */
    private class DeleteBackupItemsRunnable implements Runnable {
        String backupPath;
        private ArrayList<String> itemNames;
        public DeleteBackupItemsRunnable(String fileName, ArrayList<String> deleteItems) {
            this.backupPath = fileName;
            this.itemNames = deleteItems;
        }

        @Override
        public void run() {
            removeItemsFromFile(backupPath);
        }

        /**
         * Parses with DOM, removes each child of the first backuproot whose node name is in
         * itemNames (every child when itemNames is null), and writes the document back over the
         * same path.
         */
        void removeItemsFromFile(String backupPath) {

            Intent emailIntent = new Intent("com.cysanix.launcher.intent.action.BACKUPMANAGER");
            emailIntent.putExtra("result", DELETE_DATA_SUCCESS);

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document xmlDoc = db.parse(new FileInputStream(new File(backupPath)));
                xmlDoc.getDocumentElement().normalize();

                ArrayList<Node> backupFileItemsToBeRemoved = new ArrayList<Node>();

                // Only the first backuproot is examined, while removal goes through the document
                // element.
                Node backupRootNode = xmlDoc.getElementsByTagName("backuproot").item(0);

                // Get Items that should be removed from backup file.
                int length = backupRootNode.getChildNodes().getLength();
                // Children are collected first because getChildNodes is live and removing during
                // the scan would shift the indices.
                for (int count = 0; count < length; count++) {
                    Node curNode = backupRootNode.getChildNodes().item(count);
                    if (itemNames == null || itemNames.contains(curNode.getNodeName())) {
                        backupFileItemsToBeRemoved.add(curNode);
                    }
                }

                // Removing directly from the document element assumes backuproot is the root, as
                // the exporter writes it.
                for (Node curNode : backupFileItemsToBeRemoved) {
                    xmlDoc.getDocumentElement().removeChild(curNode);
                }

                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(xmlDoc);
                StreamResult result = new StreamResult(new File(backupPath));
                transformer.transform(source, result);

            } catch (ParserConfigurationException e) {
                // Every checked failure reports the same code 5; a RuntimeException propagates and
                // no broadcast is sent.
                emailIntent.putExtra("result", 5);
            } catch (FileNotFoundException e) {
                emailIntent.putExtra("result", 5);
            } catch (SAXException e) {
                emailIntent.putExtra("result", 5);
            } catch (IOException e) {
                emailIntent.putExtra("result", 5);
            } catch (TransformerConfigurationException e) {
                emailIntent.putExtra("result", 5);
            } catch (TransformerException e) {
                emailIntent.putExtra("result", 5);
            }
            context.sendBroadcast(emailIntent);
        }
    }

    /**
     * Writes one complete backup document. It streams into exportPath + ".bak2", optionally merges
     * the previous backup kept as ".bak", copies the result over exportPath, then removes both
     * work files and stray tmp directories in the destination directory.
     */
    private class DataExportRunnable implements Runnable {

        private Context context = null;
        private boolean sendByEmail = false;
        private String exportPath;
        private ArrayList<String> wantedTypes = null;
        private String exportDescription;
        private String destinationDir;
        private ExportResultListener resultListener;
        /**
         * Set by the constructor when the description is "BACKUP_DB"; it is echoed as the
         * is_backup_for_crash extra.
         */
        private boolean isCrashBackup;



        /**
         * Runs the export on the helper thread; the outcome goes to the listener when one was
         * given, otherwise to the broadcast.
         */
        @Override
        public void run() {
            Intent emailIntent = new Intent("com.cysanix.launcher.intent.action.BACKUPMANAGER");

            emailIntent.putExtra("result", DB_EXPORT_SUCCESS);

            if (isCrashBackup) {
                emailIntent.putExtra("is_backup_for_crash", true);
            } else {
                emailIntent.putExtra("is_backup_for_crash", false);
            }

            // An empty destinationDir counts as absent, so the default directory is used.
            String destPath = EXPORT_DIR_BASE_PATH;
            if (destinationDir != null && !"".equals(destinationDir)) {
                destPath = destinationDir;
            }

            // Filled lazily so later steps, including sendBackupByEmail, see the computed path.
            if (exportPath == null) {
                exportPath = buildBackupFilePath(destPath);
            }

            File destFile = new File(exportPath);

            String bakXmlName = null;
            String newXmlName = null;
            File backupFile = null;
            boolean isCopyWellDone = false;
            // The previous backup is copied aside first; only a successful copy enables the merge,
            // but a failed export restores from ".bak" whenever keepBackupCopy is set.
            if (keepBackupCopy) {
                bakXmlName = exportPath + ".bak";
                newXmlName = exportPath + ".bak2";
                backupFile = new File(bakXmlName);

                isCopyWellDone = FileUtils.copyFile(destFile, backupFile);
                if (isCopyWellDone) {
                    LauncherLog.d("LauncherBackupManager", "copy well done");
                }
            } else {
                // Without the kept copy there is nothing to merge or restore.
                newXmlName = exportPath + ".bak2";
            }

            SQLiteDatabase db = null;
            BufferedOutputStream fOut = null;

            try {
                // A directory already sitting at the work-file path is removed before the file is
                // created.
                File newFile = new File(newXmlName);
                if (!newFile.exists()) {
                    newFile.getParentFile().mkdirs();
                    logDebug("export path : " + newFile);
                    if (newFile.isDirectory()) {
                        newFile.delete();
                    }
                    newFile.createNewFile();
                }

                // Opened in append mode; the finally block deletes ".bak2" after each run so the
                // next run starts from an empty file.
                fOut = new BufferedOutputStream(new FileOutputStream(newFile, true));
                db = LauncherBackupManager.this.context.openOrCreateDatabase(
                        LauncherBackupManager.this.context.getDatabasePath("launcher.db").toString(),
                        Context.MODE_PRIVATE, null);

                // The database is opened directly from its file path, and the provider version
                // written into the root is the fixed "39".
                writeRootOpenTag(fOut, exportDescription,
                        "" + Utilities.getVersionCode(LauncherBackupManager.this.context),
                        "39");

                writeBackupContents(db, fOut);

                writeRootCloseTag(fOut);

                fOut.close();

                // The old backup is parsed as a separate document and merged into the new work
                // file, keeping old sections this run did not write.
                if (isCopyWellDone) {
                    mergeBackupFiles(newXmlName, bakXmlName);
                }

                // The destination is replaced by copying the finished work file, so exportPath is
                // written only after the full document exists.
                FileUtils.copyFile(new File(newXmlName), destFile);

                if (sendByEmail) {
                    sendBackupByEmail(newXmlName, emailIntent);
                }

                // Reports the description and destination, not the work file, which the finally
                // block deletes.
                if (resultListener != null) {
                    resultListener.onDBToXMLExportResult(exportDescription, destFile);
                }
            } catch (IOException e) {
                // The EXCEPTION_VALUE codes here are 0 for IOException, 4 for SQLiteException and
                // 1 for SAXException; the two configuration errors are rethrown as
                // RuntimeException after restoring the copy.
                emailIntent.putExtra("result", DB_EXPORT_FAILED);

                emailIntent.putExtra(EXCEPTION_VALUE, 0);
                if (keepBackupCopy) {
                    FileUtils.copyFile(backupFile, destFile);
                }
            } catch (SQLiteException e) {
                emailIntent.putExtra("result", DB_EXPORT_FAILED);
                emailIntent.putExtra(EXCEPTION_VALUE, 4);

                if (keepBackupCopy) {
                    FileUtils.copyFile(backupFile, destFile);
                }
            } catch (SAXException e) {
                emailIntent.putExtra("result", DB_EXPORT_FAILED);
                emailIntent.putExtra(EXCEPTION_VALUE, 1);

                if (keepBackupCopy) {
                    FileUtils.copyFile(backupFile, destFile);
                }
            } catch (ParserConfigurationException e) {
                emailIntent.putExtra("result", DB_EXPORT_FAILED);

                if (keepBackupCopy) {
                    FileUtils.copyFile(backupFile, destFile);
                }
                throw new RuntimeException("Implementation BUG!!");
            } catch (TransformerException e) {
                emailIntent.putExtra("result", DB_EXPORT_FAILED);
                e.printStackTrace();
                if (keepBackupCopy) {
                    FileUtils.copyFile(backupFile, destFile);
                }
                throw new RuntimeException("Implementation BUG!!");
            } finally {
                // Cleanup runs on success and failure; closing an already closed stream is
                // harmless.
                try {
                    if (fOut != null) {
                        fOut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (db != null) {
                    db.close();
                }
                // Both work files are deleted; the outcome is only logged.
                boolean bakDeleted = (bakXmlName != null) ? new File(bakXmlName).delete() : false;
                boolean newXmlDeleted = (newXmlName != null) ? new File(newXmlName).delete() : false;

                // Any directory whose name starts with "tmp" in the destination directory is
                // deleted, including leftovers from earlier runs.
                File currentDir = new File(destPath);
                if (currentDir != null && currentDir.exists()) {
                    File[] tempFiles = currentDir.listFiles();
                    if (tempFiles != null && tempFiles.length > 0) {
                        for (File tmp : tempFiles) {
                            if (tmp != null && tmp.isDirectory()) {

                                if (tmp.getName().startsWith("tmp")) {
                                    deleteRecursively(tmp);
                                }
                            }
                        }
                    }
                }

                logDebug("delete the rest of temporary files : " + bakXmlName + " " + bakDeleted + " " + newXmlName + " " + newXmlDeleted);
            }

            // With a listener set, no broadcast is sent, so a failure reaches neither channel.
            if (resultListener == null) {
                LauncherBackupManager.this.context.sendBroadcast(emailIntent);
            }
        }

        /**
         * The context argument is kept but file and database access goes through the enclosing
         * manager's context.
         */
        DataExportRunnable(Context context, boolean sendByEmail, String exportPath,
                ArrayList<String> wantedTypes, String exportDescription, String destinationDir,
                ExportResultListener exportResultListener) {
            this.context = context;
            this.sendByEmail = sendByEmail;
            this.exportPath = exportPath;
            this.wantedTypes = wantedTypes;
            this.exportDescription = exportDescription;
            this.destinationDir = destinationDir;
            this.resultListener = exportResultListener;

            if ("BACKUP_DB".equals(exportDescription)) {
                isCrashBackup = true;
            }
        }

        /**
         * Writes the root start tag by concatenation; description is inserted unescaped, and
         * getDescription reads it back with URL decoding. A null description writes a bare root
         * without versioncode and providerversion.
         */
        private void writeRootOpenTag(OutputStream out, String description, String versionCode,
                String providerVersion) throws IOException {

            String rootOpenTag = null;
            if (description == null) {
                rootOpenTag = "<backuproot>";
            } else {

                rootOpenTag = "<backuproot description=\""
                        + description + "\"" + " versioncode=\"" + versionCode + "\""
                        + " providerversion=\"" + providerVersion + "\">";
            }

            out.write(rootOpenTag.getBytes());
        }

        void writeRootCloseTag(OutputStream out) throws IOException {
            out.write("</backuproot>".getBytes());
        }

        /**
         * Merges by element name: each child of the new root replaces the first old child with the
         * same name, or is appended when none matches. The merged old document is then written
         * over the new work file, so sections present only in the old backup survive. Old data and
         * useroption plus new useroption give old data and new useroption.
         */
        void mergeBackupFiles(String newBackupPath, String backupPath)
                throws FileNotFoundException, SAXException, IOException, ParserConfigurationException,
                TransformerException {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document newXmlDoc = db.parse(new FileInputStream(new File(newBackupPath)));
            Document xmlDoc = db.parse(new FileInputStream(new File(backupPath)));

            newXmlDoc.getDocumentElement().normalize();
            xmlDoc.getDocumentElement().normalize();

            ArrayList<Node> backupFileItemsToBeAdded = new ArrayList<Node>();
            HashMap<Node, Node> backupFileItemsToBeReplaced = new HashMap<Node, Node>();

            Node oldBackupRootNode = xmlDoc.getElementsByTagName("backuproot").item(0);
            Node newBackupRootNode = newXmlDoc.getElementsByTagName("backuproot").item(0);

            // new items replace old items of the same name; the others are appended
            int newCount = newBackupRootNode.getChildNodes().getLength();
            // The old child list is scanned fresh for every new child, and the first name match
            // wins.
            for (int count = 0; count < newCount; count++) {
                Node curNode = newBackupRootNode.getChildNodes().item(count);
                int oldCount = oldBackupRootNode.getChildNodes().getLength();
                int count2;
                for (count2 = 0; count2 < oldCount; count2++) {
                    Node curNode2 = oldBackupRootNode.getChildNodes().item(count2);
                    if (curNode2.getNodeName().equals(curNode.getNodeName())) {
                        backupFileItemsToBeReplaced.put(curNode2, curNode);
                        break;
                    }
                }
                // count2 reaching oldCount means the scan found no match.
                if (count2 == oldCount) {
                    backupFileItemsToBeAdded.add(curNode);
                }
            }

            for (Node curNode : backupFileItemsToBeAdded) {
                Node importedNode = xmlDoc.adoptNode(curNode);
                xmlDoc.getDocumentElement().appendChild(importedNode);
            }

            // Nodes are adopted into the old document before being attached; replaced sections end
            // up appended after the untouched ones.
            for (Map.Entry<Node, Node> m : backupFileItemsToBeReplaced.entrySet()) {
                Node newUserOptionNode = xmlDoc.adoptNode(m.getValue());
                xmlDoc.getDocumentElement().appendChild(newUserOptionNode);
                xmlDoc.getDocumentElement().removeChild(m.getKey());
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(xmlDoc);
            // The merged result overwrites the new work file, which run() then copies to the
            // destination.
            StreamResult result = new StreamResult(new File(newBackupPath));
            transformer.transform(source, result);
        }

        /**
         * Opens a send chooser for the backup as text/xml; launch failures set result 6 (no
         * activity) or 7 (security) on the broadcast intent.
         */
        void sendBackupByEmail(String path, Intent emailIntent) {
            File exportedfile = new File(path);
            String recipient[] = new String[1];
            recipient[0] = "<example@email.com>";
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, "NemusLauncher : Scene data, " + exportedfile.getName());
            i.setType("text/xml");
            i.putExtra(Intent.EXTRA_EMAIL, recipient);
            i.putExtra(Intent.EXTRA_TEXT, exportedfile.getName());
            // The attachment points at exportPath, the final destination, since the path argument
            // names the work file that is deleted afterwards.
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + exportPath));

            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException ex) {
                LauncherLog.e("LauncherBackupManager", "Unable to launch. " + i + " intent=" + i, ex);
                emailIntent.putExtra("result", 6);
            } catch (SecurityException e) {
                LauncherLog.e("LauncherBackupManager", "Launcher does not have the permission to launch " + i
                        + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                        + "or use the exported attribute for this activity.  intent=" + i, e);

                emailIntent.putExtra("result", 7);
            }
        }

        /**
         * Under sBgLock, dumps the database to launcher_db.xml in outputDir and returns that path,
         * or null if exportData reports failure.
         */
        String exportDatabase(SQLiteDatabase db, String outputDir) throws IOException {
            synchronized (LauncherModel.sBgLock) {
                String path = null;

                DatabaseAssistant assistant = new DatabaseAssistant(LauncherBackupManager.this.context, db);
                if (assistant.exportData(outputDir)) {
                    path = assistant.getExportFilePath();
                }

                return path;
            }
        }

        /**
         * Writes the wanted sections in BACKUP_TYPES order; a null wantedTypes writes all three.
         */
        void writeBackupContents(SQLiteDatabase db, OutputStream output) throws IOException {
            if (wantedTypes == null || wantedTypes.contains(BACKUP_TYPE_DATA)) {
                writeOpenTag(output, BACKUP_TYPE_DATA);
                // The temporary dump directory lives under EXPORT_DIR_BASE_PATH and is deleted
                // right after its file has been embedded.
                String tmp = createTempDirectory(EXPORT_DIR_BASE_PATH);
                String backupspath = exportDatabase(db, tmp);
                writeFileEntry(output, new File(backupspath), BACKUP_FILE_TYPE_DB);
                deleteRecursively(new File(tmp));
                // The launcher.preferences shared-preference file travels inside the data section
                // with type "preference".
                writeFileEntry(output, LauncherBackupManager.this.context.getSharedPrefsFile("launcher.preferences"),
                        BACKUP_FILE_TYPE_PREFERENCE);
                writeCloseTag(output, BACKUP_TYPE_DATA);
            }

            if (wantedTypes == null || wantedTypes.contains(BACKUP_TYPE_USEROPTION)) {
                // database.version is set to 39 just before the settings file is embedded, so
                // importBackupFile reads that version after restoring it.
                SharedPreferences pref = Settings2.getSettingPreferences(LauncherBackupManager.this.context);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("database.version", 39);
                editor.commit();
                writeOpenTag(output, BACKUP_TYPE_USEROPTION);
                writeFileEntry(output, LauncherBackupManager.this.context.getSharedPrefsFile("setting"),
                        BACKUP_FILE_TYPE_PREFERENCE);
                writeCloseTag(output, BACKUP_TYPE_USEROPTION);
            }

            if (wantedTypes == null || wantedTypes.contains(BACKUP_TYPE_HOMEWIDGET)) {
                // One homewidget section per widget id (itemType 51 to 97), each holding the
                // homewidget_<id> preference file.
                int[] widgetIds = getAppWidgetIds(db);
                if (widgetIds != null) {
                    for (int widgetId : widgetIds) {
                        writeOpenTag(output, BACKUP_TYPE_HOMEWIDGET);
                        writeFileEntry(output, LauncherBackupManager.this.context.getSharedPrefsFile("homewidget_" + widgetId),
                                BACKUP_TYPE_HOMEWIDGET);
                        writeCloseTag(output, BACKUP_TYPE_HOMEWIDGET);
                    }
                }
            }
        }

        /**
         * The time attribute records the current milliseconds at which the section was written.
         */
        void writeOpenTag(OutputStream out, String tagname) throws IOException {
            StringBuilder builder = new StringBuilder();
            builder.append("<" + tagname + " time=\"" + System.currentTimeMillis() + "\">");
            out.write(builder.toString().getBytes());
        }

        void writeCloseTag(OutputStream out, String tagname) throws IOException {
            StringBuilder builder = new StringBuilder();
            builder.append("</" + tagname + ">");
            out.write(builder.toString().getBytes());
        }

        /**
         * Embeds a file as a file element: the start tag, the bytes Base64-encoded, then the end
         * tag. A missing file is written as an empty element, which SeparateFilesHandler still
         * records with an empty file.
         */
        void writeFileEntry(OutputStream out, File target, String type) throws IOException {

            if (target.exists()) {
                BufferedInputStream stream = new BufferedInputStream(new FileInputStream(target));

                LauncherLog.d("LauncherBackupManager", "target : " + target + " " + out);
                StringBuilder builder = new StringBuilder();
                builder.append("<");
                builder.append("file type=\"" + type + "\" name=\"" + target.getName() + "\">");
                out.write(builder.toString().getBytes());

                // NO_CLOSE lets close() flush the final Base64 block without closing the shared
                // document stream.
                Base64OutputStream base64 = new Base64OutputStream(out, Base64.NO_CLOSE, true);
                int length = 0;
                // 10 * 1024 = 10240 fits in a short, whose limit is 32767.
                final short buflen = 10 * 1024;
                byte[] buffer = new byte[buflen];
                while ((length = stream.read(buffer)) != -1) {
                    base64.write(buffer, 0, length);
                    String temp = new String(buffer, 0, length);
                    logVerbose(temp);
                }
                base64.close();

                builder = new StringBuilder();
                builder.append("</file>");
                out.write(builder.toString().getBytes());
                stream.close();
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("<file type=\"" + type + "\" name=\"" + target.getName() + "\"/>");
                out.write(builder.toString().getBytes());
            }
        }

        /**
         * Plain concatenation, so path must end with a separator as EXPORT_DIR_BASE_PATH does.
         */
        String buildBackupFilePath(String path) {
            return path + BACKUP_FILE_NAME;
        }
    }

    /**
     * Imports every section and reports through the 14/15 code pair.
     */
    public void doXmlToDBImportWithGoogleDrive(String exportPath) {
        doXmlToDBImport(exportPath, (ArrayList<String>) null, true);
    }

    public void doXmlToDBImport(String exportPath) {
        doXmlToDBImport(exportPath, (ArrayList<String>) null, false);
    }

    /**
     * Restricts the import to one section name, such as "useroption".
     */
    public void doXmlToDBImport(String exportPath, String wantedType) {
        ArrayList<String> ar = new ArrayList<String>();
        ar.add(wantedType);
        doXmlToDBImport(exportPath, ar, false);
    }

    /**
     * Cancels jobs this manager queued earlier and queues the import; results arrive by broadcast.
     */
    public void doXmlToDBImport(String exportPath, ArrayList<String> wantedTypes, boolean isSyncProgress) {
        cancelCurrentJob();
        DataImportRunnable runnable = new DataImportRunnable(exportPath, wantedTypes, isSyncProgress);
        runningJobs.add(runnable);
        LauncherModel.runHelper(runnable);
    }

    public void deleteBackupFileItem(String backupPath, String itemName) {
        ArrayList<String> ar = new ArrayList<String>();
        ar.add(itemName);
        deleteBackupFileItem(backupPath, ar);
    }

    /**
     * Queues a DeleteBackupItemsRunnable after cancelling earlier jobs; a null list removes every
     * child of the root.
     */
    public void deleteBackupFileItem(String backupPath, ArrayList<String> itemNames) {
        cancelCurrentJob();
        DeleteBackupItemsRunnable runnable = new DeleteBackupItemsRunnable(backupPath, itemNames);
        runningJobs.add(runnable);
        LauncherModel.runHelper(runnable);
    }

    /**
     * Restores a backup: splits it into a temporary directory, applies each extracted file, fills
     * missing layout preferences, and broadcasts the outcome.
     */
    private class DataImportRunnable implements Runnable {

        private ArrayList<String> wantedTypes = null;
        private boolean isGoogleDriveImport ;
        String backupPath;
        private boolean isCrashBackup = false;

        public DataImportRunnable(String backupPath,
                ArrayList<String> wantedTypes, boolean isSyncProgress) {
            this.backupPath = backupPath;
            this.wantedTypes = wantedTypes;
            this.isGoogleDriveImport = isSyncProgress;
            // A null backupPath throws here, before anything is queued to run.
            if (backupPath.equals(EXPORT_DIR_BASE_PATH + "BACKUP_DB")) {
                isCrashBackup = true;
            }
        }

        /**
         * The temporary directory sits beside the backup file and is deleted even after a failed
         * import, because importBackupFile catches its own exceptions.
         */
        @Override
        public void run() {
            String tempPath = createTempDirectory(backupPath);

            importBackupFile(backupPath, tempPath);

            deleteTempDirectory(tempPath);
        }

        void deleteTempDirectory(String tempPath) {
            deleteRecursively(new File(tempPath));
        }

        /**
         * Parses the backup with SeparateFilesHandler, then applies entries in document order:
         * "db" reloads launcher.db, "preference" copies settings files, homewidget restores a
         * widget file. Afterwards it deletes two derived databases, fills layout preferences that
         * are still 0 based on the restored database.version, and refreshes
         * LauncherDatabaseManager.
         */
        void importBackupFile(String fileName, String tempPath) {
            int result = DB_IMPORT_SUCCESS;
            int resultValue = EXCEPTION_VALUE_NONE;
            String exceptionDetail = null;

            Intent emailIntent = new Intent("com.cysanix.launcher.intent.action.BACKUPMANAGER");

            // Success is assumed up front; failures overwrite the result below.
            if (isGoogleDriveImport) {
                emailIntent.putExtra("result", DB_GOOGLEDRIVE_IMPORT_SUCCESS);
            } else {
                emailIntent.putExtra("result", DB_IMPORT_SUCCESS);
            }

            if (isCrashBackup) {
                emailIntent.putExtra("is_backup_for_crash", true);
            } else {
                emailIntent.putExtra("is_backup_for_crash", false);
            }

            // set once the backup file has been split; failure codes differ before and after
            boolean parsed = false;
            FileInputStream input = null;

            try {
                ArrayList<Pair<String, String>> typeAndFileList = null;
                // Created before the file is opened, so a ParserConfigurationException hits the
                // rethrowing branch.
                final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

                typeAndFileList = new ArrayList<Pair<String, String>>();
                input = new FileInputStream(new File(fileName));
                // wantedTypes decides which sections are extracted; a null list extracts all.
                SeparateFilesHandler handler = new SeparateFilesHandler(new File(tempPath), wantedTypes);

                reader.setContentHandler(handler);

                try {
                    reader.parse(new InputSource(input));
                    typeAndFileList = handler.getResultTypeAndPath();
                } finally {
                    // The input stream is closed whether or not parsing succeeded.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // Marks the split as complete, so SAX and IO failures after this point report
                // different codes.
                parsed = true;

                for (Pair<String, String> typeAndFile : typeAndFileList) {
                    String type = typeAndFile.first;
                    String path = typeAndFile.second;

                    if (BACKUP_FILE_TYPE_DB.equals(type)) {
                        logDebug("DB importing..");

                        SQLiteDatabase db = null;
                        try {
                            db = context.openOrCreateDatabase(
                                    context.getDatabasePath("launcher.db").toString(),
                                    Context.MODE_PRIVATE,
                                    null);
                            // The version from the backup root decides inside importData whether
                            // the favorites table is recreated first.
                            importDatabase(db, path, handler.getDbVersion());
                        } finally {
                            if (db != null) {
                                try {
                                    db.close();
                                } catch (Exception e) {
                                }
                            }
                        }

                    } else if (BACKUP_FILE_TYPE_PREFERENCE.equals(type)) {
                        logDebug("Preference restoring..");

                        restorePreferences(path);
                    } else if (BACKUP_TYPE_HOMEWIDGET.equals(type)) {
                        logDebug("HomeWidget restoring..");

                        // The preference file name is derived from the extracted file's base name
                        // as FileNameUtil returns it.
                        restoreHomewidgetPrefs(path, FileNameUtil.getBaseName(path));
                    }
                }

                // These two database files are deleted so they are not used against the restored
                // data.
                File exportedFile = new File(context.getApplicationInfo().dataDir);
                if (exportedFile.exists()) {
                    deleteRecursively(new File(exportedFile,
                            "databases/launcher_category.db"));
                    deleteRecursively(new File(exportedFile,
                            "databases/launcher_default.db"));
                }

                // check database version and fill in missing layout values
                SharedPreferences sp = Settings2.getSettingPreferences(context);
                // Read after the restore, so it reflects the version stored in the restored
                // settings.
                int dbVersion = sp.getInt("database.version", 0);

                int screenCount = sp.getInt("workspace.screencount", 0);
                // Only a missing screen count is filled: 0 below version 16, 3 from version 16.
                if (screenCount == 0) {
                    if (dbVersion < 16) {
                        sp.edit().putInt("workspace.screencount", 0).apply();
                    } else {
                        sp.edit().putInt("workspace.screencount", 3).apply();
                    }
                }

                // A missing hotseat count becomes 3 below version 30 and 1 from version 30.
                int hotseatCount = sp.getInt("hotseat.screencount", 0);
                if (hotseatCount == 0) {
                    if (dbVersion < 30) {
                        sp.edit().putInt("hotseat.screencount", 3).apply();
                    } else {
                        sp.edit().putInt("hotseat.screencount", 1).apply();
                    }
                }

                int cellCountX = sp.getInt("workspace.cellcount_x", 0);
                int cellCountY = sp.getInt("workspace.cellcount_y", 0);

                // A 4x4 grid is filled in only for versions below 31; newer versions keep whatever
                // zero they have.
                if (cellCountX == 0 || cellCountY == 0) {
                    if (dbVersion < 31) {
                        sp.edit().putInt("workspace.cellcount_x", 4).apply();
                        sp.edit().putInt("workspace.cellcount_y", 4).apply();
                    }
                }

                // With automatic app folders enabled, category.updated is marked true.
                if (sp.getBoolean("allapps.folder.auto", false)) {
                    sp.edit().putBoolean("category.updated", true).apply();
                }

                sp.edit().putBoolean(
                        "tip.widgets.dismissed", true).apply();

                // Runs after every file is in place so the launcher reloads the restored data.
                LauncherDatabaseManager.getInstance().refresh();
            } catch (BackupRuntimeException e) {
                LauncherLog.e("LauncherBackupManager", "DataImportRunnable.separateFiles() failed", e);
                // A stream failure while splitting gives code 2.
                result = isGoogleDriveImport ? DB_GOOGLEDRIVE_IMPORT_FAILED : DB_IMPORT_FAILED;
                resultValue = 2;
            } catch (SAXException e) {
                LauncherLog.e("LauncherBackupManager", "DataImportRunnable.separateFiles() failed", e);
                result = isGoogleDriveImport ? DB_GOOGLEDRIVE_IMPORT_FAILED : DB_IMPORT_FAILED;
                // SAX failure codes: 5 while splitting, 4 while importing the database.
                resultValue = parsed ? 4 : 5;
            } catch (IOException e) {
                LauncherLog.e("LauncherBackupManager", "DataImportRunnable.separateFiles() failed", e);
                result = isGoogleDriveImport ? DB_GOOGLEDRIVE_IMPORT_FAILED : DB_IMPORT_FAILED;
                // IO failure codes: 0 while splitting, 1 afterwards.
                resultValue = parsed ? 1 : 0;
            } catch (SQLiteException e) {
                LauncherLog.e("LauncherBackupManager", "DataImportRunnable.separateFiles() failed", e);
                result = isGoogleDriveImport ? DB_GOOGLEDRIVE_IMPORT_FAILED : DB_IMPORT_FAILED;
                resultValue = 3;
            } catch (ParserConfigurationException e) {
                throw new RuntimeException("Implementation BUG!!");
            } catch (Exception e) {
                // Any other exception, such as a bad provider version, gives code 6 with the
                // exception text in EXCEPTION_DETAIL.
                result = isGoogleDriveImport ? DB_GOOGLEDRIVE_IMPORT_FAILED : DB_IMPORT_FAILED;
                resultValue = 6;
                exceptionDetail = e.toString();
            }

            emailIntent.putExtra("result", result);

            // Only failures add EXCEPTION_VALUE; success leaves it at EXCEPTION_VALUE_NONE.
            if (resultValue != EXCEPTION_VALUE_NONE) {
                emailIntent.putExtra(EXCEPTION_VALUE, resultValue);
                if (exceptionDetail != null) {
                    emailIntent.putExtra(EXCEPTION_DETAIL, exceptionDetail);
                }
            }

            if (wantedTypes != null && wantedTypes.contains(BACKUP_TYPE_DATA)) {
            }
            if (wantedTypes != null && wantedTypes.contains(BACKUP_TYPE_USEROPTION)) {
            }

            context.sendBroadcast(emailIntent);
        }

        /**
         * Copies the extracted file over whichever of the two destinations has exactly the same
         * file name; a file matching neither name is ignored.
         */
        void restorePreferences(String filePath){
            File[] dests = new File[]{
                    context.getFileStreamPath("launcher.preferences"),
                    context.getSharedPrefsFile("setting")
            };

            File exportFile = new File(filePath);
            for(File dest : dests){
                if(exportFile.getName().equals(dest.getName())){
                    if(FileUtils.copyFile(exportFile, dest))
                        logDebug("Copy " + exportFile + " To " + dest + ": Well done.");
                }
            }
        }

        /**
         * Overwrites the shared-preference file named by dest with the extracted copy.
         */
        void restoreHomewidgetPrefs(String filePath, String dest) {
            File exportFile = new File(filePath);
            File destFile = context.getSharedPrefsFile(dest);

            if(FileUtils.copyFile(exportFile, destFile))
                logDebug("restore homewidget Copy " + exportFile + " To " + destFile + ": Well done.");
        }

        /**
         * Holds sBgLock while the database is replaced, so the launcher model does not read a
         * half-imported table.
         */
        void importDatabase(SQLiteDatabase db, String filePath, int targetVersion) throws IOException, SAXException {
            synchronized (LauncherModel.sBgLock) {
                DatabaseAssistant assistant = new DatabaseAssistant(context, db);
                assistant.importData(filePath, targetVersion);
            }
        }
    }

    /**
     * Converts between the SQLite database and the XML form embedded in the backup: export walks
     * sqlite_master and writes table, tablemetadata, row and col elements, and import replays them
     * into the same tables inside one transaction.
     */
    private class DatabaseAssistant {
        private Context context = null;
        private SQLiteDatabase database = null;
        private String exportFilePath;
        private XmlExportWriter xmlWriter;

        public DatabaseAssistant(Context context, SQLiteDatabase db) {
            this.context = context;
            this.database = db;
        }

        private void logMessage(String message) {
            LauncherLog.d("DatabaseAssistant", message);
        }

        private void logIgnored(String message) {
        }

        public String getExportFilePath() {
            return exportFilePath;
        }

        /**
         * Opened in append mode in a freshly created temporary directory, so the file starts
         * empty.
         */
        private void openExportFile(String outputDir) throws FileNotFoundException {
            exportFilePath = outputDir + "/launcher_db.xml";

            File outputFile = new File(exportFilePath);
            FileOutputStream output = new FileOutputStream(outputFile, true);
            BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);

            xmlWriter = new XmlExportWriter(bufferedOutput);
        }

        /**
         * Writes every table from sqlite_master except android_metadata and sqlite_sequence,
         * wrapped in one export-database element, then closes the writer; returns true whenever no
         * exception is thrown.
         */
        public boolean exportData(String outputDir) throws IOException {
            openExportFile(outputDir);

            logMessage("Exporting Data");
            xmlWriter.startDbExport(database.getPath());

            Cursor c = database.rawQuery("SELECT * FROM sqlite_master", new String[] {});
            c.moveToFirst();

            // Rows of other types in sqlite_master, such as indexes, are skipped.
            while (c.getPosition() < c.getCount()) {
                if (c.getString(c.getColumnIndex("type")).equals("table")) {
                    String table = c.getString(c.getColumnIndex("name"));
                    logMessage("table name " + table);
                    if (!table.equals("android_metadata") && !table.equals("sqlite_sequence")) {
                        exportTable(table);
                    }

                }
                c.moveToNext();
            }
            xmlWriter.endDbExport();
            xmlWriter.close();
            c.close();

            return true;
        }

        private HashMap<String, String> getTableColumns(String tablename) throws IOException {
            HashMap<String, String> tableMetadata = new HashMap<String, String>();

            String fetchCols = "pragma table_info(" + tablename + ")";
            Cursor c = database.rawQuery(fetchCols, null);

            int numColumns = c.getColumnCount();

            c.moveToFirst();
            while (c.getPosition() < c.getCount()) {
                String name = null;
                String type = null;
                for (int i = 0; i < numColumns; i++) {

                    String fieldname = c.getColumnName(i);
                    String fieldvalue = c.getString(i);
                    if (fieldname.equals("name")) {
                        name = fieldvalue;
                    }
                    if (fieldname.equals("type")) {
                        type = fieldvalue;
                    }
                    // The break stops the scan once both values of the row are known.
                    if (name != null && type != null) {
                        logMessage(name + " " + type);
                        tableMetadata.put(name, type);
                        break;
                    }
                }
                c.moveToNext();
            }

            c.close();
            return tableMetadata;
        }

        /**
         * Writes one table: its metadata first, then every row, with columns of unknown type
         * skipped. BLOBs are Base64-encoded; a widget row's appWidgetId also emits
         * appWidgetComponentName and appWidgetLabel so the widget can be identified on another
         * device.
         */
        private void exportTable(String table) throws IOException {
            HashMap<String, String> tableMetadata = getTableColumns(table);

            // The two extra columns are declared as TEXT so the importer knows their types; they
            // do not exist in the table itself.
            if (table.equals("favorites")) {
                tableMetadata.put("appWidgetLabel", "TEXT");
                tableMetadata.put("appWidgetComponentName", "TEXT");
            }

            xmlWriter.startTable(table);

            xmlWriter.addTableMetadata(tableMetadata);

            String SQL = "select * from " + table;
            Cursor c = database.rawQuery(SQL, new String[] {});

            final int nColumnCount = c.getColumnCount();
            logMessage("Start exporting table " + table);
            String strColName = null;
            String strColType = null;
            String strColValue = null;

            c.moveToFirst();
            while (c.getPosition() < c.getCount()) {
                xmlWriter.startRow();

                for (int i = 0; i < nColumnCount; i++) {
                    strColName = c.getColumnName(i);
                    strColType = tableMetadata.get(strColName);

                    // Columns absent from the metadata, such as those without a declared type, are
                    // not exported.
                    if (strColType == null || strColName == null) {
                        continue;
                    }

                    strColValue = null;
                    // A null BLOB becomes an empty col element, which the importer skips.
                    if (strColType.equals("BLOB")) {
                        byte[] blob = c.getBlob(i);
                        if (blob == null) {
                            strColValue = null;
                        } else {
                            strColValue = new String(Base64.encode(blob, Base64.DEFAULT));
                        }

                    } else {
                        // app widgets additionally get their provider component and label
                        if (strColName.equals("appWidgetId")) {
                            int appWidgetId = c.getInt(i);
                            strColValue = String.valueOf(appWidgetId);

                            // Extras are written only for a non-negative id on a row whose
                            // itemType is 4 and whose provider is still known to AppWidgetManager.
                            if (appWidgetId >= 0) {
                                int itemIdx = c.getColumnIndex("itemType");
                                boolean isItemTypeWidget = itemIdx != -1 ? 4 == c.getInt(itemIdx) : false;

                                if (isItemTypeWidget) {
                                    AppWidgetManager awm = AppWidgetManager.getInstance(context);
                                    AppWidgetProviderInfo info = awm.getAppWidgetInfo(appWidgetId);
                                    if (info != null) {
                                        try {
                                            ApplicationInfo ai = context.getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA).applicationInfo;

                                            String strName = (String) ai.loadLabel(context.getPackageManager());

                                            // The extra columns precede appWidgetId in the row;
                                            // order does not matter because the importer keys
                                            // columns by name.
                                            xmlWriter.addColumn("appWidgetComponentName", info.provider.toString(), "TEXT");
                                            xmlWriter.addColumn("appWidgetLabel", strName, "TEXT");
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        LauncherLog.d("LauncherBackupManager", "appWidget info == null");
                                    }
                                }
                            }

                        } else {
                            strColValue = c.getString(i);
                        }
                    }

                    LauncherLog.d("LauncherBackupManager", " " + strColValue + " " + strColType);
                    xmlWriter.addColumn(strColName, strColValue, strColType);

                }
                xmlWriter.endRow();
                c.moveToNext();
            }

            c.close();
            xmlWriter.endTable();
        }

        /**
         * Replays an exported XML file into the database in one transaction; for version 32 or
         * lower the favorites tables are first dropped and recreated with the pre-Launcher3
         * schema. Any exception leaves the transaction unmarked, so endTransaction rolls back the
         * drops as well as the inserts.
         */
        public void importData(final String importFilePath, int version) throws IOException, SAXException {
            logMessage("Importing Data");

            database.beginTransaction();

            // Versions up to and including 32 take this path, and the database version is set to
            // 32 afterwards.
            if (32 >= version) {
                database.execSQL("DROP TABLE IF EXISTS favorites");
                database.execSQL("DROP TABLE IF EXISTS favorites_legacy32");
                database.execSQL(FavoritesDbInfo.getTableMakingQueryBeforeLauncher3());
                database.setVersion(32);
            }

            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;

            try {
                final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                fileInputStream = new FileInputStream(new File(importFilePath));
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                reader.setContentHandler(new XmlImportHandler());
                reader.parse(new InputSource(bufferedInputStream));
                // Reached only when the whole document was parsed without error.
                database.setTransactionSuccessful();
            } catch (ParserConfigurationException e) {
                throw new RuntimeException("Implementation BUG!!");
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (Exception e) {
                        LauncherLog.e("LauncherBackupManager", e);
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        LauncherLog.e("LauncherBackupManager", e);
                    }
                }
                // Commits or rolls back depending on whether the success mark above was set.
                database.endTransaction();
            }
        }

        /**
         * SAX handler that empties each table when its element starts and inserts one row per row
         * element, typing columns with the tablemetadata entries that precede the rows in the
         * exported layout.
         */
        private class XmlImportHandler extends DefaultHandler {
            String currentTable;
            String currentColumn;
            StringBuffer columnText;
            HashMap<String, String> rowValues = new HashMap<String, String>();
            HashMap<String, String> tableMetadata = new HashMap<String, String>();

            @Override
            public void startDocument() throws SAXException {
                logMessage("start Import a xml file to the database");
            }

            @Override
            public void endDocument() throws SAXException {
                logMessage("end Importing");
            }

            @Override
            public void startElement(String uri, String localName, String qName,
                    Attributes attributes) throws SAXException {
                if (localName.equals("table")) {
                    logMessage(attributes.getValue("name"));
                    String table = attributes.getValue("name");

                    // Before favorites is emptied, the homewidget preference files of its current
                    // widgets are deleted.
                    if (table.equals("favorites")) {
                        int[] widgetIds = getAppWidgetIds(database);

                        if (widgetIds != null) {
                            for (int widgetId : widgetIds) {
                                File file = context.getSharedPrefsFile("homewidget_" + widgetId);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }

                    // Every existing row is removed even if the backup contains no rows for the
                    // table.
                    if (database.delete(table, null, null) > 0) {
                        logMessage(table + " delete successful");
                    } else {
                        logMessage(table + " delete failed");
                    }
                    currentTable = table;
                    tableMetadata.clear();

                } else if (localName.equals("col")) {
                    // A new buffer per column, so text from a previous column never leaks in.
                    currentColumn = attributes.getValue("name");
                    columnText = new StringBuffer();
                } else if (localName.equals("row")) {
                    rowValues.clear();
                } else if (localName.equals("tablemetadata")) {
                    String columnName = attributes.getValue("columnname");
                    String columnType = attributes.getValue("columntype");
                    tableMetadata.put(columnName, columnType);
                }
            }

            /**
             * Text may arrive in several chunks per column and is joined in the buffer.
             */
            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                columnText.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Builds ContentValues from the collected columns; a column with unknown type or
                // an empty value is left out, so it takes the table default.
                if (localName.equals("row")) {

                    ContentValues values = new ContentValues();
                    for (Map.Entry<String, String> it : rowValues.entrySet()) {
                        String name = it.getKey();
                        String type = tableMetadata.get(name);
                        String value = it.getValue();

                        logIgnored("name : " + name + " type:" + type + " value:" + value);

                        // Empty text covers both an exported null and an empty string, which
                        // become indistinguishable here.
                        if (name == null || type == null || value == null || value.length() == 0) {
                            continue;
                        }

                        if (type.equals("BLOB")) {
                            values.put(name, Base64.decode(value, Base64.DEFAULT));
                        } else {
                            values.put(name, value);
                        }
                    }

                    // Imported widget rows of type "4" are stored as 61 and take the exported app
                    // label as their title.
                    if (values.get("itemType") != null && values.get("itemType").equals("4")) {
                        values.put("itemType", 61);

                        String strText = values.getAsString("appWidgetLabel");

                        if (strText != null) {
                            values.put("title", strText);
                        }
                    }

                    // The helper columns are removed before insert because favorites has no such
                    // columns.
                    synchronized (LauncherModel.sBgLock) {
                        values.remove("appWidgetLabel");
                        values.remove("appWidgetComponentName");

                        database.insert(currentTable, null, values);
                    }
                } else if (localName.equals("table")) {
                    if (!currentTable.equals("favorites") && currentTable.equals("allapps")) {
                    }
                } else if (localName.equals("col")) {
                    // The column value is stored only when its element closes, after all chunks
                    // have arrived.
                    String value = columnText.toString();
                    rowValues.put(currentColumn, value);
                }

            }
        }

        /**
         * Empties every object named in sqlite_master except android_metadata and sqlite_sequence,
         * under sBgLock; unlike exportData it does not filter rows by type.
         */
        public void deleteData() {
            synchronized (LauncherModel.sBgLock) {
                Cursor c = database.rawQuery("SELECT * FROM sqlite_master", new String[] {});
                c.moveToFirst();

                while (c.getPosition() < c.getCount()) {
                    String table = c.getString(c.getColumnIndex("name"));
                    logMessage("table name " + table);
                    if (!table.equals("android_metadata") && !table.equals("sqlite_sequence")) {
                        if (database.delete(table, null, null) > 0) {
                            logMessage(table + " delete successful");
                        }
                    }
                    c.moveToNext();
                }
                c.close();
            }
        }

        /**
         * Writes the export XML by string concatenation straight to the stream, with no XML
         * declaration; only column values are escaped.
         */
        private class XmlExportWriter {

            private BufferedOutputStream output;

            public XmlExportWriter(BufferedOutputStream output) {
                this.output = output;
            }

            public void close() throws IOException {
                if (output != null) {
                    output.close();
                }
            }

            /**
             * The database path goes into the name attribute unescaped.
             */
            public void startDbExport(String dbName) throws IOException {
                String start_tag = "<export-database name=\"" + dbName + "\">";
                output.write(start_tag.getBytes());
            }

            public void endDbExport() throws IOException {
                String end_tag = "</export-database>";
                output.write(end_tag.getBytes());
            }

            /**
             * One empty tablemetadata element per column, in HashMap iteration order.
             */
            public void addTableMetadata(HashMap<String, String> metadata) throws IOException {
                StringBuffer buffer = new StringBuffer();
                for (Map.Entry<String, String> it : metadata.entrySet()) {
                    String name = it.getKey();
                    String type = it.getValue();
                    buffer.append("<tablemetadata columnname=\"").append(name);
                    buffer.append("\" columntype=\"").append(type);
                    buffer.append("\">").append("</tablemetadata>");
                }
                logMessage(buffer.toString());
                output.write(buffer.toString().getBytes());
            }

            public void startTable(String tablename) throws IOException {
                String tag = "<table name=\"" + tablename + "\">";
                output.write(tag.getBytes());
            }

            public void endTable() throws IOException {
                String tag = "</table>";
                output.write(tag.getBytes());
            }

            public void startRow() throws IOException {
                String start_tag = "<row>";
                output.write(start_tag.getBytes());
            }

            public void endRow() throws IOException {
                String start_tag = "</row>";
                output.write(start_tag.getBytes());
            }

            /**
             * A null value is written as an empty element, which the importer skips.
             */
            public void addColumn(String setColumnName, String setColumnValue, String type)
                    throws IOException {
                String strColName = setColumnName;
                String strColValue = setColumnValue;

                if (strColValue == null) {
                    strColValue = "";
                }

                String column_tag = "<col name=\"" + strColName + "\">"
                        + escapeXml(strColValue) + "</col>";
                output.write(column_tag.getBytes());
            }

            /**
             * Escapes the five XML special characters; for example a&b<c becomes a&amp;b&lt;c.
             */
            private String escapeXml(String string) {
                StringBuilder builder = new StringBuilder();
                final StringCharacterIterator aci = new StringCharacterIterator(string);
                for (char ch = aci.current(); ch != CharacterIterator.DONE; ch = aci.next()) {
                    if (ch == '<') {
                        builder.append("&lt;");
                    } else if (ch == '>') {
                        builder.append("&gt;");
                    } else if (ch == '\"') {
                        builder.append("&quot;");
                    } else if (ch == '\'') {
                        builder.append("&#039;");
                    } else if (ch == '&') {
                        builder.append("&amp;");
                    } else {
                        builder.append(ch);
                    }
                }
                return builder.toString();
            }
        }
    }

    /**
     * Returns appWidgetId of favorites rows whose itemType is strictly between 50 and 98, or null
     * when no such row exists.
     */
    int[] getAppWidgetIds(SQLiteDatabase db) {
        int[] widgetIds = null;

        Cursor c = db.query("favorites", new String[] { FavoritesColumn.APP_WIDGET_ID.getFieldName() },
                FavoritesColumn.ITEM_TYPE.getFieldName() + ">? and "
                + FavoritesColumn.ITEM_TYPE.getFieldName() + "<?", new String[] { "50", "98" }, null, null, null);

        if (c != null && c.getCount() > 0) {
            widgetIds = new int[c.getCount()];
            int index = 0;
            while (c.moveToNext()) {
                widgetIds[index++] = c.getInt(0);
            }
            c.close();
        }

        return widgetIds;
    }

    /**
     * Unchecked wrapper so SAX callbacks, which may only throw SAXException, can abort a parse
     * with an IO failure; importBackupFile maps it to code 2.
     */
    static class BackupRuntimeException extends RuntimeException {
        private static final long serialVersionUID = 5554577194132801321L;

        public BackupRuntimeException(Exception e) {
            super(e);
        }
    }

    /**
     * Reads the first 1024 bytes and returns the URL-decoded description attribute of backuproot,
     * or null when the prefix or its closing quote is not within those bytes; "My%20set" becomes
     * "My set".
     */
    public String getDescription(String path) {
        try {
            File readFile = new File(path);
            FileInputStream fin = new FileInputStream(readFile);
            BufferedInputStream bin = new BufferedInputStream(fin);

            final byte[] buffer = new byte[1024];

            // A single read; a short read leaves the rest of the buffer as zero bytes, which
            // cannot match the search strings.
            bin.read(buffer);
            bin.close();

            String strFileData = new String(buffer);

            String prefixString = "<backuproot description=\"";
            int prefixIndex = strFileData.indexOf(prefixString);
            int start = prefixIndex + prefixString.length();
            int end = strFileData.indexOf("\"", start);

            // prefixIndex is tested here because a -1 index would otherwise yield a bogus start
            // offset above.
            if (prefixIndex == -1 || end == -1) {
                return null;
            } else {
                String description = strFileData.substring(start, end);
                try {
                    // An undecodable sequence throws IllegalArgumentException, which is not caught
                    // here.
                    description = URLDecoder.decode(description, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return description;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Broadcasts PREFERENCE_CHANGED with finish=true and shows a short toast.
     */
    public void killNemusLauncher() {
        Intent intent = new Intent("com.cysanix.launcher.intent.action.PREFERENCE_CHANGED");
        intent.putExtra("finish", true);
        context.sendBroadcast(intent);
        Utilities.showToast(context, "NemusLauncher has been killed.", Toast.LENGTH_SHORT).show();
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    public boolean isSDCardEnable() {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null name or missing file is ignored; the delete result is not reported.
     */
    public void deleteFile(String fileName) {
        if (fileName != null) {
            File file = new File(fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Runs the load and launcher-specific fixes synchronously on the caller's thread, appending
     * results to items; a RuntimeException is printed and swallowed, leaving items unchanged.
     */
    public void importData(LauncherInfo launcherInfo, ArrayList<ContentValues> items) {
        try {
            OtherLauncherImportRunnable runnable = new OtherLauncherImportRunnable(context, launcherInfo, null);

            runnable.importData(items);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks LauncherModel to cancel every job queued here, then forgets them all; called first by
     * every entry point that queues work.
     */
    public void cancelCurrentJob() {
        if(runningJobs != null) {
            for(Runnable each : runningJobs) {
                LauncherModel.cancelJob(each);
            }

            runningJobs.clear();
        }
    }

    /**
     * Deletes files and directories depth-first so each directory is empty before its own delete;
     * a missing path is ignored.
     */
    private static void deleteRecursively(File root) {
        if (root.exists()) {
            if (root.isFile()) {
                root.delete();
            } else if (root.isDirectory()) {
                for (File curFile : root.listFiles()) {
                    deleteRecursively(curFile);
                }
                root.delete();
            }
        }
    }

    /**
     * Creates a "tmp" directory named with the current milliseconds beside a file or inside a
     * directory; returns null when mkdirs fails, for instance if it already exists.
     */
    static String createTempDirectory(String backupPath) {
        File file = new File(backupPath);
        File tmpDir = null;
        if (file.isFile()) {
            tmpDir = file.getParentFile();
        } else {
            tmpDir = file;
        }

        File newDir = new File(tmpDir.toString() + "/tmp" + System.currentTimeMillis());

        if (newDir.mkdirs()) {
            return newDir.toString();
        } else {
            return null;
        }
    }

    /**
     * Queues the write on the LauncherModel helper, so the value lands after this method returns.
     */
    private void saveIntPreferenceAsync(final String key, final int value) {
        LauncherModel.runHelper(new Runnable() {
            @Override
            public void run() {
                saveIntPreference(key, value);
            }
        });
    }

    /**
     * commit writes synchronously on whichever thread runs it.
     */
    private void saveIntPreference(String key, int value) {
        SharedPreferences sp = Settings2.getSettingPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Deletes shared-preference files except those starting with "remote_config", the files
     * directory and the two derived databases; launcher.db itself is kept. Returns false only when
     * the app data directory does not exist.
     */
    public boolean clearUserData() {
        boolean result = false;

        File root = new File(context.getApplicationInfo().dataDir);
        if (!root.exists()) {
            LauncherLog.w("LauncherBackupManager", "clearUserData not found root");
        } else {
            // Filters by file name, so remote_config files keep their values across the reset.
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return !name.startsWith("remote_config"); // exclude remote config files
                }
            };

            File sharedPrefsDir = new File(root, "shared_prefs");

            if (sharedPrefsDir != null && sharedPrefsDir.isDirectory()) {
                String[] spFiles = sharedPrefsDir.list(filter);

                if (spFiles != null) {
                    for (String spFile : spFiles) {
                        File deleteFile = new File(sharedPrefsDir, spFile);
                        if (deleteFile != null && deleteFile.exists()) {
                            deleteRecursively(deleteFile);
                        }
                    }
                }
            }

            // Deleting a missing path is a no-op, so this is safe to call on a fresh install.
            deleteRecursively(new File(root, "files"));
            deleteRecursively(new File(root, "databases/launcher_category.db"));
            deleteRecursively(new File(root, "databases/launcher_default.db"));

            result = true;
        }

        return result;
    }
}
