/*
 * Holds the three place-name strings from the weather reply's location object, from the widest
 * area down to the neighbourhood name.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResWeatherLocationObj {
    @SerializedName(API.Key.Weather.STATE)
    public String state;//시/도 정보

    @SerializedName(API.Key.Weather.CITY)
    public String city;//sgg 정보

    @SerializedName(API.Key.Weather.VILLAGE)
    public String village;//동네 명
}
