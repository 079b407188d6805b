/*
 * A RelativeLayout that, once it has a size, adds rippleCount centred circle child views and
 * builds three animator sets from them: a zero-length reset to scale and alpha 0, a staggered
 * ripple that grows each circle, and a fill that brings circle 0 to full alpha while the others
 * fade out. start() shows the circles and plays the ripple, and rippleListener is told when the
 * ripple ends without cancel. start2() plays the fill; when it ends and an AlphaFillListener is
 * set, the other circles are reset, a keep animation settles circle 0, and once that ends all
 * circles are reset and the listener is notified again. stop cancels everything and plays the
 * reset.
 */
package com.cysanix.launcher.hidden.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.cysanix.launcher.R;

import java.util.ArrayList;

/*
 * class : RippleView 
 * 리플 원형 애니메이션
 */
public class RippleView extends RelativeLayout {

    /**
     * Length in ms of each circle's growth; defaults to 900.
     */
    private int duration;    // animator duration
    /**
     * Zero until onSizeChanged sets it; being non-zero marks that the circles and animators are
     * already built.
     */
    private float radius; // ripple circle radius size
    /**
     * Circle i grows to scale - i; with the default of 3 the circles reach 3, 2 and 1.
     */
    private float scale;    // ripple circle max scale
    /**
     * Set to duration / rippleCount; example: 900 / 3 = 300, so circle i starts 300 * i ms late.
     */
    private int staggerDelay;    // ripple circle 딜레이
    private int color;    // ripple circle 색상
    private int rippleCount;    // ripple circle 카운트 수

    /**
     * Can become true before layout; onSizeChanged then restarts the ripple once the circles
     * exist.
     */
    private boolean running = false;

    private Paint fillPaint;    // ripple circle 배경색 1
    private Paint shadowPaint;    // ripple circle 배경색 2

    /**
     * Three zero-length animators per circle, for ScaleX, ScaleY and Alpha, each jumping straight
     * to 0.
     */
    private ArrayList<Animator> scaleStartAnimators; // ripple circle 시작상태 (크기 0)
    private ArrayList<Animator> rippleAnimators; // ripple circle animator
    private ArrayList<Animator> alphaFillAnimators; // ripple circle 채우기 animator
    private ArrayList<RippleCircleView> circles = new ArrayList<RippleCircleView>(); // ripple circle view

    private AnimatorSet scaleSet;    // ripple circle 시작상태 (크기 0)
    private AnimatorSet rippleSet;    // ripple circle animator
    private AnimatorSet alphaFillSet;    // ripple circle 채우기 animator
    /**
     * Built only for circle 0, and animates it from 1.0 down to 0.85 after the fill.
     */
    private ObjectAnimator alphaKeepAnimator;    // ripple circle 투명 상태 유지시키기 (최종 상태)

    private AlphaFillListener alphaFillListener;    // ripple circle 채우기 완료 후 리스너
    private RippleAnimationListener rippleListener;    // ripple circle animator 완료 후 리스너

    /**
     * One params object shared by every circle, sized to the diameter and centred in this layout.
     */
    private LayoutParams layoutParams;

