/*
 * Routes log messages to android.util.Log under a LogTag name, with LauncherBD as the default tag
 * for the one-argument helpers. Every call is dropped unless OneShotConfig.isDebug is true and the
 * message is non-null. Throwables are logged with their message and stack trace, and other objects
 * through String.valueOf. Warnings and errors are also forwarded to LauncherLog.fabricLog with the
 * matching priority.
 */
package com.cysanix.launcher.oneshot.helper;

import android.util.Log;

import com.cysanix.launcher.oneshot.OneShotConfig;
import com.cysanix.launcher.util.LauncherLog;

public class Logger2 {

    public static void v(Object msg) {
        v(LogTag.LauncherBD, msg);
    }

    public static void d(Object msg) {
        d(LogTag.LauncherBD, msg);
    }

    public static void i(Object msg) {
        i(LogTag.LauncherBD, msg);
    }

    public static void w(Object msg) {
        w(LogTag.LauncherBD, msg);
    }

    public static void e(Object msg) {
        e(LogTag.LauncherBD, msg);
    }

    /**
     * info and debug are aliases for i and d with the default tag.
     */
    public static void info(Object msg) {
        i(msg);
    }

    public static void debug(Object msg) {
        d(msg);
    }

    public static void v(LogTag tag, Object msg) {
        if(OneShotConfig.isDebug && msg != null) {
            if(msg instanceof Throwable) {
                Throwable throwable = (Throwable) msg;
                // tag.name() gives the enum constant's identifier, for example LauncherBD, as the
                // Android log tag.
                Log.v(tag.name(), throwable.getMessage(), throwable);
            } else {
                Log.v(tag.name(), String.valueOf(msg));
            }
        }
    }

    public static void d(LogTag tag, Object msg) {
        if(OneShotConfig.isDebug && msg != null) {
            if(msg instanceof Throwable) {
                Throwable throwable = (Throwable) msg;
                Log.d(tag.name(), throwable.getMessage(), throwable);
            } else {
                Log.d(tag.name(), String.valueOf(msg));
            }
        }
    }

    public static void i(LogTag tag, Object msg) {
        if(OneShotConfig.isDebug && msg != null) {
            if(msg instanceof Throwable) {
                Throwable throwable = (Throwable) msg;
                Log.i(tag.name(), throwable.getMessage(), throwable);
            } else {
                Log.i(tag.name(), String.valueOf(msg));
            }
        }
    }

    public static void w(LogTag tag, Object msg) {
        if(OneShotConfig.isDebug && msg != null) {
            if(msg instanceof Throwable) {
                Throwable throwable = (Throwable) msg;
                Log.w(tag.name(), throwable.getMessage(), throwable);
                // Warnings reach fabricLog in both branches; for a plain message the throwable
                // argument is null.
                LauncherLog.fabricLog(Log.WARN, tag.name(), throwable.getMessage(), throwable);
            } else {
                Log.w(tag.name(), String.valueOf(msg));
                LauncherLog.fabricLog(Log.WARN, tag.name(), String.valueOf(msg), null);
            }
        }
    }

    public static void e(LogTag tag, Object msg) {
        if(OneShotConfig.isDebug && msg != null) {
            if(msg instanceof Throwable) {
                Throwable throwable = (Throwable) msg;
                Log.e(tag.name(), throwable.getMessage(), throwable);
                // Errors follow the same double path as warnings, with Log.ERROR as the priority.
                LauncherLog.fabricLog(Log.ERROR, tag.name(), throwable.getMessage(), throwable);
            } else {
                Log.e(tag.name(), String.valueOf(msg));
                LauncherLog.fabricLog(Log.ERROR, tag.name(), String.valueOf(msg), null);
            }
        }
    }

    /**
     * Constant names are used verbatim as Android log tags, so renaming a constant changes the tag
     * that log filters must match.
     */
    public enum LogTag {
        LauncherBD
        , ASYNC
        , EXCEPTION
        , SHELL_CMD
        , CLEAR_MEMORY
        , CLEAR_CACHE
        , CLEAR_APP
        , DELETE_APP
        , SCAN_APP
        , ANIM_CTRL
    }
}
