/*
 * Requests the common message from the server through RemoteDataHelper and passes the raw
 * JSONObject to an IMessageDataResultListener. A successful response is delivered unchanged. Every
 * Volley error is logged and delivered as null, so the listener receives no failure reason.
 */
package com.lanritro.smartpage.dataframework.data.collector;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanritro.smartpage.dataframework.data.listener.IMessageDataResultListener;
import com.lanritro.smartpage.dataframework.network.RemoteDataHelper;
import com.lanritro.smartpage.dataframework.util.Logger;

import org.json.JSONObject;

public class MessageCollector {

    /********** Context *********************/
    private Context mContext;

    /**
     * Replaced on every reqCommonMsg call and read only when a callback fires, so a response that
     * arrives after a later call goes to the newer listener.
     */
    private IMessageDataResultListener mIMessageDataResultListener;

    public MessageCollector(Context context) {
        this.mContext = context;
    }

    /**
     * 공통 메시지를 받는다.
     */
    public void reqCommonMsg(IMessageDataResultListener listener) {

        mIMessageDataResultListener = listener;

        RemoteDataHelper.getInstance(mContext).requestCommonMsg(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // No parsing happens here; the listener gets the JSONObject as Volley produced it.
                mIMessageDataResultListener.onResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.v("VV", "volleyError.getMessage() = " + volleyError.getMessage());

                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError || volleyError instanceof AuthFailureError ||
                        volleyError instanceof ServerError || !(volleyError instanceof NetworkError)) {
                }

                // Whatever the error type, the listener receives null.
                mIMessageDataResultListener.onResult(null);
            }
        });
    }
}
