/*
 * Exercises OneShotController, the shared memory-clean runner, through the launcher bar widget,
 * the screen-off broadcast handled while BatteryUsageManageService exists, and the memory-usage
 * check, and also runs its cache scan. The shadow activity manager from ClearMemoryTaskTest
 * supplies the background package the tests expect to see killed. The controller is a singleton,
 * so setUp clears its running flag, its listener and its static last-run time before each test.
 * waitUntilDone then drives the main looper until a run ends.
 */
package com.cysanix.launcher.oneshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cysanix.launcher.batteryheadset.BatteryUsageManageService;
import com.cysanix.launcher.oneshot.OneShotController.TriggerType;
import com.cysanix.launcher.oneshot.cleanup.CacheScanTask;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.widget.LauncherBarMemoryWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The memory cleaner as the launcher bar and the screen-off broadcast start it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClearMemoryTaskTest.FreeingActivityManager.class)
public class OneShotControllerTest {

    private static final long MB = 1024L * 1024L;

    private Application app;
    /**
     * Holds the singleton, so state left by one test is seen by the next unless setUp clears it.
     */
    private OneShotController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Prepares the shared shadow activity manager with one background package, whose kill the
        // tests check afterwards.
        ClearMemoryTaskTest.FreeingActivityManager.prepare(app, "com.example.player");

        OneShotPreferences.init(app);
        controller = OneShotController.getInstance();
        controller.init(app);
        // The singleton may still be marked running or hold a listener from an earlier test; both
        // are reset so each test starts idle with no listener.
        controller.setRunning(false);
        controller.setOnTaskCompleteListener(null);
        // the auto-clean interval counts from the last run of this process
        ReflectionHelpers.setStaticField(OneShotController.class, "lastExecuteMillis", 0L);
    }

    private void waitUntilDone() throws InterruptedException {
        // Polls up to 200 rounds while the run lasts, each a 20 ms sleep plus 50 ms of looper
        // time. It then advances 300 ms more so that callbacks posted at the end, such as the
        // result toast, run before the assertions.
        for (int i = 0; i < 200 && controller.isRunning(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void launcherBarCleanKillsBackgroundAppsAndToastsTheFreedShare() throws Exception {
        // The animation setting is committed synchronously so it is stored before the widget call
        // reads it.
        Settings2.getSettingPreferences(app).edit().putBoolean("memory.clean.animation.enabled", false).commit();

        LauncherBarMemoryWidget.callLauncherTaskKiller(app, TriggerType.LAUNCHER_BAR_WIDGET);
        // isRunning is already true right after the call returns, so the run has started before
        // waitUntilDone drives it to its end.
        assertTrue(controller.isRunning());
        waitUntilDone();

        assertTrue(ClearMemoryTaskTest.FreeingActivityManager.killed.contains("com.example.player"));
        assertFalse(controller.isRunning());
        // 25 % free before; every killed app frees 256 MB of the 4096 MB
        int freed = (int) ((1024 + 256 * ClearMemoryTaskTest.FreeingActivityManager.killed.size()) * 100 / 4096) - 25;
        assertEquals(freed + "% of memory freed", ShadowToast.getTextOfLatestToast());
        // hasExecutedTimeRecord can turn true after isRunning drops, so it is polled rather than
        // read once.
        assertTrue(waitForRecord());
    }

    private boolean waitForRecord() throws InterruptedException {
        // Up to 50 rounds of 20 ms, about 1 s, without idling the looper.
        for (int i = 0; i < 50 && !controller.hasExecutedTimeRecord(); i++) Thread.sleep(20);
        return controller.hasExecutedTimeRecord();
    }

    @Test
    public void screenOffCleansOnlyWhenAutoCleanIsOnAndNotTwiceWithinTheInterval() throws Exception {
        // The screen-off broadcasts below are handled while this service is alive; it is destroyed
        // at the end of the test.
        BatteryUsageManageService service = Robolectric.buildService(BatteryUsageManageService.class).create().get();

        // Fresh preferences leave auto-clean on screen-off off, so this first broadcast must start
        // nothing and kill nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isRunning());
        assertTrue(ClearMemoryTaskTest.FreeingActivityManager.killed.isEmpty());

        OneShotPreferences.setBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_SCREEN_OFF, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isRunning());
        waitUntilDone();
        assertTrue(ClearMemoryTaskTest.FreeingActivityManager.killed.contains("com.example.player"));

        // a second screen-off within the minimum interval is rejected
        ClearMemoryTaskTest.FreeingActivityManager.killed.clear();
        // The run above set the last-run time and setUp's reset is not repeated, so a direct
        // execute with the screen-off trigger returns false.
        assertFalse(controller.execute(TriggerType.AUTOCLEAN_SCREEN_OFF));
        assertTrue(ClearMemoryTaskTest.FreeingActivityManager.killed.isEmpty());
        service.onDestroy();
    }

    @Test
    public void lowMemoryCleansAtNinetyPercentAndThenWaitsHalfAnHour() throws Exception {
        OneShotPreferences.setBoolean(OneShotPreferences.AutoCleanSetting.AUTOCLEAN_ON_LOW_MEMORY, true);

        // 89 % usage is below the threshold; 90 % reaches it and starts a run.
        OneShotController.executeIfNecessaryOnMemoryUsage(app, 89);
        assertFalse(controller.isRunning());

        OneShotController.executeIfNecessaryOnMemoryUsage(app, 90);
        assertTrue(controller.isRunning());
        waitUntilDone();
        assertTrue(ClearMemoryTaskTest.FreeingActivityManager.killed.contains("com.example.player"));

        // within 30 minutes of the last low-memory clean, even a full memory is left alone
        ClearMemoryTaskTest.FreeingActivityManager.killed.clear();
        // Clearing the process-wide last-run time leaves the stored low-memory timestamp as the
        // only gate. 20 minutes ago is inside the 30-minute wait; 31 minutes ago is past it.
        ReflectionHelpers.setStaticField(OneShotController.class, "lastExecuteMillis", 0L);
        long now = System.currentTimeMillis();
        OneShotPreferences.setLong(OneShotPreferences.LastExecutionSetting.EXECUTE_LAST_DATETIME_AUTO_MEMORYCLEAN, now - 20 * 60 * 1000L);
        OneShotController.executeIfNecessaryOnMemoryUsage(app, 99);
        assertFalse(controller.isRunning());
        OneShotPreferences.setLong(OneShotPreferences.LastExecutionSetting.EXECUTE_LAST_DATETIME_AUTO_MEMORYCLEAN, now - 31 * 60 * 1000L);
        OneShotController.executeIfNecessaryOnMemoryUsage(app, 99);
        assertTrue(controller.isRunning());
        waitUntilDone();
    }

    @Test
    public void cacheScanCompletesWhenTheSizeQueryIsNotOffered() throws Exception {
        // the hidden size query is missing on recent Android, as here: each app still counts
        OneShotPreferences.setBoolean(OneShotPreferences.FeatureSetting.CACHE_CLEAR_ON, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final CountDownLatch completed = new CountDownLatch(1);
        // startScanCache returns true when the scan starts; the latch then waits up to 5 s for
        // onComplete, which is the only callback that counts down.
        assertTrue(controller.startScanCache(app, new CacheScanTask.ScanListener() {
            @Override public void onCanceled(long totalSize) { }
            @Override public void onComplete(long totalSize) { completed.countDown(); }
            @Override public void onScanning(int countScanned, int totalCount, long totalSize) { }
            @Override public void onStarted() { }
        }));
        assertTrue(completed.await(5, TimeUnit.SECONDS));
    }
}
