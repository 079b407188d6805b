/*
 * Builds the earphone settings screen. It loads the XML, then adds an app picker row and three
 * persistent checkboxes (notification, auto launch, bluetooth) to the app_list group, each with an
 * explicit order. onResume refreshes the picker row and adds or removes an overlay permission row
 * depending on AppIconUtils.canDrawOverlays. It also reapplies the rule that auto launch and
 * bluetooth are usable only while notification is checked. Clicks open the picker activity,
 * request overlay permission, store the notification flag in a second preference file, and log
 * events through AppEventTracker.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class HeadsetSettingFragment extends PreferenceFragment {
	/**
	 * These are the keys under which the persistent checkboxes store their state in the fragment's
	 * shared preferences.
	 */
	public static final String AUTO_LAUNCH = "auto_launch";
	public static final String INSTANT_LAUNCH = "instant_launch";
	public static final String EARPHONE_NOTIFICATION_SETTING = "earphone_notification_setting";
	public static final String BLUTOOTH_CONNECT = "blutooth_connect";
	
	public static final boolean DEFAULT_AUTO_LAUNCH = false;
	public static final boolean DEFAULT_INSTANT_LAUNCH = false;
	public static final boolean DEFAULT_BLUTOOTH_CONNECT = false;
	
	private PreferenceGroup appListGroup;
	
	private Preference batteryStatusPreference;
	private Preference appPickPreference;
	/**
	 * Null means the permission row is not in the group. onResume relies on this to add the row at
	 * most once and to remove it only when present.
	 */
	private Preference permissionPreference = null;

	private CheckBoxPreference notificationPreference;
	private CheckBoxPreference autoLaunchPreference;
	private CheckBoxPreference bluetoothPreference;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The XML must be loaded before the lookups below. It has to contain an "app_list" group
		// holding a "battery_status" preference, or the next lines throw a NullPointerException.
		addPreferencesFromResource(R.xml.headset_setting);

		appListGroup = (PreferenceGroup) findPreference("app_list");
		
		batteryStatusPreference = appListGroup.findPreference("battery_status");
		batteryStatusPreference.setTitle(R.string.earphone_settings_usage);
		
		appPickPreference = new AppPickPreference(getActivity());
		// The explicit orders 10, 15, 20, 40 and 60 decide where the picker, notification, auto
		// launch, bluetooth and permission rows sit within the group.
		appPickPreference.setOrder(10);
		appPickPreference.setLayoutResource(R.layout.app_picker_item);
		appListGroup.addPreference(appPickPreference);

		
		notificationPreference = new CheckBoxPreference(getActivity());
		notificationPreference.setLayoutResource(R.layout.headset_setting_item);
		notificationPreference.setTitle(R.string.setting_screen_earphone_notification_title);
		notificationPreference.setKey(EARPHONE_NOTIFICATION_SETTING);
		// With a key and setPersistent(true), the checked state is saved under that key. This
		// default of true applies only until a value is stored.
		notificationPreference.setDefaultValue(true);
		notificationPreference.setOrder(15);
		notificationPreference.setPersistent(true);
		appListGroup.addPreference(notificationPreference);
		
		autoLaunchPreference = new CheckBoxPreference(getActivity());
		autoLaunchPreference.setLayoutResource(R.layout.headset_setting_item);
		autoLaunchPreference.setTitle(R.string.earphone_settings_auto_launch);
		autoLaunchPreference.setOrder(20);
		autoLaunchPreference.setKey(AUTO_LAUNCH);
		autoLaunchPreference.setDefaultValue(false);
		autoLaunchPreference.setSummary(R.string.earphone_settings_auto_launch_description);
		autoLaunchPreference.setPersistent(true);
		appListGroup.addPreference(autoLaunchPreference);
		
		bluetoothPreference = new CheckBoxPreference(getActivity());
		bluetoothPreference.setLayoutResource(R.layout.headset_setting_item);
		bluetoothPreference.setTitle(R.string.earphone_settings_bluetooth);
		bluetoothPreference.setKey(BLUTOOTH_CONNECT);
		// The default value comes from DEFAULT_INSTANT_LAUNCH, which is false.
		bluetoothPreference.setDefaultValue(DEFAULT_INSTANT_LAUNCH);
		bluetoothPreference.setOrder(40);
		bluetoothPreference.setPersistent(true);
		appListGroup.addPreference(bluetoothPreference);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container is ignored. Because this is a PreferenceFragment, the inflated layout
		// needs a ListView with id android.R.id.list.
		View rootView = inflater.inflate(R.layout.headset_setting, null);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		// Removing and re-adding the picker row makes the group rebuild it, so its view is bound
		// again on every resume.
		appListGroup.removePreference(appPickPreference);
		appListGroup.addPreference(appPickPreference);


		// Show the overlay permission entry only while the permission is missing
		if (!AppIconUtils.canDrawOverlays(getActivity()) && permissionPreference == null) {
			// The null check keeps repeated resumes from adding a second permission row while the
			// permission stays missing.
			permissionPreference = new Preference(getActivity());
			permissionPreference.setLayoutResource(R.layout.headset_setting_item);
			permissionPreference.setTitle(R.string.earphone_settings_permission);
			permissionPreference.setSummary(R.string.earphone_settings_permission_description);
			permissionPreference.setOrder(60);
			appListGroup.addPreference(permissionPreference);
		} else if (AppIconUtils.canDrawOverlays(getActivity()) && permissionPreference != null) {
			appListGroup.removePreference(permissionPreference);
			permissionPreference = null;
		}
		
		// This is reapplied on each resume because the stored checkbox values may have changed
		// while the screen was away.
		updateDependentPreferences();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Earphone Manger", "EpMngr setting page view");
		AppEventTracker.logEvent(getActivity(), "Earphone Manger", map);
	}
	
	/**
	 * Unchecking notification also unchecks both dependents. Since they are persistent, false is
	 * written to storage. Checking it again only re-enables them and does not restore their
	 * earlier values.
	 */
	private void updateDependentPreferences() {
		if (notificationPreference.isChecked()) {
			autoLaunchPreference.setEnabled(true);
			bluetoothPreference.setEnabled(true);
		} else {
			autoLaunchPreference.setChecked(false);
			autoLaunchPreference.setEnabled(false);
			bluetoothPreference.setChecked(false);
			bluetoothPreference.setEnabled(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// The checkbox has already toggled before this callback runs, so isChecked() below reports
		// the new state.
		if (preference == appPickPreference) {
			startActivity(new Intent(getActivity(), HeadsetAppPickerActivity.class));
		} else if (preference == autoLaunchPreference) {
			AppIconUtils.LOGI("HeadsetSettingFragment", "CheckBoxPref1");

			updateDependentPreferences();
			
			HashMap<String, String> map = new HashMap<String, String>();
	        map.put("EpMngr setting auto play active", ((CheckBoxPreference)preference).isChecked() ? "on" : "off");
	        AppEventTracker.logEvent(getActivity(), "Earphone Manger", map);
		} else if (preference == bluetoothPreference) {
			AppIconUtils.LOGI("HeadsetSettingFragment", "CheckBoxPref3");

			HashMap<String, String> map = new HashMap<String, String>();
	        map.put("EpMngr setting bluetooth active", ((CheckBoxPreference)preference).isChecked() ? "on" : "off");
	        AppEventTracker.logEvent(getActivity(), "Earphone Manger", map);
		} else if (preference == notificationPreference) {
			// The notification flag is written twice: once by the checkbox's own persistence and
			// once here, under "earphone.notification" in the Settings2 preferences.
			saveNotificationSetting(((CheckBoxPreference)preference).isChecked());
			updateDependentPreferences();
			
			AppIconUtils.LOGI("HeadsetSettingFragment", "CheckBoxPref31");

			HashMap<String, String> map = new HashMap<String, String>();
	        map.put("EpMngr setting popup active", ((CheckBoxPreference)preference).isChecked() ? "on" : "off");
	        AppEventTracker.logEvent(getActivity(), "Earphone Manger", map);
		} else if (preference == permissionPreference) {
			// The result of this request is not handled here. The next onResume rechecks
			// canDrawOverlays and removes the row if the permission is granted.
			CompatibilitySupport.requestDrawOverlays(getActivity(), 0);
			
			AppIconUtils.LOGI("HeadsetSettingFragment", "CheckBoxPref4");

			HashMap<String, String> map = new HashMap<String, String>();
	        map.put("Earphone Manger", "EpMngr setting permission click");
	        AppEventTracker.logEvent(getActivity(), "Earphone Manger", map);
		}
		// Every click, handled or not, also goes to the superclass, and its result is returned.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	private void saveNotificationSetting(boolean checked) {
		SharedPreferences prefs = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(this.getActivity());
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putBoolean("earphone.notification", checked);
		// commit writes synchronously on the calling thread, which is the UI thread here.
		edit.commit();
	}
}
