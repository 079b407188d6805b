/*
 * Preference fragment that logs an event chosen by a subclass once on its next start, reporting it
 * through the host activity.
 */
package com.cysanix.launcher.util;

import android.preference.PreferenceFragment;
import android.util.Log;

public abstract class TrackedPreferenceFragment extends PreferenceFragment {

    private String pendingStartEvent = null;

    @Override
    public void onStart() {
        super.onStart();

        // Without an attached activity the event stays pending until a later start.
        if (pendingStartEvent != null && getActivity() != null) {
            AppEventTracker.logEvent(getActivity(), pendingStartEvent);
            Log.i("LauncherPlanet", "logEvent start(" + getActivity() + ") event=" + pendingStartEvent);
            pendingStartEvent = null;
        }
    }

    protected void setLogEventForStart(String event) {
        pendingStartEvent  = event;
    }
}
