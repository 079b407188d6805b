/*
 * A LinearLayout row that can act as a Checkable, for example in a list. It keeps its own checked
 * flag and mirrors every change into a child with the id android.R.id.checkbox, if one exists.
 * setBadgeCount stores a count and requests a redraw, but drawing only runs the normal child pass.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SearchWidgetCheckableLinearLayout extends LinearLayout implements Checkable {

	private int badgeCount;
	private boolean checked;
	private Paint paint;
	private ImageView icon;
	private SearchWidgetFullView fullView;

	public SearchWidgetCheckableLinearLayout(Context context) {
		super(context);

		paint = new Paint();
	}

	public SearchWidgetCheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
	}

	public SearchWidgetCheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
	}

	public void setBadgeCount(int count) {
		badgeCount = count;
		invalidate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (ImageView) findViewById(R.id.icon);
	}

	public void setFullView(SearchWidgetFullView fullView) {
		this.fullView = fullView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// The checkbox child is looked up on every call; if it is missing, only the row's own flag
		// changes.
		Checkable checkableView = (Checkable) this.findViewById(android.R.id.checkbox);
		if (checkableView != null) {
			checkableView.setChecked(checked);
		}
	}

	public boolean isChecked() {

		return checked;
	}

	/**
	 * The child is toggled rather than set, so the two states stay equal only while the child
	 * changes through this row.
	 */
	public void toggle() {
		checked = !checked;
		Checkable checkableView = (Checkable) this.findViewById(android.R.id.checkbox);
		if (checkableView != null) {
			checkableView.toggle();
		}
	}
}
