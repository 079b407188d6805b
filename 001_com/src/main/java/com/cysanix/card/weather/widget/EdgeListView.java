/*
 * Extends ListView with a helper that estimates a row's pixel offset from the current scroll
 * position, treating every row as the height of the first visible child.
 */
package com.cysanix.card.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class EdgeListView extends ListView {

	private int offset = 0;
	private boolean scrolling = false;

	public EdgeListView(Context context) {
		super(context);
		init();
	}

	public EdgeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EdgeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	/** Distance from the current scroll position to the top of the given row, assuming equal row heights. */
	public int getPositionOffset(int position) {
		View firstChild = this.getChildAt(0);
		// Needs at least one laid-out child. Example: first visible position 3, row height 100 and
		// first child top -40 give scrolly 40 + 300 = 340; position 5 then yields 500 - 340 = 160.
		int scrolly = -(firstChild.getTop()) + this.getFirstVisiblePosition() * firstChild.getHeight();
		Log.i("TRACE", "scrolly:" + scrolly);
		int top = firstChild.getHeight() * position;
		top = top - scrolly;
		Log.i("TRACE", "p top:" + top);
		return top;
	}

}
