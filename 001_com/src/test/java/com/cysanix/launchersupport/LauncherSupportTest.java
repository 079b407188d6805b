/*
 * Checks two support helpers. MarketType picks a market from the installer package name recorded
 * by the package manager and builds that market's detail link.
 * CompatibilitySupport.checkPermissions filters a permission list down to the permissions that are
 * not granted.
 */
package com.cysanix.launchersupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import com.cysanix.launchersupport.marketsupport.MarketType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherSupportTest {

	/** A banner's market link opens the page of the market that installed the launcher. */
	@Test
	public void marketLinkOpensTheInstallingMarket() {
		Application app = RuntimeEnvironment.getApplication();
		// With no installer name recorded, the launcher counts as installed from Google Play.
		assertEquals(MarketType.GOOGLE_PLAY, MarketType.getCurrentMarket(app));
		MarketType.callMarketDetail(app, "com.cysanix.launcher.theme");
		assertEquals("market://details?id=com.cysanix.launcher.theme",
				shadowOf(app).getNextStartedActivity().getDataString());

		// Setting the installer on the same package manager changes the next lookup, so
		// getCurrentMarket reads the installer afresh on each call.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.skt.skaf.A000Z00040");
		MarketType market = MarketType.getCurrentMarket(app);
		assertEquals("T", market.getTypeInitial());
		assertEquals("T store", app.getString(market.getNameResId()));
		MarketType.callMarketDetail(app, "0000400599");
		// This market's link puts the product id in the path, followed by /0.
		assertEquals("tstore://PRODUCT_VIEW/0000400599/0", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** The permission report lists exactly the permissions that are not granted. */
	@Test
	public void checkPermissionsListsTheDeniedOnes() {
		Application app = RuntimeEnvironment.getApplication();
		// Only the camera permission is granted, so the contacts permission is the single entry
		// expected back.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS},
				CompatibilitySupport.checkPermissions(app,
						new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS}));
	}
}
