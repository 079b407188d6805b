/*
 * Dispatches Handler messages by their what code to IHttpProcess callbacks: 0 start, 1 progress in
 * arg1, 2 completed JSON in obj, 3 an Exception in obj, 5 cancel. A completed message reaches
 * onCompleted first, then is parsed into the response model for onSuccess when a parser exists.
 * onSuccess and onFailure are left to subclasses.
 */
package com.renvenix.cms.server.network.handler;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * HTTP response handler that parses completed responses into the response model.
 */
public abstract class HttpRespParseHandler extends Handler implements IHttpProcess {
    /**
     * Stays null with the no-argument constructor, so completed responses then reach only
     * onCompleted and never onSuccess.
     */
    private RespDataParser mParser = null;
    
    public HttpRespParseHandler() {
    }
    
    public HttpRespParseHandler(final RespDataParser parser) {
        mParser = parser;
    }
    
    public HttpRespParseHandler(Class<?> respModelClazz) {
       this(new RespDataParser(respModelClazz));
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                onStart();
                break;
            case 1:
                onProcessing(msg.arg1);
                break;
            case 2:
                onCompleted((JSONObject)msg.obj);
                // The try also wraps onSuccess, so exceptions thrown by the subclass callback are
                // routed to onFailure, not just parse errors.
                try {
                    if(mParser!=null) {
                        onSuccess( mParser.parsingAsModel((JSONObject)msg.obj) );
                    }
                } catch (Exception e) {
                    onFailure( e );
                }
                break;
            case 3:
                onFailure((Exception)msg.obj);
                break;
            case 5:
                onCancelled();
                break;
            default:
                // Unlisted codes, including 4, go to Handler's default handling.
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProcessing(int progress) {
    }

    @Override
    public void onCompleted(JSONObject jsonObject) {
    }

    @Override
    public void onCancelled() {
    }
}
