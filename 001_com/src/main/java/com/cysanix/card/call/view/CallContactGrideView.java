/*
 * Snaps the grid to an item row when the finger lifts. The scroll listener stores the first
 * visible item and whether the top row is more than half hidden. onTouchEvent records moves, and
 * on ACTION_UP it either follows the last swipe, if the lift came under 50 ms after it, or follows
 * the half-row rule. scrollToItem then smooth-scrolls to the chosen index. An over-scroll clears
 * the half-row direction, so the next slow lift does not snap.
 */
package com.cysanix.card.call.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.cysanix.card.R;
import com.cysanix.cfw.L;

public class CallContactGrideView extends GridView {
	/**
	 * Set by any move of more than 2 pixels and cleared on every ACTION_UP.
	 */
	private boolean flingPending = false;
	private long lastMoveTime;
	/**
	 * UP or DOWN from onScroll, NONE after an over-scroll; it is used when the lift is slow.
	 */
	private ScrollDirection scrollDirection = ScrollDirection.NONE;
	/**
	 * A finger moving up (negative dy) gives DOWN.
	 */
	private ScrollDirection swipeDirection = ScrollDirection.NONE;
	private int absItemTop = 0;
	private int itemPaddingTop;
	private int itemHeightHalf;
	private int totalItemCount = 0;
	private int firstVisibleItem;
	private int visibleItemCount;
	private View firstChild = null;
	private int touchState = 0; //Normal 0, Touched 1, Moving 2
	/**
	 * Changed only by scrollToItem and read through getCurFirstItemIndex.
	 */
	private int curFirstItemIndex = 0;

	AbsListView.OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			L.d("firstVisibleItem : "+firstVisibleItem+", visibleItemCount : "+visibleItemCount+", totalItemCount : "+totalItemCount);
			firstChild = view.getChildAt(0);
			if (firstChild != null) {
				// Example: top -70 plus padding 10 gives 80, and with a half height of 60 that
				// means DOWN.
				absItemTop = Math.abs(firstChild.getTop())+itemPaddingTop;
				L.d("mAbsItemTop : "+absItemTop+", mItemHeightHalf : "+itemHeightHalf);
				if(absItemTop > itemHeightHalf) {
					scrollDirection = ScrollDirection.DOWN;
				} else {
					scrollDirection = ScrollDirection.UP;
				}
				// These are stored only while a first child exists, so they can lag behind an
				// empty list.
				CallContactGrideView.this.firstVisibleItem = firstVisibleItem;
				CallContactGrideView.this.visibleItemCount = visibleItemCount;
				CallContactGrideView.this.totalItemCount = totalItemCount;
			}
		}
	};
	
	public int getCurFirstItemIndex() {
		return this.curFirstItemIndex;
	}

	private static enum ScrollDirection {
		UP, DOWN, NONE;
	}

	public CallContactGrideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.itemHeightHalf = getResources().getDimensionPixelOffset(R.dimen.cv10_call_list_item_height)/2;
		this.itemPaddingTop = getResources().getDimensionPixelOffset(R.dimen.cv10_call_list_padding_top);
		setOnScrollListener(scrollListener);
		// Scales fling velocity to zero, so only the snap scrolls after a lift.
		setVelocityScale(0f);
		setSelection(0);
	}

	private void scrollToItem(ScrollDirection direct, boolean flingTouch) {
		if (direct == ScrollDirection.UP) {
			int index = firstVisibleItem;
			curFirstItemIndex = index;
			smoothScrollToPositionFromTop(index, itemPaddingTop);
		} else if (direct == ScrollDirection.DOWN) {
			// DOWN moves ahead by 3 items only when there are more than 12; otherwise it scrolls
			// back to the stored index. Example: firstVisibleItem 6 gives 9.
			if(getCount() > 12) {
				curFirstItemIndex = firstVisibleItem + 3;
			}
			smoothScrollToPositionFromTop(curFirstItemIndex, itemPaddingTop);
		}
	}

	private static final int CRITICAL_FLIP_INTERVAL = 50;
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			L.d("MotionEvent.ACTION_DOWN");
			touchState = 1;
		}

		// dy compares the current point with the oldest point in this event's history.
		if (action == MotionEvent.ACTION_MOVE && event.getHistorySize() > 0){
			float dy = event.getY() - event.getHistoricalY(0);
			if(Math.abs(dy) > 2) {
				L.d("MotionEvent.ACTION_MOVE "+dy);
				touchState = 2;
				lastMoveTime = event.getEventTime();
				swipeDirection = dy < 0 ? ScrollDirection.DOWN : ScrollDirection.UP;
				flingPending = true;
			}
		}

		if (action == MotionEvent.ACTION_UP) {
			L.d("MotionEvent.ACTION_UP , CRITICAL_FLIP_INTERVAL: "+CRITICAL_FLIP_INTERVAL+", "+(event.getEventTime() - lastMoveTime));
			if(touchState == 2) {
				// Example: a last move at 1000 ms and a lift at 1030 ms give 30, which is under
				// 50, so the swipe direction wins.
				if (flingPending && event.getEventTime() - lastMoveTime < CRITICAL_FLIP_INTERVAL) {
					scrollToItem(swipeDirection, true);
				} else {
					// If the direction is NONE, scrollToItem does nothing.
					scrollToItem(scrollDirection, false);
				}
				flingPending = false;
			} else {
				flingPending = false;
			}
			touchState = 0;
		}
		// The event is still passed on, so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	@Override 
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// super is not called, so the over-scroll only resets the direction.
		scrollDirection = ScrollDirection.NONE;
	}

}
