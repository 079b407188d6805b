/*
 * Robolectric tests against a local HomeServer, whose URL reaches the launcher through the
 * launcher.server.url system property. setUp starts the server, stores one image and installs the
 * device apps. tearDown clears the property and stops the server, so no test sees another's
 * server. Each test fills the server, opens the home menu popup with a MENU key press and lays its
 * view out by hand. It then polls with waitFor, because the content arrives from work off the main
 * thread and is applied to views only when the main looper runs.
 */
package com.cysanix.launcher.usersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.launcher.HomeMenuPopup;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.StartApp;
import com.cysanix.launcher.theme.ThemeScrollViewH;
import com.cysanix.launcher.theme.ThemeSettingActivity;
import com.cysanix.launcher.util.ResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import server.home.HomeServer;

/**
 * The home menu's server content (the content server replacement at launcher.server.url): the
 * ticker and the banners show above the menu (a banner closed comes back the next day), the server's recommended app takes the
 * ticker's place unless it is installed and then heads the theme settings' list, and a newer launcher version on the server is
 * announced by a notification that opens the version screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeMenuContentTest {
	// a 1x1 PNG
	private static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

	private Application app;
	private HomeServer server;
	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new HomeServer();
		// Set before any launcher is built in openHomeMenu, so the launcher's server requests go
		// to this server.
		System.setProperty("launcher.server.url", server.url());
		// Stored as t.png; imageUrl("t.png") gives the address each test passes for ticker, banner
		// and recommendation images.
		server.putImage("t.png", PNG);
		StartApp.installDeviceApps(app);
	}

	@After
	public void tearDown() {
		System.clearProperty("launcher.server.url");
		server.stop();
	}

	/**
	 * Checks first and then polls up to 150 times, 20 ms apart (about 3 s), idling the main looper
	 * after each sleep; on timeout it returns quietly and the assertions that follow report the
	 * failure.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private View openHomeMenu() throws Exception {
		launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		// The popup opens on the MENU down/up pair and is then taken as the application's latest
		// PopupWindow.
		launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		View root = shadowOf(app).getLatestPopupWindow().getContentView();
		// The popup's view is not in a real window, so it is measured and laid out at 1080x1920
		// px, which is 360x640 dp at xxhdpi's density of 3, the size the Config qualifiers give.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		// Runs work posted while the popup was laid out, before any polling.
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	@Test
	public void theMenuShowsTheServersTickerAndBanners() throws Exception {
		server.setTicker("Spring themes", "Ten new themes", "WebLink", "http://127.0.0.1/", server.imageUrl("t.png"));
		server.addBanner("Summer", server.imageUrl("t.png"), "WebLink", "http://127.0.0.1/summer", "");
		// an installed app is not recommended
		server.setRecommendation("Calendar", "com.android.calendar", server.imageUrl("t.png"), "market://details?id=com.android.calendar");
		final View root = openHomeMenu();

		// The frames only appear after the server's answers are applied, so both lookups return
		// null until then.
		waitFor(() -> root.findViewById(R.id.ticker_frame) != null && root.findViewById(R.id.homebanner_frame) != null);
		FrameLayout ticker = (FrameLayout) root.findViewById(R.id.ticker_frame);
		assertNotNull(ticker);
		// The ticker frame's first child shows the ticker's title, not its text.
		assertEquals("Spring themes", ((TextView) ticker.getChildAt(0)).getText().toString());
		View banner = root.findViewById(R.id.homebanner_frame);
		assertNotNull(banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// One banner was added, so the pager adapter has one page.
		assertEquals(1, ((ViewPager) banner.findViewById(R.id.homebanner_pager)).getAdapter().getCount());

		// closed, the banner is asked for again on another day only
		banner.findViewById(R.id.homebanner_close).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertFalse(HomeBannerTask.isEnabled(app));
		// One day back is 24 × 3600 × 1000 = 86,400,000 ms.
		HomeBannerTask.setLastClosedTime(app, System.currentTimeMillis() - 24 * 3600 * 1000L);
		assertTrue(HomeBannerTask.isEnabled(app));
	}

	@Test
	public void theServersRecommendationTakesTheTickerAndHeadsTheThemeSettings() throws Exception {
		// a theme applied over two weeks ago: the menu asks the server for a recommendation
		ResourceManager.getSharedPreferences(app).edit()
				.putLong(ResourceManager.PREF_THEME_APPLIED_TIME, System.currentTimeMillis() - 15 * 24 * 3600 * 1000L).commit();
		server.setTicker("Spring themes", "Ten new themes", "WebLink", "http://127.0.0.1/", server.imageUrl("t.png"));
		server.setRecommendation("Planet", "com.example.planet", server.imageUrl("t.png"), "market://details?id=com.example.planet");
		final View root = openHomeMenu();
		waitFor(() -> root.findViewById(R.id.ticker_frame) != null);
		// The recommended title replaces the ticker title with "New: " before it.
		assertEquals("New: Planet", ((TextView) ((FrameLayout) root.findViewById(R.id.ticker_frame)).getChildAt(0)).getText().toString());

		// checked, the theme list starts with the gift, which opens the app's market page
		ThemeSettingActivity themes = Robolectric.buildActivity(ThemeSettingActivity.class,
				new Intent(ThemeSettingActivity.ACTION_SKP)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup list = ((ThemeScrollViewH) themes.findViewById(R.id.myThemeTopList)).getList();
		// Clicking the first row's image starts an intent whose data is the recommendation's
		// market URI.
		list.getChildAt(0).findViewById(R.id.image).performClick();
		assertEquals("market://details?id=com.example.planet", shadowOf(themes).getNextStartedActivity().getDataString());
	}

	@Test
	public void aNewerVersionOnTheServerIsAnnounced() throws Exception {
		// The server reports a version code one above the running one; "9.9" is only the name the
		// version screen shows.
		server.setVersion(VersionChecker.getInstance().getCurrentVersionCode() + 1, "9.9", "market://details?id=x");
		openHomeMenu();

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The version check completes off the main thread, so the notification is polled for.
		waitFor(() -> shadowOf(nm).getNotification(HomeMenuPopup.NOTIFICATION_ID_LAUNCHER_UPDATE_AVAILABLE) != null);
		assertTrue(VersionChecker.getInstance().isNewVersionAvailable());
		assertNotNull(shadowOf(nm).getNotification(HomeMenuPopup.NOTIFICATION_ID_LAUNCHER_UPDATE_AVAILABLE));

		PreferenceVersionActivity screen = Robolectric.buildActivity(PreferenceVersionActivity.class,
				new Intent(app, PreferenceVersionActivity.class)).setup().get();
		// The screen shows "v. " + name + "(" + code + ")", here "v. 9.9(" followed by the current
		// code plus one and ")".
		assertEquals("v. 9.9(" + VersionChecker.getInstance().getRecentVersionCode() + ")",
				((TextView) screen.findViewById(R.id.version_recent_number)).getText().toString());
		assertTrue(screen.findViewById(R.id.version_update_btn).isEnabled());
		// opening the version screen takes the notification away
		assertEquals(null, shadowOf(nm).getNotification(HomeMenuPopup.NOTIFICATION_ID_LAUNCHER_UPDATE_AVAILABLE));
	}
}
