/*
 * Draws a themed analog clock icon: an optional style-specific face layer, then hour and minute
 * hands rotated about the view center, then a center dot. The owner supplies drawables through
 * setImages, setTheme2Drawables and setCenterDot, and the time through setTimeChanged as hour and
 * minute values used both for rotation and, in style 2, as the numbers drawn from digit images.
 * Style 3 loads an "img" drawable from the stored theme on each draw. Hand bounds are recomputed
 * only on a draw flagged by setTimeChanged or a size change.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;

public class IconClockView extends View {
	private Drawable[] hourDigits;
	private Drawable[] minuteDigits;

	private Drawable hourHand;
	private Drawable minuteHand;
	private Drawable centerDot;
	private Rect bounds = new Rect();
	private int style;

	/**
	 * Measured in hours, not degrees: onDraw rotates by hourAngle / 12 * 360, so 3.5 gives 105°.
	 */
	private float hourAngle;
	/**
	 * Measured in minutes: 15 gives 15 / 60 * 360 = 90°.
	 */
	private float minuteAngle;

	/**
	 * When true, the next onDraw recomputes hand bounds from intrinsic sizes; set by
	 * setTimeChanged or onSizeChanged and cleared by onDraw.
	 */
	private boolean timeChanged;

	private String themePackage;
	private String themeStyle;
	private final String resourceType = "iconclock";

	public IconClockView(Context context) {
		this(context, null);
	}

	public IconClockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Does not redraw or set timeChanged; new hands get bounds only on a draw where the flag is
	 * set, so callers follow this with setTimeChanged(..., true) or a size change.
	 */
	public void setImages(String themePackage, String themeStyle, int style,
			Drawable background, Drawable hour, Drawable minute) {
	

		this.themePackage = themePackage;
		this.themeStyle = themeStyle;
		this.style = style;
		this.hourHand = hour;
		this.minuteHand = minute;
		setBackgroundDrawable(background);
	}

	public void setTheme2Drawables(Drawable[] hourDigits,
			Drawable[] minuteDigits) {
		this.hourDigits = hourDigits;
		this.minuteDigits = minuteDigits;
	}

	public void setCenterDot(Drawable centerDot) {
		this.centerDot = centerDot;
	}

	public void setTimeChanged(float hour, float minute, boolean changed) {
		this.hourAngle = hour;
		this.minuteAngle = minute;
		this.timeChanged = changed;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		width = Math.min(width, height);
		setMeasuredDimension(width, width);
		bounds.set(0, 0, width, width);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size moves the center, so hand bounds must be recomputed.
		timeChanged = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Copied and cleared up front so exactly one draw consumes the flag.
		boolean changed = timeChanged;
		if (changed) {
			timeChanged = false;
		}

		Drawable d1;
		Drawable d2;

		switch (style) {
		case 2:
			// Style 2
			if (hourDigits != null && minuteDigits != null) {
				// Hour 0 is shown as 12. This also adds 12, which rotates the hand a full extra
				// 360°, keeping the same position within the hour.
				if ( (int)hourAngle == 0) {
					// This changes the field itself, so later draws keep the value 12 until
					// setTimeChanged replaces it.
					hourAngle += 12;
				}
				// Units digit of the hour; for 12 this is 2 and the tens digit is 1. Positions are
				// fractions of 560 units, so on a 280 px view the hour row sits at y = 52 and a
				// two-digit hour starts at x = 44.
				d2 = hourDigits[ (int)hourAngle % 10];
				float y = (float) bounds.height() * 104f / 560f;
				if ( hourAngle >= 10) {
					d1 = hourDigits[(int) hourAngle / 10];
					float x1 = (float) bounds.width() * 88f / 560f;
					float x2 = x1 + d1.getIntrinsicWidth();

					// The casts require bitmap-backed digit drawables.
					canvas.drawBitmap(((BitmapDrawable) d1).getBitmap(), x1,
							y, null);
					canvas.drawBitmap(((BitmapDrawable) d2).getBitmap(), x2, y,
							null);
				} else {
					float x = (float )bounds.width() * 152f / 560f;
					canvas.drawBitmap(((BitmapDrawable) d2).getBitmap(), x, y,
							null);
				}

				d2 = minuteDigits[ (int)minuteAngle % 10];
				y = (float) bounds.height() * 304f / 560f;
				// Minutes are always two digits, so 5 is drawn as 0 then 5 starting at 240/560 of
				// the width.
				d1 = minuteDigits[ (int)minuteAngle / 10];
				float x1 = (float) bounds.width() * 240f / 560f;
				float x2 = x1 + d1.getIntrinsicWidth();
				canvas.drawBitmap(((BitmapDrawable) d1).getBitmap(), x1, y,
						null);
				canvas.drawBitmap(((BitmapDrawable) d2).getBitmap(), x2, y,
						null);
			}
			break;
		case 3:
			{
				// Fetched from the theme on every draw using the package and style stored by
				// setImages, then centered.
				Drawable img = LauncherHomeWidgetConfigureActivity.getThemeDrawable(getContext(), themePackage, themeStyle, resourceType, "img", true);
				canvas.drawBitmap(((BitmapDrawable) img).getBitmap(), bounds.centerX() - (img.getIntrinsicWidth() / 2), bounds.centerY() - (img.getIntrinsicHeight() / 2), null);
			}
			break;
		default:
			// Style 1
			// nothing draw
			break;
		}

		int centerX = bounds.centerX();
		int centerY = bounds.centerY();

		final Drawable hour = hourHand;

		if (hour != null) {
			canvas.save();
			// Each hand's bounds put its bottom edge at the center with the drawable pointing up,
			// so rotation 0 points to twelve.
			canvas.rotate(hourAngle / 12f * 360f, centerX, centerY);

			final Drawable h = hour;
			if (changed) {
				final int w = h.getIntrinsicWidth();
				final int hh = h.getIntrinsicHeight();
				h.setBounds(centerX - (w / 2), centerY - hh, centerX + (w / 2),
						centerY);
			}
			h.draw(canvas);
			canvas.restore();
		}

		final Drawable minute = minuteHand;
		if (minute != null) {
			canvas.save();
			canvas.rotate(minuteAngle / 60f * 360f, centerX, centerY);
			final Drawable h = minute;
			if (changed) {
				final int w = h.getIntrinsicWidth();
				final int hh = h.getIntrinsicHeight();
				h.setBounds(centerX - (w / 2), centerY - hh, centerX + (w / 2),
						centerY);
			}
			h.draw(canvas);
			canvas.restore();
		}

		// Unlike the hands, the dot's bounds are recomputed on every draw, centered on the view.
		if (centerDot != null) {
			final Drawable d = centerDot;
			final int w = d.getIntrinsicWidth();
			final int h = d.getIntrinsicHeight();
			d.setBounds(centerX - (w / 2), centerY - (h / 2), centerX + (w / 2),
					centerY + (h / 2));
			d.draw(canvas);
		}
	}
}
