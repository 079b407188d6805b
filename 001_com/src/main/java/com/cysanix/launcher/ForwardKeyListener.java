/*
 * Passes every key event on a view to KeyEventHandler and returns whether it was handled.
 */
package com.cysanix.launcher;

import android.view.KeyEvent;
import android.view.View;

class ForwardKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent ev) {
        return KeyEventHandler.handleKeyEvent(v, keyCode, ev);
    }
}
