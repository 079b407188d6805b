/*
 * Robolectric test of ClearMemoryTask with a custom ActivityManager shadow. Each
 * killBackgroundProcesses call in that shadow records the package and adds 256 MB to the available
 * memory. prepare resets that state to 1 GB free of 4 GB and installs the given packages. The test
 * runs the task on the thread pool, waits for it and idles the main looper so the completion
 * listener runs. It then checks which packages were killed, and that the freed memory and result
 * message equal 256 MB per kill.
 */
package com.cysanix.launcher.oneshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.cysanix.launcher.oneshot.cleanup.ClearMemoryTask;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats.ClearType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClearMemoryTaskTest.FreeingActivityManager.class)
public class ClearMemoryTaskTest {

    private static final long MB = 1024L * 1024L;

    /** Each killed package frees 256 MB, as a real kill would raise the available memory. */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {
        /**
         * Static and shared by all tests, so prepare clears it at each test's start.
         */
        public static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // Reads the current shadow memory, adds 256 MB and writes it back, so each kill raises
            // the free memory seen by the task's next reading.
            getMemoryInfo(info);
            info.availMem += 256 * MB;
            setMemoryInfo(info);
        }

        /** A test's start: nothing killed yet, 1 GB of 4 GB free, and the packages installed. */
        public static void prepare(Context context, String... packages) {
            killed.clear();
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // Starts from 1024 MB free of 4096 MB; after two kills the task would see 1536 MB.
            info.availMem = 1024 * MB;
            info.totalMem = 4096 * MB;
            ((ShadowActivityManager) Shadow.extract(context.getSystemService(ActivityManager.class))).setMemoryInfo(info);
            for (String name : packages) {
                // Each package needs an ApplicationInfo with the same name to be installed in the
                // shadow package manager.
                PackageInfo app = new PackageInfo();
                app.packageName = name;
                app.applicationInfo = new android.content.pm.ApplicationInfo();
                app.applicationInfo.packageName = name;
                shadowOf(context.getPackageManager()).installPackage(app);
            }
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // One ordinary app and one the task excludes, so a single run tests both outcomes.
        FreeingActivityManager.prepare(context, "com.example.player", "com.kakao.talk");
    }

    @Test
    public void clearMemoryKillsBackgroundAppsAndReportsFreedMemory() throws Exception {
        MemoryCleanStats stats = new MemoryCleanStats();
        final boolean[] completed = {false};
        ClearMemoryTask task = new ClearMemoryTask(context, stats);
        task.setOnTaskCompleteListener(() -> completed[0] = true);
        // The stats are marked started at once, before the background work finishes.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(stats.isStarted(ClearType.ClearMemory));
        // Waits up to 10 s for the background part to finish.
        task.get(10, TimeUnit.SECONDS);
        // The completion listener and the stop mark run on the main looper, so it is idled before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(completed[0]);
        assertTrue(stats.isStopped(ClearType.ClearMemory));
        // installed apps are killed; the excluded ones (this launcher, the messenger) are not
        assertTrue(FreeingActivityManager.killed.contains("com.example.player"));
        assertFalse(FreeingActivityManager.killed.contains("com.kakao.talk"));
        assertFalse(FreeingActivityManager.killed.contains(context.getPackageName()));
        // Freed memory is reported in bytes: one kill gives 256 × 1,048,576 = 268,435,456.
        assertEquals(256 * MB * FreeingActivityManager.killed.size(), stats.getProfitValue(ClearType.ClearMemory));
        String[] messages = stats.getResultMessages(context);
        // The message reports megabytes; with one kill it reads "256 MB memory freed!".
        assertEquals((256 * FreeingActivityManager.killed.size()) + " MB memory freed!", messages[0]);
    }
}
