/*
 * Abstract home-screen bar view that draws a clock, a date, the battery level and a row of status
 * icons (Wi-Fi, ringer, auto-rotation, phone signal, message badge, Bluetooth, GPS, flashlight,
 * mobile data and volume), using drawables a subclass supplies in setupDrawable. The constructor
 * loads those drawables and builds the intent filters. onFinishInflate looks up whichever views
 * the layout contains and paints the first state; every updater skips views that are absent.
 * onAttachedToWindow subscribes to the shared monitors, the ringer and badge broadcasts and the
 * rotation setting, and onDetachedFromWindow removes the same subscriptions, so the two must stay
 * paired. Nested listeners switch settings or open screens and log an analytics event, and a
 * dialog fragment sets four audio stream volumes.
 */
package com.cysanix.launcher.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.oneshot.view.ConfirmDialog;
import com.cysanix.launcher.oneshot.view.ConfirmDialog.OnConfirmListener;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.widget.BluetoothMonitor.BluetoothListener;
import com.cysanix.launcher.widget.ClockBatteryMonitor.BatteryLevelListener;
import com.cysanix.launcher.widget.ClockBatteryMonitor.TimeChangeListener;
import com.cysanix.launcher.widget.FlashlightController.FlashListener;
import com.cysanix.launcher.widget.GpsMonitor.GpsListener;
import com.cysanix.launcher.widget.NetworkStatusMonitor.PhoneStateChangedListener;
import com.cysanix.launcher.widget.NetworkStatusMonitor.WifiSignalChangedListener;
import com.cysanix.launcher.widget.SystemSettings.MobileDataSetting;
import com.cysanix.launcher.widget.SystemSettings.SettingTile;
import com.cysanix.launcher.widget.SystemSettings.SettingTile.OnReceiverListener;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.Calendar;
import java.util.HashMap;

abstract public class LauncherBarWidget extends FrameLayout {
	/**
	 * Alpha levels shared by the icon updaters: ALPHA_ON for an active feature, ALPHA_OFF for an
	 * inactive one, and ALPHA_ING for a state in transition, such as Wi-Fi enabling or Bluetooth
	 * turning on.
	 */
	public static final float ALPHA_ON = 1.0f;
	public static final float ALPHA_OFF = 0.3f;
	public static final float ALPHA_ING = 0.8f;
	/**
	 * Fragment tag under which RingSettingClickListener shows the volume dialog through the
	 * activity's FragmentManager.
	 */
	public static final String DIALOG_FRAGMENT_TAG_LauncherBarWidget_LauncherBarWidgetRingSettDialog = "DIALOG_FRAGMENT_TAG_LauncherBarWidget_LauncherBarWidgetRingSettDialog";

	// date
	private LinearLayout dateLayout;
	private ImageView monthTensView;
	private ImageView monthOnesView;
	protected ImageView dateDot1View;
	private ImageView dateDot2View;
	private ImageView dayTensView;
	private ImageView dayOnesView;
	private ImageView dayOfWeekView;
	private ImageView monthStrView;
	private ImageView dayStrView;
	private ImageView englishMonthView;
	private ImageView parenLeftView;
	private ImageView parenRightView;
	// time
	private ImageView hourTensView;
	private ImageView hourOnesView;
	private ImageView hourStrView;
	private ImageView colonView;
	private ImageView minuteTensView;
	private ImageView minuteOnesView;
	private ImageView minStrView;
	private ImageView ampmView;
	// battery
	private ImageView batteryIconView;
	private ImageView batteryFgView;
	private ImageView batteryNum1View;
	private ImageView batteryNum2View;
	private ImageView batteryNum3View;
	private ImageView batteryPercentView;

	// wifi
	protected ImageView wifiIcon;
	// ring & vibration
	protected ImageView ringIcon;
	/**
	 * Created with the object, so it is never null. It is registered with ringerFilter in
	 * onAttachedToWindow, unregistered in onDetachedFromWindow, and refreshes the ringer icon on
	 * each ringer-mode broadcast.
	 */
	private BroadcastReceiver ringReceiver = new RingBroadCastReceiver();
	private IntentFilter ringerFilter;
	// auto rotation
	protected ImageView autoRotationIcon;
	/**
	 * Exists only while attached and only when the layout has an auto-rotation icon. It is
	 * replaced on each attach and set back to null on detach.
	 */
	private RotationObserver rotationObserver;
	// signal
	private ImageView phoneSignalView;
	//bluetooth
	protected ImageView bluetoothIcon;
	//flashlight
	protected CheckableImageView flashlightIcon;
	//gps
	protected CheckableImageView gpsIcon;
	// badge
	protected ImageView messageIcon;

	//data
	protected CheckableImageView dataIcon;
	/**
	 * Created in onFinishInflate only when a data icon is found. When it stays null, updateData,
	 * onStart, onStop and the data click do nothing to the tile.
	 */
	private MobileDataSetting dataSetting;

	//sett
	protected ImageView ringSettingIcon;
	/**
	 * Last Calendar handed to updateTime; every date and time digit is read from it.
	 */
	private Calendar calendar;
	/**
	 * Last level applied by updateBattery. It is not written when any battery view is missing.
	 */
	private int batteryLevel;
	// date, time
	protected Drawable amDrawable;
	protected Drawable pmDrawable;
	protected Drawable colonDrawable;
	protected Drawable dateDot1Drawable;
	protected Drawable dateDot2Drawable;
	//parenthesis
	protected Drawable parenLeftDrawable;
	protected Drawable parenRightDrawable;
	// battery
	protected Drawable batteryPercentDrawable;
	/**
	 * Ten battery icons indexed by level / 10 - 1, floored at 0 (see updateBattery). The Wi-Fi and
	 * phone-signal arrays below hold five bars each, indexed 0..4. The ringer array holds three
	 * icons indexed by AudioManager ringer mode.
	 */
	protected Drawable batteryLevelDrawables[] = new Drawable[10];
	protected Drawable batteryFgDrawable;
	// wifi
	protected Drawable wifiSignalDrawables[] = new Drawable[5];
	// ring & vibration
	protected Drawable ringerModeDrawables[] = new Drawable[3];
	// auto rotation
	protected Drawable autoRotationDrawable;
	// phone
	protected Drawable phoneSignalDrawables[] = new Drawable[5];
	//message badge
	protected Drawable messageDrawable;
	//bluetooth
	protected Drawable bluetoothDrawable;
	//gps
	protected Drawable gpsDrawable;
	//flashlight
	protected Drawable flashlightDrawable;
	//data
	protected Drawable dataDrawable;
	//ringsett
	protected Drawable ringSettingDrawable;
	// date, time
	protected Drawable monthStrDrawable;
	protected Drawable dayStrDrawable;
	protected Drawable hourStrDrawable;
	//min
	protected Drawable minuteLabelDrawable;
	// battery
	protected Drawable batteryDigitDrawables[] = new Drawable[10];
	// date, time
	protected Drawable dateDigitDrawables[] = new Drawable[10];
	/**
	 * Each digit array holds the images for 0 through 9 and is indexed directly by a single
	 * decimal digit.
	 */
	protected Drawable reservedDigitDrawables[] = new Drawable[10];
	protected Drawable timeDigitDrawables[] = new Drawable[10];
	/**
	 * Weekday images run from Sunday at index 0 to Saturday at index 6, matching
	 * getWeekdayDrawable.
	 */
	protected Drawable weekdayDrawables[] = new Drawable[7];
	/**
	 * Month-name images run from January at index 0; updateTime reads index month - 1, with month
	 * in 1..12.
	 */
	protected Drawable monthDrawables[] = new Drawable[12];
	// date yyyy
	private ImageView yearDigit1View = null;
	private ImageView yearDigit2View = null;
	private ImageView yearDigit3View = null;
	private ImageView yearDigit4View = null;
	// misc.
	private boolean is24Hour = false;
	/**
	 * Created on the thread that constructs the view and passed to MobileDataSetting.
	 */
	private Handler handler = new Handler();
	/**
	 * One shared instance, attached to every status icon found in onFinishInflate and to the bar
	 * itself.
	 */
	private SettingLongClickListener settingLongClickListener = new SettingLongClickListener();


