/*
 * Schedules one step of an action sequence on a Handler and chains to the next step when it runs.
 * The base runnable finishes at once: run removes it from the target's Actioner and posts the next
 * ActionItem's runnable 100 ms later, copying the elapsed-time settings. AnimationActionRunnable
 * instead reposts itself until its duration has passed, feeding interpolated progress to onStep,
 * and only then chains on. Two pause paths share the handler. pause and resume follow the host,
 * while pauseAction and resumeAction set mForcePause, which stops a host resume from restarting
 * the action.
 */
package com.prinedex.theme.sskin.liveback.action;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.prinedex.theme.sskin.liveback.common.DebugInfo;

import java.util.HashMap;
import java.util.Iterator;

public class ActionRunnable implements Runnable {
	protected Iterator<ActionItem> mIterator;
	protected ActionItem mActionItem;
	protected ActionTarget mActionTarget;
	protected Handler mHandler;

	/**
	 * Set by pauseAction and cleared by resumeAction; while it is set, resume does not repost.
	 */
	protected boolean mForcePause = false;
	
	/**
	 * Seconds to skip into an animation, copied from each runnable to its successor along the
	 * chain.
	 */
	long mElapsedSecond;
	boolean mTimeAction;

	public ActionRunnable(ActionTarget actionTarget, ActionItem actionItem
			, Iterator<ActionItem> iterator, Handler handler) {
		mActionTarget = actionTarget;
		mActionItem = actionItem;
		mIterator = iterator;
		mHandler = handler;
	}
	
	public void pause() {
		DebugInfo.logAction("[ActionRunnable.pause]" + "this=" + this);
		
		// Only unschedules the runnable; mForcePause is left alone so that resume can post it
		// again.
		mHandler.removeCallbacks(this);
	}
	
	public void resume() {
		DebugInfo.logAction("[ActionRunnable.resume]" + "this=" + this);
		
		if (!mForcePause) {
			mHandler.post(this);
		}
	}
	
	public void pauseAction() {
		if (!mForcePause) {
			mHandler.removeCallbacks(this);
			mForcePause = true;
		}
	}
	
	public void resumeAction() {
		if (mForcePause) {
			mHandler.post(this);
			mForcePause = false;
		}
	}

	public void cancelAction() {
		mHandler.removeCallbacks(this);
	}

	// Finishes this action and schedules the next item of the sequence, if any.
	@Override
	public void run() {
		// This runnable leaves the Actioner's current list before its successor joins it.
		Actioner actioner = mActionTarget.getActioner();
		actioner.removeCurrentAction(this);
		
		if (mIterator.hasNext()) {
			// Successors share this iterator and handler, so the chain walks the sequence exactly
			// once.
			ActionRunnable nextRunnable = mIterator.next().getActionRunnable(mActionTarget, mIterator, mHandler);
			nextRunnable.mElapsedSecond = mElapsedSecond;
			nextRunnable.mTimeAction = mTimeAction;
			actioner.addCurrentAction(nextRunnable);
			// Each step starts 100 ms after the previous one ends.
			mHandler.postDelayed(nextRunnable, 100);
		}
	}

	static public abstract class AnimationActionRunnable extends ActionRunnable {
		private static final int STATE_START = 0;
		private static final int STATE_RUN = 1;
		private static final int STATE_DONE = 2;
		/**
		 * Moves from START to RUN on the first run and from RUN to DONE once progress reaches 1.
		 * It never goes back, so an instance plays only once.
		 */
		protected int mState = STATE_START;

		protected ActionTarget.AnimationActionTarget mAnimationActionTarget;
		
		protected long mStartTime;
		protected long mPastTime;

		protected boolean mStarted = false;

		protected boolean mPaused = false;
		
		protected long mDuration;
		protected Interpolator mInterpolator;
		
		/**
		 * Progress values from the previous step, used to measure how far both raw and
		 * interpolated progress have moved since then.
		 */
		private float mBeforeNormalize = 0.0f;
		private float mBaseBeforeNormalize = 0.0f;

		private static HashMap<String, Interpolator> sInterpolatorCache = 
				new HashMap<String, Interpolator>();
	
		public AnimationActionRunnable(ActionTarget actionTarget
				, ActionItem actionItem, Iterator<ActionItem> iterator
				, Handler handler) {
			super(actionTarget, actionItem, iterator, handler);
			
			mAnimationActionTarget = (ActionTarget.AnimationActionTarget)actionTarget;
		}
		
		long getDuration() {
			return mDuration;
		}
		
		public boolean isPaused() {
			return mPaused;
		}

		@Override
		public void pause() {
			// A repeated pause keeps the elapsed time saved by the first one.
			if (mPaused) {
				return;
			}
			
			super.pause();
			
			// When force-paused, pauseAction has already saved the elapsed time. A start time of
			// zero means the animation never began, so there is nothing to save.
			if (!mForcePause) {
				if (mStartTime != 0) {
					mPastTime = SystemClock.uptimeMillis() - mStartTime;
				}
			}
			
			mPaused = true;
		}
		
