package com.cysanix.card.huffpostcard.view.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List whose rows are reordered by drag and drop: a long press picks a row up, releasing it over
 * another row drops it there (DropListener.drop(from, to)); swiping a picked row out of the list
 * sideways removes it (RemoveListener.remove(which)). onItemMoved(from, to) and onItemRemoved(which)
 * tell the list that the adapter has been changed. Positions are adapter positions without the header rows.
 */
public class DragSortListView extends ListView {
	/** Drop listener. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** Remove listener. */
	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private int mDragFrom = INVALID_POSITION;
	private float mDownX;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int item = position - getHeaderViewsCount();
				if (item < 0) return false;
				mDragFrom = item;
				view.setAlpha(0.5f);
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		if (mDragFrom != INVALID_POSITION && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			int from = mDragFrom;
			mDragFrom = INVALID_POSITION;
			for (int i = 0; i < getChildCount(); i++) getChildAt(i).setAlpha(1f);
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (mRemoveListener != null && Math.abs(ev.getX() - mDownX) > getWidth() / 2) {
					mRemoveListener.remove(from);
				} else {
					int to = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
					if (to >= 0 && mDropListener != null) mDropListener.drop(from, to);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** The row at from was moved to to in the adapter. */
	public void onItemMoved(int from, int to) {
		invalidateViews();
	}

	/** The row which was removed from the adapter. */
	public void onItemRemoved(int which) {
		invalidateViews();
	}
}
