/*
 * Callback interface that receives a ContextDataCollection through onResult, with no status
 * argument.
 */
package com.lanritro.smartpage.dataframework.data.listener;

import com.lanritro.smartpage.dataframework.data.collection.ContextDataCollection;

public interface IContextDataResultListener {

    public void onResult(ContextDataCollection contextDataCollection);

}
