/*
 * Static entry point for crash reporting that passes its settings on to Feedback and hooks native
 * crashes. Loading the class tries to load the jnicrash library and call initJni. init stores the
 * application context and hands the app key and auto-send options to Feedback. onJniCrashed
 * forwards native crashes to Feedback's error reporter unless they have been disabled.
 */
package com.cysanix.crashlogger;

import android.app.Application;
import android.content.Context;

import com.cysanix.crashlogger.log.LogWriter;

public class CrashLogger {

    public static final int LOGCAT_MODE_NONE = 2;
    public static final int LOGCAT_MODE_MY_PID = 0;
    public static final int LOGCAT_MODE_ALL = 1;

    public static final int NETWORK_MODE_DEFAULT = 0;
    public static final int NETWORK_MODE_WIFI_ONLY = 1;

    public static final int ALERT_MSG_MODE_DEFAULT = 0;
    public static final int ALERT_MSG_MODE_HIDE_COM_NAME = 1;

    /**
     * These two alert modes take the values 2 and 4, which are separate bits from the hide mode's
     * value of 1.
     */
    public static final int ALERT_MSG_MODE_SHOW_AUTO_SEND_CHECKBOX = 2;
    public static final int ALERT_MSG_MODE_SHOW_AUTO_SEND_CHECKBOX_CHECKED = 4;

    private static boolean disableNativeCrashReport = false;

    public static void init(Application app, String appKey) {
        // This overload defaults autoSend to true and serverTestFlag to false.
        init(app, appKey, true, false);
    }

    public static void init(Application app, String appKey, boolean autoSend) {
        init(app, appKey, autoSend, false);
    }

    public static void init(Application app, String appKey, boolean autoSend, boolean serverTestFlag) {
        // The application context is stored before Feedback.init runs, and the app key is set
        // last, once Feedback has been initialised.
        sContext = app.getApplicationContext();
        Feedback.init(app, autoSend, serverTestFlag);
        setAppKey(appKey);
    }

    public static void footPrint(String foot) {
        Feedback.footPrint(foot);
    }

    private static void setAppKey(String key) {
        Feedback.setAppKey(key);
    }

    public static void setAlertMessageMode(int alertMsgMode) {
        Feedback.setAlertMessageMode(alertMsgMode);
    }

    public static void setLogcatMode(int logcatMode) {
        Feedback.setLogcatMode(logcatMode);
    }

    public static void setNetworkMode(int networkMode) {
        Feedback.setNetworkMode(networkMode);
    }

    public static void setAutoSendPreference(boolean autoSend) {
        Feedback.setAutoSendPreference(autoSend);
    }

    public static boolean getAutoSendPreference() {
        return Feedback.getAutoSendPreference();
    }

    public static String getVersion() {
        return Feedback.version;
    }

    // to sdk jni crash support
    public static void disableNativeCrashReport() {
        // Once set, the flag cannot be cleared here; later native crashes are still logged but are
        // no longer reported.
        disableNativeCrashReport = true;
    }

    static native void initJni();

    protected static void onJniCrashed() {
        // The call is always logged, and a JNIException is then reported through Feedback's error
        // reporter unless native reporting was disabled.
        LogWriter.write("CrashLogger","onJniCrashed");
        if(!disableNativeCrashReport)
            Feedback.getErrorReporter().handleException(new JNIException());
    }

    static Context sContext;

    static {
        try {
            System.loadLibrary("jnicrash");
            initJni();
        } catch (UnsatisfiedLinkError e) {
            System.out.println(e.getMessage());
        }
    }
}
