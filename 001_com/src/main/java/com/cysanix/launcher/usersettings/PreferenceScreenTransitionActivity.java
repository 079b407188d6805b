/*
 * Lets the user pick a page transition effect and toggle the end-of-page overscroll option, either
 * for the workspace or for the all-apps screen. The mode comes from the EXTRA_WORKSPACE boolean
 * extra, which defaults to true. Effect rows are built from parallel name and description arrays
 * plus a fixed icon array. List positions map to stored ints through
 * transition_effect_entryvalues, and indexOfEffectValue and getEffectValueAt convert in each
 * direction. Nothing is stored until OK, which writes both preferences under the mode's key
 * prefix, commits, notifies UserSettingsMainActivity and finishes.
 */
package com.cysanix.launcher.usersettings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;

public class PreferenceScreenTransitionActivity extends TrackedActivity {

	/**
	 * Intent extra key; passing false switches every key this screen reads and writes from the
	 * "workspace." prefix to "allapps.".
	 */
	public static String EXTRA_WORKSPACE = "workspace";

	private ListView listView;
	private SharedPreferences preferences;
	private CheckableLinearLayout overscrollCheckable;

	private boolean workspaceMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_screen_transition_activity);

		Intent intent = getIntent();
		if(intent != null)
			workspaceMode = intent.getBooleanExtra(EXTRA_WORKSPACE, true);
		
		preferences = Settings2.getSettingPreferences(this);

		listView = (ListView) findViewById(R.id.list);

		String[] entries = this.getResources().getStringArray(R.array.transition_effect_entries);
		String[] descriptions = this.getResources().getStringArray(R.array.transition_effect_description_entries);
		// The loop reads icons[i] for each entry, so transition_effect_entries must have no more
		// elements than this array.
		int[] icons = new int[] {
				R.drawable.effect_slide,
				R.drawable.effect_card,
				R.drawable.effect_bulldoze,
				R.drawable.effect_cube,
				R.drawable.effect_corner
		};

		ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		for (int i = 0; i < entries.length; i++) {
			SettingItem item = new SettingItem();
			item.title = entries[i];
			item.iconRes = icons[i];
			item.summary = descriptions[i];
			items.add(item);
		}

		FrameLayout layout = new FrameLayout(this);
		// Added as a footer after the effect rows, so positions 0 to n-1 still match the entries.
		// Its own click listener handles taps, so the footer toggles its checkbox instead of
		// taking part in the radio selection.
		listView.addFooterView(layout);
		layout.setBackgroundResource(R.drawable.list_selector_background);
		layout.setFocusable(false);
		this.getLayoutInflater().inflate(R.layout.preference_list_item, layout);
		// The root of preference_list_item must be a CheckableLinearLayout, because child 0 is
		// cast to one here.
		overscrollCheckable = (CheckableLinearLayout)layout.getChildAt(0);
		ImageView iv = (ImageView)layout.findViewById(android.R.id.icon);
		iv.setImageResource(R.drawable.effect_end);
		TextView tv = (TextView)layout.findViewById(android.R.id.title);
		tv.setText(R.string.setting_management_item_transition_effect_end);
		tv = (TextView)layout.findViewById(android.R.id.summary);
		tv.setVisibility(View.VISIBLE);
		tv.setText(R.string.setting_management_item_transition_effect_end_description);
		this.getLayoutInflater().inflate(R.layout.preference_widget_checkbox, (ViewGroup)layout.findViewById(android.R.id.widget_frame));
		// Overscroll defaults to on when the key for the current mode has never been written.
		overscrollCheckable.setChecked(Settings2.getSettingPreferences(this).getBoolean(workspaceMode ? "workspace.page_overscroll" : "allapps.page_overscroll", true));
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				overscrollCheckable.toggle();
			}
		});
		
		
		// For example, if the stored value equals the third element of
		// transition_effect_entryvalues, position becomes 2 and that row starts checked.
		int position = 0;
		if(workspaceMode){
			position = indexOfEffectValue(preferences.getInt("workspace.transition_effect", Settings2.DEFAULT_WORKSPACE_TRANSITION_EFFECT.getValue()));
		} else {
			position = indexOfEffectValue(preferences.getInt("allapps.transition_effect", Settings2.DEFAULT_ALLAPPS_TRANSITION_EFFECT.getValue()));
		}
		
		listView.setAdapter(new PreferenceListAdapter(this, items, R.layout.preference_widget_radio));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(position, true);

		findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveTransitionEffect(getEffectValueAt(listView.getCheckedItemPosition()));
				finish();
			}
		});
		
		setLogEventForStart("Settings Transition");
	}

	/**
	 * Turns a list position into the int that is stored; the position must lie within
	 * transition_effect_entryvalues.
	 */
	private int getEffectValueAt(int position) {
		int[] values = getResources().getIntArray(R.array.transition_effect_entryvalues);
		return values[position];
	}

	/**
	 * Linear search that returns the first index holding the value, or -1 when the value is not in
	 * the array.
	 */
	private int indexOfEffectValue(int value) {
		int[] values = getResources().getIntArray(R.array.transition_effect_entryvalues);
		for (int i = 0; i < values.length; i++) {
			if(values[i] == value){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Both values go through one editor and one commit, so they are written together; commit
	 * writes synchronously before the notification below is sent.
	 */
	private void saveTransitionEffect(int value) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(workspaceMode){
				editor.putInt("workspace.transition_effect", value);
			} else {
				editor.putInt("allapps.transition_effect", value);
			}
			if(overscrollCheckable != null)
				editor.putBoolean(workspaceMode ? "workspace.page_overscroll" : "allapps.page_overscroll", overscrollCheckable.isChecked());
			editor.commit();
			// Sent after the commit, so anything reacting to the change reads the new values.
			UserSettingsMainActivity.notifyPreferenceChanged(this);
		}
	}
}
