/*
 * Copies the system brightness setting onto this activity's window brightness and closes the
 * activity 10 ms later.
 */
package com.cysanix.launcher.widget;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.cysanix.launcher.util.TrackedActivity;

public class BrightnessActivity extends TrackedActivity {
    
    private Handler handler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            int currentLevel = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);

            // A floor of 10 out of 255 keeps the window from going fully dark; for example, 128
            // becomes 128 / 255 ≈ 0.502.
            currentLevel = Math.max(10, currentLevel);

            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = currentLevel / 255f;
            window.setAttributes(params);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 10);
    }


}
