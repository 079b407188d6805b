package com.cysanix.launcher.usersettings;

import android.os.Bundle;
import android.preference.Preference;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedPreferenceFragment;

/**
 * Badge settings: whether icons show unread counts, and for which kinds of app. The check boxes
 * write the badge.*.enabled keys of the "setting" file, which the launcher reads.
 */
public class BadgePreferenceFragment extends TrackedPreferenceFragment implements Preference.OnPreferenceChangeListener {

	private static final String[] KEYS = {
		"badge.count.enabled", "badge.phone.enabled", "badge.message.enabled",
		"badge.email.enabled", "badge.gmail.enabled", "badge.others.enabled",
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getPreferenceManager().setSharedPreferencesName("setting");
		addPreferencesFromResource(R.xml.launcher_usersettings_badge);
		for (String key : KEYS) {
			Preference preference = findPreference(key);
			if (preference != null) {
				preference.setOnPreferenceChangeListener(this);
			}
		}
		setLogEventForStart("Settings Badge");
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The new value is saved after this returns; the launcher reads it when the settings close.
		UserSettingsMainActivity.notifyPreferenceChanged(getActivity());
		UserSettingsMainActivity.notifyBadgePreferenceChanged(getActivity());
		return true;
	}
}
