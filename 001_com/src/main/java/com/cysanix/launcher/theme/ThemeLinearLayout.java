/*
 * Lays out children back to back along the layout's orientation with three configurable gaps, and
 * draws one divider in the first gap. The gap before the second child is firstGap when positive,
 * the gap before the last child is lastGap when positive, and every other gap is itemGap.
 * onMeasure and onLayout apply this same rule, so the measured length always matches where
 * children are placed. setChildGap stores the gaps and requests a new layout pass. dispatchDraw
 * draws the divider before the children.
 */
package com.cysanix.launcher.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 구분선 표시를 위해 구현한 클래스이며, 범용성은 없다.
 */
public class ThemeLinearLayout extends LinearLayout {
	/**
	 * Gap before the second child, used only when positive. The divider is drawn at its centre,
	 * and no divider is drawn while it is 0.
	 */
	private int firstGap = 0;
	private int itemGap = 0;
	/**
	 * Gap before the last child, used only when positive; otherwise that gap falls back to
	 * itemGap.
	 */
	private int lastGap = 0;
	private Paint dividerPaint;

	public ThemeLinearLayout(Context context) {
		super(context);
		initPaint();
	}

	public ThemeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		dividerPaint = new Paint();
		// Opaque light grey, used only for the single divider line.
		dividerPaint.setColor(0xFFD9D9D9);
	}

	public void setChildGap(int first, int last, int gap) {
		this.firstGap = first;
		this.lastGap = last;
		this.itemGap = gap;
		// Changing gaps changes both size and positions, so a full measure and layout pass is
		// needed, not just a redraw.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super measures every child first, so the measured child sizes read below are valid; only
		// the size along the orientation is replaced afterwards.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int sum = 0;
		final int count = getChildCount();
		if (count == 0)
			return;

		// Example for a vertical list of four children 50 px high, with firstGap 10, lastGap 6 and
		// itemGap 2: 200 + 10 + 2 + 6 = 218, plus top and bottom padding.
		if (getOrientation() == VERTICAL) {
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					// With exactly two children, index 1 is both the second and the last child;
					// firstGap wins when positive, and lastGap is used only when firstGap is 0.
					if (i == 1 && firstGap > 0)
						sum += firstGap;
					else if (i == count - 1 && lastGap > 0)
						sum += lastGap;
					else
						sum += itemGap;
				}

				sum += getChildAt(i).getMeasuredHeight();
			}
			// Width keeps the value from super, while height becomes the plain sum plus padding,
			// without checking the parent's measure spec limit.
			setMeasuredDimension(getMeasuredWidth(), sum + getPaddingTop() + getPaddingBottom());
		} else {
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					if (i == 1 && firstGap > 0)
						sum += firstGap;
					else if (i == count - 1 && lastGap > 0)
						sum += lastGap;
					else
						sum += itemGap;
				}

				sum += getChildAt(i).getMeasuredWidth();
			}
			setMeasuredDimension(sum + getPaddingLeft() + getPaddingRight(), getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		if (count == 0)
			return;
		
		final int orientation = getOrientation();
		// Both offsets start at the padding, and the cross-axis offset never changes, so children
		// are aligned to the top or left edge; margins and gravity are not applied.
		int left = this.getPaddingLeft();
		int top = this.getPaddingTop();

		if (orientation == VERTICAL) {
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);
				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();

				// Same gap rule as onMeasure, so the last child ends exactly at the measured
				// length minus end padding.
				if (i > 0) {
					if (i == 1 && firstGap > 0)
						top += firstGap;
					else if (i == count - 1 && lastGap > 0)
						top += lastGap;
					else
						top += itemGap;
				}

				child.layout(left, top, left + width, top + height);
				top += height;
			}			
		} else {
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);
				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();
				
				if (i > 0) {
					if (i == 1 && firstGap > 0)
						left += firstGap;
					else if (i == count - 1 && lastGap > 0)
						left += lastGap;
					else
						left += itemGap;
				}

				child.layout(left, top, left + width, top + height);
				left += width;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The only divider is the one after child 0, centred in firstGap and as long as that
		// child, across the orientation.
		if (firstGap > 0 && getChildCount() > 1) {
			final View child = getChildAt(0);
			if (getOrientation() == VERTICAL) {
				// Integer centre of the gap, for example bottom 80 and firstGap 11 give y = 85.
				// Drawing happens before super.dispatchDraw, so children paint over the line if
				// they overlap it.
				final int y = child.getBottom() + (firstGap / 2);
				canvas.drawLine(child.getLeft(), y, child.getRight(), y, dividerPaint);
			} else {
				final int x = child.getRight() + (firstGap / 2);
				final int y1 = child.getTop();
				final int y2 = child.getBottom();
				canvas.drawLine(x, y1, x, y2, dividerPaint);
			}
		}
		super.dispatchDraw(canvas);
	}
}
