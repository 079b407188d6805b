/*
 * Settings page for the home screen, built from an XML preference resource. onCreate looks up each
 * preference by key and registers this fragment as click listener. It also registers as change
 * listener for the lock, hide-names and wrap checkboxes, then sets those checkboxes from stored
 * values. Lock and hide-names changes are written straight into the settings store, wrap goes
 * through Gestures.Settings2, and each accepted change is announced with notifyPreferenceChanged.
 * Clicks are logged with a label; grid and transition open their screens in home mode, and screen
 * management is sent as a broadcast.
 */
package com.cysanix.launcher.usersettings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedPreferenceFragment;

import java.util.HashMap;

public class ScreenHomePreferenceFragment extends TrackedPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Settings store from Gestures.Settings2, read for initial states and written for lock and
     * hide names; every use is guarded by a null check.
     */
    private SharedPreferences settingsPreferences;     
    private PreferenceScreen textSizePreference;
    private PreferenceScreen gridPreference;
    private PreferenceScreen iconSizePreference;
    private PreferenceScreen homeScreenManagementPreference;
    private CheckBoxPreference lockPreference;
    private CheckBoxPreference hideAppNamesPreference;
    private PreferenceScreen transitionPreference;
    private CheckBoxPreference wrapModePreference;
    private PreferenceScreen badgePreference;
    private PreferenceScreen backgroundScrollingPreference;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.launcher_usersettings_screen_home);
        settingsPreferences = Gestures.Settings2.getSettingPreferences(getActivity());
        
        PreferenceScreen prefSet = getPreferenceScreen();
        
        // Each key must exist in the XML with the cast type, or the listener call that follows
        // throws.
        backgroundScrollingPreference = (PreferenceScreen) prefSet.findPreference("motion_background_scrolling");
        backgroundScrollingPreference.setOnPreferenceClickListener(this);
        
        badgePreference = (PreferenceScreen) prefSet.findPreference("screen_badge");
        badgePreference.setOnPreferenceClickListener(this);
        
        homeScreenManagementPreference = (PreferenceScreen) prefSet.findPreference("screen_homescreen_management");
        homeScreenManagementPreference.setOnPreferenceClickListener(this);
        
        gridPreference = (PreferenceScreen) prefSet.findPreference("screen_gridsettings");
        gridPreference.setOnPreferenceClickListener(this);
        
        iconSizePreference = (PreferenceScreen) prefSet.findPreference("screen_iconsize");
        iconSizePreference.setOnPreferenceClickListener(this);
        
        textSizePreference = (PreferenceScreen) prefSet.findPreference("screen_textsize");
        textSizePreference.setOnPreferenceClickListener(this);
        
        lockPreference = (CheckBoxPreference) prefSet.findPreference("screen_lock");
        lockPreference.setOnPreferenceChangeListener(this);
        lockPreference.setOnPreferenceClickListener(this);
        
        hideAppNamesPreference = (CheckBoxPreference) prefSet.findPreference("hide_appnames");
        hideAppNamesPreference.setOnPreferenceChangeListener(this);
        hideAppNamesPreference.setOnPreferenceClickListener(this);

        // Looked up without prefSet; findPreference on the fragment searches the same root screen.
        transitionPreference = (PreferenceScreen) findPreference("screen_transition_effect");
        transitionPreference.setOnPreferenceClickListener(this);

        wrapModePreference = (CheckBoxPreference) findPreference("screen_home_wrapmode");
        wrapModePreference.setOnPreferenceChangeListener(this);
        wrapModePreference.setOnPreferenceClickListener(this);
        
        setLogEventForStart("Settings Screen Home");
        // Runs last so every checkbox field is assigned before it is set.
        refreshCheckStates();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done here because the list view only exists once the fragment's view is created.
        getListView().setPadding(0, 0, 0, 0);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an action bar the icon is left unchanged.
        if (getActivity().getActionBar() != null) 
            getActivity().getActionBar().setIcon(R.drawable.ic_preference_screen);
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true accepts the new checked state; only the three checkboxes register for
        // changes.
        boolean handled = false;
        if (preference == lockPreference) {
            // CheckBoxPreference passes a Boolean; toString followed by valueOf turns TRUE into
            // true.
            applyHomeLocked(Boolean.valueOf(newValue.toString()));
            handled = true;
        } else if (preference == hideAppNamesPreference) {
            applyHideAppNames(Boolean.valueOf(newValue.toString()));
            handled = true;
        } else if (preference == wrapModePreference) {
            applyWorkspaceLooping(Boolean.valueOf(newValue.toString()));
            handled = true;
        }
        if (handled) {
        	// Sent only after the new value has been written.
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
        if (preference == backgroundScrollingPreference) {
        	label = "Background Scrolling";
        } else if (preference == transitionPreference) {
        	label = "Screen Transition";
        } else if (preference == homeScreenManagementPreference) {
            label = "Screen Management";
        } else if (preference == wrapModePreference) {
        	label = "Screen Wrap";
        } else if (preference == gridPreference) {
        	label = "Cell Grid";
        } else if (preference == iconSizePreference) {
        	label = "Icon Size";
        } else if (preference == badgePreference) {
            label = "Badge";
        } else if (preference == lockPreference) {
            label = "Screen Lock";
        } else if (preference == hideAppNamesPreference) {
            label = "Hide App Name";
        } else if (preference == textSizePreference) {
            label = "AppName Size";
        }
        
        if (label != null) {
            HashMap<String,String> arv = new HashMap<String,String>();
            arv.put("Settings HomeScreen Menu Click",  label);
            AppEventTracker.logEvent(getActivity(), "Settings HomeScreen Menu Click", arv);
        }

        // Background scrolling, wrap, icon size, badge, lock and hide names get a label but no
        // action here. They are only logged, and false leaves further click handling to the
        // framework.
        if (preference == homeScreenManagementPreference) {
            // Handled by broadcasting this custom action rather than by starting an activity.
            Intent intent = new Intent("com.cysanix.launcher.intent.action.SHOW_SWITCHER");
            getActivity().sendBroadcast(intent);
            handled = true;
        } else if (preference == gridPreference) {
            Intent intent = new Intent(getActivity(), PreferenceGridActivity.class);
            // true selects the home-screen variant; the apps screen fragment passes false.
            intent.putExtra(PreferenceGridActivity.EXTRA_WORKSPACE, true);
            startActivity(intent);
            handled = true;
        } else if (preference == transitionPreference) {
            Intent intent = new Intent(getActivity(),
                    PreferenceScreenTransitionActivity.class);
            intent.putExtra(PreferenceScreenTransitionActivity.EXTRA_WORKSPACE, true);
            startActivity(intent);
            handled = true;
        } else if (preference == textSizePreference) {
            // Same result as an unhandled click, leaving the framework to continue.
            return false;
        }
        
        return handled;
    }
    
    private void applyWorkspaceLooping(boolean looping) {
        if (settingsPreferences != null) {
            // Goes through Settings2 rather than a raw key, matching how refreshCheckStates reads
            // it back.
            Gestures.Settings2.setWorkspaceLoopable(getActivity(), looping); 
        }
    }
    
    private void refreshCheckStates() {
        if (settingsPreferences != null) {
            // Lock and hide names default to unchecked when nothing is stored yet.
            wrapModePreference.setChecked(Gestures.Settings2.isWorkspaceLoopable(getActivity()));
            lockPreference.setChecked(settingsPreferences.getBoolean("home.locked", false)); 
            hideAppNamesPreference.setChecked(settingsPreferences.getBoolean("home.hide.appnames", false));            
        }
    }
    
    private void applyHomeLocked(boolean locked) {
        if (settingsPreferences != null) { 
            SharedPreferences.Editor settingsEditor = settingsPreferences.edit();
            settingsEditor.putBoolean("home.locked", locked);
            // commit writes synchronously, so the value is stored before onPreferenceChange calls
            // notifyPreferenceChanged.
            settingsEditor.commit(); 
        }
    }
    
    private void applyHideAppNames(boolean hidden) {
        if (settingsPreferences != null) { 
            SharedPreferences.Editor settingsEditor = settingsPreferences.edit();
            // Same synchronous write as the lock setting, under its own key.
            settingsEditor.putBoolean("home.hide.appnames", hidden);
            settingsEditor.commit(); 
        }
    }
}
