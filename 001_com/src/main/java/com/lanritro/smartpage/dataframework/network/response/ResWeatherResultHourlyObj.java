/*
 * One hour in the weather hourly list. Gson reads dateTime into a long, while the rain chance and
 * the tc temperature stay strings.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherResultHourlyObj {
    @SerializedName(API.Key.Weather.COMMON_CODE)
    public String commonCode;

    @SerializedName(API.Key.Weather.DATE_TIME)
    public long dateTime;

    @SerializedName(API.Key.Weather.PREC_PROB)
    public String precProb;  // 강수확률

    @SerializedName(API.Key.Weather.TC)
    public String tc; //temperature
}
