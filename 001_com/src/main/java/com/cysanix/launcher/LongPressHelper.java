/*
 * Delivers a long click on a view after the app's long-press timeout unless cancelled first.
 * postCheckForLongPress resets the flag and posts a checker, reusing the current one; the checker
 * fires performLongClick only while the view is attached, window-focused and not yet long-pressed,
 * then unpresses it and sets the flag. cancelLongPress removes the pending checker and resets the
 * flag.
 */
package com.cysanix.launcher;

import android.view.View;

public class LongPressHelper {

	private boolean longPressPerformed;
	private LongPressChecker pendingLongPressCheck;
	private View view;

	public LongPressHelper(final View view) {
		this.view = view;
	}

	public void postCheckForLongPress() {
		this.longPressPerformed = false;

		if (this.pendingLongPressCheck == null) {
			this.pendingLongPressCheck = new LongPressChecker();
		}

		this.view.postDelayed(this.pendingLongPressCheck, LauncherApp.getInstance().getLongPressTimeout());
	}

	public void cancelLongPress() {
		this.longPressPerformed = false;

		if (this.pendingLongPressCheck != null) {
			this.view.removeCallbacks(this.pendingLongPressCheck);
			this.pendingLongPressCheck = null;
		}
	}

	class LongPressChecker implements Runnable {

		@Override
		public void run() {
			if (LongPressHelper.this.view.getParent() != null && LongPressHelper.this.view.hasWindowFocus()
					&& (!LongPressHelper.this.longPressPerformed) && LongPressHelper.this.view.performLongClick()) {
				LongPressHelper.this.view.setPressed(false);
				LongPressHelper.this.longPressPerformed = true;
			}
		}
	}

	public boolean hasPerformedLongPress() {
		return this.longPressPerformed;
	}

}
