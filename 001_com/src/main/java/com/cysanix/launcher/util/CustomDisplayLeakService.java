/*
 * A service with no binding interface: onBind returns null, so clients can start it but not bind
 * to it.
 */
package com.cysanix.launcher.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class CustomDisplayLeakService extends Service {
    public CustomDisplayLeakService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

}
