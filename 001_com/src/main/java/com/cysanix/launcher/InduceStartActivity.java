/*
 * Schedules the popup alarm, marks "induce.started" in the temp preferences, and finishes at once
 * without setting any content.
 */
package com.cysanix.launcher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cysanix.launcher.preferences.Gestures;

public class InduceStartActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InducePopupActivity.registerAlarmPendingIntent(this);
        
        SharedPreferences tempPreferences = Gestures.Settings2.getTempPreferences(this);
        tempPreferences.edit().putBoolean("induce.started", true).commit();
        
        finish();
    }
}
