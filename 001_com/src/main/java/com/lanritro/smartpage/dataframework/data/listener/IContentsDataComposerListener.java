package com.lanritro.smartpage.dataframework.data.listener;

/**
 * Callback for composed contents data, passed untyped as Object together with an int status code.
 */
public interface IContentsDataComposerListener {

    /**
     *
     * @param data  the object containing contents data.
     */
    public void onResult(Object data, int resultStatus);

}
