/*
 * Drives the launcher's full search view and its settings screen under Robolectric in a Korean
 * 360x640 dp configuration. The first test types a word and waits for Naver among the grid
 * results. It then opens the settings activity from the intent that the settings view's click
 * records, and switches off the first web source. After leaving, it checks the saved preference,
 * the last broadcast's action, and that the reloaded grid keeps Google but drops Naver. The second
 * test picks an engine in the search-key dialog, sends a search action from the edit text, and
 * checks the address the card's web view loaded. Both tests use shows or direct view lookups on
 * the same full view that startLauncher returns.
 */
package com.cysanix.launcher.search;

import static com.cysanix.launcher.LauncherTestSupport.startLauncher;
import static com.cysanix.launcher.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.SearchWidgetFullView;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.widget.CheckedRelativeLayout;
import com.cysanix.launcher.widget.SearchConfigureActivity;
import com.cysanix.launcher.widget.SearchWidgetAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Search settings, opened from the full search: switching a source off is saved on leaving, the
 * full view reloads on the settings' broadcast, and its results then leave that web engine out;
 * the engine picked for the search key answers it with its result page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchSettingsTest {

	/** Whether the results the full view shows hold an engine of that type. */
	private static boolean shows(SearchWidgetFullView fullView, SearchWidgetAdapter.Item.ItemType type) {
		// The adapter is fetched on every call, so each waitFor check sees whatever the full view
		// holds at that moment, including a set reloaded after the broadcast.
		SearchWidgetAdapter adapter = fullView.getGridAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).type == type) {
				return true;
			}
		}
		// Reached both when the adapter is empty and when no item has the type, so a grid still
		// filling in reads as not showing the engine.
		return false;
	}

	/**
	 * Order matters here: the preference and broadcast are only checked after onBackPressed,
	 * because the switch is saved on leaving the settings.
	 */
	@Test
	public void aSourceSwitchedOffIsSavedAndLeftOutOfTheFullSearch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Launcher launcher = startLauncher();
		SearchWidgetFullView fullView = launcher.getSearchWidgetFullView();
		assertNotNull(fullView);
		// Opens the full search with an empty word, so the text set next is the only thing
		// filtering the grid.
		fullView.moveToHomeWidgetSearch("", false);
		((EditText) fullView.findViewById(R.id.homewidget_search_fullview_edittext)).setText("weather");
		// Naver is a source by default in Korea.
		waitFor(() -> shows(fullView, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER));

		// Under Robolectric this click only records the start intent; the activity is built by
		// hand from that intent below.
		fullView.findViewById(R.id.search_widget_setting_view).performClick();
		// getNextStartedActivity consumes the recorded intent, so a second call would not return
		// it again; if nothing was started it is null and the next line fails.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchConfigureActivity.class.getName(), open.getComponent().getClassName());
		SearchConfigureActivity settings = Robolectric.buildActivity(SearchConfigureActivity.class, open).setup().get();

		// The first web source in Korea is Naver, on by default there.
		LinearLayout bottom = (LinearLayout) settings.findViewById(R.id.widget_configure_subbody_searchwidget_item_bottom_layout_container);
		// Picks the source by position (first row, first cell), so the test depends on the
		// container's child order for the Korean region.
		CheckedRelativeLayout naver = (CheckedRelativeLayout) ((LinearLayout) bottom.getChildAt(0)).getChildAt(0);
		assertTrue(naver.isChecked());
		naver.performClick();
		assertFalse(naver.isChecked());
		settings.onBackPressed();

		// The default true means a missing key reads as on, so only an explicitly saved false
		// passes; the key is the prefix joined with the item type.
		assertFalse(Settings2.getSettingPreferences(app).getBoolean("searchwidget.type.onoff."
				+ SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER, true));
		// Only the last broadcast is checked, so the reload must be the most recent one sent after
		// leaving the settings.
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals("com.cysanix.launcher.intent.action.RELOAD_SEARCHWIDGET",
				broadcasts.get(broadcasts.size() - 1).getAction());

		// The full view takes the broadcast, loads its items again and filters the typed word anew.
		waitFor(() -> shows(fullView, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE)
				&& !shows(fullView, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER));
	}

	@Test
	public void theEnginePickedForTheSearchKeyAnswersIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Launcher launcher = startLauncher();
		SearchWidgetFullView fullView = launcher.getSearchWidgetFullView();
		fullView.findViewById(R.id.search_widget_setting_view).performClick();
		SearchConfigureActivity settings = Robolectric.buildActivity(SearchConfigureActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// This click shows the engine dialog as a fragment, which is only attached once the main
		// looper has run its pending work.
		settings.findViewById(R.id.widget_configure_subbody_searchwidget_onekill_set_layout).performClick();
		// Without this idle the fragment transaction is still pending and findFragmentByTag
		// returns null.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment engines = (DialogFragment) settings.getFragmentManager().findFragmentByTag(
				SearchConfigureActivity.DIALOG_FRAGMENT_TAG_SearchConfigureActivity_SearchConfigureOneKillSetDialog);
		ListView list = (ListView) engines.getDialog().findViewById(R.id.dialog_onekill_set_listview);
		// allkill, Naver, Google, Daum, Nate in Korea
		list.performItemClick(null, 2, 2);
		settings.onBackPressed();

		fullView.moveToHomeWidgetSearch("", false);
		EditText edit = (EditText) fullView.findViewById(R.id.homewidget_search_fullview_edittext);
		edit.setText("robolectric");
		// Sends the search action as the keyboard would; the resulting page load is posted, hence
		// the idle before reading the URL.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) ((android.view.ViewGroup) fullView.getWebView().findViewById(R.id.homewidget_search_webview_web)).getChildAt(0);
		assertEquals("http://www.google.co.kr/#q=robolectric", shadowOf(page).getLastLoadedUrl());
	}
}
