/*
 * Runs the launcher against a home server that reports store news and watches the badge count on
 * the store's icon. The count is expected to rise to 1000 while news is pending. It must fall to 0
 * once the store has been opened and the launcher has been paused and resumed.
 */
package com.cysanix.store;

import static com.cysanix.store.StoreServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import com.cysanix.launcher.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.home.HomeServer;

/** The store's icon on home carries a badge while the store has news, until the store is opened. */
@RunWith(RobolectricTestRunner.class)
public class StoreBadgeTest {

	private HomeServer home;
	@Rule
	public final StoreServerTestSupport.Server store = new StoreServerTestSupport.Server();

	@Before
	public void start() throws Exception {
		// The launcher takes its server address from this property, so it is set before the
		// launcher activity is built; stop() clears it again so it does not reach later tests.
		home = new HomeServer();
		System.setProperty("launcher.server.url", home.url());
	}

	@After
	public void stop() {
		System.clearProperty("launcher.server.url");
		home.stop();
	}

	@Test
	public void newsBadgeTheStoreUntilItIsOpened() throws Exception {
		home.setThemeShopUpdated();
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		final Launcher launcher = controller.get();
		final ComponentName storeIcon = new ComponentName(launcher, StoreMainActivity.class);
		// waitFor gives up silently after 30 seconds, so the assertEquals that follows is what
		// fails when the badge never appears.
		waitFor(() -> launcher.getBadgeCountList().getBadgeCount(storeIcon) > 0);
		assertEquals(1000, launcher.getBadgeCountList().getBadgeCount(storeIcon));

		StoreMainActivityTest.open(new Intent(RuntimeEnvironment.getApplication(), StoreMainActivity.class));
		// The badge is expected to clear only after this pause and resume, once the store has been
		// opened.
		controller.pause().resume();
		waitFor(() -> launcher.getBadgeCountList().getBadgeCount(storeIcon) == 0);
		assertEquals(0, launcher.getBadgeCountList().getBadgeCount(storeIcon));
	}
}
