/*
 * Plays a looping storm effect in which three rain drops (rainImage3, rainImage4, rainImage5) fade
 * in and out, shrink and slide down while two lightning views (lightImage1, lightImage2) flash in
 * turn. start() launches two loops that share no timing. In the rain loop, the second phase's end
 * listener restarts both rain phases and uses cycleCount to alternate that phase's delay between 0
 * and 200 ms. In the blink loop, each blink's end hides its own view and the E blink's end replays
 * both blinks. stop() cancels the four sets currently stored in the fields and removes their
 * listeners so that no end callback starts another pass.
 */
package com.lanritro.smartpage.viewer.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.ArrayList;

public class BlinkBounceAnimator extends WeatherAnimation {

    /**
     * These lists are rebuilt on every pass of a phase and hold only that pass's animators until
     * the next pass replaces them.
     */
    private ArrayList<Animator> firstPhaseAnimators;
    private ArrayList<Animator> secondPhaseAnimators;

    /**
     * Each Rise covers the first 400 ms of its phase and the paired Sink starts at 400 ms. Each
     * drop therefore moves from -13 dp to 0 and on to +13 dp (offsets passed through Utils.dpToPx)
     * over the same 800 ms as its fade and scale.
     */
    private ObjectAnimator viewCRise;
    private ObjectAnimator viewCSink;
    private ObjectAnimator viewBRise;
    private ObjectAnimator viewCSink2;
    private ObjectAnimator viewDRise;
    private ObjectAnimator viewDSink;

    /**
     * These hold the current set of each phase and are replaced on every pass. stop() can reach
     * only the set stored here.
     */
    private AnimatorSet firstPhaseSet;
    private AnimatorSet secondPhaseSet;

    // D뷰 번개 애니메이션
    private ArrayList<Animator> dViewBlinkAnimators;
    private AnimatorSet dViewBlinkSet;

    // E뷰 번개 애니메이션
    private ArrayList<Animator> eViewBlinkAnimators;
    private AnimatorSet eViewBlinkSet;

    // 애니메이션 반복 횟수 카운트
    private int cycleCount;

    public BlinkBounceAnimator(View rootView) {
        super(rootView);
    }

    /**
     * Lists the six views this animation works with. cloudImage is included although no animator
     * in this class targets it.
     */
    @Override
    protected View[] getAnimatedViews() {
        return new View[] { cloudImage, rainImage3, rainImage4, rainImage5, lightImage1, lightImage2 };
    }

    /**
     * Resets cycleCount so the rain alternation begins again from its undelayed round. stop()
     * leaves the counter as it is.
     */
    @Override
    public void init() {
        this.cycleCount = 0;
    }

    /**
     * Starts both rain phases and both blink sets at the same moment. The blinks are held back
     * only by their own start delays of 500 ms and 1300 ms, so nothing here sequences them.
     */
    @Override
    public void start() {
        startFirstPhase();
        startSecondPhase(0L);
        playDBlink();
        playEBlink();
    }

    /**
     * The null checks cover a stop() that comes before any start(), when the fields are still
     * unset. Removing each listener keeps an end callback from these sets from launching a new
     * pass.
     */
    @Override
    public void stop() {
        cancelAnimation(firstPhaseSet);
        cancelAnimation(secondPhaseSet);
        cancelAnimation(dViewBlinkSet);
        cancelAnimation(eViewBlinkSet);

        if (firstPhaseSet != null) {
            firstPhaseSet.removeAllListeners();
        }

        if (secondPhaseSet != null) {
            secondPhaseSet.removeAllListeners();
        }

        if (dViewBlinkSet != null) {
            dViewBlinkSet.removeAllListeners();
        }

        if (eViewBlinkSet != null) {
            eViewBlinkSet.removeAllListeners();
        }
    }

    /**
     * Sets lightImage1's alpha to 0 at once with a zero-length animator, which hides the D
     * lightning after its blink. The set runs on its own and no field keeps it.
     */
    private void showViews() {
        ArrayList<Animator> animators = new ArrayList<>();

        animators.add(ObjectAnimator.ofFloat(lightImage1, "alpha", 0F).setDuration(0));

        AnimatorSet showViewsSet = new AnimatorSet();
        showViewsSet.playTogether(animators);
        showViewsSet.start();
    }
    
