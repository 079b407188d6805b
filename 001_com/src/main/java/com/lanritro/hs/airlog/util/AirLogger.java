/*
 * Wraps Android's Log behind one process-wide switch: every method writes nothing until
 * setEnableLog(true) is called, and each message gets the "[AirLogAgent] " prefix. The overloads
 * without a tag use "AirLogAgent" as the tag, and each level maps to the matching Log call.
 */
package com.lanritro.hs.airlog.util;

import android.util.Log;

public class AirLogger {

    /**
     * Static and false by default, so logging stays off unless enabled, and one call changes it
     * for every caller.
     */
    private static boolean enabled = false;

    public static void setEnableLog(boolean isEnable) {
        enabled = isEnable;
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, "[AirLogAgent] " + message);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i("AirLogAgent", "[AirLogAgent] " + msg);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, "[AirLogAgent] " + message);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d("AirLogAgent", "[AirLogAgent] " + msg);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, "[AirLogAgent] " + message);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e("AirLogAgent", "[AirLogAgent] " + msg);
        }
    }

    public static void warning(String tag, String message) {
        if (enabled) {
            Log.w(tag, "[AirLogAgent] " + message);
        }
    }

    public static void warning(String msg) {
        if (enabled) {
            Log.w("AirLogAgent", "[AirLogAgent] " + msg);
        }
    }
}
