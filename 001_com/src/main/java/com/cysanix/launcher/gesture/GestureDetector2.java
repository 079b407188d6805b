package com.cysanix.launcher.gesture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.InputEventConsistencyVerifier;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.cysanix.launcher.R;

/**
 * Turns a touch stream into tap, scroll, fling and long-press callbacks, plus two- and
 * three-finger double taps and flings. Every event of a stream must be fed in order on the
 * handler's thread.
 */
public class GestureDetector2 {

	/**
	 * The listener that is used to notify when gestures occur. If you want to
	 * listen for all the different gestures then implement this interface.
	 */
	public interface OnGestureListener {

		/**
		 * Notified when a tap occurs with the down {@link MotionEvent} that
		 * triggered it. This will be triggered immediately for every down event.
		 * All other events should be preceded by this.
		 * 
		 * @param e
		 *            The down motion event.
		 */
		boolean onDown(MotionEvent e);

		/**
		 * The user has performed a down {@link MotionEvent} and not performed a
		 * move or up yet. This event is commonly used to provide visual
		 * feedback to the user to let them know that their action has been
		 * recognized i.e. highlight an element.
		 * 
		 * @param e
		 *            The down motion event
		 */
		void onShowPress(MotionEvent e);

		/**
		 * Notified when a tap occurs with the up {@link MotionEvent} that
		 * triggered it.
		 * 
		 * @param e
		 *            The up motion event that completed the first tap
		 * @return true if the event is consumed, else false
		 */
		boolean onSingleTapUp(MotionEvent e);

		/**
		 * Notified when a scroll occurs with the initial on down
		 * {@link MotionEvent} and the current move {@link MotionEvent}. The
		 * distance in x and y is also supplied for convenience.
		 * 
		 * @param e1
		 *            The first down motion event that started the scrolling.
		 * @param e2
		 *            The move motion event that triggered the current onScroll.
		 * @param distanceX
		 *            The distance along the X axis that has been scrolled since
		 *            the last call to onScroll. This is NOT the distance
		 *            between {@code e1} and {@code e2}.
		 * @param distanceY
		 *            The distance along the Y axis that has been scrolled since
		 *            the last call to onScroll. This is NOT the distance
		 *            between {@code e1} and {@code e2}.
		 * @return true if the event is consumed, else false
		 */
		boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		/**
		 * Notified when a long press occurs with the initial on down
		 * {@link MotionEvent} that triggered it.
		 * 
		 * @param e
		 *            The initial on down motion event that started the longpress.
		 */
		void onLongPress(MotionEvent e);

		/**
		 * Notified of a fling event when it occurs with the initial on down
		 * {@link MotionEvent} and the matching up {@link MotionEvent}. The
		 * calculated velocity is supplied along the x and y axis in pixels per
		 * second.
		 * 
		 * @param e1
		 *            The first down motion event that started the fling.
		 * @param e2
		 *            The move motion event that triggered the current onFling.
		 * @param velocityX
		 *            The velocity of this fling measured in pixels per second
		 *            along the x axis.
		 * @param velocityY
		 *            The velocity of this fling measured in pixels per second
		 *            along the y axis.
		 * @return true if the event is consumed, else false
		 */
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}

	/**
	 * The listener that is used to notify when a double-tap or a confirmed
	 * single-tap occur.
	 */
	public interface OnDoubleTapListener {
		/**
		 * Notified when a single-tap occurs.
		 * <p>
		 * Unlike {@link OnGestureListener#onSingleTapUp(MotionEvent)}, this will
		 * only be called after the detector is confident that the user's first
		 * tap is not followed by a second tap leading to a double-tap gesture.
		 * 
		 * @param e
		 *            The down motion event of the single-tap.
		 * @return true if the event is consumed, else false
		 */
		boolean onSingleTapConfirmed(MotionEvent e);

		/**
		 * Notified when a double-tap occurs.
		 * 
		 * @param e
		 *            The down motion event of the first tap of the double-tap.
		 * @return true if the event is consumed, else false
		 */
		boolean onDoubleTap(MotionEvent e);

		/**
		 * Notified when an event within a double-tap gesture occurs, including
		 * the down, move, and up events.
		 * 
		 * @param e
		 *            The motion event that occurred during the double-tap
		 *            gesture.
		 * @return true if the event is consumed, else false
		 */
		boolean onDoubleTapEvent(MotionEvent e);
	}

