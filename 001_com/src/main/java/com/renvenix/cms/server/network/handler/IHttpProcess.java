package com.renvenix.cms.server.network.handler;

import com.renvenix.cms.server.network.model.HttpResponseData;

import org.json.JSONObject;

/**
 * Callbacks of a CMS POST, called on the handler's thread.
 */
public interface IHttpProcess {

    void onStart();

    void onProcessing(int progress);

    void onCompleted(JSONObject jsonObject);

    void onSuccess(HttpResponseData respData);

    void onFailure(Exception e);

    void onCancelled();
}
