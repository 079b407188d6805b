package com.cysanix.launcher;

import android.content.Context;
import android.widget.GridLayout;

/**
 * A page of the widget picker: a grid of PagedViewWidget cells. The page's previews are loaded
 * once it has been laid out, through the listener set with setOnLayoutListener.
 */
public class PagedViewGridLayout extends GridLayout {

	private final int cellCountX;
	private final int cellCountY;
	private Runnable onLayoutListener;

	public PagedViewGridLayout(Context context, int cellCountX, int cellCountY) {
		super(context, null, 0);
		this.cellCountX = cellCountX;
		this.cellCountY = cellCountY;
	}

	int getCellCountX() {
		return cellCountX;
	}

	int getCellCountY() {
		return cellCountY;
	}

	/**
	 * The listener runs after every layout until it is cleared.
	 */
	public void setOnLayoutListener(Runnable r) {
		onLayoutListener = r;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (onLayoutListener != null) {
			onLayoutListener.run();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onLayoutListener = null;
	}

	public void removeAllViewsOnPage() {
		removeAllViews();
		onLayoutListener = null;
		setLayerType(LAYER_TYPE_NONE, null);
	}

	/**
	 * The previews were set on the cells: the page is drawn again with them.
	 */
	void onPreviewsApplied() {
		invalidate();
	}

	public void resetChildrenOnKeyListeners() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setOnKeyListener(null);
		}
	}
}
