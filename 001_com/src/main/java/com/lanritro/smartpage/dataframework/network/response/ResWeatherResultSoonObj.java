/*
 * Condition and message codes for the soon section of the weather reply, in the same shape as the
 * now and tomorrow types.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherResultSoonObj {
    @SerializedName(API.Key.Weather.COMMON_CODE)
    public String commonCode;

    @SerializedName(API.Key.Weather.MESSAGE_CODE)
    public String messageCode;
}
