/*
 * Callback interface that receives a ResAgree response object through onResult.
 */
package com.lanritro.smartpage.dataframework.data.listener;

import com.lanritro.smartpage.dataframework.network.response.ResAgree;

public interface IAgreeResultListener {

    public void onResult(ResAgree resAgree);

}
