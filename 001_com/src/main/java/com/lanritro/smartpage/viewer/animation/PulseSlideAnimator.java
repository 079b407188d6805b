/*
 * Runs two independent endless loops over rain and snow views. The rain loop makes rainImage2,
 * rainImage3 and rainImage4 fade in and out, shrink from 1.15 to 0.8 and move from -13 dp through
 * 0 to +13 dp in 800 ms passes, restarting from its own end listener. The snow loop makes
 * snowImage1 and snowImage5 fade, drift from -10 dp to +10 dp and sway sideways in 1600 ms passes,
 * and it also restarts itself. The loops share no counter or timing. stop() cancels the current
 * set of each loop and removes its listener.
 */
package com.lanritro.smartpage.viewer.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.ArrayList;

public class PulseSlideAnimator extends WeatherAnimation {

    /**
     * Each pass replaces the lists, the animators and the set, so these fields always refer to the
     * latest pass only.
     */
    private ArrayList<Animator> firstPhaseAnimators;
    private ArrayList<Animator> secondPhaseAnimators;

    private ObjectAnimator viewARise;
    private ObjectAnimator viewASink;
    private ObjectAnimator viewBRise;
    private ObjectAnimator viewBSink;
    private ObjectAnimator viewCRise;
    private ObjectAnimator viewCSink;
    /**
     * stop() reaches a loop only through these fields, so each restart stores its new set here
     * before starting it.
     */
    private AnimatorSet firstPhaseSet;
    private AnimatorSet secondPhaseSet;

    public PulseSlideAnimator(View rootView) {
        super(rootView);
    }

    /**
     * Lists the six views this animation works with. cloudImage is included although no animator
     * in this class targets it.
     */
    @Override
    protected View[] getAnimatedViews() {
        return new View[] { cloudImage, rainImage2, rainImage3, rainImage4, snowImage1, snowImage5 };
    }

    /**
     * Empty because neither loop keeps state between passes apart from the sets in the fields.
     */
    @Override
    public void init() {

    }

    /**
     * Starts both loops at once. With 800 ms and 1600 ms passes the rain runs about twice per snow
     * pass. Each restart comes from an end callback, though, so the two loops are not locked
     * together.
     */
    @Override
    public void start() {
        showViews();
        startSecondPhase();
    }

