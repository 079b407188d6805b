/*
 * Runs as a started service that turns ADD, DELETE and DELETE_ALL intents into content-provider
 * writes on the usage table. onStart reads the intent action. The matching helper copies the
 * intent extras into a Bundle keyed by column name and passes it, with an operation id, to a new
 * ProviderManager. The ids 0, 1 and 2 given to execute select the matching case in
 * onProviderManagerCreate, which builds insert or delete operations against
 * UsageContract.getContentUri(). Each request gets its own ProviderManager with this service as
 * listener, and the finish and exception callbacks do nothing.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManagerService extends Service implements ProviderManager.OnProviderManagerListener {

    private static final String logTag = DatabaseManagerService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(logTag, "onStart");

        // A null intent, or one whose action matches none of the three strings, is ignored without
        // any database work.
        if(null != intent) {
            String action = intent.getAction();
            if( "com.cysanix.launcher.appusagepatterns.action.ADD".equals(action)) {
                addRecord(intent.getExtras());
            } else if( "com.cysanix.launcher.appusagepatterns.action.DELETE".equals(action)) {
                deleteRecord(intent.getExtras());
            } else if( "com.cysanix.launcher.appusagepatterns.action.DELETE_ALL".equals(action)) {
                deleteAll();
            }
        }
    }

    private void addRecord(Bundle extras) {

        // Missing extras fall back to Bundle defaults: null for strings, 0 for numbers and false
        // for the headset flag. A partial intent still produces an inserted row.
        if (null != extras) {

            // 등록 파라미터 추출
            String name = extras.getString("extra_name");
            String packageName = extras.getString("extra_package_name");
            String className = extras.getString("extra_class_name");
            long date = extras.getLong("extra_date");
            int dayOfWeek = extras.getInt("extra_day_of_week");
            long time = extras.getLong("extra_time");
            String latitude = extras.getString("extra_latitude");
            String longitude = extras.getString("extra_longitude");
            boolean headsetPlug = extras.getBoolean("extra_headset_plug");
            String inflowChannel = extras.getString("extra_inflow_channel");

            // These keys must match the ones read back in case 0 of onProviderManagerCreate. A
            // mismatched key would store null or zero without any error.
            Bundle params = new Bundle();
            params.putString("column_name", name);
            params.putString("column_package_name", packageName);
            params.putString("column_class_name", className);
            params.putLong("column_date", date);
            params.putInt("column_day_of_week", dayOfWeek);
            params.putLong("column_time", time);
            params.putString("column_latitude", latitude);
            params.putString("column_longitude", longitude);
            params.putBoolean("column_headset_plug", headsetPlug);
            params.putString("column_inflow_channel", inflowChannel);

            ProviderManager pm = new ProviderManager(this);
            pm.setOnProviderManagerListener(this);
            // Id 0 selects the insert case in onProviderManagerCreate.
            pm.execute(0, params);
        }
    }

    private void deleteRecord(Bundle extras) {
        if (null != extras) {

            // A missing extra_seq reads as 0, so the request then targets rows whose seq is 0.
            int seq = extras.getInt("extra_seq");

            Bundle params = new Bundle();
            params.putInt("seq", seq);

            ProviderManager pm = new ProviderManager(this);
            pm.setOnProviderManagerListener(this);
            pm.execute(1, params);
        }
    }

    /**
     * Sends an empty Bundle because case 2 reads no parameters.
     */
    private void deleteAll() {
        ProviderManager pm = new ProviderManager(this);
        pm.setOnProviderManagerListener(this);
        pm.execute(2, new Bundle());
    }

    @Override
    public List<ProviderOperation> onProviderManagerCreate(int id, Bundle... params) throws Exception {

        List<ProviderOperation> ops = new ArrayList<ProviderOperation>();

        switch (id) {
            case 0: {
                ContentValues values = new ContentValues();

                values.put("column_name", params[0].getString("column_name"));
                values.put("column_package_name", params[0].getString("column_package_name"));
                values.put("column_class_name", params[0].getString("column_class_name"));
                values.put("column_date", params[0].getLong("column_date"));
                values.put("column_day_of_week", params[0].getInt("column_day_of_week"));
                values.put("column_time", params[0].getLong("column_time"));
                values.put("column_latitude", params[0].getString("column_latitude"));
                values.put("column_longitude",params[0].getString("column_longitude"));
                values.put("column_headset_plug", params[0].getBoolean("column_headset_plug"));
                values.put("column_inflow_channel", params[0].getString("column_inflow_channel"));

                ops.add(new InsertOperation(this, UsageContract.getContentUri(), values));
            }
            break;

            case 1: {
                int seq = params[0].getInt("seq");
                // The seq is quoted into the selection, so seq 7 becomes seq='7', and SQLite's
                // integer affinity on the seq column compares it as a number. The content URI has
                // a single path segment, so DatabaseProvider applies this selection unchanged.
                ops.add(new DeleteOperation(this, UsageContract.getContentUri(),  "seq='" + seq+ "'", null));
            }
            break;

            case 2: {
                // A null selection deletes every row in the table.
                ops.add(new DeleteOperation(this, UsageContract.getContentUri(),  null, null));
            }
            break;

            default:
                // An unknown id returns null rather than an empty list.
                ops = null;
        }
        return ops;
    }

    @Override
    public void onProviderManagerFinished(int id, int code, Bundle... params) throws Exception {
        return;
    }

    @Override
    public void onProviderManagerException(int id, Exception exception, Bundle... params) {
        return;
    }
}
