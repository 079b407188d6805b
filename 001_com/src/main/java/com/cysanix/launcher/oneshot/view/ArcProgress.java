/*
 * Draws a circular gauge: a background arc and a foreground arc proportional to displayValue over
 * max, a percentage label with a caption, and a check icon in the gap below the arc that toggles
 * the checked flag when tapped. Attributes from XML fill the fields, initPaints turns them into
 * Paint objects, and onMeasure computes arcRect, which onDraw then uses to place the arcs, text
 * and icon. onDraw records the icon's bounds in bitmapBounds, and onTouchEvent hit-tests against
 * them, so a tap can only register after one draw. The start methods animate displayValue while
 * value holds the target.
 */
package com.cysanix.launcher.oneshot.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.helper.DisplayUnits;
import com.cysanix.launcher.oneshot.process.MemoryCleanStats;

public class ArcProgress extends View {

    /**
     * The tag for this class.
     */
    public static final String TAG = "ArcProgress";

    /**
     * Vertical depth of the open gap below the arc, set in onMeasure. For a 288° arc the gap spans
     * 72°, so the half-angle is 36° and 1 - cos 36° ≈ 0.191. With a 96dp diameter and a 4dp stroke
     * this gives (48 + 4) × 0.191 ≈ 9.9dp.
     */
    private float arcBottomHeight;
    protected Paint textPaint;
    private OnCheckedChangeListener checkedListener;
    private Paint arcPaint;
    private Paint bottomTextPaint;
    /**
     * Bounds of the arc, rebuilt in each onMeasure. Both arcs are drawn in this rectangle, and the
     * text and icon positions are taken from its bottom edge.
     */
    private RectF arcRect = new RectF();
    /**
     * Coordinates of the last ACTION_DOWN, truncated to whole pixels.
     */
    int touchX;
    int touchY;
    /**
     * Hit area of the check icon. onDraw sets it, and it stays empty until the first draw, so no
     * tap toggles before then.
     */
    private Rect bitmapBounds = new Rect();
    /**
     * Chooses the ClearProcess text layout in onDraw.
     */
    private boolean belowApi24;

    /*========== default values for member variables  ==========*/
    private final String defaultBottomText;
    private final float defaultStrokeWidth;
    private final String defaultSuffix;
    private final int defaultFinishedStrokeColor;
    private final int defaultUnfinishedStrokeColor;
    private final float defaultArcAngle;
    private final int defaultMax;
    private final int defaultTextColor;
    private final int defaultBottomTextColor;
    private float defaultTextSize;
    private float defaultBottomTextSize;
    private final int minimumSize;
    /**======================================================**/

    public void setAlwaysOn(boolean alwaysOn) {
        this.alwaysOn = alwaysOn;
    }

    private boolean alwaysOn = false;
    /**
     * The cached application context.
     */
    private Context appContext;

    /*========== member variables  ==========*/
    private ValueAnimator animator;
    /**
     * A resource id for uncheck background bitmap
     */
    private int uncheckedDrawableId;

    /**
     * A resource id for checked background bitmap
     */
    private int checkedDrawableId;

    /**
     * A resource bitmap
     */
    private Bitmap checkedBitmap;

    /**
     * A resource bitmap
     */
    private Bitmap uncheckedBitmap;

    /**
     * Only ClearProcess changes how onDraw lays out the text. null and every other value use the
     * default layout.
     */
    private MemoryCleanStats.ClearType type;

    /**
     * The unchecked text string to be drawn
     */
    private String uncheckedText = "-";
    private int finishedStrokeColor;
    private int unfinishedStrokeColor;
    private float arcAngle;
    private float textSize;
    private int bottomTextColor;
    private float bottomTextSize;
    private String bottomText;
    private String suffixText = "%";
    private float strokeWidth;
    private int max;
    /**
     * displayValue is the number that is drawn, and it moves during animations. value is the
     * target or last set progress and is what getValue returns and state saving stores.
     */
    private int displayValue = 0;
    private int value = 0;
    private boolean checked;
    /**
     * Shown in place of the number while unchecked; the suffix is still appended. An empty string
     * hides both text lines.
     */
    public void setUncheckedValue(String value) {
        uncheckedText = value;
    }

