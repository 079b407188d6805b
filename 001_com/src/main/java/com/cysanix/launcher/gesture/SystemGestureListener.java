package com.cysanix.launcher.gesture;

/**
 * Callbacks for swipe and multi-finger double-tap gestures.
 */
public interface SystemGestureListener {
	/**
	 * No callback takes arguments, so implementers receive no coordinates or velocities.
	 */
	public void onSwipeDown();
	public void onSwipeUp();
	public void onSwipeDownTwoFinger();
	public void onSwipeUpTwoFinger();
	public void onDoubleTap1Finger();
	public void onDoubleTap2Finger();
	public void onDoubleTap3Finger();
}
