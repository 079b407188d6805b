/*
 * Draws a rounded, color-filled background. At rest it is as wide as the view is tall, with a
 * corner radius equal to the height; on start it widens to the full view width over 400 ms while
 * its corners go square. The first global layout supplies the size, builds the background and
 * snaps it to the resting shape, so start, stop and setColor assume that layout has happened. A
 * ResizeAnimator does the resizing over the shared background field, and the end of a start run is
 * reported through EndListener.
 */
package com.cysanix.launcher.hidden.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cysanix.launcher.R;

public class MorphView extends View {
	
    public interface EndListener {
        void onAnimationEnd();
    }
    
    private int width;
    private StrokedDrawable background;
    private int color;
    private int strokeWidth;

    private Resources resources;
    private ResizeAnimator morphAnimation;
    private EndListener endListener;

    /**
     * @see android.view.View#View(Context)
     */
    public MorphView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * @see android.view.View#View(Context, AttributeSet)
     */
    public MorphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * @see android.view.View#View(Context, AttributeSet, int)
     */
    public MorphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Stroke width is fixed at 0 here and nothing shown changes it. The layout listener removes
     * itself on its first call, so width capture and the resting shape happen once, and later
     * layout changes do not update width.
     */
    public void init(Context context, AttributeSet attrs) {
        resources = getResources();
        strokeWidth = 0;

        readAttributes(context, attrs);

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getViewTreeObserver().isAlive()) {
                        // removeOnGlobalLayoutListener exists from API 16; older versions use the
                        // deprecated spelling.
                        if (Build.VERSION.SDK_INT >= 16)
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    width = getWidth();
                    background = createBackground(color);
                    setBackgroundCompat(background.getGradientDrawable());
                    animateMorphIn();
                }
            });
        }
    }

    /**
     * The morphColor attribute falls back to the morph_view_background color resource; the typed
     * array is recycled even if reading fails.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = obtainAttributes(context, attrs, R.styleable.MorphView);

        if (a == null) {
            return;
        }

        try {
            color = a.getColor(R.styleable.MorphView_morphColor, resolveColor(R.color.morph_view_background));
        } catch (Exception e) {
            Log.e("MorphView", e.toString());
        } finally {
            a.recycle();
        }
    }

    /**
     * Resolve a color resource
     */
    protected int resolveColor(int colorRes) {
        return getResources().getColor(colorRes);
    }

    /**
     * Obtain typed array
     */
    protected TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] res) {
        return context.obtainStyledAttributes(attrs, res, 0, 0);
    }

    /**
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * A zero-duration morph from full width and square corners to a width equal to the height,
     * with corner radius equal to the height, giving the resting shape.
     */
    private void animateMorphIn() {
        createMorphAnimation(0f, getHeight(), width, getHeight(), 0).start();
    }

    /**
     * Reverses animateMorphIn over 400 ms: from height-wide and fully rounded back to the captured
     * width with corner radius 0. Width and background come from the first layout, so call this
     * after it. Each call builds a new animator and replaces the stored one.
     */
    public void start() {
        morphAnimation = createMorphAnimation(getHeight(), 0f, getHeight(), width, 400);
        morphAnimation.setListener(new ResizeAnimator.ResizeEndListener() {
            @Override
			public void onAnimationEnd() {
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
        morphAnimation.start();
    }

    /**
     * Does nothing unless start has run; otherwise it stops the resize and snaps back to the
     * resting shape.
     */
    public void stop() {
        if (morphAnimation != null) {
            morphAnimation.stop();
            this.animateMorphIn();
        }
    }

    /**
     * mutate gives this view its own drawable state, so setting the color and radius does not
     * change other users of the same resource. The radius equals the view height, which is 0
     * before layout.
     */
    private StrokedDrawable createBackground(int color) {
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.morphview_background).mutate();
        drawable.setColor(color);
        drawable.setCornerRadius(getHeight());

        StrokedDrawable strokedDrawable = new StrokedDrawable(drawable);
        strokedDrawable.setStrokeColor(color);
        strokedDrawable.setStrokeWidth(strokeWidth);
        return strokedDrawable;
    }

    /**
     * from and to are corner radii and fromWidth and toWidth are pixel widths; the animator works
     * on the background field as it is at this call.
     */
    private ResizeAnimator createMorphAnimation(float from, float to, int fromWidth, int toWidth, int duration) {
        ResizeAnimator animation = new ResizeAnimator(this, background);
        animation.setFromCornerRadius(from);
        animation.setToCornerRadius(to);
        animation.setFromWidth(fromWidth);
        animation.setToWidth(toWidth);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Set background drawable
     *
     * @param background A drawable resource
     */
    @SuppressLint( "NewApi" )
    public void setBackgroundCompat(Drawable background) {
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    /**
     * Set animation end listener
     *
     * @param endListener End listener callback
     */
    public void setOnAnimationEndListener(MorphView.EndListener endListener) {
        this.endListener = endListener;
    }

    /**
     * Builds a new background with the new color and installs it; animators created after this
     * call use the new background.
     */
    public void setColor(int color) {
        this.color = color;
        background = createBackground(this.color);
        setBackgroundCompat(background.getGradientDrawable());
    }

}
