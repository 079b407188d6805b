/*
 * Draws a themed calendar icon: a weekday image above a one- or two-digit day of month, each
 * picked from drawable arrays supplied through setImages. The date is captured from a Calendar at
 * construction and replaced by setDate(long), which also redraws. Every onDraw first recomputes
 * the weekday and date rectangles from the style number and current height, then centers each
 * image in its rectangle, shrinking it about the rectangle's center when it does not fit.
 * onMeasure forces a square whose side is the smaller measured dimension.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

public class IconCalendarView extends View {
	/**
	 * Seven images indexed by Calendar.DAY_OF_WEEK minus one, so index 0 belongs to
	 * Calendar.SUNDAY (value 1).
	 */
	private Drawable[] weekdayImages;
	/**
	 * Ten images indexed by digit value 0 to 9.
	 */
	private Drawable[] digitImages;
	private Calendar calendar;
	private int weekday;
	private int day;
	private Rect bounds = new Rect();

	private Rect weekdayBounds = new Rect();
	private Rect dateBounds = new Rect();
	/**
	 * Styles 1 to 3 select ratios in layoutRects; any other value leaves the rectangles unchanged,
	 * which means empty until a supported style has been laid out.
	 */
	private int style;

	public IconCalendarView(Context context) {
		this(context, null);
	}

	public IconCalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCalendar();
	}

	private void initCalendar() {
		if (this.calendar == null) {
			this.calendar = Calendar.getInstance();
		}
		setDate(calendar);
	}

	private void setDate(Calendar calendar) {
		this.weekday = calendar.get(Calendar.DAY_OF_WEEK);
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Ratios are fractions of a 560-unit height and widths always span the view; for style 1 on a
	 * 280 px view the weekday box is top 44, height 60, and the date box starts at 44 + 60 + 10 =
	 * 114 with height 120.
	 */
	private void layoutRects() {
		float wRatio = 0.0f;
		float wTopRatio = 0.0f;
		float dRatio = 0.0f;
		float dTopRatio = 0.0f;

		switch (style) {
		case 1:
			wRatio = 120.0f / 560.0f;
			wTopRatio = 88.0f / 560.0f;
			dRatio = 240.0f / 560.0f;
			dTopRatio = 20.0f / 560.0f;
			break;
		case 2:
			wRatio = 88.0f / 560.0f;
			wTopRatio = 72.0f / 560.0f;
			dRatio = 240.0f / 560.0f;
			dTopRatio = 56.0f / 560.0f;
			break;
		case 3:
			wRatio = 88.0f / 560.0f;
			wTopRatio = 112.0f / 560.0f;
			dRatio = 224.0f / 560.0f;
			dTopRatio = 52.0f / 560.0f;
			break;
			
		}
		
		if( style != 0 ) {
			int weekdayTop = (int) (wTopRatio * (float) getHeight());
			weekdayBounds.set(
					0,
					weekdayTop,
					(int) (getWidth()),
					(int) ((float) getHeight() * wRatio) + weekdayTop);

			int weekdayHeight = (int) (wRatio * (float) getHeight());
			int dateTop = (int) (dTopRatio * (float) getHeight())
					+ weekdayHeight + weekdayTop;
			dateBounds.set(
					0,
					dateTop,
					(int) (getWidth()),
					(int) (dRatio * (float) getHeight()) + dateTop);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layout runs on every draw because it reads getHeight and style, and setImages can change
		// style without triggering a new layout.
		layoutRects();

		Rect b;

		b = weekdayBounds;
		if (weekdayImages != null) {
			Drawable imgW = weekdayImages[weekday - 1];
			int x = b.left;
			x += (b.width() - imgW.getIntrinsicWidth()) / 2;
			int y = b.top;
			y += (b.height() - imgW.getIntrinsicHeight()) / 2;

			int saveCount = 0;
			float sX = (float) b.width() / (float) imgW.getIntrinsicWidth();
			float sY = (float) b.height() / (float) imgW.getIntrinsicHeight();
			float s = Math.min(sX, sY);
			// Only shrinks, never enlarges; a 200 px wide image in a 100 px wide box gives s =
			// 0.5, and scaling about the box center keeps the centered image centered.
			if (s < 1) {
				saveCount = canvas.save();
				canvas.scale(s, s,
						b.left + b.width() / 2,
						b.top + b.height() / 2);
			}

			imgW.setBounds(x, y, x + imgW.getIntrinsicWidth(), y
					+ imgW.getIntrinsicHeight());
			imgW.draw(canvas);
			
			// saveCount stays 0 unless the canvas was saved above, so restoring happens only for a
			// scaled draw.
			if (saveCount > 0) {
				canvas.restoreToCount(saveCount);
			}
		}

		if (digitImages != null) {
			b = dateBounds;
			// Units digit; for day 25 imgD1 is digit 5 and imgD2 below becomes digit 2.
			Drawable imgD1 = digitImages[day % 10];
			Drawable imgD2 = null;
			int w = imgD1.getIntrinsicWidth();
			int h = imgD1.getIntrinsicHeight();
			// Days 10 and above need two digits; the pair's width is taken as twice the units
			// image width when centering and computing the scale.
			if ((int) ((float) day / 10f) > 0) {
				w *= 2;
				imgD2 = digitImages[day / 10];
			}
			int x = b.left + (b.width() - w) / 2;
			int y = b.top + (b.height() - h) / 2;

			int saveCount = 0;
			float sX = (float) b.width() / (float) w;
			float sY = (float) b.height() / (float) h;
			float s = Math.min(sX, sY);
			if (s < 1) {
				saveCount = canvas.save();
				canvas.scale(s, s,
						b.left + b.width() / 2,
						b.top + b.height() / 2);
			}

			// Tens digit goes on the left, then x advances by its width so the units digit follows
			// it.
			if (imgD2 != null) {
				imgD2.setBounds(x, y, x + imgD2.getIntrinsicWidth(), y
						+ imgD2.getIntrinsicHeight());
				imgD2.draw(canvas);
				x += imgD2.getIntrinsicWidth();
			}

			imgD1.setBounds(x, y, x + imgD1.getIntrinsicWidth(), y
					+ imgD1.getIntrinsicHeight());
			imgD1.draw(canvas);
			if (saveCount > 0) {
				canvas.restoreToCount(saveCount);
			}

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Keeps the icon square using the smaller of the two sizes.
		width = Math.min(width, height);
		setMeasuredDimension(width, width);
		bounds.set(0, 0, width, width);
	}

	public void setDate(long millis) {
		calendar.setTimeInMillis(millis);
		setDate(calendar);
		invalidate();
	}

	/**
	 * Does not invalidate; callers must request a redraw, and the new style takes effect in the
	 * next layoutRects.
	 */
	public void setImages(int style,
			Drawable background,
			Drawable[] weekdayImages, Drawable[] digitImages) {
		this.style = style;
		setBackgroundDrawable(background);

		this.weekdayImages = weekdayImages;
		this.digitImages = digitImages;
	}

	public int getDay() {
		return day;
	}
}
