package com.cysanix.launcher.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.SearchWidgetFullView;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.SearchUtils;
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
 * full view reloads on the settings' broadcast, and its web engines then leave that source out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR-w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchSettingsTest {

	private static boolean hasEngine(List<SearchWidgetAdapter.Item> items, SearchWidgetAdapter.Item.ItemType type) {
		for (SearchWidgetAdapter.Item item : items) {
			if (item.type == type) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aSourceSwitchedOffIsSavedAndLeftOutOfTheFullSearch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		SearchWidgetFullView fullView = launcher.getSearchWidgetFullView();
		assertNotNull(fullView);
		for (int i = 0; i < 100 && !hasEngine(fullView.getItems(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("Naver is a source by default in Korea",
				hasEngine(fullView.getItems(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER));

		SearchUtils.startSearchConfigureActivity(launcher);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchConfigureActivity.class.getName(), open.getComponent().getClassName());
		SearchConfigureActivity settings = Robolectric.buildActivity(SearchConfigureActivity.class, open).setup().get();

		// The first web source in Korea is Naver, on by default there.
		LinearLayout bottom = (LinearLayout) settings.findViewById(R.id.widget_configure_subbody_searchwidget_item_bottom_layout_container);
		CheckedRelativeLayout naver = (CheckedRelativeLayout) ((LinearLayout) bottom.getChildAt(0)).getChildAt(0);
		assertTrue(naver.isChecked());
		naver.performClick();
		assertFalse(naver.isChecked());
		settings.onBackPressed();

		assertFalse(Settings2.getSettingPreferences(app).getBoolean("searchwidget.type.onoff."
				+ SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER, true));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		assertEquals("com.cysanix.launcher.intent.action.RELOAD_SEARCHWIDGET",
				broadcasts.get(broadcasts.size() - 1).getAction());

		// The full view takes the broadcast and loads its items again.
		for (int i = 0; i < 100 && hasEngine(fullView.getItems(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(hasEngine(fullView.getItems(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE));
		assertFalse(hasEngine(fullView.getItems(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER));
	}
}
