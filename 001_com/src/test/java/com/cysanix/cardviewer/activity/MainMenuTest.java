/*
 * Starts the viewer server and a resumed MainActivity (the home) for each test. openMenu waits a
 * second and opens the side menu. open taps an entry and builds MainMenuActivity from the intent
 * the home started, keeping that intent in mStarted so leaveSettings can hand the screen's result
 * back. Tests compare loaded web pages with the server's base URL, count list adapter rows, and
 * poll network-backed views with CfwTestSupport.await. mHomeController stays at hand, because
 * pausing and resuming the home is what makes it fetch notices and feeds again.
 */
package com.cysanix.cardviewer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cysanix.card.huffpostcard.loader.RssFeedLoader;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.ViewerTestSupport;
import com.cysanix.cardviewer.constant.LoginConstants.CardInfoTab;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.custom.tile.TileGridAdapter;
import com.cysanix.cardviewer.custom.tile.TileView;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.network.data.response.ResponseUserInfoObject;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cardviewer.server.FeedServer;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.cysanix.cfw.internal.GlobalSettingManager;
import com.cysanix.cfw.internal.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The side menu (homes, notices, info with version, guide and policies, settings) and the home's help, served by the viewer's server. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private CardViewerServer mServer;
	/**
	 * Kept so tests can pause and resume the home, which makes it ask the server again.
	 */
	private ActivityController<MainActivity> mHomeController;
	private MainActivity mHome;
	/**
	 * The last intent the home started from the menu. leaveSettings passes it to receiveResult so
	 * the home takes the settings result as the answer to that request.
	 */
	private Intent mStarted;

	@Before
	public void setUp() throws Exception {
		mServer = ViewerTestSupport.startServer();
		mHomeController = Robolectric.buildActivity(MainActivity.class).setup();
		mHome = mHomeController.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void openMenu() {
		// the menu's buttons drop a second tap within half a second
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		mHome.findViewById(R.id.title_bar_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a side menu entry and opens the screen it starts. */
	private MainMenuActivity openFromMenu(int entry) {
		openMenu();
		return open(entry);
	}

	private MainMenuActivity open(int entry) {
		mHome.findViewById(entry).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each open reads the
		// activity started by its own tap.
		mStarted = shadowOf(mHome).getNextStartedActivity();
		// Robolectric does not launch started activities, so the screen is built from the captured
		// intent.
		MainMenuActivity screen = Robolectric.buildActivity(MainMenuActivity.class, mStarted).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Taps a row of a list screen. */
	private static void tapRow(MainMenuActivity screen, int list, int position) {
		ListView view = screen.findViewById(list);
		// getView builds a fresh row, and performClick reaches only that row's own click listener;
		// the ListView's item-click listener is not involved.
		view.getAdapter().getView(position, null, view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String loadedPage(MainMenuActivity screen) {
		// Reads the URL most recently handed to the screen's web view, as recorded by the shadow.
		return shadowOf((WebView) screen.findViewById(R.id.wviewMainMenu)).getLastLoadedUrl();
	}

	@Test
	public void aHomeAddedInTheMenuIsShownWhenPicked() throws Exception {
		openMenu();
		mHome.findViewById(R.id.llMainMenuCardHomeAdd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etviewCreateCardHom)).setText("Work");
		dialog.findViewById(R.id.cv_dialog_ok).performClick();
		openMenu();
		ListView homes = mHome.findViewById(R.id.lviewMainMenuCardHome);
		// Two rows: the home the app starts with and the one just added, which sits at position 1.
		assertEquals(2, homes.getAdapter().getCount());
		homes.getAdapter().getView(1, null, homes).performClick();
		// Switching homes completes asynchronously, so the home name is polled.
		assertTrue(CfwTestSupport.await(() -> "Work".equals(PageController.getInstance().getHomeName())));
		// with the cards the viewer put on it
		String call = mHome.getPackageName() + ":com.cysanix.card.call.CallCardContext:전화_" + PageController.getInstance().getHomeId();
		// Cards on the home are found by their tag, which is the card id ending in the home id.
		assertNotNull(mHome.findViewById(R.id.home_listview).findViewWithTag(call));
	}

	private static int newMark(View row) {
		// Visibility of a notice row's new mark.
		return row.findViewById(R.id.iviewFragmentNoticeItemNew).getVisibility();
	}

	@Test
	public void noticesAreListedAndOpenTheirPage() throws Exception {
		mServer.addNotice("Maintenance", "<p>down tonight</p>");
		mServer.addNotice("New cards", "<p>three new cards</p>");
		openMenu();
		final View menuMark = mHome.findViewById(R.id.iviewMainMenuOtherNoticeNewIcon);
		assertTrue(CfwTestSupport.await(() -> menuMark.getVisibility() == View.VISIBLE));
		MainMenuActivity screen = open(R.id.llMainMenuOtherNotice);
		final ListView list = screen.findViewById(R.id.lviewFragmentNoticeItem);
		assertTrue(CfwTestSupport.await(() -> list.getAdapter().getCount() == 2));
		// Rows come newest first, so the notice added second is at row 0. The server numbers
		// notices in the order they were added, which is why row 0's page ends in /2.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("New cards", ((TextView) first.findViewById(R.id.tviewFragmentNoticeItemTitle)).getText().toString());
		assertEquals(View.VISIBLE, newMark(first));
		tapRow(screen, R.id.lviewFragmentNoticeItem, 0);
		assertEquals(mServer.getBaseUrl() + "/notice/view/2", loadedPage(screen));

		// back at the list, the notice read is no longer new
		screen.findViewById(R.id.iviewMainMenuWebviewTitleBarBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView again = screen.findViewById(R.id.lviewFragmentNoticeItem);
		assertTrue(CfwTestSupport.await(() -> again.getAdapter().getCount() == 2));
		// Row 0 was just read, so its mark is gone; row 1 was not opened and stays marked.
		assertEquals(View.GONE, newMark(again.getAdapter().getView(0, null, again)));
		assertEquals(View.VISIBLE, newMark(again.getAdapter().getView(1, null, again)));

		// the menu marks notices newer than the last visit only (once the server has answered)
		final java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
		// Reflection reaches NetworkManager's private Volley queue, so it depends on the field
		// keeping the name mRequestQueue.
		java.lang.reflect.Field queue = NetworkManager.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		((RequestQueue) queue.get(NetworkManager.getInstance())).addRequestFinishedListener(
				request -> {
					// Flags the answer to the latest-update-date request, so the GONE check below
					// is not read before the menu has heard from the server.
					if (request.getUrl().endsWith("/notice/latestupdatedate")) answered.set(true);
				});
		// Pausing and resuming the home makes it fetch the latest notice date again. With every
		// notice already listed since the visit, the mark stays off; once a later notice is added,
		// it comes back.
		mHomeController.pause().resume();
		assertTrue(CfwTestSupport.await(answered::get));
		assertEquals(View.GONE, menuMark.getVisibility());
		mServer.addNotice("Later", "<p>later</p>");
		mHomeController.pause().resume();
		assertTrue(CfwTestSupport.await(() -> menuMark.getVisibility() == View.VISIBLE));
	}

	@Test
	public void theNoticeListLoadsTheNextPageAtItsEnd() throws Exception {
		// The loop is inclusive, so one notice more than a page is added. With a page of 20, for
		// example, 21 notices give a first page of 20, and reaching row 19 loads the 21st.
		for (int i = 0; i <= CardViewerServer.NOTICE_PAGE_LENGTH; i++) {
			mServer.addNotice("Notice " + i, "<p>" + i + "</p>");
		}
		MainMenuActivity screen = openFromMenu(R.id.llMainMenuOtherNotice);
		final ListView list = screen.findViewById(R.id.lviewFragmentNoticeItem);
		assertTrue(CfwTestSupport.await(() -> list.getAdapter().getCount() == CardViewerServer.NOTICE_PAGE_LENGTH));
		// Selecting the last row of the first page is what asks for the next page.
		list.setSelection(CardViewerServer.NOTICE_PAGE_LENGTH - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CfwTestSupport.await(() -> list.getAdapter().getCount() == CardViewerServer.NOTICE_PAGE_LENGTH + 1));
	}

	@Test
	public void theHomesHelpShowsTheServersHelpPage() throws Exception {
		mHome.findViewById(R.id.title_bar_setting).performClick();
		PopupWindow menu = shadowOf(mHome.getApplication()).getLatestPopupWindow();
		// The popup entry is found by its localized text, using ManageHomesTest.findText, which
		// searches the popup's views.
		ManageHomesTest.findText(menu.getContentView(), mHome.getString(R.string.home_card_setting_help)).performClick();
		// Runs main-looper work posted up to two seconds ahead, so the help page is loaded before
		// the URL is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		WebView help = mHome.findViewById(R.id.help_contents);
		// The help URL carries the device language as its lang parameter.
		assertEquals(mServer.getBaseUrl() + "/help/home?lang=" + Locale.getDefault().getLanguage(), shadowOf(help).getLastLoadedUrl());
	}

	@Test
	public void aTabChosenInTheProfileOpensTheCardStore() throws Exception {
		ResponseUserInfoObject member = new ResponseUserInfoObject();
		// The member is signed in by setting UserInfo directly, without asking the server.
		member.mUid = "kim";
		UserInfo.getInstance().setUserInfo(member);
		UserInfo.getInstance().setLoggedIn(true);
		openMenu();
		mHome.findViewById(R.id.llMainMenuProfile).performClick();
		// The profile is started for a result, and the test answers it as the profile would,
		// asking for the NewCard tab.
		Intent profile = shadowOf(mHome).getNextStartedActivityForResult().intent;
		shadowOf(mHome).receiveResult(profile, android.app.Activity.RESULT_OK, new Intent().putExtra("KEY_CARD_INFO_TAB", CardInfoTab.NewCard));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// The card viewpager appearing shows the home opened the card store.
		assertTrue(CfwTestSupport.await(() -> mHome.findViewById(R.id.contents_card_viewpager) != null));
	}

	@Test
	public void infoShowsTheVersionTheGuideAndThePolicies() throws Exception {
		// The server's latest version is set here, and one help page is added for the guide to
		// list.
		mServer.setLatestVersion("1.0.0");
		mServer.addHelp("com.cysanix.card.weather", "Weather card", "<p>how to</p>");
		MainMenuActivity screen = openFromMenu(R.id.llMainMenuOtherCardPlanetInfo);
		// the version: none newer on the server, then a newer one opens the store
		tapRow(screen, R.id.lviewFragmentCardplanetInfo, 0);
		final Button install = screen.findViewById(R.id.btnFragmentVersionInfoInstall);
		// Waits for the version check to answer with the not-install text, which is shown when the
		// server offers no newer version.
		assertTrue(CfwTestSupport.await(() -> screen.getString(R.string.fragment_version_info_not_install).equals(install.getText().toString())));
		install.performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Raising the server's version and reopening the version row makes the page check again.
		mServer.setLatestVersion("1.1.0");
		screen.findViewById(R.id.iviewFragmentVersionInfoTitleBarBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(screen, R.id.lviewFragmentCardplanetInfo, 0);
		final Button newer = screen.findViewById(R.id.btnFragmentVersionInfoInstall);
		assertTrue(CfwTestSupport.await(() -> "1.1.0".equals(((TextView) screen.findViewById(R.id.tviewFragmentVersionInfoNewVersion)).getText().toString())));
		assertEquals(screen.getString(R.string.fragment_version_info_install), newer.getText().toString());
		newer.performClick();
		// The install button now opens the store's details page for this package.
		assertEquals("market://details?id=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());

		// the operation guide lists the server's help pages
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 of the info list is the operation guide, and row 4 further down is the terms
		// policy.
		tapRow(screen, R.id.lviewFragmentCardplanetInfo, 1);
		final ListView guide = screen.findViewById(R.id.lviewFragmentOGuideItem);
		// The guide's adapter is null until the help list arrives; one row matches the single help
		// page added.
		assertTrue(CfwTestSupport.await(() -> guide.getAdapter() != null && guide.getAdapter().getCount() == 1));
		tapRow(screen, R.id.lviewFragmentOGuideItem, 0);
		// A help page's URL carries the help entry's package name and the device language.
		assertEquals(mServer.getBaseUrl() + "/SKPLServer/help/view/com.cysanix.card.weather/" + Locale.getDefault().getLanguage(), loadedPage(screen));

		// a policy page
		screen.findViewById(R.id.iviewMainMenuWebviewTitleBarBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Two backs are needed here: the first leaves the web page for the guide list, and the
		// second leaves the guide for the info list.
		screen.findViewById(R.id.iviewFragmentOGuideTitleBarBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(screen, R.id.lviewFragmentCardplanetInfo, 4);
		assertEquals(mServer.getBaseUrl() + "/policy/terms", loadedPage(screen));
	}

	/** Leaves the settings screen and hands its result to the home's menu, as the system does. */
	private Intent leaveSettings(MainMenuActivity screen) {
		// The back key finishes the settings screen. Its result is then forwarded to the home by
		// hand, because separately built activities do not pass results to each other. After a
		// second, so the repeat guard lets the tap through, the menu is closed. The returned
		// intent carries is_need_to_refresh_home.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		shadowOf(mHome).receiveResult(mStarted, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		mHome.findViewById(R.id.btnMainMenuProfileClose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void settingsAreStoredAndAChangedFilterReloadsTheHome() throws Exception {
		// the news card lists the two items of the default edition's feed
		FeedServer feeds = new FeedServer();
		// Two feed items on the edition's front-page path give the news card something to list.
		feeds.addItem("/section/front-page/feed", "Rain", "http://news.example/rain", 2000000L);
		feeds.addItem("/section/front-page/feed", "Sun", "http://news.example/sun", 3000000L);
		// Points the news loader at the local feed server through the global setting.
		GlobalSettingManager.getInstance().setValue(RssFeedLoader.SETTING_SERVER_URL, feeds.url(""));
		// (the home was loaded before: back at the front, it loads the feed)
		mHomeController.pause().resume();
		String news = mHome.getPackageName() + ":com.cysanix.card.huffpostcard.HuffPostCardContext:뉴스_" + PageController.getInstance().getHomeId();
		final TextView item = mHome.findViewById(R.id.home_listview).findViewWithTag(news).findViewById(com.cysanix.card.R.id.tviewItemTitle2);
		assertTrue(CfwTestSupport.await(() -> "Rain".equals(item.getText().toString())));

		// nothing changed: the home is not reloaded
		assertFalse(leaveSettings(openFromMenu(R.id.llMainMenuSettingSetting)).getBooleanExtra("is_need_to_refresh_home", true));

		MainMenuActivity screen = openFromMenu(R.id.llMainMenuSettingSetting);
		// A single down event at (1,1) is sent to each option, and the checks below expect that
		// event alone to change both settings.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		screen.findViewById(R.id.main_menu_setting_contents_filter_no_use).dispatchTouchEvent(down);
		screen.findViewById(R.id.main_menu_setting_stable_swipe).dispatchTouchEvent(down);
		long homeId = PageController.getInstance().getHomeId();
		// Renaming the home before leaving lets the reload be seen through the home name.
		CardContractManager.getInstance().updateHomeName(homeId, "Reloaded");
		// Here the default is false, so only an explicit true passes.
		assertTrue(leaveSettings(screen).getBooleanExtra("is_need_to_refresh_home", false));
		// The content-filter preference defaults to true here, so only a stored false passes.
		assertFalse(PrefStore.Channel.COMMOM.getBoolean(screen, PrefStore.PrefKey.COMMON_IS_USE_CONTENTS_FILTER.getKey(), true));
		assertEquals(1, PrefStore.Channel.COMMOM.getInt(screen, PrefStore.PrefKey.COMMON_LAUNCH_WAY.getKey()));
		assertTrue(CfwTestSupport.await(() -> "Reloaded".equals(PageController.getInstance().getHomeName())));
		// the reloaded home shows each card once (the all-search band, untagged, too)
		TileGridAdapter tiles = ((TileView) mHome.findViewById(R.id.home_listview)).getAdapter();
		java.util.HashSet<Object> shown = new java.util.HashSet<Object>();
		// HashSet.add returns false for a tag already seen, which fails the assertion. Untagged
		// tiles all share the null tag, so at most one of them may appear.
		for (int i = 0; i < tiles.getTileCount(); i++) {
			assertTrue(shown.add(tiles.getViewAt(i).getTag()));
		}
		assertTrue(shown.contains(mHome.getPackageName() + ":com.cysanix.card.fortuneint.FortuneCardContext:운세_" + homeId));
		feeds.stop();
	}
}
