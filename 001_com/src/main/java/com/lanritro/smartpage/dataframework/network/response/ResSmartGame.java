/*
 * Gson envelope for a game reply: an int result, a message, and one ResSmartGameData record, all
 * keyed by API.Key.Game.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResSmartGame {
    @SerializedName(API.Key.Game.RESULT)
    public int result;

    @SerializedName(API.Key.Game.DATA)
    public ResSmartGameData data;

    @SerializedName(API.Key.Game.MSG)
    public String msg;
}
