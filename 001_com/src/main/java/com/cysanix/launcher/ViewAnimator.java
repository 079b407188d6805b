/*
 * Tweens chosen float properties of one view from the values they hold at the first frame to
 * targets queued by chained calls, timing them with a plain 0-to-1 value animation. The builder
 * methods append to two parallel lists. The update listener reads the start values once, then
 * interpolates every property each frame. The end listener drops those starts, so a replay reads
 * fresh ones.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;

/**
 * Animates a view's scale and alpha from the values they hold when the animation starts to the
 * ones set here; an Animator, so it plays in an AnimatorSet.
 */
public class ViewAnimator extends ValueAnimator {
	private final View view;
	private final ArrayList<Property<View, Float>> properties = new ArrayList<Property<View, Float>>();
	private final ArrayList<Float> endValues = new ArrayList<Float>();
	/**
	 * Filled on the first frame and sized to the properties queued by then; any added later are
	 * skipped until the end listener resets it.
	 */
	private float[] startValues;

	public ViewAnimator(View view) {
		this.view = view;
		setFloatValues(0f, 1f);
		addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (startValues == null) {
					startValues = new float[properties.size()];
					for (int i = 0; i < startValues.length; i++) {
						startValues[i] = properties.get(i).get(ViewAnimator.this.view);
					}
				}
				float fraction = animation.getAnimatedFraction();
				for (int i = 0; i < startValues.length; i++) {
					// With a start of 0.2, an end of 1 and fraction 0.5, the property is set to
					// 0.2 + 0.8 * 0.5 = 0.6.
					properties.get(i).set(ViewAnimator.this.view,
							startValues[i] + (endValues.get(i) - startValues[i]) * fraction);
				}
			}
		});
		addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				startValues = null;
			}
		});
	}

	public ViewAnimator scaleX(float value) {
		return animate(View.SCALE_X, value);
	}

	public ViewAnimator scaleY(float value) {
		return animate(View.SCALE_Y, value);
	}

	public ViewAnimator alpha(float value) {
		return animate(View.ALPHA, value);
	}

	@Override
	public ViewAnimator setDuration(long duration) {
		super.setDuration(duration);
		return this;
	}

	/**
	 * Queuing the same property twice animates both entries, and the later one wins each frame
	 * because it is set last.
	 */
	private ViewAnimator animate(Property<View, Float> property, float value) {
		properties.add(property);
		endValues.add(value);
		return this;
	}
}
