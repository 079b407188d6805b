/*
 * Static wrappers over Android's Log that pass messages to the platform logger only while isDebug
 * is set, except the e methods, which always log. Overloads without a tag use the fixed CMSClient
 * tag. Every message goes through ms first, so a null message is logged as the text "null".
 */
package com.renvenix.cms.server;

import android.util.Log;

public class CmsClientLog {
    /**
     * Checked on every call and gates every level below error; while it is false, those methods
     * return without logging anything.
     */
    private static boolean    isDebug  = false;
    private static final String TAG = "CMSClient";

    public static void w(String tag, String message) {
        if (isDebug) {
            Log.v(tag, ms(message));
        }
    }

    public static void i(String tag, String message) {
        if (isDebug) {
            Log.v(tag, ms(message));
        }
    }

    public static void v(String tag, String message) {
        if (isDebug) {
            Log.v(tag, ms(message));
        }
    }

    public static void v(String message) {
        if (isDebug) {
            Log.v(TAG, ms(message));
        }
    }

    public static void v(String message, Throwable throwable) {
        if (isDebug) {
            Log.v(TAG, ms(message), throwable);
        }
    }

    public static void d(String message) {
        if (isDebug) {
            Log.d(TAG, ms(message));
        }
    }

    public static void d(String message, Throwable throwable) {
        if (isDebug) {
            Log.d(TAG, ms(message), throwable);
        }
    }

    public static void i(String message) {
        if (isDebug) {
            Log.i(TAG, ms(message));
        }
    }

    public static void w(String message, Throwable throwable) {
        if (isDebug) {
            Log.w(TAG, ms(message), throwable);
        }
    }


    public static void w(String message) {
        if (isDebug) {
            Log.w(TAG, ms(message));
        }
    }

    public static void i(String message, Throwable throwable) {
        if (isDebug) {
            Log.i(TAG, ms(message), throwable);
        }
    }

    /**
     * Error logging ignores isDebug, so failures are still recorded when debug output is off.
     */
    public static void e(String message) {
        Log.e(TAG, ms(message));
    }


    public static void e(String message, Throwable throwable) {
        Log.e(TAG, ms(message), throwable);
    }

    /**
     * Maps null to the literal "null" and returns any other string unchanged.
     */
    private static String ms(String param) {
        return (param == null) ? "null" : param;
    }
}
