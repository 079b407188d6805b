/*
 * Loops two cloud images through a four-stage cycle: the big cloud fades in while sliding left
 * from 5 dp into place, then the small cloud does the same, then after a pause the small cloud and
 * then the big cloud fade out while drifting a further 5 dp left. Each stage builds a fresh
 * AnimatorSet and starts the next stage from its end listener, so the loop runs by itself once
 * start is called. A per-listener cancelled flag keeps a cancelled stage from starting the next
 * one, and stop cancels the four stored sets.
 */
package com.lanritro.smartpage.viewer.animation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.ArrayList;

public class CloudAnimation extends WeatherAnimation {

	/**
	 * Each field holds the latest set for its stage; it stays null until that stage first runs and
	 * is replaced on every pass of the loop.
	 */
	private AnimatorSet cloudBInSet;
	private AnimatorSet cloudSmInSet;
	private AnimatorSet cloudBOutSet;
	private AnimatorSet cloudSmOutSet;
	private ArrayList<Animator> cloudBAnimators;
	private ArrayList<Animator> cloudSmAnimators;
	private ArrayList<Animator> cloudBOutAnimators;
	private ArrayList<Animator> cloudSmOutAnimators;
	
	/**
	 * The base constructor hides all weather images and then shows the two clouds returned by
	 * getAnimatedViews.
	 */
	public CloudAnimation(View rootView) {
		super(rootView);
	}

	@Override
	public void init() {}

	@Override
	public void start() {
		// Only the first stage is started here; every later stage is chained from the previous
		// stage's end listener.
		fadeInCloudB();			
	}

	@Override
	public void stop() {
		// Cancelling comes before removing listeners: cancel fires onAnimationCancel, which sets
		// the flag, and then onAnimationEnd, which sees it and does not chain the next stage.
		cancelAnimation(cloudBInSet);
		cancelAnimation(cloudSmInSet);
		
		cancelAnimation(cloudBOutSet);
		cancelAnimation(cloudSmOutSet);
		
		// These null checks cover stages that have not run yet, for example stop during the first
		// big-cloud fade-in, when the small-cloud and fade-out sets are still null.
		if (cloudBInSet != null)  cloudBInSet.removeAllListeners();
		if (cloudSmInSet != null) cloudSmInSet.removeAllListeners();
		
		if (cloudBOutSet != null)  cloudBOutSet.removeAllListeners();
		if (cloudSmOutSet != null) cloudSmOutSet.removeAllListeners();
	}
	
	@Override
	protected View[] getAnimatedViews() {
		return new View[]{cloudBImage, cloudSmImage};
	}
	
	private void fadeInCloudB() {
		cloudBAnimators = new ArrayList<Animator>();
		// With only an end value, alpha starts from the view's current alpha, such as 0 after the
		// fade-out stage, and reaches 1 in 500 ms.
		cloudBAnimators.add(ObjectAnimator.ofFloat(cloudBImage, "alpha", 1.0F).setDuration(500));
	    // An explicit start of 5 dp makes each pass jump back to the right of its place, undoing
	    // the -5 dp left by the fade-out stage, before sliding to 0.
	    cloudBAnimators.add(ObjectAnimator.ofFloat(cloudBImage, "translationX", Utils.dpToPx(getContext(), 5f), 0.0F).setDuration(500));
	    
	    cloudBInSet = new AnimatorSet();
	    cloudBInSet.playTogether(cloudBAnimators);
	    cloudBInSet.addListener(new AnimatorListener() {
	    	// Reset on every start so a set that was cancelled earlier would chain normally if it
	    	// ran again.
	    	private boolean cancelled = false;
			@Override
			public void onAnimationStart(Animator animation) {
				cancelled= false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// AnimatorSet also calls onAnimationEnd after a cancel, so without this check stop
				// would still start the small-cloud stage.
				if (!cancelled) {
					fadeInCloudSm();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
	    cloudBInSet.start();
	    
	}
	
	private void fadeInCloudSm() {
		cloudSmAnimators = new ArrayList<Animator>();
		cloudSmAnimators.add(ObjectAnimator.ofFloat(cloudSmImage, "alpha", 1.0F).setDuration(500));
	    cloudSmAnimators.add(ObjectAnimator.ofFloat(cloudSmImage, "translationX", Utils.dpToPx(getContext(), 5f), 0.0F).setDuration(500));
	    
	    cloudSmInSet = new AnimatorSet();
	    cloudSmInSet.playTogether(cloudSmAnimators);
	    cloudSmInSet.addListener(new AnimatorListener() {
	    	private boolean cancelled = false;
			@Override
			public void onAnimationStart(Animator animation) {
				cancelled= false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					// This begins the fade-out half of the cycle; the small cloud leaves first.
					fadeOutCloudSm();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
	    cloudSmInSet.start();
	}
	
	private void fadeOutCloudB() {
		cloudBOutAnimators = new ArrayList<Animator>();
		cloudBOutAnimators.add(ObjectAnimator.ofFloat(cloudBImage, "alpha", 0.0F).setDuration(500));
	    // Slides from 0 to -5 dp while fading, so the cloud drifts on leftward instead of going
	    // back the way it came.
	    cloudBOutAnimators.add(ObjectAnimator.ofFloat(cloudBImage, "translationX", 0.0F, Utils.dpToPx(getContext(), -5f)).setDuration(500));
	    
	    cloudBOutSet = new AnimatorSet();
	    cloudBOutSet.playTogether(cloudBOutAnimators);
	    cloudBOutSet.addListener(new AnimatorListener() {
	    	private boolean cancelled = false;
			@Override
			public void onAnimationStart(Animator animation) {
				cancelled= false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					// Closes the loop; one full cycle takes 500 + 500 + 800 + 500 + 500 = 2800 ms.
					fadeInCloudB();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
	    cloudBOutSet.start();
	}
	
	private void fadeOutCloudSm() {
		cloudSmOutAnimators = new ArrayList<Animator>();
		cloudSmOutAnimators.add(ObjectAnimator.ofFloat(cloudSmImage, "alpha", 0.0F).setDuration(500));
	    cloudSmOutAnimators.add(ObjectAnimator.ofFloat(cloudSmImage, "translationX", 0.0F, Utils.dpToPx(getContext(), -5f)).setDuration(500));
	    
	    cloudSmOutSet = new AnimatorSet();
	    cloudSmOutSet.playTogether(cloudSmOutAnimators);
	    // Holds both clouds fully shown for 800 ms before the small one starts to fade.
	    cloudSmOutSet.setStartDelay(800);
	    cloudSmOutSet.addListener(new AnimatorListener() {
	    	private boolean cancelled = false;
			@Override
			public void onAnimationStart(Animator animation) {
				cancelled= false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					fadeOutCloudB();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
	    cloudSmOutSet.start();
	}

}
