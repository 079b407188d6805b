package com.cysanix.launcher;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Key navigation between the icons of a page or the dock: the arrow keys move the focus to the
 * previous or next icon in the same parent.
 */
class KeyEventHandler {
	/**
	 * In landscape the dock stands upright, so up and down move along it there.
	 */
	static boolean handleKeyEventForOrientation(View v, int keyCode, KeyEvent e, int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
		}
		return handleKeyEvent(v, keyCode, e);
	}

	static boolean handleKeyEvent(View v, int keyCode, KeyEvent e) {
		if (!(v.getParent() instanceof ViewGroup)) {
			return false;
		}
		final ViewGroup parent = (ViewGroup) v.getParent();
		final int index = parent.indexOfChild(v);
		final int count = parent.getChildCount();
		int next;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				next = index - 1;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				next = index + 1;
				break;
			default:
				return false;
		}
		if (e.getAction() == KeyEvent.ACTION_UP) {
			// The move happens on the key down; the up is only consumed.
			return true;
		}
		if (next >= 0 && next < count) {
			parent.getChildAt(next).requestFocus();
		}
		return true;
	}
}
