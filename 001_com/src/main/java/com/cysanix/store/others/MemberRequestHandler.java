/*
 * Handles the server reply to a statistics upload; the parse handler is built for the base
 * HttpResponseData type. A result code of 1 is accepted silently, and any other code is routed to
 * onFailure, which only logs a warning.
 */
package com.cysanix.store.others;

import com.renvenix.cms.server.network.handler.HttpRespParseHandler;
import com.renvenix.cms.server.network.model.HttpResponseData;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

class MemberRequestHandler extends HttpRespParseHandler {

    private static final String TAG = MemberRequestHandler.class.getSimpleName();

    public MemberRequestHandler() {
        super(HttpResponseData.class);
    }

    @Override
    public void onSuccess(HttpResponseData respData) {
        // Routing through onFailure keeps one place that reports both transport errors and
        // rejected result codes.
        if (respData.getResultCode() != 1) {
            onFailure(new Exception("Fail: Unknown result."));
        }
    }

    @Override
    public void onFailure(Exception e) {
        StackLog.w(TAG, "onFailure: The statistics data was not sended.");
    }
}
