package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animates a float value in or out between two bounds, continuing from the current value.
 * Direction: 0 = none, 1 = in, 2 = out.
 */
public class ToggleAnimator {

  private ValueAnimator animator;
  /**
   * Stays true until the first animate call, so the first run starts from startValue.
   */
  private boolean fresh = true;
  private Object tag = null;
  private int direction = 0;

  private long duration;
  private float startValue;
  private float endValue;

  /**
   * ValueAnimator가 사용될 때.
   */
  public ToggleAnimator(long duration, float startValue, float endValue) {
    animator = ValueAnimator.ofFloat(startValue, endValue).setDuration(duration);
    this.duration = duration;
    this.startValue = startValue;
    this.endValue = endValue;
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        direction = 0;
      }
    });
  }

  /**
   * View 를 대상으로 하는 애니메이터가 사용될 때.
   */
  public ToggleAnimator(View view, long duration, float startValue, float endValue) {
    animator = AnimatorFactory.ofFloat(view, new float[]{startValue, endValue}).setDuration(duration);
    this.duration = duration;
    this.startValue = startValue;
    this.endValue = endValue;
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        direction = 0;
      }
    });
  }

  private void animate(int dir) {
    // Read before cancel(), since the remaining duration and start value come from the run being
    // interrupted.
    long timeElapsed = animator.getCurrentPlayTime();
    float newValue = dir == 1 ? endValue : startValue;
    // Before the first start there is no animated value yet, so the first run begins at
    // startValue.
    float prevValue = fresh ? startValue : (Float) animator.getAnimatedValue();

    // Cancelling fires onAnimationEnd, which resets direction to 0, so direction must be set after
    // this call, never before.
    cancel();

    direction = dir;
    // A reversal takes as long as the interrupted run had already played: duration 300 and 120
    // elapsed give 180. The clamps keep the result within 0 to duration.
    long newDuration = duration - timeElapsed;
    newDuration = Math.min(newDuration, duration);
    newDuration = Math.max(0, newDuration);

    animator.setDuration(newDuration);
    animator.setFloatValues(prevValue, newValue);
    animator.start();

    fresh = false;
  }

  /** Cancels the animation */
  public void cancel() {
    animator.cancel();
    // Direction stays none until animateIn or animateOut is called.
    direction = 0;
  }

  /** Ends the animation */
  public void end() {
    animator.end();
    direction = 0;
  }

  /**
   * Returns true if neither an in nor an out animation is running.
   */
  public boolean isStopped() {
    return (direction == 0);
  }

  /**
   * Starts a {@link ValueAnimator} that converges to {@link #endValue} from the current value, or
   * from {@link #startValue} if this is the first time an animation is started.
   */
  public void animateIn() {
    animate(1);
  }

  /**
   * Starts a {@link ValueAnimator} that converges to {@link #startValue} from the current value, or
   * from {@link #startValue} if this is the first time an animation is started.
   */
  public void animateOut() {
    animate(2);
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public Object getTag() {
    return this.tag;
  }

  public ValueAnimator getAnimator() {
    return animator;
  }

}
