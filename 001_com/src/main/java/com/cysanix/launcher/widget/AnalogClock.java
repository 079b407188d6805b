/*
 * Draws a themed analog clock face as a view, with a background, an hour hand, a minute hand and a
 * foreground layered around the view's center. Time comes from the shared TimeTicker, both through
 * a listener added while attached and through a broadcast receiver. Both paths go through
 * updateTime, which stores the hand positions, marks the bounds for recomputation and invalidates.
 * onApplyThemeResource resolves a theme package, style and color for a widget id, loads the
 * drawables and hands them to applyDrawables, which tints them and records the size onMeasure asks
 * for. A background may instead be a per-hour image, which updateTime swaps when the hour changes.
 */
package com.cysanix.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.util.ResourceManager;

import java.util.Calendar;
import java.util.Locale;

public class AnalogClock extends View implements ThemeListener {
    /**
     * Widget id this clock was last themed for; the receiver compares broadcasts against it. It
     * stays 0 until onApplyThemeResource gets an id other than -1.
     */
    private int widgetId;

    private Drawable backgroundDrawable;
    private Drawable hourHand;
    private Drawable minuteHand;
    private Drawable foregroundDrawable;

    /**
     * Intrinsic size of the background, else of the foreground, else 0; onMeasure treats 0 as
     * taking the size the parent offers.
     */
    private int drawableWidth;
    private int drawableHeight;

    /**
     * Set by onSizeChanged and updateTime and cleared by onDraw, so drawable bounds are recomputed
     * only on the draw that follows one of these.
     */
    private boolean boundsChanged;

    private boolean registered;

    private Calendar currentTime;

    /**
     * Hour position out of 12 including the minute fraction, e.g. 3.5 at 3:30; onDraw turns it
     * into degrees.
     */
    private float hourAngle;
    private float minutes;

    /**
     * True when the theme has no plain bg drawable but does have per-hour bg_HH drawables, so
     * updateTime swaps the background as hours pass.
     */
    private boolean hourlyBackground;
    private String themePackage;
    private String themeStyle;
    /**
     * Filter chosen at theme time, kept so a reloaded hourly background gets the same tint as the
     * other layers.
     */
    private ColorFilter colorFilter;
    /**
     * Hour seen by the last updateTime; -1 forces the next update to reload the hourly background.
     */
    private int lastHour = -1;
    private Context themeContext;

    private TimeTicker.TimeListener timeListener = new TimeTicker.TimeListener() {
        @Override
        public void onTimeChanged(Calendar time) {
            updateTime(time);
        }
    };

