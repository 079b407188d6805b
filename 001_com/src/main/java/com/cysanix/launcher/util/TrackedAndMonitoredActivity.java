/*
 * Adds AppEventTracker start and stop reporting to MonitoredActivity, calling the tracker after
 * the superclass hook in each case.
 */
package com.cysanix.launcher.util;

import com.prinedex.gallery.MonitoredActivity;

public abstract class TrackedAndMonitoredActivity extends MonitoredActivity {
	@Override
	protected void onStart() {
		super.onStart();
        AppEventTracker.onActivityStartImpl(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        AppEventTracker.onActivityStopImpl(this);
	}

}
