/*
 * A LinearLayout that flips a checked flag on each click, exposes it as the state_checked drawable
 * state, and reports real changes to one optional listener.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckedLinearLayout extends LinearLayout implements Checkable {

	private boolean checked;

	public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckedLinearLayout(Context context) {
		super(context);
	}

	@Override
	public void setChecked(boolean checked) {
		// The listener fires only when the value changes, but the view is redrawn on every call,
		// even when the value is unchanged.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
			if (checkListener != null) checkListener.onCheckedChanged(this, this.checked);
		}
		invalidate();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public boolean performClick() {
		// The state flips before normal click handling, so click listeners see the new value.
		toggle();
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot to hold the merged checked state.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked,
	};

	private OnCheckedChangeListener checkListener;
	public void setOnCheckedChangeListener( OnCheckedChangeListener listener ) {
		checkListener = listener;
	}
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(CheckedLinearLayout buttonView, boolean isChecked);
	}
}