	public LauncherBarWidget(Context context) {
		this(context, null);
	}

	public LauncherBarWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All constructors end here. init runs after FrameLayout's constructor and after this class's
	 * field initializers, so the listener fields declared further down already exist when
	 * onFinishInflate uses them.
	 */
	public LauncherBarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Loads the drawables before the layout inflates its children, because onFinishInflate copies
	 * several of them straight into views. A null drawable there just leaves that view without an
	 * image.
	 */
	private void init(Context context) {
		setupDrawable(context);
		initIntentFilters(); // You have to call it.
	}

	/**
	 * Builds the filters once per view. ringerFilter and badgeFilter are registered on each
	 * attach, so they must exist before onAttachedToWindow runs.
	 */
	private void initIntentFilters() {
		// battery
		batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// time
		timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		//ring mode
		ringerFilter = new IntentFilter();
		ringerFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// badge
		badgeFilter = new IntentFilter();
		badgeFilter.addAction(ACTION_BADGE_COUNT_UPDATE_MESSAGE);
	}

	/**
	 * Every child is looked up by id, and any lookup may return null when the layout leaves that
	 * element out; the later updates check for null, so a layout can carry any subset of these
	 * views. Static images such as separators and labels are set here once, and then the current
	 * state of each monitor is painted.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// 날짜
		dateLayout = (LinearLayout) findViewById(R.id.widget_clock_date_layout);

		monthTensView = (ImageView) findViewById(R.id.widget_clock_date_month01);
		monthOnesView = (ImageView) findViewById(R.id.widget_clock_date_month02);
		dateDot1View = (ImageView) findViewById(R.id.widget_clock_date_dot1);
		// The date dots need both the view and the drawable. When dateDot1Drawable is null, the
		// view keeps whatever image the layout gave it.
		if (dateDot1View != null && dateDot1Drawable != null) {
			dateDot1View.setImageDrawable(dateDot1Drawable);
		}
		dateDot2View = (ImageView) findViewById(R.id.widget_clock_date_dot2);
		if (dateDot2View != null && dateDot2Drawable != null) {
			dateDot2View.setImageDrawable(dateDot2Drawable);
		}
		dayTensView = (ImageView) findViewById(R.id.widget_clock_date_day01);
		dayOnesView = (ImageView) findViewById(R.id.widget_clock_date_day02);
		// 현재시각
		hourTensView = (ImageView) findViewById(R.id.widget_clock_now_hour01);
		hourOnesView = (ImageView) findViewById(R.id.widget_clock_now_hour02);
		colonView = (ImageView) findViewById(R.id.widget_clock_now_colon);
		if (colonView != null) {
			colonView.setImageDrawable(colonDrawable);
		}
		minuteTensView = (ImageView) findViewById(R.id.widget_clock_now_min01);
		minuteOnesView = (ImageView) findViewById(R.id.widget_clock_now_min02);
		ampmView = (ImageView) findViewById(R.id.widget_clock_now_ampm);
		// 요일
		dayOfWeekView = (ImageView) findViewById(R.id.widget_clock_dayofweek);
		monthStrView = (ImageView) findViewById(R.id.widget_clock_date_month_str);
		if (monthStrView != null) {
			monthStrView.setImageDrawable(monthStrDrawable);
		}
		dayStrView = (ImageView) findViewById(R.id.widget_clock_date_day_str);
		if (dayStrView != null) {
			dayStrView.setImageDrawable(dayStrDrawable);
		}
		hourStrView = (ImageView) findViewById(R.id.widget_clock_now_hour_str);
		if (hourStrView != null) {
			hourStrView.setImageDrawable(hourStrDrawable);
		}
		minStrView = (ImageView) findViewById(R.id.widget_clock_now_min_str);
		if (minStrView != null) {
			minStrView.setImageDrawable(minuteLabelDrawable);
		}
		englishMonthView = (ImageView) findViewById(R.id.widget_clock_date_english_full_month);
		parenLeftView = (ImageView) findViewById(R.id.widget_clock_date_parenthesis_left);
	    if (parenLeftView != null) {
	    	parenLeftView.setImageDrawable(parenLeftDrawable);
	    }
	    parenRightView = (ImageView) findViewById(R.id.widget_clock_date_parenthesis_right);
	    if (parenRightView != null) {
	    	parenRightView.setImageDrawable(parenRightDrawable);
	    }

		// 배터리
		batteryIconView = (ImageView) findViewById(R.id.battery_icon);
		batteryFgView = (ImageView) findViewById(R.id.battery_icon_fg);
		batteryNum1View = (ImageView) findViewById(R.id.battery_num1);
		batteryNum2View = (ImageView) findViewById(R.id.battery_num2);
		batteryNum3View = (ImageView) findViewById(R.id.battery_num3);
		batteryPercentView = (ImageView) findViewById(R.id.battery_per);

		// wifi
		wifiIcon = (ImageView) findViewById(R.id.widget_wifi);
		if (wifiIcon != null) {
			wifiIcon.setOnLongClickListener(settingLongClickListener);
		}

		// ringmode
		ringIcon = (ImageView) findViewById(R.id.widget_ring);
		if (ringIcon != null) {
			ringIcon.setOnLongClickListener(settingLongClickListener);
		}

		autoRotationIcon = (ImageView) findViewById(R.id.widget_auto_rotation);
		if (autoRotationIcon != null) {
			autoRotationIcon.setOnLongClickListener(settingLongClickListener);
		}

		phoneSignalView = (ImageView) findViewById(R.id.widget_phone_signal_level);
		if (phoneSignalView != null) {
			phoneSignalView.setOnLongClickListener(settingLongClickListener);
		}

		messageIcon = (ImageView) findViewById(R.id.widget_message);
		if (messageIcon != null) {
			messageIcon.setOnLongClickListener(settingLongClickListener);
		}

		bluetoothIcon = (ImageView) findViewById(R.id.widget_bluetooth);
		if (bluetoothIcon != null) {
			bluetoothIcon.setImageDrawable(bluetoothDrawable);
			bluetoothIcon.setOnLongClickListener(settingLongClickListener);
		}

		gpsIcon = (CheckableImageView) findViewById(R.id.widget_gps);
		if (gpsIcon != null) {
			gpsIcon.setImageDrawable(gpsDrawable);
			gpsIcon.setOnLongClickListener(settingLongClickListener);
		}

		flashlightIcon = (CheckableImageView) findViewById(R.id.widget_flashlight);
		if (flashlightIcon != null) {
			flashlightIcon.setImageDrawable(flashlightDrawable);
			// Subscribes as soon as the flashlight icon is found. onAttachedToWindow removes and
			// re-adds the same listener, and onDetachedFromWindow removes it.
			FlashlightController.getInstance((LauncherApplication) getContext().getApplicationContext()).addOnFlashChangeListener(flashListener);
			flashlightIcon.setOnLongClickListener(settingLongClickListener);
		}

		dataIcon = (CheckableImageView) findViewById(R.id.widget_data);
		if (dataIcon != null) {
			dataIcon.setImageDrawable(dataDrawable);
			dataIcon.setOnLongClickListener(settingLongClickListener);
			
			dataSetting = new MobileDataSetting(getContext(), handler);
			// The tile reports changes through this callback. A state of 1 is shown as enabled and
			// any other value as disabled.
			dataSetting.setOnReceiverListener(new OnReceiverListener() {
				@Override
				public void onReceive(SettingTile tile) {
					updateData((tile.getState() == 1));
				}
			});
			// Paints the data state at once rather than waiting for the first callback.
			updateData(dataSetting.getState() == 1);
		}

		ringSettingIcon = (ImageView) findViewById(R.id.widget_ring_setting);
		if (ringSettingIcon != null) {
			ringSettingIcon.setImageDrawable(ringSettingDrawable);
			ringSettingIcon.setOnLongClickListener(settingLongClickListener);
		}

		// First paint from the monitors' current values, so the bar shows real state before it is
		// attached and before any listener fires.
		updateTime(ClockBatteryMonitor.getInstance().getTime());
		updateBattery(ClockBatteryMonitor.getInstance().getBatteryLevel());
		updateWifi(NetworkStatusMonitor.getInstance().getWifiState(), NetworkStatusMonitor.getInstance().getWifiRssi(), NetworkStatusMonitor.getInstance().getWifiDescription());
		updateRingerMode();
		updateAutoRotation();
		updatePhoneSignal(NetworkStatusMonitor.getInstance().getPhoneEnable(),
		NetworkStatusMonitor.getInstance().getPhoneSignalLevel());
		// No badge information exists yet, so a count of 0 starts the message icon dimmed at
		// ALPHA_OFF.
		updateBadge(null, null, 0);
		updateBluetooth(BluetoothMonitor.getInstance().getBluetoothState());
		updateGps(GpsMonitor.getInstance().getGPSEnabled());
		updateFlashlight(FlashlightController.getInstance((LauncherApplication) getContext().getApplicationContext()).isFlashOn());

		// A long press on the bar itself opens the same settings screen as a long press on any
		// icon.
		setOnLongClickListener(settingLongClickListener);
	}

	/**
	 * Subscribes to every monitor and broadcast, then repaints everything. Changes made while the
	 * view was detached were not delivered to it, because the listeners were removed on detach.
	 */
	@Override
	protected void onAttachedToWindow() {
		ClockBatteryMonitor instance = ClockBatteryMonitor.getInstance();
		instance.addBatteryLevelChangeListener(batteryListener);
		instance.addTimeChangeListener(timeListener);
		NetworkStatusMonitor.getInstance().addWifiSignalChangedListener(wifiSignalListener);
		NetworkStatusMonitor.getInstance().addPhoneStateChangedListener(phoneStateListener);
		BluetoothMonitor.getInstance().addManagedListener(bluetoothListener);
		GpsMonitor.getInstance().addManagedListener(gpsListener);

		// register ringer mode
		if (ringReceiver != null) {
			// Always registered, because the field is set at construction. The matching unregister
			// in onDetachedFromWindow depends on this registration having happened.
			getContext().registerReceiver(ringReceiver, ringerFilter);
		}
		if (autoRotationIcon != null) {
			// Drops any observer left from an earlier attach before making a new one bound to the
			// view's handler, so at most one observer from this view is registered.
			if (rotationObserver != null) {
				rotationObserver.unregisterObserver();
			}
			rotationObserver = new RotationObserver(getHandler());
			rotationObserver.registerObserver();
		}
		// Registered without any icon check, so onDetachedFromWindow can unregister it
		// unconditionally.
		getContext().registerReceiver(badgeReceiver, badgeFilter);
		if (flashlightIcon != null) {
			FlashlightController flashController = FlashlightController.getInstance((LauncherApplication) getContext().getApplicationContext());
			// Removes the listener and then adds it, so repeated attaches re-register it instead
			// of piling up further additions.
			flashController.removeOnFlashChangeListener(flashListener);
			flashController.addOnFlashChangeListener(flashListener);
			updateFlashlight(flashController.isFlashOn());
		}

		updateBattery(instance.getBatteryLevel());
		updateTime(instance.getTime());
		updateWifi(NetworkStatusMonitor.getInstance().getWifiState(), NetworkStatusMonitor.getInstance().getWifiRssi(), NetworkStatusMonitor.getInstance().getWifiDescription());
		updateRingerMode();
		updateAutoRotation();
		updatePhoneSignal(NetworkStatusMonitor.getInstance().getPhoneEnable(),
				NetworkStatusMonitor.getInstance().getPhoneSignalLevel());
		refreshPlaceholder();
		updateBluetooth(BluetoothMonitor.getInstance().getBluetoothState());
		updateGps(GpsMonitor.getInstance().getGPSEnabled());

		super.onAttachedToWindow();
	}

