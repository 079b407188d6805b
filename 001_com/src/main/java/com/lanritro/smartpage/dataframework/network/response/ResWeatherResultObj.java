/*
 * Collects everything inside the weather reply's result object, mapping each section to its own
 * Res type. These cover location, temperature, dust and current conditions, the daily and hourly
 * lists, four short-range summaries, and alerts.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

import java.util.ArrayList;

public class ResWeatherResultObj {
    @SerializedName(API.Key.Weather.LOCATION)
    public ResWeatherLocationObj location;

    @SerializedName(API.Key.Weather.TEMPERATURE)
    public ResWeatherResultTemperatureObj temperature;

    @SerializedName(API.Key.Weather.DUST)
    public ResWeatherResultDustObj dust;

    @SerializedName(API.Key.Weather.CURRENT)
    public ResWeatherCurrentObj current;

    /**
     * When a list key is absent, Gson leaves the list null rather than empty, so callers check for
     * null before iterating.
     */
    @SerializedName(API.Key.Weather.DAILY_LIST)
    public ArrayList<ResWeatherResultDailyObj> dailyList;

    @SerializedName(API.Key.Weather.HOURLY_LIST)
    public ArrayList<ResWeatherResultHourlyObj> hourlyList;

    @SerializedName(API.Key.Weather.NOW)
    public ResWeatherResultNowObj now;

    /**
     * Reuses ResWeatherResultNowObj, so today carries the same two codes as now.
     */
    @SerializedName(API.Key.Weather.TODAY)
    public ResWeatherResultNowObj today;

    @SerializedName(API.Key.Weather.TOMORROW)
    public ResWeatherResultTomorrowObj tomorrow;

    @SerializedName(API.Key.Weather.SOON)
    public ResWeatherResultSoonObj soon;

    @SerializedName(API.Key.Weather.ALERT_LIST)
    public ArrayList<ResWeatherResultAlertObj> alertList;
}
