/*
 * A popup that an alarm opens one hour after registerAlarmPendingIntent is called. It records in
 * the temp preferences that it was opened and which button the user pressed. OK launches this
 * package's home activity, and Cancel only closes the popup.
 */
package com.cysanix.launcher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launchersupport.alarmmanagersupport.AlarmManagerSupport;

public class InducePopupActivity extends TrackedActivity {

    public static void registerAlarmPendingIntent(Context context) {

        // Reusing the same request code with FLAG_UPDATE_CURRENT makes repeated registrations
        // update one PendingIntent instead of creating new ones.
        PendingIntent operation = PendingIntent.getActivity(context, 9901,
            new Intent(context, InducePopupActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Fire after one hour
        AlarmManagerSupport.setElapsedRealTimeAlarm(context, 3600000L, operation);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inducepopup_layout);
        
        SharedPreferences defaultPreferences = Gestures.Settings2.getTempPreferences(this);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        // commit writes synchronously, so the opened flag is stored before the screen is logged.
        editor.putBoolean("inducepopup.opend", true);
        editor.commit();

        setLogEventForStart("SaveNSync Induce Popup Screen");
        Log.i("InducePopupActivity", "InducePopupActivity create");
    }
    
    public void onClickCancel(View v) {
        SharedPreferences defaultPreferences = Gestures.Settings2.getTempPreferences(this);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putBoolean("inducepopup.cancel.clicked", true);
        editor.commit();

        AppEventTracker.logEvent(this, "SaveNSync Induce Popup Cancel Click");

        finish();
    }
    
    public void onClickOk(View v) {
        Log.i("InducePopupActivity", "InducePopupActivity ok click");
        
        SharedPreferences defaultPreferences = Gestures.Settings2.getTempPreferences(this);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putBoolean("inducepopup.ok.clicked", true);
        editor.commit();

        // A HOME intent limited to this package resolves to this launcher's own home activity, not
        // to another home app.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        mainIntent.setPackage(getPackageName());
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(mainIntent);
        
        finish();

    }
}
