/*
 * Base for the shop data providers: it tracks whether a request is in flight and owns one parse
 * handler that turns server replies into callbacks. A subclass claims the slot with readyRequest,
 * passes getReceiveHandler to its StoreApi call, and later gets onReceived with the typed model or
 * onFailed.
 */
package com.cysanix.store.receiver;

import com.renvenix.cms.server.network.handler.HttpRespParseHandler;
import com.renvenix.cms.server.network.model.HttpResponseData;

import java.lang.ref.WeakReference;

public abstract class ShopBaseDataReceiver<T extends HttpResponseData> {

    private static final String TAG = ShopBaseDataReceiver.class.getSimpleName();

    /**
     * Set by readyRequest and cleared by onReceived or onFailed, so a subclass overriding either
     * must call super or the provider will refuse every later request.
     */
    private boolean mIsRequesting;

    private HttpRespParseHandler mReceiveHandler;

    protected void onReceived(T data) {
        mIsRequesting = false;
    }

    protected void onFailed(Throwable throwable) {
        mIsRequesting = false;
    }

    /**
     * Check-and-set is not atomic on its own; the subclasses call it from synchronized
     * requestData.
     */
    protected boolean readyRequest() {
        if (mIsRequesting) {
            return false;
        }
        mIsRequesting = true;
        return true;
    }

    public ShopBaseDataReceiver() {
        mIsRequesting = false;
        // Built from the base constructor, which calls getModelClass before subclass fields are
        // assigned, so getModelClass must not depend on instance state; every subclass here
        // returns a class literal.
        mReceiveHandler = new MemberRequestHandler<T>(this);
    }

    public boolean isRequesting() {
        return mIsRequesting;
    }

    public HttpRespParseHandler getReceiveHandler() {
        return mReceiveHandler;
    }

    public abstract Class<T> getModelClass();

    private static class MemberRequestHandler<V extends HttpResponseData>
            extends HttpRespParseHandler {

        private static final String TAG = MemberRequestHandler.class.getSimpleName();

        /**
         * Held weakly so a pending request does not keep its provider alive; if the provider has
         * been collected, replies are dropped.
         */
        private WeakReference<ShopBaseDataReceiver<V>> receiverRef;

        public MemberRequestHandler(ShopBaseDataReceiver<V> receiver) {
            super(receiver.getModelClass());

            receiverRef = new WeakReference<ShopBaseDataReceiver<V>>(receiver);
        }

        @Override
        public void onSuccess(final HttpResponseData data) {
            ShopBaseDataReceiver<V> receiver = receiverRef.get();
            if (receiver == null) {
                return;
            }
            // Only result code 1 counts as success; any other code reaches onFailed, which also
            // clears the in-flight flag.
            if (data.getResultCode() == 1) {
                // The cast is unchecked, and relies on the parser having been built with
                // getModelClass, which is V's class.
                receiver.onReceived((V) data);
            } else {
                receiver.onFailed(new Exception("Fail: Unknown result."));
            }
        }

        @Override
        public void onFailure(Exception e) {
            ShopBaseDataReceiver<V> receiver = receiverRef.get();
            if (receiver == null) {
                return;
            }
            receiver.onFailed(e);
        }

    }
}
