/*
 * Shows one calendar child view, either a single-day view or a month grid, and opens
 * CalendarActivity when it is tapped. The widget's saved preferences and theme resources decide
 * the images, colors, holidays and title flag pushed into that child. While attached, a shared
 * TimeTicker calls updateDate to keep "today" current, and an update broadcast for this widget's
 * id reapplies the theme. setStyle rebuilds the child and drops any images applied before, so call
 * it before onApplyThemeResource.
 */
package com.cysanix.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;

import java.util.Calendar;

public class CalendarWidget extends FrameLayout implements ThemeListener {

	/**
	 * Chooses which child initView builds: true for CalendarDayView, false for CalendarMonthView.
	 */
	private boolean dayMode;
	/**
	 * Last time seen by updateDate; its month is compared with the new time to decide whether the
	 * month grid must be rebuilt.
	 */
	private Calendar calendar;

	/**
	 * Stays 0 until onApplyThemeResource stores an id; the receiver and the click intent both use
	 * it to identify this widget.
	 */
	private int homeWidgetId;
	/**
	 * Resolved by onApplyThemeResource and read by both getThemeDrawable helpers, so they only
	 * work after it has run.
	 */
	private String themePackage;
	private String themeStyle;

	/**
	 * After initView, exactly one of dayView and monthView is non-null, matching dayMode.
	 */
	private CalendarDayView dayView;
	private CalendarMonthView monthView;
	private boolean receiverRegistered;
	private Handler handler = null;

	/**
	 * Reloads the theme only when the broadcast's homeWidgetId matches this widget; a missing
	 * extra reads as -1 and is ignored unless the id is also -1.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			if ("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE".equals(i.getAction())) {
				int id = i.getIntExtra("homeWidgetId", -1);
				if (id == homeWidgetId) {
					onApplyThemeResource(getContext(), homeWidgetId);
				}
			}
		}
	};
	
	/**
	 * Ignores the Calendar it is passed; updateDate reads the system clock itself.
	 */
	private TimeTicker.TimeListener timeListener = new TimeTicker.TimeListener() {
		@Override
		public void onTimeChanged(Calendar calendar) {
			updateDate();
		}
	};

	public CalendarWidget(Context context) {
		this(context, null);
	}

