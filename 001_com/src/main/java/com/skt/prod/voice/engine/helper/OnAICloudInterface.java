/*
 * Implements AICloudInterface with an empty onReceive, so subclasses need not override that
 * callback.
 */
package com.skt.prod.voice.engine.helper;

import com.skt.aicloud.sdk.api.AICloudInterface;

import org.json.JSONObject;

public abstract class OnAICloudInterface implements AICloudInterface {

    @Override
    public void onReceive(String msg, int which, JSONObject obj) {}
}
