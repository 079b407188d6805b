/*
 * Builds the weather full card on the FullCard base. Buttons open the search, settings and guide
 * screens or request fresh weather, and refresh redraws current conditions, the daily forecast and
 * a row of place tabs from the engine returned by getYWWeather. While resumed, the card listens
 * for picked-place and weather-updated broadcasts and keeps the engine's updates running; onPause
 * stops both. Every broadcast received ends in refresh.
 */
package com.cysanix.card.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.weather.a.WeatherIconResolver;
import com.cysanix.card.weather.c.CurrentWeather;
import com.cysanix.card.weather.c.DebugConfig;
import com.cysanix.card.weather.c.LocationInfo;
import com.cysanix.card.weather.widget.YWDefaultSettingActivity;
import com.cysanix.card.weather.widget.YWGuideActivity;
import com.cysanix.card.weather.widget.YWLocInfoAgreeDialog;
import com.cysanix.card.weather.widget.YWSearchLocActivity;
import com.cysanix.cfw.FullCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The weather full card: the place and its weather now, the daily forecast, and the place list
 * (device place, places added by search) to switch between. Search, settings and guide open the
 * card's screens; a place picked in search (broadcast com.cysanix.card.weather.action_0) is added
 * and shown.
 */
public class WeatherFullCard extends FullCard {
	/**
	 * Request code matched in onActivityResult to read the settings screen's answer.
	 */
	private static final int REQUEST_SETTINGS = 1;
	public static final String ACTION_LOCATION_PICKED = "com.cysanix.card.weather.action_0";

	/** Set by a mini card that opens this card. */
	public boolean mSelectedFromMiniCard;

	private final WeatherCardContext mCardContext;
	private Activity mActivity;
	private View mRoot;