	/**
	 * Mirrors onAttachedToWindow step for step. Any subscription added there must be removed here,
	 * or the monitors keep calling into a detached view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		ClockBatteryMonitor instance = ClockBatteryMonitor.getInstance();
		instance.removeBatteryLevelChangeListener(batteryListener);
		instance.removeTimeChangeListener(timeListener);
		NetworkStatusMonitor.getInstance().removeWifiSignalChangedListener(wifiSignalListener);
		NetworkStatusMonitor.getInstance().removePhoneStateChangedListener(phoneStateListener);
		BluetoothMonitor.getInstance().removeManagedListener(bluetoothListener);
		GpsMonitor.getInstance().removeManagedListener(gpsListener);

		// unregister ringer mode
		if (ringReceiver != null) {
			// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
			// not registered, so this relies on onAttachedToWindow having run first.
			getContext().unregisterReceiver(ringReceiver);
		}
		getContext().unregisterReceiver(badgeReceiver);
		if (autoRotationIcon != null) {
			// Guarded by the same icon check as the attach path, which is the only place the
			// observer is created.
			rotationObserver.unregisterObserver();
			rotationObserver = null;
		}
		FlashlightController.getInstance((LauncherApplication) getContext().getApplicationContext()).removeOnFlashChangeListener(flashListener);
		super.onDetachedFromWindow();
	}

	/**
	 * Each time the window regains focus, every indicator is reread from its monitor, so the icons
	 * match the system even when a change was not delivered through a callback. requestLayout lets
	 * the date layout and the icons re-measure after their images change.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			// only update if has window focus.
			updateTime(ClockBatteryMonitor.getInstance().getTime());
			updateBattery(ClockBatteryMonitor.getInstance().getBatteryLevel());
			updateWifi(NetworkStatusMonitor.getInstance().getWifiState(), NetworkStatusMonitor.getInstance().getWifiRssi(), NetworkStatusMonitor.getInstance().getWifiDescription());
			updateRingerMode();
			updateAutoRotation();
			updatePhoneSignal(NetworkStatusMonitor.getInstance().getPhoneEnable(),
					NetworkStatusMonitor.getInstance().getPhoneSignalLevel());
			refreshPlaceholder();
			updateBluetooth(BluetoothMonitor.getInstance().getBluetoothState());
			updateGps(GpsMonitor.getInstance().getGPSEnabled());
			requestLayout();
			
			updateFlashlight(FlashlightController.getInstance((LauncherApplication) getContext().getApplicationContext()).isFlashOn());
		}
	}

	/**
	 * Rebuilds dateLayout so that day, month and year appear in the locale's order. Each field
	 * adds its digit views, then its label, then a separator: the first field that has digits gets
	 * dateDot1View, the second gets dateDot2View, and a third gets none. For example, order d, M,
	 * y with every view present gives day, dot1, month, dot2, year. Order y, M, d with no year
	 * views gives month, dot1, day, dot2.
	 */
	private void updateDateLayout() {
		if (dateLayout == null) {
			return;
		}

		boolean hasYear, hasMonth, hasDay;
		boolean hasDate1 = false, hasDate2 = false;
		// The old children must be removed first. The same view objects are added again below, and
		// a view that still has a parent cannot be added to a ViewGroup.
		dateLayout.removeAllViews();

		// 날짜 레이아웃 만들기
		char[] order;
		// Falls back to year, month, day order if the system call throws.
		try {
			order = DateFormat.getDateFormatOrder(getContext());
		} catch (Exception ex) {
			order = "yMd".toCharArray();
		}

		// Any character other than the day, month and year codes reaches the default branch and
		// throws IllegalArgumentException, so the order array must hold only those three.
		for (char c : order) {
			switch (c) {
			case DateFormat.DATE:
				if (dayTensView != null) {
					dateLayout.addView(dayTensView);
				}
				if (dayOnesView != null) {
					dateLayout.addView(dayOnesView);
				}
				hasDay = (dayTensView != null || dayOnesView != null);

				if (dayStrView != null) {
					dateLayout.addView(dayStrView);
				}
				if (hasDay) {
					if (!(hasDate1)) {
						if (dateDot1View != null) {
							dateLayout.addView(dateDot1View);
							hasDate1 = true;
						}
					} else if (!(hasDate2)) {
						if (dateDot2View != null) {
							dateLayout.addView(dateDot2View);
							hasDate2 = true;
						}
					}

				}
				break;
			case DateFormat.MONTH:
				if (monthTensView != null) {
					dateLayout.addView(monthTensView);
				}
				if (monthOnesView != null) {
					dateLayout.addView(monthOnesView);
				}
				hasMonth = (monthTensView != null || monthOnesView != null);

				if (monthStrView != null) {
					dateLayout.addView(monthStrView);
				}
				// add english month name
				if (englishMonthView != null) {
					dateLayout.addView(englishMonthView);
				}
				// we don't print parenthesis directly  

				if (hasMonth) {
					if (!(hasDate1)) {
						if (dateDot1View != null) {
							dateLayout.addView(dateDot1View);
							hasDate1 = true;
						}
					} else if (!(hasDate2)) {
						if (dateDot2View != null) {
							dateLayout.addView(dateDot2View);
							hasDate2 = true;
						}
					}
				}
				break;
			case DateFormat.YEAR:
				if (yearDigit1View != null) {
					dateLayout.addView(yearDigit1View);
				}
				if (yearDigit2View != null) {
					dateLayout.addView(yearDigit2View);
				}
				if (yearDigit3View != null) {
					dateLayout.addView(yearDigit3View);
				}
				if (yearDigit4View != null) {
					dateLayout.addView(yearDigit4View);
				}
				hasYear = (yearDigit1View != null || yearDigit2View != null
						|| yearDigit3View != null || yearDigit4View != null);
				if (hasYear) {
					if (!(hasDate1)) {
						if (dateDot1View != null) {
							dateLayout.addView(dateDot1View);
							hasDate1 = true;
						}
					} else if (!(hasDate2)) {
						if (dateDot2View != null) {
							dateLayout.addView(dateDot2View);
							hasDate2 = true;
						}
					}
				}
				break;
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	private void updateTimeFormat() {
		is24Hour = DateFormat.is24HourFormat(getContext());
	}

	/**
	 * Splits the given Calendar into single decimal digits, maps each digit to an image and then
	 * rebuilds the date layout. For example, day 7 of month 12 at 00:05 in 12-hour mode gives
	 * month digits 1 and 2, day digits 0 and 7, hour 12 (digits 1 and 2), minute digits 0 and 5,
	 * and the AM image.
	 */
	private void updateTime(Calendar c) {
		calendar = c;
		// The preference is reread before the hour field is chosen, so a change to the system
		// setting takes effect on the next call.
		updateTimeFormat();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// HOUR runs 0..11 and HOUR_OF_DAY runs 0..23. Either way, hour / 10 and hour % 10 stay
		// within the ten digit images.
		int hour = is24Hour ? calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);

		int ampm = calendar.get(Calendar.AM_PM);

		// In 12-hour mode HOUR is 0 at midnight and at noon, and both are shown as 12.
		if (!is24Hour && hour == 0) {
			hour = 12;
		}

		int tmp;
		int year3, year2, year1, year0;
		// Takes the thousands, hundreds, tens and ones of the year; a year of 4321 gives 4, 3, 2
		// and 1. These digits reach only the four year views, each of which is checked for null
		// before use.
		tmp = year / 1000;
		year3 = tmp;
		tmp = (year % 1000);
		year2 = tmp / 100;
		tmp = tmp % 100;
		year1 = tmp / 10;
		year0 = tmp % 10;
		int month1, month0;
		// Month and day have at most two digits, so tens and ones cover them: month 9 gives 0 and
		// 9, and day 31 gives 3 and 1.
		month1 = month / 10;
		month0 = month % 10;
		int day1, day0;
		day1 = day / 10;
		day0 = day % 10;

		if (ampmView != null) {
			if (!is24Hour) {
				// AM_PM is 0 before noon, which selects amDrawable. In 24-hour mode the marker is
				// cleared.
				ampmView.setImageDrawable(ampm == 0 ? amDrawable : pmDrawable);
			} else {
				ampmView.setImageDrawable(null);
			}
		}

		if (hourTensView != null) {
			hourTensView.setImageDrawable(timeDigitDrawables[hour / 10]);
		}
		if (hourOnesView != null) {
			hourOnesView.setImageDrawable(timeDigitDrawables[hour % 10]);
		}
		if (minuteTensView != null) {
			minuteTensView.setImageDrawable(timeDigitDrawables[minute / 10]);
		}
		if (minuteOnesView != null) {
			minuteOnesView.setImageDrawable(timeDigitDrawables[minute % 10]);
		}

		if (yearDigit1View != null) {
			yearDigit1View.setImageDrawable(dateDigitDrawables[year3]);
		}
		if (yearDigit2View != null) {
			yearDigit2View.setImageDrawable(dateDigitDrawables[year2]);
		}
		if (yearDigit3View != null) {
			yearDigit3View.setImageDrawable(dateDigitDrawables[year1]);
		}
		if (yearDigit4View != null) {
			yearDigit4View.setImageDrawable(dateDigitDrawables[year0]);
		}
		if (monthTensView != null) {
			monthTensView.setImageDrawable(dateDigitDrawables[month1]);
		}
		if (monthOnesView != null) {
			monthOnesView.setImageDrawable(dateDigitDrawables[month0]);
		}
		
		// "+1" is value making up java date calendar notation (start with 0) to english month image view order (start with 1) 
		if (englishMonthView != null) {
			englishMonthView.setImageDrawable(monthDrawables[month - 1]);
		}
		
		if (dayTensView != null) {
			dayTensView.setImageDrawable(dateDigitDrawables[day1]);
		}
		if (dayOnesView != null) {
			dayOnesView.setImageDrawable(dateDigitDrawables[day0]);
		}
		if (dayOfWeekView != null) {
			// A weekday outside SUNDAY..SATURDAY gives null, which clears the image.
			dayOfWeekView.setImageDrawable(getWeekdayDrawable(dayOfWeek));
		}

		// update date layout
		updateDateLayout();
	}

	/**
	 * Maps Calendar.SUNDAY..SATURDAY to indices 0..6 of weekdayDrawables. Any other value returns
	 * null.
	 */
	private Drawable getWeekdayDrawable(int dayOfWeek) {
		Drawable drawable = null;
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			drawable = weekdayDrawables[0];
			break;
		case Calendar.MONDAY:
			drawable = weekdayDrawables[1];
			break;
		case Calendar.TUESDAY:
			drawable = weekdayDrawables[2];
			break;
		case Calendar.WEDNESDAY:
			drawable = weekdayDrawables[3];
			break;
		case Calendar.THURSDAY:
			drawable = weekdayDrawables[4];
			break;
		case Calendar.FRIDAY:
			drawable = weekdayDrawables[5];
			break;
		case Calendar.SATURDAY:
			drawable = weekdayDrawables[6];
			break;
		}

		return drawable;
	}

	/**
	 * Shows the level as up to three digit images, a battery icon, a percent sign and a foreground
	 * overlay. Unless all six battery views exist, it returns without touching anything, including
	 * the stored level.
	 */
	private void updateBattery(int level) {
		if (batteryNum1View == null || batteryNum2View == null
				|| batteryNum3View == null || batteryIconView == null
				|| batteryPercentView == null || batteryFgView==null) {
			return;
		}

		batteryLevel = level;
		updateTimeFormat();

		// 배터리 퍼센트
		if (level / 100 > 0) {
			// A level of 100 or more shows the hundreds digit followed by two zeros, so 100 shows
			// 1, 0, 0.
			batteryNum1View.setImageDrawable(batteryDigitDrawables[level / 100]);
			batteryNum2View.setImageDrawable(batteryDigitDrawables[0]);
			batteryNum3View.setImageDrawable(batteryDigitDrawables[0]);
		} else {
			// Below 100, the hundreds slot is cleared and a leading zero in the tens is hidden: 47
			// shows 4 and 7, and 5 shows only 5.
			batteryNum1View.setImageDrawable(null);
			if ((level % 100) / 10 > 0) {
				batteryNum2View.setImageDrawable(batteryDigitDrawables[(level % 100) / 10]);
			} else {
				batteryNum2View.setImageDrawable(null);
			}
			batteryNum3View.setImageDrawable(batteryDigitDrawables[(level % 100) % 10]);
		}
		// 배터리 아이콘
		int batteryLevelIndex = Math.max(level / 10 - 1, 0);
		// Index is the tens digit minus one, floored at 0: 47 gives 3, 5 gives 0 (from -1), 99
		// gives 8 and 100 gives 9.
		batteryIconView.setImageDrawable(batteryLevelDrawables[batteryLevelIndex]);
		
		// 배터리 % 문자
		batteryPercentView.setImageDrawable(batteryPercentDrawable);
		
		batteryFgView.setImageDrawable(batteryFgDrawable);
	}

	/**
	 * Chooses a bar image and an alpha from the Wi-Fi state, then tints the chosen drawable with
	 * the home color filter.
	 */
	private void updateWifi(int wifiState, int wifiRssi, String wifiDescription) {
		if (wifiIcon == null) {
			return;
		}

		// These defaults cover any state the switch does not list: zero bars at full alpha.
		float alpha = ALPHA_ON;
		Drawable drawable = wifiSignalDrawables[0];

		// While Wi-Fi is enabling, the full-bars image is shown at ALPHA_ING. While it is
		// disabling, the current signal level is kept, also at ALPHA_ING.
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLED:
			drawable = wifiSignalDrawables[0];
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			drawable = wifiSignalDrawables[wifiSignalDrawables.length - 1];
			alpha = ALPHA_ING;
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			// calculateSignalLevel maps the RSSI onto 0..length-1, here 0..4, so the index stays
			// inside the five-image array.
			drawable = wifiSignalDrawables[WifiManager.calculateSignalLevel(wifiRssi, wifiSignalDrawables.length)];
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			drawable = wifiSignalDrawables[WifiManager.calculateSignalLevel(wifiRssi, wifiSignalDrawables.length)];
			alpha = ALPHA_ING;
			break;
		}

		wifiIcon.setAlpha(alpha);
		wifiIcon.setImageDrawable(drawable);
		ResourceManager resourceMgr = LauncherApp.getInstance().getResourceManager();
		// The filter is set on the drawable object itself, so any view sharing that drawable is
		// tinted too.
		drawable.setColorFilter(resourceMgr.getHomeColorFilter());
		
	}

