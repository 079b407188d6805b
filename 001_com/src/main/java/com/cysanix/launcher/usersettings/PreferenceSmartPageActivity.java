/*
 * Offers a single choice between the smart page and no page, stored through CardUiSettings. Each
 * row keeps its value from smartpage_choice_entryvalues in its tag. cardUiTypes maps enum ordinals
 * to CardUiType constants, so OK turns the chosen row's tag into a type. The current setting's row
 * starts checked, and OK saves and closes only when a different row is chosen.
 */
package com.cysanix.launcher.usersettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.controller.CardUiSettings;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PreferenceSmartPageActivity extends TrackedActivity {

	private ListView listView;
	private SharedPreferences preferences;

	/**
	 * Filled by loadCardUiTypes before the list is built; a tag of 1 resolves to the second
	 * declared CardUiType constant.
	 */
	private HashMap<Integer, CardUiSettings.CardUiType> cardUiTypes = new HashMap<Integer, CardUiSettings.CardUiType>();
	private int currentSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_list_activity);

		loadCardUiTypes();

		preferences = Settings2.getSettingPreferences(this);

		listView = (ListView) findViewById(R.id.preference_list);

		String[] entries = this.getResources().getStringArray(R.array.smartpage_choice_entries);
		int[] values = this.getResources().getIntArray(R.array.smartpage_choice_entryvalues);
		int[] icons = new int[] {
				R.drawable.ic_smartpage,
				R.drawable.ic_nonepage
		};
		
		final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		for(int i = 0; i < entries.length; i++){
			SettingItem item = new SettingItem();
			item.title = entries[i];
			item.iconRes = icons[i];
			item.tag = values[i];
			items.add(item);
		}

		listView.setAdapter(new PreferenceListAdapter(this, items, R.layout.preference_widget_radio));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		currentSetting = CardUiSettings.getCurrentCardUiSetting(this);
		// The value returned by getCurrentCardUiSetting is used directly as a row position.
		listView.setItemChecked(currentSetting, true);

		findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectedPosition = listView.getCheckedItemPosition();
				// Confirming the row that was already set saves nothing and leaves the screen
				// open.
				if(currentSetting != selectedPosition){
					SettingItem selectedItem = items.get(selectedPosition);
					CardUiSettings.setCardUiType(PreferenceSmartPageActivity.this, cardUiTypes.get(selectedItem.tag));
					finish();
				}
			}
		});
	}

	private void loadCardUiTypes() {
		for (CardUiSettings.CardUiType type : CardUiSettings.CardUiType.values()) {
			cardUiTypes.put(type.ordinal(), type);
		}
	}
}
