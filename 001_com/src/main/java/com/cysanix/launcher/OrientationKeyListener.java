/*
 * Passes each key event to KeyEventHandler with the view's current screen orientation, returning
 * whether the handler consumed it.
 */
package com.cysanix.launcher;

import android.view.KeyEvent;
import android.view.View;

class OrientationKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent ev) {
        return KeyEventHandler.handleKeyEventForOrientation(v, keyCode, ev, v.getResources().getConfiguration().orientation);
    }
}
