/*
 * Base activity that colours the status bar and reports start and stop to AppEventTracker. It logs
 * a one-shot event that subclasses set, on the next start, and adds each resumed-to-paused
 * interval to a running total kept in shared preferences.
 */
package com.cysanix.launcher.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.cysanix.launcher.Utilities;

public abstract class TrackedActivity extends FragmentActivity {
    private long resumeTimeMillis;
	private String pendingStartEvent = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utilities.setStatusBarColor(this);
        super.onCreate(savedInstanceState);
    }

    @Override
	protected void onStart() {
		super.onStart();
        // The pending event is sent once and then cleared, so a later restart does not log it
        // again.
        AppEventTracker.onActivityStartImpl(this);		if (pendingStartEvent != null) {			AppEventTracker.logEvent(this, pendingStartEvent);			Log.i("LauncherPlanet", "logEvent start(" + this + ") event=" + pendingStartEvent);			pendingStartEvent = null;		}	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTimeMillis = System.currentTimeMillis();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sharedPreferences = getSharedPreferences("LP_USED_TIME", MODE_PRIVATE);
		long fromPrevTotal = sharedPreferences.getLong("LAUNCHER_USED_TIME", 0);
		// Adds this session's length to the stored total: resumed at 1000 ms and paused at 4000 ms
		// adds 3000 ms.
		long currentTotal = fromPrevTotal + (System.currentTimeMillis() - resumeTimeMillis);
		Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putLong("LAUNCHER_USED_TIME", currentTotal);
		sharedPreferencesEditor.commit();
	}

    @Override
    protected void onStop() {
        super.onStop();
        AppEventTracker.onActivityStopImpl(this);
    }

	protected void setLogEventForStart(String event) {
		pendingStartEvent  = event;
	}

}
