/*
 * Keeps the result as an untyped Gson JsonObject, so callers walk its tree themselves, alongside a
 * defaultLocale string.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResContentsObj {

    @SerializedName(API.Key.Contents.RESULT)
    public JsonObject result;

    @SerializedName(API.Key.Contents.DEFAULT_LOCALE)
    public String defaultLocale;
}
