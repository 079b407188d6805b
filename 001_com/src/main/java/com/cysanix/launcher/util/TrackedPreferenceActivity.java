/*
 * Preference-screen activity with the same status bar colouring, start and stop tracking, and
 * one-shot start event as TrackedActivity, but no usage-time total.
 */
package com.cysanix.launcher.util;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.cysanix.launcher.Utilities;

public abstract class TrackedPreferenceActivity extends PreferenceActivity {

    private String mStartEvent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utilities.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void onStart() {
		super.onStart();
		AppEventTracker.onActivityStartImpl(this);
		
		if(mStartEvent != null) {
            AppEventTracker.logEvent(this, mStartEvent);
            Log.i("LauncherPlanet", "logEvent start(" + this + ") event=" + mStartEvent);
            mStartEvent = null;
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AppEventTracker.onActivityStopImpl(this);
	}

    /**
     * The event is logged at the next onStart and then cleared; calling this again before then
     * replaces it.
     */
    protected void setLogEventForStart(String event) {
		mStartEvent = event;
	}
}
