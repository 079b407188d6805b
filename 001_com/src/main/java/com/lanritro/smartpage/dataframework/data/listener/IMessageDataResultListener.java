/*
 * Callback interface that hands a raw org.json JSONObject to onResult.
 */
package com.lanritro.smartpage.dataframework.data.listener;

import org.json.JSONObject;

public interface IMessageDataResultListener {

    public void onResult(JSONObject jsonObject);

}
