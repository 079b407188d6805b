/*
 * A base for animator listeners that handle only the end: start, cancel and repeat are empty, and
 * subclasses must implement onAnimationEnd.
 */
package com.skt.prod.voice.ui.util;

import com.nineoldandroids.animation.Animator;

/**
 * An animator listener that only needs the end.
 */
public abstract class AnimationListener implements Animator.AnimatorListener {
	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public abstract void onAnimationEnd(Animator animation);

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
