package com.cysanix.cardviewer.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on one click and drops the clicks that follow within
 * MIN_CLICK_INTERVAL ms (a double tap opens nothing twice). The viewer's screens override the
 * click under several names (onViewClick, onClicked, onClickView, onSingleClick); each passed
 * click goes to all of them, and a screen overrides one.
 */
public abstract class ClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 500;
	private long mLastClickTime;

	public void onViewClick(View view) {
	}

	public void onClicked(View view) {
	}

	public void onClickView(View view) {
	}

	public void onSingleClick(View view) {
	}

	@Override
	public void onClick(View view) {
		long now = SystemClock.elapsedRealtime();
		if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		onViewClick(view);
		onClicked(view);
		onClickView(view);
		onSingleClick(view);
	}
}
