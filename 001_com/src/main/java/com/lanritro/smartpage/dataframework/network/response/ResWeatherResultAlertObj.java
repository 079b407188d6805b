/*
 * One entry of the weather alert list: three int codes and a message code string, each copied as
 * is from its API.Key.Weather key.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherResultAlertObj {
    @SerializedName(API.Key.Weather.CMD_CODE)
    public int cmdCode;

    @SerializedName(API.Key.Weather.MESSAGE_CODE)
    public String messageCode;

    @SerializedName(API.Key.Weather.STRESS_CODE)
    public int stressCode;

    @SerializedName(API.Key.Weather.VAR_CODE)
    public int varCode;
}
