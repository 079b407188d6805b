/*
 * Measures and places a FrameLayout's children, but calls measure and layout only on a child whose
 * isDirty() is true, so a child not invalidated keeps its earlier size and position. The container
 * always takes the exact size in its parent's specs, and children stay at their current left and
 * top instead of being placed by gravity or margins.
 */
package com.cysanix.cardviewer.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that re-measures and re-lays out only its dirty children.
 */
public class CardIndicatorContainer extends FrameLayout {

	public CardIndicatorContainer(Context context) {
		super(context);
	}

	public CardIndicatorContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CardIndicatorContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = this.getChildCount();
		View childView;
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				childView = this.getChildAt(i);
				if (childView != null) {
					int childWidth = childView.getWidth();
					int childWidthParam = childView.getLayoutParams().width;
					int childWidthMode = MeasureSpec.EXACTLY;

					// Width traced: a child already 120 px wide with layout width 120 is measured
					// at exactly 120; MATCH_PARENT takes the full spec size exactly; WRAP_CONTENT
					// takes the spec size as an AT_MOST cap; any other fixed width, say 80, is
					// used exactly.
					if (childWidth != 0 && childWidth == childWidthParam) {
						childWidthParam = childWidth;
					} else if (childWidthParam == LayoutParams.MATCH_PARENT) {
						childWidthParam = MeasureSpec.getSize(widthMeasureSpec);
					} else if (childWidthParam == LayoutParams.WRAP_CONTENT) {
						childWidthParam = MeasureSpec.getSize(widthMeasureSpec);
						childWidthMode = MeasureSpec.AT_MOST;
					}

					if (childView.isDirty()) {
						// Height is always the parent's full spec size in EXACTLY mode, whatever
						// the child's layout height.
						childView.measure(MeasureSpec.makeMeasureSpec(childWidthParam, childWidthMode),
						                  MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
					}
				}
			}
		}

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = this.getChildCount();
		View childView;
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				childView = this.getChildAt(i);
				if (childView != null) {
					// Position comes from the child's existing left and top, so children never
					// move here; only right and bottom follow the new measured size.
					int chLeft = childView.getLeft();
					int chTop = childView.getTop();
					int chRight = chLeft + childView.getMeasuredWidth();
					int chBottom = chTop + childView.getMeasuredHeight();

					if (childView.isDirty()) {
						childView.layout(chLeft, chTop, chRight, chBottom);
					}
				}
			}
		}
	}
}