    /**
     * BroadcastReceiver to handle home widget updates; also refreshes the displayed time
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only a broadcast whose homeWidgetId matches this clock reloads its theme; a missing
            // extra gives -1, which never matches because -1 is never stored as the id.
            if ("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE".equals(action)) {
                int widgetId = intent.getIntExtra("homeWidgetId", -1);
                if (widgetId == AnalogClock.this.widgetId)
                {
                    onApplyThemeResource(getContext(), AnalogClock.this.widgetId);
                }
            }

            // Every received broadcast also refreshes the hands, whatever id it carries.
            updateTime(TimeTicker.getInstance().getTime());
        }
    };

    public AnalogClock(Context context) {
        this(context, null);
    }

    public AnalogClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalogClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Seeds the time so onApplyThemeResource can read the current hour even before the view is
        // attached.
        currentTime = TimeTicker.getInstance().getTime();
    }

    /**
     * Replaces all four drawables at once; any of them may be null and is then skipped when
     * drawing. A color of 0 or -1 leaves every drawable without a filter; any other value becomes
     * one ResourceManager filter shared by all four.
     */
    private void applyDrawables(Drawable background, Drawable hourHand, Drawable minuteHand, Drawable foreground, int color) {
        backgroundDrawable = background;
        this.hourHand = hourHand;
        this.minuteHand = minuteHand;
        foregroundDrawable = foreground;

        ColorFilter colorFilter = null;

        if (color != 0 && color != -1) {
            colorFilter = ResourceManager.getColorFilter(color);
        }

        if (background != null) {
            background.setColorFilter(colorFilter);
        }
        if (foreground != null) {
            foreground.setColorFilter(colorFilter);
        }

        if (hourHand != null) {
            hourHand.setColorFilter(colorFilter);
        }

        if (minuteHand != null) {
            minuteHand.setColorFilter(colorFilter);
        }

        // The background size wins over the foreground's, matching the order onDraw uses to pick
        // the face size.
        if (background != null) {
            drawableWidth = background.getIntrinsicWidth();
            drawableHeight = background.getIntrinsicHeight();
        } else if (foreground != null) {
            drawableWidth = foreground.getIntrinsicWidth();
            drawableHeight = foreground.getIntrinsicHeight();
        } else {
            drawableWidth = 0;
            drawableHeight = 0;
        }

        this.colorFilter = colorFilter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is removed again in onDetachedFromWindow, so the shared ticker stops
        // calling into a detached view.
        TimeTicker.getInstance().addTimeChangeListener(timeListener);

        // get the current time
        updateTime(TimeTicker.getInstance().getTime());

        // The flag keeps the receiver from being registered twice and lets detach unregister only
        // what was registered.
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
            getContext().registerReceiver(timeReceiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (registered) {
            getContext().unregisterReceiver(timeReceiver);
            registered = false;
        }

        TimeTicker.getInstance().removeTimeChangeListener(timeListener);
    }

    /**
     * Asks for the face's intrinsic size, shrunk uniformly to fit a bounded parent. Example: a
     * 200x200 face offered 150 wide and 300 high gives scaleX 0.75 and scaleY 1, so 150x150 is
     * requested; UNSPECIFIED modes never shrink.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthPx = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightPx = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidthPx = drawableWidth;
        int desiredHeightPx = drawableHeight;

        // Without a face size, the offered size becomes the desired size, so the scale stays 1.
        if (desiredWidthPx == 0) {
            desiredWidthPx = widthPx;
        }
        if (desiredHeightPx == 0) {
            desiredHeightPx = heightPx;
        }

        float scaleX;
        if (widthMode == MeasureSpec.UNSPECIFIED || widthPx >= desiredWidthPx) {
            scaleX = 1.0f;
        } else {
            scaleX = (float) widthPx / (float) desiredWidthPx;
        }

        float scaleY;
        if (heightMode == MeasureSpec.UNSPECIFIED || heightPx >= desiredHeightPx) {
            scaleY = 1.0f;
        } else {
            scaleY = (float) heightPx / (float) desiredHeightPx;
        }

        float scale = Math.min(scaleX, scaleY);

        setMeasuredDimension(
                resolveSizeAndState((int) (desiredWidthPx * scale), widthMeasureSpec, 0),
                resolveSizeAndState((int) (desiredHeightPx * scale), heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsChanged = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean scaled = false;
        // Snapshot and clear the flag so bounds are set once per change rather than on every
        // frame.
        boolean changed = boundsChanged;

        if (changed) {
            boundsChanged = false;
        }

        int availableWidth = getRight() - getLeft();
        int availableHeight = getBottom() - getTop();

        int x = availableWidth / 2;
        int y = availableHeight / 2;

        Drawable background = backgroundDrawable;
        Drawable foreground = foregroundDrawable;

        int backgroundWidth;
        int backgroundHeight;

        if (background != null) {
            backgroundWidth = background.getIntrinsicWidth();
            backgroundHeight = background.getIntrinsicHeight();
        } else if (foreground != null) {
            backgroundWidth = foreground.getIntrinsicWidth();
            backgroundHeight = foreground.getIntrinsicHeight();
        } else {
            backgroundWidth = availableWidth;
            backgroundHeight = availableHeight;
        }

        // A face larger than the view is scaled about the center, e.g. a 200x150 face in a 100x100
        // view gives min(0.5, 0.667) = 0.5; this extra save is undone by the final restore.
        if (availableWidth < backgroundWidth || availableHeight < backgroundHeight) {
            scaled = true;
            float scale = Math.min((float) availableWidth / (float) backgroundWidth,
                    (float) availableHeight / (float) backgroundHeight);
            canvas.save();
            canvas.scale(scale, scale, x, y);
        }

        if (background != null) {
            if (changed) {
                background.setBounds(x - (backgroundWidth /2), y - (backgroundHeight /2), x + (backgroundWidth /2), y + (backgroundHeight /2));
            }

            background.draw(canvas);
        }

        if (hourHand != null) {
            canvas.save();
            // Degrees come from hourAngle: 3.5 hours gives 3.5 / 12 * 360 = 105 degrees about the
            // center.
            canvas.rotate(hourAngle / 12.0f * 360.0f, x, y);
            final Drawable hourHand = this.hourHand;
            if (changed) {
                final int w = hourHand.getIntrinsicWidth();
                final int h = hourHand.getIntrinsicHeight();
                hourHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
            }
            hourHand.draw(canvas);
            canvas.restore();
        }

        if (minuteHand != null) {
            canvas.save();
            // 30 minutes gives 30 / 60 * 360 = 180 degrees; minutes holds a whole number, so the
            // hand only moves on minute changes.
            canvas.rotate(minutes / 60.0f * 360.0f, x, y);

            final Drawable minuteHand = this.minuteHand;
            if (changed) {
                final int w = minuteHand.getIntrinsicWidth();
                final int h = minuteHand.getIntrinsicHeight();
                minuteHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
            }

            minuteHand.draw(canvas);
            canvas.restore();
        }

        if (foreground != null) {
            int foregroundWidth;
            int foregroundHeight;

            // With a background present, the foreground takes the background's size so both layers
            // line up.
            if (background != null) {
                foregroundWidth = background.getIntrinsicWidth();
                foregroundHeight = background.getIntrinsicHeight();
            } else {
                foregroundWidth = foreground.getIntrinsicWidth();
                foregroundHeight = foreground.getIntrinsicHeight();
            }

            if (changed) {
                foreground.setBounds(x - (foregroundWidth /2), y - (foregroundHeight /2), x + (foregroundWidth /2), y + (foregroundHeight /2));
            }

            foreground.draw(canvas);
        }

        if (scaled) {
            canvas.restore();
        }
    }

    /**
     * Shared update path for the ticker listener and the receiver. Calendar.HOUR runs 0 to 11, so
     * 15:30 gives hour 3, minutes 30 and hourAngle 3.5.
     */
    private void updateTime(Calendar time) {
        currentTime = time;

        int hour = currentTime.get(Calendar.HOUR);

        minutes = currentTime.get(Calendar.MINUTE);

        hourAngle = hour + ((float)minutes / 60);

        boundsChanged = true;

        // The hourly background is reloaded only when the hour differs from lastHour and a theme
        // context and package exist; the stored filter keeps its tint.
        if (hourlyBackground) {
            if (themeContext != null) {
                if (themePackage != null) {
                    if (lastHour != hour) {
                        backgroundDrawable = loadHourlyBackground(themeContext, themePackage, hour);
                        if (backgroundDrawable != null) {
                            backgroundDrawable.setColorFilter(colorFilter);
                        }
                    }
                }
            }
        }

        // Recorded even when nothing was reloaded, so the next call compares against this hour.
        lastHour = hour;

        invalidate();

        // The content description gives the time as text formatted by DateUtils, for
        // accessibility.
        updateDescription(currentTime);
    }

    private void updateDescription(Calendar time) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        String contentDescription = DateUtils.formatDateTime(getContext(), time.getTimeInMillis(), flags);
        setContentDescription(contentDescription);
    }

