/*
 * Lays out children in one row or column with configurable gaps between them, and draws a grey
 * divider across the middle of the gap after the first child. onMeasure adds child sizes, gaps and
 * padding to size the main axis. onLayout places the children using the same gap rule.
 * dispatchDraw paints the divider before the children. All three read the gap fields set through
 * setChildGap.
 */
package com.cysanix.cardviewer.fragment.contents.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ThemeLinearLayout extends LinearLayout {
	private int mHeaderGap = 0;
	private int mItemGap = 0;
	private int mFooterGap = 0;
	/**
	 * Divider paint, created once in init and reused by every draw.
	 */
	private Paint mPaint;

	public ThemeLinearLayout(Context context) {
		super(context);
		init();
	}

	public ThemeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(0xffd9d9d9);
	}

	/**
	 * Gap after the first child, gap before the last child and gap between the other children.
	 */
	public void setChildGap(int header, int footer, int item) {
		mHeaderGap = header;
		mFooterGap = footer;
		mItemGap = item;
		// Gaps change both the measured size and the child positions, so this asks for a full
		// layout pass, not just a redraw.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measures the children first. Only the main-axis size is then replaced by
		// the sum of child sizes, gaps and padding; the cross-axis size from the superclass is
		// kept.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int childCount = getChildCount();
		if (childCount != 0) {
			if (getOrientation() == VERTICAL) {
				int height = 0;
				for (int i = 0; i < childCount; i++) {
					if (i > 0) {
						// Gap before child i: the header gap before the second child, the footer
						// gap before the last child, otherwise the item gap. A zero header or
						// footer gap falls back to the item gap. With two children the header gap
						// wins, because it is tested first.
						if (i == 1 && mHeaderGap > 0) {
							height += mHeaderGap;
						} else if (i == (childCount - 1) && mFooterGap > 0) {
							height += mFooterGap;
						} else {
							height += mItemGap;
						}
					}
					height += getChildAt(i).getMeasuredHeight();
				}
				// Example: children 40 and 60 high, header gap 10 and padding 5 + 5 give a height
				// of 120.
				setMeasuredDimension(getMeasuredWidth(), height + getPaddingTop() + getPaddingBottom());
			} else {
				int width = 0;
				for (int i = 0; i < childCount; i++) {
					if (i > 0) {
						if (i == 1 && mHeaderGap > 0) {
							width += mHeaderGap;
						} else if (i == (childCount - 1) && mFooterGap > 0) {
							width += mFooterGap;
						} else {
							width += mItemGap;
						}
					}
					width += getChildAt(i).getMeasuredWidth();
				}
				setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		int orientation = getOrientation();
		// paddingStart is the running x cursor and top the running y cursor; only the one on the
		// main axis advances. On the cross axis every child is pinned to the left or top padding,
		// and margins and gravity are not applied.
		int paddingStart = getPaddingLeft();
		int top = getPaddingTop();
		if (orientation == VERTICAL) {
			for (int i = 0; i < childCount; i++) {
				View childView = getChildAt(i);
				int childLayoutWidth = childView.getMeasuredWidth();
				int childLayoutHeight = childView.getMeasuredHeight();
				if (i > 0) {
					if (i == 1 && mHeaderGap > 0) {
						top += mHeaderGap;
					} else if (i == (childCount - 1) && mFooterGap > 0) {
						top += mFooterGap;
					} else {
						top += mItemGap;
					}
				}
				childView.layout(paddingStart, top, paddingStart + childLayoutWidth, top + childLayoutHeight);
				top += childLayoutHeight;
			}
		} else {
			for (int i = 0; i < childCount; i++) {
				View childView = getChildAt(i);
				int childLayoutWidth = childView.getMeasuredWidth();
				int childLayoutHeight = childView.getMeasuredHeight();
				if (i > 0) {
					if (i == 1 && mHeaderGap > 0) {
						paddingStart += mHeaderGap;
					} else if (i == (childCount - 1) && mFooterGap > 0) {
						paddingStart += mFooterGap;
					} else {
						paddingStart += mItemGap;
					}
				}
				childView.layout(paddingStart, top, paddingStart + childLayoutWidth, top + childLayoutHeight);
				paddingStart += childLayoutWidth;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// divider in the middle of the header gap, across the orientation
		if (mHeaderGap > 0 && getChildCount() > 1) {
			View childView = getChildAt(0);
			if (getOrientation() == VERTICAL) {
				// The line is half the header gap below the first child and spans that child's
				// width. Integer division rounds odd gaps down: a gap of 9 under a child ending at
				// y=100 puts the line at y=104.
				int lineY = childView.getBottom() + (mHeaderGap / 2);
				canvas.drawLine(childView.getLeft(), lineY, childView.getRight(), lineY, mPaint);
			} else {
				int lineX = childView.getRight() + (mHeaderGap / 2);
				canvas.drawLine(lineX, childView.getTop(), lineX, childView.getBottom(), mPaint);
			}
		}
		// The line is drawn before the children, so a child overlapping it paints over it.
		super.dispatchDraw(canvas);
	}
}
