/*
 * Runs a full background data refresh on the IntentService worker thread, one intent at a time,
 * and reports success to the ResultReceiver taken from the intent.
 */
package com.cysanix.launcher.cardui.smartpage;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.data.collection.ContentsDataCollection;
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataResultListener;
import com.lanritro.smartpage.viewer.common.SmartPageState;

public class SmartPageDataUpdateService extends IntentService {
    public static final int UPDATE_SUCCESS = 1;
    public static final String PARAM_RESULT_RECEIVER = "SmartPageDataUpdateService.RESULT_RECEIVER";

    public SmartPageDataUpdateService() {
        super("SPDF");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final ResultReceiver resultReceiver = intent.getParcelableExtra(PARAM_RESULT_RECEIVER);
            if (resultReceiver != null) {
                // Without a receiver, or while the smart page UI is already updating data, the
                // intent is dropped without any refresh.
                if (!SmartPageState.INSTANCE.isUpdatingDataInSPUI()) {
                    SPDataFramework.getInstance(getApplicationContext()).refreshAllDataInBackground(null, new IContentsDataResultListener() {
                        @Override
                        public void onResult(ContentsDataCollection contentsDataCollection, int code) {
                            // Only result code 4097 counts as success: the receiver gets
                            // UPDATE_SUCCESS and AgreementManager records the current time as the
                            // last update. Other codes send nothing.
                            if (code == 4097) {
                                resultReceiver.send(UPDATE_SUCCESS, null);
                                AgreementManager.setLastUpdateTime(SmartPageDataUpdateService.this, System.currentTimeMillis());
                            }
                        }
                    });
                }
            }
        }
    }
}