    /**
     * The null checks cover a stop() that comes before any start(). Removing the listeners keeps a
     * pending end callback from starting another pass.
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
     * Builds and starts one 800 ms rain pass. Its end listener calls this method again, so the
     * loop runs until cancelled.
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
        viewARise = ObjectAnimator.ofFloat(rainImage2, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        viewARise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        viewASink = ObjectAnimator.ofFloat(rainImage2, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        // The delay counts from the set's start because playTogether starts every child together,
        // so the sink follows the rise without a gap.
        viewASink.setStartDelay(400);
        viewASink.setInterpolator(new AccelerateInterpolator());

        // 위에서 원위치로 내려오는 효과
        viewBRise = ObjectAnimator.ofFloat(rainImage3, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        viewBRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        viewBSink = ObjectAnimator.ofFloat(rainImage3, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        viewBSink.setStartDelay(400);
        viewBSink.setInterpolator(new AccelerateInterpolator());

        // 위에서 원위치로 내려오는 효과
        viewCRise = ObjectAnimator.ofFloat(rainImage4, "translationY", Utils.dpToPx(getContext(), -13F), 0F).setDuration(400);
        viewCRise.setInterpolator(new AccelerateInterpolator());

        // 밑으로 내려가는 효과
        viewCSink = ObjectAnimator.ofFloat(rainImage4, "translationY", 0F, Utils.dpToPx(getContext(), 13F)).setDuration(400);
        viewCSink.setStartDelay(400);
        viewCSink.setInterpolator(new AccelerateInterpolator());

        firstPhaseAnimators.add(viewARise);
        firstPhaseAnimators.add(viewASink);
        firstPhaseAnimators.add(viewBRise);
        firstPhaseAnimators.add(viewBSink);
        firstPhaseAnimators.add(viewCRise);
        firstPhaseAnimators.add(viewCSink);

        firstPhaseSet = new AnimatorSet();
        firstPhaseSet.playTogether(firstPhaseAnimators);
        firstPhaseSet.addListener(new Animator.AnimatorListener() {

            // Android's Animator also calls onAnimationEnd after a cancel. This flag, cleared on
            // start, stops a cancelled pass from rebuilding itself.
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
        firstPhaseSet.start();
    }

    /**
     * Builds one snow pass, and its end listener calls this method again, so a new set and new
     * animators are created each time rather than the old set being restarted.
     */
    private void startSecondPhase() {
        secondPhaseAnimators = new ArrayList<>();

        // Alpha, drift and sway last 1600 ms but scale lasts 800 ms, so each flake shrinks from
        // 1.15 to 1.0 in the first half and holds 1.0 for the rest. The five sway keyframes make
        // four 400 ms steps: snowImage1 swings only between -2.5 dp and 0, while snowImage5 goes
        // -2.5, 0, +2.5, 0, -2.5 dp. No interpolator is set, so ObjectAnimator's default
        // accelerate-decelerate curve applies.
        addAnimators(secondPhaseAnimators
                // 투명도 : 투명 > 불투명 > 투명 순서로 변화
                , ObjectAnimator.ofFloat(snowImage1, "alpha", 0F, 1F, 0F).setDuration(1600)
                , ObjectAnimator.ofFloat(snowImage5, "alpha", 0F, 1F, 0F).setDuration(1600)

                // 위치 : 위 > 중간 > 아래 순서로 변화
                , ObjectAnimator.ofFloat(snowImage1, "translationY", Utils.dpToPx(getContext(), -10F), 0F, Utils.dpToPx(getContext(), 10F)).setDuration(1600)
                , ObjectAnimator.ofFloat(snowImage5, "translationY", Utils.dpToPx(getContext(), -10F), 0F, Utils.dpToPx(getContext(), 10F)).setDuration(1600)

                // 크기 : 큰상태 > 원본크기 순서로 변화
                , ObjectAnimator.ofFloat(snowImage1, "scaleX", 1.15F, 1.0F).setDuration(800)
                , ObjectAnimator.ofFloat(snowImage5, "scaleX", 1.15F, 1.0F).setDuration(800)
                , ObjectAnimator.ofFloat(snowImage1, "scaleY", 1.15F, 1.0F).setDuration(800)
                , ObjectAnimator.ofFloat(snowImage5, "scaleY", 1.15F, 1.0F).setDuration(800)

                // 좌우 흔들림 효과
                , ObjectAnimator.ofFloat(snowImage1, "translationX", Utils.dpToPx(getContext(), -2.5F), 0F, Utils.dpToPx(getContext(), -2.5F), 0F, Utils.dpToPx(getContext(), -2.5F)).setDuration(1600)
                , ObjectAnimator.ofFloat(snowImage5, "translationX", Utils.dpToPx(getContext(), -2.5F), 0F, Utils.dpToPx(getContext(), 2.5F), 0F, Utils.dpToPx(getContext(), -2.5F)).setDuration(1600)
        );

        secondPhaseSet = new AnimatorSet();
        secondPhaseSet.playTogether(secondPhaseAnimators);
        secondPhaseSet.addListener(new Animator.AnimatorListener() {

            // Cleared when the set starts and set on cancel, because onAnimationEnd follows a
            // cancel as well. It keeps a cancelled snow pass from relaunching.
            private boolean isCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                isCanceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCanceled) {
                    startSecondPhase();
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
     * Adds the animators to sendTo in argument order. A null or empty array returns at once, and
     * sendTo must be non-null only when there is something to add.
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
