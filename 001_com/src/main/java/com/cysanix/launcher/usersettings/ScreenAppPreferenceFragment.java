/*
 * Settings page for the apps screen, built from an XML preference resource. onCreate looks up each
 * preference by key and registers this fragment as its click listener, and also as change listener
 * for checkboxes. It then sets the checkboxes from stored settings. Checkbox changes are written
 * through Gestures.Settings2 and then announced with notifyPreferenceChanged. Clicks are logged
 * with a label, and some open the grid, transition or hide-app screens. Resetting auto folders
 * goes through a confirmation DialogFragment that reaches back to this fragment as its target.
 */
package com.cysanix.launcher.usersettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.launcher.AutoFolderResetDialog;
import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedPreferenceFragment;

import java.util.HashMap;

public class ScreenAppPreferenceFragment extends TrackedPreferenceFragment implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Read only for the initial checkbox states; writes go through Gestures.Settings2.
	 */
	private SharedPreferences settingsPreferences;
	private PreferenceScreen gridPreference;
	private PreferenceScreen transitionPreference;
	private CheckBoxPreference wrapModePreference;
	private Preference hideAppPreference;
	private CheckBoxPreference recentFolderPreference;
	private Preference sortPreference;
	private Preference transitionEffectPreference;
	private PreferenceScreen autoFolderStylePreference;
	private NewBadgePreference autoFolderInitPreference;
	/**
	 * Holds the reset dialog that the confirmation dialog's OK button shows.
	 */
	private AutoFolderResetDialog autoFolderResetDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.launcher_usersettings_screen_app);
		settingsPreferences = Gestures.Settings2.getSettingPreferences(getActivity());

		PreferenceScreen prefSet = getPreferenceScreen();
		// Each key must exist in the XML with the cast type, or the listener call that follows
		// throws.
		gridPreference = (PreferenceScreen) prefSet
				.findPreference("screen_gridsettings");
		gridPreference.setOnPreferenceClickListener(this);
		transitionPreference = (PreferenceScreen) findPreference("screen_transition_effect");
		transitionPreference.setOnPreferenceClickListener(this);
		wrapModePreference = (CheckBoxPreference) findPreference("screen_app_wrapmode");
		wrapModePreference.setOnPreferenceChangeListener(this);
		wrapModePreference.setOnPreferenceClickListener(this);

		hideAppPreference = (PreferenceScreen) prefSet
				.findPreference("screen_hide");
		hideAppPreference.setOnPreferenceClickListener(this);

		recentFolderPreference = (CheckBoxPreference) prefSet
				.findPreference("screen_recentfolder");
		recentFolderPreference.setOnPreferenceClickListener(this);
		recentFolderPreference.setOnPreferenceChangeListener(this);

		sortPreference = (PreferenceScreen) prefSet
				.findPreference("screen_sort");
		sortPreference.setOnPreferenceClickListener(this);

		// Same key as transitionPreference, so both fields refer to one preference object. That is
		// why a click gets its label through this field and its action through the other.
		transitionEffectPreference = (PreferenceScreen) prefSet
				.findPreference("screen_transition_effect");
		transitionEffectPreference.setOnPreferenceClickListener(this);

		autoFolderStylePreference = (PreferenceScreen) prefSet.findPreference("screen_autofolder_style");
		autoFolderStylePreference.setOnPreferenceClickListener(this);

		autoFolderInitPreference = (NewBadgePreference) prefSet.findPreference("screen_autofolder_init");
		autoFolderInitPreference.setOnPreferenceClickListener(this);

		setLogEventForStart("Settings Screen App");
		// Runs after every field is assigned; both checkboxes default to checked when nothing is
		// stored yet.
		refreshCheckStates();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Done here because the list view only exists once the fragment's view is created, not yet
		// in onCreate.
		getListView().setPadding(0, 0, 0, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Some activity themes have no action bar; then the icon is left unchanged.
		if (getActivity().getActionBar() != null)
			getActivity().getActionBar().setIcon(
					R.drawable.ic_preference_screen_app);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only the two checkboxes register this fragment as change listener; returning true
		// accepts the new checked state.
		boolean handled = false;
		if (preference == wrapModePreference) {
			// A CheckBoxPreference passes a Boolean, so toString followed by valueOf turns TRUE
			// into true.
			applyAllAppsLooping(Boolean.valueOf(newValue.toString()));
			handled = true;
		} else if (preference == recentFolderPreference) {
			applyRecentFolderEnabled(Boolean.valueOf(newValue.toString()));
			handled = true;
		}
		if (handled) {
			// Sent only after the new value has been applied.
			UserSettingsMainActivity.notifyPreferenceChanged(getActivity());
		}
		return handled;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		String label = null;
		// This first chain only picks the analytics label; the second chain below picks the
		// action.
		if (preference == gridPreference) {
			label = "App Cell Grid";
		} else if (preference == sortPreference) {
			label = "App Sort";
		} else if (preference == transitionEffectPreference) {
			label = "App Transition";
		} else if (preference == wrapModePreference) {
			label = "App Wrap";
		} else if (preference == hideAppPreference) {
			label = "App hide";
		} else if (preference == recentFolderPreference) {
			label = "Recent Folder";
		} else if (preference == autoFolderStylePreference) {
			label = "AutoFolder Style";
		} else if (preference == autoFolderInitPreference) {
			label = "AutoFolder Init";
		}

		if (label != null) {
			HashMap<String, String> arv = new HashMap<String, String>();
			arv.put("Settings AppScreen Menu Click", label);
			AppEventTracker.logEvent(getActivity(),
					"Settings AppScreen Menu Click", arv);
		}

		// Sort, wrap and recent folder get a label but no action, so they are only logged and
		// false leaves further click handling to the framework.
		if (preference == gridPreference) {
			Intent intent = new Intent(getActivity(),
					PreferenceGridActivity.class);
			// false selects the apps-screen variant; the home screen fragment passes true.
			intent.putExtra(PreferenceGridActivity.EXTRA_WORKSPACE, false);
			startActivity(intent);
			handled = true;
		} else if (preference == transitionPreference) {
			Intent intent = new Intent(getActivity(),
					PreferenceScreenTransitionActivity.class);
			intent.putExtra(PreferenceScreenTransitionActivity.EXTRA_WORKSPACE,
					false);
			startActivity(intent);
			handled = true;
		} else if (preference == hideAppPreference) {
			Intent intent = new Intent(getActivity(),
					HideAppChooseActivity.class);
			startActivity(intent);
			handled = true;

		} else if (preference == autoFolderStylePreference) {
			// Same result as an unhandled click: the framework goes on with the preference's own
			// click handling.
			return false;

		} else if (preference == autoFolderInitPreference) {
			// A click clears the new badge and redraws the row before the confirmation opens.
			if(autoFolderInitPreference.isNewBadge()) {
				autoFolderInitPreference.updateBadgeStatus(false);
				autoFolderInitPreference.updateView();
			}

			DialogFragment fragment = new AutoFolderInitConfirmDialogFragment();
			// Setting the target lets the dialog reach this fragment through getTargetFragment,
			// also after the fragment is recreated.
			fragment.setTargetFragment(this, 0);
			fragment.show(getFragmentManager(), "PreferenceBackupRestoreActivity_BackupDelete");
			handled = true;
		}
		return handled;
	}

	private void refreshCheckStates() {
		if (settingsPreferences != null) {
			wrapModePreference.setChecked(settingsPreferences.getBoolean(
					"allapps.page_looping", true));
			recentFolderPreference.setChecked(settingsPreferences.getBoolean(
					"allapps.recentfolder.enabled", true));
		}
	}

	private void applyAllAppsLooping(boolean looping) {
		Gestures.Settings2.setAllAppsLoopable(getActivity(), looping);
	}

	private void applyRecentFolderEnabled(boolean isEnable) {
		Gestures.Settings2.setRecentFolderEnabled(getActivity(), isEnable);
	}
	
	/**
	 * Static class so the framework can recreate it. The OK button stores the reset dialog in the
	 * target fragment's autoFolderResetDialog field.
	 */
	public static class AutoFolderInitConfirmDialogFragment extends DialogFragment {
		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Builds a plain Dialog from dialog_default and fills in its title, body text and two
			// buttons.
			Dialog dialog = new Dialog(getActivity());
			// No parent exists yet for the root view, hence the null root and the suppressed lint
			// warning.
			ViewGroup containerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
			dialog.setContentView(containerView);

			TextView titleView = (TextView) containerView.findViewById(R.id.title);
			titleView.setText(R.string.setting_screen_autofolder_init_title);
			
			FrameLayout contentView = (FrameLayout) containerView.findViewById(R.id.content);
			TextView contentTextView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text, contentView, false);
			contentView.addView(contentTextView);
			contentTextView.setText(R.string.setting_screen_autofolder_init_description);

			FrameLayout cancelButton =(FrameLayout) containerView.findViewById(R.id.btn_preference_cancel);
			FrameLayout okButton = (FrameLayout) containerView.findViewById(R.id.btn_preference_ok);

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Built on the hosting activity so it is not tied to this confirmation dialog,
					// which is dismissed right after.
					AutoFolderResetDialog resetDialog = new AutoFolderResetDialog(getActivity());
					((ScreenAppPreferenceFragment) getTargetFragment()).autoFolderResetDialog = resetDialog;
					resetDialog.show();
					dismiss();
					HashMap<String, String> arv = new HashMap<String, String>();
					arv.put("label", "AutoFolder reset");
					// Logged under the same event name the fragment uses, but with a label key
					// instead of the event name as the map key.
					AppEventTracker.logEvent(getActivity(), "Settings AppScreen Menu Click", arv);
				}
			});
			return dialog;
		}
	}
}
