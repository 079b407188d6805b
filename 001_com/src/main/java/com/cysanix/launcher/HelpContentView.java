/*
 * A FrameLayout that swallows every touch and hover event so views behind it get none, and holds
 * an AnimatorSet tied to the helpText attribute. startAnimation creates the set on first use and
 * starts it if it has not started yet. cancelAnimation and detaching remove any queued
 * startRunnable before cancelling, and detaching also drops the set so a later start builds a new
 * one.
 */
package com.cysanix.launcher;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class HelpContentView extends FrameLayout {
	private String attrText;
	private AnimatorSet animator;

	public HelpContentView(Context context) {
		this(context, null);
	}

	public HelpContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HelpContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.HelpContentView, defStyleAttr, 0);
		// helpText is read as text. If it is absent, no animator is ever created
		// and the animation calls do nothing.
		attrText = a.getString(R.styleable.HelpContentView_helpText);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consume all touches
		return true;
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// Prevent mouse hovers from passing through
		return true;
	}
	
	/**
	 * Builds an empty set with no child animations, and only once per attachment.
	 */
	private void ensureAnimator() {
		if (animator == null && attrText != null) {
			animator = new AnimatorSet();
		}
	}
	
	public void startAnimation() {
		ensureAnimator();
		if (animator != null && !animator.isStarted()) {
			animator.start();
		}
	}
	
	public void cancelAnimation() {
		if (animator != null) {
			removeCallbacks(startRunnable);
			animator.cancel();
		}
	}
	
	/**
	 * Removed before every cancel so a queued start cannot run after the animation was cancelled.
	 */
	Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			animator.start();
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) {
			removeCallbacks(startRunnable);
			animator.cancel();
			animator = null;
		}
	}
}
