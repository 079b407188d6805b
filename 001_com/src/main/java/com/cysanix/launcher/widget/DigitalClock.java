/*
 * Draws a home-screen clock entirely from theme images: hour and minute digits with a colon,
 * optionally over a fixed or hour-dependent background, with a weekday image and a year-month-day
 * row beneath. onApplyThemeResource reads the widget's theme package, style, flag and color, loads
 * the drawables through LauncherHomeWidgetConfigureActivity and computes a minimum content size.
 * updateTime then picks the digit drawables for the current time, and reloads weekday, date and
 * background images only when their value changes. Ticks come from the shared TimeTicker, the
 * 24-hour setting from a settings observer and theme changes from a broadcast; all three are
 * hooked up on attach and removed on detach. onMeasure and onDraw shrink the picture about its
 * center when the view is too small.
 */
package com.cysanix.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.util.ResourceManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * This widget displays a digital clock built from theme drawables, with optional day of week and date.
 */
public class DigitalClock extends View implements ThemeListener {
	/**
	 * Last time passed to updateTime; onApplyThemeResource reads its hour to pick the first hourly
	 * background.
	 */
	Calendar calendar;

	// Display flags read from the theme configuration
	private static final int SHOW_HOUR_MINUTE = 1 << 0;
	private static final int SHOW_DAY_OF_WEEK = 1 << 1;
	private static final int SHOW_DATE = 1 << 2;

	/**
	 * All three rows are shown until a theme is applied.
	 */
	private int displayFlags = SHOW_HOUR_MINUTE | SHOW_DAY_OF_WEEK | SHOW_DATE;

	/**
	 * Keeps the update receiver from being registered or unregistered twice.
	 */
	private boolean receiverRegistered;

	private int widgetId;
	private Context themeContext;
	private String themePackageName;
	private String themeStyleName;

	private Drawable background;
	private Drawable colon;
	private Drawable dateSeparator;
	private Drawable hourTens, hourOnes, minuteTens, minuteOnes;
	private Drawable yearThousands, yearHundreds, yearTens, yearOnes;
	private Drawable monthTens, monthOnes;
	private Drawable dayTens, dayOnes, dayDrawable;

	/**
	 * Indexed by digit value. Every slot is null until a theme supplies all ten, so updateTime's
	 * picks stay null and onDraw skips the time row.
	 */
	private Drawable [] digits = new Drawable[10];
	/**
	 * One tint shared by all theme drawables, including those loaded later by loadDrawable and the
	 * hourly background; null means untinted.
	 */
	private ColorFilter colorFilter;
	/**
	 * True when the theme has no fixed bg image but does have one for the current hour, so
	 * updateTime swaps the background as the hour changes.
	 */
	private boolean dynamicBackground;

	/**
	 * Values last used to load images; -1 never matches a real value, so the next updateTime loads
	 * again.
	 */
	private int lastYear = -1;
	private int lastMonth = -1;
	private int lastDay = -1;
	private int lastWeekday = -1;
	private int lastHour = -1;

	boolean is24Hour;
	private TimeObserver timeObserver;

	/**
	 * Each TimeTicker tick re-runs updateTime with the ticker's calendar.
	 */
	private TimeTicker.TimeListener timeListener = new TimeTicker.TimeListener() {
		@Override 
		public void onTimeChanged(Calendar cal) {
			updateTime(cal);	
		}
	};

	/**
	 * Re-reads the 24-hour setting when anything under Settings.System changes; the no-argument
	 * Handler delivers onChange on the thread that built the view.
	 */
	private class TimeObserver extends ContentObserver { 
		public TimeObserver() { 
			super(new Handler()); 
		} 

		@Override
		public void onChange(boolean selfChange) { 
			update24HourMode();
		} 
	} 

	/**
	 * Reloads the whole theme only when the homeWidgetId extra matches this clock's id; a missing
	 * extra gives -1, which applied ids never equal.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE".equals(action)) {
				int id = intent.getIntExtra("homeWidgetId", -1);

				if (id == widgetId) {
					onApplyThemeResource(getContext(), widgetId);
				}
			}
		}
	};

	/**
	 * Intrinsic size of the theme background, or 0 without one; onMeasure uses it as the preferred
	 * size.
	 */
	private int backgroundWidth, backgroundHeight;

