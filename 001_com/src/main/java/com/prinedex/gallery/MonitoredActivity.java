/*
 * Lets other objects follow this activity's create, start, stop and destroy events without
 * subclassing it. Listeners are kept in a list, and each lifecycle override calls the framework
 * method first, then notifies every registered listener in registration order. LifeCycleAdapter
 * gives empty implementations so a listener can override only the events it needs.
 */
package com.prinedex.gallery;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class MonitoredActivity extends Activity {

    private final ArrayList<LifeCycleListener> mListeners =
        new ArrayList<LifeCycleListener>();

    public static interface LifeCycleListener {
        public void onActivityCreated(MonitoredActivity activity);
        public void onActivityDestroyed(MonitoredActivity activity);
        public void onActivityStarted(MonitoredActivity activity);
        public void onActivityStopped(MonitoredActivity activity);
    }

    public static class LifeCycleAdapter implements LifeCycleListener {

        @Override
        public void onActivityCreated(MonitoredActivity activity) {
        }
        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
        }
        @Override
        public void onActivityStarted(MonitoredActivity activity) {
        }
        @Override
        public void onActivityStopped(MonitoredActivity activity) {
        }
    }

    /**
     * A second registration of the same listener, matched by equals, is ignored, so each event
     * reaches a listener once. A listener added after onCreate has run never gets
     * onActivityCreated.
     */
    public void addLifeCycleListener(LifeCycleListener listener) {
        if (mListeners.contains(listener)) return;
        mListeners.add(listener);
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifeCycleListener listener : mListeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : mListeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener listener : mListeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener listener : mListeners) {
            listener.onActivityStopped(this);
        }
    }
    
	/**
	 * Returns false without calling super, so the search request is reported as not handled and no
	 * search UI is started.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
