/*
 * Forwards each key event on a view to KeyEventHandler and returns its handled flag.
 */
package com.cysanix.launcher;

import android.view.KeyEvent;
import android.view.View;

/**
 * implementation class for OnKeyListener in Launcher
 *
 */
class LauncherKeyListener implements View.OnKeyListener {

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    return KeyEventHandler.handleKeyEvent(v, keyCode, event);
  }
}
