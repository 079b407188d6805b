package com.cysanix.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Runs a drag: the DragLayer hands it the touches once startDrag was called; it moves the
 * DragView, tells the drop target under the finger (enter, over, exit), scrolls the pages at the
 * edges, and on release drops the item on the target, or flings it to the remove target.
 */
public class DragController {
	public static final int DRAG_ACTION_MOVE = 0;
	public static final int DRAG_ACTION_COPY = 1;

	private static final int SCROLL_DELAY = 500;
	private static final int RESCROLL_DELAY = 750;
	private static final int SCROLL_OUTSIDE_ZONE = 0;
	private static final int SCROLL_WAITING_IN_ZONE = 1;
	static final int SCROLL_LEFT = 0;
	static final int SCROLL_RIGHT = 1;

	/**
	 * Told when a drag starts and ends.
	 */
	public interface DragListener {
		void onDragStart(DropTarget source, Object info, int dragAction);

		void onDragEnd();
	}

	private final Launcher launcher;
	private final Handler handler = new Handler();
	private final int[] coordinatesTemp = new int[2];
	private final Rect rectTemp = new Rect();

	private boolean dragging;
	private int motionDownX;
	private int motionDownY;
	private int lastTouchX;
	private int lastTouchY;
	private DropTarget2.DragObject dragObject;

	private final ArrayList<DropTarget2> dropTargets = new ArrayList<DropTarget2>();
	private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();
	private DropTarget2 flingToDeleteDropTarget;
	private DropTarget2 lastDropTarget;

	private View scrollView;
	private DragScroller dragScroller;
	private int scrollZone;
	private int scrollMarginLeft;
	private int scrollMarginRight;
	private boolean verticalScroll;
	private int scrollState = SCROLL_OUTSIDE_ZONE;
	private final ScrollRunnable scrollRunnable = new ScrollRunnable();

	private VelocityTracker velocityTracker;
	private final float flingToDeleteThresholdVelocity;

