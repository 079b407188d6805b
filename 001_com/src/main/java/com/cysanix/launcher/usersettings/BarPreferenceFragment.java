/*
 * Shows the settings screen for the hotseat, status bar, launcher bar and memory-clean animation
 * options. onCreate inflates the preference XML, binds each preference by key to a field,
 * registers this fragment as the change and click listener, then copies stored values into the
 * boxes through loadPreferenceStates. A change goes through onPreferenceChange to a setter that
 * writes the shared preferences opened in onCreate, and then UserSettingsMainActivity is notified.
 * Clicks only log an analytics event. Some boxes are stored inverted: a checked status bar box
 * means statusbar.invisible is false, and a checked hide box means hotseat.enabled is false.
 */
package com.cysanix.launcher.usersettings;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.theme.ThemeController;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedPreferenceFragment;

import java.util.HashMap;

public class BarPreferenceFragment extends TrackedPreferenceFragment implements Preference.OnPreferenceChangeListener,  Preference.OnPreferenceClickListener {
    /**
     * Settings store obtained in onCreate; every read and write in this fragment goes through it,
     * and each setter skips its write while it is null.
     */
    private SharedPreferences prefs;
    private Preference hotseatNumberPref;
    private Preference cellSizePref;
    private CheckBoxPreference wrapModePref;
    private CheckBoxPreference statusbarVisibilityPref;
    private CheckBoxPreference statusbarTransparentPref;
    private CheckBoxPreference launcherbarVisibilityPref;
    private Preference launcherbarSettingPref;
    private CheckBoxPreference memoryCleanAnimationPref;
    private CheckBoxPreference hotseatHidePref;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.launcher_usersettings_bar);

        prefs = Gestures.Settings2.getSettingPreferences(getActivity());

        PreferenceScreen prefSet = getPreferenceScreen();

        // Each key must exist in the XML just loaded, because findPreference returns null for an
        // unknown key and the listener call after it would then throw. The cell size, hotseat
        // number and launcher bar setting entries get only click listeners, so their clicks are
        // logged but no value is handled here.
        cellSizePref = prefSet.findPreference("screen_hotseat_cellsize");
        cellSizePref.setOnPreferenceClickListener(this);

        wrapModePref = (CheckBoxPreference) prefSet.findPreference("screen_hotseat_wrapmode");
        wrapModePref.setOnPreferenceChangeListener(this);
        wrapModePref.setOnPreferenceClickListener(this);

        statusbarVisibilityPref = (CheckBoxPreference) prefSet.findPreference("screen_statusbar_visibility");
        statusbarVisibilityPref.setOnPreferenceChangeListener(this);
        statusbarVisibilityPref.setOnPreferenceClickListener(this);

        statusbarTransparentPref = (CheckBoxPreference) prefSet.findPreference("screen_statusbar_transparent");
        statusbarTransparentPref.setOnPreferenceChangeListener(this);
        statusbarTransparentPref.setOnPreferenceClickListener(this);

        launcherbarVisibilityPref = (CheckBoxPreference) prefSet.findPreference("screen_launcherbar_visibility");
        launcherbarVisibilityPref.setOnPreferenceChangeListener(this);
        launcherbarVisibilityPref.setOnPreferenceClickListener(this);

        memoryCleanAnimationPref = (CheckBoxPreference) prefSet.findPreference("screen_memory_clean_animation_enabled");
        memoryCleanAnimationPref.setOnPreferenceChangeListener(this);
        memoryCleanAnimationPref.setOnPreferenceClickListener(this);

        hotseatNumberPref = prefSet.findPreference("screen_hotseat_number");
        hotseatNumberPref.setOnPreferenceClickListener(this);

        launcherbarSettingPref  = prefSet.findPreference("screen_launcherbar_setting");
        launcherbarSettingPref.setOnPreferenceClickListener(this);

        hotseatHidePref = (CheckBoxPreference) prefSet.findPreference("screen_hotseat_hide");
        hotseatHidePref.setOnPreferenceChangeListener(this);
        hotseatHidePref.setOnPreferenceClickListener(this);


        // When the flag call returns 0, the transparency option is taken off the screen. The field
        // stays set, so loadPreferenceStates and the listeners can still use it without a null
        // check.
        if (LauncherApplication.hasFlagSystemStatusbarBgTransparent() == 0) {
            prefSet.removePreference(statusbarTransparentPref);
        }

        // Must run after every field is bound, since it sets the checked state of each box.
        loadPreferenceStates();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Removes the list's own padding so the rows reach the edges of the fragment.
        getListView().setPadding(0, 0, 0, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActionBar returns null when the window has no action bar, so the icon is set only
        // when one exists.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setIcon(R.drawable.ic_preference_screen_bar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the widget type again on every resume, not only at creation, so the launcher bar
        // box follows the stored value. The box is checked only when the type equals
        // Integer.MAX_VALUE, so the default of 5 leaves it unchecked.
        int currentSnowType = prefs.getInt("workspace.snow_widget_type", 5);
        launcherbarVisibilityPref.setChecked(currentSnowType == Integer.MAX_VALUE);
    }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference keep its new value. A preference not handled below
        // returns false, so its change is refused and no notification is sent.
        boolean update = true;
        if( preference == statusbarVisibilityPref ) {
            // The box shows visibility, but the setter stores the opposite value under
            // statusbar.invisible.
            setStatusbarVisible(Boolean.valueOf(newValue.toString()));
        } else if( preference == statusbarTransparentPref ) {
            boolean isTransparent = Boolean.valueOf(newValue.toString());
            setStatusbarTransparent(isTransparent);

            if (isTransparent) {
                LauncherApp appState = LauncherApp.getInstance();
                ThemeController themeManager = appState.getResourceManager().getThemeManager();
                ThemeInfo usingTheme = themeManager.getAppliedTheme();

                // Below KitKat, turning transparency on while the applied theme uses multiple
                // wallpapers or a live background shows a short toast. The multi-wallpaper case is
                // checked first, so at most one toast appears, and the value is saved either way.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    if (themeManager.isMultiWallpaperEnabled(usingTheme)) {
                        Utilities.showToast(getActivity(), R.string.setting_screen_statusbar_transparent_multi, Toast.LENGTH_SHORT).show();
                    } else if (themeManager.isLivebackEnabled(usingTheme)) {
                        Utilities.showToast(getActivity(), R.string.setting_screen_statusbar_transparent_live, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if( preference == launcherbarVisibilityPref) {
            // The box value is inverted before the call. Checking it (true) gives isEnabled false,
            // which stores Integer.MAX_VALUE as the widget type; this matches
            // loadPreferenceStates, where a checked box means that value.
            boolean isEnabled = !(Boolean.valueOf(newValue.toString()));

            setLauncherBarVisibility(isEnabled);
        } else if( preference == wrapModePref ) {
            boolean isLooping = Boolean.valueOf(newValue.toString());
            setHotseatPageLooping(isLooping);
        } else if( preference == memoryCleanAnimationPref ) {
            // Written here instead of through a setter; commit writes to storage synchronously
            // before the notification below.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("memory.clean.animation.enabled", Boolean.valueOf(newValue.toString()));
            editor.commit();
        } else if ( preference == hotseatHidePref) {
            boolean isHide = Boolean.valueOf(newValue.toString());
            setHotseatHidden(isHide);
        } else{
            update = false;
        }

        if (update) {
            UserSettingsMainActivity.notifyPreferenceChanged(getActivity());
        }

		return update;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Maps each known preference to a fixed analytics label. A preference not listed leaves
		// the name null, and nothing is logged for it.
		String preferenceName = null;
		
		if( preference == hotseatNumberPref ) {
			preferenceName = "Hotseat Number";
		} else if( preference == cellSizePref ) {
			preferenceName = "Hotseat Cell Grid";
		} else if( preference == wrapModePref ) { 
			preferenceName = "Hotseat Wrap";
		} else if( preference == statusbarVisibilityPref ) { 
			preferenceName = "Status Vibility";
		} else if( preference == statusbarTransparentPref ) { 
			preferenceName = "Status Opacity";
		} else if( preference == launcherbarVisibilityPref ) { 
			preferenceName = "LauncherBar Vibility";
		} else if( preference == launcherbarSettingPref ) { 
			preferenceName = "LauncherBar Setting";
		} else if( preference == memoryCleanAnimationPref ) { 
			preferenceName = "MemoryCleanAnimation Enabled";
        } else if( preference == hotseatHidePref ) {
            preferenceName = "Hotseat Hide";
        }
		
		if( preferenceName != null ) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The map key is the same string as the event name.
			map.put("Settings AppScreen Menu Click", preferenceName);
			AppEventTracker.logEvent(getActivity(), "Settings AppScreen Menu Click", map);
		}
		
		// Returning false leaves the click unhandled, so the default behaviour, such as toggling a
		// checkbox and then calling onPreferenceChange, still runs.
		return false;
	}
    
    private void loadPreferenceStates() {
        if( prefs != null ) {
            // These are the defaults when nothing is stored. The status bar box is unchecked
            // because statusbar.invisible defaults to true. Transparency, looping and the
            // animation start on. The launcher bar box starts unchecked because the type defaults
            // to 5, and the hide box starts unchecked because hotseat.enabled defaults to true.
            boolean statusVisibility = !(prefs.getBoolean("statusbar.invisible", true));
            statusbarVisibilityPref.setChecked(statusVisibility);

            boolean statusbarTransparent = prefs.getBoolean("statusbar.transparent", true);
            statusbarTransparentPref.setChecked(statusbarTransparent);

            int currentSnowType = prefs.getInt("workspace.snow_widget_type", 5);
            launcherbarVisibilityPref.setChecked(currentSnowType == Integer.MAX_VALUE);

            wrapModePref.setChecked(prefs.getBoolean("hotseat.page_looping", true));

            memoryCleanAnimationPref.setChecked(prefs.getBoolean("memory.clean.animation.enabled", true));

            boolean hotseatHide = !(prefs.getBoolean("hotseat.enabled", true));
            hotseatHidePref.setChecked(hotseatHide);
        }
    }

    private void setHotseatHidden(boolean isHide) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as the negation, so hiding writes hotseat.enabled false.
            editor.putBoolean("hotseat.enabled", !isHide);
            editor.commit();
        }
    }

    private void setHotseatPageLooping(boolean isLooping) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("hotseat.page_looping", isLooping);
            editor.commit();
        }
    }

    private void setStatusbarVisible(boolean isVisible) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("statusbar.invisible", !isVisible);
            editor.commit();
        }
    }

    private void setStatusbarTransparent(boolean isTransparent) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("statusbar.transparent", isTransparent);
            editor.commit();
        }
    }

    /**
     * Swaps the current widget type with a saved one, so turning the bar back on restores the type
     * it replaced. Example: with current 3 and saved 5, enabling false stores current
     * Integer.MAX_VALUE and saved 3. Enabling true then stores current 3 and saved
     * Integer.MAX_VALUE.
     */
    private void setLauncherBarVisibility(boolean isEnabled) {
        if (prefs != null) {
            int currentSnowType = prefs.getInt("workspace.snow_widget_type", 5);
            int prevSnowType = prefs.getInt("workspace.prev_snow_widget_type", 5);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("workspace.snow_widget_type", isEnabled ? prevSnowType : Integer.MAX_VALUE);
            editor.putInt("workspace.prev_snow_widget_type", currentSnowType);
            editor.commit();
        }
    }
}
