/*
 * Callback interface that receives a ResSmartGame response through onResult.
 */
package com.lanritro.smartpage.dataframework.data.listener;

import com.lanritro.smartpage.dataframework.network.response.ResSmartGame;

public interface ISmartGameListener {

    public void onResult(ResSmartGame resSmartGame);

}
