/*
 * Builds analytics events about the launcher and hands them to AirLog, each through sendLog, which
 * drops the event unless AgreementManager reports that the collection conditions are met. Most
 * public methods build a parameter map on the caller's thread and catch any exception with a log
 * line, so bad input loses only that one event. reportDailyEventIfNeeded keeps a timestamp in the
 * "AirLogEventTracker" preferences so that folder categories and per-app battery shares go out at
 * most once per day. The cleaning and app-position events are built on AsyncTask's thread pool,
 * the latter by reading the favorites content provider and the package manager.
 */
package com.cysanix.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.batteryheadset.AppUid;
import com.cysanix.launcher.batteryheadset.BatteryUsageDatabase;
import com.cysanix.launcher.cardui.smartpage.AgreementManager;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.appusagepatterns.UsageDateLocation;
import com.cysanix.launcher.widget.SearchWidgetAdapter;
import com.lanritro.hs.airlog.AirLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static-only helper: every method either sends one event or computes the data for one.
 */
public class AirLogReporter {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public static final long DAILY = 24 * 60 * 60 * 1000L;

    /**
     * Needs a live Launcher because sendAppCategories reads its model. Categories are sent first,
     * then battery, and only when the stored one-day window has passed.
     */
    public static void reportDailyEventIfNeeded(final Launcher launcher) {
        boolean shouldLog = false;

        // app 카테고리, 배터리
        final SharedPreferences preferences =
                launcher.getSharedPreferences("AirLogEventTracker", Context.MODE_PRIVATE);
        final long lastAirLogTime = preferences.getLong("LastAirLogDailyReport", 0L);
        final long now = System.currentTimeMillis();
        // A zero timestamp means nothing was ever stored. Otherwise the window must have strictly
        // passed: last = 1,000 and now = 1,000 + 86,400,000 gives a difference equal to DAILY, so
        // there is no report. If the clock moved backwards (now <= last), the stored time is left
        // alone and nothing is sent.
        if (lastAirLogTime == 0 || now > lastAirLogTime && now - lastAirLogTime > DAILY) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("LastAirLogDailyReport", now);
            // commit writes synchronously, so the new time is persisted before the reports start,
            // and the window restarts even if a report later fails.
            editor.commit();
            // The very first call only records the time, so the first daily report goes out one
            // full day after first use.
            shouldLog = lastAirLogTime != 0;
        }

