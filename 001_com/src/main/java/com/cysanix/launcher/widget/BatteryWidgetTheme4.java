/*
 * Draws a battery widget as a tinted progress image that rises from the bottom of an inner
 * rectangle to the charge level, with the percentage on top and, in large mode, temperature and
 * voltage lines below it. setOutline picks large or small mode, text sizes, margins, the
 * background and the plug icon; setProgressImage and setProgressColors supply the bar artwork and
 * one tint per quarter. draw paints the bar before calling super.draw, so the theme background and
 * the text from onDraw are painted over it. showEffect runs a Scroller that slides the image
 * sideways, and draw keeps posting redraws until the scroll finishes.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

public class BatteryWidgetTheme4 extends View {

    private int batteryLevel;
    private String batteryTemper;
    private String batteryVolt;

    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint percentPaint;
    private Paint subtextPaint;
    private int margin;
    /**
     * Inset from the top padding for the bar and the plug icon; margin is used for the left, right
     * and bottom.
     */
    private int topMargin;
	private boolean large;

    private Resources resources;

    private String subtitle = "";

    private RectF bounds;

    private Drawable progressImage;
    /**
     * Filled from the progress image in setProgressImage; draw uses padding.top to push the image
     * up above the fill line.
     */
    private Rect padding;

    /**
     * One optional tint per 25% band; null leaves the image untinted for that band.
     */
    private ColorFilter colorFilter25;
    private ColorFilter colorFilter50;
    private ColorFilter colorFilter75;
    private ColorFilter colorFilter100;
    /**
     * Supplies the horizontal offset of the progress image while the effect runs.
     */
    private Scroller scroller;

    private boolean plugged;
    private Drawable pluggedImage;

    public BatteryWidgetTheme4(Context context) {
        super(context);

        init();
    }

    public BatteryWidgetTheme4(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }


	public BatteryWidgetTheme4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init();
	}

	public void init() {

        resources = getResources();
        bounds = new RectF();
        backgroundPaint = new Paint();
        textPaint = new Paint();
        percentPaint = new Paint();
        subtextPaint = new Paint();
        scroller = new Scroller(getContext(), new LinearInterpolator());
        padding = new Rect();
		large = false;

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        backgroundPaint.setColor(resources.getColor(R.color.battery_widget_04_bg_color));
		backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        percentPaint.setStyle(Paint.Style.FILL);
        percentPaint.setAntiAlias(true);

		subtextPaint.setStyle(Paint.Style.FILL);
		subtextPaint.setAntiAlias(true);

        textPaint.setColor(resources.getColor(R.color.battery_widget_04_txt_color));
        percentPaint.setColor(resources.getColor(R.color.battery_widget_04_txt_color));
        subtextPaint.setColor(resources.getColor(R.color.battery_widget_04_txt_color));
	}

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        invalidate();
    }

    public String getBatteryTemper() {
        return batteryTemper;
    }

    public void setBatteryTemper(int temper) {
        this.batteryTemper = formatTenthsCelsius(temper);
        invalidate();
    }

    public String getBatteryVolt() {
        return batteryVolt;
    }

    public void setBatteryVolt(String volt) {
        // Appends the unit, so "4.2" is stored as "4.2V".
        this.batteryVolt = volt +"V";
        invalidate();
    }

    public void setPluggedStatus(boolean plugged) {
        this.plugged = plugged;

        invalidate();
    }

    public Drawable getPluggedImg() {
        return pluggedImage;
    }

	public void setProgressImage(Drawable drawable) {
		progressImage = drawable;
		if (drawable == null) {
			padding.setEmpty();
		} else {
			drawable.getPadding(padding);
		}

		invalidate();
	}

    /**
     * A color of 0 maps to a null filter, so the matching band draws with no tint.
     */
    public void setProgressColors(int color25, int color50, int color75, int color100) {

        colorFilter25 = (color25 == 0) ? null : ResourceManager.getColorFilter(color25);
        colorFilter50 = (color50 == 0) ? null : ResourceManager.getColorFilter(color50);
        colorFilter75 = (color75 == 0) ? null : ResourceManager.getColorFilter(color75);
        colorFilter100 = (color100 == 0) ? null : ResourceManager.getColorFilter(color100);
        invalidate();
    }

    /**
     * Tenths of a degree with the suffix 'C: 253 gives "25.3'C", and -5 gives "-0.5'C" because the
     * sign is written first and the digits come from the absolute value.
     */
    private final String formatTenthsCelsius(int value) {
        StringBuilder buffer = new StringBuilder();
        if (value < 0) {
            buffer.append("-");
            value = -value;
        }
        int q;
        q = value / 10;
        value = value % 10;

        buffer.append(Integer.toString(q));

        buffer.append(".");

        buffer.append(value).append("\'C");

        return buffer.toString();
    }

	@Override
	public void draw(Canvas canvas) {
		if (progressImage != null) {
            int progressLeft = getPaddingLeft() + margin;
            int progressTop = getPaddingTop() + topMargin;
            int progressRight = getWidth() - getPaddingRight() - margin;
            int progressBottom = getHeight() - getPaddingBottom() - margin;
            
            // The clip keeps the background fill and the tiled image inside the inner rectangle,
            // including any part stretched below progressBottom.
            int saveCount = canvas.save();
            canvas.clipRect(progressLeft, progressTop, progressRight, progressBottom);

            canvas.drawPaint(backgroundPaint);
			// The bar height is the level share of the inner height, rounded: 200 px at level 37
			// gives 74.5, which becomes 74.
			int barHeight = (int) (((progressBottom - progressTop) * (getBatteryLevel() / 100f)) + 0.5f);
            
            // Shift the progress image while the scroll effect runs
            if(scroller.computeScrollOffset()) {
                // Moving left by the current scroll x slides the image; postInvalidate asks for
                // the next frame until computeScrollOffset returns false.
                int distance = scroller.getCurrX();
                progressLeft -= distance;
                postInvalidate();
            }

            // The image top sits padding.top above the fill line.
            int barTop = progressBottom - barHeight - padding.top;
            int h = progressImage.getIntrinsicHeight();
            // If the image would be shorter than its intrinsic height, the bottom is pushed down
            // instead of squashing it. Example: h 60, padding.top 10, barHeight 20 gives a bottom
            // 30 px lower, and the clip hides the overflow.
            if(padding.top + barHeight < h) {
                progressBottom += h - (padding.top + barHeight);
            }

            // Bands include their upper bound, so level 25 uses colorFilter25 and 26 uses
            // colorFilter50.
            ColorFilter colorFilter =
                    (getBatteryLevel() <= 25) ? colorFilter25 :
                    (getBatteryLevel() <= 50) ? colorFilter50 :
                    (getBatteryLevel() <= 75) ? colorFilter75 : colorFilter100;

            progressImage.setColorFilter(colorFilter);
            progressImage.setBounds(progressLeft, barTop, progressLeft + progressImage.getIntrinsicWidth(), progressBottom);
            progressImage.draw(canvas);
            // A second copy goes right after the first when the first stops short of the right
            // edge, which covers the gap left as the scroll moves the first copy left.
            if(progressLeft + progressImage.getIntrinsicWidth() < progressRight) {
                progressImage.setBounds(progressLeft + progressImage.getIntrinsicWidth(), barTop,
                        progressLeft + progressImage.getIntrinsicWidth() + progressImage.getIntrinsicWidth(), progressBottom);
                progressImage.draw(canvas);
            }
            
            canvas.restoreToCount(saveCount);
		}
		
		super.draw(canvas);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        String levelString = Integer.toString(getBatteryLevel());
        
        if(plugged) {
            // pluggedImage is only assigned in setOutline, so setOutline must run before a draw
            // with plugged set. The icon must be a BitmapDrawable and is placed at the top-right
            // inside the margins.
            int pluggedLeft = getWidth() - getPaddingRight() - margin - pluggedImage.getIntrinsicWidth();
            int pluggedTop = getPaddingTop() + topMargin;
    		canvas.drawBitmap(((BitmapDrawable) pluggedImage).getBitmap(), pluggedLeft, pluggedTop, null);
        }

        if(!large) {
            if (!TextUtils.isEmpty(levelString)) {
                // The digits start three fifths of their width left of center, leaving room for
                // "%" on the right. For a 50 px number the digits start at center - 30 and "%" at
                // center + 22.
                canvas.drawText(levelString,
                        (int) ((getMeasuredWidth() / 2) - (textPaint.measureText(levelString)/5.0f) * 3.0f),
                        (int) ((getMeasuredWidth() / 2) + (textPaint.getTextSize())),
                        textPaint);
                canvas.drawText("%",
                		(int) ((int) ((getMeasuredWidth() / 2) - (textPaint.measureText(levelString)/5.0f) * 3.0f) + (textPaint.measureText(levelString)+2.0f)),
                        (int) ((getMeasuredWidth() / 2) + (textPaint.getTextSize())),
                        percentPaint);
            }
        }
        else {
            
            if(!TextUtils.isEmpty(levelString)) {

                int basicY = (int) ((getMeasuredHeight() / 2) - (textPaint.getTextSize()));

                float textGap = Math.abs(textPaint.descent() + textPaint.ascent());

                // subtitle is set only in its initializer, as "", so the level line here is always
                // moved down half a step.
                if(TextUtils.isEmpty(subtitle)) {
                    basicY = (int) (basicY + textGap / 2.0f);
                }

                canvas.drawText(levelString,
                        (int) ((getMeasuredWidth() / 2) - (textPaint.measureText(levelString)/5.0f) * 3.0f),
                        (int) basicY,
                        textPaint);
                canvas.drawText("%",
                		(int) ((textPaint.measureText(levelString) + 2.0f) + (int) ((getMeasuredWidth() / 2) - (textPaint.measureText(levelString)/5.0f) * 3.0f)),
                        (int) basicY,
                        percentPaint);

                // The temperature baseline sits one subtext size plus one step below the level
                // line.
                basicY = (int) (basicY + ((int) subtextPaint.getTextSize() + textGap));
                canvas.drawText(getBatteryTemper(),
                        (int) ((getMeasuredWidth() / 2) - (subtextPaint.measureText(getBatteryTemper()) / 2.0f)),
                        (int) basicY,
                        subtextPaint
                        );
                
                // The voltage line follows 5/4 of the subtext size lower: a 20 px subtext moves it
                // down 25.
                basicY += (int) (subtextPaint.getTextSize()/4.0f*5.0f);
                canvas.drawText(getBatteryVolt(),
                		(int) ((getMeasuredWidth() / 2) - (subtextPaint.measureText(getBatteryVolt()) / 2.0f)),
                        (int) basicY,
                        subtextPaint
                        );
            
            }
        }

        super.onDraw(canvas);
    }
	
	/**
	 * Only large mode sets the subtext size.
	 */
	protected void setOutline(Context pluginContext, int width, int height, String packageName, String type, String defaultName, boolean isPreview) {

		int normalHeight = getDefaultSize(getSuggestedMinimumHeight(), height);
		int normalWidth = getDefaultSize(getSuggestedMinimumWidth(), width);
		
		if (Math.min(normalWidth, normalHeight) > resources.getDimensionPixelSize(R.dimen.widget_battery_maxsize)) {
			large = true;
		} else {
			large = false;
		}

		Drawable backgroundDrawable = null;
		if (large) {
			backgroundDrawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(pluginContext, packageName, type, defaultName, "big", isPreview);
			textPaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme4_2x2_title));
			percentPaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme4_2x2_percent));
			subtextPaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme4_2x2_subtitle));
			margin = resources.getDimensionPixelSize(R.dimen.widget_battery_theme4_2x2_margin);
			topMargin = resources.getDimensionPixelSize(R.dimen.widget_battery_theme4_2x2_top_margin);
		} else {
			backgroundDrawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(pluginContext, packageName, type, defaultName, "small", isPreview);
			textPaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme4_1x1_title));
			percentPaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme4_1x1_percent));
			margin = resources.getDimensionPixelSize(R.dimen.widget_battery_theme4_1x1_margin);
			topMargin = resources.getDimensionPixelSize(R.dimen.widget_battery_theme4_1x1_top_margin);
		}

		bounds.set(margin, topMargin, normalWidth - margin, normalHeight - margin);

		pluggedImage = LauncherHomeWidgetConfigureActivity.getThemeDrawable(pluginContext, packageName, type, defaultName, "power", isPreview);
		
		setBackgroundDrawable(backgroundDrawable);
	}

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * A scroll that is still running is not restarted. The offset goes from 0 to one image width
     * over 8000 ms with a linear interpolator.
     */
    public void showEffect() {
        if (scroller.isFinished() && progressImage != null) {
            scroller.startScroll(0, 0, progressImage.getIntrinsicWidth(), 0, 8000);
            invalidate();
        }
    }

    /**
     * Ends the scroll at once; the next draw finds it finished and stops shifting the image.
     */
    public void abortEffect() {
        scroller.abortAnimation();
    }
}