    public RippleView(Context context) {
        super(context);
        initialize(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * 객체 생성
     *
     * @param context
     * @param attrs
     */
    private void initialize(Context context, AttributeSet attrs) {

        // ripple circle 리소스 설정(xml에서 설정함)
        readAttributes(context, attrs);

        // ripple circle 간 시작 딜레이
        staggerDelay = duration / rippleCount;

        // ripple circle 배경색 1
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

        // ripple circle 배경색 2
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(color);
        shadowPaint.setShadowLayer(2.0f, 1.0f, 3.0f, 0x80000000);

        // The sets and lists start empty here; onSizeChanged fills them, because circle size
        // depends on the view height.
        scaleSet = new AnimatorSet();
        scaleStartAnimators = new ArrayList<Animator>();
        rippleSet = new AnimatorSet();
        // An interpolator set on the AnimatorSet applies to every child animator it plays.
        rippleSet.setInterpolator(new AccelerateDecelerateInterpolator());
        rippleAnimators = new ArrayList<Animator>();

        alphaFillSet = new AnimatorSet();
        alphaFillAnimators = new ArrayList<Animator>();
    }

    /**
     * ripple circle 객체 핵심 설정
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Setup runs only on the first size change; later resizes keep the original circles.
        if (radius > 0)
            return;

        // Radius is a sixth of the height, so each circle is a third of it. Example: a height of
        // 600 gives radius 100 and 200x200 circles.
        radius = getHeight() / 3.0f / 2.0f;

        layoutParams = new LayoutParams((int) (2 * radius), (int) (2 * radius));
        // RelativeLayout treats a non-zero rule subject, -1 here, as true.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        for (int i = 0; i < rippleCount; i++) {
            RippleCircleView rippleView;

            // Circle 0 gets its own background and every other circle shares a second one.
            if (i == 0)
                // ripple circle 1
                rippleView = new RippleCircleView(getContext(), R.drawable.hidden_circle1_bg);
            else
                // ripple circle 2
                rippleView = new RippleCircleView(getContext(), R.drawable.hidden_circle2_bg);

            addView(rippleView, layoutParams);
            circles.add(rippleView);

            // ripple circle animator 시작상태값
            ObjectAnimator scaleStartX = ObjectAnimator.ofFloat(rippleView, "ScaleX", 0.0f);
            // Zero duration makes scaleSet an instant reset.
            scaleStartX.setDuration(0);
            scaleStartAnimators.add(scaleStartX);

            // ripple circle scale X animator
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(rippleView, "ScaleX", 0.0f, scale - i);
            // The stagger means circle i starts after i steps.
            scaleX.setStartDelay(staggerDelay * i);
            scaleX.setDuration(duration);
            rippleAnimators.add(scaleX);

            // ripple circle animator 시작상태값
            ObjectAnimator scaleStartY = ObjectAnimator.ofFloat(rippleView, "ScaleY", 0.0f);
            scaleStartY.setDuration(0);
            scaleStartAnimators.add(scaleStartY);

            // ripple circle scale Y animator
            ObjectAnimator ObjectAnimatorSY = ObjectAnimator.ofFloat(rippleView, "ScaleY", 0.0f, scale - i);
            ObjectAnimatorSY.setStartDelay(staggerDelay * i);
            ObjectAnimatorSY.setDuration(duration);
            rippleAnimators.add(ObjectAnimatorSY);

            // ripple circle animator 시작상태값
            ObjectAnimator alphaStart = ObjectAnimator.ofFloat(rippleView, "Alpha", 0.0f);
            alphaStart.setDuration(0);
            scaleStartAnimators.add(alphaStart);

            // 0.44 is both where the ripple leaves each circle's alpha and where the fill starts.
            float alphaEnd = 0.44f;
            // ripple circle alpha animator
            ObjectAnimator alpha = ObjectAnimator.ofFloat(rippleView, "Alpha", 0.0f, alphaEnd);
            alpha.setStartDelay(staggerDelay * i);
            alpha.setDuration(duration);
            rippleAnimators.add(alpha);

            // ripple circle alpha fill animator
            ObjectAnimator ObjectAnimatorA = null;
            // Only circle 0 fills to opaque; the rest fade to invisible.
            if (i == 0)
                ObjectAnimatorA = ObjectAnimator.ofFloat(rippleView, "Alpha", alphaEnd, 1.0f);
            else
                ObjectAnimatorA = ObjectAnimator.ofFloat(rippleView, "Alpha", alphaEnd, 0.0f);

            ObjectAnimatorA.setDuration(500);
            alphaFillAnimators.add(ObjectAnimatorA);
            if (i == 0) {

                // ripple circle alpha fill keep animator
                alphaKeepAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0.85f);
                // Runs after the fill and leaves circle 0 at 0.85 alpha.
                alphaKeepAnimator.setDuration(500);
            }
        }

        scaleSet.playTogether(scaleStartAnimators);
        rippleSet.playTogether(rippleAnimators);
        alphaFillSet.playTogether(alphaFillAnimators);

        // ripple circle animator 완료 리스너
        rippleSet.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet calls onAnimationEnd after onAnimationCancel too, so the flag keeps
                // stop() from reporting a finished ripple.
                if (!cancelled)
                    if (rippleListener != null)
                        rippleListener.onRippleAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // ripple circle alpha fill 완료 리스너
        alphaFillSet.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator scaleStartX = null;
                ObjectAnimator scaleStartY = null;
                ObjectAnimator alphaStart = null;

                AnimatorSet scaleSet2 = new AnimatorSet();

                ArrayList<Animator> scaleAnims = new ArrayList<Animator>();
                // The reset, the keep animation and the callback all run only when a fill listener
                // is set and the fill was not cancelled.
                if (alphaFillListener != null) {
                    if (!cancelled) {
                        // Starts at 1, so circle 0 keeps its scale and alpha for the keep
                        // animation.
                        for (int i = 1; i < rippleCount; i++) {
                            scaleStartX = ObjectAnimator.ofFloat(circles.get(i), "ScaleX", 0.0f);
                            scaleStartY = ObjectAnimator.ofFloat(circles.get(i), "ScaleY", 0.0f);
                            alphaStart = ObjectAnimator.ofFloat(circles.get(i), "Alpha", 0.0f);
                            scaleStartX.setDuration(0);
                            scaleStartY.setDuration(0);
                            alphaStart.setDuration(0);
                            scaleAnims.add(scaleStartX);
                            scaleAnims.add(scaleStartY);
                            scaleAnims.add(alphaStart);
                        }
                        scaleSet2.playTogether(scaleAnims);
                        scaleSet2.start();

                        alphaKeepAnimator.start();

                        alphaFillListener.onAlphaFillAnimationEnd();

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

        // ripple circle alpha fill keep 완료후 미지막 상태 유지시키기 위한 초기값 설정
        alphaKeepAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (alphaFillListener != null) {
                    if (!cancelled) {
                        // Resets every circle, circle 0 included, before telling the listener.
                        animInit();
                        alphaFillListener.onAlphaFillKeepAnimationEnd();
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

        // Hides the new circles at scale and alpha 0 before any ripple. If start() ran before
        // sizing, when the sets were still empty, running is cleared so start() can play the
        // ripple properly now.
        animInit();
        if (running) {
            running = false;
            start();
        }
    }

    /**
     * 속성 설정
     *
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = obtainAttributes(context, attrs,
                R.styleable.RippleView);

        if (array == null)
            return;

        try {
            color = array.getColor(R.styleable.RippleView_rippleColor, resolveColor(R.color.ripple_view_background));
            duration = array.getInt(R.styleable.RippleView_rippleDuration, 900);
            // Defaults to 3; it is also the divisor for staggerDelay in initialize.
            rippleCount = array.getInt(R.styleable.RippleView_rippleCount, 3);
            scale = array.getFloat(R.styleable.RippleView_rippleScale, 3.0f);
        } finally {
            array.recycle();
        }

    }

    /**
     * ripple circle animator 완료 후 초기값 설정
     */
    public void animInit() {
        // Plays the zero-length animators, snapping every circle back to scale 0 and alpha 0.
        scaleSet.start();
    }

    /**
     * ripple circle animation start
     */
    private void startRipple() {
        rippleSet.start();
    }

    private TypedArray obtainAttributes(Context context, AttributeSet attrs,
                                        int[] resId) {
        return context.obtainStyledAttributes(attrs, resId, 0, 0);
    }

    private int resolveColor(int colorRes) {
        return getResources().getColor(colorRes);
    }

    public void start() {
        // Ignored while running, so repeated calls do not restart the ripple; the circles are
        // created invisible and shown here.
        if (!isRunning()) {
            // ripple circle 반복시작
            for (RippleCircleView rippleView : circles) {
                rippleView.setVisibility(VISIBLE);
            }

            startRipple();
            running = true;
        }

    }

    public void start2() {
        // Neither checks nor changes running.
        alphaFillSet.start();
    }

    public void stop() {
        // Cancelling sets each listener's cancelled flag, so no callbacks fire; animInit then
        // resets the circles.
        if (isRunning()) {
            if (rippleSet != null)
                rippleSet.cancel();
            if (alphaFillSet != null)
                alphaFillSet.cancel();
            if (alphaKeepAnimator != null)
                alphaKeepAnimator.cancel();

            animInit();
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setOnRippleAnimatorListener(RippleAnimationListener listener) {
        this.rippleListener = listener;
    }

    public void setOnAlphaFillAnimatorListener(AlphaFillListener listener) {
        this.alphaFillListener = listener;
    }

    // ripple fill animator 리스너 인터페이스
    public interface AlphaFillListener {
        public void onAlphaFillAnimationEnd();

        public void onAlphaFillKeepAnimationEnd();
    }

    // ripple animator 리스너 인터페이스
    public interface RippleAnimationListener {
        public void onRippleAnimationEnd();
    }

    /**
     * A plain child view that shows its drawable background on its own hardware layer and stays
     * invisible until start().
     */
    private class RippleCircleView extends View {

        public RippleCircleView(Context context, int background) {
            super(context);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            setBackgroundResource(background);
            setVisibility(View.INVISIBLE);
        }

    }
}
