/*
 * start runs a repeating 900 ms animator whose integer value picks the bright dot and redraws the
 * view. stop cancels the animator and dims every dot, and detaching from the window calls stop so
 * the animator does not keep running. onDraw centres one dot in each third of the width.
 */
package com.cysanix.launcher.hidden.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that light up one after another while the overlays wait for work to finish.
 */
public class LoadingDots extends View {

	private static final int DOT_COUNT = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private int activeDot = -1;

	public LoadingDots(Context context) {
		this(context, null);
	}

	public LoadingDots(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void start() {
		stop();
		animator = ValueAnimator.ofInt(0, DOT_COUNT);
		animator.setDuration(900);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt(0, 3) can reach 3 at the end of a cycle, so the value is clamped to the
				// last dot.
				activeDot = Math.min(DOT_COUNT - 1, (Integer) animation.getAnimatedValue());
				invalidate();
			}
		});
		animator.start();
	}

	public void stop() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		activeDot = -1;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = getWidth() / (float) DOT_COUNT;
		// The radius is a quarter of the smaller of the cell width and the height: 90 by 20 gives
		// step 30 and radius 5.
		float radius = Math.min(step, getHeight()) / 4f;
		for (int i = 0; i < DOT_COUNT; i++) {
			// Unlit dots are drawn at alpha 90 out of 255.
			paint.setAlpha(i == activeDot ? 255 : 90);
			canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