	public DragController(Launcher launcher) {
		this.launcher = launcher;
		Resources r = launcher.getResources();
		float density = r.getDisplayMetrics().density;
		scrollZone = (int) (20 * density);
		flingToDeleteThresholdVelocity = -1500 * density;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Starts dragging v: its picture (bmp) floats under the finger where the item was grabbed.
	 */
	public void startDrag(View v, Bitmap bmp, DropTarget source, Object dragInfo, int dragAction,
			Rect dragRegion, float initialDragViewScale) {
		// The picture shows the view's content: it starts inside the view's padding.
		int[] loc = coordinatesTemp;
		launcher.getDragLayer().getLocationInDragLayer(v, loc);
		int dragLayerX = loc[0] + v.getPaddingLeft()
				+ (int) ((initialDragViewScale * bmp.getWidth() - bmp.getWidth()) / 2);
		int dragLayerY = loc[1] + v.getPaddingTop()
				+ (int) ((initialDragViewScale * bmp.getHeight() - bmp.getHeight()) / 2);
		startDrag(bmp, dragLayerX, dragLayerY, source, dragInfo, dragAction, null, dragRegion,
				initialDragViewScale);
		if (dragAction == DRAG_ACTION_MOVE) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts dragging the picture b whose top-left is at (dragLayerX, dragLayerY) in the DragLayer.
	 */
	public void startDrag(Bitmap b, int dragLayerX, int dragLayerY, DropTarget source, Object dragInfo,
			int dragAction, Point dragOffset, Rect dragRegion, float initialDragViewScale) {
		for (DragListener listener : new ArrayList<DragListener>(listeners)) {
			listener.onDragStart(source, dragInfo, dragAction);
		}
		final int registrationX = motionDownX - dragLayerX;
		final int registrationY = motionDownY - dragLayerY;

		dragging = true;
		dragObject = new DropTarget2.DragObject();
		dragObject.dragComplete = false;
		dragObject.xOffset = motionDownX - dragLayerX;
		dragObject.yOffset = motionDownY - dragLayerY;
		dragObject.dragSource = source;
		dragObject.dragInfo = dragInfo;

		final DragView dragView = dragObject.dragView = new DragView(launcher, b, registrationX,
				registrationY, 0, 0, b.getWidth(), b.getHeight(), initialDragViewScale);
		if (dragRegion != null) {
			dragView.setDragRegion(new Rect(dragRegion));
		}
		dragView.show(motionDownX, motionDownY);
		handleMoveEvent(motionDownX, motionDownY);
	}

	/** Ends the drag with no drop; the source is told it was cancelled. */
	public void cancelDrag() {
		if (dragging) {
			if (lastDropTarget != null) {
				lastDropTarget.onDragExit(dragObject);
			}
			dragObject.deferDragViewCleanupPostAnimation = false;
			dragObject.cancelled = true;
			dragObject.dragComplete = true;
			dragObject.dragSource.onDropCompleted(null, dragObject, false, false);
		}
		endDrag();
	}

	/** Stops the drag at once, as if it had been cancelled. */
	public void abortDrag() {
		cancelDrag();
	}

	private void endDrag() {
		if (dragging) {
			dragging = false;
			handler.removeCallbacks(scrollRunnable);
			scrollState = SCROLL_OUTSIDE_ZONE;
			boolean isDeferred = false;
			if (dragObject.dragView != null) {
				isDeferred = dragObject.deferDragViewCleanupPostAnimation;
				if (!isDeferred) {
					dragObject.dragView.remove();
				}
				dragObject.dragView = null;
			}
			for (DragListener listener : new ArrayList<DragListener>(listeners)) {
				listener.onDragEnd();
			}
		}
		lastDropTarget = null;
		releaseVelocityTracker();
	}

	/** Ends a drag whose drag view was animated away by a fling to the remove target. */
	public void onDeferredEndFling(DropTarget2.DragObject d) {
		d.dragSource.onFlingToDeleteCompleted();
	}

	/** Repeats the last move, as after the targets under the finger changed. */
	public void forceTouchMove() {
		if (dragging) {
			handleMoveEvent(lastTouchX, lastTouchY);
		}
	}

	public DropTarget2 getCurrentDropTarget() {
		return lastDropTarget;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (dragging && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				cancelDrag();
			}
			return true;
		}
		return false;
	}

	private int[] getClampedDragLayerPos(float x, float y) {
		launcher.getDragLayer().getLocalVisibleRect(rectTemp);
		coordinatesTemp[0] = (int) Math.max(rectTemp.left, Math.min(x, rectTemp.right - 1));
		coordinatesTemp[1] = (int) Math.max(rectTemp.top, Math.min(y, rectTemp.bottom - 1));
		return coordinatesTemp;
	}

	/**
	 * Called by the DragLayer for every touch; true takes the touches while a drag runs.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		acquireVelocityTrackerAndAddMovement(ev);
		final int[] pos = getClampedDragLayerPos(ev.getX(), ev.getY());
		final int dragLayerX = pos[0];
		final int dragLayerY = pos[1];
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			motionDownX = dragLayerX;
			motionDownY = dragLayerY;
			lastDropTarget = null;
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				PointF vec = isFlingingToDelete(dragObject.dragSource);
				if (vec != null) {
					dropOnFlingToDeleteTarget(dragLayerX, dragLayerY, vec);
				} else {
					drop(dragLayerX, dragLayerY);
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		return dragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		acquireVelocityTrackerAndAddMovement(ev);
		final int[] pos = getClampedDragLayerPos(ev.getX(), ev.getY());
		final int dragLayerX = pos[0];
		final int dragLayerY = pos[1];
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			motionDownX = dragLayerX;
			motionDownY = dragLayerY;
			handleMoveEvent(dragLayerX, dragLayerY);
			break;
		case MotionEvent.ACTION_MOVE:
			handleMoveEvent(dragLayerX, dragLayerY);
			break;
		case MotionEvent.ACTION_UP:
			handleMoveEvent(dragLayerX, dragLayerY);
			handler.removeCallbacks(scrollRunnable);
			if (dragging) {
				PointF vec = isFlingingToDelete(dragObject.dragSource);
				if (vec != null) {
					dropOnFlingToDeleteTarget(dragLayerX, dragLayerY, vec);
				} else {
					drop(dragLayerX, dragLayerY);
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(scrollRunnable);
			cancelDrag();
			break;
		}
		return true;
	}

	private void handleMoveEvent(int x, int y) {
		dragObject.dragView.move(x, y);

		final int[] coordinates = coordinatesTemp;
		DropTarget2 dropTarget = findDropTarget(x, y, coordinates);
		dragObject.x = coordinates[0];
		dragObject.y = coordinates[1];
		checkTouchMove(dropTarget);

		lastTouchX = x;
		lastTouchY = y;

		// Scrolls the pages when the finger rests at an edge.
		if (scrollView == null || dragScroller == null) {
			return;
		}
		int pos = verticalScroll ? y : x;
		int size = verticalScroll ? scrollView.getHeight() : scrollView.getWidth();
		if (pos < scrollZone + scrollMarginLeft) {
			if (scrollState == SCROLL_OUTSIDE_ZONE) {
				scrollState = SCROLL_WAITING_IN_ZONE;
				if (dragScroller.onEnterScrollArea(x, y, SCROLL_LEFT)) {
					scrollRunnable.setDirection(SCROLL_LEFT);
					handler.postDelayed(scrollRunnable, SCROLL_DELAY);
				}
			}
		} else if (pos > size - scrollZone - scrollMarginRight) {
			if (scrollState == SCROLL_OUTSIDE_ZONE) {
				scrollState = SCROLL_WAITING_IN_ZONE;
				if (dragScroller.onEnterScrollArea(x, y, SCROLL_RIGHT)) {
					scrollRunnable.setDirection(SCROLL_RIGHT);
					handler.postDelayed(scrollRunnable, SCROLL_DELAY);
				}
			}
		} else {
			clearScrollRunnable();
		}
	}

	private void clearScrollRunnable() {
		handler.removeCallbacks(scrollRunnable);
		if (scrollState == SCROLL_WAITING_IN_ZONE) {
			scrollState = SCROLL_OUTSIDE_ZONE;
			scrollRunnable.setDirection(SCROLL_RIGHT);
			dragScroller.onExitScrollArea();
		}
	}

	private void checkTouchMove(DropTarget2 dropTarget) {
		if (dropTarget != null) {
			if (lastDropTarget != dropTarget) {
				if (lastDropTarget != null) {
					lastDropTarget.onDragExit(dragObject);
				}
				dropTarget.onDragEnter(dragObject);
			}
			dropTarget.onDragOver(dragObject);
		} else if (lastDropTarget != null) {
			lastDropTarget.onDragExit(dragObject);
		}
		lastDropTarget = dropTarget;
	}

	/**
	 * The fling velocity when the item is flung up towards the remove target, else null.
	 */
	private PointF isFlingingToDelete(DropTarget source) {
		if (flingToDeleteDropTarget == null || velocityTracker == null
				|| !source.supportsFlingToDelete()) {
			return null;
		}
		ViewConfiguration config = ViewConfiguration.get(launcher);
		velocityTracker.computeCurrentVelocity(1000, config.getScaledMaximumFlingVelocity());
		if (velocityTracker.getYVelocity() < flingToDeleteThresholdVelocity) {
			// Upwards, within 35 degrees of straight up.
			PointF vel = new PointF(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
			float theta = (float) Math.acos(-vel.y / vel.length());
			if (theta <= Math.toRadians(35)) {
				return vel;
			}
		}
		return null;
	}

	private void dropOnFlingToDeleteTarget(float x, float y, PointF vel) {
		final int[] coordinates = coordinatesTemp;
		dragObject.x = coordinates[0];
		dragObject.y = coordinates[1];
		if (lastDropTarget != null && flingToDeleteDropTarget != lastDropTarget) {
			lastDropTarget.onDragExit(dragObject);
		}
		flingToDeleteDropTarget.onDragEnter(dragObject);
		dragObject.dragComplete = true;
		flingToDeleteDropTarget.onDragExit(dragObject);
		boolean accepted = flingToDeleteDropTarget.acceptDrop(dragObject);
		if (accepted) {
			flingToDeleteDropTarget.onFlingToDelete(dragObject, (int) x, (int) y, vel);
		}
		// The source is told, as after a drop (a flung item leaves its cell).
		dragObject.dragSource.onDropCompleted((View) flingToDeleteDropTarget, dragObject, true, accepted);
	}

	private void drop(float x, float y) {
		final int[] coordinates = coordinatesTemp;
		final DropTarget2 dropTarget = findDropTarget((int) x, (int) y, coordinates);
		dragObject.x = coordinates[0];
		dragObject.y = coordinates[1];
		boolean accepted = false;
		if (dropTarget != null) {
			dragObject.dragComplete = true;
			dropTarget.onDragExit(dragObject);
			if (dropTarget.acceptDrop(dragObject)) {
				dropTarget.onDrop(dragObject);
				accepted = true;
			}
		}
		if (!accepted) {
			// Nothing animates the drag view away: it goes when the drag ends.
			dragObject.deferDragViewCleanupPostAnimation = false;
		}
		dragObject.dragSource.onDropCompleted((View) dropTarget, dragObject, false, accepted);
	}

	/**
	 * The topmost enabled target under (x, y); coordinates gets the point in its own coordinates.
	 */
	private DropTarget2 findDropTarget(int x, int y, int[] dropCoordinates) {
		final Rect r = rectTemp;
		final ArrayList<DropTarget2> targets = dropTargets;
		for (int i = targets.size() - 1; i >= 0; i--) {
			DropTarget2 target = targets.get(i);
			if (!target.isDropEnabled() || ((View) target).getVisibility() != View.VISIBLE
					|| !((View) target).isShown()) {
				continue;
			}
			target.getHitRectRelativeToDragLayer(r);
			dragObject.x = x;
			dragObject.y = y;
			if (r.contains(x, y)) {
				dropCoordinates[0] = x;
				dropCoordinates[1] = y;
				launcher.getDragLayer().mapCoordInSelfToDescendent((View) target, dropCoordinates);
				return target;
			}
		}
		dropCoordinates[0] = x;
		dropCoordinates[1] = y;
		return null;
	}

	public void setDragScoller(DragScroller scroller) {
		dragScroller = scroller;
	}

	/** The view whose width bounds the edge scroll areas. */
	public void setScrollView(View v) {
		scrollView = v;
	}

	/**
	 * Puts the edge scroll areas at the top (SCROLL_LEFT) and bottom (SCROLL_RIGHT) of the view,
	 * for pages that scroll up and down; the scroll margins are then the top and bottom ones.
	 */
	public void setDragScrollerWithVertical(boolean vertical) {
		verticalScroll = vertical;
	}

	/** Margins at the left and right that the edge scroll areas start behind. */
	public void setScrollMargin(int left, int right) {
		scrollMarginLeft = left;
		scrollMarginRight = right;
	}

	public void addDragListener(DragListener l) {
		listeners.add(l);
	}

	public void removeDragListener(DragListener l) {
		listeners.remove(l);
	}

	public void addDropTarget(DropTarget2 target) {
		dropTargets.add(target);
	}

	public void removeDropTarget(DropTarget2 target) {
		dropTargets.remove(target);
	}

	/** The target that takes an item flung up and away. */
	public void setFlingToDeleteDropTarget(DropTarget2 target) {
		flingToDeleteDropTarget = target;
	}

	private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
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

	private class ScrollRunnable implements Runnable {
		private int direction;

		@Override
		public void run() {
			if (dragScroller != null) {
				if (direction == SCROLL_LEFT) {
					dragScroller.scrollLeft();
				} else {
					dragScroller.scrollRight();
				}
				scrollState = SCROLL_OUTSIDE_ZONE;
				dragScroller.onExitScrollArea();
				// A finger still resting at the edge scrolls again.
				if (dragging) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dragging) {
								forceTouchMove();
							}
						}
					}, RESCROLL_DELAY);
				}
			}
		}

		void setDirection(int direction) {
			this.direction = direction;
		}
	}
}
