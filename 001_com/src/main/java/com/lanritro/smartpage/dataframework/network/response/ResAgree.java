/*
 * Plain data holder that Gson fills with an int result, a message and a date string, using the
 * keys in API.Key.Agree.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResAgree {
    @SerializedName(API.Key.Agree.RESULT)
    public int result;

    @SerializedName(API.Key.Agree.MSG)
    public String msg;

    @SerializedName(API.Key.Agree.DATE)
    public String date;
}
