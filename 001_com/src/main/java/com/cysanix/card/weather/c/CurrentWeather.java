package com.cysanix.card.weather.c;

/**
 * Weather now at a place: condition code, temperature in °C (Integer.MIN_VALUE when unknown) and
 * the daily forecasts from today on.
 */
public class CurrentWeather {
	public int weatherCode;
	public int temperature = Integer.MIN_VALUE;
	public DailyForecast[] dailyForecasts;

	/** One day: date as "dd MMM yyyy" (English month), condition code, highest and lowest °C. */
	public static class DailyForecast {
		public String date;
		public int weatherCode;
		public int maxTemp;
		public int minTemp;
	}
}
