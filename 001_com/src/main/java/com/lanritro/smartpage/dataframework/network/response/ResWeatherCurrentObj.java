/*
 * Current conditions from the weather reply, keyed by API.Key.Weather. Every value here, including
 * wind speed and humidity, is kept as a string and is not parsed into a number.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherCurrentObj {
    @SerializedName(API.Key.Weather.PREC_PROB)
    public String precProb;

    @SerializedName(API.Key.Weather.PRECIPITAION)
    public String precipitation;

    @SerializedName(API.Key.Weather.WSPD)
    public String wspd;  // 풍속

    @SerializedName(API.Key.Weather.HUMIDITY)
    public String humidity;  // 습도
}
