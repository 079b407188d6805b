/*
 * Lets the user choose which of nine gestures starts SmartVoice, which is stored as action value
 * 27 under that gesture's preference key. selectCurrentGesture scans every gesture key, records
 * the one holding 27 in smartVoiceKey and checks its row. On OK, if the chosen gesture already
 * holds another positive action, SmartVoiceGestureDialog asks before replacing it. Otherwise, or
 * after the user confirms, the previous SmartVoice key is reset to 0, the chosen key is set to 27,
 * and the activity finishes. The dialog reads smartVoiceKey and calls the helper methods through
 * its host activity.
 */
package com.cysanix.launcher.usersettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceSmartVoiceGestureActivity extends TrackedActivity {
	private SharedPreferences preferences;
	ListView listView;
	/**
	 * Null when no gesture key holds 27; set by selectCurrentGesture and read later by both the OK
	 * handler and the dialog.
	 */
	private String smartVoiceKey;
	private String selectedKey;
	private int selectedValue;
	/**
	 * Row i maps to gesture type gestureTypes[i]; with values 0 to 8, the position and the type
	 * are equal.
	 */
	private final int gestureTypes[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_list_activity);

		preferences = Settings2.getSettingPreferences(this);

		listView = (ListView) findViewById(R.id.preference_list);

		String[] entries = this.getResources().getStringArray(R.array.smartvoice_gesture_mode_entries);
		int[] values = this.getResources().getIntArray(R.array.smartvoice_gesture_mode_entryvalues);
		// One icon per row; the loop reads icons[i] for every entry, so
		// smartvoice_gesture_mode_entries must not have more than nine elements.
		int[] icons = new int[] {
				R.drawable.ic_gesture_01,
				R.drawable.ic_gesture_02,
				R.drawable.ic_gesture_03,
				R.drawable.ic_gesture_04,
				R.drawable.ic_gesture_05,
				R.drawable.ic_gesture_06,
				R.drawable.ic_gesture_07,
				R.drawable.ic_gesture_08,
				R.drawable.ic_gesture_09,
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

		findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = listView.getCheckedItemPosition();

				// getCheckedItemPosition gives -1 when no row is checked, so OK does nothing until
				// a gesture is picked.
				if (position < 0 || position >= items.size()) {
					return;
				}

				selectedKey = Gestures.getGesturePreferenceKeyByType(gestureTypes[position]);
				int defaultValue = Gestures.getGesturePreferenceDefaultByType(gestureTypes[position]);
				// These values are kept in fields and passed to the dialog, which names the action
				// it would replace.
				selectedValue = preferences.getInt(selectedKey, defaultValue);

				// The gesture already has another action: ask before replacing it
				if(selectedValue > 0 && selectedValue != 27){
					// Reached only for a positive value other than 27. A stored 5 opens this
					// dialog, while 0 (what clearGesturePreference writes) or 27 goes straight to
					// saving.
					SmartVoiceGestureDialog dialog = new SmartVoiceGestureDialog();
					Bundle args = new Bundle();
					args.putString("selectedKey", selectedKey);
					args.putInt("selectedValue", selectedValue);
					dialog.setArguments(args);
					dialog.show(getFragmentManager(), "SmartVoice_Init_Private_Info_Dialog2");
				}
				else {
					// Clearing comes before setting. If the user confirms the gesture that already
					// holds 27, the key is set to 0 and then back to 27, so it ends up unchanged.
					if(smartVoiceKey != null)
						clearGesturePreference(smartVoiceKey);

					if(selectedKey != null)
						setGesturePreference(selectedKey);

					finish();
				}
			}
		});

		// Runs after the adapter and single-choice mode are in place, so setItemChecked has rows
		// to mark.
		selectCurrentGesture();
	}

	private void selectCurrentGesture() {
		smartVoiceKey = null;

		// Every key is checked. If several hold 27, smartVoiceKey ends as the last match, and
		// single-choice mode keeps only that last row checked.
		for (int i=0; i<gestureTypes.length; i++) {
			String key = Gestures.getGesturePreferenceKeyByType(gestureTypes[i]);
			int defaultValue = Gestures.getGesturePreferenceDefaultByType(gestureTypes[i]);
			int actionValue = preferences.getInt(key, defaultValue);

			// Look for the SmartVoice gesture
			if(actionValue == 27)
			{
				// Remember the key and check its row
				smartVoiceKey = key;
				listView.setItemChecked(i, true);
			}
		}
	}
	
	/**
	 * Sends no change notification; in both callers it is followed by setGesturePreference when a
	 * key was chosen, and that call sends it.
	 */
	private void clearGesturePreference(String key) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, 0);
			editor.commit();
		}
	}

	/**
	 * Writes 27 and commits synchronously before notifying UserSettingsMainActivity, so listeners
	 * see the new value.
	 */
	private void setGesturePreference(String key) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, 27);
			editor.commit();
			UserSettingsMainActivity.notifyPreferenceChanged(this);
		}
	}

	/**
	 * Static, so it can be recreated; it reads selectedValue and selectedKey from its arguments,
	 * and smartVoiceKey and the methods from the hosting activity.
	 */
	public static class SmartVoiceGestureDialog extends DialogFragment {

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Dialog d = new Dialog(getActivity());

			ViewGroup dialogView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
			d.setContentView(dialogView);

			TextView title = (TextView) dialogView.findViewById(R.id.title);
			FrameLayout content = (FrameLayout) dialogView.findViewById(R.id.content);
			title.setText(R.string.setting_smartvoice_gesture_title);

			// gesture_entries and gesture_entryvalues are parallel arrays; the index of the
			// matching value gives the action's display name.
			List<String> descriptions = new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.gesture_entries)));
			List<String> values = new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.gesture_entryvalues)));

			String description = "";

			for (int i=0; i<values.size(); i++) {
				String entry = values.get(i);

				try {
					// The comparison is done on strings because the value array holds strings. A
					// stored 5 matches the entry "5"; if nothing matches, description stays empty.
					if (Integer.toString(getArguments().getInt("selectedValue")).equals(entry)) {
						description = descriptions.get(i);
						break;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			LinearLayout cell = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.preference_smartvoice_info_dialog_content, content, false);
			content.addView(cell);

			TextView text = (TextView) cell.findViewById(R.id.preference_smartvoice_info_dialog_text);
			// The name of the action that would be replaced is inserted into the dialog text as a
			// format argument.
			text.setText(getString(R.string.setting_smartvoice_gesture_dialog_content, description));

			FrameLayout btnCancel = (FrameLayout) dialogView.findViewById(R.id.btn_preference_cancel);
			FrameLayout btnOK = (FrameLayout) dialogView.findViewById(R.id.btn_preference_ok);

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickNegativeButton();
				}
			});

			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickPositiveButton();
				}
			});

			return d;
		}

		public void clickPositiveButton() {
			// Save the settings
			PreferenceSmartVoiceGestureActivity activity = (PreferenceSmartVoiceGestureActivity) getActivity();
			String selectedKey = getArguments().getString("selectedKey");
			if (activity.smartVoiceKey != null)
				activity.clearGesturePreference(activity.smartVoiceKey);

			if (selectedKey != null)
				activity.setGesturePreference(selectedKey);

			// Finishing the host also destroys this fragment, so the dialog closes without an
			// explicit dismiss.
			activity.finish();
		}

		public void clickNegativeButton() {
			dismiss();
		}
	}
}
