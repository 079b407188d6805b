/*
 * Puts a fixed gap under every row of the log list, worked out once from the screen density.
 */
package com.skt.prod.voice.ui.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A small gap under each log line. */
public class LogItemDecoration extends RecyclerView.ItemDecoration {
	private final int gap;

	public LogItemDecoration(Context context) {
		// Converts 2 dp to pixels, so a screen of density 3 gets a 6 px gap.
		gap = Math.round(2 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom edge is set, so rows get no space to the left, right or above.
		outRect.bottom = gap;
	}
}
