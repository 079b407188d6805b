/*
 * Loops a five-drop rain effect in two groups: rainImage2, rainImage3 and rainImage4 play one 800
 * ms pass, and rainImage1 and rainImage5 play another. In each pass a drop fades in and out,
 * shrinks from 1.15 to 0.8 and moves from -13 dp through 0 to +13 dp. The second group's end
 * listener drives the loop. It uses cycleCount to choose between relaunching both groups with the
 * second delayed 200 ms and resetting through init() and start() with no delay. stop() cancels the
 * two current sets and removes their listeners so that neither one relaunches.
 */
package com.lanritro.smartpage.viewer.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.ArrayList;

public class BounceWaveAnimator extends WeatherAnimation {

    private ArrayList<Animator> firstPhaseAnimators;
    private ArrayList<Animator> secondPhaseAnimators;

    /**
     * These are rebuilt on every pass. Each Rise covers the first 400 ms of its set and the paired
     * Sink starts at 400 ms.
     */
    private ObjectAnimator firstViewRise;
    private ObjectAnimator firstViewSink;
    private ObjectAnimator secondViewRise;
    private ObjectAnimator secondViewSink;
    private ObjectAnimator thirdViewRise;
    private ObjectAnimator thirdViewSink;
    private ObjectAnimator fourthViewRise;
    private ObjectAnimator fourthViewSink;
    private ObjectAnimator fifthViewRise;
    private ObjectAnimator fifthViewSink;

    private AnimatorSet firstPhaseSet;
    private AnimatorSet secondPhaseSet;

    // 애니메이션 반복 횟수 카운트
    private int cycleCount;

    public BounceWaveAnimator(View rootView) {
        super(rootView);
    }

    /**
     * Lists the six views this animation works with. cloudImage is among them although no animator
     * here moves it.
     */
    @Override
    protected View[] getAnimatedViews() {
        return new View[] { cloudImage, rainImage1, rainImage2, rainImage3, rainImage4, rainImage5 };
    }

    /**
     * Sets cycleCount to 0. The end listener also calls this method just before start() to begin a
     * new undelayed round.
     */
    @Override
    public void init() {
        this.cycleCount = 0;
    }

    /**
     * Starts both groups together, with the second group undelayed, which brings cycleCount to 1.
     */
    @Override
    public void start() {
        showViews();
        startSecondPhase(0L);
    }

    /**
     * The null checks cover a stop() that comes before any start(). Removing the listeners keeps a
     * later end callback from relaunching the loop. cycleCount stays as it is until init().
     */
    @Override
    public void stop() {
        cancelAnimation(firstPhaseSet);
        cancelAnimation(secondPhaseSet);

        if (firstPhaseSet != null) {
            firstPhaseSet.removeAllListeners();
        }

        if (secondPhaseSet != null) {
            secondPhaseSet.removeAllListeners();
        }
    }

