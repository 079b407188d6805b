/*
 * Runs the launcher's full search view end to end under Robolectric with native graphics. setUp
 * installs one launchable app and serves contact, media and SMS rows from the Device provider
 * under four authorities. It also starts a local SearchServer, points the search and trends system
 * properties at it, and starts the launcher to take its full search view. Tests type into the
 * view's edit text and wait for a grid result of a given type and title. They then click its row
 * and read the intent the shadow application recorded.
 */
package com.cysanix.launcher.search;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.QueryOnlyProvider;
import com.cysanix.launcher.R;
import com.cysanix.launcher.SearchWidgetFullView;
import com.cysanix.launcher.TextHistoryView;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.Workspace;
import com.cysanix.launcher.widget.SearchWidget;
import com.cysanix.launcher.widget.SearchWidgetAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import server.search.SearchServer;

/**
 * The full search from the home screen: a tap on the search widget opens the full view in the
 * widget's colour, typing lists the matching app (also by Hangul initial consonants) and a pick
 * starts it, "popular now" comes from the search server (Korea) or the trends feed (elsewhere) and
 * a popular word tapped is searched and kept among the recent words, words heard by the voice
 * search are searched, a contact found by name offers its actions (text, mail), and a picture and
 * a message found by their words open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullSearchTest {
	/**
	 * The one installed app; its label joins a Hangul word and an English word, so an English
	 * prefix and the Hangul initials can both find it.
	 */
	private static final ComponentName CALCULATOR = new ComponentName("com.example.calculator",
			"com.example.calculator.Main");

	private Application app;
	/**
	 * Started fresh in each setUp and stopped in tearDown; tests seed recorded searches and trends
	 * traffic into it.
	 */
	private SearchServer server;
	private Launcher launcher;
	private SearchWidgetFullView fullView;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Installed before the launcher starts, so the app list it loads includes it.
		installApp(CALCULATOR, "계산기 Calculator");
		for (String authority : new String[] {ContactsContract.AUTHORITY, "media", "sms", "mms"}) {
			// One query-only provider answers all four authorities, choosing its rows by URI path
			// and authority.
			Robolectric.setupContentProvider(Device.class, authority);
		}
		server = new SearchServer();
		server.start();
		// The URLs are passed through system properties, which tearDown clears so that no later
		// test reaches a stopped server.
		System.setProperty("search.server.url", server.url());
		System.setProperty("search.trends.url", server.trendsUrl());
		launcher = startLauncher();
		fullView = launcher.getSearchWidgetFullView();
		assertNotNull("the launcher holds the full search view", fullView);
	}

	@After
	public void tearDown() {
		System.clearProperty("search.server.url");
		System.clearProperty("search.trends.url");
		server.stop();
	}

	private void installApp(ComponentName component, String label) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = component.getPackageName();
		info.name = component.getClassName();
		// The label is set on both the activity and its application, so it is the same whichever
		// of the two is read.
		info.nonLocalizedLabel = label;
		info.exported = true;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = component.getPackageName();
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
		// A MAIN/LAUNCHER filter makes the component show up as a launchable app.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/**
	 * Linear scan of the grid adapter for the first item matching both type and title; items with
	 * no title are skipped, and -1 means no match.
	 */
	private int position(SearchWidgetAdapter.Item.ItemType type, String title) {
		SearchWidgetAdapter adapter = fullView.getGridAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			SearchWidgetAdapter.Item item = adapter.getItem(i);
			if (item.type == type && item.title != null && item.title.toString().equals(title)) {
				return i;
			}
		}
		return -1;
	}

	/** Types the text and waits for the result of that type and title. */
	private void type(String text, SearchWidgetAdapter.Item.ItemType type, String title) throws Exception {
		EditText edit = (EditText) fullView.findViewById(R.id.homewidget_search_fullview_edittext);
		// setText notifies the edit text's watchers as typing would, so the search starts without
		// key events; the position check is the condition handed to waitFor.
		edit.setText(text);
		waitFor(() -> position(type, title) >= 0);
	}

	/** Types the text and clicks the result of that type and title. */
	private void typeAndPick(String text, SearchWidgetAdapter.Item.ItemType type, String title) throws Exception {
		type(text, type, title);
		GridView grid = (GridView) fullView.findViewById(R.id.homewidget_search_fullview_gridview);
		// The row view is built by the adapter itself rather than taken from the grid, then
		// clicked; the idle afterwards runs whatever the click posted.
		fullView.getGridAdapter().getView(position(type, title), null, grid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> titles(TextHistoryView view) {
		List<String> titles = new ArrayList<String>();
		// Collects each history entry's title in the view's order.
		for (SearchItem item : view.getHistoryArray()) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** The search widget bound on the home screen, or null. */
	private static SearchWidget searchWidgetIn(View v) {
		// Depth-first search of the view tree; returns the first SearchWidget found.
		if (v instanceof SearchWidget) {
			return (SearchWidget) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SearchWidget found = searchWidgetIn(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void tapOnTheWidgetOpensTheFullViewInItsColourAndAPickedAppStarts() throws Exception {
		// A search widget (home widget 21, blue) on the current page, as a restore writes it.
		int blue = 0xff2060c0;
		// The theme colour is stored for widget id 21 before its row is written, so it is already
		// in place when the widget binds.
		LauncherHomeWidgetConfigureActivity.getSharedPreferences(app, 21).edit()
				.putInt(LauncherHomeWidgetConfigureActivity.PREFS_PUBLIC_KEY_THEME_COLOR, blue).commit();
		Workspace workspace = launcher.getWorkspace();
		ContentValues widget = new ContentValues();
		// The favorites row holds id 1000, the search widget item type, widget id 21, container
		// -100, and a 4 × 1 span at cell (0, 3) on the current page's screen id.
		widget.put("_id", 1000);
		widget.put("itemType", HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_SEARCH);
		widget.put("appWidgetId", 21);
		widget.put("container", -100);
		widget.put("screen", workspace.getIdForScreen((CellLayout) workspace.getPageAt(workspace.getCurrentPage())));
		widget.put("cellX", 0);
		widget.put("cellY", 3);
		widget.put("spanX", 4);
		widget.put("spanY", 1);
		app.getContentResolver().insert(FavoritesDbInfo.CONTENT_URI, widget);
		// The inserted row is only picked up by a reload; after a short sleep, waitFor holds until
		// loading has ended and a SearchWidget appears in the workspace tree.
		launcher.getModel().forceReload();
		Thread.sleep(50);
		waitFor(() -> !launcher.isWorkspaceLoading() && searchWidgetIn(workspace) != null);

		// A click on the bound widget must leave the full view visible and active.
		searchWidgetIn(workspace).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fullView.isSearchActive());
		assertEquals(View.VISIBLE, fullView.getVisibility());
		// The bottom line's background must carry a MULTIPLY filter in the widget's blue; the
		// assertion needs a filter equal in both colour and mode.
		assertEquals(new PorterDuffColorFilter(blue, PorterDuff.Mode.MULTIPLY),
				fullView.findViewById(R.id.homewidget_search_bottomline).getBackground().getColorFilter());

		// Calc matches the English part of the label, and picking the row must start the
		// calculator component.
		typeAndPick("Calc", SearchWidgetAdapter.Item.ItemType.APP, "계산기 Calculator");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(CALCULATOR, started.getComponent());
	}

	@Test
	public void hangulInitialConsonantsFindTheApp() throws Exception {
		// The full view is opened with an empty query before any typing.
		fullView.moveToHomeWidgetSearch("", false);
		// These are the initial consonants of the label's Hangul word, typed as three separate
		// jamo.
		type("ㄱㅅㄱ", SearchWidgetAdapter.Item.ItemType.APP, "계산기 Calculator");
	}

	@Test
	public void wordsHeardByTheVoiceSearchAreSearched() throws Exception {
		fullView.moveToHomeWidgetSearch("", false);
		fullView.findViewById(R.id.homewidget_search_fullview_voice_search).performClick();
		// The voice button starts an activity for result with the speech-recognition action;
		// receiveResult then hands back an OK result carrying two heard candidates.
		Intent voice = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("Calculator");
		heard.add("calculate her");
		shadowOf(launcher).receiveResult(voice, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		// The app row appearing shows that the heard words were fed into the search.
		waitFor(() -> position(SearchWidgetAdapter.Item.ItemType.APP, "계산기 Calculator") >= 0);
	}

	@Test
	public void popularNowInKoreaComesFromTheSearchServerMostSearchedFirst() throws Exception {
		// A SIM country of kr selects the search server as the source of popular words.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
		// Searches are recorded under two keys: weather twice and news once under one key, a
		// single word under the other. Only the first key's words are expected, most searched
		// first.
		server.recordSearch("daum", "news");
		server.recordSearch("daum", "weather");
		server.recordSearch("daum", "weather");
		server.recordSearch("naver", "elsewhere");

		fullView.moveToHomeWidgetSearch("", false);
		// A click on the refresh area requests the popular list; waitFor holds until the list has
		// entries.
		fullView.findViewById(R.id.refresh_layout).performClick();
		TextHistoryView popular = (TextHistoryView) fullView.findViewById(R.id.homewidget_search_fullview_realtime_popular1);
		waitFor(() -> !popular.getHistoryArray().isEmpty());
		List<String> titles = titles(popular);
		assertEquals("weather", titles.get(0));
		assertEquals("news", titles.get(1));
		assertFalse(titles.contains("elsewhere"));

		// A popular word tapped is searched on the default engine (Google outside a Korean locale)
		// and joins the recent words.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) popular.getChildAt(0)).getChildAt(0).performClick();
		// The first child of the list's first row is the tapped word. After idling, the web view
		// inside the full view's web area holds the page it loaded.
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) ((ViewGroup) fullView.getWebView().findViewById(R.id.homewidget_search_webview_web)).getChildAt(0);
		assertEquals("http://www.google.co.kr/#q=weather", shadowOf(page).getLastLoadedUrl());
		// The tapped word must also head the recent-history list.
		assertEquals("weather", titles((TextHistoryView) fullView.findViewById(R.id.homewidget_search_fullview_recent_history)).get(0));
	}

	@Test
	public void popularNowElsewhereComesFromTheTrendsFeedOfTheCountry() throws Exception {
		// With a US SIM, popular words come from the trends feed for that country.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		// Traffic of 900 outranks 500, so final comes before eclipse; the larger KR entry is
		// excluded because it belongs to another country.
		server.addTraffic("US", "eclipse", 500);
		server.addTraffic("US", "final", 900);
		server.addTraffic("KR", "other country", 5000);

		fullView.findViewById(R.id.refresh_layout).performClick();
		TextHistoryView popular = (TextHistoryView) fullView.findViewById(R.id.homewidget_search_fullview_realtime_popular1);
		waitFor(() -> !popular.getHistoryArray().isEmpty());
		List<String> titles = titles(popular);
		assertEquals("final", titles.get(0));
		assertEquals("eclipse", titles.get(1));
		assertFalse(titles.contains("other country"));
	}

	@Test
	public void aContactFoundByNameOffersTextAndMail() throws Exception {
		fullView.moveToHomeWidgetSearch("", false);
		// Picking the contact opens a dialog fragment found by its tag, whose list offers the
		// contact's actions.
		typeAndPick("Kim", SearchWidgetAdapter.Item.ItemType.CONTACT, "Kim");
		android.app.DialogFragment dialog = (android.app.DialogFragment) launcher.getFragmentManager()
				.findFragmentByTag("ContactActionDialogFragment");
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.dialog_contact_action_listview);

		// The SMS row must start ACTION_SENDTO with an smsto URI. Non-digits are stripped before
		// the number is compared, so separators in its formatting do not matter.
		clickRow(list, app.getString(R.string.contact_action_popup_sms));
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals("01012345678", sms.getData().getSchemeSpecificPart().replaceAll("[^0-9]", ""));

		clickRow(list, app.getString(R.string.contact_action_popup_email));
		Intent mail = shadowOf(app).getNextStartedActivity();
		// The mail row must start an intent whose data is the contact's mailto address.
		assertEquals("mailto:kim@example.com", mail.getDataString());
	}

	@Test
	public void aContactActionNoAppCanTakeKeepsTheDialogUp() throws Exception {
		fullView.moveToHomeWidgetSearch("", false);
		typeAndPick("Kim", SearchWidgetAdapter.Item.ItemType.CONTACT, "Kim");
		android.app.DialogFragment dialog = (android.app.DialogFragment) launcher.getFragmentManager()
				.findFragmentByTag("ContactActionDialogFragment");
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.dialog_contact_action_listview);
		// checkActivities(true) makes the shadow application throw ActivityNotFoundException when
		// no activity resolves a started intent; the dialog must still be showing afterwards.
		shadowOf(app).checkActivities(true);
		clickRow(list, app.getString(R.string.contact_action_popup_sms));
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void aPictureAndAMessageFoundByTheirWordsOpen() throws Exception {
		fullView.moveToHomeWidgetSearch("", false);
		typeAndPick("lunch", SearchWidgetAdapter.Item.ItemType.IMAGE, "lunch.jpg");
		// The image result opens the media URI built from the picture row's id, 3.
		assertEquals("content://media/external/images/media/3", shadowOf(app).getNextStartedActivity().getDataString());

		typeAndPick("lunch", SearchWidgetAdapter.Item.ItemType.MESSAGE, app.getString(R.string.homewidget_search_message));
		// The message result opens a list in the full view, and its first row opens the
		// conversation URI for thread 5 from the SMS row.
		ListView messages = (ListView) fullView.findViewById(R.id.dialog_list);
		messages.performItemClick(null, 0, 0);
		assertEquals("content://mms-sms/conversations/5", shadowOf(app).getNextStartedActivity().getDataString());
	}

	private static void clickRow(ListView list, String label) {
		// Rows are built with the adapter's getView so their labels can be read, and the matching
		// row is clicked with its index as both position and id. A label with no row throws an
		// AssertionError that names it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.contact_action_type_name_textview);
			if (label.equals(name.getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/**
	 * The device's data for the test: the contact Kim (7, mobile 01012345678, kim@example.com), the
	 * picture lunch.jpg (3) and an SMS about lunch (thread 5); no MMS.
	 */
	public static class Device extends QueryOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath();
			MatrixCursor cursor;
			// Paths are checked before the authority, so a matching path returns its rows under
			// any of the four authorities; the sms authority answers every other path with its
			// single message row.
			if (path.equals("/contacts")) {
				cursor = new MatrixCursor(new String[] {"_id", "display_name"});
				cursor.addRow(new Object[] {7, "Kim"});
			} else if (path.equals("/data/phones")) {
				cursor = new MatrixCursor(new String[] {"_id", "display_name", "data1", "contact_id"});
				cursor.addRow(new Object[] {1, "Kim", "01012345678", 7});
			} else if (path.equals("/data/emails")) {
				cursor = new MatrixCursor(new String[] {"data1"});
				cursor.addRow(new Object[] {"kim@example.com"});
			} else if (path.equals("/data")) {
				cursor = new MatrixCursor(new String[] {"data1", "data2"});
				// The data row holds the number, with the mobile type constant in data2.
				cursor.addRow(new Object[] {"01012345678", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
			} else if (path.equals("/external/images/media")) {
				cursor = new MatrixCursor(new String[] {"_id", "_data", "_display_name"});
				cursor.addRow(new Object[] {3, "/sdcard/DCIM/lunch.jpg", "lunch.jpg"});
			} else if (uri.getAuthority().equals("sms")) {
				cursor = new MatrixCursor(new String[] {"thread_id", "subject", "body", "date", "address"});
				cursor.addRow(new Object[] {5, null, "lunch at noon?", 1700000000000L, "01012345678"});
			} else {
				// Any other query, such as those on the mms authority, gets an empty cursor with
				// only an _id column.
				cursor = new MatrixCursor(new String[] {"_id"});
			}
			return cursor;
		}
	}
}
