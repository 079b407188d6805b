/*
 * Implements the Logger interface by forwarding each level (e, w, i, d, v) to the matching
 * android.util.Log call with the given tag. Calls that carry a Throwable first log a dashed
 * separator line at the same level, then the message with the throwable; message-only calls log
 * just the message. When no message is given, the throwable's toString() is used as the message,
 * except at the w level.
 */
package dravonia.yatoyato.ennlibs.log;

import android.util.Log;

import dravonia.yatoyato.ennlibs.core.log.Logger;

public class AndroidLogger implements Logger {

    /**
     * Emitted as a separate entry before each call that carries a throwable.
     */
    private static final String SEPARATOR_LOG_LINE = "--------------------------------------------------------------------------------";

    private static final int POSITION_TARGET_METHOD_IN_TRACE_STACK = 4;

    /**
     * Separator and message go out as two Log entries, so entries from other threads can fall
     * between them.
     */
    @Override
    public void e(String TAG, String msg, Throwable tr) {

        Log.e(TAG, SEPARATOR_LOG_LINE);
        Log.e(TAG, msg, tr);
    }

    @Override
    public void e(String TAG, Throwable tr) {

        Log.e(TAG, SEPARATOR_LOG_LINE);
        // tr.toString() is called directly, so a null throwable throws NullPointerException here
        // instead of being logged.
        Log.e(TAG, tr.toString(), tr);
    }

    @Override
    public void e(String TAG, String msg) {

        Log.e(TAG, msg);
    }

    // ================================================================================
    // w
    // ================================================================================

    @Override
    public void w(String TAG, String msg, Throwable tr) {

        Log.w(TAG, SEPARATOR_LOG_LINE);
        Log.w(TAG, msg, tr);
    }

    @Override
    public void w(String TAG, Throwable tr) {

        Log.w(TAG, SEPARATOR_LOG_LINE);
        // Uses the Log.w overload that takes only the throwable, so no toString() message is built
        // as at the other levels.
        Log.w(TAG, tr);
    }

    @Override
    public void w(String TAG, String msg) {

        Log.w(TAG, msg);
    }

    // ================================================================================
    // i
    // ================================================================================

    @Override
    public void i(String TAG, String msg, Throwable tr) {

        Log.i(TAG, SEPARATOR_LOG_LINE);
        Log.i(TAG, msg, tr);
    }

    @Override
    public void i(String TAG, Throwable tr) {

        Log.i(TAG, SEPARATOR_LOG_LINE);
        Log.i(TAG, tr.toString(), tr);
    }

    @Override
    public void i(String TAG, String msg) {

        Log.i(TAG, msg);
    }

    // ================================================================================
    // d
    // ================================================================================

    @Override
    public void d(String TAG, String msg, Throwable tr) {

        Log.d(TAG, SEPARATOR_LOG_LINE);
        Log.d(TAG, msg, tr);
    }

    @Override
    public void d(String TAG, Throwable tr) {

        Log.d(TAG, SEPARATOR_LOG_LINE);
        Log.d(TAG, tr.toString(), tr);
    }

    @Override
    public void d(String TAG, String msg) {

        Log.d(TAG, msg);
    }


    // ================================================================================
    // v
    // ================================================================================

    @Override
    public void v(String TAG, String msg, Throwable tr) {

        Log.v(TAG, SEPARATOR_LOG_LINE);
        Log.v(TAG, msg, tr);
    }

    @Override
    public void v(String TAG, Throwable tr) {

        Log.v(TAG, SEPARATOR_LOG_LINE);
        Log.v(TAG, tr.toString(), tr);
    }

    @Override
    public void v(String TAG, String msg) {

        Log.v(TAG, msg);
    }

    // ================================================================================
    // ユーティリティ
    // ================================================================================

    @Override
    public int getTargetMethodIndexInTraceStack() {
        // Returns the constant index 4 for every call and every instance.
        return POSITION_TARGET_METHOD_IN_TRACE_STACK;
    }
}
