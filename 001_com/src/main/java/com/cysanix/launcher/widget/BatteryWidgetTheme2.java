/*
 * Draws a battery gauge as a fill image that rises from the bottom with the charge level and can
 * slide sideways as a moving effect. The level number is drawn on top and, in the large layout, a
 * temperature/voltage subtitle as well. setOutline chooses small or large from a size and loads
 * the background, text sizes and margins. setProgressImage and setProgressColors supply the fill
 * image and a tint for each quarter of the level, and showEffect starts a Scroller that draw()
 * reads on each frame. draw() paints the fill before calling super.draw, so the background and
 * text land over it.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

public class BatteryWidgetTheme2 extends View {

	private int batteryLevel; // 0~100
	private int batteryTemper;
	private String batteryVolt;
	private String subTitle = "";

	private RectF bounds;

	private Drawable progressDrawable; // progressImage

	/**
	 * Padding of the fill image; its top value is the part of the image drawn above the fill line.
	 */
	private Rect padding;

	private Paint titlePaint;
	private Paint subtitlePaint;
	private Resources resources;
	private boolean isLarge;
	private int margin;
	private int topMargin;
	/**
	 * Drives the horizontal slide of the fill image; draw() reads its current x on every frame.
	 */
	private Scroller scroller;
	
	private ColorFilter lowFilter;		// 0~25
	private ColorFilter midLowFilter;	// 25~50
	private ColorFilter midHighFilter;	// 50~75
	private ColorFilter highFilter;		// 75~100

	public BatteryWidgetTheme2(Context context) {
		super(context);
		init();
	}

	public BatteryWidgetTheme2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BatteryWidgetTheme2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		resources = getResources();

		bounds = new RectF();

		// Progress Paint
		titlePaint = new Paint();
		subtitlePaint = new Paint();
		scroller = new Scroller(getContext(), new LinearInterpolator());
		padding = new Rect();
		isLarge = false;

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setAntiAlias(true);
		subtitlePaint.setStyle(Paint.Style.FILL);
		subtitlePaint.setAntiAlias(true);

		titlePaint.setColor(resources
				.getColor(R.color.battery_widget_02_txt_color));
		subtitlePaint.setColor(resources
				.getColor(R.color.battery_widget_02_txt_color));
		// Gives the subtitle a 1-pixel drop shadow below the text with no blur.
		subtitlePaint.setShadowLayer(0f, 0f, 1f,
				resources.getColor(R.color.battery_theme2_text_shadow_color));

	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
		invalidate();
	}

	public int getBatteryTemper() {
		return batteryTemper;
	}

	public void setBatteryTemper(int batteryTemper) {
		this.batteryTemper = batteryTemper;
		setSubTitle(batteryTemper, batteryVolt);
	}

	public String getBatteryVolt() {
		return batteryVolt;
	}

	public void setBatteryVolt(String batteryVolt) {
		this.batteryVolt = batteryVolt + "V";
		setSubTitle(getBatteryTemper(), this.batteryVolt);
	}

	public void setSubTitle(int temper, String volt) {
		subTitle = formatTemperature(temper) + " / " + volt;
		invalidate();
	}

	public void setProgressImage(Drawable progressDrawable) {
		this.progressDrawable = progressDrawable;

		if (progressDrawable == null) {
			padding.setEmpty();
		} else {
			// The padding is read once here, so a later change inside the same drawable is not
			// picked up.
			progressDrawable.getPadding(padding);
		}

		invalidate();
	}
	
	public void setProgressColors(int color1, int color2, int color3, int color4) {
		// A color of 0 stores no filter for that range, so the image draws untinted there.
		lowFilter		= (color1 == 0) ? null : ResourceManager.getColorFilter(color1);
		midLowFilter	= (color2 == 0) ? null : ResourceManager.getColorFilter(color2);
		midHighFilter	= (color3 == 0) ? null : ResourceManager.getColorFilter(color3);
		highFilter		= (color4 == 0) ? null : ResourceManager.getColorFilter(color4);
		
		invalidate();
	}

	/**
	 * Tenths of a degree, with the sign kept apart from the digits: -15 gives "-1.5'C" and 253
	 * gives "25.3'C".
	 */
	private final String formatTemperature(int source) {
		int jeosu = Math.abs(source) / 10;
		int soosu = Math.abs(source) % 10;
		return (source < 0 ? "-" : "") + Integer.toString(jeosu) + "." + soosu + "\'C";
	}

	@Override
	public void draw(Canvas canvas) {
		if (progressDrawable != null) {
			int left = getPaddingLeft() + margin;
			int top = getPaddingTop() + topMargin;
			int right = getWidth() - getPaddingRight() - margin;
			int bottom = getHeight() - getPaddingBottom() - margin;
			// Clips to the area inside the view padding and margins; the top uses topMargin and
			// the other three sides use margin.
			final int count = canvas.save();
			canvas.clipRect(left, top, right, bottom);
			final float ratio = (float) getBatteryLevel() / (float) 100;
			// Fill height in pixels, rounded: a 100-pixel area at level 37 gives 37.
			int level = (int) ((bottom - top) * ratio + 0.5f);
			// While the slide runs, the image shifts left by the scroll offset and another frame
			// is requested until the Scroller finishes.
			if (scroller.computeScrollOffset()) {
				left -= scroller.getCurrX();
				postInvalidate();
			}
			top = bottom - level - padding.top;
			final int height = progressDrawable.getIntrinsicHeight();
			// When fill plus padding is shorter than the image, bottom is pushed down so the image
			// keeps its intrinsic height; the excess falls outside the clip.
			if (level + padding.top < height) {
				bottom += height - (level + padding.top);
			}
			// The quarters match the filter fields: up to 25 is low, up to 50 mid-low, up to 75
			// mid-high, and anything else high. A null filter clears any tint.
			ColorFilter colorFilter = getBatteryLevel() <= 25 ? lowFilter : getBatteryLevel() <= 50 ? midLowFilter : getBatteryLevel() <=75 ? midHighFilter : highFilter;
			progressDrawable.setColorFilter(colorFilter);
			progressDrawable.setBounds(left, top, left
					+ progressDrawable.getIntrinsicWidth(), bottom);
			progressDrawable.draw(canvas);
			// The image is drawn at its intrinsic width; one extra copy to its right fills the gap
			// the slide opens, and no third copy is drawn.
			if (left + progressDrawable.getIntrinsicWidth() < right) {
				left += progressDrawable.getIntrinsicWidth();
				progressDrawable.setBounds(left, top, left
						+ progressDrawable.getIntrinsicWidth(), bottom);
				progressDrawable.draw(canvas);
			}
			canvas.restoreToCount(count);
		}
		// Drawing the background and then onDraw's text after the fill keeps them layered above
		// it.
		super.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		String levelText = Integer.toString(getBatteryLevel());
		int x, y;
		if (!isLarge) {
			if (!TextUtils.isEmpty(levelText)) {
				x = (int) (getMeasuredWidth() / 2 - titlePaint
						.measureText(levelText) / 2.0f);
				// The small layout puts the baseline one text size below the vertical middle,
				// measured with the width.
				y = (int) (getMeasuredWidth() / 2 + titlePaint.getTextSize());
				canvas.drawText(levelText, x, y, titlePaint);
			}
		} else if (!TextUtils.isEmpty(levelText)) {
			// 원 중심
			y = (int) (getMeasuredHeight() / 2);
			x = (int) (getMeasuredWidth() / 2 - titlePaint.measureText(levelText) / 2.0f);
			float textSize = Math.abs(titlePaint.descent()+	titlePaint.ascent());
			if ( TextUtils.isEmpty(subTitle)) {
				y += textSize / 2.0f;
			}
			canvas.drawText(levelText, x, y, titlePaint);

			// The subtitle baseline goes one subtitle size plus the title's glyph height below the
			// number.
			y += (int) subtitlePaint.getTextSize() + textSize ;
			x = (int) (getMeasuredWidth() / 2 - subtitlePaint
					.measureText(subTitle) / 2.0f);
			canvas.drawText(subTitle, x, y, subtitlePaint);
		}

		super.onDraw(canvas);
	}

	/**
	 * Above widget_battery_maxsize the smaller side selects the large layout, with the "big"
	 * background, a subtitle size and 2x2 margins. Otherwise the "small" background is used with
	 * 1x1 margins and no subtitle size, which onDraw does not need there.
	 */
	protected void setOutline(Context context, int width, int height,
			String packageName, String widgetTable, String config,
			boolean backward) {
		Drawable background;
		int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(),
				height);
		int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), width);
		int outlineSmallest = Math.min(measuredWidth, measuredHeight);

		int maxsize = resources
				.getDimensionPixelSize(R.dimen.widget_battery_maxsize);

		if (outlineSmallest > maxsize) {
			isLarge = true;
		} else {
			isLarge = false;
		}

		if (isLarge) {
			background = LauncherHomeWidgetConfigureActivity
					.getThemeDrawable(context, packageName, widgetTable,
							config, "big", backward);
			titlePaint.setTextSize(getResources().getDimension(
					R.dimen.widget_battery_theme2_2x2_title));
			subtitlePaint.setTextSize(getResources().getDimension(
					R.dimen.widget_battery_theme2_2x2_subtitle));

			margin = resources
					.getDimensionPixelSize(R.dimen.widget_battery_theme2_2x2_margin);
			topMargin = resources
					.getDimensionPixelSize(R.dimen.widget_battery_theme2_2x2_top_margin);
		} else {

			background = LauncherHomeWidgetConfigureActivity
					.getThemeDrawable(context, packageName, widgetTable,
							config, "small", backward);
			titlePaint.setTextSize(getResources().getDimension(
					R.dimen.widget_battery_theme2_1x1_title));
			margin = resources
					.getDimensionPixelSize(R.dimen.widget_battery_theme2_1x1_margin);
			topMargin = resources
					.getDimensionPixelSize(R.dimen.widget_battery_theme2_1x1_top_margin);
		}

		bounds.set(margin, topMargin, measuredWidth - margin, measuredHeight
				- margin);

		setBackgroundDrawable(background);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);

		// Keeps the sizes the parent allows without forcing a square, unlike the arc-style theme.
		setMeasuredDimension(measuredWidth, measuredHeight);

	}

	/**
	 * Starts one slide across one image width over 8 seconds; it is ignored while a slide is
	 * running or when no image is set.
	 */
	public void showEffect() {
		if (scroller.isFinished()) {
			if (progressDrawable != null) {
				scroller.startScroll(0, 0,
						progressDrawable.getIntrinsicWidth(), 0, 8000);
				invalidate();
			}
		}
	}

	/**
	 * abortAnimation moves the Scroller to its final position and marks it finished, so the next
	 * draw leaves the image unshifted.
	 */
	public void abortEffect() {
		scroller.abortAnimation();
	}
}
