package com.cysanix.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The slide-out action bar: it slides along the screen edge between open (fully shown) and closed
 * (only its handle shows), dragged by its handle (a SnowActionBarHandleView child).
 */
public class SnowActionBarView extends FrameLayout {

	private boolean open = true;
	private final boolean landscape;

	public SnowActionBarView(Context context) {
		this(context, null);
	}

	public SnowActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private View findHandle() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof SnowActionBarHandleView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	/** The bar can be dragged only when it has a visible handle. */
	public boolean isDraggable() {
		View handle = findHandle();
		return handle != null && handle.getVisibility() == VISIBLE;
	}

	/** Whether the point (in the parent's coordinates) lies on the handle. */
	public boolean isHandleTouched(int x, int y) {
		View handle = findHandle();
		if (handle == null) {
			return false;
		}
		float left = getLeft() + getTranslationX() + handle.getLeft();
		float top = getTop() + getTranslationY() + handle.getTop();
		return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
	}

	/** The translation of the open bar. */
	public int getEdgeLeft() {
		return 0;
	}

	/** The translation of the closed bar: all of it but the handle is off the edge. */
	public int getEdgeRight() {
		View handle = findHandle();
		if (landscape) {
			return -(getHeight() - (handle != null ? handle.getHeight() : 0));
		}
		return getWidth() - (handle != null ? handle.getWidth() : 0);
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isOpen() {
		return open;
	}

	/** Fades to the visibility over the duration, after the delay. */
	public void animateVisibility(final int visibility, int duration, int delay) {
		animate().cancel();
		if (visibility == VISIBLE) {
			setAlpha(0f);
			setVisibility(VISIBLE);
			animate().alpha(1f).setDuration(duration).setStartDelay(delay).withEndAction(null).start();
		} else {
			animate().alpha(0f).setDuration(duration).setStartDelay(delay).withEndAction(new Runnable() {
				@Override
				public void run() {
					setVisibility(visibility);
					setAlpha(1f);
				}
			}).start();
		}
	}
}
