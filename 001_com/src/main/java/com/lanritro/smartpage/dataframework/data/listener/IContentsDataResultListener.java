/*
 * Callback interface that receives a ContentsDataCollection together with an int result status
 * through onResult.
 */
package com.lanritro.smartpage.dataframework.data.listener;

import com.lanritro.smartpage.dataframework.data.collection.ContentsDataCollection;

public interface IContentsDataResultListener {

    public void onResult(ContentsDataCollection contentsDataCollection, int resultStatus);

}
