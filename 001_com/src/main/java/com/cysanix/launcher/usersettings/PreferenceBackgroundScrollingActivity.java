/*
 * Lists the wallpaper modes with icons and summaries, and tags each row with its integer value
 * from the entry-values array. The stored "workspace.wallpaper_mode" preselects the row whose
 * value matches. Tapping row 0 while the applied theme's wallpaper is portrait moves the check
 * back to row 1 and shows a toast. OK saves the checked row's tag, notifies the settings screen
 * and closes.
 */
package com.cysanix.launcher.usersettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cysanix.launcher.R;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;

public class PreferenceBackgroundScrollingActivity extends TrackedActivity {

	ListView listView;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_list_activity);

		prefs = Settings2.getSettingPreferences(this);

		listView = (ListView) findViewById(R.id.preference_list);
		String[] entries = getResources().getStringArray(R.array.wallpaper_mode_entries);
		int[] values = getResources().getIntArray(R.array.wallpaper_mode_entryvalues);

		int[] drawables = {
				R.drawable.ic_preference_motion_background_scrolling_land,
				R.drawable.ic_preference_motion_background_scrolling_portrait, 
		};

		int[] summaries = {
				R.string.setting_management_wallpaper_mode_scroll_landscape_description,
				R.string.setting_management_wallpaper_mode_portrait_description,
		};

		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		for (int i = 0; i < entries.length; i++) {
			SettingItem item = new SettingItem();
			item.title = entries[i];
			item.iconRes = drawables[i];
			item.summary = getString(summaries[i]);
			// The saved value comes from this tag, not from the row index, so the order of rows
			// and the stored numbers can differ. It is boxed here and unboxed again when saved.
			item.tag = values[i];
			items.add(item);
		}

		listView.setAdapter(new PreferenceListAdapter(this, items, R.layout.preference_widget_radio));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In single-choice mode row 0 is already checked when this runs, so checking row 1
				// here undoes the user's tap.
				if (position == 0 && isPortraitWallpaper()) {
					listView.setItemChecked(1, true);
					Utilities.showToast(getApplicationContext(), R.string.portrait_bg_cannot_scrolled, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Defaults to 0 when nothing has been saved yet. If no entry value matches, no row is
		// checked.
		int mode = prefs.getInt("workspace.wallpaper_mode", 0);

		for (int i=0; i<values.length; ++i) {
			if (values[i] == mode) {
				listView.setItemChecked(i, true);
				break;
			}
		}

		findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = listView.getCheckedItemPosition();

				// With no row checked, the position is -1 (INVALID_POSITION); nothing is saved and
				// the screen just closes.
				if (position >= 0 && position < items.size()) {
					SettingItem item = items.get(position);
					saveWallpaperMode((Integer) item.tag);
				}

				finish();
			}
		});

		setLogEventForStart("Settings Wallpaper scroll");
	}

	private void saveWallpaperMode(int mode) {
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			e.putInt("workspace.wallpaper_mode", mode);
			// commit writes synchronously, so the new mode is stored before listeners are
			// notified.
			e.commit();
			UserSettingsMainActivity.notifyPreferenceChanged(this);
		}
	}

	/**
	 * Asks the resource manager whether the wallpaper of the currently applied theme is portrait.
	 */
	private boolean isPortraitWallpaper() {
		ThemeInfo ti = LauncherApp.getInstance().getResourceManager().getThemeManager().getAppliedTheme();
		return LauncherApp.getInstance().getResourceManager().isWallpaperPortrait(ti);
	}

}
