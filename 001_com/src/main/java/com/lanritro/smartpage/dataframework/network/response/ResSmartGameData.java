/*
 * One player record keyed by API.Key.Game. It is used both as a single reply payload and as each
 * row of a top-record list, and int fields stay 0 when their key is missing.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

public class ResSmartGameData {
    @SerializedName(API.Key.Game.DEVICE_ID)
    public String deviceId;

    @SerializedName(API.Key.Game.NICKNAME)
    public String nickname;

    @SerializedName(API.Key.Game.SCORE)
    public int score;

    @SerializedName(API.Key.Game.PLAYER_IDX)
    public int playerIdx;

    @SerializedName(API.Key.Game.GAME_COIN)
    public int gameCoin;
}
