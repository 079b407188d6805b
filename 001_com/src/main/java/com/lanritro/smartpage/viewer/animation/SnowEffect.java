/*
 * Loops a snowfall over five snowflake views in two groups: flakes 2, 3 and 4 run in one
 * AnimatorSet and flakes 1 and 5 in another, each flake fading in and out while it drifts down,
 * shrinks and sways. Only the second set has a listener, and its end drives the whole loop. The
 * first cycle starts both groups together; the next replays the first group and delays the second
 * by 800; then init and start begin again. cycleCount is the shared state that picks between
 * these, and stop cancels both sets and drops their listeners.
 */
package com.lanritro.smartpage.viewer.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.ArrayList;

public class SnowEffect extends WeatherAnimation {

    private long startTime = 0;

    private ArrayList<Animator> firstAnimators;
    private ArrayList<Animator> secondAnimators;
    /**
     * Hold only the most recently built sets; each cycle replaces them with new ones, so stop
     * reaches just the current pair.
     */
    private AnimatorSet firstSet;
    private AnimatorSet secondSet;

    /**
     * Counts calls to startSecondAnimation since the last init; the end listener reads it to
     * choose between the offset cycle and a full restart.
     */
    private int cycleCount;

    public SnowEffect(View animatedArea) {
        super(animatedArea);
    }

    /**
     * The cloud image is listed, but none of the animators in this class change it.
     */
    @Override
    protected View[] getAnimatedViews() {
        return new View[]{
                cloudImage,
                snowImage1, snowImage2, snowImage3, snowImage4, snowImage5
        };
    }

    @Override
    public void init() {
        // Called before every restart; start then raises the count back to 1 through
        // startSecondAnimation.
        cycleCount = 0;
    }

    @Override
    public void start() {
        // On this first cycle both groups begin at the same moment, since the second set gets no
        // delay.
        showViews();
        startSecondAnimation(0);
    }

    @Override
    public void stop() {

        cancelAnimation(firstSet);
        cancelAnimation(secondSet);

        // The null checks cover stop running before start has built a set; removing listeners
        // drops the restart listener from the current second set.
        if(firstSet != null) {
            firstSet.removeAllListeners();
        }
        if (secondSet != null) {
            secondSet.removeAllListeners();
        }
    }

    /**
     * Builds and starts the first group with no listener, so its end triggers nothing; it is
     * started again only from the second set's end callback.
     */
    private void showViews() {
        // 첫번째
        firstAnimators = new ArrayList<Animator>();
        // Each flake's alpha peaks at 1 halfway through its 1600 fall from -10dp to +10dp, while
        // scale eases from 1.15 to 1 over the first 800 only; flakes 2 and 4 sway starting at
        // -2.5dp and flake 3 at 0, so the middle flake swings opposite to its neighbours.
        addAnimators(
                firstAnimators,

                ObjectAnimator.ofFloat(snowImage2, "alpha",
                        0, 1, 0) // 눈송이1
                        .setDuration(1600),
                ObjectAnimator.ofFloat(snowImage3, "alpha",
                        0, 1, 0) // 눈송이2
                        .setDuration(1600),
                ObjectAnimator.ofFloat(snowImage4, "alpha",
                        0, 1, 0) // 눈송이3
                        .setDuration(1600),

                ObjectAnimator.ofFloat(snowImage2, "translationY",
                        Utils.dpToPx(getContext(), -10),
                        0,
                        Utils.dpToPx(getContext(), 10)) // 눈송이1
                        .setDuration(1600),
                ObjectAnimator.ofFloat(snowImage3, "translationY",
                        Utils.dpToPx(getContext(), -10),
                        0,
                        Utils.dpToPx(getContext(), 10)) // 눈송이2
                        .setDuration(1600),
                ObjectAnimator.ofFloat(snowImage4, "translationY",
                        Utils.dpToPx(getContext(), -10),
                        0,
                        Utils.dpToPx(getContext(), 10)) // 눈송이3
                        .setDuration(1600),

                ObjectAnimator.ofFloat(snowImage2, "scaleX",
                        1.15f, 1) // 눈송이1
                        .setDuration(800),
                ObjectAnimator.ofFloat(snowImage3, "scaleX",
                        1.15f, 1) // 눈송이2
                        .setDuration(800),
                ObjectAnimator.ofFloat(snowImage4, "scaleX",
                        1.15f, 1) // 눈송이3
                        .setDuration(800),

                ObjectAnimator.ofFloat(snowImage2, "scaleY",
                        1.15f, 1) // 눈송이1
                        .setDuration(800),
                ObjectAnimator.ofFloat(snowImage3, "scaleY",
                        1.15f, 1) // 눈송이2
                        .setDuration(800),
                ObjectAnimator.ofFloat(snowImage4, "scaleY",
                        1.15f, 1) // 눈송이3
                        .setDuration(800),

                ObjectAnimator.ofFloat(snowImage2, "translationX",
                        Utils.dpToPx(getContext(), -2.5f),
                        0,
                        Utils.dpToPx(getContext(), -2.5f),
                        0,
                        Utils.dpToPx(getContext(), -2.5f)
                ) // 눈송이1
                .setDuration(1600),
                ObjectAnimator.ofFloat(snowImage3, "translationX",
                        0,
                        Utils.dpToPx(getContext(), -2.5f),
                        0,
                        Utils.dpToPx(getContext(), -2.5f),
                        0) // 눈송이2
                        .setDuration(1600),
                ObjectAnimator.ofFloat(snowImage4, "translationX",
                        Utils.dpToPx(getContext(), -2.5f),
                        0,
                        Utils.dpToPx(getContext(), -2.5f),
                        0,
                        Utils.dpToPx(getContext(), -2.5f)) // 눈송이3
                        .setDuration(1600)

        );

        // playTogether starts all fifteen animators at once, so the set ends with the longest
        // ones, at 1600.
        firstSet = new AnimatorSet();
        firstSet.playTogether(firstAnimators);
        firstSet.start();
    }