	/**
	 * Picks from ringerModeDrawables by AudioManager mode: silent is 0, vibrate is 1 and normal is
	 * 2.
	 */
	private void updateRingerMode() {
		if (ringIcon == null) {
			return;
		}
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// Any mode above normal is treated as normal, which keeps the index inside the three-image
		// array.
		if (ringerMode > AudioManager.RINGER_MODE_NORMAL) {
			ringerMode = AudioManager.RINGER_MODE_NORMAL;
		}
		
		// A missing or short drawable array is logged instead of crashing the bar.
		try{
			ringIcon.setImageDrawable(ringerModeDrawables[ringerMode]);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sets the image at once and applies alpha and tint in a posted runnable. The runnable reads
	 * ACCELEROMETER_ROTATION (0 when absent) when it runs, so it shows the setting as of that
	 * moment.
	 */
	private void updateAutoRotation() {
		if (autoRotationIcon == null) {
			return;
		}
		
		// View.post queues the runnable on the UI thread; before the view is attached, it holds
		// the runnable until attachment.
		post(new Runnable() {
			
			@Override
			public void run() {
				int isRotate = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
				
				if (isRotate == 0) {
					autoRotationIcon.setAlpha(ALPHA_OFF);
				} else {
					autoRotationIcon.setAlpha(ALPHA_ON);
				}
				
				ResourceManager resourceMgr = LauncherApp.getInstance().getResourceManager();
				autoRotationDrawable.setColorFilter(resourceMgr.getHomeColorFilter());
				
			}
		});
		
		autoRotationIcon.setImageDrawable(autoRotationDrawable);
	}
	/**
	 * level indexes the five-image array directly and must lie in 0..4.
	 */
	private void updatePhoneSignal(boolean enabled, int level) {
		if (phoneSignalView == null) {
			return;
		}
		phoneSignalView.setImageDrawable(phoneSignalDrawables[level]);
	}

	private void refreshPlaceholder() {
	}

	/**
	 * Only the count decides the look: 0 or less dims the icon and any positive count shows it at
	 * full alpha. The image itself is set at once.
	 */
	private void updateBadge(String packageName, String className, final int badgeCount) {
		if (messageIcon == null) {
			return;
		}
		
		post(new Runnable() {
			
			@Override
			public void run() {
				if (badgeCount <= 0) {
					messageIcon.setAlpha(ALPHA_OFF);
				} else {
					messageIcon.setAlpha(ALPHA_ON);
				}
				
				ResourceManager resourceMgr = LauncherApp.getInstance().getResourceManager();
				messageDrawable.setColorFilter(resourceMgr.getHomeColorFilter());
				
			}
		});
		messageIcon.setImageDrawable(messageDrawable);
		
	}

	/**
	 * Sets only alpha and tint; the Bluetooth image was assigned once in onFinishInflate. States
	 * other than the four adapter states keep ALPHA_OFF.
	 */
	private void updateBluetooth(int state) {
		if (bluetoothIcon == null) {
			return;
		}
		float alpha = ALPHA_OFF;
		switch (state) {
		case BluetoothAdapter.STATE_OFF:
			alpha = ALPHA_OFF;
			break;
		case BluetoothAdapter.STATE_ON:
			alpha = ALPHA_ON;
			break;
		case BluetoothAdapter.STATE_TURNING_OFF:
		case BluetoothAdapter.STATE_TURNING_ON:
			alpha = ALPHA_ING;
			break;
		}
		bluetoothIcon.setAlpha(alpha);
		ResourceManager resourceMgr = LauncherApp.getInstance().getResourceManager();
		bluetoothDrawable.setColorFilter(resourceMgr.getHomeColorFilter());
	}

	/**
	 * Alpha and tint are applied in a posted runnable, so the change appears after the current
	 * message on the UI thread finishes.
	 */
	private void updateGps(final boolean enabled) {
		if (gpsIcon == null) {
			return;
		}
		
		post(new Runnable() {
			
			@Override
			public void run() {
				if (enabled) {
					gpsIcon.setAlpha(ALPHA_ON);
				} else {
					gpsIcon.setAlpha(ALPHA_OFF);
				}
				
				ResourceManager resourceMgr = LauncherApp.getInstance().getResourceManager();
				gpsDrawable.setColorFilter(resourceMgr.getHomeColorFilter());
				
			}
		});
	}

	/**
	 * Works like updateGps, but the tint goes onto the ImageView rather than the shared drawable,
	 * so only this view is tinted.
	 */
	private void updateFlashlight(final boolean on) {
		if (flashlightIcon == null) {
			return;
		}
		
		post(new Runnable() {
			
			@Override
			public void run() {
				if (on) {
					flashlightIcon.setAlpha(ALPHA_ON);
				} else {
					flashlightIcon.setAlpha(ALPHA_OFF);
				}
				
				ResourceManager resourceMgr = LauncherApp.getInstance().getResourceManager();
				flashlightIcon.setColorFilter(resourceMgr.getHomeColorFilter());
				
			}
		});
	}

	/**
	 * Shows data as on at full alpha and off at ALPHA_OFF. Does nothing when no data tile was
	 * created.
	 */
	private void updateData(boolean enabled) {
		if(dataIcon != null && dataSetting != null){
			dataIcon.setAlpha(enabled?ALPHA_ON:ALPHA_OFF);
			dataIcon.setImageDrawable(dataDrawable);
		}
	}

	/**
	 * Each click listener below logs a LauncherBar Component Click event, tagged with its
	 * Function.Type, on its success path.
	 */
	class FlashClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Casting the context to Launcher means the bar must be inflated inside the Launcher
			// activity; any other context throws ClassCastException here.
			Launcher launcher = (Launcher) getContext();
			// Without camera permission, the permission page is shown and the flashlight is left
			// untouched.
			if(!CompatibilitySupport.checkPermission(launcher, Manifest.permission.CAMERA)){
				String[] reqPermissions = new String[]{Manifest.permission.CAMERA};
				PermissionPageController.getInstance().showPermissionPage(launcher, reqPermissions, true);
			}else{
				boolean isToggled = FlashlightController.getInstance((LauncherApplication) getContext().getApplicationContext()).toggle();
				// The checkable view is flipped only when the controller reports that the toggle
				// took effect, which keeps its checked state in step with the light.
				if(isToggled)((Checkable)v).toggle();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Function.Type", "Flash");
				AppEventTracker.logEvent(getContext(), "LauncherBar Component Click", map);
			}
		}
	}