	/**
	 * The listener that is used to notify when a two-finger double-tap or a
	 * confirmed two-finger single-tap occur.
	 */
	public interface OnTwoFingerGestureListener {
		boolean onTwoFingerDoubleTap(MotionEvent e);

		boolean onTwoFingerDoubleTapEvent(MotionEvent e);

		boolean onTwoFingerFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

		boolean onTwoFingerSingleTapConfirmed(MotionEvent e);
	}

	/**
	 * The listener that is used to notify when a three-finger double-tap or a
	 * three-finger fling occur.
	 */
	public interface OnThreeFingerGestureListener {
		boolean onThreeFingerDoubleTap(MotionEvent e);

		boolean onThreeFingerDoubleTapEvent(MotionEvent e);

		boolean onThreeFingerFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

		boolean onThreeFingerSingleTapConfirmed(MotionEvent e);
	}

	/**
	 * Read once when the class loads, not per context.
	 */
	private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

	// Handler message types
	private static final int SHOW_PRESS = 1;
	private static final int LONG_PRESS = 2;
	private static final int TAP = 3;
	private static final int TAP_TWO_FINGER = 4;

	/**
	 * The slops are stored squared so they can be compared with squared distances without a square
	 * root.
	 */
	private int touchSlopSquare;
	private int tapSlopSquare;
	private int doubleTapSlopSquare;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/**
	 * Determines speed during touch scrolling
	 */
	private VelocityTracker velocityTracker;
	private boolean isDown;
	private int statusBarHeight;
	private float downY;
	private float downX;
	private boolean ignoreMultiPointer;
	/**
	 * Stays 0 without a context, so in the one-finger fling check any vertical movement of at
	 * least 1 px counts.
	 */
	private int twoFingerSignificantDistance = 0;

	/*
	 * Two finger gesture
	 */
	private int firstPointerId;
	private int secondPointerId;
	private boolean secondPointerDown;
	private MotionEvent secondDownEvent;
	private MotionEvent secondUpEvent;
	/**
	 * currentPointerCount counts POINTER_DOWNs in this gesture (1 = two fingers, 2 = three).
	 * upPointerCount counts POINTER_UPs. previousPointerCount keeps the last gesture's count so a
	 * second tap can be matched by finger count.
	 */
	private int currentPointerCount = 0;
	private int upPointerCount = 0;
	private int previousPointerCount = 0;

	private boolean longPressEnabled;

	/**
	 * True if we are at present listening for a double-tap gesture, false
	 * otherwise
	 */
	private boolean doubleTapDetected;

	/**
	 * True if we are at present listening for a two-finger double-tap gesture,
	 * false otherwise
	 */
	private boolean twoFingerGestureActive;

	/**
	 * True if the long press gesture has already caused an event, false
	 * otherwise
	 */
	private boolean longPressed;

	private OnGestureListener gestureListener;
	private OnDoubleTapListener doubleTapListener;
	private OnTwoFingerGestureListener twoFingerListener;
	private OnThreeFingerGestureListener threeFingerListener;

	/**
	 * True while a pointer is still down.
	 */
	private boolean stillDown;

	private MotionEvent currentDownEvent;
	private MotionEvent previousUpEvent;

	/**
	 * False once the touch has left the bounds of the double tap slop.
	 */
	private boolean possibleDoubleTap;

	private boolean singleTapPending;

	private float lastScrollY;
	private float lastScrollX;

	/**
	 * Null unless instrumentation is enabled, so every use is null-checked.
	 */
	private final InputEventConsistencyVerifier consistencyVerifier = InputEventConsistencyVerifier
			.isInstrumentationEnabled() ? new InputEventConsistencyVerifier(this, 0) : null;

	private final Handler handler;

	/**
	 * Creates a GestureDetector2 with the supplied listener. You may only use
	 * this constructor from a thread with a Looper.
	 * 
	 * @param listener
	 *            the listener invoked for all the callbacks, this must not be
	 *            null.
	 * 
	 * @throws NullPointerException
	 *             if {@code listener} is null.
	 * 
	 * @deprecated Use {@link #GestureDetector2(Context, OnGestureListener)}
	 *             instead.
	 */
	@Deprecated
	public GestureDetector2(OnGestureListener listener) {
		this(null, listener, null);
	}

