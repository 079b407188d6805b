/*
 * Fetches contents from the server through RemoteDataHelper and hands the outcome to an
 * IContentsDataComposerListener. A successful response is passed on as a ResContentsObj tagged
 * with Define.RequestType.CONTENTS. Any Volley failure becomes a null result paired with a
 * Define.ResultStatus code, so the listener tells the two cases apart by the second argument.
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
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataComposerListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.network.RemoteDataHelper;
import com.lanritro.smartpage.dataframework.network.response.ResContentsObj;

public class ContentsCollector {

    /********** Context *********************/
    private Context mContext;

    public ContentsCollector(Context context) {
        this.mContext = context;
    }

    /**
     * Contents를 받아온다.
     */
    public void getContents(final IContentsDataComposerListener listener) {
        // Each call issues a new request. The listener is captured by both callbacks and gets one
        // onResult, from whichever callback Volley invokes.
        RemoteDataHelper.getInstance(mContext).requestContents(new Response.Listener<ResContentsObj>() {
            @Override
            public void onResponse(ResContentsObj resContentsObj) {
                // 5: contents result type
                listener.onResult(resContentsObj, Define.RequestType.CONTENTS);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 4100: unknown reason, 4098: timeout, 4099: no connection
                int errorSubCode = Define.ResultStatus.ERROR;
                // TimeoutError is tested first. Any VolleyError type not named here, such as a
                // parse failure, keeps the generic ERROR status.
                if (error instanceof TimeoutError) {
                    errorSubCode = Define.ResultStatus.TIMEOUT;
                } else if (error instanceof NoConnectionError || error instanceof AuthFailureError || error instanceof ServerError || error instanceof NetworkError) {
                    errorSubCode = Define.ResultStatus.NETWORK_ERROR;
                }
                // A null result marks the failure, and the second argument carries the status code
                // in place of a request type.
                listener.onResult(null, errorSubCode);
            }
        });
    }
}
