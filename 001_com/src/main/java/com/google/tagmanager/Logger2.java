/*
 * Sends tag manager messages to the Android log under one fixed tag, at error, warning, info or
 * verbose priority, optionally with a throwable's stack trace.
 */
package com.google.tagmanager;

import android.util.Log;

/**
 * The tag manager's log output.
 */
class Logger2 {
  private static final String TAG = "GoogleTagManager";

  static void e(String message) {
    Log.e(TAG, message);
  }

  static void e(String message, Throwable t) {
    Log.e(TAG, message, t);
  }

  static void w(String message) {
    Log.w(TAG, message);
  }

  static void i(String message) {
    Log.i(TAG, message);
  }

  static void v(String message) {
    Log.v(TAG, message);
  }
}
