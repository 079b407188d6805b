package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A paged view whose item views can be dragged out: a long press on an item, or a move of the
 * pressed item that is steeper than the drag slope, hands the item to beginDragging.
 */
public abstract class PagedViewWithDraggableItems extends PagedView
		implements View.OnLongClickListener, View.OnTouchListener {

	private View lastTouchedItem;
	private boolean isDragging;
	private boolean isDragEnabled;
	private float dragSlopeThreshold;
	private float downX;
	private float downY;
	private int dragTouchSlop;

	public PagedViewWithDraggableItems(Context context) {
		this(context, null);
	}

	public PagedViewWithDraggableItems(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedViewWithDraggableItems(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dragTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets up the drag state (PagedView's constructor runs it); subclasses set their drag slope threshold here. */
	@Override
	protected void init() {
		isDragging = false;
		isDragEnabled = false;
	}

	/**
	 * The ratio of vertical to horizontal movement above which a move of a pressed item starts a
	 * drag instead of paging.
	 */
	protected void setDragSlopeThreshold(float threshold) {
		dragSlopeThreshold = threshold;
	}

	/** Starts dragging the view; returns false when a drag is already under way. */
	protected boolean beginDragging(View v) {
		boolean wasDragging = isDragging;
		isDragging = true;
		return !wasDragging;
	}

	protected void cancelDragging() {
		isDragging = false;
		lastTouchedItem = null;
		isDragEnabled = false;
	}

	/** Starts a drag of the last pressed item once the move is steep enough. */
	protected void determineDraggingStart(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		boolean moved = dy > dragTouchSlop;
		boolean steep = dx == 0 || dy / dx > dragSlopeThreshold;
		if (moved && steep && isDragEnabled && touchState == TOUCH_STATE_REST
				&& lastTouchedItem != null) {
			beginDragging(lastTouchedItem);
			isDragEnabled = false;
		}
	}

	/** Every touch event seen by this view; subclasses may follow the drag here. */
	protected void onTouchDrag(MotionEvent ev) {
	}

	private void handleTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				isDragging = false;
				isDragEnabled = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isDragging && isDragEnabled) {
					determineDraggingStart(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragEnabled = false;
				break;
		}
		onTouchDrag(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			lastTouchedItem = null;
		}
		handleTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	/** Item views register this view as their touch listener so it knows which item is pressed. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lastTouchedItem = v;
		isDragEnabled = true;
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		if (!v.isInTouchMode() || touchState != TOUCH_STATE_REST) {
			return false;
		}
		return beginDragging(v);
	}

	/** Forgets the drag state, e.g. when the view leaves the window. */
	protected void onReset() {
		cancelDragging();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onReset();
	}
}
