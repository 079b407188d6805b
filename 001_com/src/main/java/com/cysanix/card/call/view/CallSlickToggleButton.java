/*
 * Draws a knob drawable over a background and slides it sideways to switch between two positions.
 * setPlanetMode sets the knob's resting x; toggle animates its left edge by moveDistance through
 * the ImageOffsetX property, repainting each frame, and at the end flips planetMode, clears the
 * busy flag and tells the passed card its flip is over.
 */
package com.cysanix.card.call.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cysanix.card.R;
import com.cysanix.card.call.CallFullCard;

public class CallSlickToggleButton extends View {

    private static final int BACKGROUND_RES_ID = R.drawable.cv10_call_toggle_bg;
    private static final int KNOB_RES_ID = R.drawable.cv10_call_toggle_btn;

    /**
     * Held only while a slide runs; releaseCard clears it.
     */
    private CallFullCard fullCard = null;

    private final Drawable knobDrawable;
    /**
     * Top and bottom are fixed from baseY in the constructor; left and right change with the mode
     * and on every animation frame.
     */
    private final Rect knobBounds = new Rect();

    private final int moveDistance;
    private final int buttonSize;
    private final int baseY;

    private boolean planetMode;

    private boolean animating = false;

    public CallSlickToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Resources resources = getResources();

        setBackgroundResource(BACKGROUND_RES_ID);
        knobDrawable = resources.getDrawable(KNOB_RES_ID);
        moveDistance = resources.getDimensionPixelSize(R.dimen.cv10_call_toogle_button_move_distance);
        buttonSize = resources.getDimensionPixelSize(R.dimen.cv10_call_toggle_button_size);
        baseY = resources.getDimensionPixelSize(R.dimen.cv10_call_toggle_button_base_y);

        knobBounds.top = baseY;
        knobBounds.bottom = baseY + buttonSize;
    }

    /**
     * Must run before the first draw: until then left and right are both 0 and the knob has no
     * width.
     */
    public void setPlanetMode(boolean planetMode) {
        this.planetMode = planetMode;

        final Resources resources = getResources();

        if (this.planetMode) {
            knobBounds.left = resources.getDimensionPixelSize(R.dimen.cv10_call_toggle_button_base_x_planet);
        }
        else {
            knobBounds.left = resources.getDimensionPixelSize(R.dimen.cv10_call_toggle_button_base_x_grid);
        }

        knobBounds.right = knobBounds.left + buttonSize;
    }

    /**
     * Returns false and ignores fullCard if a slide is already running; otherwise starts a 600 ms
     * slide and returns true. Planet mode moves left: e.g. left 100 with moveDistance 40 animates
     * from 100 to 60.
     */
    public boolean toggle(CallFullCard fullCard) {
        if (animating) {
            return false;
        }

        this.fullCard = fullCard;
        animating = true;

        final int from = knobBounds.left;
        final int to = (planetMode) ? (from - moveDistance) : (from + moveDistance);

        // ObjectAnimator reaches setImageOffsetX and getImageOffsetX by this name, so renaming
        // them stops the knob from moving.
        final ObjectAnimator valueAnim = ObjectAnimator.ofInt(this, "ImageOffsetX", from, to);

        valueAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnim.addListener(animatorListener);
        // The setter only changes knobBounds; this listener's invalidate is what repaints each
        // frame.
        valueAnim.addUpdateListener(updateListener);

        valueAnim.setDuration(600);
        valueAnim.start();

        return true;
    }

    private void releaseCard() {
        fullCard.setIsFlipping(false);
        fullCard = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        knobDrawable.setBounds(knobBounds);
        knobDrawable.draw(canvas);

        super.dispatchDraw(canvas);
    }

    protected void setImageOffsetX(int offsetX) {
        knobBounds.left = offsetX;
        knobBounds.right = buttonSize + offsetX;
    }

    public float getImageOffsetX() {
        return knobBounds.left;
    }

    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            // ignore
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // ignore
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The knob now rests on the other side, so flipping planetMode makes the next toggle
            // move it back.
            planetMode = !planetMode;
            animating = false;
            releaseCard();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // ignore
        }

    };

    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            invalidate();
        }
    };
}
