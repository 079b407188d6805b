/*
 * Draws an analog clock home widget: a centered IconClockView child gets the hour and minute from
 * the shared TimeTicker, and its face, hands and optional center dot or digit images come from a
 * theme chosen for each widget id. onApplyThemeResource must run with a real id before taps do
 * anything, because it loads the per-widget preferences that the click handler reads. While
 * attached, the view listens to TimeTicker and to a launcher update broadcast. A broadcast for
 * this widget's id reloads the theme, and any broadcast refreshes the time. onMeasure scales the
 * clock down to fit the widget bounds.
 */
package com.cysanix.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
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

public class IconClockWidget extends FrameLayout implements ThemeListener{
    
    /**
     * Latest time passed to updateTime; initView seeds it from TimeTicker before the view is
     * attached.
     */
    private Calendar currentTime;
    /**
     * Stays 0 until onApplyThemeResource gets an id other than -1, so an update broadcast without
     * an id, read as -1, never matches it.
     */
    private int homeWidgetId;
    /**
     * Guards registerReceiver and unregisterReceiver so each runs at most once per attach and
     * detach, even if the view is attached again.
     */
    private boolean receiverRegistered;
    private String themePackage;
    private String themeStyle;
    private IconClockView clockView;
    /**
     * Set on a size change and on every time update, then handed to clockView with the new time.
     */
    private boolean needsRedraw;
    private SharedPreferences prefs;

    /**
     * Hour hand position in hours, from 0 up to just under 12, including the minute fraction.
     */
    private float hourProgress;
    private float minutes;


    public IconClockWidget(Context context) {
        this(context, null);
    }

