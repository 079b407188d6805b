/*
 * Condition code and message code for the present moment. The reply's today object is also mapped
 * into this type.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherResultNowObj {
    @SerializedName(API.Key.Weather.COMMON_CODE)
    public String commonCode;

    @SerializedName(API.Key.Weather.MESSAGE_CODE)
    public String messageCode;
}
