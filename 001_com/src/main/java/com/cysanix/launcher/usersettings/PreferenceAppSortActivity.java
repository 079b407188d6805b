/*
 * Lets the user pick an all-apps sort type from a single-choice list and saves it as an int in the
 * setting preferences under "allapps.type". Each row pairs a title from the sort entries array
 * with the icon at the same position. On load and on save, a row's position maps to the stored
 * value through the entry values array.
 */
package com.cysanix.launcher.usersettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;

public class PreferenceAppSortActivity extends TrackedActivity {
	private SharedPreferences prefs;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_list_activity);

        prefs = Gestures.Settings2.getSettingPreferences(this);
        listView = (ListView) findViewById(R.id.preference_list);
        String[] items = getResources().getStringArray(R.array.apps_sort_type_entries);
        int[] icons = new int[] {
        		R.drawable.ic_preference_screen_sort_bagic,
        		R.drawable.ic_preference_screen_sort_a2z,
        		R.drawable.ic_preference_screen_sort_index,
        		R.drawable.ic_preference_screen_sort_recent,
        		R.drawable.ic_preference_screen_sort_first,
        };
        ArrayList<SettingItem> dataset = new ArrayList<SettingItem>();
        for (int i = 0; i < items.length; i++) {
        	SettingItem item = new SettingItem();
        	item.title = items[i];
        	// Icons are taken by position, so the entries array can hold at most five items.
        	item.iconRes = icons[i];
        	dataset.add(item);
        }
        PreferenceListAdapter adapter = new PreferenceListAdapter(this, dataset, R.layout.preference_widget_radio);
        listView.setAdapter(adapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int type = prefs.getInt("allapps.type", 0);
        // A stored 4 is shown as 0; for example, type 4 checks the row whose entry value is "0".
        type = type == 4 ? 0 : type;
        ArrayList<String> values = new ArrayList<String>();
        String[] array = getResources().getStringArray(R.array.apps_sort_type_entryvalues);
        for (String str : array) {
            values.add(str);
        }
        // The number is matched as a string against the entry values, so the checked row is the
        // one holding that value, not the row at that position.
        listView.setItemChecked(values.indexOf("" + type), true);
        findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSortType(listView.getCheckedItemPosition());
				finish();
			}
		});
	}

	private void saveSortType(int position) {
        if (prefs != null) {
            String[] array = getResources().getStringArray(R.array.apps_sort_type_entryvalues);
            SharedPreferences.Editor editor = prefs.edit();
            // Stores the numeric entry value of the checked row, not its position; commit writes
            // synchronously before the change notification and finish.
            editor.putInt("allapps.type", Integer.valueOf(array[position]));
            editor.commit();
            UserSettingsMainActivity.notifyPreferenceChanged(this);
        }
    }
}