    public IconClockWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconClockWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    private void initView() {
        currentTime = TimeTicker.getInstance().getTime();

        // setup image clock
        clockView = new IconClockView(getContext());

        // The clock fills the widget at first; onMeasure then remeasures it at its background's
        // own size and scales it.
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frame.gravity = Gravity.CENTER;

        this.addView(clockView, frame);
        
        clockView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventTracker.sendEvent(getContext(), "icon watchwidget click");
				// prefs is assigned only by onApplyThemeResource with an id other than -1. Taps do
				// nothing until then, or when "icon.widget.activation.setting" is false.
				if (prefs != null && prefs.getBoolean("icon.widget.activation.setting", true)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					ComponentName componentName = null;
					
					String[] appInfo = getPrefAppInfo();
					// Launch the app stored for this widget when both names are present; otherwise
					// open the icon widget configuration screen for this widget id, with type 62
					// and tab 0.
					if (appInfo[0] != null && appInfo[1] != null){
						componentName = new ComponentName(appInfo[0], appInfo[1]);
					} else {
						componentName = new ComponentName(getContext().getPackageName(), "com.cysanix.launcher.widget.IconWidgetConfigureActivity");
						intent.putExtra("homeWidgetId", homeWidgetId);
						intent.putExtra("homeWidgetType", 62);
						intent.putExtra("homeWidgetTab", 0);
					}
					// NEW_TASK is needed because the start goes through the application context,
					// which is not an activity.
					intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(componentName);
					try {
						getContext().getApplicationContext().startActivity(intent);
						
					} catch (Exception e) {
						// If the chosen app cannot be started, the user sees a toast and is sent
						// to the configuration screen with the same extras instead.
						Utilities.showToast(getContext(), R.string.home_icon_widgets_activity_not_found, Toast.LENGTH_SHORT).show();
						Intent defalutIntent = new Intent(Intent.ACTION_MAIN);
						ComponentName defaultComponentName = null;
						defaultComponentName = new ComponentName(getContext().getPackageName(),
								"com.cysanix.launcher.widget.IconWidgetConfigureActivity");
						defalutIntent.putExtra("homeWidgetId", homeWidgetId);
						defalutIntent.putExtra("homeWidgetType", 62);
						defalutIntent.putExtra("homeWidgetTab", 0);
						defalutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						defalutIntent.setComponent(defaultComponentName);
						getContext().startActivity(defalutIntent);
					}
				}
				
				
			}
		});
        
    }
    
    private String[] getPrefAppInfo() {
		// Both keys fall back to the same default constant.
		String appPkgName = prefs.getString("icon.widget.packagename", Gestures.DefaultValues.DEFAULT_ICON_WIDGET);
		String appClassName = prefs.getString("icon.widget.classname", Gestures.DefaultValues.DEFAULT_ICON_WIDGET);
		
		return new String[] { appPkgName, appClassName };
	}
    

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Draw the current time at once, so the face is right without waiting for the next tick.
        TimeTicker.getInstance().addTimeChangeListener(timeListener);
        updateTime(TimeTicker.getInstance().getTime());

        if (!receiverRegistered) {
            receiverRegistered = true;

            IntentFilter filter = new IntentFilter();
            // Only this action is registered; updateReceiver checks which widget id the intent
            // carries.
            filter.addAction("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");

            this.getContext().registerReceiver(updateReceiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (receiverRegistered) {
            this.getContext().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
        // Stop listening so the shared TimeTicker no longer calls this detached view.
        TimeTicker.getInstance().removeTimeChangeListener(timeListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no background, the clock keeps scale 1 and the size super.onMeasure gave it.
        Drawable clockBG = clockView.getBackground();

        float scale = 1f;

        if (clockBG != null) {
            final int widthSize = IconClockWidget.this.getMeasuredWidth();
            final int heightSize = IconClockWidget.this.getMeasuredHeight();

            final int clockWidth = clockBG.getIntrinsicWidth();
            final int clockHeight = clockBG.getIntrinsicHeight();

            // The child is measured at the background's intrinsic size and then scaled, so face
            // and hands keep their own pixel layout.
            clockView.measure(MeasureSpec.makeMeasureSpec(clockWidth, MeasureSpec.EXACTLY), 
            		MeasureSpec.makeMeasureSpec(clockHeight, MeasureSpec.EXACTLY));
            float scaleX = widthSize / (float) clockWidth;
            float scaleY = heightSize / (float) clockHeight;
            // Take the smaller ratio to keep the aspect, then cap at 1 so the clock never grows: a
            // 100x200 widget with a 200x200 background gives 0.5 and 1.0, so 0.5; a 50x50
            // background in the same widget gives 2 and 4, capped to 1.
            scale = Math.min(scaleX, scaleY);
            scale = Math.min(1f, scale);
        }

        clockView.setScaleX(scale);
        clockView.setScaleY(scale);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsRedraw = true;
    }

    private void updateTime(Calendar currentTime) {
        
            this.currentTime = currentTime;
            // Calendar.HOUR is the 12-hour field, 0 to 11, so 15:30 gives 3 here, and hourProgress
            // becomes 3 + 30/60 = 3.5.
            int currentHour24 = this.currentTime.get(Calendar.HOUR);

            minutes = this.currentTime.get(Calendar.MINUTE);
            hourProgress = currentHour24 + (minutes / 60f);
            needsRedraw = true;
            clockView.setTimeChanged(hourProgress, minutes, needsRedraw);
            clockView.invalidate();
            updateDescription(this.currentTime);

    }

    private void updateDescription(Calendar time) {
        
            // Builds the content description from the time alone, so screen readers announce the
            // shown time.
            String contentDescription = DateUtils.formatDateTime(getContext(),
                    time.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
            clockView.setContentDescription(contentDescription);

    }

    
    /**
     * Loads the theme for a widget id and hands its drawables to clockView. With -1 it only passes
     * null images, focus 0 and the last package and style, and returns false. focus comes from the
     * widget's "fl" preference, default 1: 1 adds a center dot, 2 loads ten hour and ten minute
     * images named "hour0" to "hour9" and "minute0" to "minute9", and other values draw only the
     * face and hands.
     */
    @Override
    public boolean onApplyThemeResource(Context context, int widgetId) {
        Drawable clockBG = null;
        Drawable hourHand = null;
        Drawable minuteHand = null;
        int focus = 0;
        if (widgetId != -1) {

        	homeWidgetId = widgetId;
        	prefs = LauncherHomeWidgetConfigureActivity.getSharedPreferences(getContext(), homeWidgetId);
        	String appThemePackage = LauncherHomeWidgetConfigureActivity.getThemePackageName(context, widgetId);
        	String appThemeStyle = LauncherHomeWidgetConfigureActivity.getThemeStyleName(context, widgetId);
        	focus = prefs.getInt("fl", 1);
        	themePackage = appThemePackage;
        	themeStyle = appThemeStyle;
        	// A missing theme package or this app's own package resolves to this app, with
        	// "theme1" as the style when none is stored.
        	if (appThemePackage == null || appThemePackage.equals(context.getPackageName())) {
        		appThemePackage = context.getPackageName();
        		themePackage = appThemePackage;
        		if (appThemeStyle == null) {
        			appThemeStyle = "theme1";
        			themeStyle = "theme1";
        		}
        	}
        	
        	Context appThemeContext = null;
        	if (appThemePackage != null) {
        		appThemeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(context, appThemePackage);
        	}
        	// If the theme package gives no context, fall back to this app's own theme1 so the
        	// widget still has images.
        	if (appThemeContext == null) {
        		appThemeContext = getContext();
        		appThemePackage = context.getPackageName();
        		themePackage = appThemePackage;
        		appThemeStyle = "theme1";
        		themeStyle = appThemeStyle;
        	}
        	if (appThemeContext == null) {
        		return false;
        	}
        	
        	clockBG = LauncherHomeWidgetConfigureActivity.getThemeDrawable(appThemeContext, appThemePackage, appThemeStyle, "iconclock", "bg", true);
        	hourHand = LauncherHomeWidgetConfigureActivity.getThemeDrawable(appThemeContext, appThemePackage, appThemeStyle, "iconclock", "hour", true);
        	minuteHand = LauncherHomeWidgetConfigureActivity.getThemeDrawable(appThemeContext, appThemePackage, appThemeStyle, "iconclock", "minute", true);
        	
        	if (focus == 1) {
        		Drawable centerDot = LauncherHomeWidgetConfigureActivity.getThemeDrawable(appThemeContext, appThemePackage, appThemeStyle, "iconclock", "centerdot", true);
        		clockView.setCenterDot(centerDot);
        	} else {
        		// Any other focus clears a dot left from an earlier theme.
        		clockView.setCenterDot(null);
        	}
        	
        	if (focus == 2) {
        		Drawable[] hours = new Drawable[10];
				Drawable[] minutes = new Drawable[10];
				for (int i = 0; i < 10; i++) {
					Drawable hour = LauncherHomeWidgetConfigureActivity.getThemeDrawable(appThemeContext, themePackage, appThemeStyle, "iconclock", "hour" + i, true);
					Drawable minute = LauncherHomeWidgetConfigureActivity.getThemeDrawable(appThemeContext, themePackage, themeStyle, "iconclock", "minute" + i, true);
					hours[i] = hour;
					minutes[i] = minute;
				}
				clockView.setTheme2Drawables(hours, minutes);
        	}

        }

        // Runs for -1 as well, with null drawables and focus 0.
        clockView.setImages(themePackage, themeStyle, focus, clockBG, hourHand, minuteHand);
        clockView.invalidate();
        
        return widgetId != -1;
    }

    
    /**
     * Each TimeTicker tick moves the hands through updateTime.
     */
    private TimeTicker.TimeListener timeListener = new TimeTicker.TimeListener() {

        @Override
        public void onTimeChanged(Calendar currentTime) {
            updateTime(currentTime);
        }
    };

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE".equals(intent.getAction())) {
                int id = intent.getIntExtra("homeWidgetId", -1);
                // Only a broadcast for this widget's own id reloads its theme; ids of other
                // widgets are ignored here.
                if (id == homeWidgetId) {
                    onApplyThemeResource(getContext(), homeWidgetId);
                }
            }
            // Refresh the clock on every broadcast
            Calendar nowTime = TimeTicker.getInstance().getTime();
            updateTime(nowTime);
        }
    };

}
