/*
 * Builds the voice-feature settings screen from an XML preference resource and routes clicks on
 * its five entries. Each recognised click is logged with a tag, then opens an activity or one of
 * the nested dialog fragments. The TTS flag lives in the store from
 * Settings2.getSmartVoicePreference under "TTS_FUNCTION_ACTIVATE" and is copied into the checkbox
 * on create and on resume. TTSDialog writes it back through its target fragment. The
 * location-policy entry is shown only while the stored agreement is true;
 * InitLocationPolicyAgreementDialog resets it, removes the entry and then shows
 * InitLocationPolicyConfirmDialog.
 */
package com.cysanix.launcher.usersettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedPreferenceFragment;

import java.util.HashMap;

public class SmartVoicePreferenceFragment extends TrackedPreferenceFragment implements OnPreferenceChangeListener,
		OnPreferenceClickListener {

	private PreferenceScreen gesturePreference;
	private PreferenceScreen homeButtonPreference;
	private PreferenceScreen locationPolicyPreference;
	private PreferenceScreen infoPreference;
	/**
	 * This checkbox's shown state is driven by TTSDialog, which sets it and saves
	 * "TTS_FUNCTION_ACTIVATE" through saveTtsActivation.
	 */
	private CheckBoxPreference ttsPreference;
	private SharedPreferences settingPreferences;
	/**
	 * This is the store holding "TTS_FUNCTION_ACTIVATE" and "location.policy.agreement". It is the
	 * same store InitLocationPolicyAgreementDialog edits, looked up there through the application
	 * context.
	 */
	private SharedPreferences smartVoicePreferences;
	private TTSDialog ttsDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.launcher_usersettings_smartvoice);
		settingPreferences = Settings2.getSettingPreferences(getActivity());
		smartVoicePreferences = Settings2.getSmartVoicePreference(getActivity());

		PreferenceScreen root = getPreferenceScreen();

		// These casts assume all five keys exist in the XML, because listeners are attached before
		// either entry can be removed below.
		gesturePreference = (PreferenceScreen) root.findPreference("smartvoice_gesture");
		gesturePreference.setOnPreferenceClickListener(this);

		homeButtonPreference = (PreferenceScreen) root.findPreference("smartvoice_homebutton_execution");
		homeButtonPreference.setOnPreferenceClickListener(this);

		locationPolicyPreference = (PreferenceScreen) root
				.findPreference("smartvoice_initialize_location_policy_agreement");
		locationPolicyPreference.setOnPreferenceClickListener(this);

		infoPreference = (PreferenceScreen) root.findPreference("smartvoice_info");
		infoPreference.setOnPreferenceClickListener(this);

		ttsPreference = (CheckBoxPreference) root.findPreference("smartvoice_tts");
		ttsPreference.setOnPreferenceClickListener(this);

		setLogEventForStart("Settings Smart Voice");

		// This runs before the removals, so the checkbox is synced even if later steps hide other
		// entries.
		syncTtsState();

		// HomeButton Execution setting is only offered from Marshmallow (6.0) on
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			root.removePreference(homeButtonPreference);
		}

		// A missing agreement key reads as false, so the reset entry appears only after an
		// agreement has been stored as true.
		if (!Settings2.getSmartVoicePreference(getActivity().getApplicationContext()).getBoolean("location.policy.agreement",
				false)) {
			root.removePreference(locationPolicyPreference);
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setPadding(0, 0, 0, 0);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity().getActionBar() != null)
			getActivity().getActionBar().setIcon(R.drawable.ic_preference_screen);
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = false;
		return result;
	}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = false;
		String tag = null;

		if (preference == gesturePreference) {
			tag = "gesture";
		} else if (preference == homeButtonPreference) {
			tag = "home button execution";
		} else if (preference == locationPolicyPreference) {
			tag = "initialize location info";
		} else if (preference == infoPreference) {
			tag = "information";
		} else if (preference == ttsPreference) {
			tag = "tts";
		}

		if (tag != null) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("Settings Smart Voice Menu Click", tag);
			AppEventTracker.logEvent(getActivity(), "Settings Smart Voice Menu Click", param);
		}

		if (preference == gesturePreference) {
			startActivity(new Intent(getActivity(), PreferenceSmartVoiceGestureActivity.class));
			result = true;
		} else if (preference == homeButtonPreference) {
			final HomeButtonExecitionDialog dialog = new HomeButtonExecitionDialog();
			dialog.show(getFragmentManager(), "SmartVoice_HomeButton_Execution_Dialog");
			result = true;
		} else if (preference == locationPolicyPreference) {
			// The agreement dialog is added through a transaction with commitAllowingStateLoss, so
			// showing it does not throw if the activity state was already saved.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			final InitLocationPolicyAgreementDialog dialog = new InitLocationPolicyAgreementDialog();
			dialog.setTargetFragment(this, 0);
			ft.add(dialog, "SmartVoice_Init_Location_Policy_Agreement_Dialog");
			ft.commitAllowingStateLoss();
		} else if (preference == infoPreference) {
			startActivity(new Intent(getActivity(), PreferenceSmartVoiceInfoActivity.class));
			result = true;
		} else if (preference == ttsPreference) {
			// By the time this listener runs, the checkbox click has already toggled the box.
			// TTSDialog then decides the final state, and a back press flips it back.
			ttsDialog = new TTSDialog();
			ttsDialog.setTargetFragment(this, 0);
			ttsDialog.show(getFragmentManager(), "SmartVoice_Init_Private_Info_Dialog");
			result = true;
		}

		return result;
	}

	/**
	 * A missing flag reads as true, so TTS shows as enabled until a dialog stores false.
	 */
	private void syncTtsState() {
		if (settingPreferences != null && smartVoicePreferences != null) {
			final boolean isActivate = smartVoicePreferences.getBoolean("TTS_FUNCTION_ACTIVATE", true);
			ttsPreference.setChecked(isActivate);

		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// This re-reads the flag on every resume so the checkbox matches the store after other
		// screens or dialogs change it.
		if (settingPreferences != null && smartVoicePreferences != null) {
			final boolean isActivate = smartVoicePreferences.getBoolean("TTS_FUNCTION_ACTIVATE", true);
			ttsPreference.setChecked(isActivate);
		}
	}

	/**
	 * commit writes synchronously, so a following onResume reads the new value.
	 */
	private void saveTtsActivation(final boolean isActivate) {
		if (smartVoicePreferences != null) {
			SharedPreferences.Editor editor = smartVoicePreferences.edit();
			editor.putBoolean("TTS_FUNCTION_ACTIVATE", isActivate);
			editor.commit();
		}
	}

	/**
	 * This is a one-button notice shown after the agreement reset, built from the dialog_default2
	 * layout, whose button only dismisses.
	 */
	public static class InitLocationPolicyConfirmDialog extends DialogFragment {
		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());

			final ViewGroup mainHolder = (ViewGroup) getActivity().getLayoutInflater().inflate(
					R.layout.dialog_default2, null);
			dialog.setContentView(mainHolder);

			final TextView mTitleView = (TextView) mainHolder.findViewById(R.id.title);
			FrameLayout mContentView = (FrameLayout) mainHolder.findViewById(R.id.content);
			final FrameLayout mPositiveButtonView = (FrameLayout) mainHolder.findViewById(R.id.btn_preference_ok);

			mTitleView.setText(R.string.setting_smartpage_initialize_location_policy_agreement_dialog_title2);
			LinearLayout mMessageView = (LinearLayout) getActivity().getLayoutInflater().inflate(
					R.layout.preference_smartvoice_info_dialog_content, mContentView, false);
			mContentView.addView(mMessageView);
			final TextView mText = (TextView) mMessageView.findViewById(R.id.preference_smartvoice_info_dialog_text);
			mText.setText(R.string.setting_smartpage_initialize_location_policy_agreement_dialog_contents2);

			mPositiveButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismiss();
				}
			});

			return dialog;

		}
	}

	/**
	 * This two-button dialog asks before clearing the stored location-policy agreement. It must be
	 * created with setTargetFragment on a SmartVoicePreferenceFragment, because the positive path
	 * casts the target.
	 */
	public static class InitLocationPolicyAgreementDialog extends DialogFragment {
		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());

			final ViewGroup mainHolder = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default,
					null);
			dialog.setContentView(mainHolder);

			final TextView mTitleView = (TextView) mainHolder.findViewById(R.id.title);
			FrameLayout mContentView = (FrameLayout) mainHolder.findViewById(R.id.content);
			final FrameLayout mPositiveButtonView = (FrameLayout) mainHolder.findViewById(R.id.btn_preference_ok);
			final FrameLayout mNegativeButtonView = (FrameLayout) mainHolder.findViewById(R.id.btn_preference_cancel);

			mTitleView.setText(R.string.setting_smartpage_initialize_location_policy_agreement_dialog_title1);
			LinearLayout mMessageView = (LinearLayout) getActivity().getLayoutInflater().inflate(
					R.layout.preference_smartvoice_info_dialog_content, mContentView, false);
			mContentView.addView(mMessageView);
			final TextView mText = (TextView) mMessageView.findViewById(R.id.preference_smartvoice_info_dialog_text);
			mText.setText(R.string.setting_smartpage_initialize_location_policy_agreement_dialog_contents1);

			mNegativeButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					clickNegativeButton();
				}
			});

			mPositiveButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					clickPositiveButton();
				}
			});

			return dialog;

		}


		public void clickPositiveButton() {
			// Reset the stored location policy agreement
			SharedPreferences preferences = Settings2.getSmartVoicePreference(getActivity().getApplicationContext());
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("location.policy.agreement", false);
			// apply writes asynchronously on Gingerbread and later, while commit is the blocking
			// fallback for older versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				editor.apply();
			} else {
				editor.commit();
			}

			// Remove menu item
			final SmartVoicePreferenceFragment target = (SmartVoicePreferenceFragment) getTargetFragment();
			// The entry is removed directly because onCreate is the only other place that hides
			// it. Without this step, the entry would stay visible until the screen is recreated.
			target.getPreferenceScreen().removePreference(target.locationPolicyPreference);

			dismiss();

			// Display confirmation dialog
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(new InitLocationPolicyConfirmDialog(), "SmartVoice_Init_Location_Policy_Confirm_Dialog");
			ft.commitAllowingStateLoss();
		}

		public void clickNegativeButton() {
			dismiss();
		}
	}

	/**
	 * This dialog sets the final TTS state whatever the click toggled. For example, if the box was
	 * on and the tap turned it off, choosing the positive button checks it again and stores true.
	 */
	public static class TTSDialog extends DialogFragment {
		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity()) {
				@Override
				public void onBackPressed() {
					super.onBackPressed();
					// A back press leaves the stored flag as it was and only inverts the checkbox,
					// undoing the toggle made by the click that opened this dialog.
					final SmartVoicePreferenceFragment target = (SmartVoicePreferenceFragment) getTargetFragment();
					if (target.ttsPreference != null)
						target.ttsPreference.setChecked(!target.ttsPreference.isChecked());

				}
			};

			final ViewGroup mainHolder = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default,
					null);
			dialog.setContentView(mainHolder);

			final TextView mTitleView = (TextView) mainHolder.findViewById(R.id.title);
			FrameLayout mContentView = (FrameLayout) mainHolder.findViewById(R.id.content);
			final FrameLayout mPositiveButtonView = (FrameLayout) mainHolder.findViewById(R.id.btn_preference_ok);
			final FrameLayout mNegativeButtonView = (FrameLayout) mainHolder.findViewById(R.id.btn_preference_cancel);
			final TextView mCancelView = (TextView) mainHolder.findViewById(R.id.btn_preference_cancel_text);
			final TextView mOkView = (TextView) mainHolder.findViewById(R.id.btn_preference_ok_text);

			mTitleView.setText(R.string.setting_smartvoice_tts_title);
			LinearLayout mMessageView = (LinearLayout) getActivity().getLayoutInflater().inflate(
					R.layout.preference_smartvoice_info_dialog_content, mContentView, false);
			mContentView.addView(mMessageView);
			final TextView mText = (TextView) mMessageView.findViewById(R.id.preference_smartvoice_info_dialog_text);
			mText.setText(R.string.setting_smartvoice_tts_dialog_contents);
			mCancelView.setText(R.string.setting_smartvoice_tts_negative_button);
			mOkView.setText(R.string.setting_smartvoice_tts_positive_button);

			mNegativeButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					clickNegativeButton();
				}
			});

			mPositiveButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					clickPositiveButton();
				}
			});

			return dialog;

		}

		/**
		 * The checkbox and the stored flag are both set to true. The target is cast without a
		 * check, so it must be a SmartVoicePreferenceFragment.
		 */
		public void clickPositiveButton() {
			final SmartVoicePreferenceFragment target = (SmartVoicePreferenceFragment) getTargetFragment();
			if (target.ttsPreference != null) {
				target.ttsPreference.setChecked(true);
			}

			target.saveTtsActivation(Boolean.valueOf(true));
			dismiss();
		}

		/**
		 * This mirrors the positive path, so whichever way the click toggled the box, it ends up
		 * unchecked and stored as false.
		 */
		public void clickNegativeButton() {
			final SmartVoicePreferenceFragment target = (SmartVoicePreferenceFragment) getTargetFragment();
			if (target.ttsPreference != null) {
				target.ttsPreference.setChecked(false);
			}

			target.saveTtsActivation(Boolean.valueOf(false));
			dismiss();
		}
	}

	/**
	 * This dialog explains home-button execution and only offers a shortcut to the system voice
	 * input settings. It stores nothing, and it is reachable only on M or later, since onCreate
	 * removes its entry otherwise.
	 */
	public static class HomeButtonExecitionDialog extends DialogFragment {
		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity()) {
				@Override
				public void onBackPressed() {
					super.onBackPressed();
				}
			};

			final ViewGroup mainHolder = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default,
					null);
			dialog.setContentView(mainHolder);

			final TextView mTitleView = (TextView) mainHolder.findViewById(R.id.title);
			FrameLayout mContentView = (FrameLayout) mainHolder.findViewById(R.id.content);
			final FrameLayout mPositiveButtonView = (FrameLayout) mainHolder.findViewById(R.id.btn_preference_ok);
			final FrameLayout mNegativeButtonView = (FrameLayout) mainHolder.findViewById(R.id.btn_preference_cancel);

			mTitleView.setText(R.string.setting_smartvoice_homebutton_execution_title);
			LinearLayout mMessageView = (LinearLayout) getActivity().getLayoutInflater().inflate(
					R.layout.preference_smartvoice_info_dialog_content, mContentView, false);
			mContentView.addView(mMessageView);
			final TextView mText = (TextView) mMessageView.findViewById(R.id.preference_smartvoice_info_dialog_text);
			mText.setText(R.string.setting_smartvoice_homebutton_execution_dialog_content);

			mNegativeButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					clickNegativeButton();
				}
			});

			mPositiveButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					clickPositiveButton();
				}
			});

			return dialog;

		}

		public void clickPositiveButton() {
			// The system screen is launched from the hosting activity before the dialog dismisses
			// itself.
			getActivity().startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));

			dismiss();
		}

		public void clickNegativeButton() {
			dismiss();
		}

	}
}
