/*
 * Builds the launcher's animators and, for the three methods that take a view, ties each animator
 * to that view so it is cancelled when the view is detached from its window. cancelOnDestroy
 * registers the detach listener only while the animation runs, so an idle animator leaves no
 * listener on the view.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Makes the launcher's animators. An animator made for a view ends when the view leaves the
 * window, so no animation outlives the screen it runs on.
 */
public class AnimatorFactory {

	public static AnimatorSet createAnimatorSet() {
		return new AnimatorSet();
	}

	/** A ValueAnimator over values whose updates drive target. */
	public static ValueAnimator ofFloat(View target, float[] values) {
		// target is not animated here; it only decides when the animator is cancelled.
		ValueAnimator anim = ValueAnimator.ofFloat(values);
		cancelOnDestroy(anim, target);
		return anim;
	}

	public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(target, propertyName, values);
		cancelOnDestroy(anim, target);
		return anim;
	}

	public static ObjectAnimator ofPropertyValuesHolder(View target, PropertyValuesHolder... values) {
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(target, values);
		cancelOnDestroy(anim, target);
		return anim;
	}

	private static void cancelOnDestroy(final Animator anim, final View view) {
		final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// The listener removes itself first; cancel() then ends the animation, whose end
				// callback removes it again harmlessly.
				v.removeOnAttachStateChangeListener(this);
				anim.cancel();
			}
		};
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Removing before adding keeps a restarted animator from registering the listener
				// twice.
				view.removeOnAttachStateChangeListener(detachListener);
				view.addOnAttachStateChangeListener(detachListener);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// This runs after a normal end and after a cancel.
				view.removeOnAttachStateChangeListener(detachListener);
			}
		});
	}
}
