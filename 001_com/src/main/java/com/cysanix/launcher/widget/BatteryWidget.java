/*
 * Hosts one of four battery gauge views inside a launcher home widget and keeps it in step with a
 * shared battery monitor. onApplyThemeResource reads the theme package, style and flavor stored
 * for the widget id, builds the matching view and passes it to changeThemeApply. That method adds
 * the view, makes a click open BatteryInfoActivity and registers the listener for that view type.
 * Attaching to a window registers the update receiver, battery listener and launcher-state
 * listener, and detaching removes them. An update broadcast carrying this widget's id re-runs the
 * theme step, and onMeasure shrinks the content to fit.
 */
package com.cysanix.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;

public class BatteryWidget extends FrameLayout implements ThemeListener {

	/**
	 * Lets the host decide whether the animated effect may run; effect() treats a missing
	 * controller as disabled.
	 */
	public static interface EffectController {
		boolean isEffectEnabled();
	}

	private int widgetId = -1;
	private String themePackage;
	private String themeStyle;
	private Context themeContext;
	private BatteryWidgetTheme1 theme1View;
	private BatteryWidgetTheme2 theme2View;
	private BatteryWidgetTheme3 theme3View;
	private BatteryWidgetTheme4 theme4View;
	private View contentView;
	/**
	 * Set by the launcher-state listener; effect() does nothing while it is true.
	 */
	private boolean suspended;
	private boolean attached;
	/**
	 * 1 to 4, choosing which of the four view fields is in use and which level listener is
	 * registered; 0 until a theme is applied.
	 */
	private int themeType;
	private EffectController effectController;
	/**
	 * Resource-name prefix passed to theme lookups, outline drawing and the info activity.
	 */
	private final String prefix = "battery";

	public BatteryWidget(Context context) {
		this(context, null);
	}