    /**
     * Performs the same instant alpha-to-0 step for lightImage2 and runs when the E blink ends.
     */
    private void playEViewFade() {
        ArrayList<Animator> animators = new ArrayList<>();

        animators.add(ObjectAnimator.ofFloat(lightImage2, "alpha", 0F).setDuration(0));

        AnimatorSet showViewsSet = new AnimatorSet();
        showViewsSet.playTogether(animators);
        showViewsSet.start();
    }

    /**
     * Builds and starts one 800 ms pass for rainImage3 and rainImage4. The set has no listener, so
     * it repeats only when the second phase's end listener calls this method again.
     */
    private void startFirstPhase() {
        firstPhaseAnimators = new ArrayList<>();

        addAnimators(firstPhaseAnimators
                // 투명도 : 투명 > 불투명 > 투명 순서로 변화
                , ObjectAnimator.ofFloat(rainImage3, "alpha", 0F, 1F, 0F).setDuration(800)
                , ObjectAnimator.ofFloat(rainImage4, "alpha", 0F, 1F, 0F).setDuration(800)

                // 크기 : 큰상태 > 원본크기 > 작은상태
                , ObjectAnimator.ofFloat(rainImage3, "scaleX", 1.15F, 1.0F, 0.8F).setDuration(800)
                , ObjectAnimator.ofFloat(rainImage4, "scaleX", 1.15F, 1.0F, 0.8F).setDuration(800)
                , ObjectAnimator.ofFloat(rainImage3, "scaleY", 1.15F, 1.0F, 0.8F).setDuration(800)
                , ObjectAnimator.ofFloat(rainImage4, "scaleY", 1.15F, 1.0F, 0.8F).setDuration(800)
        );

        // 위에서 원위치로 내려오는 효과
        viewCRise = ObjectAnimator.ofFloat(rainImage3, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        viewCRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        viewCSink = ObjectAnimator.ofFloat(rainImage3, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        // The delay is counted from the set's start because playTogether starts every child at
        // once. The sink therefore begins at 0 exactly as the rise reaches it.
        viewCSink.setStartDelay(400);
        viewCSink.setInterpolator(new AccelerateInterpolator());

        // 위에서 원위치로 내려오는 효과
        viewBRise = ObjectAnimator.ofFloat(rainImage4, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        viewBRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        viewCSink2 = ObjectAnimator.ofFloat(rainImage4, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        viewCSink2.setStartDelay(400);
        viewCSink2.setInterpolator(new AccelerateInterpolator());

        firstPhaseAnimators.add(viewCRise);
        firstPhaseAnimators.add(viewCSink);
        firstPhaseAnimators.add(viewBRise);
        firstPhaseAnimators.add(viewCSink2);

        firstPhaseSet = new AnimatorSet();
        firstPhaseSet.playTogether(firstPhaseAnimators);
        firstPhaseSet.start();
    }

    /**
     * Runs one 800 ms pass for rainImage5 after startDelay, and its end listener drives the whole
     * rain loop. cycleCount is bumped before the delay elapses. Trace: start() launches with count
     * 1. At its end, 1 < 2, so both phases relaunch with this one 200 ms late (count 2). At that
     * end the count resets and both relaunch undelayed (count 1).
     */
    private void startSecondPhase(final long startDelay) {
        cycleCount += 1;

        secondPhaseAnimators = new ArrayList<>();

        addAnimators(secondPhaseAnimators
                // 투명도 : 투명 > 불투명 > 투명 순서로 변화
                , ObjectAnimator.ofFloat(rainImage5, "alpha", 0F, 1F, 0F).setDuration(800)

                // 크기 : 큰상태 > 원본크기 > 작은상태
                , ObjectAnimator.ofFloat(rainImage5, "scaleX", 1.15F, 1.0F, 0.8F).setDuration(800)
                , ObjectAnimator.ofFloat(rainImage5, "scaleY", 1.15F, 1.0F, 0.8F).setDuration(800)
        );

        // 위에서 원위치로 내려오는 효과
        viewDRise = ObjectAnimator.ofFloat(rainImage5, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        viewDRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        viewDSink = ObjectAnimator.ofFloat(rainImage5, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        viewDSink.setStartDelay(400);
        viewDSink.setInterpolator(new AccelerateInterpolator());

        secondPhaseAnimators.add(viewDRise);
        secondPhaseAnimators.add(viewDSink);

        secondPhaseSet = new AnimatorSet();
        secondPhaseSet.playTogether(secondPhaseAnimators);
        secondPhaseSet.setStartDelay(startDelay);
        secondPhaseSet.addListener(new Animator.AnimatorListener() {

            // Android's Animator calls onAnimationEnd after onAnimationCancel as well. This flag,
            // cleared when the set starts, keeps a cancelled pass from relaunching the loop.
            private boolean isCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                isCanceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCanceled) {
                    if (cycleCount < 2) {
                        // In the delayed round rainImage5 runs from 200 to 1000 ms, so that round
                        // ends 200 ms later than the undelayed one.
                        startFirstPhase();
                        startSecondPhase(200L);
                    } else {
                        // The count is set to 0 here so that the undelayed launch below brings it
                        // back to 1.
                        cycleCount = 0;
                        startFirstPhase();
                        startSecondPhase(0L);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        secondPhaseSet.start();
    }

    /**
     * Flashes lightImage1 twice, timed from the set's start: it fades in over 0–120 ms, drops out
     * over 120–160 ms and fades in again over 160–280 ms. With the 500 ms set delay, this runs
     * from 500 to 780 ms, and its end then hides the view through showViews(). Nothing in this
     * method restarts it; playEBlink's end does.
     */
    private void playDBlink() {
        dViewBlinkAnimators = new ArrayList<>();

        ObjectAnimator topFadein = ObjectAnimator.ofFloat(lightImage1, "alpha", 0F, 1F).setDuration(120);
        ObjectAnimator topFadeOut = ObjectAnimator.ofFloat(lightImage1, "alpha", 1F, 0F).setDuration(40);
        topFadeOut.setStartDelay(120);
        ObjectAnimator topFadeIn2 = ObjectAnimator.ofFloat(lightImage1, "alpha", 0F, 1F).setDuration(120);
        topFadeIn2.setStartDelay(160);

        addAnimators(dViewBlinkAnimators
            , topFadein
            , topFadeOut
            , topFadeIn2
        );

        dViewBlinkSet = new AnimatorSet();
        dViewBlinkSet.playTogether(dViewBlinkAnimators);
        dViewBlinkSet.setStartDelay(500);
        dViewBlinkSet.addListener(new Animator.AnimatorListener() {
            private boolean isCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                isCanceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCanceled) {
                    showViews();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dViewBlinkSet.start();
    }

    /**
     * Plays the same double flash on lightImage2, but with a 1300 ms delay it runs from 1300 to
     * 1580 ms, after the D blink has ended and hidden its view. Its end hides lightImage2 and
     * calls both blink methods again. The blink loop therefore repeats about every 1580 ms,
     * independent of the rain loop.
     */
    private void playEBlink() {
        eViewBlinkAnimators = new ArrayList<>();

        ObjectAnimator topFadein = ObjectAnimator.ofFloat(lightImage2, "alpha", 0F, 1F).setDuration(120);
        ObjectAnimator topFadeOut = ObjectAnimator.ofFloat(lightImage2, "alpha", 1F, 0F).setDuration(40);
        topFadeOut.setStartDelay(120);
        ObjectAnimator topFadeIn2 = ObjectAnimator.ofFloat(lightImage2, "alpha", 0F, 1F).setDuration(120);
        topFadeIn2.setStartDelay(160);

        addAnimators(eViewBlinkAnimators
            , topFadein
            , topFadeOut
            , topFadeIn2
        );

        eViewBlinkSet = new AnimatorSet();
        eViewBlinkSet.playTogether(eViewBlinkAnimators);
        eViewBlinkSet.setStartDelay(1300);
        eViewBlinkSet.addListener(new Animator.AnimatorListener() {
            private boolean isCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                isCanceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCanceled) {
                    playEViewFade();
                    playDBlink();
                    playEBlink();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        eViewBlinkSet.start();
    }
    
    /**
     * Appends the given animators to sendTo in argument order. A null or empty varargs array
     * returns without touching sendTo; otherwise sendTo must be non-null.
     */
    private void addAnimators(ArrayList<Animator> sendTo, ObjectAnimator... animators) {
        final int amountOfAnimator = animators == null ? 0 : animators.length;
        if (amountOfAnimator == 0) {
            return;
        }

        for (int i = 0; i < amountOfAnimator; i++) {
            sendTo.add(animators[i]);
        }
    }
}
