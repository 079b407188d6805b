/*
 * The tc, maximum and minimum temperatures from the weather reply, all kept as strings under the
 * tc, tmax and tmin keys.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherResultTemperatureObj {
    @SerializedName(API.Key.Weather.TC)
    public String tc;

    @SerializedName(API.Key.Weather.TMAX)
    public String tmax;

    @SerializedName(API.Key.Weather.TMIN)
    public String tmin;
}