	/**
	 * Smallest area holding the content rows, set in onApplyThemeResource; onDraw centers the rows
	 * on minHeight and, without a background, scales down to this size.
	 */
	private int minWidth, minHeight;

	/**
	 * Density-scaled gaps from init: 8dp above and below the rows, 5dp between rows.
	 */
	private int topMargin;

	private int spacing;

	public DigitalClock(Context context) {
		super(context);
		init(context);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Reads the ticker time and 24-hour mode so the first updateTime has both. Before a theme
	 * exists the digits are null, so that call only stores nulls and returns at the themeContext
	 * check.
	 */
	private void init(Context context) { 
		calendar = TimeTicker.getInstance().getTime();

		timeObserver = new TimeObserver(); 
		update24HourMode();

		float density = getResources().getDisplayMetrics().density;

		topMargin = (int) (8 * density);
		spacing = (int) (5 * density);

		updateTime(calendar);
	}

	/**
	 * Installs a theme's drawables and gives them all one tint, or none when tintColor is 0 or -1.
	 * Passing a null filter clears any tint left from an earlier theme. The current time, weekday
	 * and date drawables are tinted too, though updateTime replaces the time digits right after.
	 */
	private void applyThemeDrawables(Drawable background, Drawable [] digits, Drawable colon, Drawable dateSeparator, int tintColor) {
		this.background = background;
		this.digits = digits;
		this.colon = colon;
		this.dateSeparator = dateSeparator;

		if (background != null) {
			backgroundWidth = background.getIntrinsicWidth();
			backgroundHeight = background.getIntrinsicHeight();
		} else {
			backgroundWidth = 0;
			backgroundHeight = 0;
		}

		ColorFilter cf = null;

		if (tintColor != 0 && tintColor != -1) {
			cf = ResourceManager.getColorFilter(tintColor);
		}

		if (background != null) {
			background.setColorFilter(cf);
		}

		if (colon != null) {
			colon.setColorFilter(cf);
		}

		if (digits != null) {
			for (int i = 0; i < digits.length; i++) {
				if (digits[i] != null) {
					digits[i].setColorFilter(cf);
				}
			}
		}

		if (this.dateSeparator != null) {
			this.dateSeparator.setColorFilter(cf);
		}

		if (hourTens != null) {
			hourTens.setColorFilter(cf);
		}

		if (hourOnes != null) {
			hourOnes.setColorFilter(cf);
		}

		if (minuteTens != null) {
			minuteTens.setColorFilter(cf);
		}

		if (minuteOnes != null) {
			minuteOnes.setColorFilter(cf);
		}

		if (yearThousands != null) {
			yearThousands.setColorFilter(cf);
		}

		if (yearHundreds != null) {
			yearHundreds.setColorFilter(cf);
		}

		if (yearTens != null) {
			yearTens.setColorFilter(cf);
		}

		if (yearOnes != null) {
			yearOnes.setColorFilter(cf);
		}

		if (dayTens != null) {
			dayTens.setColorFilter(cf);
		}

		if (dayOnes != null) {
			dayOnes.setColorFilter(cf);
		}

		if (dayDrawable != null) {
			dayDrawable.setColorFilter(cf);
		}

		colorFilter = cf;
	}

	/**
	 * Picks the four time digits and marks the view for relayout and redraw. Weekday, date and
	 * hourly background images load only once a theme context exists, and only when their value
	 * differs from the last one loaded.
	 */
	private void updateTime(Calendar cal) {
		calendar = cal;
		// HOUR runs 0 to 11 and 0 is shown as 12, so hours run 1 to 12, as the hourly backgrounds
		// do; in 24-hour time the digits show HOUR_OF_DAY, 0 to 23, instead.
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);

		if (hour == 0) hour = 12;
		// Example: at 13:05 in 24-hour mode shownHour is 13, giving digits 1, 3, 0, 5; in 12-hour
		// mode HOUR is 1, shown as 01:05. Midnight shows 12 in 12-hour mode and 00 in 24-hour
		// mode.
		int shownHour = is24Hour ? calendar.get(Calendar.HOUR_OF_DAY) : hour;

		hourTens = digits[shownHour / 10];
		hourOnes = digits[shownHour % 10];
		minuteTens = digits[minute / 10];
		minuteOnes = digits[minute % 10];

		// Makes onDraw re-place the background, which below may become a new drawable.
		needsLayout = true;
		invalidate();

		if (themeContext == null || themePackageName == null) {
			return;
		}

		// lastHour holds the 12-hour value, so 01:00 and 13:00 use the same bg_01 image.
		if (dynamicBackground && lastHour != hour) {
			background = loadBackground(themeContext, themePackageName, hour);

			// A theme may lack the image for some hour; the clock is then drawn without one.
			if (background != null) {
				background.setColorFilter(colorFilter);
			}
		}
		lastHour = hour;

		if ((displayFlags & SHOW_DAY_OF_WEEK) != 0) {
			int weekday = calendar.get(Calendar.DAY_OF_WEEK);

			if (weekday != lastWeekday) {
				dayDrawable = loadDrawable("day_" + getWeekdayName(weekday));
				lastWeekday = weekday;
			}
		}

		if ((displayFlags & SHOW_DATE) != 0) {
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// After resetCache every group reloads; a null slot from a failed load makes each
			// later call retry all three groups.
			boolean cacheEmpty = yearThousands == null || monthTens == null || dayTens == null;

			if (cacheEmpty || year != lastYear) {
				// Each date digit is its own date_N image; the year is split into thousands,
				// hundreds, tens and ones.
				yearThousands = loadDrawable("date_" + (year / 1000));
				yearHundreds = loadDrawable("date_" + (year % 1000 / 100));
				yearTens = loadDrawable("date_" + (year % 100 / 10));
				yearOnes = loadDrawable("date_" + (year % 10));
				lastYear = year;
			}

			if (cacheEmpty || month != lastMonth) {
				// Calendar.MONTH counts from 0, so 1 is added: MONTH 11 becomes 12, loading date_1
				// and date_2.
				monthTens = loadDrawable("date_" + ((month + 1) / 10));
				monthOnes = loadDrawable("date_" + ((month + 1) % 10));
				lastMonth = month;
			}

			if (cacheEmpty || day != lastDay) {
				// Example: day 7 loads date_0 and date_7.
				dayTens = loadDrawable("date_" + (day / 10));
				dayOnes = loadDrawable("date_" + (day % 10));
				lastDay = day;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerUpdateReceiver();
		// Registered at each attach, as it is unregistered at each detach; the setting may have
		// changed meanwhile.
		getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, timeObserver);
		update24HourMode();

		// Ticks are not received while detached, so the time is read again here.
		TimeTicker.getInstance().addTimeChangeListener(timeListener);
		updateTime(TimeTicker.getInstance().getTime());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Undoes each registration made in onAttachedToWindow, so no tick, setting change or
		// broadcast reaches a detached view.
		getContext().getContentResolver().unregisterContentObserver(timeObserver); 
		unregisterUpdateReceiver();
		TimeTicker.getInstance().removeTimeChangeListener(timeListener);
	}

	/**
	 * Prefers the background's intrinsic size and shrinks both axes by one factor when the
	 * parent's limit is smaller. Example: a 400x200 background offered exactly 300 wide and 500
	 * high gives scaleX 0.75, scaleY 1, so 300x150. Without a background the offered sizes are
	 * used at scale 1.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		float scaleX, scaleY;

		int w = backgroundWidth;
		int h = backgroundHeight;

		if (w == 0) w = widthSize;

		if (h == 0) h = heightSize;

		if (widthMode == MeasureSpec.UNSPECIFIED || widthSize >= w) {
			scaleX = 1;
		} else {
			scaleX = widthSize / (float) w; 
		}

		if (heightMode == MeasureSpec.UNSPECIFIED || heightSize >= h) {
			scaleY = 1;
		} else {
			scaleY = heightSize / (float) h; 
		}

		float scale = Math.min(scaleX, scaleY);

		// Compound assignment to int truncates the scaled size toward zero.
		w *= scale;
		h *= scale;

		setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, 0), resolveSizeAndState(h, heightMeasureSpec, 0));
	}

	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext()); 
	}

	private void update24HourMode() { 
		is24Hour = get24HourMode();
	}

	/**
	 * Set by size changes and updateTime; onDraw clears it after re-placing the background.
	 */
	private boolean needsLayout;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		needsLayout = true;
	}