	public CalendarWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Removes any previous child and creates a fresh one, so images, colors and holidays applied
	 * to the old child are lost.
	 */
	private void initView() {
		calendar = TimeTicker.getInstance().getTime();
		
		removeAllViews();
		dayView = null;
		monthView = null;

		View child;

		if (dayMode) {
			dayView = new CalendarDayView(getContext());
			child = dayView;
		} else {
			monthView = new CalendarMonthView(getContext());
			child = monthView;
		}

		addView(child);

		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), CalendarActivity.class);
				i.putExtra("homeWidgetId", homeWidgetId);
				// Passes a different type code for day mode and month mode, along with the widget
				// id.
				i.putExtra("homeWidgetType", dayMode ? 53 : 54);
				getContext().startActivity(i);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setStyle(boolean dayMode) {
		this.dayMode = dayMode;
		initView();
	}

	/**
	 * The today marker and day view are updated on every tick, but the month grid is rebuilt only
	 * when the month changes. Example: last tick on Jan 31 gives oldMonth 0; after midnight MONTH
	 * reads 1, so setup(year, 1) runs.
	 */
	private void updateDate() {
		int oldMonth = calendar.get(Calendar.MONTH);
		calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTimeInMillis(System.currentTimeMillis());
		if (monthView != null) {
		    monthView.setToday(System.currentTimeMillis());
			if (oldMonth != calendar.get(Calendar.MONTH)) {
				monthView.setup(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
			}
		}
		if (dayView != null) {
			dayView.setDate(System.currentTimeMillis());
		}
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Only on a matching device model below KitKat is the widget given a hardware layer while
		// attached; onDetachedFromWindow undoes it under the same test.
		if(Build.MODEL.contains("SHV-E300") && Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		}
		
		registerUpdateReceiver();
		TimeTicker.getInstance().addTimeChangeListener(timeListener);
		
		// Refreshes right away so the display does not wait for the first tick after being
		// attached.
		updateDate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if(Build.MODEL.contains("SHV-E300") && Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
			setLayerType(LAYER_TYPE_NONE, null);
		}
		
		unregisterUpdateReceiver();
		TimeTicker.getInstance().removeTimeChangeListener(timeListener);
	}

	/**
	 * The flag keeps the receiver from being registered twice. The Handler is created on the
	 * thread that attaches the view, so onReceive runs on that thread.
	 */
	private void registerUpdateReceiver(){
		if(!receiverRegistered){
			handler = new Handler();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
			getContext().registerReceiver(updateReceiver, filter, null, handler);
			receiverRegistered = true;
		}
	}

	private void unregisterUpdateReceiver(){
		if(receiverRegistered){
			getContext().unregisterReceiver(updateReceiver);
			receiverRegistered = false;
		}
	}
	/**
	 * Bit in the saved "fl" preference that turns the feature title on.
	 */
	public static final int FLAG_FEATURE_TITLE = 0x0001;

	@Override
	public boolean onApplyThemeResource(Context launcher, final int id) {
		homeWidgetId = id;
		if (id != -1) {
			final SharedPreferences prefs = CalendarConfigureActivity
					.getSharedPreferences(launcher, id);

			themePackage = prefs.getString("tp", null);
			themeStyle = prefs.getString("st", null);
			int flags = prefs.getInt("fl", 0);

			// A missing theme package or this app's own package both resolve to this app, with
			// style "type1" when none is saved.
			if (themePackage == null || themePackage.equals(launcher.getPackageName())) {
				themePackage = launcher.getPackageName();
				if (themeStyle == null) {
					themeStyle = "type1";
				}
			}

			// if cannot load theme resources, use the default.
			Context ctx = null;
			if (themePackage != null) {
				ctx = LauncherHomeWidgetConfigureActivity.getThemeContext(launcher, themePackage);
			}
			// If no theme context can be obtained, this falls back to this app's "theme2" style
			// loaded through the widget's own context.
			if (ctx == null) {
				themeStyle = "theme2";
				themePackage = launcher.getPackageName();
				ctx = getContext();
			}
			
			// Holiday set index from the "hy" preference, defaulting to 1; the morning list is
			// passed to the view only when it has entries.
			int nHoliday = prefs.getInt("hy", 1);
			SparseArray<String> holidayMording = new SparseArray<String>();
			SparseArray<String> holidayAfternoon = new SparseArray<String>();
			HolidayLoader.getHolidays(launcher, nHoliday, holidayMording, holidayAfternoon);

			if( holidayMording.size() > 0 ) {
				if( dayMode ) {
					dayView.setHolidays(holidayMording);
				} else {
					monthView.setHolidays(holidayMording);
				}
			}
			
			if (ctx != null) {
			    if (dayMode) {
			        // Day mode needs ten month images, seven weekday images and ten digit images.
			        // If any single image is missing, its array is set to null and the method
			        // returns false before the view is touched.
			        Drawable[] month = new Drawable[10];
	                Drawable[] day = new Drawable[7];
	                Drawable[] date = new Drawable[10];
	                Drawable background = getThemeDrawable(ctx, "calendarday", "calendar", "bg");
	                
	                for (int i = 0; i < month.length; i++) {
	                    month[i] = getThemeDrawable(ctx, "calendarday", "calendar", "month_" + i);
	                    if (month[i] == null) {
	                        month = null;
	                        break;
	                    }
	                }
	                
	                // Weekday images are stored from Sunday at index 0 through Saturday at index
	                // 6, named through getDayOfWeekToString.
	                for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
	                    day[i - Calendar.SUNDAY] = getThemeDrawable(ctx, "calendarday", "calendar", "day_" + getDayOfWeekToString(i));
	                    if (day[i - Calendar.SUNDAY] == null) {
	                        day = null;
	                        break;
	                    }
	                }
	                
	                for (int i = 0; i < date.length; i++) {
	                    date[i] = getThemeDrawable(ctx, "calendarday", "calendar", "day_" + i);
	                    if (date[i] == null) {
	                        date = null;
	                        break;
	                    }
	                }

	                if (month == null || day == null || date == null) {
	                    return false;
	                }

	                dayView.setImages(background, month, day, date);
	                int[] colors = LauncherHomeWidgetConfigureActivity.getThemeResIntArray(ctx, themePackage, themeStyle, "calendarday", "colors");
	                // With fewer than four theme colors, all four day colors are 0.
	                if (colors == null || colors.length < 4) {
	                    dayView.setColors(0, 0, 0, 0);
	                } else {
	                    dayView.setColors(colors[0], colors[1], colors[2], colors[3]);
	                }
	                dayView.setFeatureTitle((flags & FLAG_FEATURE_TITLE) != 0);
	                // This app's own "type4" style always shows the title, whatever the flag says.
	                if (launcher.getPackageName().equals(themePackage) && "type4".equals(themeStyle) ) {
	                	dayView.setFeatureTitle(true);
	                }
	                dayView.invalidate();

			    } else {
	                Drawable[] month = new Drawable[10];
	                Drawable[] year = new Drawable[10];
	                Drawable[] day = new Drawable[7];
	                // Month mode requires the month and weekday images. The year array may end up
	                // null and is still passed on, and the today backgrounds are optional.
	                Drawable background = getThemeDrawable(ctx, "calendar", "bg");

	                for (int i = 0; i < month.length; i++) {
	                    month[i] = getThemeDrawable(ctx, "calendar", "month_" + i);
	                    if (month[i] == null) {
	                        month = null;
	                        break;
	                    }
	                }

	                for (int i = 0; i < year.length; i++) {
	                    year[i] = getThemeDrawable(ctx, "calendar", "year_" + i);
	                    if (year[i] == null) {
	                        year = null;
	                        break;
	                    }
	                }

	                for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
	                    day[i - Calendar.SUNDAY] = getThemeDrawable(ctx, "calendar", "day_" + getDayOfWeekToString(i));
	                    if (day[i - Calendar.SUNDAY] == null) {
	                        day = null;
	                        break;
	                    }
	                }

	                if (month == null || day == null) {
	                    return false;
	                }

	                Drawable todayBg = getThemeDrawable(ctx, "calendar", "today_bg");
	                Drawable todayHolidayBg = getThemeDrawable(ctx, "calendar", "today_bg_holiday");
	                monthView.setImages(background, month, year, day, todayBg, todayHolidayBg, null);
	                int[] colors = LauncherHomeWidgetConfigureActivity.getThemeResIntArray(ctx, themePackage, themeStyle, "calendar", "colors");
	                // With fewer than eight theme colors, the defaults are white except the fifth,
	                // which is light gray.
	                if (colors == null || colors.length < 8) {
	                    monthView.setColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.LTGRAY, Color.WHITE, Color.WHITE, Color.WHITE);
	                } else {
	                    monthView.setColors(colors[0], colors[1], colors[2], colors[3], colors[4], colors[5], colors[6], colors[7]);
	                }
	                monthView.setFeatureTitle((flags & FLAG_FEATURE_TITLE) != 0);
	                if (launcher.getPackageName().equals(themePackage) && "type4".equals(themeStyle) ) {
	                	monthView.setFeatureTitle(true);
	                }
	                // Caps the day text at 1.2 times the Sunday image height; a 40 px image gives
	                // 48.
	                monthView.setMaxDayTextSize((int)(day[0].getIntrinsicHeight()*1.2f));
	                monthView.invalidate();
			    }

				return true;
			}
		}
		return false;
	}

	/**
	 * Three-tag lookup used by day mode, resolved with the current themePackage and themeStyle.
	 */
	private Drawable getThemeDrawable(Context ctx, String tag, String tag2, String name) {
		return LauncherHomeWidgetConfigureActivity.getThemeDrawable(ctx, themePackage, themeStyle, tag, tag2, name, true);
	}

	private Drawable getThemeDrawable(Context ctx, String tag, String name) {
		return LauncherHomeWidgetConfigureActivity.getThemeDrawable(ctx, themePackage, themeStyle, tag, name, true);
	}

	/**
	 * Maps Calendar.SUNDAY to SATURDAY onto the short names used in image names; any other value
	 * returns null.
	 */
	public static String getDayOfWeekToString(int dayOfWeek) {
		String day = null;
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			day = "sun";
			break;
		case Calendar.MONDAY:
			day = "mon";
			break;
		case Calendar.TUESDAY:
			day = "tue";
			break;
		case Calendar.WEDNESDAY:
			day = "wed";
			break;
		case Calendar.THURSDAY:
			day = "thu";
			break;
		case Calendar.FRIDAY:
			day = "fri";
			break;
		case Calendar.SATURDAY:
			day = "sat";
			break;
		}

		return day;
	}

}
