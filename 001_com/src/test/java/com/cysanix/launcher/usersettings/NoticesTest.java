/*
 * Robolectric tests for the server's notices and remote notifications, served by a local
 * HomeServer whose URL the launcher reads from launcher.server.url, set in setUp and cleared in
 * tearDown. Each later screen is built from the intent the earlier one started, and waitFor polls
 * while server requests complete off the main thread.
 */
package com.cysanix.launcher.usersettings;

import static com.cysanix.launcher.LauncherTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.RemoteNotifications;
import com.cysanix.launcher.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.home.HomeServer;

/**
 * Notices from the content server (the replacement in stubs, at the setting launcher.server.url):
 * About -> Notices lists them and opens one, and the launcher shows a new remote notification when
 * it comes to the front; a tap opens its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NoticesTest {
	private Application app;
	private HomeServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new HomeServer();
		System.setProperty("launcher.server.url", server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty("launcher.server.url");
		server.stop();
	}

	/**
	 * Checks, then polls up to 150 times 20 ms apart while idling the main looper, and returns
	 * without failing on timeout.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aboutListsTheNoticesAndOpensOne() throws Exception {
		// One notice, which the server lists at index 0; that is why the detail URL ends in
		// /notice/view/0 and statistics are counted for id 0.
		server.addNotice("Welcome", "New pages are here.", System.currentTimeMillis());
		PreferenceFragment about = openSettings(AboutPreferenceFragment.class);
		assertNotNull(about);
		Preference notices = about.findPreference("about_notice");
		// The listener only starts the list activity; the test builds that activity from the
		// captured intent.
		notices.getOnPreferenceClickListener().onPreferenceClick(notices);

		Intent open = shadowOf(about.getActivity()).getNextStartedActivity();
		assertEquals(NoticeListActivity.class.getName(), open.getComponent().getClassName());
		final NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, open).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.notice_list_view);
		// The adapter is filled once the notice list comes back from the server.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		assertEquals(1, rows.getAdapter().getCount());

		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the notice's page URL as an extra, built on server.url().
		assertEquals(server.url() + "/notice/view/0", detail.getStringExtra(NoticeDetailActivity.EXTRA_NOTICE_URL));
		// Opening a row also reports a NOTICE view to the server; the report is sent
		// asynchronously, so it is polled for and must then count exactly 1.
		waitFor(() -> server.statisticsCount("NOTICE", 0) > 0);
		assertEquals(1, server.statisticsCount("NOTICE", 0));
	}

	@Test
	public void theLauncherShowsANewRemoteNotification() throws Exception {
		// Put on the server before the launcher is built, so it is there when the launcher asks.
		server.setNotification("Spring themes", "Ten new themes.", "WebLink", "http://127.0.0.1/spring", null);
		StartApp.installDeviceApps(app);
		// setup takes the launcher through create, start and resume, bringing it to the front
		// without making it visible.
		Robolectric.buildActivity(Launcher.class).setup().get();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(RemoteNotifications.ANDROID_NOTIFICATION_ID) != null);
		Notification shown = shadowOf(nm).getNotification(RemoteNotifications.ANDROID_NOTIFICATION_ID);
		assertNotNull(shown);
		assertTrue(shadowOf(shown).getContentTitle().toString().contains("Spring themes"));

		// a tap hands the link to the notification's service, which opens it
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// Starts the service with flags 0 and start id 1; the activity it starts is read from the
		// application's shadow.
		Robolectric.buildService(RemoteNotifications.NotiHandlerService.class, tap).create().startCommand(0, 1);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/spring", opened.getDataString());
	}
}
