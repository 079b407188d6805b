/*
 * Draws one date from images: a two-digit month at the top, a two-digit day in the middle and a
 * weekday image at the bottom, each in its own rectangle. onLayout splits the inner area into
 * these three stacked rectangles using the weight getters, whose values depend on featureTitle.
 * onDraw fits each image group into its rectangle, shrinking it but never enlarging it. The date
 * starts as the current time and changes through setDate(long), and the day digits take the
 * holiday color on Sundays or when the date's yyyymmdd key is in the holidays map. Callers supply
 * images, colors and holidays, and any part whose image array is null is not drawn.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.cysanix.launcher.util.ResourceManager;

import java.util.Calendar;

public class CalendarDayView extends View {
    /**
     * Month and day arrays are indexed by digit 0 to 9; weekday images are indexed by day of week
     * with Sunday at index 0.
     */
    private Drawable[] monthImages;
    private Drawable[] dayImages;
    private Drawable[] weekdayImages;

    private Calendar calendar;
    private SparseArray<String> holidays;
    /**
     * The date as a yyyymmdd integer, the key looked up in holidays.
     */
    private int dateKey;
    private int dayOfWeek;
    private int month;
    private int dayOfMonth;

    private ColorFilter weekdayFilter;
    private ColorFilter monthFilter;
    private ColorFilter dayFilter;
    private ColorFilter holidayFilter;

    private Rect monthRect = new Rect();
    private Rect dayRect = new Rect();
    private Rect weekdayRect = new Rect();

    /**
     * Switches the layout weights to a second set; see the getters at the end.
     */
    private boolean featureTitle;

    public CalendarDayView(Context context) {
        this(context, null);
    }

    public CalendarDayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDate();
    }

    private void initDate() {
        // Creates the calendar, set to now, on first use; setDate(long) needs it to exist.
        if (calendar == null)
            calendar = Calendar.getInstance();
        setDate(calendar);
    }

    private void setDate(Calendar calendar) {
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DATE);

        this.month = month;
        this.dayOfMonth = day;

        // Month index 2 and day 5 append "0305" to the year.
        dateKey = Integer
                .valueOf(String.format("%d%02d%02d", year, month + 1, day));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Named paddingH and paddingV, these hold the inner width and height left after padding.
        final int paddingH = getWidth() - getPaddingLeft() - getPaddingRight();
        final int paddingV = getHeight() - getPaddingTop() - getPaddingBottom();

        int horizMargin, vertMargin;
        
        // Worked example with featureTitle off, a 200 by 200 inner area and no padding: the
        // margins are 24 and 26 and the width 152. The month band is 32 tall starting at 26,
        // followed by a gap of 12, the day band of 68 and the weekday band of 38, which leaves 24
        // below.
        horizMargin = (int) (paddingH * getWeightPaddingH());
        vertMargin = (int) (paddingV * getWeightPaddingV());
        int dateX = horizMargin + getPaddingLeft();
        int dateY = vertMargin + getPaddingTop();
        int dateWidth = paddingH - horizMargin*2;
        monthRect.set(dateX, dateY, dateX + dateWidth, dateY + (int)(paddingV*getWeightTop()));

        dateY = monthRect.bottom + (int)(paddingV*getWeightGapTC());
        dayRect.set(dateX, dateY, dateX + dateWidth, dateY + (int)(paddingV*getWeightCenter()));

        dateY = dayRect.bottom;
        weekdayRect.set(dateX, dateY, dateX + dateWidth, dateY + (int)(paddingV*getWeightBottom()));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Rect bounds = this.monthRect;

        // 월
        if (monthImages != null) {

            // Always two digit images: month index 2 draws 0 and 3, and month index 10 draws 1 and
            // 1.
            final Drawable monthTens = monthImages[(month + 1) / 10];
            final Drawable monthOnes = monthImages[(month + 1) % 10];

            monthTens.setColorFilter(monthFilter);
            monthOnes.setColorFilter(monthFilter);

            // The width assumes both digits are as wide as the tens image.
            int monthWidth = monthTens.getIntrinsicWidth() * 2;
            int monthHeight = monthTens.getIntrinsicHeight();

            int monthX = bounds.left;
            int monthY = bounds.top + (bounds.height() - monthHeight) / 2;

            // The scale fits the pair into the band; a value of 1 or more leaves the images at
            // their natural size.
            final float monthScale = Math.min((float) bounds.width()
                    / monthWidth, (float) bounds.height() / monthHeight);
            int restoreCount = 0;
            if (monthScale < 1) {
                restoreCount = canvas.save();
                // The pivot sits at the pair's horizontal centre, since the month is left-aligned,
                // and at the band's vertical centre.
                canvas.scale(monthScale, monthScale, bounds.left + monthWidth
                        / 2, bounds.top + bounds.height() / 2);
            }

            monthTens.setBounds(monthX, monthY, monthX
                    + monthTens.getIntrinsicWidth(), monthY
                    + monthTens.getIntrinsicHeight());
            monthTens.draw(canvas);

            monthX += monthTens.getIntrinsicWidth();

            monthOnes.setBounds(monthX, monthY, monthX
                    + monthOnes.getIntrinsicWidth(), monthY
                    + monthOnes.getIntrinsicHeight());
            monthOnes.draw(canvas);

            // canvas.save() returns at least 1, so a positive count means a save was made and must
            // be undone before the next part is drawn.
            if (restoreCount > 0)
                canvas.restoreToCount(restoreCount);
        }

        // 일
        if (dayImages != null) {
            bounds = this.dayRect;

            // Day 7 draws 0 and 7; days up to 31 need digit images 0 to 3 for the tens.
            final Drawable dayTens = dayImages[dayOfMonth / 10];
            final Drawable dayOnes = dayImages[dayOfMonth % 10];

            // The holiday color is used only when one was set; otherwise holidays keep the normal
            // day color.
            final ColorFilter filter = (isHoliday() && holidayFilter != null) ? holidayFilter
                    : dayFilter;
            dayTens.setColorFilter(filter);
            dayOnes.setColorFilter(filter);

            int dayWidth = dayTens.getIntrinsicWidth() * 2;
            int dayHeight = dayTens.getIntrinsicHeight();

            // Centred horizontally in its band, unlike the month.
            int dayX = bounds.left + (bounds.width() - dayWidth) / 2;
            int dayY = bounds.top + (bounds.height() - dayHeight) / 2;

            final float dayScale = Math.min((float) bounds.width() / dayWidth,
                    (float) bounds.height() / dayHeight);
            int restoreCount = 0;
            if (dayScale < 1) {
                restoreCount = canvas.save();
                canvas.scale(dayScale, dayScale,
                        bounds.left + bounds.width() / 2, bounds.top
                                + bounds.height() / 2);
            }

            dayTens.setBounds(dayX, dayY, dayX + dayTens.getIntrinsicWidth(),
                    dayY + dayTens.getIntrinsicHeight());
            dayTens.draw(canvas);

            dayX += dayTens.getIntrinsicWidth();

            dayOnes.setBounds(dayX, dayY, dayX + dayOnes.getIntrinsicWidth(),
                    dayY + dayOnes.getIntrinsicHeight());
            dayOnes.draw(canvas);

            if (restoreCount > 0)
                canvas.restoreToCount(restoreCount);
        }

        // 요일
        if (weekdayImages != null) {
            bounds = this.weekdayRect;

            // DAY_OF_WEEK is 1 for Sunday, so Sunday uses index 0.
            final Drawable weekdayDrawable = weekdayImages[dayOfWeek - 1];
            weekdayDrawable.setColorFilter(weekdayFilter);

            int weekdayX = bounds.left
                    + (bounds.width() - weekdayDrawable.getIntrinsicWidth())
                    / 2;
            int weekdayY = bounds.top
                    + (bounds.height() - weekdayDrawable.getIntrinsicHeight())
                    / 2;

            final float weekdayScale = Math.min((float) bounds.width()
                    / weekdayDrawable.getIntrinsicWidth(), (float) bounds
                    .height() / weekdayDrawable.getIntrinsicHeight());

            int restoreCount = 0;
            if (weekdayScale < 1) {
                restoreCount = canvas.save();
                canvas.scale(weekdayScale, weekdayScale,
                        bounds.left + bounds.width() / 2, bounds.top
                                + bounds.height() / 2);
            }

            weekdayDrawable.setBounds(weekdayX, weekdayY, weekdayX
                    + weekdayDrawable.getIntrinsicWidth(), weekdayY
                    + weekdayDrawable.getIntrinsicHeight());
            weekdayDrawable.draw(canvas);

            if (restoreCount > 0)
                canvas.restoreToCount(restoreCount);
        }
    }

    /**
     * Only redraws: the rectangles don't depend on the date, so no new layout is needed.
     */
    public void setDate(long timemillis) {
        calendar.setTimeInMillis(timemillis);
        setDate(calendar);
        invalidate();
    }

    /**
     * Does not redraw by itself; the new map is used on the next draw.
     */
    public void setHolidays(SparseArray<String> holidays) {
        this.holidays = holidays;
    }

    public void setImages(Drawable background, Drawable[] monthImages,
                          Drawable[] weekdayImages, Drawable[] dayImages) {
        setBackgroundDrawable(background);

        this.monthImages = monthImages;
        this.weekdayImages = weekdayImages;
        this.dayImages = dayImages;
    }

    public boolean isHoliday() {
        // Sunday counts as a holiday even with no holidays map.
        return (dayOfWeek == Calendar.SUNDAY)
                || ((holidays != null) && (holidays.get(dateKey) != null));
    }

    public int getDay() {
        return dayOfMonth;
    }

    public void setColors(int monthColor, int dayColor, int holidayColor, int weekdayColor) {
        // A color of 0 means no filter, so the image keeps its own colors.
        this.monthFilter = monthColor != 0 ? ResourceManager.getColorFilter(monthColor) : null;
        this.dayFilter = dayColor != 0 ? ResourceManager.getColorFilter(dayColor) : null;
        this.holidayFilter = holidayColor != 0 ? ResourceManager.getColorFilter(holidayColor) : null;
        this.weekdayFilter = weekdayColor != 0 ? ResourceManager.getColorFilter(weekdayColor) : null;
    }

    public void setFeatureTitle(boolean b) {
        this.featureTitle = b;
        // Requests a new layout because the weights below feed the rectangles computed in
        // onLayout.
        requestLayout();
    }

    public float getWeightPaddingH() {
        // Both cases give the same horizontal margin.
        return (featureTitle ? 0.12f : 0.12f);
    }

    public float getWeightPaddingV() {
        return (featureTitle ? 0.05f : 0.13f);
    }

    public float getWeightTop() {
        return (featureTitle ? 0.2f : 0.16f);
    }

    public float getWeightCenter() {
        return (featureTitle ? 0.41f : 0.34f);
    }

    public float getWeightGapTC() {
        return (featureTitle ? 0.05f : 0.06f);
    }

    public float getWeightBottom() {
        return (featureTitle ? 0.24f : 0.19f);
    }

}
