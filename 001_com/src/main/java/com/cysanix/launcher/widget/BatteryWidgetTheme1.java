/*
 * Draws a battery gauge as a circular arc whose sweep follows the charge level, with the level
 * number in the middle and, in the large or info layouts, a temperature/voltage subtitle and a
 * plugged-state line and icon. Setters store readings and request a redraw. setOutline picks the
 * layout (small, large or info) from a size and loads the theme background, text sizes, colors and
 * stroke widths. onMeasure turns the stroke width and margin into the arc's square bounds, and
 * onDraw reads all of this state. setOutline, or isInfoActivity, should run before measuring,
 * because the arc inset depends on the stroke width and margin it sets.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;

public class BatteryWidgetTheme1 extends View {

	private RectF bounds;
	private RectF progressBounds;

	private int batteryLevel;				// 0~100
	private int batteryTemper;
	private String batteryVolt;
	private String subTitle = "";
	private String pluggedText = "";

	private Paint progressPaint;
	private Paint dividerPaint;
	private Paint titlePaint;
	private Paint subtitlePaint;
	private Paint pluggedPaint;
	private Resources resources;
	private boolean isLarge = false;
	private boolean isInfo = false;
	private boolean isNotification = false;
	/**
	 * Extra inset of the arc from the view edge in pixels, added to the stroke width; set per
	 * layout by setOutline and read in onMeasure.
	 */
	private int progressMargin;
	private Drawable pluggedIcon;
	private boolean isPlugged = false;

	
	/**
	 * Keys passed to getThemeDrawable to fetch the charging or discharging icon from the theme.
	 */
	private final String pluggedKey = "charge";
	private final String unpluggedKey = "on";
	

	public BatteryWidgetTheme1(Context context) {
		super(context);
		init();
	}

	public BatteryWidgetTheme1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BatteryWidgetTheme1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Creates the rects and paints shared by every constructor; text sizes, colors and stroke
	 * widths are left unset here and come later from setOutline or set1by1Size.
	 */
	public void init() {
		resources = getResources();

		bounds = new RectF();
		progressBounds = new RectF();

		// Progress Paint
		progressPaint = new Paint();
		dividerPaint = new Paint();
		
		 

		titlePaint = new Paint();
		subtitlePaint = new Paint();
		pluggedPaint =new Paint();
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setStrokeWidth(2f);

		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setAntiAlias(true);

		subtitlePaint.setStyle(Paint.Style.FILL);
		subtitlePaint.setAntiAlias(true);
		
		pluggedPaint.setStyle(Paint.Style.FILL);
		pluggedPaint.setAntiAlias(true);

		// 위에 정의되어있는 모든 paint style 을 여기서 초기화 해준다.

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
		// Rebuilds the subtitle with the stored voltage, which already carries its "V" suffix if
		// setBatteryVolt ran earlier.
		setSubTitle(batteryTemper, batteryVolt);
	}

	public String getBatteryVolt() {
		return batteryVolt;
	}

	public void setBatteryVolt(String batteryVolt) {
		// The unit is appended here, so callers pass the bare number: "4.2" becomes "4.2V".
		this.batteryVolt = batteryVolt + "V";
		setSubTitle(getBatteryTemper(), this.batteryVolt);
	}

	public void setSubTitle(int temper, String volt) {
		subTitle = formatTemperature(temper) + " / " + volt;
		invalidate();
	}

	/**
	 * Marks the view as the info layout and configures it with width and height 0; getDefaultSize
	 * treats a 0 spec as unspecified, so the suggested minimum size decides isLarge.
	 */
	public void isInfoActivity(String packageName, String widgetTable,
			String config, boolean backward) {

		isInfo = true;
		setOutline(this.getContext(), 0, 0, packageName, widgetTable, config,
				backward);
	}

	/**
	 * Turns on the exact-level title colors in onDraw and applies the 1x1 text size and stroke
	 * width.
	 */
	public void isNotiService() {
		isNotification = true;
		set1by1Size();
	}

	public void set1by1Size() {
		titlePaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme1_1x1_title));
		progressPaint.setStrokeWidth(resources
				.getDimensionPixelSize(R.dimen.widget_battery_theme1_1x1_stroke_width));
	}

	/**
	 * Picks the label and theme icon under the "charge" or "on" key; the icon is drawn only in the
	 * info layout, where it must be a BitmapDrawable.
	 */
	public void setInfoPlugged(boolean pluggedInfo, String packageName, String widgetTable, String config, boolean backward) {
		this.isPlugged = pluggedInfo;
		if (pluggedInfo) {
			pluggedText = resources.getString(R.string.battery_plugged);
			
			pluggedIcon = LauncherHomeWidgetConfigureActivity.getThemeDrawable(this.getContext(), packageName, widgetTable, config, pluggedKey, backward);
			
 		} else {
			pluggedText = resources.getString(R.string.battery_not_plugged);
			
			pluggedIcon = LauncherHomeWidgetConfigureActivity.getThemeDrawable(this.getContext(), packageName, widgetTable, config, unpluggedKey, backward);
 		}
		invalidate();
	}

	public boolean getIsPlugged() {
		return isPlugged;
	}

	/**
	 * Maps the level to one of four arc colors in quarters: 0–25, 26–50, 51–75 and 76–100, so 60
	 * gives the 75 color. A level outside 0–100 leaves the previous color in place.
	 */
	public void colorChange(int batteryLevel) {
		
		if( batteryLevel >= 0 && batteryLevel <= 25 ) {
			progressPaint.setColor(resources.getColor(R.color.battery_wiget_color_25));
		}
		else if ( 25 < batteryLevel && batteryLevel <= 50 ) {
			progressPaint.setColor(resources.getColor(R.color.battery_wiget_color_50));
		}
		else if ( 50 < batteryLevel && batteryLevel <= 75 ) {
			progressPaint.setColor(resources.getColor(R.color.battery_wiget_color_75));
		}
		else if ( 75 < batteryLevel && batteryLevel <= 100 ) {
			progressPaint.setColor(resources.getColor(R.color.battery_wiget_color_100));
		}
	}

	/**
	 * Sets the title color only when the level is exactly 25 or 50; any other level keeps the
	 * current title color.
	 */
	public void notiColorChange(int batteryLevel) {
		switch (batteryLevel){
		case 25 :
			titlePaint.setColor(resources.getColor(R.color.battery_wiget_color_25));
		break;
		case 50 :
			titlePaint.setColor(resources.getColor(R.color.battery_wiget_color_50));
		}
	}

	private String temperText;
	/**
	 * Treats the input as tenths of a degree: 253 gives "25.3'C". Integer division truncates
	 * toward zero, so for -5 the whole part is 0 and the sign is added by hand, giving "-0.5'C";
	 * for -15 the whole part is already -1, giving "-1.5'C".
	 */
	private final String formatTemperature(int source) {
		int jeosu = source / 10;
		int soosu = Math.abs(source % 10);
		temperText = (source < 0 && jeosu == 0 ? "-" : "") + Integer.toString(jeosu) + "." + soosu + "\'C";
		return temperText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int level = getBatteryLevel();
		String levelText = Integer.toString(level);
		// The arc color is recomputed on every draw, because setBatteryLevel only stores the value
		// and invalidates.
		colorChange(getBatteryLevel());
		// Angle 270 is twelve o'clock and the arc sweeps clockwise: level 50 gives 180 degrees, a
		// half ring ending at six o'clock.
		float sweepAngle = (((float) level / 100) * 360F);
		canvas.drawArc(progressBounds, 270, sweepAngle, false, progressPaint);
		
		if(!isInfo) {
			dividerPaint.setColor(resources
					.getColor(R.color.battery_widget_divideline_color));
			if (isNotification)
				notiColorChange(getBatteryLevel());
			if(!isLarge){
				if (!TextUtils.isEmpty(levelText)) {
					int x = (int) (getMeasuredWidth() / 2 - titlePaint
							.measureText(levelText) / 2.0f);
					// The baseline sits a third of the text size below the centre so the digits
					// look vertically centred; width serves both axes because onMeasure makes the
					// view square.
					int y = (int) (getMeasuredWidth() / 2 + titlePaint
							.getTextSize() / 3.0f);
					canvas.drawText(levelText, x, y, titlePaint);
		
				}
			}else{
				int top, left;
				top = (int) bounds.height()*81/142;
				left = (int) (bounds.width() / 2) * 24/71;
				if (!TextUtils.isEmpty(levelText)) {
					//large
					int x = (int) (getMeasuredWidth() / 2 - titlePaint
							.measureText(levelText) / 2.0f);
					// The large layout lifts the number above the centre to leave room for the
					// subtitle; with no subtitle it drops by half the glyph height, back toward
					// the centre.
					int y = (int) (getMeasuredHeight() / 2 - titlePaint
							.getTextSize() / 4.0f);
					// Because ascent is negative, this absolute sum serves as the text height for
					// the spacing below.
					float textSize = Math.abs(titlePaint.descent() + titlePaint.ascent());
					if ( TextUtils.isEmpty(subTitle)){
						y += textSize / 2.0f;
					}

					canvas.drawText(levelText, x, y, titlePaint);
					x = (int) (getMeasuredWidth() / 2 - subtitlePaint
							.measureText(subTitle) / 2.0f);
					// The subtitle baseline is 6 pixels plus that text height below the number.
					canvas.drawText(subTitle, x, (int) (y + (6.0f+textSize)), subtitlePaint);
			
				}
			}
		}else{
			// The info layout shows the level with a percent sign; this local hides the
			// pluggedText field, which is reached through this.pluggedText below.
			String pluggedText =  level + "%";
			dividerPaint.setColor(resources.getColor(R.color.battery_info_divideline_color));  
			int top, left;
			// The divider runs at 128/245 of the height and is inset on each side by a fifth of
			// half the width; a 245-pixel square gives y 128 and x from 24 to 221.
			top = (int) bounds.height()*128/245;
			left = (int) (bounds.width() / 2) * 20/100;
			canvas.drawLine(bounds.left + left, bounds.top + top, bounds.right
					- left, bounds.top + top, dividerPaint);
			//info.
			if ( !TextUtils.isEmpty( pluggedText)) {
				int x = (int) (getMeasuredWidth() / 2 - titlePaint
						.measureText(pluggedText) / 2.0f);
				int y = (int) (getMeasuredHeight() / 2 - titlePaint
						.getTextSize() / 2f );
				float textSize = Math.abs(titlePaint.descent() + titlePaint.ascent());
				if ( TextUtils.isEmpty(this.pluggedText)){
					y += textSize / 2.0f;
				}
				
				canvas.drawText( pluggedText, x, y, titlePaint);
				if (pluggedIcon != null) {
					// Each following element advances y from the previous one: the icon sits one
					// and a half icon heights plus a text height below the level, then comes the
					// plugged label, then the subtitle three subtitle sizes lower.
					y += pluggedIcon.getIntrinsicHeight() * 3/2  + textSize ;
					x = getMeasuredWidth()/2 - pluggedIcon.getIntrinsicWidth()/2;
					canvas.drawBitmap(((BitmapDrawable) pluggedIcon).getBitmap(), x, y, null);
				}
				 

				y += (int) (pluggedPaint.getTextSize() / 3.0f) + textSize;
				x = (int) (getMeasuredWidth() / 2 - pluggedPaint
				.measureText(this.pluggedText) / 2.0f);
				canvas.drawText(this.pluggedText, x, y, pluggedPaint);

				x = (int) (getMeasuredWidth() / 2 - subtitlePaint
						.measureText(subTitle) / 2.0f);
				y +=  subtitlePaint.getTextSize() * 3.0f;
				canvas.drawText(subTitle, x, y , subtitlePaint);
				
			}
		}

		super.onDraw(canvas);

	}

	/**
	 * Picks the layout from the smaller of the two sizes, which are read as measure specs;
	 * anything above widget_battery_maxsize is large. Small non-info uses the "small" background
	 * and 1x1 sizes, while large and info use "big" and 2x2 sizes. The info block then replaces
	 * the background with "bg" and overrides the stroke width, text sizes and colors, so isInfo
	 * must already be set when this runs.
	 */
	public void setOutline(Context context, int width, int height,  
			String packageName, String widgetTable, String config, boolean backward) {
		Drawable background;
		int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(),
				height);
		int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), width);
		int outlineSquare = Math.min(measuredWidth, measuredHeight);


		if (outlineSquare > getResources().getDimensionPixelSize(
				R.dimen.widget_battery_maxsize)) {
			isLarge = true;
		} else {
			isLarge = false;
		}

		if (!isLarge && !isInfo) {
			background = LauncherHomeWidgetConfigureActivity.getThemeDrawable(context, packageName, widgetTable, config, "small", backward);
			set1by1Size();
			progressMargin = resources
					.getDimensionPixelSize(R.dimen.widget_battery_progress_1x1_margin);
		} else {
			background = LauncherHomeWidgetConfigureActivity.getThemeDrawable(context, packageName, widgetTable, config, "big", backward);
			titlePaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme1_2x2_title));		
			subtitlePaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_theme1_2x2_subtitle));
			progressMargin = resources
					.getDimensionPixelSize(R.dimen.widget_battery_progress_2x2_margin);
			progressPaint
					.setStrokeWidth(resources
							.getDimensionPixelSize(R.dimen.widget_battery_theme1_2x2_stroke_width));
		}

		if (isInfo) {
			background = LauncherHomeWidgetConfigureActivity.getThemeDrawable(context, packageName, widgetTable, config, "bg", backward);
			progressPaint
					.setStrokeWidth(resources
							.getDimensionPixelSize(R.dimen.widget_battery_progress_info_stroke_width));
			titlePaint.setColor(resources
					.getColor(R.color.battery_wiget_info_title_color));
			titlePaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_info_title));
			
			pluggedPaint.setColor(resources
					.getColor(R.color.battery_wiget_info_isplugged_color));
			pluggedPaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_info_isplugged));
			
			subtitlePaint.setColor(resources
					.getColor(R.color.battery_wiget_info_subtitle_color));
			subtitlePaint.setTextSize(getResources().getDimension(R.dimen.widget_battery_info_subtitle));
		} else {
			titlePaint.setColor(resources
					.getColor(R.color.battery_wiget_info_new_title_color));
			subtitlePaint
					.setColor(resources
							.getColor(R.color.battery_wiget_info_new_subtitle_color));

		}

		setBackgroundDrawable(background);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a square 11 pixels larger than the smaller requested side: 200 by 300 gives 211
		// by 211.
		int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		int size = Math.min(measuredWidth, measuredHeight);

		int outlineSize = size + 11;
		setMeasuredDimension(outlineSize, outlineSize);
		bounds.set(0, 0, outlineSize, outlineSize);
		// The arc rect is inset by stroke width plus margin so the stroke stays inside the view;
		// stroke 10 and margin 5 in a 211 square give 15 to 196 on both axes. A stroke or margin
		// change moves the arc only at the next measure.
		progressBounds.set(progressPaint.getStrokeWidth() + progressMargin,
				progressPaint.getStrokeWidth() + progressMargin, outlineSize
						- progressPaint.getStrokeWidth() - progressMargin,
				outlineSize - progressPaint.getStrokeWidth() - progressMargin);

	}

}
