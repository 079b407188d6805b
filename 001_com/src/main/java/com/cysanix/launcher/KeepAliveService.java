/*
 * Keeps the launcher process alive as a started service that cannot be bound. It returns
 * START_STICKY so the system recreates it after killing it, and before Android 4.3 it also runs in
 * the foreground with an empty notification. Callers use the static start and stop helpers.
 */
package com.cysanix.launcher;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class KeepAliveService extends Service {
    private static final String TAG = "Launcher.KeepAliveService";
    
    public static void start(Context context) {
        Intent intent = new Intent(context, KeepAliveService.class);
        context.startService(intent);
    }
    
    public static void stop(Context context) {
        Intent intent = new Intent(context, KeepAliveService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "onCreate()");

        /* If the build is of Android4.3 or newer skip below */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            // Uses notification id 1; onDestroy removes the notification again with
            // stopForeground(true).
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);

        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");

        return START_STICKY;
    }
}
