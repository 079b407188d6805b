package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animates a view's scale and alpha from the values it has when the animation starts to the ones
 * set here (the drawer's pinch zoom between a drawer view and its section overview).
 */
public class ZoomAnimation extends ValueAnimator {

	private final View view;
	private float toScaleX = Float.NaN;
	private float toScaleY = Float.NaN;
	private float toAlpha = Float.NaN;
	private float fromScaleX;
	private float fromScaleY;
	private float fromAlpha;

	public ZoomAnimation(View target) {
		view = target;
		setFloatValues(0f, 1f);
		addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				fromScaleX = view.getScaleX();
				fromScaleY = view.getScaleY();
				fromAlpha = view.getAlpha();
			}
		});
		addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				if (!Float.isNaN(toScaleX)) {
					view.setScaleX(fromScaleX + (toScaleX - fromScaleX) * t);
				}
				if (!Float.isNaN(toScaleY)) {
					view.setScaleY(fromScaleY + (toScaleY - fromScaleY) * t);
				}
				if (!Float.isNaN(toAlpha)) {
					view.setAlpha(fromAlpha + (toAlpha - fromAlpha) * t);
				}
			}
		});
	}

	public ZoomAnimation setScaleX(float scaleX) {
		toScaleX = scaleX;
		return this;
	}

	public ZoomAnimation setScaleY(float scaleY) {
		toScaleY = scaleY;
		return this;
	}

	public ZoomAnimation setAlpha(float alpha) {
		toAlpha = alpha;
		return this;
	}
}
