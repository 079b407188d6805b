/*
 * Dust reading from the weather reply: the measured value as a string, an int level, and a message
 * code.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherResultDustObj {
    @SerializedName(API.Key.Weather.MESSAGE_CODE)
    public String messageCode;

    @SerializedName(API.Key.Weather.VALUE)
    public String value;

    @SerializedName(API.Key.Weather.LEVEL)
    public int level;
}
