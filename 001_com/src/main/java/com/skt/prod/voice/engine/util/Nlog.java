package com.skt.prod.voice.engine.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Static logger that writes to logcat and, when a Context is given, also broadcasts the message
 * with a level color. All output is gated by one global mode.
 */
public class Nlog {
    private static final String TAG = "SmartVoice_Nlog";

    private static final String SENDLOG_ACTION = "android.action.LogShow";

    protected static boolean loggable() {
        return isActive();
    }

    public static void activeLog() {
        modePrintOut = Mode.ON;
    }

    public static void deactiveLog() {
        modePrintOut = Mode.OFF;
    }

    /**
     * Starts ON, so messages are printed until deactiveLog() is called; the setting is shared by
     * every caller of this class.
     */
    private static Mode modePrintOut = Mode.ON;

    public enum Mode {
        OFF, ON;

        public boolean isActive() {
            return ON.equals(this);
        }
    }

    protected static boolean isActive() {
        return modePrintOut.isActive();
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param msg The message you would like logged.
     */
    public static void v(Object msg) {
        v(TAG, msg);
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param msg The message you would like logged.
     * @param tag The log tag
     */
    public static void v(String tag, Object msg) {
        // The null Context makes the one- and two-argument overloads logcat-only; no broadcast is
        // sent.
        v(null, tag, msg);
    }

    /**
     * Broadcasts as well only when context is non-null.
     */
    public static void v(Context context, String tag, Object msg) {
        if (loggable()) {
            printLogcat(tag, msg, Level.VERBOSE);
            sendLogShow(context, tag, msg, Level.VERBOSE);
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @param msg The message you would like logged.
     */
    public static void d(Object msg) {
        d(TAG, msg);
    }

    /**
     * Send a DEBUG log message.
     *
     * @param tag The log tag
     * @param msg The message you would like logged.
     */
    public static void d(String tag, Object msg) {
        d(null, tag, msg);
    }

    public static void d(Context context, String tag, Object msg) {
        if (loggable()) {
            printLogcat(tag, msg, Level.DEBUG);
            sendLogShow(context, tag, msg, Level.DEBUG);
        }
    }

    /**
     * Send an INFO log message.
     *
     * @param msg The message you would like logged.
     */
    public static void i(Object msg) {
        i(TAG, msg);
    }

    /**
     * Send an INFO log message.
     *
     * @param tag The log tag
     * @param msg The message you would like logged.
     */
    public static void i(String tag, Object msg) {
        i(null, tag, msg);
    }

    public static void i(Context context, String tag, Object msg) {
        if (loggable()) {
            printLogcat(tag, msg, Level.INFO);
            sendLogShow(context, tag, msg, Level.INFO);
        }
    }

    /**
     * Send a WARNING log message.
     *
     * @param msg The message you would like logged.
     */
    public static void w(Object msg) {
        w(TAG, msg);
    }

    /**
     * Send a WARNING log message.
     *
     * @param tag The log tag
     * @param msg The message you would like logged.
     */
    public static void w(String tag, Object msg) {
        w(null, tag, msg);
    }

    public static void w(Context context, String tag, Object msg) {
        if (loggable()) {
            printLogcat(tag, msg, Level.WARN);
            sendLogShow(context, tag, msg, Level.WARN);
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param msg The message you would like logged.
     */
    public static void e(Object msg) {
        e(TAG, msg);
    }

    /**
     * Send an ERROR log message.
     *
     * @param tag The log tag
     * @param msg The message you would like logged.
     */
    public static void e(String tag, Object msg) {
        e(null, tag, msg);
    }

    public static void e(Context context, String tag, Object msg) {
        if (loggable()) {
            printLogcat(tag, msg, Level.ERROR);
            sendLogShow(context, tag, msg, Level.ERROR);
        }
    }

    /**
     * Only String and Throwable messages reach logcat; any other type, including null, is dropped
     * without output. A Throwable is logged with the fixed text "Throwable" plus its stack trace.
     */
    private static void printLogcat(String tag, Object msg, Level level) {
        try {
            if (msg instanceof String) {
                switch (level) {
                    case VERBOSE:
                        Log.v(tag, (String) msg);
                        break;
                    case DEBUG:
                        Log.d(tag, (String) msg);
                        break;
                    case INFO:
                        Log.i(tag, (String) msg);
                        break;
                    case WARN:
                        Log.w(tag, (String) msg);
                        break;
                    case ERROR:
                        Log.e(tag, (String) msg);
                        break;
                }
            } else if (msg instanceof Throwable) {
                switch (level) {
                    case VERBOSE:
                        Log.v(tag, "Throwable", (Throwable) msg);
                        break;
                    case DEBUG:
                        Log.d(tag, "Throwable", (Throwable) msg);
                        break;
                    case INFO:
                        Log.i(tag, "Throwable", (Throwable) msg);
                        break;
                    case WARN:
                        Log.w(tag, "Throwable", (Throwable) msg);
                        break;
                    case ERROR:
                        Log.e(tag, "Throwable", (Throwable) msg);
                        break;
                }
            }
        } catch (Exception e) {
            // If a Log call throws, the message goes to stdout, so logging never raises an
            // exception to the caller.
            System.out.println(String.valueOf(msg));
        }
    }

    /**
     * Repeats the mode check so the broadcast obeys it even when called on its own. Messages that
     * are neither String nor Throwable are sent as an empty string; a Throwable without a message
     * yields a null "msg" extra.
     */
    private static void sendLogShow(Context context, String tag, Object msg, Level level) {
        if (context == null) return;
        if (!isActive()) return;
        try {
            String strMsg = "";
            if (msg instanceof String) {
                strMsg = (String) msg;
            } else if (msg instanceof Throwable) {
                strMsg = ((Throwable) msg).getMessage();
            }
            Intent intent = new Intent();
            intent.setAction(SENDLOG_ACTION);
            intent.putExtra("tag", tag);
            intent.putExtra("msg", strMsg);
            // The receiver gets a hex RGB string, e.g. "#FF0000" for ERROR.
            intent.putExtra("color", level.color);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Broadcast failures are printed, not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Each level carries the color sent in the broadcast; DEFAULT is never passed by the methods
     * here.
     */
    public enum Level {
        DEFAULT("#000000"),
        VERBOSE("#FFFF00"),
        DEBUG("#00FF00"),
        INFO("#0000FF"),
        WARN("#00FFFF"),
        ERROR("#FF0000");

        String color;

        Level(String color) {
            this.color = color;
        }
    }
}
