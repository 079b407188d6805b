/*
 * Thin wrappers around FlurryAgent session and event calls. Each one catches and drops any
 * Exception the agent throws, so such an exception does not reach the caller.
 */
package com.cysanix.store.common.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class AnalyticsUtil {
    public static void onStartSession(Context ctx) {
        try {
            // Location reporting is switched off before the session starts, so the setting is
            // already in effect for that session.
            FlurryAgent.setReportLocation(false);
            FlurryAgent.onStartSession(ctx, "YOUR_FLURRY_API_KEY");
        } catch (Exception e) {

        }
    }

    public static void onEndSession(Context ctx) {
        try {
            FlurryAgent.onEndSession(ctx);
        } catch (Exception e) {

        }
    }

    public static void logEvent(String name) {
        try {
            FlurryAgent.logEvent(name);
        } catch (Exception e) {

        }
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        try {
            FlurryAgent.logEvent(eventId, params);
        } catch (Exception e) {

        }
    }
}
