/*
 * Starts a drag on ACTION_DOWN when the touch falls inside the handle of a visible row. The check
 * runs in both onInterceptTouchEvent and onTouchEvent, so a handle inside a clickable child still
 * starts the drag. While dragging, move events are consumed. On release, the drop row is computed
 * and the adapter is told; the row views themselves are not moved here.
 */
package com.cysanix.launcher.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging their handle (the view the adapter names in
 * getDragHandler): the adapter is told when a row is picked up and where it is dropped.
 */
public class DragNDropListView extends ListView {
	public interface DragNDropListener {
		void onItemDrag(DragNDropListView parent, View view, int position, long id);

		void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
	}

	private DragHandlerListAdapter adapter;
	private boolean dragging;
	private int startPosition = INVALID_POSITION;
	private View dragView;
	private final Rect handleRect = new Rect();

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragNDropAdapter(DragHandlerListAdapter adapter) {
		this.adapter = adapter;
		setAdapter(adapter);
	}

	public boolean isDragging() {
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDragIfOnHandle(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (startDragIfOnHandle(ev)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					int endPosition = pointToPosition(x, y);
					if (endPosition == INVALID_POSITION) {
						// When the pointer is not over a row, a release above the list drops on
						// the first row and anywhere else on the last. For example, with 5 rows, a
						// release below the list gives 4.
						endPosition = y < 0 ? 0 : getCount() - 1;
					}
					dragging = false;
					// Only a real release reports a drop; a cancel just clears the drag state.
					if (adapter != null && ev.getAction() == MotionEvent.ACTION_UP) {
						adapter.onItemDrop(this, dragView, startPosition, endPosition,
								getItemIdAtPosition(startPosition));
					}
					dragView = null;
					startPosition = INVALID_POSITION;
					invalidateViews();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean startDragIfOnHandle(MotionEvent ev) {
		// Returns false for a second down while a drag is still active, so a drag never restarts
		// midway.
		if (adapter == null || dragging) {
			return false;
		}
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		// Child views cover only the visible rows, so position 7 with first visible 5 is child 2.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row != null ? row.findViewById(adapter.getDragHandler()) : null;
		if (handle == null) {
			return false;
		}
		handle.getHitRect(handleRect);
		// The handle's rectangle is relative to its row.
		handleRect.offset(row.getLeft(), row.getTop());
		if (!handleRect.contains(x, y)) {
			return false;
		}
		dragging = true;
		startPosition = position;
		dragView = row;
		adapter.onItemDrag(this, row, position, getItemIdAtPosition(position));
		return true;
	}
}