	/**
	 * Draws the background centered, then stacks the time, weekday and date rows top to bottom,
	 * each centered horizontally. Everything is scaled about the view center when the view is
	 * smaller than the background or, without one, than the minimum size.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		boolean changed = needsLayout;

		if (changed) needsLayout = false;

		int right = getRight() - getLeft();
		int bottom = getBottom() - getTop();

		int centerX = right / 2;
		int centerY = bottom / 2;

		boolean scaled = false;

		Drawable bg = background;

		int bgWidth;
		int bgHeight;

		if (bg != null) {
			bgWidth = bg.getIntrinsicWidth();
			bgHeight = bg.getIntrinsicHeight();
		} else {
			bgWidth = Math.max(right, minWidth);
			bgHeight = Math.max(bottom, minHeight);
		}

		if (right < bgWidth || bottom < bgHeight) {
			scaled = true;

			// One factor for both axes keeps proportions. With no background, a 150-wide view,
			// minWidth 180 and enough height, the scale is 150/180, about 0.83.
			float scale = Math.min((float) right / bgWidth, (float) bottom / bgHeight);

			canvas.save();
			canvas.scale(scale, scale, centerX, centerY);
		}

		if (bg != null) {
			if (changed) {
				bg.setBounds(centerX - bgWidth / 2, centerY - bgHeight / 2, centerX + bgWidth / 2, centerY + bgHeight / 2);
			}

			bg.draw(canvas);
		}

		// Centers a block of minHeight: bottom 300 and minHeight 200 start the rows at 50 plus
		// topMargin.
		int y = (bottom - minHeight) / 2 + topMargin;

		// The time row is drawn whenever all five of its drawables exist; the SHOW_HOUR_MINUTE bit
		// is not consulted here.
		if (hasHourMinute()) {
			if ((displayFlags & SHOW_DAY_OF_WEEK) != 0 || (displayFlags & SHOW_DATE) != 0) {
				y += spacing;
			}

			drawHourMinute(canvas, right, y);
			y += hourTens.getIntrinsicHeight();
		}

		if ((displayFlags & SHOW_DAY_OF_WEEK) != 0) {
			// A theme without the weekday image skips the row and its spacing.
			if (dayDrawable != null) {
				y += spacing;
				drawDayOfWeek(canvas, right, y);
				y += dayDrawable.getIntrinsicHeight();
			}
		}

		if ((displayFlags & SHOW_DATE) != 0) {
			if (hasDateDigits()) {
				y += spacing;
				drawDate(canvas, right, y);
			}
		}

		if (scaled) {
			canvas.restore();
		}
	}

	/**
	 * onDraw checks this before drawing a row, because the draw helpers dereference each drawable.
	 */
	private boolean hasHourMinute() {
		return hourTens != null && hourOnes != null && colon != null &&
				minuteTens != null && minuteOnes != null;
	}

