/*
 * Holds the process-wide settings of a small event-logging client and sends named events to a log
 * server. init stores the context and access key once in static fields, and a later call with a
 * different key throws. logEvent reads the server address and the stored context each time it
 * runs, so setServerUrl and init must come before the calls they should affect. An
 * activity-lifecycle listener, when registered, remembers the first started activity and calls
 * unregisterCallbacks once that activity is destroyed.
 */
package com.lanritro.hs.airlog.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lanritro.hs.airlog.AirLog;
import com.lanritro.hs.airlog.network.ApiRequest;
import com.lanritro.hs.airlog.network.NetworkCallback;
import com.lanritro.hs.airlog.util.AirLogger;
import com.lanritro.hs.airlog.util.CommonUtil2;

import java.util.Map;

public class AirLogAgent {

    /**
     * Set only by init and null until then; getInstance returns it as is, so callers must check
     * for null.
     */
    private static AirLogAgent instance = null;
    private Application application = null;
    /**
     * Static, so every instance shares one key and one context, and the constructor overwrites
     * both.
     */
    private static String accessKey;
    private static Context appContext;

    /**
     * Static, so it outlives any single agent; null means no activity is being tracked.
     */
    private static Activity currentActivity = null;

    private static String serverUrl = "https://logs.example";

    /**
     * Setting: the log server's address (scheme, host and port), ex) a local one.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Synchronized on the class, so two concurrent first calls cannot both create an instance. A
     * repeat call with the same key only logs a warning and keeps the first context; a different
     * or null key throws IllegalStateException.
     */
    public static synchronized void init(Context context, String key) {

        if (getInstance() != null) {
            if (!getInstance().getAccessKey().equals(key)) {
                throw new IllegalStateException("Only one API key per application is supported!");
            }

            AirLogger.warning("AirLogAgent is already initialized");
        } else {

            if (context == null) {
                throw new NullPointerException("null Context");
            }

            // Rejects null, empty and the literal text "null".
            if (CommonUtil2.isNullString(key)) {
                throw new IllegalArgumentException("API key not specified");
            }

            instance = new AirLogAgent(context, key);
        }
    }

    public static AirLogAgent getInstance() {
        return instance;
    }

    public AirLogAgent(Context context, String key) {
        appContext = context;
        accessKey = key;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            // remember the first activity that was started
            if (currentActivity == null) {
                // Later starts are ignored until this one is destroyed.
                currentActivity = activity;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            // once the remembered activity is gone, stop listening
            if (currentActivity != null && currentActivity.equals(activity)) {
                currentActivity = null;

                unregisterCallbacks();
            }
        }
    };


    private void unregisterCallbacks() {

        if (application != null) {

            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public static void logEvent(String eventName, Map<String, ?> params, final AirLog.ResultCallback2 listener) {
        // The event name is appended as is to the address current at this moment, e.g. server S
        // and event "launch" give S + "/salog/v1.0/event/launch".
        String apiURL = serverUrl + "/salog/v1.0/event/" + eventName;
        // getContext is null until init has run.
        new ApiRequest(getContext(), apiURL, params, 1000, new NetworkCallback() {

            @Override
            public void onNetworkCallBack(Message msg) {

                try {
                    // Nothing reaches the listener when the listener or the message is null.
                    if (listener != null && msg != null) {

                        int resultCode = msg.what;
                        AirLogger.info("@@@@@ resultCode : " + resultCode);
                        AirLogger.info("@@@@@ msg.obj : " + msg.obj.toString());

                        // Only result code 1 reports success; any other code, e.g. 0 or -1,
                        // reports false.
                        if (resultCode == 1) {
                            listener.onResult(true);
                        } else {
                            listener.onResult(false);
                        }
                    }
                } catch (Exception e) {
                    // An exception from the logging or from the listener ends here, so none leaves
                    // this network callback.
                    e.printStackTrace();
                }
            }
        });

    }
}
