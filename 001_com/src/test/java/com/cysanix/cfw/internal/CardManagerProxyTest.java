/*
 * Robolectric tests of CardManagerProxy, each run with the framework singletons cleared and a new
 * local CardServer, which is stopped after the test. They check four things. The proxy's merged
 * card table combines the cards the framework reports as installed with the server's downloadable
 * catalogue. A network refresh with no server URL set reports an error to its listeners. Card
 * contexts added before the singletons are dropped are read back by the next instance. A card
 * plug-in app joins or leaves the merged table as the package manager gains or loses it.
 */
package com.cysanix.cfw.internal;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.cysanix.cardviewer.server.CardServer;
import com.cysanix.cfw.CFWManagerFactory;
import com.cysanix.cfw.internal.CardManagerProxy.CardMergedInfoProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardManagerProxyTest {
	/**
	 * A new server for each test; pointAtServer builds the catalogue URL from its base URL, and
	 * tearDown stops it.
	 */
	private CardServer mServer;

	@Before
	public void setUp() throws Exception {
		// Cleared before anything else runs, because the framework's singletons would otherwise
		// outlive the test while each test gets a new application.
		CfwTestSupport.resetSingletons();
		mServer = new CardServer();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Stores the server's downloadable-cards URL under the developer server setting so the proxy's
	 * refresh asks this test's server; setValue must report success or the test stops here.
	 */
	private void pointAtServer() {
		GlobalSettingManager settings = (GlobalSettingManager) CFWManagerFactory.getManager(CFWManagerFactory.GLOBAL_SETTING_MANAGER);
		assertTrue(settings.setValue(GlobalSettingManager.DEV_HTTP_DOWNLOADABLE_SERVER_URL,
				mServer.getBaseUrl() + CardServer.PATH_DOWNLOADABLE_CARDS));
	}

	@Test
	public void builtInCardsAreMergedWithTheServerCatalogue() throws Exception {
		pointAtServer();
		Map<String, String> card = new HashMap<String, String>();
		card.put("package_name", "com.example.card.clock");
		card.put("name_en", "Clock");
		card.put("version_code", "3");
		card.put("recommend", "T");
		mServer.addCard(card);

		// A one-element array lets the anonymous listener set a flag the test method can read,
		// since a local captured by an inner class must be effectively final.
		final boolean[] updated = { false };
		CardManagerProxy proxy = CardManagerProxy.getInstance();
		proxy.addUpdateListener(new CardManagerProxy.UpdateListener() {
			@Override
			public void onUpdate() {
				updated[0] = true;
			}
		});
		// Runs the main looper until the listener has fired, for up to 10 s; the merged table is
		// only read after that.
		assertTrue(CfwTestSupport.await(() -> updated[0]));

		HashMap<String, CardMergedInfoProxy> merged = proxy.getCardMergedInfo();
		// The server has no entry for the weather card, yet the test expects it in the table as
		// installed, with support type 3.
		CardMergedInfoProxy weather = merged.get("com.cysanix.card.weather.WeatherCardContext");
		assertNotNull(weather);
		assertTrue(weather.mIsInstalled);
		assertEquals(3, weather.mSupportType);
		// The clock card exists only on the server: it is not installed, the string "T" reads as
		// true, and the version string "3" reads as the int 3.
		CardMergedInfoProxy clock = merged.get("com.example.card.clock");
		assertFalse(clock.mIsInstalled);
		assertTrue(clock.mRecommend);
		assertEquals(3, clock.mVersionCodeFromServer);
	}

	@Test
	public void noServerSettingReportsAnUpdateError() throws Exception {
		final VolleyError[] error = { null };
		// No pointAtServer call in this test, so no server URL is set.
		CardManagerProxy proxy = CardManagerProxy.getInstance();
		proxy.addUpdateListener(new CardManagerProxy.UpdateListener() {
			@Override
			public void onUpdateError(VolleyError volleyError) {
				error[0] = volleyError;
			}
		});
		// The assertion follows with no looper wait, so the error has to reach the listener during
		// this call.
		proxy.updateByCardNetworkManager();
		assertNotNull(error[0]);
		// The internal package info is still there after the failed refresh.
		assertNotNull(proxy.getInternalCardPackageInfo());
	}

	@Test
	public void savedCardContextsComeBackWhenTheFrameworkStartsAgain() throws Exception {
		// The id joins the app's package name, a card context class and a trailing 3 with colons;
		// the test later expects getCardContexts("3") to return exactly this one context.
		String id = CFWApplication.getContext().getPackageName() + ":com.cysanix.card.image.ImageCardContext:3";
		HashMap<String, Object> metas = new HashMap<String, Object>();
		metas.put("image_uri", "file:///nowhere.png");
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, metas));

		// After the singletons are dropped, getInstance has to build a new proxy, so the context
		// it returns can only come from what addCardContext stored.
		CfwTestSupport.resetSingletons();
		CardManagerProxy restarted = CardManagerProxy.getInstance();
		assertEquals("file:///nowhere.png", restarted.getCardContexts().get(id).getMetaInfo().get("image_uri"));
		assertEquals(1, restarted.getCardContexts("3").size());
	}

	@Test
	public void anInstalledCardPlugInIsFoundByItsCardActivityAndAssets() throws Exception {
		// a plug-in app: an activity for com.cysanix.card.CARD2 and assets/CardPackageInfo.xml in its apk
		String pkg = "com.example.clockcard";
		// The XML becomes assets/CardPackageInfo.xml in a generated apk; its card context name is
		// the key the merged table is looked up by below.
		CfwTestSupport.installCardPlugIn(pkg, "<package><name_en>Clock</name_en><cards><card><context>com.example.clockcard.ClockCardContext</context>"
				+ "<name_en>Clock</name_en><minicard default_type=\"rectangle\" support_type=\"square|rectangle\" /></card></cards></package>");

		CardMergedInfoProxy clock = CardManagerProxy.getInstance().getCardMergedInfo().get("com.example.clockcard.ClockCardContext");
		assertTrue(clock.mIsInstalled);
		assertEquals(pkg, clock.mPackageName);
		// support_type "square|rectangle" is expected to come out as 3.
		assertEquals(3, clock.mSupportType);
		// Adding a plug-in leaves the other cards in the table.
		assertNotNull(CardManagerProxy.getInstance().getCardMergedInfo().get("com.cysanix.card.weather.WeatherCardContext"));
	}

	@Test
	public void anUninstalledCardPlugInIsNoLongerListed() throws Exception {
		String pkg = "com.example.clockcard";
		CfwTestSupport.installCardPlugIn(pkg, "<package><name_en>Clock</name_en><cards><card><context>com.example.clockcard.ClockCardContext</context>"
				+ "<name_en>Clock</name_en><minicard default_type=\"rectangle\" support_type=\"square|rectangle\" /></card></cards></package>");
		CardManagerProxy proxy = CardManagerProxy.getInstance();
		assertNotNull(proxy.getCardMergedInfo().get("com.example.clockcard.ClockCardContext"));

		// The package is deleted from the shadow package manager, then the removal broadcast is
		// sent and the main looper is idled so it is delivered; only then is the card expected to
		// be gone.
		shadowOf(CFWApplication.getContext().getPackageManager()).deletePackage(pkg);
		CFWApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(proxy.getCardMergedInfo().get("com.example.clockcard.ClockCardContext"));
	}
}
