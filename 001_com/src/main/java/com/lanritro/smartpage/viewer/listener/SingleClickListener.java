package com.lanritro.smartpage.viewer.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through per interval, so a double tap opens a page once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;

    private long clickInterval = MIN_CLICK_INTERVAL;
    private long lastClickTime;

    public abstract void onSingleClick(View v);

    /** Clicks closer together than interval (ms) count as one. */
    public void setClickInterval(long interval) {
        clickInterval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < clickInterval) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
