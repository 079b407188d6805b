/*
 * Provides a checkable on/off switch that slides a thumb image across a background drawable.
 * onFinishInflate adds the thumb and makes a click on the view call toggle. setChecked, when the
 * value really changes, refreshes the checked drawable state, animates the thumb and notifies the
 * listener. The animation needs measured sizes, so a change made before the first layout is
 * replayed from onLayout through the pendingAnimation flag.
 */
package com.cysanix.card.weather.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanix.card.R;

public class YWToggleView extends LinearLayout implements Checkable {

	/**
	 * The extra state merged in onCreateDrawableState while the view is checked, so state-list
	 * drawables can show the on look.
	 */
	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

	private ImageView thumb;
	private boolean checked;
	private OnCheckedChangeListener listener;
	private ObjectAnimator animator;
	private boolean pendingAnimation = false;
	private boolean laidOut = false;

	public YWToggleView(Context context) {
		super(context);
	}

	public YWToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YWToggleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.memo_toggle_bg));

		Drawable barDrawable = getContext().getResources().getDrawable(R.drawable.memo_toggle_btn);
		thumb = new ImageView(getContext());
		thumb.setImageDrawable(barDrawable);
		thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YWToggleView.this.toggle();
			}
		});
		LinearLayout.LayoutParams thumbLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(thumb, thumbLp);
	}

	/**
	 * The slide distance is the inner width minus the thumb width; for example, a width of 100
	 * with padding of 5 on each side and a 40-pixel thumb gives 100 - 10 - 40 = 50. Any running
	 * animation is cancelled first, so that two animators never drive translationX at the same
	 * time.
	 */
	private void animateThumb(boolean isChecked) {
		if (!laidOut) {
			// Before the first layout the measured sizes are not yet known, so the flag makes
			// onLayout run the animation again with the current checked state.
			pendingAnimation = true;
		}
		if (animator != null && animator.isRunning()) {
			animator.cancel();
			animator = null;
		}
		int horizontalPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int maxRange = horizontalPadding - thumb.getMeasuredWidth();
		if (isChecked) {
			animator = ObjectAnimator.ofFloat(thumb, "translationX", 0, maxRange);
			animator.setDuration(300);
			animator.start();
		} else {
			animator = ObjectAnimator.ofFloat(thumb, "translationX", maxRange, 0);
			animator.setDuration(300);
			animator.start();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		laidOut = true;
		if (pendingAnimation) {
			animateThumb(isChecked());
			pendingAnimation = false;
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean isChecked) {
		// Setting the same value does nothing, so no animation and no listener call happen for it.
		if (checked != isChecked) {
			checked = isChecked;
			refreshDrawableState();
			animateThumb(isChecked);
			if (listener != null) {
				listener.onCheckedChanged(this, checked);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public int[] onCreateDrawableState(final int extraSpace) {
		// Asks the superclass for one more slot, which gives mergeDrawableStates room to add
		// state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}

	public static interface OnCheckedChangeListener {
		public void onCheckedChanged(View buttonView, boolean isChecked);
	}
}
