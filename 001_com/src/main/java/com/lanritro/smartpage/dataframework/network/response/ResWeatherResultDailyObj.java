/*
 * One day in the weather daily list: a condition code, a date string, an int day, and maximum and
 * minimum temperatures kept as strings, all keyed by API.Key.Weather.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherResultDailyObj {
    @SerializedName(API.Key.Weather.COMMON_CODE)
    public String commonCode;

    @SerializedName(API.Key.Weather.DATE)
    public String date;

    @SerializedName(API.Key.Weather.DAY)
    public int day;

    @SerializedName(API.Key.Weather.TMAX)
    public String tmax;

    @SerializedName(API.Key.Weather.TMIN)
    public String tmin;
}
