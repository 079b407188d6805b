/*
 * Top level of the weather reply: Gson reads the int status and the nested result object into
 * these two fields.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherObj {
    @SerializedName(API.Key.Weather.STATUS)
    public int status;

    @SerializedName(API.Key.Weather.RESULT)
    public ResWeatherResultObj result; //current , location 등
}
