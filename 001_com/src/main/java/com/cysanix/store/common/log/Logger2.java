/*
 * Static logging facade over android.util.Log. Only the i and e overloads write anything; the v, w
 * and d overloads have empty bodies and drop their arguments. The one-argument and Throwable
 * overloads of i and e log under the fixed tag StoreApp.
 */
package com.cysanix.store.common.log;

import android.util.Log;

public class Logger2 {

    static public void v(String tag, String message) {

    }

    static public void v(String message) {

    }

    static public void v(String tag, Throwable t) {

    }

    static public void w(String tag, String message) {

    }

    static public void w(String message) {

    }

    static public void w(String tag, Throwable t) {

    }

    static public void d(String tag, String message) {

    }

    static public void d(String message) {

    }

    static public void d(String tag, Throwable t) {

    }

    static public void i(String tag, String message) {
        // A null message is replaced with the text null before it reaches Log.
        Log.i(tag, message == null ? "null" : message);
    }

    static public void i(String message) {
        Log.i("StoreApp", message == null ? "null" : message);
    }

    /**
     * Here the first argument is the message, not a tag, unlike the v, w and d Throwable
     * overloads, whose first parameter is named tag.
     */
    static public void i(String message, Throwable t) {
        Log.i("StoreApp", message == null ? "null" : message, t);
    }

    static public void e(String tag, String message) {
        Log.e(tag, message == null ? "null" : message);
    }

    static public void e(String message) {
        Log.e("StoreApp", message == null ? "null" : message);
    }

    static public void e(String message, Throwable t) {
        Log.e("StoreApp", message == null ? "null" : message, t);
    }
}
