/*
 * Checkable row layout whose checked flag is copied onto the view with id android.R.id.checkbox,
 * so a choice-mode list can check a whole row and have the box show it. It also stores a badge
 * count and redraws when the count changes.
 */
package com.cysanix.launcher.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanix.launcher.R;

public class SearchWidgetCheckableLinearLayout extends LinearLayout implements Checkable {

	public static final int MAX_BADGE_COUNT = 999;

	private boolean checked;
	private Paint paint;
	private int badgeCount;
	private ImageView iconView;
	private SearchWidgetFullView fullView;

	public SearchWidgetCheckableLinearLayout(Context context) {
		super(context);
		this.paint = new Paint();
	}

	public SearchWidgetCheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint = new Paint();
	}

	public SearchWidgetCheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.paint = new Paint();
	}

	public void setBadgeCount(int count) {
		this.badgeCount = count;
		invalidate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up after inflation, when the child views exist.
		iconView = (ImageView)findViewById(R.id.icon);
	}

	public void setFullView(SearchWidgetFullView fullView){
		this.fullView = fullView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// findViewById searches this view and its descendants; the matching view must implement
		// Checkable, and when none exists only the flag changes.
		Checkable child = (Checkable)findViewById(android.R.id.checkbox);
		if (child != null) {
			child.setChecked(checked);
		}
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public void toggle() {
		this.checked = !this.checked;
		
		Checkable child = (Checkable)findViewById(android.R.id.checkbox);
		if (child != null) {
			// The child flips its own state rather than taking the new value, so the two stay in
			// step only if they matched beforehand.
			child.toggle();
		}
	}

}
