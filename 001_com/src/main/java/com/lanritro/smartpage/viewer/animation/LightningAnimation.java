/*
 * Plays a repeating lightning flash on three bolt images. Every animator sits in one AnimatorSet
 * played together, but each gets a start delay from accumulateDelay, so they run one after
 * another: bolts 1 and 3 flash twice, a 400 ms gap follows, bolt 2 flashes twice, and a 300 ms gap
 * ends the cycle. When the set ends without being cancelled, playLightning builds a fresh set and
 * starts again; stop cancels the current set.
 */
package com.lanritro.smartpage.viewer.animation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

public class LightningAnimation extends WeatherAnimation {

	/**
	 * Rebuilt on every cycle, as is animatorSet.
	 */
	private ArrayList<Animator> animators;
	private AnimatorSet animatorSet;
	/**
	 * Running start offset in milliseconds within the current cycle, advanced only by
	 * accumulateDelay.
	 */
	private long elapsedDelay;
	
	public LightningAnimation(View rootView) {
		super(rootView);
	}

	@Override
	public void init() {}

	@Override
	public void start() {
		playLightning();		
	}

	@Override
	public void stop() {
		// Cancel first so the listener records the cancel and does not rebuild; the null check
		// covers stop before any start.
		cancelAnimation(animatorSet);
		if (animatorSet != null) {
			animatorSet.removeAllListeners();
		}
	}

	@Override
	protected View[] getAnimatedViews() {
		// cloudImage is made visible by the base class, but no animator here touches it.
		return new View[]{cloudImage, lightImage1, lightImage2, lightImage3};
	}
	
	private void playLightning() {
		
		animators = new ArrayList<Animator>();
		// Without this reset the offsets would keep growing across cycles and each new cycle's
		// flashes would start later.
		elapsedDelay = 0;
		
		 //1
		ObjectAnimator lightImage1FadeIn = ObjectAnimator.ofFloat(lightImage1, "alpha", 0.0F, 1.0F).setDuration(120);
		// Like bolt 1 above, bolt 3 has no start delay, so both appear at 0 ms and are fully shown
		// at 120 ms.
		ObjectAnimator lightImage3FadeIn = ObjectAnimator.ofFloat(lightImage3, "alpha", 0.0F, 1.0F).setDuration(120);
		
		// 1 --> 2
		long startDelay = accumulateDelay(120);
		// accumulateDelay adds the previous step's duration: 0 + 120 gives this fade-out a start
		// of 120 ms, then +40 gives 160, +120 gives 280 and +40 gives 320.
		ObjectAnimator lightImage1FadeOut = ObjectAnimator.ofFloat(lightImage1, "alpha", 1.0F, 0.0F).setDuration(40);
		lightImage1FadeOut.setStartDelay(startDelay);
		ObjectAnimator lightImage3FadeOut = ObjectAnimator.ofFloat(lightImage3, "alpha", 1.0F, 0.0F).setDuration(40);
		lightImage3FadeOut.setStartDelay(startDelay);
		
		// 2
		startDelay = accumulateDelay(40);
		ObjectAnimator lightImage1FadeIn2 = ObjectAnimator.ofFloat(lightImage1, "alpha", 0.0F, 1.0F).setDuration(120);
		lightImage1FadeIn2.setStartDelay(startDelay);
		ObjectAnimator lightImage3FadeIn2 = ObjectAnimator.ofFloat(lightImage3, "alpha", 0.0F, 1.0F).setDuration(120);
		lightImage3FadeIn2.setStartDelay(startDelay);
		
		// 2 --> 3
		startDelay = accumulateDelay(120);
		ObjectAnimator lightImage1FadeOut2 = ObjectAnimator.ofFloat(lightImage1, "alpha", 1.0F, 0.0F).setDuration(40);
		lightImage1FadeOut2.setStartDelay(startDelay);
		ObjectAnimator lightImage3FadeOut2 = ObjectAnimator.ofFloat(lightImage3, "alpha", 1.0F, 0.0F).setDuration(40);
		lightImage3FadeOut2.setStartDelay(startDelay);
		
		// 3
		startDelay = accumulateDelay(40);
		// This animator changes no view; it only fills 320 to 720 ms so bolt 2 waits 400 ms after
		// bolts 1 and 3 go dark.
		ValueAnimator intervalAnimator = ValueAnimator.ofFloat(1.0F).setDuration(400);
		intervalAnimator.setStartDelay(startDelay);
		
		// 3 --> 4
		startDelay = accumulateDelay(400);
		// Bolt 2 fades in over 720 to 840 ms, out over 840 to 880, in over 880 to 1000 and out
		// over 1000 to 1040.
		ObjectAnimator lightImage2FadeIn = ObjectAnimator.ofFloat(lightImage2, "alpha", 0.0F, 1.0F).setDuration(120);
		lightImage2FadeIn.setStartDelay(startDelay);
		
		// 4 --> 5
		startDelay = accumulateDelay(120);
		ObjectAnimator lightImage2FadeOut = ObjectAnimator.ofFloat(lightImage2, "alpha", 1.0F, 0.0F).setDuration(40);
		lightImage2FadeOut.setStartDelay(startDelay);
		
		// 5 --> 6
		startDelay = accumulateDelay(40);
		ObjectAnimator lightImage2FadeInAgain = ObjectAnimator.ofFloat(lightImage2, "alpha", 0.0F, 1.0F).setDuration(120);
		lightImage2FadeInAgain.setStartDelay(startDelay);
		
		// 7
		startDelay = accumulateDelay(120);
		ObjectAnimator lightImage2FadeOutAgain = ObjectAnimator.ofFloat(lightImage2, "alpha", 1.0F, 0.0F).setDuration(40);
		lightImage2FadeOutAgain.setStartDelay(startDelay);
		
		
		// 8
		startDelay = accumulateDelay(40);
		// The last gap runs from 1040 to 1340 ms; the set ends when its last child ends, so this
		// fixes the 1340 ms cycle and the dark pause before the next flash.
		ValueAnimator intervalAnimator2 = ValueAnimator.ofFloat(1.0F).setDuration(300);
		intervalAnimator2.setStartDelay(startDelay);

		animators.add(lightImage1FadeIn);
		animators.add(lightImage3FadeIn);
		animators.add(lightImage1FadeOut);
		animators.add(lightImage3FadeOut);
		
		animators.add(lightImage1FadeIn2);
		animators.add(lightImage3FadeIn2);
		animators.add(lightImage1FadeOut2);
		animators.add(lightImage3FadeOut2);
		
		animators.add(intervalAnimator);
		animators.add(lightImage2FadeIn);
		animators.add(lightImage2FadeOut);
		animators.add(lightImage2FadeInAgain);
		animators.add(lightImage2FadeOutAgain);
		animators.add(intervalAnimator2);

		animatorSet = new AnimatorSet();
		// Playing together with staggered delays gives one timeline that fires a single
		// onAnimationEnd per cycle.
		animatorSet.playTogether(animators);
		animatorSet.addListener(new AnimatorListener() {
			
			private boolean cancelled = false;
			
			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// AnimatorSet calls onAnimationEnd after a cancel too; the flag set in
				// onAnimationCancel keeps stop from restarting the loop.
				if (!cancelled) {
					playLightning();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		animatorSet.start();
	}

	private long accumulateDelay(long delayTime) {
		// Example: with elapsedDelay at 160, a call with 120 returns 280.
		elapsedDelay += delayTime;
		return elapsedDelay;
	}
}
