package com.cysanix.crashlogger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cysanix.crashlogger.log.LogWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;

/**
 * Crash reporting: catches uncaught exceptions and writes one report file each (app key, version,
 * thread, the last foot prints and the stack trace) under files/crashlogger. Reports stay on the
 * device; no report server is reached.
 */
public class Feedback {

    public static final String version = "1.0";

    private static final String TAG = "CrashLogger";
    private static final String PREFS_NAME = "crashlogger";
    private static final String PREF_AUTO_SEND = "autoSend";
    private static final String REPORT_DIR = "crashlogger";
    private static final int MAX_FOOT_PRINTS = 20;

    private static Context sContext;
    private static String sAppKey;
    private static boolean sServerTestFlag;
    private static int sAlertMessageMode = CrashLogger.ALERT_MSG_MODE_DEFAULT;
    private static int sLogcatMode = CrashLogger.LOGCAT_MODE_MY_PID;
    private static int sNetworkMode = CrashLogger.NETWORK_MODE_DEFAULT;
    private static final LinkedList<String> sFootPrints = new LinkedList<String>();
    private static ErrorReporter sErrorReporter;

    /**
     * Installs the reporter as the default uncaught exception handler; the one before it still
     * runs after each report. autoSend is the preference's value until the user sets one.
     */
    static synchronized void init(Application app, boolean autoSend, boolean serverTestFlag) {
        sContext = app.getApplicationContext();
        sServerTestFlag = serverTestFlag;
        if (!getPreferences().contains(PREF_AUTO_SEND)) {
            setAutoSendPreference(autoSend);
        }
        if (sErrorReporter == null) {
            sErrorReporter = new ErrorReporter(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(sErrorReporter);
        }
    }

    /**
     * Keeps the last MAX_FOOT_PRINTS marks; each report lists them, oldest first.
     */
    static void footPrint(String foot) {
        synchronized (sFootPrints) {
            sFootPrints.add(foot);
            if (sFootPrints.size() > MAX_FOOT_PRINTS) {
                sFootPrints.removeFirst();
            }
        }
    }

    static void setAppKey(String key) {
        sAppKey = key;
    }

    static void setAlertMessageMode(int alertMsgMode) {
        sAlertMessageMode = alertMsgMode;
    }

    static void setLogcatMode(int logcatMode) {
        sLogcatMode = logcatMode;
    }

    static void setNetworkMode(int networkMode) {
        sNetworkMode = networkMode;
    }

    static void setAutoSendPreference(boolean autoSend) {
        getPreferences().edit().putBoolean(PREF_AUTO_SEND, autoSend).apply();
    }

    static boolean getAutoSendPreference() {
        return getPreferences().getBoolean(PREF_AUTO_SEND, true);
    }

    static ErrorReporter getErrorReporter() {
        return sErrorReporter;
    }

    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static class ErrorReporter implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler mPrevious;

        ErrorReporter(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            handleException(ex);
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, ex);
            }
        }

        /**
         * Writes the report of ex; returns false when it could not be written.
         */
        public boolean handleException(Throwable ex) {
            File dir = new File(sContext.getFilesDir(), REPORT_DIR);
            dir.mkdirs();
            File report = new File(dir, "crash_" + System.currentTimeMillis() + ".txt");
            PrintWriter out = null;
            try {
                out = new PrintWriter(new FileWriter(report));
                out.println("appKey: " + sAppKey);
                out.println("version: " + version);
                out.println("package: " + sContext.getPackageName());
                out.println("thread: " + Thread.currentThread().getName());
                out.println("serverTest: " + sServerTestFlag);
                synchronized (sFootPrints) {
                    for (String foot : sFootPrints) {
                        out.println("footPrint: " + foot);
                    }
                }
                ex.printStackTrace(out);
                LogWriter.write(TAG, "report written: " + report.getName());
                return true;
            } catch (IOException e) {
                Log.e(TAG, "report not written", e);
                return false;
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
}
