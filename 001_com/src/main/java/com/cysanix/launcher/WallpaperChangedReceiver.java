/*
 * On any received broadcast, whatever its action, stores the application context in LauncherApp
 * and tells its instance that the wallpaper changed.
 */
package com.cysanix.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WallpaperChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherApp.setApplicationContext(context.getApplicationContext());
        LauncherApp.getInstance().onWallpaperChanged();
    }
}