	private boolean hasDateDigits() {
		return dayTens != null && dayOnes != null && 
				yearThousands != null && yearHundreds != null && yearTens != null && yearOnes != null && 
				monthTens != null && monthOnes != null; 
	}

	/**
	 * Lays out hour digits, colon and minute digits left to right at intrinsic size, centering
	 * their total width within right.
	 */
	private void drawHourMinute(Canvas canvas, int right, int y) {
		int width = hourTens.getIntrinsicWidth() + hourOnes.getIntrinsicWidth() + minuteTens.getIntrinsicWidth() + minuteOnes.getIntrinsicWidth() + colon.getIntrinsicWidth();

		int x = (right - width) / 2;

		hourTens.setBounds(x, y, x + hourTens.getIntrinsicWidth(), y + hourTens.getIntrinsicHeight());
		hourTens.draw(canvas);

		x += hourTens.getIntrinsicWidth();

		hourOnes.setBounds(x, y, x + hourOnes.getIntrinsicWidth(), y + hourOnes.getIntrinsicHeight());
		hourOnes.draw(canvas);

		x += hourOnes.getIntrinsicWidth();

		colon.setBounds(x, y, x + colon.getIntrinsicWidth(), y + colon.getIntrinsicHeight());
		colon.draw(canvas);

		x += colon.getIntrinsicWidth();

		minuteTens.setBounds(x, y, x + minuteTens.getIntrinsicWidth(), y + minuteTens.getIntrinsicHeight());
		minuteTens.draw(canvas);

		x += minuteTens.getIntrinsicWidth();

		minuteOnes.setBounds(x, y, x + minuteOnes.getIntrinsicWidth(), y + minuteOnes.getIntrinsicHeight());
		minuteOnes.draw(canvas);
	}

