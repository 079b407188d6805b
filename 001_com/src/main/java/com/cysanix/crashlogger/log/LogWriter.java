package com.cysanix.crashlogger.log;

import android.util.Log;

/**
 * The crash logger's own log lines.
 */
public class LogWriter {

    public static void write(String tag, String msg) {
        Log.i(tag, msg);
    }
}
