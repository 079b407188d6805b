/*
 * Checks under Robolectric that the unused-apps screen lists only an app whose last logged launch
 * is older than a week, and that it keeps that app listed while the app is being replaced. Each
 * test registers launchable packages with the shadow package manager and writes usage records
 * through AppUsageDatabase. It then drains the services those writes started so the records are
 * stored before the screen is built. Finally it creates the screen and idles the main looper until
 * the list adapter fills.
 */
package com.cysanix.launcher.oneshot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.datasource.db.appusagepatterns.AppUsageDatabase;
import com.cysanix.launcher.datasource.db.appusagepatterns.DatabaseManagerService;
import com.cysanix.launcher.datasource.db.appusagepatterns.DatabaseProvider;
import com.cysanix.launcher.datasource.db.appusagepatterns.UsageRecord;
import com.cysanix.launcher.oneshot.activity.OneShotManageAppActivity;
import com.cysanix.launcher.oneshot.process.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The unused-apps screen lists the apps the usage log shows no launch of for a week. */
@RunWith(RobolectricTestRunner.class)
public class ManageAppTest {

    private static final String ADD = "com.cysanix.launcher.appusagepatterns.action.ADD";

    /**
     * Assigned at the start of each test method rather than in a setup method, so the helpers
     * below may only be called after that assignment.
     */
    private Application app;

    /**
     * Registers pkg.Main with a MAIN/LAUNCHER intent filter so that a query for launcher
     * activities on the shadow package manager returns the package. addActivityIfNotPresent leaves
     * an existing entry as it is.
     */
    private void installLaunchable(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Logs one launch of pkg dated daysAgo days back, with date and time set to the same instant;
     * for daysAgo 10 that is 864,000,000 ms before now.
     */
    private void logLaunch(String pkg, long daysAgo) {
        UsageRecord record = new UsageRecord();
        record.setName(pkg);
        record.setPackageName(pkg);
        record.setClassName(pkg + ".Main");
        long when = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo);
        record.setDate(when);
        record.setTime(when);
        record.setInflowChannel("HOME");
        AppUsageDatabase.insertDB(app, ADD, record);
    }

    /** Runs the queued usage-log writes of the test's own records, as the system would start the service. */
    private void runLogService() throws InterruptedException {
        Intent intent;
        // Pops queued started-service intents until the queue is empty, so the intents skipped
        // below are consumed as well.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only intents for the usage-log service are replayed, and those with the INIT inflow
            // channel are skipped, which leaves the writes of this test's own records.
            if (!DatabaseManagerService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if ("INIT".equals(intent.getStringExtra("extra_inflow_channel"))) continue;
            // Builds the service with the queued intent and delivers it through onStart with start
            // id 1.
            DatabaseManagerService service = Robolectric.buildService(DatabaseManagerService.class, intent).create().get();
            service.onStart(intent, 1);
            // Twenty rounds of a 10 ms sleep and a main-looper idle, about 200 ms in all, give any
            // work the service started time to finish and let its posted callbacks run.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void listsOnlyTheAppsNotLaunchedThisWeek() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers DatabaseProvider under its authority so that the usage-log writes and the
        // screen's reads reach a provider.
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseProvider.AUTHORITY);
        installLaunchable("com.example.old");
        installLaunchable("com.example.daily");
        // 10 days ago falls outside the one-week window and 1 day ago falls inside it, so only the
        // old package should count as unused.
        logLaunch("com.example.old", 10);
        logLaunch("com.example.daily", 1);
        runLogService();

        OneShotManageAppActivity activity = Robolectric.buildActivity(OneShotManageAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_app_manage);
        // Polls up to 100 times with 20 ms sleeps, about 2 s, until the adapter exists and holds a
        // row; if it never fills, the assertions below fail.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, list.getAdapter().getCount());
        // The single row must be the package last launched 10 days ago.
        assertEquals("com.example.old", ((AppItem) list.getAdapter().getItem(0)).packageName);
    }

    @Test
    public void anAppBeingUpdatedStaysListed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseProvider.AUTHORITY);
        installLaunchable("com.example.old");
        logLaunch("com.example.old", 10);
        runLogService();
        OneShotManageAppActivity activity = Robolectric.buildActivity(OneShotManageAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_app_manage);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());

        // an update removes the old version with the replacing flag, then adds the new one
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Idles so that the replacing removal reaches any registered receiver before the count is
        // read again; the row must still be there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }
}
