package com.lanritro.smartpage.viewer.listener;

/**
 * Swipe detector of the smart page header; it reports a downward swipe to its listener.
 */
public class SwipeTouchDetector {
    public interface SwipeDownListener {
        void swipeDown();
    }

    private final SwipeDownListener listener;

    public SwipeTouchDetector(SwipeDownListener listener) {
        this.listener = listener;
    }
}
