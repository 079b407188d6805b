/*
 * Drives the cleaner's main screen under Robolectric. A click on the circle starts a clean against
 * the shared shadow activity manager, and the memory arc must end on 256 MB per killed app. The
 * notification hint then has to start the unused-apps activity. A second test registers one
 * launchable package with a 4096-byte cache in the shadow package manager and checks that the app
 * list the screen loads keeps that size.
 */
package com.cysanix.launcher.oneshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.activity.OneShotMainActivity;
import com.cysanix.launcher.oneshot.activity.OneShotManageAppActivity;
import com.cysanix.launcher.oneshot.cleanup.AppListManager;
import com.cysanix.launcher.oneshot.view.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The cleaner's own screen: a tap on the circle cleans, and the memory arc shows the megabytes freed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClearMemoryTaskTest.FreeingActivityManager.class)
public class OneShotDashboardTest {

    @Test
    public void tapCleansAndTheMemoryArcShowsTheFreedMegabytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClearMemoryTaskTest.FreeingActivityManager.prepare(app, "com.example.player");
        OneShotPreferences.init(app);
        // The controller is a singleton shared with other tests, so it is initialised and its
        // running flag cleared before the screen is built.
        OneShotController.getInstance().init(app);
        OneShotController.getInstance().setRunning(false);

        OneShotMainActivity activity = Robolectric.buildActivity(OneShotMainActivity.class).setup().get();
        ArcProgress memoryArc = activity.findViewById(R.id.arc_pg_memory);
        View circle = activity.findViewById(R.id.oneshot_main_view);
        // performClick returns true only when a click listener is attached to the circle.
        assertTrue(circle.performClick());
        // before the result, the arc shows the polled memory in use; after it, the megabytes freed
        for (int i = 0; i < 200 && (ClearMemoryTaskTest.FreeingActivityManager.killed.isEmpty()
                || memoryArc.getValue() != 256 * ClearMemoryTaskTest.FreeingActivityManager.killed.size()); i++) {
            // Each round sleeps 20 ms and advances the looper 100 ms, for up to 200 rounds. The
            // loop stops once a kill is seen and the arc equals 256 × kills, for example 256 for
            // one killed app.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(ClearMemoryTaskTest.FreeingActivityManager.killed.contains("com.example.player"));
        // Asserted again because the loop may also have ended by running out of rounds.
        assertEquals(256 * ClearMemoryTaskTest.FreeingActivityManager.killed.size(), memoryArc.getValue());

        // the hint under the circle opens the unused-apps screen
        activity.findViewById(R.id.tv_notification_msg).performClick();
        // The hint's click is recorded as the next started activity, and its component must name
        // the unused-apps screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneShotManageAppActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theScreensAppListKeepsTheSizesItAskedFor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.big";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.big";
        // The installed flag lets the package count as present when the package manager lists
        // installed applications.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // The stats registered with the package carry the 4096-byte cache size that the screen's
        // size request should return.
        PackageStats stats = new PackageStats("com.example.big");
        stats.cacheSize = 4096;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        ComponentName main = new ComponentName("com.example.big", "com.example.big.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        OneShotPreferences.init(app);

        // the screen loads the launchable apps in the background and asks for their sizes
        Robolectric.buildActivity(OneShotMainActivity.class).setup();
        // Polls up to 100 × 20 ms for the background load to add the entry. One more idle then
        // runs anything posted after that, before sizeCache is read.
        for (int i = 0; i < 100 && AppListManager.getInstance().getAppInfo("com.example.big") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4096, AppListManager.getInstance().getAppInfo("com.example.big").sizeCache);
    }
}
