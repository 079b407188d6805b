/*
 * Robolectric tests for the wired-earphone popup. setUp starts a local category server and points
 * CategoryApi at it through a system property. It also grants the overlay permission, resets the
 * plugin service's static running flag and the usage database singleton, and installs one
 * launchable player app. The first test follows the whole path: a plug broadcast is picked up by
 * the usage service, which starts HeadsetPluginService. That service fetches the jack position off
 * the main thread and adds a FloatingMenu window. The other tests cover instant launch with
 * nothing to recommend and a ProgressIconView's start delay; tearDown stops the server and clears
 * the property.
 */
package com.cysanix.launcher.batteryheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.cysanix.launcher.datasource.api.CategoryApi;
import com.cysanix.launcher.R;
import com.cysanix.launcher.hidden.view.FloatingMenu;
import com.cysanix.launcher.hidden.view.ProgressIconView;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import server.category.CategoryServer;

/** Earphones plugged in: the floating menu of recommended apps opens where the jack is. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetPopupTest {

    /**
     * Replaced in each setUp, because Robolectric gives every test a fresh application.
     */
    private Application app;
    /**
     * Started in setUp and stopped in tearDown, so no test reuses another test's server.
     */
    private CategoryServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CategoryServer(0);
        server.start();
        // Must be set before any code under test reads the server URL; tearDown clears it so later
        // tests do not reach a stopped server.
        System.setProperty(CategoryApi.SERVER_URL_PROPERTY, server.url());
        // Reports the draw-over-apps permission as granted, which the floating menu's overlay
        // window depends on.
        ShadowSettings.setCanDrawOverlays(true);
        // A static flag survives between tests in the same JVM, so it is reset here; the first
        // test asserts it turns true again.
        HeadsetPluginService.sIsRunning = false;
        // each test has its own application, so the shared database starts over
        ReflectionHelpers.setStaticField(HeadsetUsageDatabase.class, "sInstance", null);

        // Gives the test a recommendable app: the component gets an icon and a MAIN/LAUNCHER
        // filter, so it is found as launchable. The instant-launch test removes that filter again.
        ComponentName player = new ComponentName("com.kakao.music", "com.kakao.music.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player).icon = android.R.drawable.sym_def_app_icon;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(CategoryApi.SERVER_URL_PROPERTY);
    }

    @Test
    public void pluggingEarphonesOpensTheRecommendedAppsAtTheJack() throws Exception {
        // Strips trailing letters from the model name, so "ABC123XY" becomes "ABC123"; the
        // server's position is keyed by that shortened model.
        String model = android.os.Build.MODEL.replaceAll("[A-Za-z]+$", "");
        server.putEarphonePosition(model, "DR");

        // the usage service listens for the plug broadcast
        BatteryUsageManageService usage = Robolectric.buildService(BatteryUsageManageService.class).create().get();
        // plug events in the first 6 seconds after the receiver is made are ignored
        ReflectionHelpers.setStaticField(HeadsetConnectionReceiver.class, "lastConnectionTime", System.currentTimeMillis() - 7000L);
        ((AudioManager) app.getSystemService(AudioManager.class)).setWiredHeadsetOn(true);
        // A state extra of 1 is the platform's value for plugged in; setWiredHeadsetOn above makes
        // AudioManager agree with the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Runs the receiver, which is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Started services are queued in order, so others are skipped until HeadsetPluginService's
        // intent turns up.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !HeadsetPluginService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);

        // Uses the captured intent, so the service sees the same extras the receiver sent.
        HeadsetPluginService service = Robolectric.buildService(HeadsetPluginService.class, started).create().startCommand(0, 1).get();
        // the position comes from the server off the main thread, then the menu is built
        FloatingMenu menu = null;
        // Polls for up to 1000 × 20 ms = 20 s. Each round idles the main looper so the server
        // answer posted back can build the menu, then searches every window the WindowManager
        // shadow holds.
        for (int i = 0; i < 1000 && menu == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
                View found = view.findViewById(com.cysanix.launcher.R.id.floading_background);
                if (found instanceof FloatingMenu) menu = (FloatingMenu) found;
            }
        }
        // Shows that the "DR" answer from the server was saved locally.
        assertEquals("DR", Settings2.getEarphonePosition(app));
        assertNotNull(menu);
        assertTrue(HeadsetPluginService.sIsRunning);

        // Destroying both services lets their teardown run before the next test begins.
        service.onDestroy();
        usage.onDestroy();
    }

    @Test
    public void instantLaunchWithNothingToRecommendStartsNoApp() {
        // no usage history, no selected apps and no recommended or media app installed
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.kakao.music", "com.kakao.music.Main"));
        // commit rather than apply, so the flag is written before the service reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("instant_launch", true).commit();
        // The position is stored up front, so this test does not depend on the server's answer.
        Settings2.setEarphonePosition(app, "DR");
        ((AudioManager) app.getSystemService(AudioManager.class)).setWiredHeadsetOn(true);

        HeadsetPluginService service = Robolectric.buildService(HeadsetPluginService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no activity was started, because nothing was found to launch.
        assertNull(shadowOf(app).getNextStartedActivity());

        service.onDestroy();
    }

    @Test
    public void aProgressIconWaitsTheStartDelayItsLayoutSets() {
        // The attributes are given as strings and parsed by the view: a 400 progress delay and a
        // 50 start delay.
        ProgressIconView icon = new ProgressIconView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pivProgressDelay, "400").addAttribute(R.attr.pivProgressStartDelay, "50").build());
        icon.setValue(100);
        // Reads the private animator; a start delay of 50 rather than 400 shows that
        // pivProgressStartDelay is the attribute that reaches it.
        assertEquals(50, ((ValueAnimator) ReflectionHelpers.getField(icon, "animator")).getStartDelay());
    }
}