		@Override
		public void resume() {
			if (!mPaused) {
				return;
			}
			
			// Moving the start time back by the saved elapsed time leaves out the paused span; for
			// example, 1500 ms done before the pause resumes at 1500 ms.
			mStartTime = SystemClock.uptimeMillis() - mPastTime;
			
			super.resume();
			
			mPaused = false;
		}
		
		@Override
		public void pauseAction() {
			if (!mForcePause) {
				super.pauseAction();
				
				mPastTime = SystemClock.uptimeMillis() - mStartTime;
			}
		}
		
		@Override
		public void resumeAction() {
			if (mForcePause) {
				mStartTime = SystemClock.uptimeMillis() - mPastTime;
				
				super.resumeAction();
			}
		}
		
		/**
		 * A null or unknown name leaves mInterpolator null, and run then uses raw linear progress.
		 */
		protected void setInterpolator(String name) {
			mInterpolator = null;
			if (name != null) {
				mInterpolator = sInterpolatorCache.get(name);
				if (mInterpolator == null) {
					if (name.equals("normal")) {
						mInterpolator = new LinearInterpolator();
					}
					else if (name.equals("accelerate")) {
						mInterpolator = new AccelerateInterpolator();
					}
					else if (name.equals("accelerateDecelerate")) {
						mInterpolator = new AccelerateDecelerateInterpolator();
					}
					else if (name.equals("decelerate")) {
						mInterpolator = new DecelerateInterpolator();
					}
					else if (name.equals("overshoot")) {
						mInterpolator = new OvershootInterpolator();
					}
					if (mInterpolator != null) {
						sInterpolatorCache.put(name, mInterpolator);
					}
				}
			}
		}
		
		protected abstract void onStep(float progress);

		@Override
		public void run() {
			if (mState == STATE_START) {
				mStartTime = SystemClock.uptimeMillis();
				mState = STATE_RUN;
				
				// If onPrepare refuses, nothing is reposted and the animation stays stopped,
				// although mState is already RUN.
				if (!onPrepare()) {
					return;
				}
				
				onStart();
			}
	
			float interpolationProgress = 0.0f;
			long delayMillis = 0; 
			if (mState == STATE_RUN) {
				// Progress is the fraction of mDuration since mStartTime, clamped to 1; a zero
				// duration finishes on the first step.
				float progress = (float)(SystemClock.uptimeMillis() - mStartTime) / mDuration;
				if (mDuration == 0) {
					progress = 1.0f;
				}
				progress = Math.min(progress, 1.0f);
				interpolationProgress = progress;

				if (mInterpolator != null) {
					interpolationProgress = mInterpolator.getInterpolation(progress);
				}
	
				// Raw progress decides completion, so overshooting interpolators still finish when
				// the time runs out.
				if (progress == 1.0f) {
					mState = STATE_DONE;
				}

				float diff = (progress - mBaseBeforeNormalize) * 1000.0f;
				float diffNormal = (interpolationProgress - mBeforeNormalize) * 1000.0f;
	
				mBeforeNormalize = interpolationProgress;
				mBaseBeforeNormalize = progress;
	
				// onStep runs only when the interpolated progress has moved; otherwise delayMillis
				// stays 0 and the step reposts at once.
				if (diffNormal != 0.0f) {
					onStep(interpolationProgress);
					// The delay grows with the square of the duration, shrinks where interpolated
					// progress moves faster than raw progress, and is capped at 2000 ms. For a
					// 10000 ms linear animation the ratio is 1, giving 10000² / 20000000 = 5 ms; a
					// 1000 ms animation gives 0.05, which the cast turns into 0.
					delayMillis = (long) Math.min(Math.max(0, 
							Math.pow(mDuration, 2) / (diffNormal / diff * 20000000.0f))
							, 2000);
				}
			}

			if (mState == STATE_DONE) {
				// Chains to the next item first and then ends updates on the target.
				super.run();
				
				onStop();
			}
			else {
				// A paused runnable is not reposted; resume posts it again.
				if (!mPaused) {
					mHandler.postDelayed(this, delayMillis);
				}
			}
		}
		
		protected boolean onPrepare() {
			return true;
		}
		
		protected void onStart() {
			// Starting the clock earlier skips into the animation; with 2 elapsed seconds and a
			// 5000 ms duration, progress begins at 0.4.
			if (mElapsedSecond > 0) {
				mStartTime -= mElapsedSecond * 1000;
			}

			mStarted = true;
			mAnimationActionTarget.startUpdate();
		}
		
		protected void onStop() {
			// stopUpdate is only called to pair with a startUpdate that actually ran.
			if (mStarted) {
				mStarted = false;
				mAnimationActionTarget.stopUpdate();
			}
		}	
	}
}
