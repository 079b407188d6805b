/*
 * Callback interface reporting, through onResult, a new-message flag and an int result status.
 */
package com.lanritro.smartpage.dataframework.data.listener;

public interface IMessageCallbackListener {

    public void onResult(boolean isNewMessageExist, int resultStatus);

}