	public BatteryWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BatteryWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Outline drawing needs the theme context, which is null until a theme has been applied
		// successfully.
		if (themeContext != null) {
			switch (themeType) {
			case 1:
				theme1View.setOutline(themeContext, widthMeasureSpec,
						heightMeasureSpec, themePackage, themeStyle, prefix,
						true);
				break;
			case 2:
				theme2View.setOutline(themeContext, widthMeasureSpec,
						heightMeasureSpec, themePackage, themeStyle, prefix,
						true);
				break;
			case 3:
				theme3View.setOutline(themeContext, widthMeasureSpec,
						heightMeasureSpec, themePackage, themeStyle, prefix,
						true);
				break;
			case 4:
				theme4View.setOutline(themeContext, widthMeasureSpec,
						heightMeasureSpec, themePackage, themeStyle, prefix,
						true);
				break;
			}
		}
		float s = 1.0f;
		// contentView is read here without a null check, so onApplyThemeResource must set it
		// before the first measure. The content is measured at its background's natural size and
		// then scaled down to fit, never up: a 200 x 150 widget with a 300 x 300 background gives
		// min(1, 0.67, 0.5) = 0.5.
		Drawable d = contentView.getBackground();
		if (d != null) {
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			int iw = d.getIntrinsicWidth();
			int ih = d.getIntrinsicHeight();
			int biw = MeasureSpec.makeMeasureSpec(iw, MeasureSpec.EXACTLY);
			int bih = MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY);
			contentView.measure(biw, bih);
			s = Math.min(1.0f, Math.min(w / (float) iw, h / (float) ih));
		}
		contentView.setScaleX(s);
		contentView.setScaleY(s);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setBatteryListener() {

		// Registers only the listener for the current theme type and seeds its view with the
		// monitor's current readings, so it shows values before the first change event. Only theme
		// 4 gets the plugged state, because its listener is the only one that handles plug events.
		ClockBatteryMonitor monitor = ClockBatteryMonitor.getInstance();

		switch (themeType) {
		case 1:
			monitor.addBatteryLevelChangeListener(levelListenerTheme1);
			theme1View.setBatteryLevel(monitor.getBatteryLevel());
			theme1View.setBatteryTemper(monitor.getBatteryTemper());
			theme1View.setBatteryVolt(monitor.getBatteryVolt());
			break;
		case 2:
			monitor.addBatteryLevelChangeListener(levelListenerTheme2);
			theme2View.setBatteryLevel(monitor.getBatteryLevel());
			theme2View.setBatteryTemper(monitor.getBatteryTemper());
			theme2View.setBatteryVolt(monitor.getBatteryVolt());
			break;
		case 3:
			monitor.addBatteryLevelChangeListener(levelListenerTheme3);
			theme3View.setBatteryLevel(monitor.getBatteryLevel());
			theme3View.setBatteryTemper(monitor.getBatteryTemper());
			theme3View.setBatteryVolt(monitor.getBatteryVolt());
			break;
		case 4:
			monitor.addBatteryLevelChangeListener(levelListenerTheme4);
			theme4View.setBatteryLevel(monitor.getBatteryLevel());
			theme4View.setPluggedStatus(monitor.isBatteryPlugged());
			theme4View.setBatteryTemper(monitor.getBatteryTemper());
			theme4View.setBatteryVolt(monitor.getBatteryVolt());
			break;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The flag keeps the receiver and listeners from being registered twice, and lets detach
		// undo them only once.
		if (!attached) {
			attached = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
			getContext().registerReceiver(updateReceiver, filter);
			setBatteryListener();
			LauncherStateMonitor.getInstance().addStateChangeListener(
					stateListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (attached) {
			ClockBatteryMonitor monitor = ClockBatteryMonitor.getInstance();
			// Removes only the listener for the theme type now in force, which is the one
			// changeThemeApply left registered.
			switch (themeType) {
			case 1:
				monitor.removeBatteryLevelChangeListener(levelListenerTheme1);
				break;
			case 2:
				monitor.removeBatteryLevelChangeListener(levelListenerTheme2);
				break;
			case 3:
				monitor.removeBatteryLevelChangeListener(levelListenerTheme3);
				break;
			case 4:
				monitor.removeBatteryLevelChangeListener(levelListenerTheme4);
				break;
			}
			LauncherStateMonitor.getInstance().removeStateChangeListener(
					stateListener);
			getContext().unregisterReceiver(updateReceiver);
			attached = false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	public void changeThemeApply() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		addView(contentView, lp);

		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg) {
				Intent intent = new Intent(getContext(),
						BatteryInfoActivity.class);
				intent.putExtra("BatteryWidgetId", widgetId);
				intent.putExtra("PackageName", themePackage);
				// The info screen always uses the theme package's "info" style, not the style
				// chosen for this widget.
				intent.putExtra("StyleName", "info");
				intent.putExtra("Prefix", prefix);
				getContext().startActivity(intent);
			}
		});

		ClockBatteryMonitor monitor = ClockBatteryMonitor.getInstance();
		// themeType has already been replaced by now, so all four listeners are removed to drop
		// whichever one the previous theme registered before the new one is added.
		monitor.removeBatteryLevelChangeListener(levelListenerTheme1);
		monitor.removeBatteryLevelChangeListener(levelListenerTheme2);
		monitor.removeBatteryLevelChangeListener(levelListenerTheme3);
		monitor.removeBatteryLevelChangeListener(levelListenerTheme4);

		setBatteryListener();
		requestLayout();
	}

	@Override
	public boolean onApplyThemeResource(Context context, int widgetId) {
		// Drops the previous content view before a new one is built; a widget id of -1 then leaves
		// the widget empty with no theme context.
		if (getChildCount() > 0) {
			removeView(getChildAt(0));
		}

		this.widgetId = widgetId;
		Context themeContext = null;
		this.themeContext = null;
		if (widgetId == -1) {
			return false;
		}

		SharedPreferences pref = BatteryConfigureActivity.getSharedPreferences(
				context, widgetId);

		// Per-widget values read through BatteryConfigureActivity: theme package, style name and
		// flavor. A missing package, or this app's own package, means the built-in theme with
		// "theme1" as the default style.
		themePackage = pref.getString("tp", null);
		themeStyle = pref.getString("st", null);
		int flavor = pref.getInt("fl", 0);

		if (themePackage == null || themePackage.equals(context.getPackageName())) {
			themePackage = context.getPackageName();
			if (themeStyle == null)
				themeStyle = "theme1";
		}
		if (themePackage != null)
			themeContext = LauncherHomeWidgetConfigureActivity.getThemeContext(
					context, themePackage);

		// If no context can be obtained for the theme package, the widget's own context is used
		// and a theme 1 view is made. The flavor switch below still runs and, for any listed
		// flavor, replaces that view.
		if (themeContext == null) {
			themeContext = getContext();
			this.contentView = theme1View = new BatteryWidgetTheme1(context);
		}

		if (themeContext != null) {
			this.themeContext = themeContext;
			Drawable progress_image = LauncherHomeWidgetConfigureActivity
					.getThemeDrawable(themeContext, themePackage, themeStyle,
							prefix, "gauge", true);
			int[] progress_colors = LauncherHomeWidgetConfigureActivity
					.getThemeResIntArray(themeContext, themePackage,
							themeStyle, prefix, "colors");

			// Flavors 0 and 1 both map to theme 1. Flavors 2 and 4 take the theme's gauge drawable
			// and, when a colors array exists, its first four entries, so that array needs at
			// least four values. Any other flavor leaves contentView and themeType as they were,
			// which may be a view from an earlier apply.
			switch (flavor) {
			case 0:
			case 1:
				themeType = 1;
				this.contentView = theme1View = new BatteryWidgetTheme1(context);
				break;
			case 2:
				themeType = 2;
				theme2View = new BatteryWidgetTheme2(context);
				theme2View.setProgressImage(progress_image);
				if (progress_colors != null)
					theme2View.setProgressColors(progress_colors[0],
							progress_colors[1], progress_colors[2],
							progress_colors[3]);
				theme2View.showEffect();
				this.contentView = theme2View;
				break;
			case 3:
				themeType = 3;
				this.contentView = theme3View = new BatteryWidgetTheme3(context);
				break;
			case 4:
				themeType = 4;
				theme4View = new BatteryWidgetTheme4(context);
				theme4View.setProgressImage(progress_image);
				if (progress_colors != null)
					theme4View.setProgressColors(progress_colors[0],
							progress_colors[1], progress_colors[2],
							progress_colors[3]);
				theme4View.showEffect();
				this.contentView = theme4View;
				break;
			default:
				break;
			}

			// Fails only when no content view has been created in this or any earlier apply.
			if (this.contentView == null) {
				return false;
			} else {
				changeThemeApply();
			}
		} else {
			return false;
		}

		return true;
	}

	private final LauncherStateMonitor.StateChangeListener stateListener = new LauncherStateMonitor.StateChangeListener() {
		@Override
		public void onStateChanged(boolean suspended) {
			BatteryWidget.this.suspended = suspended;
		}
	};

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts carrying this widget's id reapply the theme; a missing id reads as
			// -1.
			if ("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE".equals(intent
					.getAction())) {
				int widgetId = intent.getIntExtra("homeWidgetId", -1);
				if (widgetId == BatteryWidget.this.widgetId) {
					onApplyThemeResource(getContext(),
							BatteryWidget.this.widgetId);
				}
			}
		}
	};

	public void setBatteryEffectController(EffectController effectController) {
		this.effectController = effectController;
	}

	/**
	 * Runs the animation only for themes 2 and 4, and only when the launcher is not suspended,
	 * this view's window has focus and the controller allows it.
	 */
	public void effect() {
		boolean effectEnabled = effectController != null ? effectController
				.isEffectEnabled() : false;
		if (!suspended && hasWindowFocus() && effectEnabled) {
			if(themeType == 2) {
				theme2View.showEffect();
			}else if(themeType == 4) {
				theme4View.showEffect();
			}
		}
	}

	/**
	 * Stops the animation for themes 2 and 4 without checking focus or suspension; the other
	 * themes have no effect to stop.
	 */
	public void abortEffect() {
		if(themeType == 2) {
			theme2View.abortEffect();
		}else if(themeType == 4) {
			theme4View.abortEffect();
		}
	}

	private ClockBatteryMonitor.BatteryLevelListener levelListenerTheme1 = new ClockBatteryMonitor.BatteryLevelListener() {
		@Override
		public void onBatteryPlugged(boolean ischarge) {
			return;
		}

		@Override
		public void onBatteryLevelChanged(int iLevel) {
			theme1View.setBatteryLevel(iLevel);
		}

		@Override
		public void onBatteryTemperChanged(int temp) {
			theme1View.setBatteryTemper(temp);
		}

		@Override
		public void onBatteryVoltChanged(String volt) {
			theme1View.setBatteryVolt(volt);
		}
	};

	private ClockBatteryMonitor.BatteryLevelListener levelListenerTheme2 = new ClockBatteryMonitor.BatteryLevelListener() {
		@Override
		public void onBatteryPlugged(boolean ischarge) {
			return;
		}

		@Override
		public void onBatteryLevelChanged(int iLevel) {
			theme2View.setBatteryLevel(iLevel);
		}

		@Override
		public void onBatteryTemperChanged(int temp) {
			theme2View.setBatteryTemper(temp);
		}

		@Override
		public void onBatteryVoltChanged(String volt) {
			theme2View.setBatteryVolt(volt);
		}
	};

	private ClockBatteryMonitor.BatteryLevelListener levelListenerTheme3 = new ClockBatteryMonitor.BatteryLevelListener() {
		@Override
		public void onBatteryPlugged(boolean ischarge) {
			return;
		}

		@Override
		public void onBatteryLevelChanged(int iLevel) {
			theme3View.setBatteryLevel(iLevel);
		}

		@Override
		public void onBatteryTemperChanged(int temp) {
			theme3View.setBatteryTemper(temp);
		}

		@Override
		public void onBatteryVoltChanged(String volt) {
			theme3View.setBatteryVolt(volt);
		}
	};

	private ClockBatteryMonitor.BatteryLevelListener levelListenerTheme4 = new ClockBatteryMonitor.BatteryLevelListener() {
		@Override
		public void onBatteryPlugged(boolean ischarge) {
			theme4View.setPluggedStatus(ischarge);
		}

		@Override
		public void onBatteryLevelChanged(int iLevel) {
			theme4View.setBatteryLevel(iLevel);
		}

		@Override
		public void onBatteryTemperChanged(int temp) {
			theme4View.setBatteryTemper(temp);
		}

		@Override
		public void onBatteryVoltChanged(String volt) {
			theme4View.setBatteryVolt(volt);
		}
	};
}