    /**
     * Resolves and loads the theme for a widget id. An id of -1 clears all drawables and returns
     * false; any other id returns true. Resetting lastHour forces the next updateTime to reload an
     * hourly background.
     */
    @Override
    public boolean onApplyThemeResource(Context context, int id) {
        Drawable background = null;
        Drawable hourHand = null;
        Drawable minuteHand = null;
        Drawable foreground = null;
        int color = 0;

        lastHour = -1;

        if (id != -1) {
            this.widgetId = id;
            themePackage = LauncherHomeWidgetConfigureActivity.getThemePackageName(context, id);
            themeStyle = LauncherHomeWidgetConfigureActivity.getThemeStyleName(context, id);

            // No stored package, or this app's own package, means the built-in theme, and its
            // style defaults to type1.
            if (themePackage == null || themePackage.equals(context.getPackageName())) {
                themePackage = context.getPackageName();
                if (themeStyle == null) {
                    themeStyle = "type1";
                }
            }

            color = LauncherHomeWidgetConfigureActivity.getThemeColor(context, id);

            Context themeContext = null;
            if (themePackage != null) {
                themeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(context, themePackage);
            }

            // When using themes, we fallback to launcher if the theme app is not installed.
            if (themeContext == null) {
                themeContext = getContext();
                themePackage = context.getPackageName();
                themeStyle = "theme2";
            }

            this.themeContext = themeContext;

            if (themeContext == null) {
                return false;
            }

            // A single bg drawable is tried first. Only when it is missing are per-hour
            // backgrounds tried for the current hour, and finding one turns hourlyBackground on.
            background = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackage, themeStyle, "analogclock", "bg", true);
            hourlyBackground = false;
            if (background == null) {
                background = loadHourlyBackground(themeContext, themePackage, currentTime.get(Calendar.HOUR));
                if (background == null) {
                    hourlyBackground = false;
                }else {
                    hourlyBackground = true;
                }
            }
            hourHand = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackage, themeStyle, "analogclock", "hour", true);
            minuteHand = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackage, themeStyle, "analogclock", "minute", true);
            foreground = LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackage, themeStyle, "analogclock", "fg", true);
        }

        applyDrawables(background, hourHand, minuteHand, foreground, color);

        return id != -1;
    }

    /**
     * Builds a two-digit bg_HH name with hour 0 mapped to 12, so hour 7 asks for bg_07 and hour 0
     * for bg_12. It reads the themeStyle field, so that field must be set first.
     */
    private Drawable loadHourlyBackground(Context themeContext, String themePackage, int hour) {
        String hourString = String.format(Locale.US, "%02d", hour == 0 ? 12 : hour);

        return LauncherHomeWidgetConfigureActivity.getThemeDrawable(themeContext, themePackage, themeStyle, "analogclock", "bg_" + hourString, true);
    }

}
