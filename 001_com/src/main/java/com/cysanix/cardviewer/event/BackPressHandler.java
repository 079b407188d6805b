package com.cysanix.cardviewer.event;

import android.view.KeyEvent;
import android.view.View;

/**
 * Hands the back key to a screen's root view: the view takes the focus and passes a released back
 * key to its listener, which consumes it.
 */
public class BackPressHandler {

	/** Told of the back key (screens override onBackPressed or onBackKey). */
	public static abstract class BackPressListener {
		public void onBackPressed() {
		}

		public void onBackKey() {
		}
	}

	public static void setBackPressListener(View view, final BackPressListener listener) {
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK) {
					return false;
				}
				if (event.getAction() == KeyEvent.ACTION_UP) {
					listener.onBackPressed();
					listener.onBackKey();
				}
				return true;
			}
		});
	}

	public static void setOnBackPressListener(View view, BackPressListener listener) {
		setBackPressListener(view, listener);
	}

	public static void setListener(View view, BackPressListener listener) {
		setBackPressListener(view, listener);
	}

	public static void register(View view, BackPressListener listener) {
		setBackPressListener(view, listener);
	}

	public static void attach(View view, BackPressListener listener) {
		setBackPressListener(view, listener);
	}
}
