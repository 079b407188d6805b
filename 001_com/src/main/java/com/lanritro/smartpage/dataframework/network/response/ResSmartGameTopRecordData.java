/*
 * Pairs the playerHighest int with ResSmartGameData rows read from the topRecords JSON array. The
 * list stays null when that key is missing.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

import java.util.ArrayList;

public class ResSmartGameTopRecordData {
    @SerializedName(API.Key.Game.PLAYER_HEIGHEST)
    public int playerHighest;

    @SerializedName(API.Key.Game.TOP_RECORDS)
    public ArrayList<ResSmartGameData> topRecords;
}