	private void drawDayOfWeek(Canvas canvas, int right, int y) {
		int x = (right - dayDrawable.getIntrinsicWidth()) / 2;

		dayDrawable.setBounds(x, y, x + dayDrawable.getIntrinsicWidth(), y + dayDrawable.getIntrinsicHeight());
		dayDrawable.draw(canvas);
	}

	private void drawDate(Canvas canvas, int right, int y) {
		// Same layout as the time row: year, month and day, with the optional separator drawn
		// twice, after the year and after the month.
		int width = yearThousands.getIntrinsicWidth() + yearHundreds.getIntrinsicWidth() + yearTens.getIntrinsicWidth() + yearOnes.getIntrinsicWidth() + monthTens.getIntrinsicWidth() + monthOnes.getIntrinsicWidth() + dayTens.getIntrinsicWidth() + dayOnes.getIntrinsicWidth();

		if (dateSeparator != null) {
			width += dateSeparator.getIntrinsicWidth() * 2;
		}

		int x = (right - width) / 2;

		yearThousands.setBounds(x, y, x + yearThousands.getIntrinsicWidth(), y + yearThousands.getIntrinsicHeight());
		yearThousands.draw(canvas);

		x += yearThousands.getIntrinsicWidth();

		yearHundreds.setBounds(x, y, x + yearHundreds.getIntrinsicWidth(), y + yearHundreds.getIntrinsicHeight());
		yearHundreds.draw(canvas);

		x += yearHundreds.getIntrinsicWidth();

		yearTens.setBounds(x, y, x + yearTens.getIntrinsicWidth(), y + yearTens.getIntrinsicHeight());
		yearTens.draw(canvas);

		x += yearTens.getIntrinsicWidth();

		yearOnes.setBounds(x, y, x + yearOnes.getIntrinsicWidth(), y + yearOnes.getIntrinsicHeight());
		yearOnes.draw(canvas);

		x += yearOnes.getIntrinsicWidth();

		if (dateSeparator != null) {
			dateSeparator.setBounds(x, y, x + dateSeparator.getIntrinsicWidth(), y + dateSeparator.getIntrinsicHeight());
			dateSeparator.draw(canvas);
			x += dateSeparator.getIntrinsicWidth();
		}

		monthTens.setBounds(x, y, x + monthTens.getIntrinsicWidth(), y + monthTens.getIntrinsicHeight());
		monthTens.draw(canvas);

		x += monthTens.getIntrinsicWidth();

		monthOnes.setBounds(x, y, x + monthOnes.getIntrinsicWidth(), y + monthOnes.getIntrinsicHeight());
		monthOnes.draw(canvas);

		x += monthOnes.getIntrinsicWidth();

		if (dateSeparator != null) {
			dateSeparator.setBounds(x, y, x + dateSeparator.getIntrinsicWidth(), y + dateSeparator.getIntrinsicHeight());
			dateSeparator.draw(canvas);
			x += dateSeparator.getIntrinsicWidth();
		}

		dayTens.setBounds(x, y, x + dayTens.getIntrinsicWidth(), y + dayTens.getIntrinsicHeight());
		dayTens.draw(canvas);

		x += dayTens.getIntrinsicWidth();

		dayOnes.setBounds(x, y, x + dayOnes.getIntrinsicWidth(), y + dayOnes.getIntrinsicHeight());
		dayOnes.draw(canvas);
	}

