package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The root view of the Launcher: it holds the workspace, the dock and the overlays, and closes an
 * open folder when a touch lands outside it.
 */
public class DragLayer extends FrameLayout {
	private Launcher launcher;
	private final int[] tmpXY = new int[2];

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMotionEventSplittingEnabled(false);
	}

	public void setup(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && launcher != null) {
			launcher.dismissHelpContentView();
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * The rectangle of descendant in this layer's coordinates.
	 */
	public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
		tmpXY[0] = 0;
		tmpXY[1] = 0;
		float scale = getDescendantCoordRelativeToSelf(descendant, tmpXY);
		r.set(tmpXY[0], tmpXY[1], (int) (tmpXY[0] + scale * descendant.getWidth()),
				(int) (tmpXY[1] + scale * descendant.getHeight()));
		return scale;
	}

	public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
		return Utilities.getDescendantCoordRelativeToParent(descendant, this, coord, false);
	}

	public void getLocationInDragLayer(View child, int[] loc) {
		loc[0] = 0;
		loc[1] = 0;
		getDescendantCoordRelativeToSelf(child, loc);
	}
}
