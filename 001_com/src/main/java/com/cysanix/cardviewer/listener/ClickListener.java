package com.cysanix.cardviewer.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on one click and drops the clicks that follow within
 * MIN_CLICK_INTERVAL ms (a double tap opens nothing twice).
 */
public abstract class ClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 500;
	private long mLastClickTime;

	public abstract void onViewClick(View view);

	@Override
	public void onClick(View view) {
		long now = SystemClock.elapsedRealtime();
		if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		onViewClick(view);
	}
}
