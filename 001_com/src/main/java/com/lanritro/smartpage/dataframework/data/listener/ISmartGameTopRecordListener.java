/*
 * Callback interface that receives a ResSmartGameTopRecord response through onResult.
 */
package com.lanritro.smartpage.dataframework.data.listener;

import com.lanritro.smartpage.dataframework.network.response.ResSmartGameTopRecord;

public interface ISmartGameTopRecordListener {

    public void onResult(ResSmartGameTopRecord resSmartGameTopRecord);

}