	class DataClickListener implements OnClickListener { 
		
		@Override
		public void onClick(View v) {
			// Only asks the tile to change. updateData is not called here, so the icon follows the
			// tile's OnReceiverListener callback set in onFinishInflate.
			if(dataSetting != null){
				dataSetting.setState();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Function.Type", "Data");
			AppEventTracker.logEvent(getContext(), "LauncherBar Component Click", map);
		}
	}
	
	/**
	 * Does not change GPS itself. It opens the system location settings, and the icon is then
	 * updated through gpsListener.
	 */
	class GpsClickListener implements OnClickListener { 
		
		@Override
		public void onClick(View v) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Function.Type", "Gps");
			AppEventTracker.logEvent(getContext(), "LauncherBar Component Click", map);
			
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        intent.addCategory("android.intent.category.DEFAULT");
	        getContext().startActivity(intent);
		}
	}

	class BluetoothClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Null on devices without Bluetooth. Then nothing is toggled, but the click is still
			// logged.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				if (adapter.isEnabled()) {
					adapter.disable();
				} else {
					adapter.enable();
				}
				// BluetoothAdapter.enable and disable return before the change completes, so the
				// state read here is usually a turning state, shown at ALPHA_ING. The final state
				// arrives through bluetoothListener.
				updateBluetooth(adapter.getState());
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Function.Type", "BlueTooth");
			AppEventTracker.logEvent(getContext(), "LauncherBar Component Click", map);
		}
	}

	class WifiClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			final WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
			// setWifiEnabled runs on a background thread. Only the disabled and enabled states are
			// flipped, so a click during enabling or disabling changes nothing. onPostExecute
			// repaints on the UI thread using the state read at that point.
			new AsyncTask<Void, Void, Object>() {

				@Override
				protected Object doInBackground(Void... params) {
					int wifiState = wifiManager.getWifiState();

					if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
						wifiManager.setWifiEnabled(true);
					} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
						wifiManager.setWifiEnabled(false);
					}

					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					updateWifi(wifiManager.getWifiState(),
							NetworkStatusMonitor.getInstance().getWifiRssi(),
							NetworkStatusMonitor.getInstance().getWifiDescription());
					super.onPostExecute(result);
				}

			}.execute();
			// Logged at once, before the background toggle finishes.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Function.Type", "Wifi");
			AppEventTracker.logEvent(getContext(), "LauncherBar Component Click", map);
		}
	}

	/**
	 * Places the volume dialog just below the tapped icon. yPos is the icon's bottom on screen
	 * plus a margin, minus the status bar height taken from the top of the visible display frame.
	 * For example, a top of 100, height 48, margin 8 and status bar 24 give 132.
	 */
	class RingSettingClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			if (ringSettingIcon != null) {

				Launcher context = (Launcher) getContext();
				int statusBarHeight = 0;
				Rect rect = new Rect();
				Window window = context.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				statusBarHeight = rect.top;

				int[] location = new int[2];
				view.getLocationOnScreen(location);

				int marginOffset = context.getResources().getDimensionPixelSize(R.dimen.popup_launchebar_ring_sett_margin_top);
				int yPos = 0;

				try {
					int height = view.getHeight();
					yPos = location[1] + height + marginOffset - statusBarHeight;
					LauncherBarWidgetRingSettDialog.newInstance(yPos).show(context.getFragmentManager(), DIALOG_FRAGMENT_TAG_LauncherBarWidget_LauncherBarWidgetRingSettDialog);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Function.Type", "SoundLevel");
					AppEventTracker.logEvent(getContext(), "LauncherBar Component Click", map);
				} catch (IllegalStateException e) {
					// FragmentManager throws IllegalStateException when a fragment is shown after
					// the activity has saved its state. The dialog is then skipped and the click
					// is not logged.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writing Settings.System needs the write-settings grant. Without it, the user is asked
	 * through a confirm dialog and nothing changes.
	 */
	class AutoRotationClickListener implements OnClickListener {
		public void onClick(View view) {
			if (!CompatibilitySupport.canWriteSettings((Launcher) getContext())) {
				requestWriteSettingsPermission();
			} else {
				// Flips ACCELEROMETER_ROTATION between 0 and 1. The icon is refreshed directly,
				// and while the view is attached RotationObserver also calls updateAutoRotation
				// when it sees the change.
				int isRotate = Settings.System.getInt(getContext().getContentResolver(), 
						Settings.System.ACCELEROMETER_ROTATION, 0);
				if (isRotate == 0) {
					// Turn on rotation
					Settings.System.putInt(getContext().getContentResolver(), 
							Settings.System.ACCELEROMETER_ROTATION, 1);
				} else {
					// Turn off rotation
					Settings.System.putInt(getContext().getContentResolver(), 
							Settings.System.ACCELEROMETER_ROTATION, 0);
				}
				updateAutoRotation();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Function.Type", "AutoRotation");
				AppEventTracker.logEvent(getContext(), "LauncherBar Component Click", map);
			}
		}
	}

	/**
	 * On confirm, hands off to CompatibilitySupport.requestWriteSettings with request code 100. A
	 * refusal does nothing further.
	 */
	private void requestWriteSettingsPermission() {
		String message = getResources().getString(R.string.launcher_bar_auto_rotation_request_write_settings);
		final Launcher launcher = (Launcher) getContext();
		ConfirmDialog dialog = new ConfirmDialog(launcher, message);
		dialog.setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirm(boolean confirm) {
				if (confirm) {
					CompatibilitySupport.requestWriteSettings(launcher, 100);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Watches only the ACCELEROMETER_ROTATION URI, with descendants off, and repaints the rotation
	 * icon on every change. Callbacks run on the handler given at construction.
	 */
	private class RotationObserver extends ContentObserver {
		RotationObserver(Handler handler) {
			super(handler);
		}

		void registerObserver() {
			getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
		}

		void unregisterObserver() {
			getContext().getContentResolver().unregisterContentObserver(this);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateAutoRotation();
		}
	}

	/**
	 * Registered with ringerFilter, so it fires on RINGER_MODE_CHANGED_ACTION. The intent is not
	 * inspected; the mode is reread from AudioManager.
	 */
	public class RingBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateRingerMode();
		}
	}

	/**
	 * Cycles silent to normal, normal to vibrate, and vibrate to silent. On API 21 and 22, when
	 * the Utilities model check passes, it only alternates: normal goes to vibrate and anything
	 * else goes to normal.
	 */
	class RingerModeClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

			int ringerMode = audioManager.getRingerMode();

			if ((Utilities.isLGModel() && Build.VERSION.SDK_INT < 23) && Build.VERSION.SDK_INT >= 21) {
				ringerMode = (ringerMode == AudioManager.RINGER_MODE_NORMAL ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
			} else {
				if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
					ringerMode = AudioManager.RINGER_MODE_NORMAL;
				} else {
					if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
						ringerMode = AudioManager.RINGER_MODE_VIBRATE;
					} else {
						ringerMode = AudioManager.RINGER_MODE_SILENT;
					}
				}
			}
			// The icon is refreshed right after the mode is set, and the resulting ringer
			// broadcast refreshes it again through RingBroadCastReceiver.
			audioManager.setRingerMode(ringerMode);
			updateRingerMode();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Function.Type", "Ring Vibration");
			AppEventTracker.logEvent(getContext(), "LauncherBar Component Click", map);
		}
	}

	/**
	 * Logs the press, opens the launcher's bar settings screen and plays long-press haptic
	 * feedback even if the view has haptics off. Returning true consumes the press, so no click
	 * follows.
	 */
	class SettingLongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Function.Type", "Setting");
			AppEventTracker.logEvent(getContext(), "LauncherBar Component Click", map);
			
			((Launcher) getContext()).openLauncherBarWidgetSettting();
			v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
			return true;
		}
		
	}
	
	/**
	 * Dialog with four sliders for ring, media, voice-call and system volume, placed at the y
	 * offset passed to newInstance.
	 */
	public static class LauncherBarWidgetRingSettDialog extends DialogFragment {
		private SeekBar systemSeekBar;
		private View systemSeekBarImage;

		/**
		 * yPos goes into the fragment arguments under viewY. The framework keeps arguments when it
		 * recreates the fragment, so onCreateDialog can still read the value.
		 */
		public static LauncherBarWidgetRingSettDialog newInstance(int yPos) {
			LauncherBarWidgetRingSettDialog d = new LauncherBarWidgetRingSettDialog();
			Bundle b = new Bundle();
			b.putInt("viewY", yPos);
			d.setArguments(b);
			return d;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle arg = getArguments();
			int marginY = arg.getInt("viewY");
			Activity context = getActivity();

			Dialog d = new Dialog(context);

			View v = View.inflate(context, R.layout.dialog_new_launcherbar_ring_sett, null);
			d.setContentView(v);
			d.setCanceledOnTouchOutside(true);

			// With TOP gravity, p.y moves the dialog down by marginY pixels.
			WindowManager.LayoutParams p = d.getWindow().getAttributes();
			p.gravity = Gravity.TOP | Gravity.CENTER;
			p.y = marginY;

			int currentVolume;

			// init seekbar
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

			SeekBar ringSb = (SeekBar) v.findViewById(R.id.dialog_new_launcherbar_ring_sett_seekbar_ring);
			ringSb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
			ringSb.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));

			SeekBar mediaSb = (SeekBar) v.findViewById(R.id.dialog_new_launcherbar_ring_sett_seekbar_media);
			mediaSb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			mediaSb.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			SeekBar callSb = (SeekBar) v.findViewById(R.id.dialog_new_launcherbar_ring_sett_seekbar_call);
			callSb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
			callSb.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

			// The system slider and its image are kept in fields because the ring slider's
			// listener updates them later.
			systemSeekBar = (SeekBar) v.findViewById(R.id.dialog_new_launcherbar_ring_sett_seekbar_system);
			systemSeekBarImage = v.findViewById(R.id.dialog_new_launcherbar_ring_sett_seekbar_system_img);
			systemSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
			systemSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
			// A system volume of 0 disables both the slider and its image.
			systemSeekBar.setEnabled(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) != 0);
			systemSeekBarImage.setEnabled(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) != 0);

			ringSb.setOnSeekBarChangeListener(seekBarListener);
			mediaSb.setOnSeekBarChangeListener(seekBarListener);
			callSb.setOnSeekBarChangeListener(seekBarListener);
			systemSeekBar.setOnSeekBarChangeListener(seekBarListener);

			return d;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		/**
		 * Initialized when the fragment object is created, before onCreateDialog runs, so the
		 * listener exists when the sliders are wired to it.
		 */
		private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			// Only logs which slider the user began to drag. An unrecognized id logs a null
			// Function.Type.
			public void onStartTrackingTouch(SeekBar seekBar) {
				String type = null;
				switch (seekBar.getId()) {
				case R.id.dialog_new_launcherbar_ring_sett_seekbar_ring:
					type = "Ring";
					break;
				case R.id.dialog_new_launcherbar_ring_sett_seekbar_media:
					type = "Music";
					break;
				case R.id.dialog_new_launcherbar_ring_sett_seekbar_call:
					type = "Voice Call";
					break;
				case R.id.dialog_new_launcherbar_ring_sett_seekbar_system:
					type = "System";
					break;
				}
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Function.Type", type);
				AppEventTracker.logEvent(seekBar.getContext(), "LauncherBar Component Click", map);
			}

			// Only changes made by the user are written to AudioManager, with flags 0, so no
			// system volume panel is shown. Calls to setProgress from code, such as the system
			// slider refresh below, arrive with fromUser false and are ignored, so they never
			// write a volume back.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				switch (seekBar.getId()) {
				case R.id.dialog_new_launcherbar_ring_sett_seekbar_ring:
					if (!fromUser)
						break;
					audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
					// Changing the ring volume can change the system stream, so the system slider
					// is reread and stays enabled only while the ring volume is above 0.
					systemSeekBarImage.setEnabled(progress != 0);
					systemSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
					systemSeekBar.setEnabled(progress != 0);
					break;
				case R.id.dialog_new_launcherbar_ring_sett_seekbar_media:
					if (!fromUser)
						break;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					break;
				case R.id.dialog_new_launcherbar_ring_sett_seekbar_call:
					if (!fromUser)
						break;
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
					break;
				case R.id.dialog_new_launcherbar_ring_sett_seekbar_system:
					if (!fromUser)
						break;
					audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
					break;
				}
			}
		};

	}
	
	
	// battery monitor
	private BatteryLevelListener batteryListener = new BatteryLevelListener() {

		@Override
		public void onBatteryVoltChanged(String volt) {
		}

		@Override
		public void onBatteryTemperChanged(int t) {
		}

		@Override
		public void onBatteryPlugged(boolean plugged) {
		}

		// Of the battery callbacks, only the level change is used; it repaints the battery views.
		@Override
		public void onBatteryLevelChanged(int level) {
			updateBattery(level);
		}
	};
	// time monitor
	private TimeChangeListener timeListener = new TimeChangeListener() {

		// Each time change from ClockBatteryMonitor repaints the clock and the date layout.
		@Override
		public void onTimeChanged(Calendar c) {
			updateTime(c);
		}
	};
	/**
	 * The monitor listeners are held in fields so that the same object added on attach can be
	 * removed on detach. Each one forwards straight to its update method.
	 */
	private WifiSignalChangedListener wifiSignalListener = new WifiSignalChangedListener() {

		@Override
		public void onWifiSignalChanged(int state, int rssi, String description) {
			updateWifi(state, rssi, description);
		}
	};
	private PhoneStateChangedListener phoneStateListener = new PhoneStateChangedListener() {

		@Override
		public void onPhoneStateChanged(boolean enabled, int level) {
			updatePhoneSignal(enabled, level);
		}

	};

	private BluetoothListener bluetoothListener = new BluetoothListener() {
		@Override
		public void onBluetoothChanged(int state) {
			updateBluetooth(state);
		}
	};

	private GpsListener gpsListener = new GpsListener() {
		@Override
		public void onGPSChanged(boolean enabled) {
			updateGps(enabled);
		}
	};
	
	private FlashListener flashListener = new FlashListener() {
		@Override
		public void onFlashChanged(boolean enabled){
			updateFlashlight(enabled);
		}
	};

	// intent filters
	private IntentFilter batteryFilter;
	private IntentFilter timeFilter;
	// receiver
	private IntentFilter badgeFilter;
	/**
	 * Broadcast action that badgeReceiver listens for. The filter is built in initIntentFilters
	 * and registered on each attach.
	 */
	private static final String ACTION_BADGE_COUNT_UPDATE_MESSAGE = "SKPLAUNCHER_BADGE_COUNT_CHANGED_MESSAGE";
	
	private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String packageName = intent.getStringExtra("badge_packageName");
			String className = intent.getStringExtra("badge_className");
			// A missing count defaults to 0, which dims the message icon.
			int badgeCount = intent.getIntExtra("badge_count", 0);
			
			updateBadge(packageName, className, badgeCount);
		}
	};

	/**
	 * Forwards start to the data tile and repaints, since the data state may have changed while
	 * the tile was stopped. Pair it with onStop.
	 */
	public void onStart() {
		if(dataSetting != null){
			dataSetting.onStart();
			updateData(dataSetting.getState() == 1);
		}
	}

	/**
	 * Forwards stop to the data tile. Does nothing when there is no data icon.
	 */
	public void onStop() {
		if(dataSetting != null){
			dataSetting.onStop();
		}
	}

	/**
	 * Subclasses fill the drawable fields and arrays here. It runs from this class's constructor,
	 * before the subclass's own field initializers and constructor body, so an implementation must
	 * not depend on them.
	 */
	abstract void setupDrawable(Context context);
}
