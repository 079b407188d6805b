/*
 * Checks the low-battery banner path. The usage service starts the level watcher, and
 * battery-changed broadcasts feed it. A fall to 50 % while unplugged queues a start of the banner
 * service, whose overlay text is then read from the window manager. A second test checks that a
 * repeated start command gives the banner a fresh display time.
 */
package com.cysanix.launcher.batteryheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cysanix.launcher.BatteryLevelNotiService;
import com.cysanix.launcher.BatteryNotificationService;
import com.cysanix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** On battery, the level falling to 50 % shows the banner at the top; charging shows none. */
@RunWith(RobolectricTestRunner.class)
public class BatteryBannerTest {

	/**
	 * Drains the started-service queue until an intent with the banner action turns up, and
	 * returns null once the queue is empty. The intents it skips are consumed.
	 */
	private Intent nextBannerStart(Application app) {
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (started != null && !"com.cysanix.launcher.BatteryNotificationService".equals(started.getAction()));
		return started;
	}

	/**
	 * With a scale of 100 the level is already a percentage, and a plugged value of 0 means on
	 * battery.
	 */
	private static Intent level(int level, int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
	}

	@Test
	public void fiftyPercentOnBatteryShowsTheBanner() {
		Application app = RuntimeEnvironment.getApplication();
		// Grants overlay drawing, since the banner's view is later searched for among the window
		// manager's views.
		ShadowSettings.setCanDrawOverlays(true);
		// the usage service starts the level watcher
		BatteryUsageManageService usage = Robolectric.buildService(BatteryUsageManageService.class).create().get();
		Intent watch = shadowOf(app).getNextStartedService();
		while (!BatteryLevelNotiService.class.getName().equals(watch.getComponent().getClassName())) {
			watch = shadowOf(app).getNextStartedService();
		}
		BatteryLevelNotiService watcher = Robolectric.buildService(BatteryLevelNotiService.class, watch).create().startCommand(0, 1).get();

		// At 50 % on AC power, no banner start may be queued.
		app.sendBroadcast(level(50, BatteryManager.BATTERY_PLUGGED_AC));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextBannerStart(app));

		// 51 % comes first, so the following 50 % is a fall to the threshold while unplugged.
		app.sendBroadcast(level(51, 0));
		app.sendBroadcast(level(50, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent banner = nextBannerStart(app);
		assertNotNull(banner);
		Robolectric.buildService(BatteryNotificationService.class, banner).create().startCommand(0, 1);
		TextView text = null;
		// Keeps the last window view that holds the banner text.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
			if (view.findViewById(R.id.battery_noti_txt) != null) text = view.findViewById(R.id.battery_noti_txt);
		}
		assertNotNull(text);
		assertEquals(app.getString(R.string.battery_under_50), text.getText().toString());
		watcher.onDestroy();
		usage.onDestroy();
	}

	@Test
	public void aSecondMessageKeepsTheBannerForItsOwnFourSeconds() {
		ShadowSettings.setCanDrawOverlays(true);
		Intent fifty = new Intent("com.cysanix.launcher.BatteryNotificationService").putExtra("BatteryNotiLevel", 50);
		ServiceController<BatteryNotificationService> banner =
				Robolectric.buildService(BatteryNotificationService.class, fifty).create().startCommand(0, 1);
		// Timeline: the first start is at 0 s, the second at 3 s and the check at 5 s. With four
		// seconds per message, the first message alone would have ended at 4 s, but only 2 s of
		// the second have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		banner.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(shadowOf(banner.get()).isStoppedBySelf());
	}
}
