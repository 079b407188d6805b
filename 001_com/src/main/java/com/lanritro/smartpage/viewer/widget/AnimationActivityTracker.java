package com.lanritro.smartpage.viewer.widget;

/**
 * Counts the animations that are running, so a new one can wait until all have ended.
 */
public class AnimationActivityTracker {
    private int count;

    public synchronized void add() {
        count++;
    }

    public synchronized void remove() {
        if (count > 0) {
            count--;
        }
    }

    public synchronized void clear() {
        count = 0;
    }

    public synchronized boolean isAnimationActivating() {
        return count > 0;
    }
}
