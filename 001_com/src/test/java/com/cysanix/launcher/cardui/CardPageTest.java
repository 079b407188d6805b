/*
 * Robolectric tests of MultiSpaceLayer, the paged container that holds the card page and home,
 * together with its card UI controllers. setUp grants the phone, contacts, call log, calendar and
 * location permissions, builds a Launcher and creates an empty layer. Each test then adds its own
 * pages. The tests check that a card UI turned off at start removes the card page and that drag
 * handoff depends on direction and wrap mode. They also check that moving to the smart page leads
 * to a consent request to the test server held by SmartPageTestRule.
 */
package com.cysanix.launcher.cardui;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.controller.BaseCardUiController;
import com.cysanix.launcher.cardui.controller.CardUiSettings;
import com.cysanix.launcher.cardui.controller.SmartPageController;
import com.cysanix.launcher.cardui.smartpage.blur.BlurEffecter;
import com.lanritro.smartpage.SmartPageTestRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card page left of home: the launcher's card UI controller and the smart page on the card layer. */
@RunWith(RobolectricTestRunner.class)
public class CardPageTest {
	/**
	 * Provides the smart page's test server and clock-advancing helpers used by the tests.
	 */
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	private Launcher launcher;
	private MultiSpaceLayer layer;

	@Before
	public void setUp() {
		// Granted before the Launcher is built, so its startup runs as if the user had already
		// allowed these.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CALENDAR,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// A fresh layer per test with no pages; each test adds the children it needs.
		layer = new MultiSpaceLayer(launcher, null);
	}

	@Test
	public void cardUiTurnedOffAtStartDropsTheCardPage() {
		// page 0 holds the smart page's container in a card layer, page 1 is home
		CardLayer cardLayer = new CardLayer(launcher);
		// The controller finds the smart page through this id inside a card layer on page 0.
		FrameLayout container = new FrameLayout(launcher);
		container.setId(R.id.smartpage_container);
		cardLayer.addView(container);
		layer.addView(cardLayer);
		layer.addView(new FrameLayout(launcher));

		// the application's start turned the card UI off, so the controller drops the card page
		assertEquals(CardUiSettings.CardUiType.OFF, CardUiSettings.getCurrentCardUiSetting(launcher, false));
		// Controller setup follows the launcher's order: onCreate, then onStart with the layer,
		// workspace and blur effect.
		BaseCardUiController controller = CardUiSettings.getSmartPageController(launcher);
		controller.onCreate(null);
		controller.onStart(layer, launcher.getWorkspace(), new BlurEffecter(launcher, new FrameLayout(launcher)));

		// Only the home page is left, and the card layer is no longer a child.
		assertEquals(1, layer.getChildCount());
		assertEquals(-1, layer.indexOfChild(cardLayer));
		assertFalse(controller.isShowCurrently());
	}

	@Test
	public void cardPageHandsItsDragToTheLayerTowardHomeOrWhenWrapping() {
		FrameLayout card = new FrameLayout(launcher);
		View cardView = new View(launcher);
		card.addView(cardView);
		layer.addView(card);
		layer.addView(new FrameLayout(launcher));

		// nothing lies left of the card page unless the pages wrap around
		assertFalse(layer.startContainerScroll(cardView, -10));
		layer.setWrapMode(true);
		// With wrapping on, the page left of page 0 is the last page, so the same drag is handed
		// to the layer.
		assertTrue(layer.startContainerScroll(cardView, -10));
		// A view that does not belong to any page is not handed over.
		assertFalse(layer.startContainerScroll(new View(launcher), 10));
	}

	@Test
	public void movingToTheSmartPageAsksTheServerForConsent() throws Exception {
		// Page 0 here is a plain frame; the smart page controller attaches its own view to the
		// layer.
		layer.addView(new FrameLayout(launcher));
		com.cysanix.launcher.cardui.smartpage.SmartPageController smartPage =
				new com.cysanix.launcher.cardui.smartpage.SmartPageController(launcher,
						(SmartPageController) CardUiSettings.getSmartPageController(launcher));
		smartPage.attachView(layer);
		smartPage.setBlurEffecter(new BlurEffecter(launcher, new FrameLayout(launcher)));
		layer.setPageSwitchListener(smartPage.getMultiSpaceLayerPageSwitchListener());
		// The layer is added to the activity so it gets laid out and its scroll can be computed.
		launcher.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Moves the clock forward so the pending layout and frame callbacks run before the page is
		// set.
		SmartPageTestRule.advance(Duration.ofMillis(100));
		// The test starts on home, page 1, so the move to the smart page must scroll left to page
		// 0.
		layer.setCurrentPage(1);
		assertEquals(2, layer.getChildCount());

		smartPage.moveToSmartPage(layer, true);
		// the pages settle frame by frame; arriving on the card page reads the consent state
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			// Each round advances 50 ms and steps the scroller, then looks for an "agree/"
			// request. The request list is read under the server's lock, because the server thread
			// adds to it.
			@Override
			public Boolean call() {
				SmartPageTestRule.advance(Duration.ofMillis(50));
				layer.computeScroll();
				synchronized (rule.server) {
					for (String request : rule.server.requests) {
						if (request.contains("agree/")) {
							return true;
						}
					}
				}
				return false;
			}
		});
		// The scroll ended on page 0, the card page.
		assertEquals(0, layer.getCurrentPage());
	}
}
