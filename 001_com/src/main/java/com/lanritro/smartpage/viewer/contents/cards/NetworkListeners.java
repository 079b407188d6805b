/*
 * Callback interfaces for a network request: one receives a successful response object, the other
 * an error message.
 */
package com.lanritro.smartpage.viewer.contents.cards;

/**
 * Class for Network Eventlistener
 */

public class NetworkListeners {

    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(String errorMsg);
    }
}