    /**
     * Builds and starts one 800 ms pass for rainImage2, rainImage3 and rainImage4. The set has no
     * listener, so the pass repeats only when the second group's end listener calls this method
     * again.
     */
    private void showViews() {
        firstPhaseAnimators = new ArrayList<>();

        addAnimators(firstPhaseAnimators
            // 투명도 : 투명 > 불투명 > 투명 순서로 변화
            , ObjectAnimator.ofFloat(rainImage2, "alpha", 0F, 1F, 0F).setDuration(800)
            , ObjectAnimator.ofFloat(rainImage3, "alpha", 0F, 1F, 0F).setDuration(800)
            , ObjectAnimator.ofFloat(rainImage4, "alpha", 0F, 1F, 0F).setDuration(800)

            // 크기 : 큰상태 > 원본크기 > 작은상태
            , ObjectAnimator.ofFloat(rainImage2, "scaleX", 1.15F, 1.0F, 0.8F).setDuration(800)
            , ObjectAnimator.ofFloat(rainImage3, "scaleX", 1.15F, 1.0F, 0.8F).setDuration(800)
            , ObjectAnimator.ofFloat(rainImage4, "scaleX", 1.15F, 1.0F, 0.8F).setDuration(800)
            , ObjectAnimator.ofFloat(rainImage2, "scaleY", 1.15F, 1.0F, 0.8F).setDuration(800)
            , ObjectAnimator.ofFloat(rainImage3, "scaleY", 1.15F, 1.0F, 0.8F).setDuration(800)
            , ObjectAnimator.ofFloat(rainImage4, "scaleY", 1.15F, 1.0F, 0.8F).setDuration(800)
        );

        // 위에서 원위치로 내려오는 효과
        firstViewRise = ObjectAnimator.ofFloat(rainImage2, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        firstViewRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        firstViewSink = ObjectAnimator.ofFloat(rainImage2, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        // The delay counts from the set's start because playTogether starts every child at once,
        // so the sink begins as the rise reaches 0.
        firstViewSink.setStartDelay(400);
        firstViewSink.setInterpolator(new AccelerateInterpolator());

        // 위에서 원위치로 내려오는 효과
        secondViewRise = ObjectAnimator.ofFloat(rainImage3, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        secondViewRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        secondViewSink = ObjectAnimator.ofFloat(rainImage3, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        secondViewSink.setStartDelay(400);
        secondViewSink.setInterpolator(new AccelerateInterpolator());

        // 위에서 원위치로 내려오는 효과
        thirdViewRise = ObjectAnimator.ofFloat(rainImage4, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        thirdViewRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        thirdViewSink = ObjectAnimator.ofFloat(rainImage4, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        thirdViewSink.setStartDelay(400);
        thirdViewSink.setInterpolator(new AccelerateInterpolator());

        firstPhaseAnimators.add(firstViewRise);
        firstPhaseAnimators.add(firstViewSink);
        firstPhaseAnimators.add(secondViewRise);
        firstPhaseAnimators.add(secondViewSink);
        firstPhaseAnimators.add(thirdViewRise);
        firstPhaseAnimators.add(thirdViewSink);

        firstPhaseSet = new AnimatorSet();
        firstPhaseSet.playTogether(firstPhaseAnimators);
        firstPhaseSet.start();
    }

    /**
     * Runs one 800 ms pass for rainImage1 and rainImage5 after startDelay, and its listener keeps
     * the loop going. Trace: start() gives count 1. At its end, 1 < 2, so both groups restart with
     * this one 200 ms late (count 2). At that end init() zeroes the count and start() relaunches
     * undelayed (count 1).
     */
    private void startSecondPhase(final long startDelay) {
        cycleCount += 1;
        secondPhaseAnimators = new ArrayList<>();

        addAnimators(secondPhaseAnimators
                // 투명도 : 투명 > 불투명 > 투명 순서로 변화
                , ObjectAnimator.ofFloat(rainImage1, "alpha", 0F, 1F, 0F).setDuration(800)
                , ObjectAnimator.ofFloat(rainImage5, "alpha", 0F, 1F, 0F).setDuration(800)

                // 크기 : 큰상태 > 원본크기 > 작은상태
                , ObjectAnimator.ofFloat(rainImage1, "scaleX", 1.15F, 1.0F, 0.8F).setDuration(800)
                , ObjectAnimator.ofFloat(rainImage5, "scaleX", 1.15F, 1.0F, 0.8F).setDuration(800)
                , ObjectAnimator.ofFloat(rainImage1, "scaleY", 1.15F, 1.0F, 0.8F).setDuration(800)
                , ObjectAnimator.ofFloat(rainImage5, "scaleY", 1.15F, 1.0F, 0.8F).setDuration(800)
        );

        // 위에서 원위치로 내려오는 효과
        fourthViewRise = ObjectAnimator.ofFloat(rainImage1, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        fourthViewRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        fourthViewSink = ObjectAnimator.ofFloat(rainImage1, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        // Here the delay is set after the interpolator, the reverse of the first group. Both only
        // need to be in place before the set starts.
        fourthViewSink.setInterpolator(new AccelerateInterpolator());
        fourthViewSink.setStartDelay(400);

        // 위에서 원위치로 내려오는 효과
        fifthViewRise = ObjectAnimator.ofFloat(rainImage5, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        fifthViewRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        fifthViewSink = ObjectAnimator.ofFloat(rainImage5, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        fifthViewSink.setInterpolator(new AccelerateInterpolator());
        fifthViewSink.setStartDelay(400);

        secondPhaseAnimators.add(fourthViewRise);
        secondPhaseAnimators.add(fourthViewSink);
        secondPhaseAnimators.add(fifthViewRise);
        secondPhaseAnimators.add(fifthViewSink);

        secondPhaseSet = new AnimatorSet();
        secondPhaseSet.playTogether(secondPhaseAnimators);
        secondPhaseSet.addListener(new Animator.AnimatorListener() {

            // Android's Animator calls onAnimationEnd after onAnimationCancel too. This flag,
            // reset when the set starts, keeps a cancelled pass from relaunching.
            private boolean isCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                isCanceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCanceled) {
                    if (cycleCount < 2) {
                        showViews();
                        startSecondPhase(200L);
                    } else {
                        // Zeroes cycleCount and starts a fresh round with no delay, and that
                        // round's launch increments the count back to 1.
                        init();
                        start();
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

        // The delay only has to be set before start(). In the delayed round this pass ends at 1000
        // ms instead of 800 ms.
        secondPhaseSet.setStartDelay(startDelay);
        secondPhaseSet.start();
    }

    /**
     * Copies the animators into sendTo in the order given. A null or empty array leaves sendTo
     * untouched.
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
