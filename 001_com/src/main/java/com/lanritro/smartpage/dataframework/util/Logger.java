/*
 * Static wrappers around android.util.Log for verbose, info, debug and error messages, each call
 * gated by one flag. One-argument overloads log under a fixed tag, while two-argument overloads
 * pass the caller's tag straight through.
 */
package com.lanritro.smartpage.dataframework.util;

import android.util.Log;

public class Logger {

    /**
     * Tag used by every one-argument overload.
     */
    private static final String LOG_TAG = "VV";

    /**
     * A compile-time constant, so setting it to false turns every method into a no-op and lets the
     * compiler drop the Log calls.
     */
    private static final boolean IS_LOG_ENABLED = true;

    public static void v(String msg) {
        if (IS_LOG_ENABLED) {
            Log.v(LOG_TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (IS_LOG_ENABLED) {
            Log.v(tag, msg);
        }
    }

    public static void i(String msg) {
        if (IS_LOG_ENABLED) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (IS_LOG_ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void d(String msg) {
        if (IS_LOG_ENABLED) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (IS_LOG_ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (IS_LOG_ENABLED) {
            Log.e(LOG_TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (IS_LOG_ENABLED) {
            Log.e(tag, msg);
        }
    }
}
