/*
 * Holds the action bar and lets the user drag it by its handle between two resting translations:
 * getEdgeLeft (open) and getEdgeRight (close). It moves along X in portrait and along Y in
 * landscape. onInterceptTouchEvent takes a gesture once a move on the handle passes the slop.
 * onTouchEvent then shifts the bar's translation with the finger, and on up or cancel calls open
 * or close. Those go through slideToEdge, which picks a duration and starts the Scroller, and
 * computeScroll copies the Scroller position back into the translation on each frame. Both touch
 * handlers share dragState, the down and last positions, the sub-pixel fractions and the velocity
 * tracker. setActionView and setLauncher must be called before touches arrive.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SnowActionBarContainer extends FrameLayout {

	/**
	 * Every touch first asks this view whether it is draggable, so it must be set before any event
	 * reaches the container.
	 */
	SnowActionBarView actionBar;

	private boolean transitioning;

	private Drawable primaryBackground;
	private Drawable stackedBackground;
	private Drawable splitBackground;
	private boolean stacked;
	private boolean split;

	Launcher launcher;

	/**
	 * 0 when idle, 1 while the bar is being dragged; both touch handlers read and write it.
	 */
	private int dragState;
	private float lastX;
	private float lastY;
	/**
	 * The sub-pixel part of the last applied move, carried into the next delta so slow drags are
	 * not lost to int truncation.
	 */
	private float fractionX;
	private float fractionY;
	/**
	 * Absolute movement summed since the down event; a fling needs more than 25 pixels of it.
	 */
	private int totalDx;
	private int totalDy;

	/**
	 * In pixels per second, because velocities are computed over 1000 ms.
	 */
	protected int minFlingVelocity = 500;

	private boolean touchOnHandle;

	private VelocityTracker velocityTracker;

	private float downX;
	private float downY;
	/**
	 * Screen size minus edge slop, refreshed on each down; pointers beyond it count as edge
	 * pointers when a replacement pointer is chosen.
	 */
	private float maxX;
	private int maxFlingVelocity;
	private float maxY;
	private int touchSlop;

	private int activePointer = -1;
	private float edgeSlop;

	/**
	 * True in landscape, where the bar slides on Y instead of X.
	 */
	private boolean vertical;
	private Scroller scroller;

	public SnowActionBarContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		// At construction every background is still null, so drawing is turned off here. The
		// setters below turn it back on when a background is set.
		setBackgroundDrawable(null);
		if (split) {
			setWillNotDraw(splitBackground == null);
		} else {
			setWillNotDraw((primaryBackground == null)
					&& (stackedBackground == null));
		}

        scroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        // Twice the system slop, so a drag starts only after a clearly deliberate move.
        touchSlop = configuration.getScaledTouchSlop()*2;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        vertical = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
	}

	public SnowActionBarContainer(Context context) {
		this(context, null);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	public void setPrimaryBackground(Drawable bg) {
		primaryBackground = bg;
		// In split mode only the split background enables drawing; otherwise either the primary or
		// the stacked one does. The other two setters apply the same rule.
		setWillNotDraw(split ? splitBackground == null : (primaryBackground == null && stackedBackground == null));
		invalidate();
	}

	public void setStackedBackground(Drawable bg) {
		stackedBackground = bg;
		setWillNotDraw(split ? splitBackground == null : (primaryBackground == null && stackedBackground == null));
		invalidate();
	}

	public void setSplitBackground(Drawable bg) {
		splitBackground = bg;
		setWillNotDraw(split ? splitBackground == null : (primaryBackground == null && stackedBackground == null));
		invalidate();
	}

	public void setTransitioning(boolean transitioning) {
		this.transitioning = transitioning;
		// While transitioning, children cannot take focus.
		setDescendantFocusability(transitioning ? FOCUS_BLOCK_DESCENDANTS
				: FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// With zero size there is nothing to draw into.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (split) {
			if (splitBackground != null)
				splitBackground.draw(canvas);
		} else {
			if (primaryBackground != null) {
				primaryBackground.draw(canvas);
			}
			// The stacked background is painted over the primary one only while stacked.
			if (stackedBackground != null && stacked) {
				stackedBackground.draw(canvas);
			}
		}
	}

    @Override
    public ActionMode startActionModeForChild(View child, ActionMode.Callback callback) {
        // Returning null stops any child from starting an action mode.
        return null;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// When the bar cannot be dragged, every event goes on to the children.
		if (!actionBar.isDraggable()) {
			return false;
		}
		boolean intercept = false;

		// Every event feeds the tracker, including those before a drag starts, so the velocity at
		// release covers the whole gesture.
		trackMotion(ev);

		// already dragging: keep the move events
		if (ev.getAction() == MotionEvent.ACTION_MOVE && dragState == 1) {
			return true;
		}

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
		    final int x = (int) ev.getX();
            final int y = (int) ev.getY();
			downX = x;
			downY = y;
			lastX = x;
			lastY = y;
			fractionX = 0;
			fractionY = 0;
			totalDx = 0;
			totalDy = 0;
            activePointer = ev.getPointerId(0);
            touchOnHandle = actionBar.isHandleTouched(x,y);
			// A down while a settle animation is still running starts a drag at once, so the
			// moving bar can be caught.
			dragState = scroller.isFinished() ? 0 : 1;
            final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            maxX = metrics.widthPixels - edgeSlop;
            maxY = metrics.heightPixels - edgeSlop;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			dragState = 0;
		    activePointer = -1;
		    recycleVelocityTracker();
			break;
		}
		// A lifted finger drops the velocity history; the next event obtains a new tracker.
		case MotionEvent.ACTION_POINTER_UP: {
		    recycleVelocityTracker();
		    break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			final int xdiff = (int) Math.abs(x - lastX);
			final int ydiff = (int) Math.abs(y - lastY);

            final int touchSlop = vertical ? this.touchSlop : this.touchSlop;
            // Only motion along the bar's axis counts. lastX and lastY are only set on down here,
            // so this is the distance from the down point.
            int distance = vertical ? ydiff : xdiff;

			// The move must pass the slop, must have started on the handle, and must not happen
			// while the launcher's drag controller is dragging.
			if (distance > touchSlop && touchOnHandle && !launcher.getDragController().isDragging()) {
                dragState = 1;
                break;
			}
            dragState = 0;
			// Otherwise the container stays idle and any settle animation is stopped where it is.
			scroller.abortAnimation();

			break;
		}
		}

        if (dragState != 0) {
            intercept = true;
        }

		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		trackMotion(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
            final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            maxX = metrics.widthPixels - edgeSlop;
            maxY = metrics.heightPixels - edgeSlop;
			// Stopping the animation leaves the bar where the finger caught it.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			fractionX = 0;
			fractionY = 0;
			totalDx = 0;
			totalDy = 0;
			this.activePointer = ev.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_UP: {
			if(dragState == 1) {
	            if (touchOnHandle) {
	                final int pointerId = this.activePointer;
	                final int pointerIndex = ev.findPointerIndex(pointerId);
	                // If the tracked pointer is no longer in the event, the bar is hidden instead
	                // of settled.
	                if(pointerIndex == -1) {
	                    actionBar.animateVisibility(View.GONE, 300, 300);
						break;
	                }
	                final float x = ev.getX(pointerIndex);
	                final float y = ev.getY(pointerIndex);
	                final VelocityTracker velocityTracker = this.velocityTracker;
	                // Velocities are in pixels per second, capped at the system maximum.
	                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

	                final int initialVelocity = (int)velocityTracker.getXVelocity(pointerId);
	                final int initialVelocity2 = (int)velocityTracker.getYVelocity(pointerId);
	                int dx = (int)(x - downX);
	                int dy = (int)(y - downY);
	                final int minimumVelocity = minFlingVelocity;
	                totalDx += Math.abs(lastX + fractionX - x);
	                totalDy += Math.abs(lastY + fractionY - y);

                    // Example, horizontal: totalDx 60 and an X velocity of -800 give a fling (60 >
                    // 25 and 800 > 500); the velocity is negative, so open runs.
                    boolean fling =
                            vertical ? (totalDy > 25 && Math.abs(initialVelocity2) > minimumVelocity) :
                                    (totalDx > 25 && Math.abs(initialVelocity) > minimumVelocity);

                    // In landscape the signs are flipped so that, in both orientations, positive
                    // means close and negative means open.
                    int initialVelocity3 = vertical ? -initialVelocity2 : initialVelocity;
                    int dx2 = vertical ? -dy : dx;

	                // With no net movement and no fling, neither branch runs and the bar stays
	                // where it was released.
	                if ((dx2 > 0 && !fling) || (fling && initialVelocity3 > 0)) {
	                    close(initialVelocity3);
	                } else if ((dx2 < 0 && !fling) || (fling && initialVelocity3 < 0)) {
	                    open(initialVelocity3);
	                }
	            } else {
	                // touchOnHandle is false here when the drag began on a down that caught a
	                // running animation.
	                actionBar.animateVisibility(View.GONE, 300, 300);
	            }
			} 
		    dragState = 0;
            this.activePointer = -1;
            recycleVelocityTracker();
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			if (dragState == 1) {
				// The bar settles at whichever edge is nearer.
				final float pos = vertical ? actionBar.getTranslationY() : actionBar.getTranslationX();
				// On an exact tie the bar closes.
				if (Math.abs(pos - actionBar.getEdgeLeft()) < Math.abs(pos - actionBar.getEdgeRight())) {
					open(0);
				} else {
					close(0);
				}
			}
			dragState = 0;
			this.activePointer = -1;
			recycleVelocityTracker();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if(dragState == 1) {

                int pointerIndex = ev.findPointerIndex(this.activePointer);
                // The active pointer was lifted: another pointer away from the screen edges takes
                // over, and the down point moves by the jump so the drag distance stays
                // continuous.
                if (pointerIndex == -1) {
                    pointerIndex = findAlternatePointer(ev, this.activePointer, -1);
                    if (pointerIndex != -1) {
                        activePointer = ev.getPointerId(pointerIndex);
	                    final float lx = lastX;
	                    final float ly = lastY;
	                    lastX = ev.getX(pointerIndex);
	                    lastY = ev.getY(pointerIndex);
	                    downX += (lastX - lx);	//when active pointer changed, downX should be updated.
	                    downY += (lastY - ly);
                    } else {
                    	break;
                    }
                }

                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);
                // Positive when the finger moved toward smaller coordinates; subtracting it from
                // the translation makes the bar follow the finger.
                final float dx = lastX + fractionX - x;
                final float dy = lastY + fractionY - y;

			    totalDx += Math.abs(dx);
			    totalDy += Math.abs(dy);

                if (vertical) {
                    // Moves under one pixel are not applied and lastY is kept, so they build up
                    // until they reach a full pixel.
                    if (Math.abs(dy) >= 1.0f) {
                    	int deltaY = (int) (actionBar.getTranslationY() - dy);
                        // On Y, getEdgeLeft is the upper bound and getEdgeRight the lower bound.
                        if( actionBar.getEdgeLeft() < deltaY) {
                        	deltaY = actionBar.getEdgeLeft();
                        }
                        if( actionBar.getEdgeRight() >= deltaY) {
                        	deltaY = actionBar.getEdgeRight();
                        }
                        actionBar.setTranslationY(deltaY);
                       	lastY = y;
                        // Example: dy 2.7 leaves 0.7, which is added to the next delta.
                        fractionY = dy - (int)dy;

                        invalidate();
                    }
                } else {
                    if(Math.abs(dx) >= 1.0f) {
                    	int deltaX = (int)(actionBar.getTranslationX() - dx);
                        // On X the bounds are the other way round: getEdgeLeft is the lower bound
                        // and getEdgeRight the upper bound.
                        if (deltaX < actionBar.getEdgeLeft()) {
                        	deltaX = actionBar.getEdgeLeft();
                        }
                        if (actionBar.getEdgeRight() < deltaX) {
                        	deltaX = actionBar.getEdgeRight();
                        }
                        actionBar.setTranslationX(deltaX);
                        lastX = x;
                        fractionX = dx - (int)dx;
                        invalidate();
                    }
                }
            }
			break;
		}
		}

        // Returns true while dragging so the container keeps receiving the gesture.
        if (dragState != 0) {
            return true;
        }


		return false;
	}

    /**
     * Returns the index of the first pointer that is neither the primary pointer nor at index
     * ignore and lies at least edgeSlop inside every screen edge, or -1 if there is none; -1 for
     * ignore skips no index.
     */
    private int findAlternatePointer(MotionEvent ev, int primary, int ignore) {
        final int count = ev.getPointerCount();
        final int primaryIndex = ev.findPointerIndex(primary);
        for (int i = 0; i < count; i++) {
            if ((i == ignore) || (i == primaryIndex)) {
                continue;
            }
            // skipping edge pointer
            final float ex = edgeSlop;
            final float sx = maxX;
            final float sy = maxY;
            final float x = getRawXForPointer(ev,i);
            final float y = getRawYForPointer(ev,i);
            if ( (x < ex) || (y < ex) || (x > sx) || (y > sy) ) {
                continue;
            }
            return i;
        }
        return -1;
    }

    private static float getRawXForPointer(MotionEvent ev, int pointerIndex) {
        if (pointerIndex < 0) {
            // Float.MIN_VALUE is the smallest positive float, so an invalid index reads as a
            // position just above zero.
            return Float.MIN_VALUE;
        }
        if (pointerIndex == 0) {
            return ev.getRawX();
        }
        // Adds pointer 0's offset between raw and view coordinates to the other pointer's view
        // position.
        return (ev.getRawX() - ev.getX()) + ev.getX(pointerIndex);
    }

    private static float getRawYForPointer(MotionEvent ev, int pointerIndex) {
        if (pointerIndex < 0) {
            return Float.MIN_VALUE;
        }
        if (pointerIndex == 0) {
            return ev.getRawY();
        }
        return (ev.getRawY() - ev.getY()) + ev.getY(pointerIndex);
    }

	void setActionView(SnowActionBarView actionBarView) {
		actionBar = actionBarView;
	}

	/**
	 * Read on every intercepted move to check whether the launcher is dragging.
	 */
	void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}

   /**
    * The tracker is obtained lazily, because recycleVelocityTracker drops it at the end of each
    * gesture.
    */
   private void trackMotion(MotionEvent ev) {
       if (velocityTracker == null) {
           velocityTracker = VelocityTracker.obtain();
       }
       velocityTracker.addMovement(ev);
   }

   private void recycleVelocityTracker() {
       if (velocityTracker != null) {
           velocityTracker.recycle();
           velocityTracker = null;
       }
   }

    /**
     * The open flag is set right away, before the slide has finished.
     */
    public void open(int velocity) {
        if (vertical) {
            slideToEdge(actionBar.getEdgeLeft(), velocity, true);
        } else {
            slideToEdge(actionBar.getEdgeLeft(), velocity, false);
        }
		actionBar.setOpen(true);
    }

    public void close(int velocity) {
        if (vertical) {
            slideToEdge(actionBar.getEdgeRight(), velocity, true);
        } else {
            slideToEdge(actionBar.getEdgeRight(), velocity, false);
        }
		actionBar.setOpen(false);
    }

    /**
     * Below 250 px/s the slide always takes 550 ms. Otherwise, example: width 1000 (half 500), 250
     * px to go, velocity 800: ratio 0.25, sinInterpolate about -0.118, distance about 441,
     * 441/2200 about 0.2006 s, rounded to 201 ms and multiplied by 4 gives 804 ms.
     */
    private void slideToEdge(int endX, int initialVelocity, boolean vertical) {
        final int distanceToDest = endX - (vertical ? (int) actionBar.getTranslationY() : (int) actionBar.getTranslationX());

        final int absVelocity = Math.abs(initialVelocity);
        final int defaultDuration = 550;
        if (absVelocity < 250) {
            if (vertical) {
                animateY(distanceToDest, defaultDuration);
            } else {
                animateX(distanceToDest, defaultDuration);
            }
        } else {
            final int halfScreenSize;
            if (this.vertical) {
                halfScreenSize = getHeight() / 2;
            } else {
                halfScreenSize = getWidth() / 2;
            }
            // The ratio is the distance left as a share of the full width or height, capped at 1.
            final float distanceRatio = Math.min(1.0f, Math.abs(distanceToDest) * 1.0f / (halfScreenSize * 2));
            final float distance = halfScreenSize + halfScreenSize * sinInterpolate(distanceRatio);
            int duration = 4 * Math.round(1000 * Math.abs(distance
                    / Math.max(2200, absVelocity)));

            if (vertical) {
                animateY(distanceToDest, duration);
            } else {
                animateX(distanceToDest, duration);
            }
        }
    }

    /**
     * Maps t in 0..1 to a small sine centred on t = 0.5: 0 at 0.5, negative below it and positive
     * above it.
     */
    float sinInterpolate(float t) {
        return (float) Math.sin((float) ((t - 0.5f) * 0.4712389167638204));
    }

    /**
     * A zero duration falls back to one millisecond per pixel. The scroll starts from the current
     * translation, with Y held at 0.
     */
    private void animateX(final int distance, int duration) {
        if (duration == 0) {
            duration = Math.abs(distance);
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        scroller.startScroll((int) actionBar.getTranslationX(), 0, distance, 0, duration);
        invalidate();
    }

    /**
     * Same as animateX on the Y axis, with X held at 0.
     */
    private void animateY(final int distance, int duration) {
        if (duration == 0) {
            duration = Math.abs(distance);
        }
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(0, (int) actionBar.getTranslationY(), 0, distance, duration);
        invalidate();
    }

    /**
     * Copies the Scroller position into the bar's translation on each frame until the scroll
     * finishes. The axis not being animated stays at 0, so that translation is set to 0 while the
     * scroll runs.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int oldX = (int) actionBar.getTranslationX();
            int oldY = (int) actionBar.getTranslationY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x) {
                actionBar.setTranslationX(x);
            }
            if (oldY != y) {
                actionBar.setTranslationY(y);
            }
            postInvalidate();
        }
    }

}
