/*
 * Runs periodic refreshes when a broadcast with the action
 * "com.lanritro.smartpage.dataframework.action.task.background" arrives. register and unregister
 * keep an isRegistered flag so the receiver is never registered twice or unregistered while not
 * registered. onReceive takes one time snapshot and measures the time elapsed since the last
 * message, weather and contents updates. It asks PolicyMaker whether each interval is due, and
 * each check that passes starts its own refresh.
 */
package com.lanritro.smartpage.dataframework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanritro.smartpage.dataframework.data.DataController;
import com.lanritro.smartpage.dataframework.data.MessageController;
import com.lanritro.smartpage.dataframework.manager.PolicyMaker;
import com.lanritro.smartpage.dataframework.util.Logger;

/**
 * Broadcast Receiver that runs the background tasks.
 * On each broadcast it refreshes messages, weather and contents when their update time has come.
 */
public class BackgroundTaskReceiver extends BroadcastReceiver {

    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean isRegistered = false;

    public boolean isRegistered() {
        return isRegistered;
    }

    /**
     * A second call unregisters first, using the context passed now, so it should be the same
     * context that was used for the earlier registration.
     */
    public void register(Context context) {
        if (isRegistered) {
            unregister(context);
        }
        isRegistered = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanritro.smartpage.dataframework.action.task.background");
        context.registerReceiver(this, filter);
    }

    /**
     * Returns true only when a registration was actually removed, and false without touching the
     * context when nothing was registered.
     */
    public boolean unregister(Context context) {
        boolean result = false;
        if (isRegistered) {
            context.unregisterReceiver(this);
            isRegistered = false;
            result = true;
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i("@@@@@ [BackgroundTaskReceiver] onReceive()");

        // Message Update
        long curTimeMillis = System.currentTimeMillis();

        // The elapsed time is the snapshot minus the stored update time; for example, 10,000,000
        // minus 9,400,000 gives 600,000 ms handed to PolicyMaker.
        Logger.i("@@@@@ [BackgroundTaskReceiver] onReceive() message passed time millis : " + (curTimeMillis - MessageController.getInstance(context).getmUpdatedTime()));

        if(PolicyMaker.isTimeToUpdateMessage(curTimeMillis - MessageController.getInstance(context).getmUpdatedTime())) {
            Logger.i("@@@@@ [BackgroundTaskReceiver] onReceive() / DO UPDATE MESSAGE");
            MessageController.getInstance(context).reqCommonMsg();
        }

        // The three checks are independent, so a single broadcast can start any combination of the
        // three refreshes.
        if(PolicyMaker.isTimeToUpdateWeather(curTimeMillis - DataController.getInstance(context).getmDataCollectionSpare().getmContextDataCollection().getmUpdatedTime())){
            Logger.i("@@@@@ [BackgroundTaskReceiver] onReceive() / DO UPDATE WEATHER");
            // Request Weather
            DataController.getInstance(context).refreshWeatherData();
        }
        if(PolicyMaker.isTimeToUpdateContents(curTimeMillis - DataController.getInstance(context).getmDataCollectionSpare().getmContentsDataCollection().getmUpdatedTime())){
            Logger.i("@@@@@ [BackgroundTaskReceiver] onReceive() / DO UPDATE CONTENTS");
            // Request Contents Data
            DataController.getInstance(context).requestContentsData();
        }

    }
}
