/*
 * Builds a settings screen for charger, charger-connect and earphone notifications, plus links to
 * three manager screens, from an XML preference resource. The three notification checkboxes mirror
 * boolean keys in the shared store returned by Settings2.getSettingPreferences. Turning a checkbox
 * on saves it and may open DrawOverlayDialog. On Android M and later, any notification left on
 * without the draw-overlay permission is forced off when the screen resumes, or when that dialog
 * closes by any way other than its confirm button. Clicks are logged through AppEventTracker
 * before any screen is opened.
 */
package com.cysanix.launcher.usersettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.batteryheadset.BatterySettingActivity;
import com.cysanix.launcher.batteryheadset.HeadsetSettingActivity;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.oneshot.activity.OneShotSetupActivity;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedPreferenceFragment;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.HashMap;

public class SmartManagerPreferenceFragment extends TrackedPreferenceFragment implements
		OnPreferenceChangeListener, OnPreferenceClickListener {
	/**
	 * Each of these three checkboxes is paired with one store key: "batterycharger.notification",
	 * "batterycharger.connect.notification" and "earphone.notification".
	 */
	private CheckBoxPreference batteryChargerNotification;
	private CheckBoxPreference batteryChargerConnectNotification;
	private CheckBoxPreference earphoneNotification;
	private PreferenceScreen batteryManagerSetting;
	private PreferenceScreen earphoneManagerSetting;
	private PreferenceScreen oneShotManagerSetting;
	/**
	 * This is the shared store for notification flags, read in onResume and written whenever a
	 * checkbox changes. A null value turns loading and saving into no-ops, but
	 * disableNotificationsWithoutOverlay still dereferences it.
	 */
	private SharedPreferences settingPreferences;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.launcher_usersettings_smartmanager);

		settingPreferences = Settings2.getSettingPreferences(getActivity());

		PreferenceScreen root = getPreferenceScreen();

		// These casts assume the XML holds these five keys, since their listeners are set without
		// a null check. Only the one-shot entry below is allowed to be absent.
		batteryChargerNotification = (CheckBoxPreference) root.findPreference("batterycharger_notification_setting");
		batteryChargerNotification.setOnPreferenceChangeListener(this);
		batteryChargerNotification.setOnPreferenceClickListener(this);

		batteryChargerConnectNotification = (CheckBoxPreference) root
				.findPreference("batterycharger_connect_notification_setting");
		batteryChargerConnectNotification.setOnPreferenceChangeListener(this);
		batteryChargerConnectNotification.setOnPreferenceClickListener(this);


		earphoneNotification = (CheckBoxPreference) root.findPreference("earphone_notification_setting");
		earphoneNotification.setOnPreferenceChangeListener(this);
		earphoneNotification.setOnPreferenceClickListener(this);

		batteryManagerSetting = (PreferenceScreen) root.findPreference("battery_manager_setting");
		batteryManagerSetting.setOnPreferenceChangeListener(this);
		batteryManagerSetting.setOnPreferenceClickListener(this);

		earphoneManagerSetting = (PreferenceScreen) root.findPreference("earphone_manager_setting");
		earphoneManagerSetting.setOnPreferenceChangeListener(this);
		earphoneManagerSetting.setOnPreferenceClickListener(this);

		oneShotManagerSetting = (PreferenceScreen) root.findPreference("oneshot_manager_settings");
		// The one-shot entry may be missing from the inflated XML, so it is guarded. When it is
		// null, onPreferenceClick never matches it.
		if (oneShotManagerSetting != null) {
			oneShotManagerSetting.setOnPreferenceChangeListener(this);
			oneShotManagerSetting.setOnPreferenceClickListener(this);
		}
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
			getActivity().getActionBar().setIcon(R.drawable.ic_preference_screen_bar);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Stored states are loaded first, then overridden. With no overlay permission on M or
		// later, all three checkboxes end up unchecked and stored as false.
		loadNotificationStates();
		disableNotificationsWithoutOverlay();
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = false;

		if (preference == batteryChargerNotification) {
			saveBatteryChargerNotification(Boolean.valueOf(newValue.toString()));
			result = true;
		} else if (preference == batteryChargerConnectNotification) {
			saveBatteryChargerConnectNotification(Boolean.valueOf(newValue.toString()));
			result = true;
		} else if (preference == earphoneNotification) {
			saveEarphoneNotification(Boolean.valueOf(newValue.toString()));
			result = true;
		}

		if (result) {
			UserSettingsMainActivity
					.notifyPreferenceChanged(getActivity());
		}

		return result;
	}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = false;
		String tag = null;

		if (preference == batteryChargerNotification) {
			tag = "BatteryCharger Notification";
		} else if (preference == batteryChargerConnectNotification) {
			tag = "BatteryCharger Connect Notification";
		} else if (preference == earphoneNotification) {
			tag = "Earphone Notification";
		} else if (preference == batteryManagerSetting) {
			tag = "Battery Manager";
		} else if (preference == earphoneManagerSetting) {
			tag = "Earphone Manager";
		} else if (preference == oneShotManagerSetting) {
			tag = "OneShot Manager";
		}

		if (tag != null) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("Settings SmartManager Menu Click", tag);
			AppEventTracker.logEvent(getActivity(), "Settings SmartManager Menu Click", param);
		}

		if (preference == batteryManagerSetting) {
			startActivity(new Intent(getActivity(), BatterySettingActivity.class));
			result = true;
		} else if (preference == earphoneManagerSetting) {
			startActivity(new Intent(getActivity(), HeadsetSettingActivity.class));
			result = true;
		} else if (preference == oneShotManagerSetting) {
			startActivity(new Intent(getActivity(), OneShotSetupActivity.class));
			result = true;
		}

		return result;
	}

	/**
	 * Keys that are absent read as true, so on a fresh install all three checkboxes show checked
	 * until disableNotificationsWithoutOverlay runs.
	 */
	private void loadNotificationStates() {
		if (settingPreferences != null) {
			boolean batterychargerNotificationState = settingPreferences.getBoolean("batterycharger.notification", true);
			boolean batterychargerConnectNotificationState = settingPreferences.getBoolean("batterycharger.connect.notification", true);
			boolean earphoneNotificationState = settingPreferences.getBoolean("earphone.notification", true);
			settingPreferences.getBoolean("weekly.notification", true);


			batteryChargerNotification.setChecked(batterychargerNotificationState);
			batteryChargerConnectNotification.setChecked(batterychargerConnectNotificationState);
			earphoneNotification.setChecked(earphoneNotificationState);
		}
	}

	/**
	 * commit writes synchronously before the dialog opens. The permission prompt appears only when
	 * switching on, never when switching off.
	 */
	private void saveBatteryChargerNotification(final boolean isChecked) {
		if (settingPreferences != null) {
			SharedPreferences.Editor editor = settingPreferences.edit();
			editor.putBoolean("batterycharger.notification", isChecked);
			editor.commit();
			if (isChecked)
				showDrawOverlayDialog();
		}
	}

	private void saveBatteryChargerConnectNotification(final boolean isChecked) {
		if (settingPreferences != null) {
			SharedPreferences.Editor editor = settingPreferences.edit();
			editor.putBoolean("batterycharger.connect.notification", isChecked);
			editor.commit();
			if (isChecked)
				showDrawOverlayDialog();
		}
	}

	private void saveEarphoneNotification(final boolean isChecked) {
		if (settingPreferences != null) {
			SharedPreferences.Editor editor = settingPreferences.edit();
			editor.putBoolean("earphone.notification", isChecked);
			editor.commit();
			if (isChecked)
				showDrawOverlayDialog();
		}
	}


	/**
	 * Shows the prompt only on API 23 or later and only while the overlay permission is missing.
	 * setTargetFragment(this) is what lets the dialog's onDismiss call back into this fragment.
	 */
	private void showDrawOverlayDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!CompatibilitySupport.canDrawOverlays(getActivity())) {
				final DrawOverlayDialog dialog = new DrawOverlayDialog();
				dialog.setTargetFragment(this, 0);
				dialog.show(getFragmentManager(), "SmartManager_DrawOverlay_Dialog");
			}
		}
	}

	/**
	 * Disable notifications which rely on draw overlay permission
	 */
	private void disableNotificationsWithoutOverlay() {
		// setChecked here does not go through onPreferenceChange, so unchecking does not reopen
		// the dialog or notify the activity. "weekly.notification" is also cleared here even
		// though this screen shows no checkbox for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!CompatibilitySupport.canDrawOverlays(getActivity())) {

				batteryChargerNotification.setChecked(false);
				batteryChargerConnectNotification.setChecked(false);
				earphoneNotification.setChecked(false);
				SharedPreferences.Editor editor = settingPreferences.edit();
				editor.putBoolean("batterycharger.notification", false);
				editor.putBoolean("batterycharger.connect.notification", false);
				editor.putBoolean("earphone.notification", false);
				editor.putBoolean("weekly.notification", false);
				editor.commit();
			}
		}
	}

	/**
	 * Asks the user to grant the draw-overlay permission after a notification was switched on. It
	 * calls back into its target fragment to switch notifications off.
	 */
	public static class DrawOverlayDialog extends DialogFragment {
		/** True if last dismissal was initiated by permission request */
		private boolean overlayRequested = false;

		/**
		 * Builds a plain Dialog from the dialog_default layout rather than a framework alert. It
		 * sets the title, message and both button labels, and the two FrameLayout buttons route to
		 * clickPositiveButton and clickNegativeButton.
		 */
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

			mTitleView.setText(R.string.setting_smartmanager_title);
			LinearLayout mMessageView = (LinearLayout) getActivity().getLayoutInflater().inflate(
					R.layout.preference_smartvoice_info_dialog_content, mContentView, false);
			mContentView.addView(mMessageView);
			final TextView mText = (TextView) mMessageView.findViewById(R.id.preference_smartvoice_info_dialog_text);
			mText.setText(R.string.setting_smartmanager_draw_overlay_dialog);
			final TextView mCancelTextView = (TextView) mainHolder.findViewById(R.id.btn_preference_cancel_text);
			mCancelTextView.setText(R.string.setting_smartmanager_draw_overlay_dialog_later);
			final TextView mOkTextView = (TextView) mainHolder.findViewById(R.id.btn_preference_ok_text);
			mOkTextView.setText(R.string.setting_smartmanager_draw_overlay_dialog_confirm);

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
			// The flag is set before dismiss() so that the resulting onDismiss sees it and keeps
			// the notifications on. If the user then returns without granting, onResume in the
			// fragment turns them off instead.
			overlayRequested = true;
			CompatibilitySupport.requestDrawOverlays(getActivity(), 100);
			dismiss();
		}

		/**
		 * Dismissing without the flag set makes onDismiss turn off all overlay-dependent
		 * notifications, including the one just switched on.
		 */
		public void clickNegativeButton() {
			dismiss();
		}

		/**
		 * Disable notifications which rely on draw overlay permission
		 */
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			// Skip when the user went on to the draw overlay request, or when the dialog is only
			// torn down to be recreated (then it is detached)
			if (!overlayRequested && getActivity() != null && getTargetFragment() instanceof SmartManagerPreferenceFragment)
				((SmartManagerPreferenceFragment) getTargetFragment()).disableNotificationsWithoutOverlay();
			// The superclass call follows the callback so the target fragment is still reachable
			// when the notifications are reverted.
			super.onDismiss(dialogInterface);
		}

	}
}