	/**
	 * Creates a GestureDetector2 with the supplied listener that runs deferred
	 * events on the thread associated with the supplied {@link Handler}.
	 * 
	 * @param handler
	 *            the handler to use
	 * @param listener
	 *            the listener invoked for all the callbacks, this must not be
	 *            null.
	 * 
	 * @throws NullPointerException
	 *             if {@code listener} is null.
	 * 
	 * @deprecated Use {@link #GestureDetector2(Context, OnGestureListener, Handler)}
	 *             instead.
	 */
	@Deprecated
	public GestureDetector2(OnGestureListener listener, Handler handler) {
		this(null, listener, handler);
	}

	/**
	 * Creates a GestureDetector2 with the supplied listener. You may only use
	 * this constructor from a thread with a Looper.
	 * 
	 * @param context
	 *            the application's context
	 * @param listener
	 *            the listener invoked for all the callbacks, this must not be
	 *            null.
	 */
	public GestureDetector2(Context context, OnGestureListener listener) {
		this(context, listener, null);
	}

	/**
	 * Creates a GestureDetector2 with the supplied listener that runs deferred
	 * events on the thread associated with the supplied {@link Handler}.
	 * 
	 * @param context
	 *            the application's context
	 * @param listener
	 *            the listener invoked for all the callbacks, this must not be
	 *            null.
	 * @param handler
	 *            the handler to use
	 * 
	 * @throws NullPointerException
	 *             if {@code listener} is null.
	 */
	public GestureDetector2(Context context, OnGestureListener listener, Handler handler) {
		// ignoreMultiPointer is true only for a non-null context targeting FROYO or later; with a
		// null context it is false.
		this(context, listener, handler, context != null
				&& context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO);
	}

	public GestureDetector2(Context context, OnGestureListener listener, Handler handler, boolean ignoreMultiPointer) {
		if (handler != null) {
			// Only the looper of the given handler is used; messages are always handled by
			// GestureHandler.
			this.handler = new GestureHandler(handler);
		} else {
			this.handler = new GestureHandler();
		}
		this.gestureListener = listener;
		if (listener instanceof OnDoubleTapListener) {
			setOnDoubleTapListener((OnDoubleTapListener)listener);
		}
		if (listener instanceof OnTwoFingerGestureListener) {
			setOnTwoFingerDoubleTapListener((OnTwoFingerGestureListener)listener);
		}
		if (listener instanceof OnThreeFingerGestureListener) {
			setOnThreeFingerDoubleTapListener((OnThreeFingerGestureListener)listener);
		}
		initialize(context, ignoreMultiPointer);
	}

	private void initialize(Context context, boolean ignoreMultiPointer) {
		if (gestureListener == null) {
			throw new NullPointerException("OnGestureListener must not be null");
		}
		longPressEnabled = true;
		this.ignoreMultiPointer = ignoreMultiPointer;

		int touchSlop;
		if (context == null) {
			touchSlop = ViewConfiguration.getTouchSlop();
			ViewConfiguration.getDoubleTapSlop();
			// Fixed at 2200 regardless of density. It is compared with velocities from
			// computeCurrentVelocity(1000, ...), so the unit is px per second.
			minFlingVelocity = 2200;
			maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
		} else {
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = configuration.getScaledTouchSlop();
			minFlingVelocity = 2200;
			maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		}
		// Example: a touch slop of 8 px gives 64.
		touchSlopSquare = touchSlop * touchSlop;
		// 2500 is a 50 px radius squared. An offset of (30, 40) gives exactly 2500: the move check
		// at 801 uses >, so it keeps possibleDoubleTap, but isWithinDoubleTapSlop uses <, so it
		// rejects it.
		tapSlopSquare = 2500;
		doubleTapSlopSquare = 2500;

		if (context != null && context.getResources() != null) {
			// Both values stay 0 without a context or resources, so the status-bar filter then
			// drops nothing.
			statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
			twoFingerSignificantDistance = context.getResources().getDimensionPixelSize(
					R.dimen.twofingergesture_significant_distance);
		}
	}