        if (shouldLog) {
            sendAppCategories(launcher);

            reportAppBattery(launcher);
        }

    }

    /**
     * Records one app launch together with the current headset, location and calendar state,
     * tagged with the inflow channel the caller passes.
     */
    public static void sendAppLog(String appName, String packageName, String className, String inflowChannel) {
        try {
            boolean headsetPlug = UsageDateLocation.isHeadsetPlug();    //false or true
            // Latitude and longitude arrive as strings and are parsed to doubles. A null or
            // non-numeric value throws, and the catch below turns that into a log line with no
            // event.
            double latitude = Double.parseDouble(UsageDateLocation.getLatitude());
            double longitude = Double.parseDouble(UsageDateLocation.getLongitude());
            long currentTime = UsageDateLocation.getCurrentTime();
            int dayOfWeek = UsageDateLocation.getCurrentDayOfWeek();
            int dayOfMonth = UsageDateLocation.getCurrentDayOfMonth();
            int hourOfDay = UsageDateLocation.getCurrentHourOfDay();

            Map<String, Object> logParams = new HashMap<String, Object>();
            logParams.put("name", appName);
            logParams.put("package", packageName);
            logParams.put("class", className);
            logParams.put("headsetplug", headsetPlug);
            logParams.put("latitude", latitude);
            logParams.put("longitude", longitude);
            logParams.put("current_time", currentTime);
            logParams.put("day_of_week", dayOfWeek);
            logParams.put("day_of_month", dayOfMonth);
            logParams.put("hour_of_day", hourOfDay);
            logParams.put("inflow_channel", inflowChannel);

            sendLog("applog", logParams);
        } catch (Exception e) {
            LauncherLog.e("AirLogEventTracker", "sendAppLog AirLogSVAgent Exception : " + e.getMessage(), e);
        }
    }

    public static void sendTheme(String packageName) {
        try {
            Map<String, Object> logParams = new HashMap<String, Object>();
            logParams.put("package_name", packageName);

            sendLog("theme", logParams);
        } catch (Exception e) {
            LauncherLog.e("AirLogEventTracker", "sendTheme AirLogAgent Exception : " + e.getMessage(), e);
        }
    }

    public static void sendBackground(String cid) {
        try {
            Map<String, Object> logParams = new HashMap<String, Object>();
            logParams.put("background_cid", cid);

            sendLog("background", logParams);
        } catch (Exception e) {
            LauncherLog.e("AirLogEventTracker", "sendBackground AirLogAgent Exception : " + e.getMessage(), e);
        }
    }

    /**
     * Maps the result item type to a numeric search_type: CONTACT gives 1, APP gives 2, and AUDIO,
     * VIDEO or IMAGE give 3. Any type whose name starts with "etc" in any letter case gives 6.
     * Other types, and null, leave the key out.
     */
    public static void sendSearchAllkill(String searchText,
                                         SearchWidgetAdapter.Item.ItemType type,
                                         CharSequence resultName,
                                         CharSequence packageName) {
        try {
            Map<String, Object> logParams = new HashMap<String, Object>();
            int searchType = 0;
            if (type != null) {
                if (type == SearchWidgetAdapter.Item.ItemType.CONTACT) {
                    searchType = 1;
                } else if (type == SearchWidgetAdapter.Item.ItemType.APP) {
                    searchType = 2;
                } else if (type == SearchWidgetAdapter.Item.ItemType.AUDIO
                        || type == SearchWidgetAdapter.Item.ItemType.VIDEO
                        || type == SearchWidgetAdapter.Item.ItemType.IMAGE) {
                    searchType = 3;
                } else if (type.toString().toLowerCase().startsWith("etc")) {
                    searchType = 6;
                }
            }

            logParams.put("search_text", searchText);
            // Zero marks an unmapped type; the key is omitted rather than sent as 0.
            if (searchType != 0) {
                logParams.put("search_type", searchType);
            }
            // Optional fields are left out when null, so the event carries only what the caller
            // supplied.
            if (resultName != null) {
                logParams.put("result_name", resultName);
            }
            if (packageName != null) {
                logParams.put("package_name", packageName);
            }

            sendLog("searchallkill", logParams);
        } catch (Exception e) {
            LauncherLog.e("AirLogEventTracker", "sendSearchAllkill AirLogAgent Exception : " + e.getMessage(), e);
        }
    }

    /**
     * percent is passed through unchanged. The timestamp is the moment this method runs, not when
     * battery management actually started.
     */
    public static void sendBatteryManagement(int percent) {
        try {
            Map<String, Object> logParams = new HashMap<String, Object>();
            logParams.put("batteryapp_execute_time", System.currentTimeMillis());
            logParams.put("battery_usage_percent", percent);

            sendLog("batterymanagement", logParams);
        } catch (Exception e) {
            LauncherLog.e("AirLogEventTracker", "sendBatteryManagementLog AirLogAgent Exception : " + e.getMessage(), e);
        }
    }

    /**
     * Each list entry must be an intent URI with a component. An entry that fails to parse, or has
     * no component, throws, and the whole earphone event is dropped.
     */
    public static void sendEarphone(boolean status, ArrayList<String> list) {
        try {
            Map<String, Object> logParams = new HashMap<String, Object>();
            // The connection state is sent as the string "Y" or "N", not as a boolean.
            logParams.put("earphone_connection", status ? "Y" : "N");
            logParams.put("earphone_connection_time", System.currentTimeMillis());

            ArrayList<Map<String, String>> appListParams = new ArrayList<>();
            // A null list omits "applists" entirely; an empty list sends an empty one.
            if (list != null) {
                for (String l : list) {
                    Map<String, String> app = new HashMap<>();
                    Intent i = Intent.parseUri(l, 0);
                    String packageName = i.getComponent().getPackageName();
                    app.put("package_name", packageName);
                    appListParams.add(app);
                }
                logParams.put("applists", appListParams);
            }

            sendLog("earphone", logParams);
        } catch (Exception e) {
            LauncherLog.e("AirLogEventTracker", "sendEarphoneLog AirLogAgent Exception : " + e.getMessage(), e);
        }
    }

    /**
     * All three values are put even when null, unlike the optional fields in sendSearchAllkill.
     */
    public static void sendSearchAllApp(String searchText, String resultName, String packageName) {
        try {
            Map<String, Object> logParams = new HashMap<String, Object>();
            logParams.put("search_text", searchText);
            logParams.put("result_name", resultName);
            logParams.put("package_name", packageName);

            sendLog("searchallapp", logParams);
        } catch (Exception e) {
            LauncherLog.e("AirLogEventTracker", "sendSearchAllAppLog AirLogAgent Exception : " + e.getMessage(), e);
        }
    }

    /**
     * Produces one entry per all-apps folder, holding its title and the package of each shortcut
     * in folder order; duplicate packages are kept. A shortcut without a component makes the
     * method throw, and then nothing is sent.
     */
    private static void sendAppCategories(final Launcher launcher) {
        try {
            ArrayList<Map<String, Object>> categories = new ArrayList<>();
            for (FolderInfo fi : launcher.getModel().getAllAppsFolders()) {
                Map<String, Object> category = new HashMap<>();
                ArrayList<String> pkgs = new ArrayList<>();
                for (ShortcutInfo si : fi.getContents()) {
                    pkgs.add(si.getIntent().getComponent().getPackageName());
                }
                String title = fi.title.toString();
                // An empty title is replaced by a fixed placeholder, so every category has a
                // non-empty name.
                if (title.equals("")) {
                    title = "이름없음";
                }
                category.put("category", title);
                category.put("package_names", pkgs);
                categories.add(category);
            }

            Map<String, Object> logParams = new HashMap<>();
            logParams.put("categorylists", categories);
            sendLog("appcategory", logParams);
        } catch (Exception e) {
            LauncherLog.e("AirLogEventTracker", "sendAppCetegory AirLogAgent Exception : " + e.getMessage(), e);
        }
    }

    /**
     * Turns the package-to-percent map from processAppBattery into a list of {package_name,
     * battery_usage_percent} entries. When that map is null the event is still sent, just without
     * "applists".
     */
    public static void reportAppBattery(final Launcher launcher) {
        try {
            Map<String, Integer> appBattery = processAppBattery(launcher);

            Map<String, Object> mainParams = new HashMap<>();
            ArrayList<Map<String, Object>> applistParam = new ArrayList<>();
            if (appBattery != null) {
                for (String packageName : appBattery.keySet()) {
                    Map<String, Object> batteryParam = new HashMap<>();
                    batteryParam.put("package_name", packageName);
                    batteryParam.put("battery_usage_percent", appBattery.get(packageName));
                    applistParam.add(batteryParam);
                }
                mainParams.put("applists", applistParam);
            }
            sendLog("appbattery", mainParams);

        } catch (Exception e) {
            LauncherLog.e("AirLogEventTracker", "sendAppBattery AirLogAgent Exception : " + e.getMessage(), e);
        }
    }

    /**
     * Reads per-app usage sums from BatteryUsageDatabase and returns each kept package's share of
     * the total as a rounded-up percent, or null when the database gives no cursor. Sums of 30, 60
     * and 10 give 30, 60 and 10. Sums of 1, 1 and 1 give 34 each because of the ceiling, so the
     * shares can add up to more than 100.
     */
    public static Map<String, Integer> processAppBattery(final Launcher launcher) {
        Map<String, Integer> ret = new HashMap<>();

        BatteryUsageDatabase db = BatteryUsageDatabase.getInstance(launcher);
        final Cursor c = db.selectRecords();
        if (c == null) {
            ret = null;
        } else {
            int allUsages = 0;    // 총 합

            try {
                while (c.moveToNext()) {

                    AppUid uid = new AppUid(
                            c.getInt(c.getColumnIndex("uid")));

                    String packageName = c.getString(
                            c.getColumnIndex("package"));

                    double usageSum = c.getInt(
                            c.getColumnIndex("usage_sum"));

                    // usageSum 이 0 인 항목은 무시한다 (uid 가 0 인 항목은 제외)
                    if (usageSum != 0 || uid.getUid() == 0) {
                        ret.put(packageName, (int) usageSum);
                    }

                    // Every row is added to the total; the double is narrowed back to int by the
                    // compound assignment. A read error ends the loop, but the rows read so far
                    // are still normalised below.
                    allUsages += usageSum;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor even when a row read throws.
                c.close();
            }

            // Replacing the values of existing keys is not a structural change, so updating the
            // map while iterating its key set is allowed here.
            Set<String> keys = ret.keySet();

            for (String pkg : keys) {
                // The division is done in double, so a zero total gives NaN rather than an
                // exception, and (int) Math.ceil(NaN) is 0.
                ret.put(pkg, (int) Math.ceil(ret.get(pkg) * 100.0 / allUsages));
            }
        }

        return ret;
    }

    /**
     * The type code is handed to CleaningTask and sent from a pool thread. A RuntimeException from
     * scheduling, such as a rejected execution, is logged instead of thrown.
     */
    public static void sendCleaning(int type) {
        try {
            new CleaningTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
        } catch (RuntimeException e){
            LauncherLog.w("AirLogEventTracker", "Failure occurred while send cleaning", e);
        }
    }
    /**
     * Same pattern for app positions; the task keeps the context until it has finished querying.
     */
    public static void sendAppPosition(final Context context) {
        try {
            new AppPositionTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RuntimeException e) {
            LauncherLog.w("AirLogEventTracker", "Failure occurred while send app position", e);
        }
    }

    /**
     * The only place events leave this class. The condition is checked on every send against the
     * application instance, so a change in it takes effect on the next event.
     */
    private static void sendLog(String event, Map<String, ?> param) {

        // 로그 수집 조건을 만족할 때만 전송한다
        if (AgreementManager.isConditionToCollectLog(LauncherApplication.getInstance()))
        {
            AirLog.logEvent(event, param);
        }
    }

    /**
     * Sends one "cleaning" event off the calling thread; the single Integer argument is the
     * cleaning type.
     */
    static private class CleaningTask extends AsyncTask<Integer, Void, Void>{
        private String previousThreadName;
        @Override
        protected Void doInBackground(Integer... params) {
            return buildAndSendCleaning(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that called executeOnExecutor, not on the pool
            // worker, so that calling thread's name is the one saved and changed here.
            previousThreadName = Thread.currentThread().getName();
            Thread.currentThread().setName(CleaningTask.class.getName());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            restoreThreadName(aVoid);
        }

        /**
         * Called from onPostExecute, which AsyncTask runs on the main thread. A null saved name is
         * replaced by an empty string because Thread.setName rejects null.
         */
        protected void restoreThreadName(Void aVoid) {
            super.onPostExecute(aVoid);
            Thread.currentThread().setName((previousThreadName == null) ? "" : previousThreadName);
        }

        protected Void buildAndSendCleaning(Integer... params){
            Map<String, Object> logParams = new HashMap<>();
            logParams.put("cleaning_execute_time", System.currentTimeMillis());
            // The type is sent as its decimal string, e.g. 3 becomes "3".
            String cleaningType = String.valueOf(params[0]);
            cleaningType = cleaningType == null || cleaningType.equals("") ? " " : cleaningType;
            logParams.put("cleaning_type", cleaningType);
            sendLog("cleaning", logParams);
            return null;
        }
    }

    /**
     * Gathers home-screen items plus all launchable activities into one "appposition" event, using
     * the held Context for both the content resolver and the package manager.
     */
    static private class AppPositionTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private String previousThreadName;

        AppPositionTask(final Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            previousThreadName = Thread.currentThread().getName();
            Thread.currentThread().setName(AppPositionTask.class.getName());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            restoreThreadName(aVoid);
        }

        protected void restoreThreadName(Void aVoid) {
            super.onPostExecute(aVoid);
            Thread.currentThread().setName((previousThreadName == null) ? "" : previousThreadName);
        }

        @Nullable
        private String[] parseComponent(String intent, boolean isWidget) {
            String intentInfo[] = null;
            if (intent != null && intent.length() > 0) {
                if(isWidget) {
                    intentInfo = intent.split("/");
                } else {
                    final String compenentKey = "component=";
                    int from = intent.indexOf(compenentKey);
                    // Without a component part no activity can be reported; callers then leave
                    // "activity" out of the entry.
                    if (from < 0) {
                        return null;
                    }
                    from += compenentKey.length();
                    int to = intent.indexOf(';', from);
                    try {
                        intentInfo = intent.substring(from, to).split("/");
                    } catch (RuntimeException e) {
                        LauncherLog.w("AirLogEventTracker", "Failed to extract component info from intent", e);
                    }
                }
            } else {
                LauncherLog.w("AirLogEventTracker", "Intent is null or zero length. Returning...");
            }
            return intentInfo;
        }

        /**
         * Takes the rows whose container is -100. With isFolderContainer false, the rows of item
         * type 0 are reported directly. With true, the rows of item type 2 are read only for their
         * ids, and each id is queried again as a container so its type-0 children can be reported
         * with a "folder_item_" name prefix. Every entry gets applist_type "1".
         */
        private void collectHotSeatItems(List<Map<String, Object>> applists, boolean isFolderContainer) {
            //추출해야할 컬럼값
            final String[] projection = new String[]{
                    FavoritesDbInfo.FavoritesColumn.ID.getFieldName(),
                    FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName(),
                    FavoritesDbInfo.FavoritesColumn.TITLE.getFieldName(),
                    FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName()};

            //추출해야할 조건
            final String selection = FavoritesDbInfo.FavoritesColumn.CONTAINER.getFieldName() + " =? " +
                    " AND " + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + " =? ";

            final String[] selectionArgs = new String[]{
                    String.valueOf(-100),
                    String.valueOf(isFolderContainer ? 2 : 0)};

            Cursor c = null;
            try {
            //쿼리
                c = context.getContentResolver().query(
                        FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
                        projection,
                        selection,
                        selectionArgs,
                        null
                );
            } catch (RuntimeException e) {
                LauncherLog.w("AirLogEventTracker", "Failed to query", e);
            }

            if (c != null && c.getCount() > 0) {
                final int intentCol = c.getColumnIndex(FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName());
                final int titleCol = c.getColumnIndex(FavoritesDbInfo.FavoritesColumn.TITLE.getFieldName());
                final int idCol = c.getColumnIndex(FavoritesDbInfo.FavoritesColumn.ID.getFieldName());

                if(isFolderContainer) {
                    // All ids are collected and the cursor is closed before the nested queries, so
                    // only one cursor is open at a time.
                    final List<Integer> folderIds = new LinkedList<>();
                    while (c.moveToNext()) {
                        final int id = c.getInt(idCol);
                        folderIds.add(id);
                    }
                    c.close();
                    for (int containerId : folderIds) {
                        final String folderItemSelections = FavoritesDbInfo.FavoritesColumn.CONTAINER.getFieldName() + " =? " +
                                " AND " + FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName() + " =? ";

                        final String[] folderItemSelectionArgs = new String[]{
                                String.valueOf(containerId),
                                String.valueOf(0)};
                        try {
                            //쿼리
                            c = context.getContentResolver().query(
                                    FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
                                    projection,
                                    folderItemSelections,
                                    folderItemSelectionArgs,
                                    null
                            );
                        } catch (RuntimeException e) {
                            LauncherLog.w("AirLogEventTracker", "Failed to query", e);
                            // A failed query skips only that folder; the remaining folders are
                            // still read.
                            continue;
                        }

                        if (c != null && c.getCount() >= 0) {
                            while (c.moveToNext()) {
                                // titleCol and intentCol, taken from the outer cursor, still apply
                                // because the nested query uses the same projection.
                                final String title = c.getString(titleCol);
                                Map<String, Object> map = new HashMap<>();

                                map.put("app_name", "folder_item_" + title);
                                map.put("applist_type", "1");

                                String[] intentInfo = parseComponent(c.getString(intentCol), false);

                                // The activity is package and class joined with no separator, e.g.
                                // "com.a" and ".Main" give "com.a.Main".
                                if(intentInfo != null && intentInfo.length >= 2) {
                                    map.put("activity",
                                            valueOrSpace(intentInfo[0])
                                                    + valueOrSpace(intentInfo[1]));
                                }

                                applists.add(map);
                            }
                            if (c != null) {
                                c.close();
                            }
                        } else {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                } else {
                    while (c.moveToNext()) {
                        final String title = c.getString(titleCol);
                        Map<String, Object> map = new HashMap<>();

                        map.put("app_name", title);
                        map.put("applist_type", "1");

                        String[] intentInfo = parseComponent(c.getString(intentCol), false);

                        if(intentInfo != null && intentInfo.length >= 2) {
                            map.put("activity",
                                    valueOrSpace(intentInfo[0])
                                            + valueOrSpace(intentInfo[1]));
                        }

                        applists.add(map);
                    }
                }
                if (c != null) {
                    c.close();
                }
            } else {
                if (c != null) {
                    c.close();
                }
                LauncherLog.w("AirLogEventTracker", "Failed to query for hot seat items info." +
                        " Cursor is null or size is zero");
            }

        }

        /**
         * Reports every row with a positive widget id. Item types 50 to 98 are named through
         * widgetTypeName and carry no applist_type. Other rows are parsed from their provider
         * component and tagged "2". A row whose provider cannot be split still adds an empty map.
         */
        private void collectWidgets(List<Map<String, Object>> applists) {
            //추출해야할 컬럼값
            final String[] projection = new String[]{
                    FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName(),
                    FavoritesDbInfo.FavoritesColumn.APP_WIDGET_PROVIDER.getFieldName()};

            //추출해야할 조건
            final String selection = FavoritesDbInfo.FavoritesColumn.APP_WIDGET_ID.getFieldName() + " > ?";

            final String[] selectionArgs = new String[]{"0"};

            Cursor c = null;
            try {
            //쿼리
                c = context.getContentResolver().query(
                        FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
                        projection,
                        selection,
                        selectionArgs,
                        null
                );
            } catch (RuntimeException e) {
                LauncherLog.w("AirLogEventTracker", "Failed to query", e);
            }

            if (c != null && c.getCount() > 0) {
                final int componentCol = c.getColumnIndex(FavoritesDbInfo.FavoritesColumn.APP_WIDGET_PROVIDER.getFieldName());
                final int typeCol = c.getColumnIndex(FavoritesDbInfo.FavoritesColumn.ITEM_TYPE.getFieldName());

                while (c.moveToNext()) {
                    final int type = c.getInt(typeCol);
                    Map<String, Object> map = new HashMap<>();
                    // 런처 자체 위젯 타입 범위
                    if(type >= 50 && type <= 98) {
                        map.put("app_name", widgetTypeName(type));
                    } else {
                        // Provider strings are split on '/' directly, without the "component="
                        // lookup used for shortcut intents.
                        String[] intentInfo = parseComponent(c.getString(componentCol), true);

                        if (intentInfo != null && intentInfo.length >= 2) {
                            map.put("applist_type", "2");
                            map.put("activity",
                                    valueOrSpace(intentInfo[0])
                                            + valueOrSpace(intentInfo[1]));
                        }
                    }

                    applists.add(map);
                }

                c.close();
            }
            else {
                if (c != null) {
                    c.close();
                }
                LauncherLog.w("AirLogEventTracker", "Failed to query for widget info." +
                        " Cursor is null or size is zero");
            }

        }

        /**
         * Maps a widget item type to a fixed label. Any type that matches none of the
         * HomeWidgetManager constants below yields "FAILED_TO_GET_WIDGET".
         */
        private String widgetTypeName(int itemType) {
            String type;
            switch (itemType) {
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_DIGITALCLOCK:
                    type = "DIGITALCLOCK";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ANALOGCLOCK:
                    type = "ANALOGCLOCK";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_CALENDAR_DAY:
                    type = "CALENDAR_DAY";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_CALENDAR:
                    type = "CALENDAR";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_CONTACT:
                    type = "CONTACT";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_QUICKSETTING:
                    type = "QUICKSETTING";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_BATTERY:
                    type = "BATTERY";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_IMPORT_OTHER_LAUNCHER_FAKEWIDGET:
                    type = "IMPORT_OTHER_LAUNCHER_FAKEWIDGET";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_SEARCH:
                    type = "SEARCH";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_BACKUP_FAKEWIDGE:
                    type = "BACKUP_FAKEWIDGE";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CLOCK:
                    type = "ICON_CLOCK";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR:
                    type = "ICON_CALENDAR";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_T_SHUFFLE:
                    type = "T_SHUFFLE";
                    break;
                case HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ONESHOT:
                    type = "ONESHOT";
                    break;
                default:
                        type = "FAILED_TO_GET_WIDGET";
            }
            return type;
        }
        /**
         * Reports the rows whose container is -101 with applist_type "3", in the same shape as the
         * top-level items.
         */
        private void collectSpecialItems(List<Map<String, Object>> applists) {
            //추출해야할 컬럼값
            final String[] projection = new String[]{
                    FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName(),
                    FavoritesDbInfo.FavoritesColumn.TITLE.getFieldName()};

            //추출해야할 조건
            final String selection = FavoritesDbInfo.FavoritesColumn.CONTAINER.getFieldName() + " =? ";

            final String[] selectionArgs = new String[]{
                    String.valueOf(-101)};

            Cursor c = null;
            try {
            //쿼리
                c = context.getContentResolver().query(
                        FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION,
                        projection,
                        selection,
                        selectionArgs,
                        null
                );
            } catch (RuntimeException e) {
                LauncherLog.w("AirLogEventTracker", "Failed to query", e);
            }

            if (c != null && c.getCount() > 0) {
                final int intentCol = c.getColumnIndex(FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName());
                final int titleCol = c.getColumnIndex(FavoritesDbInfo.FavoritesColumn.TITLE.getFieldName());

                while (c.moveToNext()) {
                    final String title = c.getString(titleCol);
                    Map<String, Object> map = new HashMap<>();

                    map.put("app_name", title);
                    map.put("applist_type", "3");

                    String[] intentInfo = parseComponent(c.getString(intentCol), false);

                    if(intentInfo != null && intentInfo.length >= 2) {
                        map.put("activity",
                                valueOrSpace(intentInfo[0])
                                        + valueOrSpace(intentInfo[1]));
                    }
                    applists.add(map);
                }

                c.close();
            }
            else {
                if (c != null) {
                    c.close();
                }
                LauncherLog.w("AirLogEventTracker", "Failed to query for hot seat items info." +
                        " Cursor is null or size is zero");
            }

        }

        /**
         * Lists every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, tagged "4",
         * whether or not it is placed on the home screen. An app can therefore appear under
         * several types in one event.
         */
        private void collectLauncherActivities(List<Map<String, Object>> applists) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> appActivities = null;

            PackageManager manager = context.getPackageManager();

            try {
                appActivities = context.getPackageManager().queryIntentActivities(intent, 0);
            } catch (RuntimeException e) {
                LauncherLog.w("AirLogEventTracker", "Failed to query launcher category activities. Returning...", e);
                // A failed query returns without adding anything, so the event still goes out with
                // the other types.
                return;
            }

            for (ResolveInfo info : appActivities) {
                if(info != null) {
                    Map<String, Object> map = new HashMap<>();

                    map.put("applist_type", "4");

                    // loadLabel resolves the label through the package manager; valueOrSpace
                    // replaces an empty label with a space.
                    map.put("app_name", valueOrSpace(info.loadLabel(manager).toString()));
                    // activityInfo.name is the activity class name, and valueOrSpace turns an
                    // empty part into a space.
                    map.put("activity",
                            valueOrSpace(info.activityInfo.packageName)
                                    + valueOrSpace(info.activityInfo.name));

                    applists.add(map);
                }
            }
        }
        /**
         * Null or empty becomes a single space, so each part of a sent value is non-empty.
         */
        private String valueOrSpace(String str) {
            str = str == null || str.equals("") ? " ":str;
            return str;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return buildAndSendPosition(params);
        }

        /**
         * Collection order is the order of the sent list: top-level apps, folder contents,
         * widgets, container -101 items, then all launchable activities. Each collector logs and
         * moves on after a failed query, so one bad query leaves the others intact.
         */
        protected Void buildAndSendPosition(Void... params) {
            Map<String, Object> mainParams = new HashMap<>();
            List<Map<String, Object>> applists = new LinkedList<>();

            collectHotSeatItems(applists, false);
            collectHotSeatItems(applists, true);
            collectWidgets(applists);
            collectSpecialItems(applists);
            collectLauncherActivities(applists);

            // The collection time is sent as a string, unlike the numeric times in the other
            // events.
            mainParams.put("collection_time", String.valueOf(System.currentTimeMillis()));
            mainParams.put("applists", applists);

            // Goes through the same collection-condition check as every other event.
            AirLogReporter.sendLog("appposition", mainParams);
            return null;
        }
    }

}
