/*
 * Draws a one-month calendar: a header with the month number and year, a row of weekday labels and
 * up to six week rows of day numbers. Each part is drawn from supplied digit or weekday images, or
 * as text with its own Paint when those arrays are null. setup() fills per-cell day texts and
 * in-month flags for a 42-cell grid that starts on the locale's first weekday, and counts the rows
 * in use. onLayout() turns weight fractions into the header, weekday and day rectangles and the
 * text sizes, and onDraw() reads all of this state. setup() and the image setters trigger a new
 * layout and redraw, while holidays and today's marker come from other setters.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.cysanix.launcher.util.ResourceManager;

import java.util.Calendar;
import java.util.Locale;

public class CalendarMonthView extends View {

	/**
	 * Text paints, used only for the parts whose image array is null. Their sizes are set in
	 * onLayout and their colors in initPaints or setColors.
	 */
	private Paint yearPaint, monthPaint, weekdayPaint, dayPaint;
	/**
	 * Filters applied to the header, weekday and marker drawables; a null filter leaves a drawable
	 * in its own colors.
	 */
	private ColorFilter yearFilter, monthFilter, weekdayFilter, sundayFilter;
	private ColorFilter todayFilter;

	/**
	 * The displayed year, and the month as a 0-based Calendar month.
	 */
	private int year, month;
	/**
	 * todayCalendar holds the instant treated as today; displayCalendar is walked across the grid
	 * in setup and left on the 1st of the displayed month.
	 */
	private Calendar todayCalendar, displayCalendar;

	/**
	 * Medium weekday names, starting with firstDayOfWeek, so index 0 is the grid's first column.
	 */
	private String[] weekdayNames = new String[7];

	private Drawable[] monthDigitImages;
	private Drawable[] yearDigitImages;

	/**
	 * Indexed by Calendar day-of-week minus one, so index 0 is Sunday whatever the first column
	 * is.
	 */
	private Drawable[] weekdayImages;

	/**
	 * Parallel per-cell arrays of length cellCount, rebuilt by each setup call: the day number as
	 * text and whether that day belongs to the displayed month.
	 */
	private String dayTexts[];
	private boolean inMonthFlags[];
	private int defaultDayColor, holidayColor, otherMonthColor, todayColor;
	private int firstDayOfWeek;
	/**
	 * Six rows of seven cells, enough for any month whatever weekday it starts on.
	 */
	private int cellCount = 42;
	/**
	 * Number of rows that contain a day of the displayed month; it divides the day area's height
	 * in onLayout and onDraw.
	 */
	private int weekRows = 5;

	private Rect headerRect = new Rect();
	private Rect weekdayRect = new Rect();
	private Rect dayRect = new Rect();
	private Rect markerRect = new Rect();

	private Drawable monthSuffixImage;

	/**
	 * Upper bound in pixels for the day text size, applied in onLayout.
	 */
	private int maxDayTextSize = 40;

	private Drawable holidayImage;
	private Drawable todayImage;

	private boolean todayEnabled = true;

	/**
	 * Keyed by the date as an int in yyyyMMdd form; only a non-null value marks a holiday.
	 */
	private SparseArray<String> holidays;

	public CalendarMonthView(Context context) {
		this(context, null);
	}

	public CalendarMonthView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarMonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Shows the current month until setup is called with another one.
	 */
	private void init() {
		if (todayCalendar == null)
			todayCalendar = Calendar.getInstance();

		if (displayCalendar == null)
			displayCalendar = Calendar.getInstance();

		initPaints();
		initColors();
		setup(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH));
	}

	private void initPaints() {
		yearPaint = new Paint();
		monthPaint = new Paint();
		weekdayPaint = new Paint();
		dayPaint = new Paint();

		yearPaint.setAntiAlias(true);
		yearPaint.setStyle(Style.FILL);
		yearPaint.setTextAlign(Align.CENTER);
		yearPaint.setColor(0xffa0a0a0);

		monthPaint.setAntiAlias(true);
		monthPaint.setStyle(Style.FILL);
		monthPaint.setTextAlign(Align.CENTER);
		monthPaint.setColor(0xff5d5d5d);

		weekdayPaint.setAntiAlias(true);
		weekdayPaint.setStyle(Style.FILL);
		weekdayPaint.setTextAlign(Align.CENTER);
		weekdayPaint.setColor(0xff5f5f5f);

		dayPaint.setAntiAlias(true);
		dayPaint.setStyle(Style.FILL);
		dayPaint.setTextAlign(Align.CENTER);
	}

	private void initColors() {
		defaultDayColor = Color.WHITE;
		holidayColor = Color.RED;
		otherMonthColor = Color.LTGRAY;
		todayColor = Color.WHITE;
	}

	/**
	 * Wraps day numbers above SATURDAY back to the start of the week. Example: with firstDayOfWeek
	 * MONDAY (2), i runs 2..8 and 8 becomes 1, so Sunday fills the last slot.
	 */
	private void fillWeekdayNames() {
		for (int i = firstDayOfWeek, last = firstDayOfWeek + 7; i < last; ++i) {
			int day = i > Calendar.SATURDAY ? i - Calendar.SATURDAY : i;
			weekdayNames[i - firstDayOfWeek] = DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_MEDIUM);
		}
	}

	/**
	 * Takes a 0-based month. The 1st always falls in the first seven cells, so at least one
	 * in-month cell exists and weekRows is always reassigned.
	 */
	public void setup(final int year, final int month) {
		dayTexts = new String[cellCount];
		inMonthFlags = new boolean[cellCount];

		final Calendar calendar = displayCalendar;
		calendar.set(year, month, 1);
		this.year = year;
		this.month = month;
		firstDayOfWeek = calendar.getFirstDayOfWeek();
		fillWeekdayNames();
		// move back to the first day of the week containing the 1st
		calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));

		// After the step back, cell 0 is the first weekday on or before the 1st. Example: week
		// starting Sunday (1) and the 1st on a Wednesday (4) gives (4 - 1 + 7) % 7 = 3, so a
		// 31-day month fills cells 3..33; cell 33 is in row 4, making weekRows 5.
		for (int i = 0; i < cellCount; ++i) {
			inMonthFlags[i] = calendar.get(Calendar.MONTH) == month;
			if (inMonthFlags[i]) {
				weekRows = (i / 7) + 1;
			}
			dayTexts[i] = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Returns displayCalendar to the 1st so that onDraw's year and month checks and
		// getTimeInMillis see the displayed month, not the day after the grid's last cell.
		calendar.set(year, month, 1);
		// Resets today to the current time, so any value from setToday must be set again after
		// setup.
		todayCalendar.setTimeInMillis(System.currentTimeMillis());

		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean featureTitle;

	/**
	 * These getters return fractions of the content width (PaddingH, TopPaddingLeft,
	 * TopPaddingRight) or height (the others), with one value set picked by featureTitle.
	 */
	public float getWeightPaddingH() {
		return featureTitle ? 0.05f : 0.05f;
	}

	public float getWeightPaddingV() {
		return featureTitle ? 0.048f : 0.078f;
	}

	public float getWeightTop() {
		return featureTitle ? 0.186f : 0.17f;
	}

	public float getWeightTopPaddingLeft() {
		return featureTitle ? 0.046f : 0.046f;
	}

	public float getWeightTopPaddingRight() {
		return featureTitle ? 0.083f : 0.083f;
	}

	public float getWeightGapTC() {
		return featureTitle ? 0.072f : 0.075f;
	}

	public float getWeightCenter() {
		return featureTitle ? 0.050f : 0.046f;
	}

	public float getWeightBottom() {
		return featureTitle ? 0.609f : 0.573f;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Content size without the view's padding; every weight multiplies one of these two
		// values.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int paddingH = (int) (w * getWeightPaddingH());
		int paddingV = (int) (h * getWeightPaddingV());
		int actualWidth = w - paddingH * 2;
		int actualHeight = h - paddingV * 2;

		int tpl = (int) (w * getWeightTopPaddingLeft());
		int tpr = (int) (w * getWeightTopPaddingRight());

		// The right edge reduces to left padding + w - tpr, so the header is inset tpl from the
		// left and tpr from the right.
		headerRect.set(tpl + getPaddingLeft(), paddingV + getPaddingTop(), w + tpl + getPaddingLeft() - tpl - tpr,
				paddingV + getPaddingTop() + (int) (h * getWeightTop()));

		// The weekday row sits a gap below the header and, like the day area under it, is inset
		// paddingH on both sides.
		weekdayRect.set(getPaddingLeft() + paddingH, headerRect.bottom + (int) (h * getWeightGapTC()), actualWidth + paddingH
				+ getPaddingLeft(), headerRect.bottom + (int) (h * getWeightGapTC()) + (int) (h * getWeightCenter()));

		dayRect.set(getPaddingLeft() + paddingH, weekdayRect.bottom, actualWidth + paddingH + getPaddingLeft(), weekdayRect.bottom
				+ (int) (h * getWeightBottom()));

		// Side of a square cell that fits both the width and the used rows. Example: a 700x500 day
		// area with 5 rows gives min(100, 100) = 100, so day text is min(60, 40) = 40 with the
		// default cap.
		int cellWidth = Math.min(dayRect.width() / 7, dayRect.height() / weekRows);

		if (yearPaint != null)
			yearPaint.setTextSize(headerRect.height() * 0.341F * 0.7f);

		if (monthPaint != null)
			monthPaint.setTextSize(headerRect.height() * 0.7F);

		if (weekdayPaint != null)
			weekdayPaint.setTextSize(weekdayRect.height() * 0.7F);

		if (dayPaint != null)
			dayPaint.setTextSize(Math.min(cellWidth * 0.6F, maxDayTextSize));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int y, x;
		String s;
		Paint p;
		Rect b;

		p = null;
		b = headerRect;
		// Converts to the 1-based month shown to the user.
		int month = this.month + 1;
		int yBottom = 0;

		// Month digits: tens (0 or 1) then units, left-aligned in the header and vertically
		// centred.
		if (monthDigitImages != null) {
			Drawable md = monthDigitImages[month / 10];
			md.setColorFilter(monthFilter);
			x = b.left;
			y = b.top + (b.height() - md.getIntrinsicHeight()) / 2;
			yBottom = y + md.getIntrinsicHeight();
			// Fits both digits into half the header width and into its height. Example: a 400x100
			// header with 120x80 digits gives min(200/240, 100/80) = 0.833.
			final float scale = Math.min((float) (b.width() / 2) / (md.getIntrinsicWidth() * 2), b.height()
					/ (float) md.getIntrinsicHeight());

			int count = 0;

			// Scales only to shrink, about the header's left-middle point, and recomputes yBottom
			// as the scaled digits' bottom so the year can share that baseline.
			if (scale < 1.0f) {
				count = canvas.save();
				canvas.scale(scale, scale, x, b.top + b.height() / 2);
				yBottom = b.top + (b.height() - (int) (md.getIntrinsicHeight() * scale)) / 2
						+ (int) (md.getIntrinsicHeight() * scale);
			}

			md.setBounds(x, y, x + md.getIntrinsicWidth(), y + md.getIntrinsicHeight());
			md.draw(canvas);
			x += md.getIntrinsicWidth();

			md = monthDigitImages[month % 10];
			md.setColorFilter(monthFilter);
			md.setBounds(x, y, x + md.getIntrinsicWidth(), y + md.getIntrinsicHeight());
			md.draw(canvas);

			// 월기호 "월"
			if (monthSuffixImage != null) {
				x += md.getIntrinsicWidth();
				// Bottom-aligns the suffix with the month digits.
				y += md.getIntrinsicHeight() - monthSuffixImage.getIntrinsicHeight();
				monthSuffixImage.setBounds(x, y, x + monthSuffixImage.getIntrinsicWidth(),
						y + monthSuffixImage.getIntrinsicHeight());
				monthSuffixImage.draw(canvas);
			}

			// Restores only when this branch saved, which leaves other scaling unchanged.
			if (count > 0)
				canvas.restoreToCount(count);
		} else {
			s = String.format(Locale.US, "%02d", month);
			p = monthPaint;

			// Text is centre-aligned, so shifting by half its width puts its left edge on the
			// header's left.
			x = b.left + (int) p.measureText(s) / 2;
			y = b.top + b.height() / 2 + (int) (p.getTextSize() / 2) - (int) (p.descent() / 2);
			canvas.drawText(s, x, y, p);
		}

		int year = this.year;
		// Four year digits, thousands first, right-aligned in the header and bottom-aligned with
		// the month digits, or with the header bottom when no month images were drawn.
		if (yearDigitImages != null) {
			Drawable yd = yearDigitImages[year / 1000];
			yd.setColorFilter(yearFilter);

			x = b.right;
			if (yBottom == 0)
				yBottom = b.bottom;

			x -= yd.getIntrinsicWidth() * 4;
			y = yBottom - yd.getIntrinsicHeight();

			int count = 0;
			float wSize = 0.277f;
			float hSize = 0.341f;
			// Fits the four digits into 27.7% of the header width and 34.1% of its height; the
			// pivot at the right edge and yBottom keeps the shrunk group anchored there.
			float scale = Math.min(b.width() * wSize / (yd.getIntrinsicWidth() * 4), b.height() * hSize
					/ (float) yd.getIntrinsicHeight());
			if (scale < 1.0f) {
				count = canvas.save();
				canvas.scale(scale, scale, b.right, yBottom);
			}

			yd.setBounds(x, y, x + yd.getIntrinsicWidth(), y + yd.getIntrinsicHeight());
			yd.draw(canvas);
			x += yd.getIntrinsicWidth();

			yd = yearDigitImages[(year % 1000) / 100];
			yd.setColorFilter(yearFilter);
			yd.setBounds(x, y, x + yd.getIntrinsicWidth(), y + yd.getIntrinsicHeight());
			yd.draw(canvas);
			x += yd.getIntrinsicWidth();

			yd = yearDigitImages[(year % 100) / 10];
			yd.setColorFilter(yearFilter);
			yd.setBounds(x, y, x + yd.getIntrinsicWidth(), y + yd.getIntrinsicHeight());
			yd.draw(canvas);
			x += yd.getIntrinsicWidth();

			yd = yearDigitImages[(year % 10)];
			yd.setColorFilter(yearFilter);
			yd.setBounds(x, y, x + yd.getIntrinsicWidth(), y + yd.getIntrinsicHeight());
			yd.draw(canvas);

			if (count > 0)
				canvas.restoreToCount(count);
		} else {
			p = yearPaint;
			int cellWidth = headerRect.width() / 7;
			// cellWidth * 2 / 2 equals cellWidth, so the year text is centred one seventh of the
			// header width from its right edge.
			x = headerRect.right - cellWidth * 2 / 2;
			y = headerRect.bottom - (int) (p.getTextSize() / 2) - (int) (p.descent() / 2);
			canvas.drawText(year + "", x, y, p);
		}

		if (weekdayImages != null) {
			int cellWidth = weekdayRect.width() / 7;
			int left = weekdayRect.left;
			int top = weekdayRect.top;
			Drawable wd;

			for (int i = 0; i < 7; ++i) {
				int firstDay = firstDayOfWeek + i;
				// Maps column i to a day of week, wrapping past SATURDAY, then to a 0-based image
				// index where 0 is Sunday.
				int k = (firstDay > Calendar.SATURDAY ? firstDay - Calendar.SATURDAY : firstDay) - 1;
				wd = weekdayImages[k];
				// Sunday's label gets sundayFilter when one is set, otherwise the shared weekday
				// filter.
				wd.setColorFilter(k == 0 && sundayFilter != null ? sundayFilter : weekdayFilter);

				x = left + (i % 7) * cellWidth + (cellWidth - wd.getIntrinsicWidth()) / 2;
				y = top + (weekdayRect.height() - wd.getIntrinsicHeight()) / 2;
				wd.setBounds(x, y, x + wd.getIntrinsicWidth(), y + wd.getIntrinsicHeight());

				int count = 0;

				// Shrinks an image that is wider than the column or taller than the row, about the
				// cell centre, so the centred image stays centred.
				float scale = Math.min((float) cellWidth / wd.getIntrinsicWidth(),
						weekdayRect.height() / (float) wd.getIntrinsicHeight());
				if (scale < 1.0f) {
					count = canvas.save();
					canvas.scale(scale, scale, left + (i % 7) * cellWidth + cellWidth / 2, weekdayRect.top
							+ weekdayRect.height() / 2);
				}

				wd.draw(canvas);

				if (count > 0)
					canvas.restoreToCount(count);
			}
		} else {
			p = weekdayPaint;
			int cellWidth = weekdayRect.width() / 7;
			int left = weekdayRect.left;
			int top = weekdayRect.top;

			// One prefix length is computed from the first column's name and used for all seven
			// labels.
			int len = fitWeekdayLength(cellWidth);
			for (int i = 0; i < 7; ++i) {
				x = left + (i % 7) * cellWidth + (cellWidth / 2);
				y = top + (weekdayRect.height() + (int) p.getTextSize()) / 2 - (int) (p.descent() / 2);
				canvas.drawText(weekdayNames[i].substring(0, len), x, y, p);
			}
		}

		int todayYear = todayCalendar.get(Calendar.YEAR);
		int todayMonth = todayCalendar.get(Calendar.MONTH);
		int today = -1;
		int thisYear = displayCalendar.get(Calendar.YEAR);
		int thisMonth = displayCalendar.get(Calendar.MONTH);

		// today stays -1 unless the displayed month is today's month, so no cell gets the marker
		// otherwise.
		if (todayYear == thisYear && todayMonth == thisMonth) {
			today = todayCalendar.get(Calendar.DAY_OF_MONTH);
		}

		// column of Sunday, only when the week starts on Sunday or Monday
		int sunday = -1;
		// Example: a week starting on SUNDAY (1) gives (7 - 0) % 7 = 0, the first column; MONDAY
		// (2) gives 6 % 7 = 6, the last column.
		if (firstDayOfWeek <= Calendar.MONDAY) {
			sunday = (Calendar.SATURDAY - (firstDayOfWeek - 1)) % 7;
		}

		final int cellCount = this.cellCount;

		p = dayPaint;
		int left = dayRect.left;
		int top = dayRect.top;
		// Unlike onLayout's square cell, these cells stretch to width/7 by height/weekRows.
		int cellWidth = dayRect.width() / 7;
		int cellHeight = dayRect.height() / weekRows;

		for (int i = 0; i < cellCount; ++i) {
			// Cells of the previous and next month are left blank.
			if (!inMonthFlags[i])
				continue;

			x = left + (i % 7) * cellWidth;
			y = top + (i / 7) * cellHeight;

			int u = (int) (p.descent() * 0.5f);
			boolean isToday = todayEnabled && today != -1 && inMonthFlags[i] && dayTexts[i].equals(String.valueOf(today));

			// holiday key in yyyyMMdd form
			int holidayKey = inMonthFlags[i] ? Integer.valueOf(String.format(Locale.US, "%d%02d%02d", thisYear, thisMonth + 1,
					Integer.valueOf(dayTexts[i]))) : 0;
			// The key appends month + 1 and the day, each padded to two digits, to the year.
			// Example: month index 2 and day 5 give 03 and 05 after the four-digit year. A cell in
			// the Sunday column counts as a holiday even without an entry.
			boolean isHoliday = (i % 7 == sunday || (holidays != null && holidays.get(holidayKey) != null));

			int xCenter = x + cellWidth / 2;
			// Puts the baseline so a box of text-size height is vertically centred. Example:
			// cellHeight 100 and text size 40 give y + 70.
			int textBottom = y + cellHeight - (cellHeight - (int) p.getTextSize()) / 2;
			int color = isToday && todayColor != 0 ? todayColor : defaultDayColor;

			// Today keeps its today or default color even on a holiday; only other days take
			// holidayColor.
			if (!inMonthFlags[i]) {
				color = otherMonthColor;
			} else if (isToday) {

			} else if (isHoliday) {
				color = holidayColor;
			}

			p.setColor(color);

			if (isToday) {
				// The holiday image replaces the today image only when the color chosen for today
				// equals holidayColor.
				Drawable drawable = holidayImage != null && color == holidayColor ? holidayImage : todayImage;

				if (drawable != null) {
					drawable.setColorFilter(todayFilter);
					Rect r = markerRect;
					// Square of up to 2 * gap around the cell centre, moved down by half the
					// descent and clipped to the cell. Example: text size 40 gives gap 32, a
					// 64-pixel square in a 100-pixel cell.
					int gap = (int) (p.getTextSize() * 0.8f);
					r.left = Math.max(x, xCenter - gap);
					r.right = Math.min(x + cellWidth, xCenter + gap);
					r.top = Math.max(y + u, y + u + cellHeight / 2 - gap);
					r.bottom = Math.min(y + u + cellHeight, y + u + cellHeight / 2 + gap);
					drawable.setBounds(r);
					drawable.draw(canvas);
				}
			}

			canvas.drawText(dayTexts[i], xCenter, textBottom, p);
		}
	}

	/**
	 * Shortens the name from its full length until it plus two spaces of margin fits the column,
	 * and returns at least 1 even if nothing fits.
	 */
	private int fitWeekdayLength(int cellWidth) {
		String day = weekdayNames[0];
		int len = day.length();

		for (; len > 0; --len) {
			day = day.substring(0, len);
			day += "  ";
			if (weekdayPaint.measureText(day) <= cellWidth)
				break;
		}

		return len == 0 ? 1 : len;
	}

	/**
	 * Redraws at once, but the next setup call overwrites this value with the current time.
	 */
	public void setToday(long millis) {
		todayCalendar.setTimeInMillis(millis);
		invalidate();
	}

	/**
	 * Does not invalidate, so the new holidays show on the next draw.
	 */
	public void setHolidays(SparseArray<String> holidays) {
		this.holidays = holidays;
	}

	/**
	 * The 1st of the displayed month, keeping the time-of-day fields that set(year, month, 1)
	 * leaves unchanged.
	 */
	public long getTimeInMillis() {
		return displayCalendar.getTimeInMillis();
	}

	/**
	 * A null array or image makes onDraw use the text fallback or skip that marker.
	 */
	public void setImages(final Drawable background, final Drawable[] monthDigit, final Drawable[] yearDigit,
			final Drawable[] weekdayImages, final Drawable todayImg, final Drawable holidayImg, final Drawable monthSuffixImg) {
		setBackgroundDrawable(background);
		this.monthDigitImages = monthDigit;
		this.yearDigitImages = yearDigit;
		this.weekdayImages = weekdayImages;
		this.todayImage = todayImg;
		this.holidayImage = holidayImg;
		this.monthSuffixImage = monthSuffixImg;

		requestLayout();
		invalidate();
	}

	public void setImages(final Drawable[] monthDigit, final Drawable[] yearDigit, final Drawable[] weekdayImages,
			final Drawable todayImg, final Drawable holidayImg, final Drawable monthSuffixImg) {
		this.monthDigitImages = monthDigit;
		this.yearDigitImages = yearDigit;
		this.weekdayImages = weekdayImages;
		this.todayImage = todayImg;
		this.holidayImage = holidayImg;
		this.monthSuffixImage = monthSuffixImg;

		requestLayout();
		invalidate();
	}

	/**
	 * Zero means keep the current color. No redraw is requested.
	 */
	public void setColors(int defaultDayColor, int holidayColor) {
		if (defaultDayColor != 0)
			this.defaultDayColor = defaultDayColor;

		if (holidayColor != 0)
			this.holidayColor = holidayColor;
	}

	/**
	 * Zero keeps the current day, holiday and today colors and paint colors, but it clears the
	 * matching image filter to null.
	 */
	public void setColors(int monthColor, int yearColor, int defaultDayColor, int holidayColor, int todayColor,
			int weekdayColor, int sundayColor, int todayImageColor) {

		if (defaultDayColor != 0)
			this.defaultDayColor = defaultDayColor;

		if (holidayColor != 0)
			this.holidayColor = holidayColor;

		if (todayColor != 0)
			this.todayColor = todayColor;

		monthFilter = (monthColor != 0 ? ResourceManager.getColorFilter(monthColor) : null);
		yearFilter = (yearColor != 0 ? ResourceManager.getColorFilter(yearColor) : null);
		weekdayFilter = (weekdayColor != 0 ? ResourceManager.getColorFilter(weekdayColor) : null);
		sundayFilter = (sundayColor != 0 ? ResourceManager.getColorFilter(sundayColor) : null);
		todayFilter = (todayImageColor != 0 ? ResourceManager.getColorFilter(todayImageColor) : null);

		if (monthColor != 0)
			monthPaint.setColor(monthColor);

		if (yearColor != 0)
			yearPaint.setColor(yearColor);

		if (weekdayColor != 0)
			weekdayPaint.setColor(weekdayColor);
	}

	/**
	 * The cap is applied in onLayout, hence the layout request.
	 */
	public void setMaxDayTextSize(int size) {
		maxDayTextSize = size;
		requestLayout();
	}

	public void setTodayEnabled(boolean todayEnabled) {
		this.todayEnabled = todayEnabled;
	}

	/**
	 * Switches between the two weight sets used by onLayout.
	 */
	public void setFeatureTitle(boolean feature) {
		featureTitle = feature;
		requestLayout();
	}
}
