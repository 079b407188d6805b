/*
 * Shows a two-row radio list of auto-folder styles, preselects the stored all-apps auto-folder
 * mode, and on OK saves the checked style, notifies the settings screen and closes. Row 0 stands
 * for FULL, and any other checked row is saved as POPUP.
 */
package com.cysanix.launcher.usersettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.preferences.Gestures.Settings2.AutoFolderMode;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;

public class PreferenceAutoFolderStyleActivity extends TrackedActivity {

	public static String EXTRA_WORKSPACE = "workspace";
	
	private boolean fromWorkspace = true;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_autofolder_style_activity);

		Intent intent = getIntent();
		if (intent != null) {
			fromWorkspace = intent.getBooleanExtra(EXTRA_WORKSPACE, true);
		}
		
		listView = (ListView) findViewById(R.id.list);
		String[] entries = getResources().getStringArray(R.array.autofolder_style_entries);
		String[] summaries = getResources().getStringArray(R.array.autofolder_style_description_entries);
		// Only two icons are listed, and the loop below indexes this array by entries.length, so
		// the entry and summary arrays must hold no more than two items or the loop throws
		// ArrayIndexOutOfBoundsException.
		int[] drawables = {
				R.drawable.ic_preference_folder_fullscreen, 
				R.drawable.ic_preference_folder_popupfolder, 
		};
	
		ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		for (int i = 0; i < entries.length; i++) {
			SettingItem item = new SettingItem();
			item.title = entries[i];
			item.iconRes = drawables[i];
			item.summary = summaries[i];
			items.add(item);
		}
		
		// Row 0 (full screen) is kept for FULL and for any mode other than POPUP; only POPUP moves
		// the check to row 1.
		int selectedItem = 0;
		AutoFolderMode allAppsAutoFolderModeFolderType = Settings2.getAllAppsAutoFolderModeFolderType(this);
		
		if(AutoFolderMode.FULL != allAppsAutoFolderModeFolderType)
		{
			if(AutoFolderMode.POPUP == allAppsAutoFolderModeFolderType)
			{
				selectedItem = 1;
			}
		}
		
		listView.setAdapter(new PreferenceListAdapter(this, items , R.layout.preference_widget_radio));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Single-choice mode must be set before this call so that the initial check sticks and
		// getCheckedItemPosition can read it later.
		listView.setItemChecked(selectedItem, true);
		
		findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoFolderMode setMode = AutoFolderMode.FULL;
				
				// The reverse of the mapping above: 0 saves FULL, and every other position saves
				// POPUP.
				int checkedItemPosition = listView.getCheckedItemPosition();
				if(checkedItemPosition != 0)
				{
					setMode = AutoFolderMode.POPUP;
				}
				
				Settings2.setAllAppsAutoFolderModeFolderType(PreferenceAutoFolderStyleActivity.this, setMode);
				
				// The mode is written before notifying, so the settings screen sees the new value.
				UserSettingsMainActivity.notifyPreferenceChanged(PreferenceAutoFolderStyleActivity.this);
				finish();
			}
		});

		setLogEventForStart("Settings Transition");
	}

	
}