	/**
	 * Sets the listener for double-tap and confirmed single-tap events.
	 * 
	 * @param listener The listener to notify.
	 */
	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		doubleTapListener = listener;
	}

	public void setOnTwoFingerDoubleTapListener(OnTwoFingerGestureListener listener) {
		twoFingerListener = listener;
	}

	public void setOnThreeFingerDoubleTapListener(OnThreeFingerGestureListener listener) {
		threeFingerListener = listener;
	}

	/**
	 * Set whether longpress is enabled, if this is enabled when a user
	 * presses and holds down you get a longpress event and nothing further.
	 * If it's disabled the user can press and hold down and then later
	 * moved their finger and you will get scroll events. By default
	 * longpress is enabled.
	 * 
	 * @param enabled whether longpress should be enabled.
	 */
	public void setIsLongpressEnabled(boolean enabled) {
		longPressEnabled = enabled;
	}

	/**
	 * @return true if longpress is enabled, else false.
	 */
	public boolean isLongpressEnabled() {
		return longPressEnabled;
	}

	/**
	 * Analyzes the given motion event and if applicable triggers the
	 * appropriate callbacks on the {@link OnGestureListener} supplied.
	 * 
	 * @param event The current motion event.
	 * @return true if the {@link OnGestureListener} consumed the event,
	 *              else false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (consistencyVerifier != null) {
			consistencyVerifier.onTouchEvent(event, 0);
		}

		final int action = event.getAction();

		boolean handled = false;

		float y = event.getY();
		float x = event.getX();

		// Touches inside the status bar area are ignored, except the up that ends a gesture
		if (y < statusBarHeight && (action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
			return false;
		}

		// Nothing is processed until a DOWN arrives; isDown keeps later events of that gesture
		// flowing.
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN || isDown) {
			addVelocityMovement(event);
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					isDown = true;
					currentPointerCount = 0;
					upPointerCount = 0;
					if (doubleTapListener != null) {
						// A pending TAP means the previous tap is still unconfirmed. It is removed
						// either way, and a new one is posted below unless this down completes a
						// double tap.
						boolean hadTapMessage = handler.hasMessages(TAP);
						if (hadTapMessage) {
							handler.removeMessages(TAP);
						}
						if (secondPointerDown) {
							secondPointerDown = false;
						}

						// Must run before currentDownEvent is replaced below, because it compares
						// against the previous down.
						if ((currentDownEvent != null) && (previousUpEvent != null) && hadTapMessage
								&& isDoubleTap(currentDownEvent, previousUpEvent, event)) {

							doubleTapDetected = true;
							handled |= doubleTapListener.onDoubleTap(currentDownEvent);
							handled |= doubleTapListener.onDoubleTapEvent(event);
						} else {
							// TAP is timed from this DOWN, and at that point it confirms a single
							// tap only if the finger is already up.
							handler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
						}
					}

					firstPointerId = event.getPointerId(0);
					downX = x;
					downY = y;
					lastScrollX = x;
					lastScrollY = y;
					if (currentDownEvent != null) {
						// The detector keeps its own copies via obtain and recycles the old one,
						// because the caller's event may be reused after return.
						currentDownEvent.recycle();
					}

					currentDownEvent = MotionEvent.obtain(event);
					singleTapPending = true;
					possibleDoubleTap = true;
					stillDown = true;
					longPressed = false;

					if (longPressEnabled) {
						handler.removeMessages(LONG_PRESS);
						// MotionEvent times and sendEmptyMessageAtTime both use the uptime clock,
						// so these deadlines are relative to the actual down.
						handler.sendEmptyMessageAtTime(LONG_PRESS, currentDownEvent.getDownTime() + TAP_TIMEOUT
								+ LONG_PRESS_TIMEOUT);
					}
					handler.sendEmptyMessageAtTime(SHOW_PRESS, currentDownEvent.getDownTime() + TAP_TIMEOUT);
					handled |= gestureListener.onDown(event);
					break;

				case MotionEvent.ACTION_UP:
					isDown = false;
					stillDown = false;
					MotionEvent currentUpEvent = MotionEvent.obtain(event);
					if (doubleTapDetected) {
						handled |= doubleTapListener.onDoubleTapEvent(event);
					} else {
						// After a long press, the up produces neither a tap nor a fling.
						if (longPressed) {
							handler.removeMessages(TAP);
							longPressed = false;
						} else if (singleTapPending) {
							handled |= gestureListener.onSingleTapUp(event);
						} else {
							// A fling needs: movement past touch slop, more than
							// twoFingerSignificantDistance of vertical travel, no second pointer,
							// and either axis faster than 2200 px/s.
							velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
							final float velocityY = velocityTracker.getYVelocity();
							final float velocityX = velocityTracker.getXVelocity();
							final int xDiff = (int)(x - downX);
							final boolean movedVertically = Math.abs((int)((y - downY))) > twoFingerSignificantDistance;

							if (movedVertically
									&& !secondPointerDown
									&& ((Math.abs(velocityY) > minFlingVelocity) || (Math.abs(velocityX) > minFlingVelocity))) {
								handled |= gestureListener.onFling(currentDownEvent, event, velocityX, velocityY);
							}
						}
					}
					if (previousUpEvent != null) {
						previousUpEvent.recycle();
					}

					// Kept so the next DOWN can test for a double tap.
					previousUpEvent = currentUpEvent;
					releaseVelocityTracker();
					if (secondPointerDown) {
						secondPointerDown = false;
					}

					doubleTapDetected = false;

					handler.removeMessages(SHOW_PRESS);
					handler.removeMessages(LONG_PRESS);
					// Remembered so the next gesture can be matched by finger count.
					previousPointerCount = currentPointerCount;
					currentPointerCount = 0;
					break;

				case MotionEvent.ACTION_MOVE:
					if (longPressed) {
						break;
					}
					// With ignoreMultiPointer, moves that carry more than one pointer are dropped.
					if (this.ignoreMultiPointer && event.getPointerCount() > 1) {
						break;
					}
					// Measured from the last reported scroll point, not from the down. Both values
					// are positive when the finger moves left or up.
					final float scrollX = lastScrollX - x;
					final float scrollY = lastScrollY - y;
					if (doubleTapDetected) {
						handled |= doubleTapListener.onDoubleTapEvent(event);
					} else if (twoFingerGestureActive) {
						handled |= twoFingerListener.onTwoFingerDoubleTapEvent(event);
					} else if (singleTapPending) {
						final int deltaX = (int)(x - currentDownEvent.getX());
						final int deltaY = (int)(y - currentDownEvent.getY());
						int distance = (deltaX * deltaX) + (deltaY * deltaY);
						if (distance > touchSlopSquare) {
							handled = gestureListener.onScroll(currentDownEvent, event, scrollX, scrollY);
							lastScrollX = x;
							lastScrollY = y;
							singleTapPending = false;
							handler.removeMessages(TAP);
							handler.removeMessages(SHOW_PRESS);
							handler.removeMessages(LONG_PRESS);
						}
						// Checked separately from touch slop: leaving the 50 px radius rules this
						// tap out as the first half of a double tap.
						if (distance > tapSlopSquare) {
							possibleDoubleTap = false;
						}
					} else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
						handled = gestureListener.onScroll(currentDownEvent, event, scrollX, scrollY);
						lastScrollX = x;
						lastScrollY = y;
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					cancel();
					break;

				case MotionEvent.ACTION_POINTER_UP:
					upPointerCount++;
					if (secondUpEvent != null) {
						secondUpEvent.recycle();
					}

					secondUpEvent = MotionEvent.obtain(event);
					if (twoFingerGestureActive) {
						handled |= twoFingerListener.onTwoFingerDoubleTapEvent(event);

					} else if (longPressed) {
						handler.removeMessages(TAP);
						longPressed = false;
					} else {
						velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
						final float velocityY = velocityTracker.getYVelocity();
						final float velocityX = velocityTracker.getXVelocity();
						final int xDiff = (int)(x - downX);
						// The distance is fixed at 150 px here, unlike the one-finger case.
						// Horizontal velocity alone qualifies; vertical velocity also needs the
						// 150 px travel.
						final boolean movedVertically = Math.abs((int)((y - downY))) > 150;

						if ((movedVertically && Math.abs(velocityY) > minFlingVelocity)
								|| Math.abs(velocityX) > minFlingVelocity) {
							// Only fling when all pointers of the gesture were lifted together
							if (upPointerCount == currentPointerCount) {
								if (upPointerCount > 1) {
									if (threeFingerListener != null) {
										handled |= threeFingerListener.onThreeFingerFling(secondDownEvent, event, velocityX, velocityY);
									}
								} else if (twoFingerListener != null) {
									handled |= twoFingerListener.onTwoFingerFling(secondDownEvent, event, velocityX, velocityY);
								}
							}
						}
					}

					if (ignoreMultiPointer && event.getPointerCount() == 2) {
						// The pointer staying down becomes the scroll reference. The tracker
						// restarts so the lifted finger's history does not feed a later fling.
						final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						final int pointerIndex = index == 0 ? 1 : 0;
						lastScrollX = event.getX(pointerIndex);
						lastScrollY = event.getY(pointerIndex);
						velocityTracker.recycle();
						velocityTracker = VelocityTracker.obtain();
					}

					// Keep the two-finger gesture active until all its pointers are up
					boolean lastTwoFingerGestureState = twoFingerGestureActive;
					twoFingerGestureActive = false;
					if (lastTwoFingerGestureState && upPointerCount != previousPointerCount) {
						twoFingerGestureActive = true;
					}
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					currentPointerCount++;

					// With ignoreMultiPointer, a second finger cancels the gesture. isDown stays
					// true, so the remaining events still reach the switch.
					if (ignoreMultiPointer) {
						cancel();
						break;
					}

					if (handler.hasMessages(TAP)) {
						handler.removeMessages(TAP);
					}

					final boolean pendingTwoFingerTap = handler.hasMessages(TAP_TWO_FINGER);
					// The same finger count as the previous gesture, with its confirmation still
					// pending, is a double-tap candidate.
					if (currentPointerCount == previousPointerCount && pendingTwoFingerTap) {
						handler.removeMessages(TAP_TWO_FINGER);
					}

					if (currentPointerCount == previousPointerCount && secondDownEvent != null && secondUpEvent != null
							&& pendingTwoFingerTap && isTwoFingerDoubleTap(secondDownEvent, secondUpEvent, event)) {

						twoFingerGestureActive = true;
						if (currentPointerCount > 1) {
							if (threeFingerListener != null) {
								handled |= threeFingerListener.onThreeFingerDoubleTap(event);
								handled |= threeFingerListener.onThreeFingerDoubleTapEvent(event);
							}
						} else {

							handled |= twoFingerListener.onTwoFingerDoubleTap(event);
							handled |= twoFingerListener.onTwoFingerDoubleTapEvent(event);
						}
						// Cleared so a third tap starts a new sequence instead of matching again.
						secondDownEvent = null;
						secondUpEvent = null;
					} else {
						// Confirms a single multi-finger tap after DOUBLE_TAP_TIMEOUT if every
						// finger is up by then.
						handler.sendEmptyMessageDelayed(TAP_TWO_FINGER, DOUBLE_TAP_TIMEOUT);
					}

					secondPointerDown = true;
					if (secondDownEvent != null) {
						secondDownEvent.recycle();
					}

					// Index 0 is the oldest pointer, not necessarily the one that went down;
					// isTwoFingerDoubleTap corrects this.
					secondPointerId = event.getPointerId(0);
					secondDownEvent = MotionEvent.obtain(event);
					break;
			}
			if (!handled && consistencyVerifier != null) {
				consistencyVerifier.onUnhandledEvent(event, 0);
			}

		} 

		return handled;
	}

	private void addVelocityMovement(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Cancels the current gesture and pending callbacks.
	 */
	public void cancel() {
		// TAP_TWO_FINGER stays queued and isDown is unchanged, so events after a cancel still
		// reach the switch.
		handler.removeMessages(SHOW_PRESS);
		handler.removeMessages(LONG_PRESS);
		handler.removeMessages(TAP);
		releaseVelocityTracker();

		doubleTapDetected = false;
		currentPointerCount = 0;
		twoFingerGestureActive = false;

		stillDown = false;
		singleTapPending = false;
		possibleDoubleTap = false;

		if (longPressed) {
			longPressed = false;
		}
	}

	private boolean isDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
		if (!possibleDoubleTap) {
			return false;
		}
		// The gap runs from the previous UP to this DOWN. Distance is between the two downs on
		// truncated coordinates. Example: (100,100) to (130,139) gives 900 + 1521 = 2421, which is
		// a double tap.
		if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
			return false;
		}
		int deltaX = (int)firstDown.getX() - (int)secondDown.getX();
		int deltaY = (int)firstDown.getY() - (int)secondDown.getY();
		return deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;
	}

	/**
	 * Called with the previous gesture's POINTER_DOWN and POINTER_UP copies and the current
	 * POINTER_DOWN. The parameter names shadow the fields of the same name.
	 */
	private boolean isTwoFingerDoubleTap(MotionEvent currentDownEvent, MotionEvent previousUpEvent,
			MotionEvent currentSecondDown) {

		if (!possibleDoubleTap) {
			return false;
		}
		if (currentSecondDown == null || previousUpEvent == null || currentDownEvent == null) {
			return false;
		}

		if (currentSecondDown.getEventTime() - previousUpEvent.getEventTime() > DOUBLE_TAP_TIMEOUT) {
			return false;
		}

		// Pick the index of the other pointer in each event, updating the tracked pointer ids
		int pointerIndex = (currentDownEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int id = currentDownEvent.getPointerId(pointerIndex);
		int downIndex;
		if (firstPointerId == id) {
			downIndex = pointerIndex == 0 ? 1 : 0;
			firstPointerId = currentDownEvent.getPointerId(downIndex);
		} else {
			downIndex = 1;
		}

		pointerIndex = (currentSecondDown.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		id = currentSecondDown.getPointerId(pointerIndex);
		int currentIndex;
		if (secondPointerId == id) {
			currentIndex = pointerIndex == 0 ? 1 : 0;
			secondPointerId = currentSecondDown.getPointerId(currentIndex);
		} else {
			currentIndex = 1;
		}

		// getX() and getY() without an index read pointer index 0.
		int firstDownX1 = (int)currentDownEvent.getX();
		int firstDownY1 = (int)currentDownEvent.getY();
		int secondDownX1 = (int)currentSecondDown.getX();
		int secondDownY1 = (int)currentSecondDown.getY();

		int firstDownX2 = (int)currentDownEvent.getX(downIndex);
		int firstDownY2 = (int)currentDownEvent.getY(downIndex);
		int secondDownX2 = (int)currentSecondDown.getX(currentIndex);
		int secondDownY2 = (int)currentSecondDown.getY(currentIndex);

		boolean isDoubleTab11_21 = isWithinDoubleTapSlop(firstDownX1, firstDownY1, secondDownX1, secondDownY1);
		boolean isDoubleTab11_22 = isWithinDoubleTapSlop(firstDownX1, firstDownY1, secondDownX2, secondDownY2);
		boolean isDoubleTab12_21 = isWithinDoubleTapSlop(firstDownX2, firstDownY2, secondDownX1, secondDownY1);
		boolean isDoubleTab12_22 = isWithinDoubleTapSlop(firstDownX2, firstDownY2, secondDownX2, secondDownY2);

		// True when any two of the four cross-pairings fall within the 50 px slop.
		return (isDoubleTab11_21 && isDoubleTab11_22) || (isDoubleTab11_21 && isDoubleTab12_21)
				|| (isDoubleTab11_21 && isDoubleTab12_22) || (isDoubleTab11_22 && isDoubleTab12_21)
				|| (isDoubleTab11_22 && isDoubleTab12_22) || (isDoubleTab12_21 && isDoubleTab12_22);
	}

	private boolean isWithinDoubleTapSlop(int firstX, int firstY, int secondX, int secondY) {
		int deltaX = firstX - secondX;
		int deltaY = firstY - secondY;
		return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
	}

	/**
	 * Removing TAP keeps a long press from also being confirmed as a single tap. longPressed then
	 * suppresses scrolling and the tap on up.
	 */
	private void dispatchLongPress() {
		handler.removeMessages(TAP);
		longPressed = true;
		gestureListener.onLongPress(currentDownEvent);
	}

	private class GestureHandler extends Handler {

		GestureHandler() {
			super();
		}

		GestureHandler(Handler handler) {
			super(handler.getLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_PRESS:
					gestureListener.onShowPress(currentDownEvent);
					break;

				case LONG_PRESS:
					dispatchLongPress();
					break;

				case TAP:
					if (doubleTapListener != null) {
						// A finger still held at the deadline means no single-tap confirmation at
						// all.
						if (!stillDown) {
							doubleTapListener.onSingleTapConfirmed(currentDownEvent);
						}
					}
					break;

				case TAP_TWO_FINGER:
					if (twoFingerListener != null) {
						if (!stillDown) {
							twoFingerListener.onTwoFingerSingleTapConfirmed(currentDownEvent);
						}
					}
					break;
				default:
					// Only the four codes above are ever posted; any other value is treated as an
					// error.
					throw new RuntimeException("Unknown message " + msg);
			}
		}
	}
}
