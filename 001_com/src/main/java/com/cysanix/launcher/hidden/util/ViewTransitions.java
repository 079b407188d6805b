/*
 * flipTransition rotates the current child until it is edge-on, then its end listener switches to
 * the next child and rotates that child from the opposite edge-on angle back to flat, about 500 ms
 * in all. With fewer than two children it does nothing.
 */
package com.cysanix.launcher.hidden.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ViewAnimator;

/**
 * Turns a ViewAnimator over like a card to its next child.
 */
public class ViewTransitions {

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT;

		float sign() {
			return this == LEFT_RIGHT ? 1f : -1f;
		}
	}

	private static final long HALF_DURATION = 250;

	public static void flipTransition(final ViewAnimator viewAnimator, final FlipDirection dir) {
		if (viewAnimator == null || viewAnimator.getChildCount() < 2) return;
		final View from = viewAnimator.getCurrentView();
		ObjectAnimator out = ObjectAnimator.ofFloat(from, "rotationY", 0f, 90f * dir.sign());
		out.setDuration(HALF_DURATION);
		out.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The outgoing child is set flat again so it shows normally when it comes back.
				from.setRotationY(0f);
				viewAnimator.showNext();
				View to = viewAnimator.getCurrentView();
				ObjectAnimator in = ObjectAnimator.ofFloat(to, "rotationY", -90f * dir.sign(), 0f);
				in.setDuration(HALF_DURATION);
				in.start();
			}
		});
		out.start();
	}
}
