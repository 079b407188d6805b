package com.cysanix.card.weather.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanix.card.weather.c.CurrentWeather;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's forecast of the current place, kept by date (yyyyMMdd as an int) so the card can show
 * today's entry after the day's forecast has left the server's list.
 */
public class WeatherDataStore {
	private static WeatherDataStore sInstance;
	private SharedPreferences mPrefs;

	public static synchronized WeatherDataStore getInstance(Context context) {
		if (sInstance == null) sInstance = new WeatherDataStore();
		sInstance.mPrefs = context.getApplicationContext().getSharedPreferences("cv10_weather_forecast", Context.MODE_PRIVATE);
		return sInstance;
	}

	/** Today as yyyyMMdd, the key of today's entry. */
	public int getLatestDate() {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	/** Keeps the forecast of each day given. */
	public void save(CurrentWeather.DailyForecast[] forecasts) {
		if (forecasts == null) return;
		SharedPreferences.Editor e = mPrefs.edit();
		for (CurrentWeather.DailyForecast f : forecasts) {
			try {
				Date d = new SimpleDateFormat("dd MMM yyyy", Locale.US).parse(f.date);
				int key = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(d));
				e.putInt("date_" + key, key).putInt("icon_" + key, f.weatherCode).putInt("high_" + key, f.maxTemp)
						.putInt("low_" + key, f.minTemp);
			} catch (Exception ex) {
				// a forecast without a readable date is not kept
			}
		}
		e.apply();
	}

	/** The stored date for the key, 0 when none. */
	public int getForecastDate(int key) {
		return mPrefs.getInt("date_" + key, 0);
	}

	public int getForecastIcon(int key) {
		return mPrefs.getInt("icon_" + key, 0);
	}

	public int getHighTemp(int key) {
		return mPrefs.getInt("high_" + key, Integer.MIN_VALUE);
	}

	public int getLowTemp(int key) {
		return mPrefs.getInt("low_" + key, Integer.MIN_VALUE);
	}
}