    /**
     * Increments cycleCount before building the set, so when this set ends the listener sees the
     * number of the cycle that just finished.
     */
    private void startSecondAnimation(long delay) {
        ++cycleCount;

        // 두번째
        secondAnimators = new ArrayList<Animator>();
        // Same motion as the first group, except that both flakes sway starting at 0.
        addAnimators(
                secondAnimators,

                ObjectAnimator.ofFloat(snowImage1, "alpha",
                        0, 1, 0) // 눈송이1
                        .setDuration(1600),
                ObjectAnimator.ofFloat(snowImage5, "alpha",
                        0, 1, 0) // 눈송이2
                        .setDuration(1600),

                ObjectAnimator.ofFloat(snowImage1, "translationY",
                        Utils.dpToPx(getContext(), -10),
                        0,
                        Utils.dpToPx(getContext(), 10)) // 눈송이1
                        .setDuration(1600),
                ObjectAnimator.ofFloat(snowImage5, "translationY",
                        Utils.dpToPx(getContext(), -10),
                        0,
                        Utils.dpToPx(getContext(), 10)) // 눈송이2
                        .setDuration(1600),

                ObjectAnimator.ofFloat(snowImage1, "scaleX",
                        1.15f, 1) // 눈송이1
                        .setDuration(800),
                ObjectAnimator.ofFloat(snowImage5, "scaleX",
                        1.15f, 1) // 눈송이2
                        .setDuration(800),

                ObjectAnimator.ofFloat(snowImage1, "scaleY",
                        1.15f, 1) // 눈송이1
                        .setDuration(800),
                ObjectAnimator.ofFloat(snowImage5, "scaleY",
                        1.15f, 1) // 눈송이2
                        .setDuration(800),

                ObjectAnimator.ofFloat(snowImage1, "translationX",
                        0,
                        Utils.dpToPx(getContext(), -2.5f),
                        0,
                        Utils.dpToPx(getContext(), -2.5f),
                        0) // 눈송이1
                        .setDuration(1600),
                ObjectAnimator.ofFloat(snowImage5, "translationX",
                        0,
                        Utils.dpToPx(getContext(), -2.5f),
                        0,
                        Utils.dpToPx(getContext(), -2.5f),
                        0) // 눈송이2
                        .setDuration(1600)
        );

        secondSet = new AnimatorSet();
        secondSet.playTogether(secondAnimators);
        // With delay 800 this set runs from 800 to 2400 while the first set runs from 0 to 1600,
        // so the two groups fall half a cycle out of step.
        secondSet.setStartDelay(delay);
        secondSet.addListener(new Animator.AnimatorListener() {
            // AnimatorSet reports onAnimationCancel before onAnimationEnd when cancelled, so this
            // flag is what separates a cancelled end from a natural one.
            private boolean cancelled; // 취소되면 재시작하지 않기

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled == false) {
                    // Trace: start leaves cycleCount at 1, so the first end takes this branch and
                    // runs the offset cycle, which raises it to 2; the next end goes to the else
                    // branch.
                    if (cycleCount < 2) {
                        SnowEffect.this.showViews();
                        startSecondAnimation(800);
                    } else {

                        // init sets cycleCount to 0 and start raises it back to 1 with both groups
                        // in step, so the two-cycle pattern repeats until stop.
                        SnowEffect.this.init();
                        SnowEffect.this.start();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        secondSet.start();
    }

    /**
     * Appends in argument order; a null or empty vararg array adds nothing.
     */
    private void addAnimators(ArrayList<Animator> animators, ObjectAnimator... objectAnimators) {
        int len = objectAnimators == null ? 0 : objectAnimators.length;
        if (len != 0) {
            for (int i = 0; i < len; ++i) {
                animators.add(objectAnimators[i]);
            }
        }
    }
}
