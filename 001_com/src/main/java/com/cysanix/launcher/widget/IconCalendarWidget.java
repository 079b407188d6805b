/*
 * Hosts an IconCalendarView inside a FrameLayout and keeps it current and themed. While attached
 * it listens to TimeTicker, pushing the current time into the view, and to a HOMEWIDGET_UPDATE
 * broadcast that reloads the theme when the broadcast carries this widget's id.
 * onApplyThemeResource binds the widget id, loads that widget's preferences and fetches the
 * background, weekday and digit drawables from the selected theme; clicks do nothing until it has
 * run. A click launches the app named in preferences, or the widget configuration activity when
 * none is stored or the launch fails. onMeasure shrinks the inner view so its background's
 * intrinsic size fits the frame.
 */
package com.cysanix.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.EventTracker;

import java.util.Calendar;

public class IconCalendarWidget extends FrameLayout implements ThemeListener {
	private IconCalendarView calendarView;
	/**
	 * Obtained from TimeTicker; refreshTime overwrites its time with the current clock.
	 */
	private Calendar calendar;
	private SharedPreferences prefs;

	private String themePackage;
	private String themeStyle;
	/**
	 * Starts at 0 and is only ever set by onApplyThemeResource to a value other than -1; update
	 * broadcasts are matched against it.
	 */
	private int homeWidgetId;
	/**
	 * Prevents registering twice or unregistering a receiver that was never registered, which
	 * would throw IllegalArgumentException.
	 */
	private boolean receiverRegistered;
	private Handler handler = null;
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE".equals(action)) {
				// A missing extra yields -1, which never equals homeWidgetId.
				int id = intent.getIntExtra("homeWidgetId", -1);
				if (id == homeWidgetId) {
					onApplyThemeResource(getContext(), homeWidgetId);
				}
			}
		}
	};

	public IconCalendarWidget(Context context) {
		this(context, null);
	}

	public IconCalendarWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconCalendarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	private void setupView() {
		calendar = TimeTicker.getInstance().getTime();
		calendarView = new IconCalendarView(getContext());
		// -1 is MATCH_PARENT in both directions.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
		lp.gravity = Gravity.CENTER;
		addView(calendarView, lp);

		calendarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.sendEvent(getContext(),"icon calwidget click");
				// Before onApplyThemeResource sets prefs, or when the activation setting is off,
				// clicks do nothing. The setting defaults to on.
				if (prefs != null && prefs.getBoolean("icon.widget.activation.setting", true)) {
					Intent intent = null;

					intent = new Intent(Intent.ACTION_MAIN);
					ComponentName cn = null;
					String[] appInfo = getPrefAppInfo();
					// A missing package or class name sends the click to the configuration
					// activity, passing this widget's id so it configures this instance.
					if (appInfo[0] == null || appInfo[1] == null) {
						cn = new ComponentName(getContext().getPackageName(),
								"com.cysanix.launcher.widget.IconWidgetConfigureActivity");
						intent.putExtra("homeWidgetId", homeWidgetId);
						intent.putExtra("homeWidgetType", 63);
						intent.putExtra("homeWidgetTab", 0);

					} else {
						cn = new ComponentName(appInfo[0], appInfo[1]);
					}
					// Required because the activity is started from the application context rather
					// than an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.setComponent(cn);
					try {
						getContext().getApplicationContext().startActivity(
								intent);
					} catch (Exception e) {
						Utilities.showToast(getContext(),
								R.string.home_icon_widgets_activity_not_found,
								Toast.LENGTH_SHORT).show();
						intent = new Intent(Intent.ACTION_MAIN);
						cn = new ComponentName(getContext().getPackageName(),
								"com.cysanix.launcher.widget.IconWidgetConfigureActivity");
						intent.putExtra("homeWidgetId", homeWidgetId);
						intent.putExtra("homeWidgetType", 63);
						intent.putExtra("homeWidgetTab", 0);

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.setComponent(cn);
						getContext().startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Needs prefs to be set; the click handler checks this before calling.
	 */
	private String[] getPrefAppInfo() {
		String[] components = new String[2];
		components[0] = prefs.getString("icon.widget.packagename",
				Gestures.DefaultValues.DEFAULT_ICON_WIDGET);
		components[1] = prefs.getString("icon.widget.classname",
				Gestures.DefaultValues.DEFAULT_ICON_WIDGET);
		return components;
	}

	
	/**
	 * The inner view is measured at its background's exact intrinsic size and then scaled by at
	 * most 1; a 200x200 background in a 150x180 frame gives s = min(1, 0.75, 0.9) = 0.75. Without
	 * a background the scale resets to 1.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float s = 1f;

		Drawable d = calendarView.getBackground();
		if (d != null) {
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			int iW = d.getIntrinsicWidth();
			int iH = d.getIntrinsicHeight();

			calendarView.measure(
					MeasureSpec.makeMeasureSpec(iW, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(iH, MeasureSpec.EXACTLY));

			float sX = (float) w / (float) iW;
			float sY = (float) h / (float) iH;
			s = Math.min(1f, Math.min(sX, sY));
		}

		calendarView.setScaleX(s);
		calendarView.setScaleY(s);
	}

	/**
	 * calendarView.setDate already invalidates the inner view; the invalidate here redraws the
	 * frame itself.
	 */
	private void refreshTime() {
		calendar.setTimeInMillis(System.currentTimeMillis());

		if (calendarView != null) {
			calendarView.setDate(System.currentTimeMillis());
		}
		invalidate();
	}

	private TimeTicker.TimeListener timeListener = new TimeTicker.TimeListener() {
		@Override
		public void onTimeChanged(Calendar cal) {
			refreshTime();
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerUpdateReceiver();
		TimeTicker.getInstance().addTimeChangeListener(timeListener);
		// Refreshes immediately so a date that changed while detached is shown without waiting for
		// the next tick.
		refreshTime();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterUpdateReceiver();
		TimeTicker.getInstance().removeTimeChangeListener(timeListener);
	}

	private void registerUpdateReceiver() {
		if (!receiverRegistered) {
			// A Handler built here is bound to the attaching thread's Looper, so onReceive runs on
			// that thread.
			handler = new Handler();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
			getContext().registerReceiver(updateReceiver, filter, null, handler);
			receiverRegistered = true;
		}
	}

	private void unregisterUpdateReceiver() {
		if (receiverRegistered) {
			getContext().unregisterReceiver(updateReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public boolean onApplyThemeResource(Context context, int homeWidgetId) {
		if (!(homeWidgetId == -1)) {
			this.homeWidgetId = homeWidgetId;
			prefs = LauncherHomeWidgetConfigureActivity.getSharedPreferences(
					getContext(), this.homeWidgetId);

			themePackage = LauncherHomeWidgetConfigureActivity
					.getThemePackageName(context, homeWidgetId);
			themeStyle = LauncherHomeWidgetConfigureActivity.getThemeStyleName(
					context, homeWidgetId);

			// Layout style for IconCalendarView, read from key "fl" with default 1.
			int style = prefs.getInt("fl", 1);

			boolean error = false;
			// No theme package, or this app's own package, means the built-in theme, with style
			// "theme1" when none is stored.
			if (themePackage == null
					|| themePackage.equals(context.getPackageName())) {
				themePackage = context.getPackageName();
				if (themeStyle == null)
					themeStyle = "theme1";
			}

			Context themeContext = null;
			if (themePackage != null) {
				themeContext = LauncherHomeWidgetConfigureActivity
						.getThemeContext(context, themePackage);
			}
			// If the theme package cannot supply a context, fall back to this app's resources and
			// the default style.
			if (themeContext == null) {
				themeContext = getContext();
				themePackage = context.getPackageName();
				themeStyle = "theme1";
			}

			// 캘린더 위젯
			if (themeContext != null) {
				Drawable dayOfWeek[] = new Drawable[7];
				// Fills index dow - 1, matching the view's weekday - 1 lookup; one missing image
				// discards the whole set.
				for (int dow = 1; dow <= 7; dow++) {
					Drawable d = LauncherHomeWidgetConfigureActivity
							.getThemeDrawable(themeContext, themePackage,
									themeStyle, "iconcalendar",
									CalendarWidget.getDayOfWeekToString(dow),
									true);
					if (d == null) {
						dayOfWeek = null;
						break;
					}
					dayOfWeek[dow - 1] = d;
				}

				Drawable numbers[] = new Drawable[10];
				for (int i = 0; i < 10; i++) {
					Drawable d = LauncherHomeWidgetConfigureActivity
							.getThemeDrawable(
									themeContext,
									themePackage,
									themeStyle,
									"iconcalendar",
									Integer.toString(i),
									true);
					if (d == null) {
						numbers = null;
						break;
					}
					numbers[i] = d;
				}

				// The background may be null; it does not count toward the error check.
				Drawable bg = LauncherHomeWidgetConfigureActivity
						.getThemeDrawable(themeContext, themePackage,
								themeStyle, "iconcalendar", "bg", true);
				if (dayOfWeek == null || numbers == null) {
					error = true;
				} else {
					calendarView.setImages(style, bg, dayOfWeek, numbers);
					// Needed because setImages does not redraw.
					calendarView.invalidate();
				}
			}

			if (error) {
				return false;
			}
			return true;
		}
		return false;
	}
}