    /**
     * Sets both fields, so the gauge jumps to the value without animation. An animator that is
     * still running will overwrite displayValue on its next frame.
     */
    public void setValue(int value) {
        this.value = value;
        this.displayValue = value;
        invalidate();

    }

    private int textColor;

    /**
     * Delegates through the two-argument constructor to the three-argument one, which does all the
     * setup.
     */
    public ArcProgress(Context context) {
        this(context, null);
        belowApi24 = Build.VERSION.SDK_INT < 24;
    }
    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        belowApi24 = Build.VERSION.SDK_INT < 24;
    }
    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.defaultFinishedStrokeColor = Color.WHITE;
        this.defaultUnfinishedStrokeColor = Color.rgb(72, 106, 176);
        this.defaultTextColor = Color.rgb(66, 145, 241);
        this.defaultBottomTextColor = Color.rgb(66, 145, 241);
        this.defaultBottomText = "메모리 확보";
        this.defaultMax = 100;
        // A 288° sweep leaves a 72° gap centered at the bottom, where the check icon sits.
        this.defaultArcAngle = 288;

        this.belowApi24 = Build.VERSION.SDK_INT < 24;

        this.appContext = context.getApplicationContext(); //cache context

        // first set the default sp unit value
        this.defaultTextSize = DisplayUnits.spTopx(context, 18);
        this.defaultBottomTextSize = DisplayUnits.spTopx(context, 12);// Sp

        // convert the minimum size i.e. 100dp into pixel version using dp unit.
        this.minimumSize = (int) DisplayUnits.dpToPx(context, 100);

        this.defaultSuffix = "%";

        // convert the default stroke width which is 4dp into pixel version.
        this.defaultStrokeWidth = DisplayUnits.dpToPx(context, 4);

        // load all provided custom attributes
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ArcProgress, defStyleAttr, 0);

        // Must run before initPaints and loadBitmaps, because both read the fields and drawable
        // ids set here.
        loadAttributes(attributes);

        // free the loaded attributes to prevent memory leak
        attributes.recycle();

        // initiate all paints
        initPaints();

        // load the bitmaps
        loadBitmaps();
    }

    /*========== following functions are private/protected util functions  ==========*/

    /**
     * Load the attributes from the xml file into the local variables.
     *
     * @param attributes
     */
    protected void loadAttributes(TypedArray attributes) {
        finishedStrokeColor = attributes.getColor(R.styleable.ArcProgress_finished_stroke_color, defaultFinishedStrokeColor);
        unfinishedStrokeColor = attributes.getColor(R.styleable.ArcProgress_unfinished_stroke_color, defaultUnfinishedStrokeColor);
        textColor = attributes.getColor(R.styleable.ArcProgress_arc_text_color, defaultTextColor);
        textSize = attributes.getDimension(R.styleable.ArcProgress_arc_text_size, defaultTextSize);

        bottomTextColor = attributes.getColor(R.styleable.ArcProgress_arc_bottom_text_color, defaultBottomTextColor);
        bottomTextSize = attributes.getDimension(R.styleable.ArcProgress_arc_bottom_text_size, defaultBottomTextSize);
        // A missing or empty attribute falls back to the default caption.
        bottomText = TextUtils.isEmpty(attributes.getString(R.styleable.ArcProgress_arc_bottom_text)) ? defaultBottomText : attributes.getString(R.styleable.ArcProgress_arc_bottom_text);

        arcAngle = attributes.getFloat(R.styleable.ArcProgress_arc_angle, defaultArcAngle);
        // setMax ignores values of zero or less. Its invalidate also builds paints early from
        // fields that are only partly loaded, and initPaints rebuilds them afterwards.
        setMax(attributes.getInt(R.styleable.ArcProgress_arc_max, defaultMax));
        value = attributes.getInt(R.styleable.ArcProgress_arc_progress, 0);
        strokeWidth = attributes.getDimension(R.styleable.ArcProgress_arc_stroke_width, defaultStrokeWidth);
        suffixText = TextUtils.isEmpty(attributes.getString(R.styleable.ArcProgress_arc_suffix_text)) ? defaultSuffix : attributes.getString(R.styleable.ArcProgress_arc_suffix_text);
        // These drawable ids are read only by loadBitmaps, so changing them later has no effect on
        // the bitmaps.
        uncheckedDrawableId = attributes.getResourceId(R.styleable.ArcProgress_arc_drawable_unchecked, R.drawable.oneshot_contents_check_n);
        checkedDrawableId = attributes.getResourceId(R.styleable.ArcProgress_arc_drawable_checked, R.drawable.oneshot_contents_check_p);
    }



    /**
     * Builds fresh Paint objects from the current fields. It runs on every invalidate, which is
     * how setter changes to color, size or stroke width reach the drawing.
     */
    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);


        bottomTextPaint = new Paint();
        bottomTextPaint.setColor(bottomTextColor);
        bottomTextPaint.setTextSize(bottomTextSize);
        bottomTextPaint.setAntiAlias(true);

        arcPaint = new Paint();
        // This color is replaced in onDraw before each arc is drawn.
        arcPaint.setColor(defaultUnfinishedStrokeColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }
    /**
     * Load the resource bitmaps
     */
    private void loadBitmaps() {
        // Both icons are scaled to the same 30dp square. onDraw uses their size for placement and
        // bitmapBounds for the hit area.
        final Context context = this.appContext;
        final int width = (int) DisplayUnits.dpToPx(context, 30);
        final int height = (int) DisplayUnits.dpToPx(context, 30);

        checkedBitmap = ViewUtils.getResizedBitmapOnDrawable(
                context, checkedDrawableId, width, height);

        uncheckedBitmap = ViewUtils.getResizedBitmapOnDrawable(
                context, uncheckedDrawableId, width, height);
    }

    /*========== following functions are public functions  ==========*/

    @Override
    public void invalidate() {
        // Rebuilding the paints here lets the setters below change only a field and then call
        // invalidate.
        initPaints();
        super.invalidate();
    }

    /**
     * Animates displayValue from 0 to endProgress over 1500 ms, redrawing on each frame. This runs
     * whether or not the view is checked.
     */
    public void start(int endProgress) {
        // Set before the animation, so getValue reports the target at once.
        value = endProgress;

        // Cancels the previous animation so that two animators do not both write displayValue.
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofInt(0, endProgress);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int v = (Integer) valueAnimator.getAnimatedValue();
                displayValue = v;
                invalidate();
            }
        });
        // The flag is set on cancel and cleared on start. onAnimationEnd reads it, but no other
        // action follows.
        animator.addListener(new ValueAnimator.AnimatorListener() {
            boolean cancelled = false;
            @Override
            public void onAnimationStart(Animator animator) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (cancelled) return;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Does nothing while unchecked. Otherwise it animates from the previous value down to 0 and
     * back up to endProgress within 1500 ms.
     */
    public void startToZeroToCurrent(int endProgress) {
        if(checked) {
            int startProgress = value;
            value = endProgress;
            if (animator != null)
                animator.cancel();
            // For example, with value 40 and endProgress 70, the number drawn runs 40 → 0 → 70.
            // ofInt spaces the three keyframes evenly over the animation.
            animator = ValueAnimator.ofInt(startProgress, 0, endProgress);
            animator.setDuration(1500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int v = (Integer) valueAnimator.getAnimatedValue();
                    displayValue = v;
                    invalidate();
                }
            });
            animator.addListener(new ValueAnimator.AnimatorListener() {
                boolean cancelled = false;
                @Override
                public void onAnimationStart(Animator animator) {
                    cancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (cancelled) return;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    /**
     * Shows 0 at once but keeps value, so getValue still returns the last target.
     */
    public void stop() {
        displayValue = 0;
        if(animator != null)
            animator.cancel();
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /*========== getters and setters for the member variables  ==========*/
    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * Values of zero or less are dropped silently, leaving the previous max in place.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            this.invalidate();
        }
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        this.invalidate();
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        this.invalidate();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        this.invalidate();
    }

    public String getSuffixText() {
        return suffixText;
    }

    /**
     * There is no invalidate here; the new suffix appears at the next redraw.
     */
    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Both minimums are the 100dp converted to pixels in the constructor.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return minimumSize;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return minimumSize;
    }

    /*========== following functions are work for views  ==========*/

    public void setType(MemoryCleanStats.ClearType type) {
        this.type = type;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);


        //최소 너비, 높이중 짧은것에 맞게 너비,높이를 선정한다.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Ends up as the smaller of the width and the height.
        int minSize = width;
        if (height > width) {
            minSize = width;
        } else {
            minSize = height;
        }

        //strokewidth 및 margin 보정
        float strokeWidthOffset = strokeWidth / 2;

        //도형너비 설정
        float circleDiameter = DisplayUnits.dpToPx(appContext, 96);

        // The gauge is 96dp wide but shrinks to fit the shorter side.
        if (circleDiameter > minSize) {
            circleDiameter = minSize;
        }

        //x,y offset 보정
        float offset = 0;
        // Centers the circle horizontally. For example, at width 300px and a diameter of 192px,
        // xOffset is 150 − 96 = 54. Integer division applies to width / 2.
        float xOffset = (width / 2) - (circleDiameter / 2);

        if (xOffset < 0) {
            xOffset = 0;
        }

        // height of the open part below the arc, used to place the check icon
        arcBottomHeight = (circleDiameter / 2 + 2 * strokeWidthOffset) * (float) (1 - Math.cos((FULL_ANGLE - arcAngle) / 2 / 180 * Math.PI));
        final int imageSize = (int) DisplayUnits.dpToPx(
                appContext, 30);
        // uses the arc bounds from the previous measure pass
        float arcRadiusBottom = arcRect.bottom;
        //원과 체크상자 사이 간격
        float padding = imageSize ;
        float margin = padding * 0.05f;
        // Estimates where the icon's lower edge would fall: the arc bottom, minus the gap depth
        // and a 5% margin, plus one icon height of space.
        float bottom =  arcRadiusBottom - arcBottomHeight - margin + padding;

        float imagePadding = DisplayUnits.dpToPx(appContext, 19);
        // Starts from a 19dp top inset. If the estimate overflows the view, the inset becomes the
        // overflow amount instead, and negatives are clamped to 0 below.
        if (bottom > height) {
            imagePadding = bottom - height;
        }
        if (imagePadding < 0) {
            imagePadding = 0;
        }
        // Left and right are inset by half the stroke so the stroke stays within the diameter, and
        // the whole circle is shifted down by imagePadding.
        arcRect.set(xOffset + strokeWidthOffset, offset + imagePadding, circleDiameter + xOffset - strokeWidthOffset, circleDiameter + offset +imagePadding - strokeWidthOffset);

    }


    private static final float FULL_ANGLE = 360.f;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centers the sweep on the top of the circle, since 270° points up on the canvas. For
        // 288°, it starts at 360 − 90 − 144 = 126° and ends at 54°.
        float startAngle = FULL_ANGLE - 90 - (arcAngle / 2);
        // Example: displayValue 50, max 100 and arcAngle 288 give a 144° finished sweep.
        float finishedSweepAngle = ((float) displayValue / (float) getMax()) * arcAngle;
        arcPaint.setColor(unfinishedStrokeColor);
        // The full-length background arc is drawn first, and the progress arc is drawn over it in
        // the finished color.
        canvas.drawArc(arcRect, startAngle, arcAngle, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        canvas.drawArc(arcRect, startAngle, finishedSweepAngle, false, arcPaint);
        String text = null;
        // The number is shown only while checked. Otherwise the unchecked placeholder is shown.
        if (checked) {
            text = String.valueOf(displayValue);
        } else {
            text = uncheckedText;
        }


        if (!TextUtils.isEmpty(text)) {
            int gap = 5 * 2;
            text = text + suffixText;
            // ascent is negative and larger in size than descent, so these heights come out
            // negative. Subtracting them moves a baseline down.
            float textHeight = textPaint.descent() + textPaint.ascent();
            float bottomTextHeight = bottomTextPaint.descent() + bottomTextPaint.ascent();
            // Baseline of the main text, placed relative to half of arcRect.bottom, corrected by
            // both text heights and half of the 10px gap.
            float textStartHeight = (arcRect.bottom / 2) - textHeight + bottomTextHeight / 2 - gap / 2;
            // Places the caption baseline one main-text height plus 10px below the main text.
            float gabStartHeight = gap + (textStartHeight - textHeight);

            // For ClearProcess on API 24 and above, only the caption is drawn, using the large
            // paint at the main text position. Below API 24 the number and caption are drawn as
            // usual.
            if(type != null && type.equals(MemoryCleanStats.ClearType.ClearProcess)) {

                if(belowApi24) {
                    canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2.0f,
                            textStartHeight, textPaint);

                    canvas.drawText(bottomText, (getWidth() - bottomTextPaint.measureText(bottomText)) / 2.0f,
                            gabStartHeight, bottomTextPaint);
                } else {
                    canvas.drawText(bottomText, (getWidth() - textPaint.measureText(bottomText)) / 2.0f,
                            textStartHeight, textPaint);
                }

            } else {
                canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2.0f,
                        textStartHeight, textPaint);

                canvas.drawText(bottomText, (getWidth() - bottomTextPaint.measureText(bottomText)) / 2.0f,
                        gabStartHeight, bottomTextPaint);
            }

        }
            // The icon's size depends on the checked state. Both bitmaps come from loadBitmaps and
            // are the same size.
            int imageWidth = 0;
            if (checked) {
                imageWidth = checkedBitmap.getWidth();
            } else {
                imageWidth = uncheckedBitmap.getWidth();
            }
        int imageHeight = 0;
            if (checked) {
                imageHeight = checkedBitmap.getHeight();
            } else {
                imageHeight = uncheckedBitmap.getHeight();
            }

            float left = (getWidth() - imageWidth) / 2.0f;
            // Draws the icon in the arc's bottom gap: the arc's bottom minus the gap depth, raised
            // by 5% of the icon height.
            float top =  arcRect.bottom - arcBottomHeight - imageHeight * 0.05f;
            canvas.drawBitmap(checked ? checkedBitmap : uncheckedBitmap, left, top, null);


        // Records where the icon was drawn so that onTouchEvent can hit-test taps against the same
        // rectangle.
        bitmapBounds.set((int) left, (int) top, imageWidth + (int) left, imageHeight
                + (int) top);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined. Every event still reaches the View implementation.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();

                if (bitmapBounds != null && bitmapBounds.contains(touchX, touchY)) {
                    // The listener is notified even when alwaysOn leaves the state unchanged.
                    checked = alwaysOn || !checked;
                    invalidate();
                    if(checkedListener != null) {
                        checkedListener.onCheckedChanged(checked);
                    }
                    return super.onTouchEvent(event);
                }

                break;
        }

        return super.onTouchEvent(event);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The parent's state is nested under its own key so that onRestoreInstanceState can pass
        // it back unchanged. The checked flag and the caption are not stored.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putFloat("stroke_width", getStrokeWidth());
        bundle.putFloat("text_size", getTextSize());
        bundle.putInt("text_color", getTextColor());
        bundle.putInt("progress", value);
        bundle.putInt("max", getMax());
        bundle.putInt("finished_stroke_color", getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", getUnfinishedStrokeColor());
        bundle.putFloat("arc_angle", getArcAngle());
        bundle.putString("suffix", getSuffixText());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked. Any other state goes straight to the
        // parent.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            strokeWidth = bundle.getFloat("stroke_width");
            textSize = bundle.getFloat("text_size");
            textColor = bundle.getInt("text_color");
            // If the stored max is zero or less, setMax keeps the current max.
            setMax(bundle.getInt("max"));
            value = bundle.getInt("progress");
            finishedStrokeColor = bundle.getInt("finished_stroke_color");
            unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            arcAngle = bundle.getFloat("arc_angle");
            suffixText = bundle.getString("suffix");
            // Rebuilds the paints so the restored size, color and stroke width take effect.
            initPaints();
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Called after every icon tap with the resulting checked state.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
