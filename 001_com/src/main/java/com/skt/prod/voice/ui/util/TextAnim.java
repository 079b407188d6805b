/*
 * Builds and starts a fade-in animation, alone or together with a slide from the right or from
 * below. The Builder keeps the motion and duration, which default to FadeIn over 300 ms.
 */
package com.skt.prod.voice.ui.util;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Text entrance motions.
 */
public class TextAnim {
	public enum Motion { FadeIn, FadeInRight, FadeInUp }

	public static class Builder {
		private Motion motion = Motion.FadeIn;
		private int duration = 300;

		public Builder setAniMotion(Motion motion, int duration) {
			this.motion = motion;
			this.duration = duration;
			return this;
		}

		/** Runs the motion on the view; the listener hears its end. */
		public Animator start(View view, Animator.AnimatorListener listener) {
			AnimatorSet set = new AnimatorSet();
			ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
			if (motion == Motion.FadeInRight) {
				// The view starts a quarter of its width to the right: a 400 px wide view starts
				// 100 px right. A view not yet laid out has width 0 and only fades.
				set.playTogether(alpha, ObjectAnimator.ofFloat(view, "translationX", view.getWidth() / 4f, 0f));
			} else if (motion == Motion.FadeInUp) {
				// The view starts half its height below its place, so a 200 px tall view rises 100
				// px.
				set.playTogether(alpha, ObjectAnimator.ofFloat(view, "translationY", view.getHeight() / 2f, 0f));
			} else {
				set.play(alpha);
			}
			set.setDuration(duration);
			if (listener != null) set.addListener(listener);
			set.start();
			// The set is returned so the caller can cancel it.
			return set;
		}
	}
}
