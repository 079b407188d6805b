/*
 * Covers the battery features with three fake apps, each installed with a running sync service. A
 * boot broadcast starts the usage service, which writes one usage row per app process to the
 * shared database. A power-connected broadcast starts the charge service, whose save popup kills
 * the apps through the activity-manager shadow taken from ClearMemoryTaskTest. Further tests check
 * that the battery settings activity opens the system screen and finishes. They also check the
 * charge-full water view's tilt sensor, a restart while rising, colouring before layout and
 * drawing after recycle.
 */
package com.cysanix.launcher.batteryheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.cysanix.launcher.R;
import com.cysanix.launcher.hidden.view.BatteryChargeFullView;
import com.cysanix.launcher.hidden.view.HiddenBatterySaveView;
import com.cysanix.launcher.hidden.view.WaterView;
import com.cysanix.launcher.oneshot.ClearMemoryTaskTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Per-app battery use sampled after boot, the charger popup that offers to close unused apps, and the battery screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClearMemoryTaskTest.FreeingActivityManager.class)
public class BatteryManagerTest {

    /**
     * setUp registers one running service per name, so three database rows are expected.
     */
    private static final String[] APPS = {"com.example.game", "com.example.chat", "com.example.maps"};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow's killed record is static, so it is emptied before each test.
        ClearMemoryTaskTest.FreeingActivityManager.killed.clear();
        // each test has its own application, so the shared database starts over
        ReflectionHelpers.setStaticField(BatteryUsageDatabase.class, "sInstance", null);
        ShadowSettings.setCanDrawOverlays(true);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (int i = 0; i < APPS.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = APPS[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = APPS[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            // Each service gets a distinct process name and a uid above the first application uid,
            // and all share this process's pid.
            service.process = APPS[i] + ":sync";
            service.pid = Process.myPid();
            service.uid = Process.FIRST_APPLICATION_UID + 10 + i;
            service.service = new ComponentName(APPS[i], APPS[i] + ".SyncService");
            running.add(service);
        }
        ((ShadowActivityManager) Shadow.extract(app.getSystemService(ActivityManager.class))).setServices(running);
    }

    /**
     * Skips started intents for other classes and returns the first whose component matches the
     * type, or null when the queue runs dry. Skipped intents are consumed.
     */
    private Intent nextStartedService(Class<?> type) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !type.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    @Test
    public void bootSamplesUsageAndTheChargerPopupClosesTheUnusedApps() throws Exception {
        // Boot is the only trigger here, and the usage service start is then taken from the queue
        // rather than launched directly.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent usageStart = nextStartedService(BatteryUsageManageService.class);
        assertNotNull(usageStart);

        BatteryUsageManageService usage = Robolectric.buildService(BatteryUsageManageService.class, usageStart).create().startCommand(0, 1).get();
        // the sample runs on its own thread and writes one row per app process
        for (int i = 0; i < 500; i++) {
            // Polled at most 500 times at 20 ms, about ten seconds, until three rows exist. The
            // loop does not fail on its own when the rows never arrive.
            android.database.Cursor c = BatteryUsageDatabase.getInstance(app).selectRecords();
            int rows = c.getCount();
            c.close();
            if (rows == APPS.length) break;
            Thread.sleep(20);
        }

        // the system keeps the battery state as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 40).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        // Sent after the sticky 40 % state, so the level is already available when the charger
        // event arrives.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chargeStart = nextStartedService(BatteryChargeManageService.class);
        assertNotNull(chargeStart);
        // The test adds the ratio, matching the sticky 40 %, and the force flag to the captured
        // intent itself before building the service from it.
        chargeStart.putExtra("batteryRatio", 40).putExtra("isForce", true);
        BatteryChargeManageService charge = Robolectric.buildService(BatteryChargeManageService.class, chargeStart).create().startCommand(0, 1).get();
        // Runs pending main-looper tasks so the popup is on screen before the window manager's
        // views are searched.
        shadowOf(Looper.getMainLooper()).idle();

        HiddenBatterySaveView saveView = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            View found = view.findViewById(R.id.hidden_battery_save_view);
            if (found != null) saveView = (HiddenBatterySaveView) found;
        }
        assertNotNull(saveView);
        // The first button must carry the battery-save label before it is clicked.
        Button save = saveView.findViewById(R.id.first_button);
        assertEquals(app.getString(R.string.battery_popup_battery_save), save.getText().toString());
        save.performClick();
        // Each of the three packages must have been killed, and the package name serves as the
        // failure message.
        for (String pkg : APPS) {
            assertTrue(pkg, ClearMemoryTaskTest.FreeingActivityManager.killed.contains(pkg));
        }

        charge.onDestroy();
        usage.onDestroy();
    }

    @Test
    public void batterySettingsOpenTheSystemBatteryScreen() {
        BatterySettingActivity activity = Robolectric.buildActivity(BatterySettingActivity.class).create().get();
        // Creation alone must start the system power usage screen and finish the activity.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theChargeFullWaterReleasesTheTiltSensorWhenStoppedAndTakesItAgainAtStart() {
        BatteryChargeFullView full = new BatteryChargeFullView(app);
        WaterView water = full.findViewById(R.id.water_view);
        // The first start and stop must release the water view's sensor listener, and a second
        // start must register it again.
        full.start(40);
        full.stop();
        assertFalse(shadowOf(app.getSystemService(SensorManager.class)).hasListener(water));
        full.start(40);
        assertTrue(shadowOf(app.getSystemService(SensorManager.class)).hasListener(water));
        full.stop();
    }

    @Test
    public void theChargeFullWaterStartedTwiceWhileRisingStandsStillAfterStop() {
        BatteryChargeFullView full = new BatteryChargeFullView(app);
        WaterView water = full.findViewById(R.id.water_view);
        full.start(40);
        // started again before the first rise has ended
        full.start(60);
        full.stop();
        // One second of main-looper time lets any animation left from either start run; both
        // ratios must still read zero after the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, water.getAmplitudeRatio(), 0f);
        assertEquals(0f, water.getWaterLevelRatio(), 0f);
    }

    @Test
    public void theWaterColouredBeforeLayoutDrawsOnceLaidOut() {
        WaterView water = new WaterView(app);
        water.setWaveColor(Color.RED, Color.BLUE);
        // The colour is set before layout, so the view must build its wave once it has a 100 × 100
        // size. The test passes if drawing does not throw.
        water.layout(0, 0, 100, 100);
        water.start();
        water.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        water.stop();
    }

    /**
     * Native graphics make the canvas really draw, so drawing after recycle, while the view is
     * still started, must not throw.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWaterRecycledWhileShownDrawsWithoutItsWave() {
        WaterView water = new WaterView(app);
        water.layout(0, 0, 100, 100);
        water.start();
        water.recycle();
        water.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        water.stop();
    }
}
