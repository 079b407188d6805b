package com.lanritro.smartpage.dataframework.data.listener;

/**
 * Callback for composed context data, passed untyped as Object together with an int status code.
 */
public interface IContextDataComposerListener {

    /**
     *
     * @param data  the object containing context data.
     */
    public void onResult(Object data, int resultStatus);

}
