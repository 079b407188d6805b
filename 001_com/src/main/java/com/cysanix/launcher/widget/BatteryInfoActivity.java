/*
 * Shows a detail screen for the battery widget: a themed circle view with live level, charge
 * state, temperature and voltage, plus one random battery tip with a link to a related system
 * setting. onCreate reads the widget's theme extras, registers a battery-change receiver that
 * onDestroy unregisters, and wires click handlers for settings screens, the all-tips list, a
 * power-saving screen and the widget's configure screen. The receiver keeps the last readings in
 * fields and redraws only what changed. Settings intents are built per Android release and
 * manufacturer, and opening general Settings is the fallback when starting one throws.
 */
package com.cysanix.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.oneshot.activity.OneShotMainActivity;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;

public class BatteryInfoActivity extends TrackedActivity {

	private BatteryWidgetTheme1 batteryCircle;
	private int widgetId;
	private ImageView themeSettingButton;
	private String[] tips;
	private String[] tipSettings;
	/**
	 * Drawn once in onCreate from tips.length and used to index both tips and tipSettings, so
	 * tipSettings needs at least as many entries as tips.
	 */
	private int tipIndex;
	private TextView tipSettingView;
	private String styleName;
	private String packageName;
	private String prefix;
	/**
	 * Last readings from ACTION_BATTERY_CHANGED; the receiver compares each new reading against
	 * these so a circle setter runs only when its value changed.
	 */
	private int batteryLevel;
	private int plugged;
	private int voltage;
	private int temperature;

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int oldLevel = batteryLevel;
				int oldPlugged = plugged;
				int oldVoltage = voltage;
				int oldTemper = temperature;

				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				temperature = intent.getIntExtra(
						BatteryManager.EXTRA_TEMPERATURE, 0);
				voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

				// Turns the raw level into a percentage, with scale defaulting to 100 when absent;
				// level 45 on scale 50 gives 90, and integer division rounds down.
				batteryLevel = level * 100 / scale;

				if (oldLevel != batteryLevel) {
					batteryCircle.setBatteryLevel(batteryLevel);
				}
				// plugged starts at -1 (see startMonitoring), so the first broadcast redraws the
				// charge state whatever value it carries.
				if (oldPlugged != plugged) {
					boolean ischarge = (plugged != 0);
					batteryCircle.setInfoPlugged(ischarge, packageName,
							styleName, prefix, true);
				}
				if (oldTemper != temperature) {
					batteryCircle.setBatteryTemper(temperature);
				}
				if (oldVoltage != voltage) {
					String batteryVolt = formatVoltage(voltage);
					batteryCircle.setBatteryVolt(batteryVolt);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_info_activity);

		themeSettingButton = (ImageView) findViewById(R.id.battery_theme_setting_btn);
		widgetId = getIntent().getIntExtra("BatteryWidgetId", 0);
		// These theme extras go to the circle view so it draws with the same theme package, style
		// and prefix as the widget that was tapped.
		packageName = getIntent().getStringExtra("PackageName");
		styleName = getIntent().getStringExtra("StyleName");
		prefix = getIntent().getStringExtra("Prefix");
		Resources resources = getApplicationContext().getResources();
		tips = resources.getStringArray(R.array.battery_tips);
		tipSettings = resources.getStringArray(R.array.battery_tip_settings);
		batteryCircle = (BatteryWidgetTheme1) findViewById(R.id.battery_circle);
		batteryCircle.isInfoActivity(packageName, styleName, prefix, true);

		// battery monitoring
		startMonitoring();

		new LayoutedTextView(getApplicationContext());
		LayoutedTextView tipTextView = (LayoutedTextView) findViewById(R.id.battery_random_tip);
		// nextInt throws if the tips array is empty.
		tipIndex = new Random().nextInt(tips.length);
		tipTextView.setText(tips[tipIndex]);
		tipTextView
				.setOnLayoutListener(new LayoutedTextView.OnLayoutListener() {
					@Override
					public void onLayouted(TextView textView) {
						// Runs once the tip text is laid out and its line count is known: a
						// one-line tip centres the "Tip N." label vertically, while a wrapped tip
						// aligns it to the top with extra padding. Index 0 shows as "Tip 1.".
						int num = textView.getLineCount();
						TextView tip_num = (TextView) findViewById(R.id.battery_random_tip_num);
						tip_num.setText("Tip " + (tipIndex + 1) + ". ");
						if (num == 1) {
							tip_num.setGravity(Gravity.CENTER_VERTICAL);
							tip_num.setPadding(0, 0, 0, 0);
						} else {
							tip_num.setGravity(Gravity.TOP);
							int topPadding = resources
									.getDimensionPixelSize(R.dimen.widget_battery_info_tip_num_top_padding);
							tip_num.setPadding(0, topPadding, 0, 0);
						}
					}
				});

		themeSettingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setComponent(new ComponentName(getApplicationContext()
						.getPackageName(),
						"com.cysanix.launcher.widget.BatteryConfigureActivity"));

				i.putExtra("homeWidgetId", widgetId);
				i.putExtra("homeWidgetType", 58);
				startActivity(i);
				setLogEvent("Battery Widget Style Setting", "theme setting");
			}
		});

		tipSettingView = (TextView) findViewById(R.id.battery_tip_setting);
		// Indexes 4 and 9 are the ones for which getSettingLink returns null, so their setting
		// link is hidden.
		if (tipIndex == 4 || tipIndex == 9) {
			tipSettingView.setVisibility(View.GONE);
		} else {
			tipSettingView.setVisibility(View.VISIBLE);
		}
		tipSettingView.setText(tipSettings[tipIndex]);
		tipSettingView.setOnTouchListener(new TouchHighlightListener());
		tipSettingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tip whose text equals battery_tip_6 opens OneShotMainActivity in this app
				// instead of a system screen; this check compares text, not the index.
				if (tips[tipIndex].equals(resources
						.getString(R.string.battery_tip_6))) {
					Intent intent = new Intent(BatteryInfoActivity.this,
							OneShotMainActivity.class);
					startActivity(intent);
				} else {
					try {
						Intent intent = getSettingLink(tipIndex);
						startActivity(intent);

					} catch (Exception e) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
				setLogEvent("Battery Widget Move to Tip Setting", "tip setting");
			}
		});

		LinearLayout allTips = (LinearLayout) findViewById(R.id.all_battery_tips);
		LinearLayout saver = (LinearLayout) findViewById(R.id.battery_saving);

		allTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),
						BatteryAllTipsActivity.class);
				startActivity(intent);
				setLogEvent("Battery Widget Show All Tips", "all tips");
			}
		});

		saver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					startActivity(batterySaverSetting());
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				setLogEvent("Battery Widget Move to Power Saving Setting",
						"power setting");
			}
		});
		setLogEventForStart("battery Widget click");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made by startMonitoring in onCreate, so the receiver does
		// not outlive the activity.
		unregisterReceiver(batteryReceiver);
	}

	private void startMonitoring() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// -1 makes the first broadcast count as a plug change. Until that broadcast arrives,
		// refreshViews below draws the field defaults: level 0, charging shown because -1 is
		// non-zero, temperature 0 and voltage "0.0".
		plugged = -1;
		registerReceiver(batteryReceiver, iFilter);
		refreshViews();
	}

	/**
	 * Converts millivolts to volts with one truncated decimal: 4123 gives 4 volts, remainder 123,
	 * and 123 / 100 = 1, so "4.1". The last two digits are dropped, never rounded.
	 */
	private String formatVoltage(int millivolts) {
		int volts = millivolts / 1000;
		String batteryVolt = Integer.toString(volts) + ".";
		millivolts -= volts * 1000;
		batteryVolt += millivolts / 100;
		return batteryVolt;
	}

	private void refreshViews() {
		batteryCircle.setBatteryLevel(batteryLevel);
		boolean ischarge = (plugged != 0);
		batteryCircle.setInfoPlugged(ischarge, packageName, styleName, prefix,
				true);
		batteryCircle.setBatteryTemper(temperature);
		String batteryVolt = formatVoltage(voltage);
		batteryCircle.setBatteryVolt(batteryVolt);
	}

	/**
	 * Logs one "battery Widget detail" event whose single parameter maps the action label to its
	 * value.
	 */
	public void setLogEvent(String action, String value) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(action, value);
		AppEventTracker.logEvent(getApplicationContext(),
				"battery Widget detail", param);
	}

	/**
	 * The category and NEW_TASK flag set here stay only in cases that set an action on this same
	 * intent; cases 7 and 8 replace it with the helpers' intents, and 4 and 9 return null. An
	 * index with no case, such as 5, returns the intent with no action set.
	 */
	public Intent getSettingLink(int tipIndex) {
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (tipIndex) {
		case 0:
			intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			break;
		case 1:
			intent.setAction(Settings.ACTION_SYNC_SETTINGS);
			break;
		case 2:
			intent.setAction(Settings.ACTION_DISPLAY_SETTINGS);
			break;
		case 3:
			intent.setAction(Settings.ACTION_WIFI_SETTINGS);
			break;
		case 4:
			intent = null;
			break;
		case 6:
			intent.setAction(Settings.ACTION_SOUND_SETTINGS);
			break;
		case 7:
			intent = airplaneModeSetting();
			break;
		case 8:
			intent = batterySaverSetting();
			break;
		case 9:
			intent = null;
			break;
		}
		return intent;
	}

	/**
	 * Samsung devices open a named Settings activity directly: a parsed release above 442, or one
	 * of the two listed models, gets the airplane-mode screen, and any other gets the wireless
	 * screen. For example, "4.4.2" parses to 442, which is not above 442, so it gets the wireless
	 * screen unless the model matches. Other devices use the standard airplane-mode action.
	 */
	public Intent airplaneModeSetting() {
		Intent intent = null;
		if (Utilities.isSamsungModel()) {
			int version = parseVersion(android.os.Build.VERSION.RELEASE);
			boolean isForce4Dot2 = ((version > 442)
					|| Build.MODEL.equals("SM-N900S") || Build.MODEL
						.equals("SM-G900S"));

			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			String settingsClassName = "com.android.settings.Settings$"
					+ (isForce4Dot2 ? "AirplaneModeSettingsActivity"
							: "WirelessSettingsActivity");
			intent.setComponent(new ComponentName("com.android.settings",
					settingsClassName));
		} else {
			intent = new Intent();
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		}
		return intent;
	}

	// "4.4.2" -> 442, "5.1" -> 510
	private int parseVersion(String version) {
		// A missing second part counts as 0, so a release such as "11" gives 1100. A non-numeric
		// part throws NumberFormatException, which the click handlers catch to fall back to
		// Settings.
		StringTokenizer tok = new StringTokenizer(version, ".");
		int tokCount = tok.countTokens();
		int value = 0;

		for (int i = 2; i > 0 && tok.hasMoreTokens(); i--) {
			value += Integer.parseInt(tok.nextToken()) * (int) Math.pow(10, i);
		}
		if (tokCount == 3) {
			value += Integer.parseInt(tok.nextToken());
		}
		return value;
	}

	/**
	 * Picks a power-saving screen by API level and manufacturer. API 24+ on Samsung opens
	 * Samsung's battery activity. API 21 to 23, and non-Samsung devices on 24+, open a Settings
	 * activity, with the generic power-saving one for Samsung releases at or above 510. Releases
	 * below API 21 get a per-manufacturer screen, or null.
	 */
	public Intent batterySaverSetting() {
		Intent i = null;
		if (Build.VERSION.SDK_INT >= 24 && Utilities.isSamsungModel()) {
			i = new Intent();
			final String PACKAGE_NAME = "com.samsung.android.lool";
			final String CLASS_NAME = "com.samsung.android.sm.ui.battery.BatteryActivity";

			i.setComponent(new ComponentName(PACKAGE_NAME, CLASS_NAME));
		} else if (Build.VERSION.SDK_INT >= 21) {
			i = new Intent();
			int version = parseVersion(android.os.Build.VERSION.RELEASE);

			if (Utilities.isSamsungModel() && (version >= 510)) {
				i.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.Settings$GenericPowerSavingModeActivity"));
			} else {
				i.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.Settings$BatterySaverSettingsActivity"));
			}
		} else {
			i = new Intent(Intent.ACTION_MAIN);

			if (Utilities.isSamsungModel()) {
				i.addCategory(Intent.CATEGORY_DEFAULT);
				ComponentName runComponent = new ComponentName(
						"com.android.settings",
						"com.android.settings.Settings$PowerSavingModeSettingsActivity");
				i.setComponent(runComponent);
			} else if (Utilities.isLGModel()) {
				// LG's route opens the Settings main activity and asks it, through the
				// :android:show_fragment extra, to show the power-save fragment.
				i.setClassName("com.android.settings",
						"com.android.settings.Settings");
				i.putExtra(
						":android:show_fragment",
						"com.android.settings.powersave.PowerSaveSettings");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else if (Utilities.isPantechModel()) {
				i.addCategory(Intent.CATEGORY_DEFAULT);
				ComponentName runComponent = new ComponentName(
						"com.android.settings",
						"com.android.settings.Settings$EcoModeSettingsActivity");
				i.setComponent(runComponent);
			} else {
				// No known screen exists for other manufacturers below API 21; both callers start
				// the result inside a try whose catch opens general Settings.
				i = null;
			}
		}
		return i;
	}

}
