package com.cysanix.cardviewer.custom;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Short view animations of the viewer: fades, slides and show/hide.
 */
public class AnimationHelper {
	private static final long DURATION = 250;

	/** Told when an animation has ended. */
	public interface AnimationEndListener {
		void onAnimationEnd(Animation animation);
	}

	private static void run(View view, Animation animation, final AnimationEndListener listener) {
		animation.setDuration(DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				if (listener != null) {
					listener.onAnimationEnd(a);
				}
			}
		});
		view.startAnimation(animation);
	}

	public static void fadeIn(View view) {
		view.setVisibility(View.VISIBLE);
		run(view, new AlphaAnimation(0f, 1f), null);
	}

	public static void fadeOut(View view) {
		run(view, new AlphaAnimation(1f, 0f), null);
	}

	public static void show(View view) {
		fadeIn(view);
	}

	/** Fades the view out and takes it out of the layout. */
	public static void hide(final View view) {
		run(view, new AlphaAnimation(1f, 0f), new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
	}

	/** Stops the view's animation and shows it as it is. */
	public static void resetView(View view) {
		view.clearAnimation();
		view.setAlpha(1f);
	}

	/** Slides the view up into place from distance pixels below. */
	public static void slideIn(View view, int distance, AnimationEndListener listener) {
		view.setVisibility(View.VISIBLE);
		run(view, new TranslateAnimation(0, 0, distance, 0), listener);
	}

	public static void slideIn(View view, AnimationEndListener listener) {
		slideIn(view, view.getMeasuredHeight(), listener);
	}

	/** Slides the view down out of place by distance pixels. */
	public static void slideOut(View view, int distance, AnimationEndListener listener) {
		run(view, new TranslateAnimation(0, 0, 0, distance), listener);
	}

	/** Slides the view down from distance pixels above (a list appearing under the title bar). */
	public static void setup(View view, int distance, AnimationEndListener listener) {
		run(view, new TranslateAnimation(0, 0, -distance, 0), listener);
	}

	/** The closing animation of a screen: it fades out, then the listener runs. */
	public static void startEndAnimation(View view, AnimationEndListener listener) {
		run(view, new AlphaAnimation(1f, 0f), listener);
	}
}
