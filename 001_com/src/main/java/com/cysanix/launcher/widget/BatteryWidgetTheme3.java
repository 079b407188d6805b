/*
 * Draws a round battery gauge: a circle segment filled from the bottom up to the charge level,
 * tinted by which quarter the level falls in, with the level number in the middle. setOutline
 * picks large or small mode from the widget size and loads the theme background, icons, text sizes
 * and margin. onMeasure then uses that margin to build the square arc rectangle, so setOutline has
 * to run before layout. The setters store the level, temperature and voltage and call invalidate,
 * and onDraw reads them back; in large mode it also draws a temperature row and a voltage row,
 * each with an icon.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;

public class BatteryWidgetTheme3 extends View {

	/**
	 * Rebuilt on every draw from arcRect, which onMeasure sets to a square inset by margin from
	 * the top-left corner.
	 */
	private Path arcPath;
	private RectF arcRect;
	private Paint strokePaint;
	private Paint fillPaint;
	private Paint textPaint;
	private Paint subtextPaint;
	
	private Drawable temperIcon;
	private Drawable voltIcon;

	private int margin;
	private int size;
	private int batteryLevel;

	private String batteryTemper;
	private String batteryVolt;

	/**
	 * True when the smaller side passed to setOutline is larger than the widget_battery_maxsize
	 * dimension; it selects the layout in onDraw.
	 */
	private boolean large;

	private Resources resources;

	private Context context;

	public BatteryWidgetTheme3(Context context) {
		super(context);

		// Resources and colors are read from the application context, not from the view's own
		// context.
		this.context = context.getApplicationContext();
		init();
	}

	public BatteryWidgetTheme3(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context.getApplicationContext();
		init();
	}

	public BatteryWidgetTheme3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context.getApplicationContext();
		init();
	}

	public void init() {
		resources = context.getResources();
		arcPath = new Path();
		arcRect = new RectF();

		strokePaint = new Paint();
		fillPaint = new Paint();
		textPaint = new Paint();
		subtextPaint = new Paint();

		large = false;

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);

		subtextPaint.setStyle(Paint.Style.FILL);
		subtextPaint.setAntiAlias(true);

		textPaint.setColor(resources.getColor(R.color.battery_wiget_new_txt_color));
		subtextPaint.setColor(resources.getColor(R.color.battery_wiget_new_txt_color));
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
		invalidate();
	}

	/**
	 * The value is in tenths of a degree, so 253 is stored as "25.3".
	 */
	public void setBatteryTemper(int temper) {
		batteryTemper = formatTenths(temper);
		invalidate();
	}

	public void setBatteryVolt(String volt) {
		batteryVolt = volt;
		invalidate();
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public String getBatteryTemper() {
		return batteryTemper;
	}

	public String getBatteryVolt() {
		return batteryVolt;
	}

	/**
	 * Each band includes its upper bound, so 25 gets the first color and 26 the second. Levels
	 * outside 0..100 match no branch and keep the previous fill color.
	 */
	public void colorChange(int level){
		if(0 <= level && level <= 25){
			fillPaint.setColor(resources.getColor(R.color.battery_wiget_fill_color_25));
		}
		else if(25 < level && level <= 50){
			fillPaint.setColor(resources.getColor(R.color.battery_wiget_fill_color_50));
		}
		else if(50 <level && level <= 75){
			fillPaint.setColor(resources.getColor(R.color.battery_wiget_fill_color_75));
		}
		else if(75 <level && level <= 100){
			fillPaint.setColor(resources.getColor(R.color.battery_wiget_fill_color_100));
		}
	}
	
	/**
	 * Works on the absolute value so the remainder digit is never negative: 253 gives "25.3", -5
	 * gives sign "-", quotient 0, remainder 5, so "-0.5".
	 */
	private final String formatTenths(int value) {
		String buffer = "";
		String sign = value < 0 ? "-" : "";
		value = Math.abs(value);
		int q;
		q = value / 10;
		value = value % 10;

		buffer = sign + Integer.toString(q) + '.' + value;
		return buffer;
	}

	/**
	 * Result is in degrees between -180 and 180; onDraw passes only non-negative x and y, so it
	 * gets 0 to 90.
	 */
	public float calculateAngle(float x, float y) {
		float angle = 0f;
		angle = (float) (Math.atan2(y, x) * 180 / Math.PI);
		return angle;
	}


	protected void onDraw(Canvas canvas) {
		int level = getBatteryLevel();
		String levelString = Integer.toString(level);
		
		colorChange(level);

		// Fill the circle from the bottom up to the level line
		float centerPoint = arcRect.height()/2f;
		// yPoint is the distance from the circle's center to the level line, and xPoint is half
		// the chord at that height. Example with height 200 and level 75: radius 100, yPoint |100
		// - 150| = 50, xPoint sqrt(10000 - 2500) ≈ 86.6, so angle ≈ 30°.
		float yPoint = Math.abs(centerPoint - ((float)level * arcRect.height() / 100f));
		float xPoint = (float) Math.sqrt(Math.pow(centerPoint, 2f) - Math.pow(yPoint, 2f));
		
		arcPath.reset();
		arcPath.setFillType(Path.FillType.WINDING);
		float angle= calculateAngle(xPoint, yPoint);

		// Canvas angles run clockwise from three o'clock, and filling an open arc closes it with a
		// straight chord, which becomes the level line. At 75 the arc starts at 330° and sweeps
		// 240° through the bottom. At 25 (angle 30°) it starts at 30° and sweeps 120°. Level 0
		// gives a zero sweep, and level 100 gives a full 360° circle.
		if(level >= 50) {
			arcPath.addArc(arcRect, 360f - angle, 180f + (angle * 2f));
		} else {
			arcPath.addArc(arcRect, angle, (90f - angle) * 2f);
		}
		canvas.drawPath(arcPath, fillPaint);
		

		if(!large) {
			if (!TextUtils.isEmpty(levelString)) {
				// The baseline uses half the width plus a third of the text size, which puts the
				// digits near the vertical middle of a square view.
				canvas.drawText(levelString,
						(int) ((getMeasuredWidth() / 2) - (textPaint.measureText(levelString) / 2.0f)),
						(int) ((getMeasuredWidth() / 2) + (textPaint.getTextSize() / 3f)),
						textPaint);
			}
		}
		else {
			if(!TextUtils.isEmpty(levelString)) {

				int basicY = (int) ((getMeasuredHeight() / 2) - (textPaint.getTextSize() / 3f));

				// The size of ascent plus descent serves as the line step between rows.
				float textGap = Math.abs(textPaint.descent() + textPaint.ascent());

				// With no temperature text the level number moves down half a step to sit closer
				// to the center.
				if(TextUtils.isEmpty(getBatteryTemper())) {
					basicY = (int) (basicY + textGap / 2.0f);
				}

				canvas.drawText(levelString,
						(int) ((getMeasuredWidth() / 2) - (textPaint.measureText(levelString) / 2.0f)),
						(int) basicY,
						textPaint);

				Bitmap temperBmp = null;
				Bitmap voltBmp = null;
				
				int basicX= -1;
				if(temperIcon != null) {
					// The theme icon must be a BitmapDrawable, or this cast throws.
					temperBmp = ((BitmapDrawable) temperIcon).getBitmap();

					basicY = (int) (basicY + textGap);
					
					// The icon is placed to the left of the centered text width, so icon and text
					// form one roughly centered pair.
					basicX = (int)((int) ((getMeasuredWidth() / 2) - ((subtextPaint.measureText(getBatteryTemper()) / 2.0f) + (temperBmp.getWidth()))));
					
					canvas.drawBitmap(temperBmp, basicX, basicY, null);
					
					basicY += (int) (subtextPaint.getTextSize());
					// Integer division comes first, so a 30 px icon moves x by 40: the text starts
					// a third of the icon width past the icon's right edge.
					basicX += temperBmp.getWidth()/3*4;
					
					
					canvas.drawText(getBatteryTemper(),
							basicX,
							(int) basicY,
							subtextPaint
							);
					
				}
				
				if(voltIcon != null) {
					voltBmp = ((BitmapDrawable) voltIcon).getBitmap();
					
					// Adds a half-line gap below the temperature baseline before the voltage
					// icon's top.
					basicY += (int)subtextPaint.getTextSize()/2;
					basicX = (int)((int) ((getMeasuredWidth() / 2) - (subtextPaint.measureText(getBatteryVolt()) / 2.0f + (voltBmp.getWidth()))));
					
					canvas.drawBitmap(voltBmp, basicX, basicY, null);
					
					basicY += (int) subtextPaint.getTextSize();
					basicX += voltBmp.getWidth()/3*4;
					
					
					canvas.drawText(getBatteryVolt(),
							basicX,
							(int) basicY,
							subtextPaint
							);
				}
			
			}
		}

		super.onDraw(canvas);
	}

	/**
	 * widthSize and heightSize go through getDefaultSize as measure specs, the same way onMeasure
	 * treats its arguments. Only large mode loads the temperature and voltage icons and sets the
	 * subtext size.
	 */
	public void setOutline(Context pluginContext, int widthSize, int heightSize, String packageName, String type, String defaultName, boolean isPreview) {

		int normalHeight = getDefaultSize(getSuggestedMinimumHeight(), heightSize);
		int normalWidth = getDefaultSize(getSuggestedMinimumWidth(), widthSize);

		if(Math.min(normalWidth, normalHeight) > getResources().getDimensionPixelSize(R.dimen.widget_battery_maxsize)) {
			large = true;
		} else{
			large = false;
		}

		Drawable backgroundDrawable = null;

		if(large) {
			backgroundDrawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(pluginContext, packageName, type, defaultName, "big", isPreview);
			textPaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme3_2x2_title));
			subtextPaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme3_2x2_subtitle));
			margin = resources.getDimensionPixelSize(R.dimen.widget_battery_progress_2x2_margin);
			
			temperIcon = LauncherHomeWidgetConfigureActivity.getThemeDrawable(pluginContext, packageName, type, defaultName, "temper", isPreview);
			voltIcon = LauncherHomeWidgetConfigureActivity.getThemeDrawable(pluginContext, packageName, type, defaultName, "volt", isPreview);

		} else{
			backgroundDrawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(pluginContext, packageName, type, defaultName, "small", isPreview);
			textPaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme3_1x1_title));
			margin = resources.getDimensionPixelSize(R.dimen.widget_battery_progress_1x1_margin);
		}

		setBackgroundDrawable(backgroundDrawable);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

		// The gauge uses the smaller side, so in a non-square view the circle sits in the top-left
		// square.
		size = Math.min(width, height);
		arcRect.set(margin, margin, size - margin, size - margin);
		setMeasuredDimension(width, height);
	}
}
