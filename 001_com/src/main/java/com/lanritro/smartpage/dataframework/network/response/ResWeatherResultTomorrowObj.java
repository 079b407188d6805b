/*
 * Condition and message codes for tomorrow in the weather reply. It is a separate type, though its
 * fields match ResWeatherResultNowObj.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherResultTomorrowObj {
    @SerializedName(API.Key.Weather.COMMON_CODE)
    public String commonCode;

    @SerializedName(API.Key.Weather.MESSAGE_CODE)
    public String messageCode;
}