	/**
	 * Registered only between onResume and onPause. Every broadcast it gets ends in refresh, so
	 * both a picked place and a weather update redraw the card.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_LOCATION_PICKED.equals(intent.getAction())) {
				LocationInfo location = (LocationInfo) intent.getSerializableExtra("location");
				if (location != null) {
					DebugConfig engine = mCardContext.getYWWeather();
					// The index addLocation returns becomes the selection and is fetched at once.
					int index = engine.addLocation(location);
					engine.setSelectedIndex(index);
					engine.requestWeather(index, null);
				}
			}
			refresh();
		}
	};

	public WeatherFullCard(WeatherCardContext cardContext) {
		super(cardContext);
		mCardContext = cardContext;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for starting screens, registering the receiver and showing the consent dialog.
		mActivity = activity;
	}

	@Override
	public int getCardLayout() {
		return R.layout.yw_full_card;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRoot is also what refresh draws into; until it is set, refresh does nothing.
		mRoot = super.onCreateView(inflater, container, savedInstanceState);
		mRoot.findViewById(R.id.yw_full_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, YWSearchLocActivity.class));
			}
		});
		mRoot.findViewById(R.id.yw_full_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugConfig engine = mCardContext.getYWWeather();
				Intent intent = new Intent(mActivity, YWDefaultSettingActivity.class);
				// The current settings travel as extras so the settings screen starts from them.
				// The same three keys are read back in onActivityResult.
				intent.putExtra("degreeMode", engine.isDegreeMode());
				intent.putExtra("usePhotoImage", engine.isUsePhotoImage());
				intent.putExtra("isAgreeLocation", engine.isAgreeLocation());
				mActivity.startActivityForResult(intent, REQUEST_SETTINGS);
			}
		});
		mRoot.findViewById(R.id.yw_full_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, YWGuideActivity.class));
			}
		});
		mRoot.findViewById(R.id.yw_full_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update();
			}
		});
		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ACTION_LOCATION_PICKED);
		filter.addAction(DebugConfig.ACTION_WEATHER_UPDATED);
		// Registered on each resume and unregistered on each pause, so broadcasts sent while
		// paused are not received.
		mActivity.registerReceiver(mReceiver, filter);
		DebugConfig engine = mCardContext.getYWWeather();
		// The device place needs the user's consent first.
		if (engine.getSelectedIndex() == 0 && !engine.isAgreeLocation() && engine.getLocations().isEmpty()
				&& mActivity.getFragmentManager().findFragmentByTag("yw_agree") == null) {
			// Shown only when the device place is selected, consent is missing and no places were
			// added. The "yw_agree" fragment tag check keeps a later resume from stacking a second
			// dialog.
			new YWLocInfoAgreeDialog.Builder(mCardContext).setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugConfig e = mCardContext.getYWWeather();
					// Keeps the other two settings, stores consent as true, then fetches index 0,
					// the device place.
					e.saveSettings(e.isDegreeMode(), e.isUsePhotoImage(), true);
					e.requestWeather(0, null);
				}
			}).build().show(mActivity.getFragmentManager(), "yw_agree");
		}
		engine.startUpdates();
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		mCardContext.getYWWeather().stopUpdates();
		try {
			mActivity.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries data is applied. Missing extras fall back to degreeMode true and
		// the other two false.
		if (requestCode == REQUEST_SETTINGS && data != null) {
			DebugConfig engine = mCardContext.getYWWeather();
			engine.saveSettings(data.getBooleanExtra("degreeMode", true), data.getBooleanExtra("usePhotoImage", false),
					data.getBooleanExtra("isAgreeLocation", false));
			refresh();
		}
	}

	@Override
	public void update() {
		DebugConfig engine = mCardContext.getYWWeather();
		engine.requestWeather(engine.getSelectedIndex(), null);
	}

	/** Shows the kept weather of the selected place and the place list. */
	public void refresh() {
		// Broadcasts or calls can arrive before onCreateView has set mRoot; then there is nothing
		// to draw.
		if (mRoot == null) return;
		Context context = mCardContext.getContext();
		DebugConfig engine = mCardContext.getYWWeather();
		DebugConfig.WeatherItem item = engine.getWeatherItem();
		TextView place = (TextView) mRoot.findViewById(R.id.yw_full_location);
		TextView temp = (TextView) mRoot.findViewById(R.id.yw_full_temperature);
		TextView text = (TextView) mRoot.findViewById(R.id.yw_full_weather);
		ImageView icon = (ImageView) mRoot.findViewById(R.id.yw_full_icon);
		LinearLayout daily = (LinearLayout) mRoot.findViewById(R.id.yw_full_daily);
		// Rows are rebuilt on every refresh; without clearing, each call would append another copy
		// of the forecast.
		daily.removeAllViews();
		if (item == null || item.weather == null) {
			// Without weather data, only the city name is shown, when known.
			place.setText(item != null && item.location.cityName != null ? item.location.cityName : "");
			temp.setText("");
			text.setText(R.string.yw_weather_unknown);
			icon.setImageDrawable(null);
		} else {
			LocationInfo l = item.location;
			// The region is appended unless it is empty or equal to the city. City "Seoul" with
			// region "Seoul" shows "Seoul"; with region "Gyeonggi" it shows "Seoul, Gyeonggi".
			place.setText(l.regionName == null || l.regionName.length() == 0 || l.regionName.equals(l.cityName)
					? l.cityName : l.cityName + ", " + l.regionName);
			temp.setText(DebugConfig.getTemperatureText(context, item.weather.temperature));
			text.setText(DebugConfig.getWeatherText(item.weather.weatherCode));
			icon.setImageResource(WeatherIconResolver.getIconResId(context, item.weather.weatherCode, 2));
			if (item.weather.dailyForecasts != null) {
				// Forecast dates are parsed in the English "dd MMM yyyy" form and shown as the
				// short weekday name in the phone's language. A date that fails to parse is shown
				// as it came.
				SimpleDateFormat in = new SimpleDateFormat("dd MMM yyyy", Locale.US);
				SimpleDateFormat out = new SimpleDateFormat("EEE", Locale.getDefault());
				for (CurrentWeather.DailyForecast f : item.weather.dailyForecasts) {
					TextView row = new TextView(context);
					String day;
					try {
						Date d = in.parse(f.date);
						day = out.format(d);
					} catch (Exception e) {
						day = f.date;
					}
					row.setText(day + "  " + DebugConfig.getWeatherText(f.weatherCode) + "  "
							+ DebugConfig.getTemperatureText(context, f.maxTemp) + " / " + DebugConfig.getTemperatureText(context, f.minTemp));
					row.setTextColor(0xFF212121);
					row.setPadding(0, 6, 0, 6);
					daily.addView(row);
				}
			}
		}
		LinearLayout places = (LinearLayout) mRoot.findViewById(R.id.yw_full_places);
		// Tab 0 is the device place and tab i is list entry i-1, so the loop runs to list.size()
		// inclusive. Two saved places give three tabs, 0 to 2.
		places.removeAllViews();
		java.util.ArrayList<LocationInfo> list = engine.getLocations();
		for (int i = 0; i <= list.size(); i++) {
			final int index = i;
			TextView tab = new TextView(context);
			tab.setText(i == 0 ? context.getString(R.string.yw_current_location) : list.get(i - 1).cityName);
			tab.setPadding(16, 8, 16, 8);
			// The tab whose index equals the engine's selection is white; the others are light
			// blue.
			tab.setTextColor(i == engine.getSelectedIndex() ? 0xFFFFFFFF : 0xFFB3E5FC);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugConfig e = mCardContext.getYWWeather();
					// Selecting a tab stores the choice, asks for its weather and redraws at once
					// with whatever weather is already kept.
					e.setSelectedIndex(index);
					e.requestWeather(index, null);
					refresh();
				}
			});
			places.addView(tab);
		}
	}
}