	private void registerUpdateReceiver() {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
			getContext().registerReceiver(updateReceiver, filter);
			receiverRegistered = true;
		}
	}

	private void unregisterUpdateReceiver() {
		if (receiverRegistered) {
			getContext().unregisterReceiver(updateReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Clears the last-loaded markers so the next updateTime reloads weekday, date and hourly
	 * background. Dropping colorFilter leaves images loaded while the new theme is read untinted
	 * until applyThemeDrawables sets the new tint.
	 */
	private void resetCache() {
		lastYear = -1;
		lastMonth = -1;
		lastDay = -1;
		lastWeekday = -1;
		colorFilter = null;
		lastHour = -1;
	}

	@Override
	public boolean onApplyThemeResource(Context context, int widgetId) {
		if (widgetId == -1) {
			return false;
		}

		resetCache();

		Drawable [] digits = new Drawable[10];

		this.widgetId = widgetId;

		String contextPackageName = context.getPackageName();
		String themePackageName = LauncherHomeWidgetConfigureActivity.getThemePackageName(context, widgetId);
		this.themePackageName = themePackageName;

		String themeStyleName = LauncherHomeWidgetConfigureActivity.getThemeStyleName(context, widgetId);
		this.themeStyleName = themeStyleName;

		int flag = LauncherHomeWidgetConfigureActivity.getThemeFlag(context, widgetId);
		// A flag with none of the three bits means show everything; 0 gives all three rows, while
		// 4 shows only the date row.
		displayFlags = (flag & (SHOW_HOUR_MINUTE | SHOW_DAY_OF_WEEK | SHOW_DATE)) == 0 ? (SHOW_HOUR_MINUTE | SHOW_DAY_OF_WEEK | SHOW_DATE) : flag;

		// No theme package, or this app's own, selects the built-in theme, with style type1 by
		// default.
		if (themePackageName == null || themePackageName.equals(contextPackageName)) {
			themePackageName = contextPackageName;
			this.themePackageName = themePackageName;

			if (themeStyleName == null) {
				themeStyleName = "type1";
				this.themeStyleName = "type1";
			}
		}

		// For the built-in theme with flag 0, the style picks the rows: type1 all, type2 time and
		// date, type3 time and weekday, type4 time only; other names keep all three.
		if (contextPackageName.equals(themePackageName) && flag == 0) {
			if ("type1".equals(themeStyleName)) {
				displayFlags = SHOW_HOUR_MINUTE | SHOW_DAY_OF_WEEK | SHOW_DATE;
			} else if ("type2".equals(themeStyleName)) {
				displayFlags = SHOW_HOUR_MINUTE | SHOW_DATE;
			} else if ("type3".equals(themeStyleName)) {
				displayFlags = SHOW_HOUR_MINUTE | SHOW_DAY_OF_WEEK;
			} else if ("type4".equals(themeStyleName)) {
				displayFlags = SHOW_HOUR_MINUTE;
			}
		}

		int color = LauncherHomeWidgetConfigureActivity.getThemeColor(context, widgetId);

		Context otherContext = null;
		if (themePackageName != null) {
			otherContext = LauncherHomeWidgetConfigureActivity.getThemeContext(context, themePackageName);
			themeContext = otherContext;
		}

		// When the theme package cannot be opened, the built-in theme is used in style theme2.
		if (otherContext == null) {
			otherContext = getContext();
			themeContext = otherContext;
			themePackageName = contextPackageName;
			this.themePackageName = themePackageName;
			themeStyleName = "theme2";
			this.themeStyleName = themeStyleName;
		}

		if (otherContext != null) {
			Drawable background = LauncherHomeWidgetConfigureActivity.getThemeDrawable(otherContext, themePackageName, themeStyleName, "digitalclock", "bg", true);

			dynamicBackground = false;

			// Without a fixed bg the theme may have hourly images; when the current hour's image
			// exists, the background follows the hour from then on.
			if (background == null) {
				background = loadBackground(otherContext, themePackageName, calendar.get(Calendar.HOUR));

				if (background != null) {
					dynamicBackground = true;
				}
			}

			for (int i = 0; i < digits.length; i++) {
				digits[i] = LauncherHomeWidgetConfigureActivity.getThemeDrawable(otherContext, themePackageName, themeStyleName, "digitalclock", "time_" + i, true);

				if (digits[i] == null) {
					return false;
				}
			}

			Drawable colon = LauncherHomeWidgetConfigureActivity.getThemeDrawable(otherContext, themePackageName, themeStyleName, "digitalclock", "time_sep", true);

			if (colon == null) {
				return false;
			}

			// Example: 40x60 digits and a 20-wide colon give minWidth 180 and minHeight 60 plus
			// twice topMargin; weekday and date rows each add their height and one spacing.
			minWidth = digits[0].getIntrinsicWidth() * 4 + colon.getIntrinsicWidth();
			minHeight = topMargin * 2 + digits[0].getIntrinsicHeight();

			if ((displayFlags & SHOW_DAY_OF_WEEK) != 0) {
				// day_mon and date_0 are loaded only to measure row heights; loadDrawable works
				// here because themeContext, package and style are already set.
				Drawable sample = loadDrawable("day_mon");

				if (sample != null) {
					minHeight += spacing + sample.getIntrinsicHeight();
				}
			}

			Drawable dateSeparator = null;

			if ((displayFlags & SHOW_DATE) != 0) {
				Drawable sample = loadDrawable("date_0");

				if (sample != null) {
					minHeight += spacing + sample.getIntrinsicHeight();
				}

				dateSeparator = loadDrawable("date_dot");
			}

			applyThemeDrawables(background, digits, colon, dateSeparator, color);
			// Shows the new theme's digits, weekday and date at once and measures its background
			// again, not only at the next tick.
			updateTime(calendar);
			// A new measure is needed because the background size may have changed.
			requestLayout();

			return true;
		}

		return false;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK constants to the suffix of the day_ image names.
	 */
	private String getWeekdayName(int weekday) {
		String name = null;

		switch (weekday) {
		case Calendar.SUNDAY: name = "sun"; break;
		case Calendar.MONDAY: name = "mon"; break;
		case Calendar.TUESDAY: name = "tue"; break;
		case Calendar.WEDNESDAY: name = "wed"; break;
		case Calendar.THURSDAY: name = "thu"; break;
		case Calendar.FRIDAY: name = "fri"; break;
		case Calendar.SATURDAY: name = "sat"; break;
		}

		return name;
	}

	/**
	 * Gives each image loaded after the theme is applied the same tint applyThemeDrawables used.
	 */
	private Drawable loadDrawable(String id) {
		Drawable drawable = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackageName, themeStyleName, "digitalclock", id, true);

		if (drawable != null) {
			drawable.setColorFilter(colorFilter);
		}

		return drawable;
	}

	/**
	 * Hour 0 and 12 both load bg_12, hour 9 loads bg_09; Locale.US keeps the digits ASCII.
	 */
	private Drawable loadBackground(Context context, String themePackageName, int hour) {
		hour = hour == 0 ? 12 : hour;
		String number = String.format(Locale.US, "%02d", hour); 
		return LauncherHomeWidgetConfigureActivity.getThemeDrawable(context, themePackageName, themeStyleName, "digitalclock", "bg_" + number, true);
	}
}
