/*
 * Has the same envelope shape as ResSmartGame, but its data field holds the top-record payload as
 * a ResSmartGameTopRecordData.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResSmartGameTopRecord {
    @SerializedName(API.Key.Game.RESULT)
    public int result;

    @SerializedName(API.Key.Game.DATA)
    public ResSmartGameTopRecordData data;

    @SerializedName(API.Key.Game.MSG)
    public String msg;
}
