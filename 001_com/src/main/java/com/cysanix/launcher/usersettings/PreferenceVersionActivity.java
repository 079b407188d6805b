/*
 * Shows the installed and latest launcher versions from the VersionChecker singleton, with an
 * update button that opens the store. onCreate wires the views, renders once, registers a listener
 * so a finished version check re-renders, and cancels the pending update notification. onDestroy
 * removes the listener so the singleton no longer calls into this activity.
 */
package com.cysanix.launcher.usersettings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedActivity;

/** 
 * 버전관리 화면
 */
public class PreferenceVersionActivity extends TrackedActivity {
    private TextView currentVersionText;
    private TextView recentVersionText;
    private View recentVersionSummary;
    private TextView updateButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_version_activity);
        
        currentVersionText = (TextView) findViewById(R.id.version_current_number);
        recentVersionText = (TextView) findViewById(R.id.version_recent_number);
        recentVersionSummary = findViewById(R.id.version_recent_summary);        
        updateButton = (TextView) findViewById(R.id.version_update_btn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventTracker.logEvent(PreferenceVersionActivity.this, "Settings Update button clicked");
                // The download URL is parsed as an intent URI; a parse failure or a missing
                // handler activity is caught and only logged.
                String storeUrl = VersionChecker.getInstance().getDownloadUrl();
                try {
                    Intent marketIntent = Intent.parseUri(storeUrl, Intent.URI_INTENT_SCHEME);
                    // Starts the store in a new task rather than on top of this settings task.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Log.d("PreferenceVersionActivity", "starting store intent. intent:" + marketIntent);
                    startActivity(marketIntent);
                    
                    
                } catch (Exception e) {
                    Log.e("PreferenceVersionActivity", "Can't launch appstore for launcher update", e);
                }
            }                
        });
        
        updateVersionInfo();
        // Registered after the first render, so a check that completes later refreshes the texts
        // and the button.
        VersionChecker.getInstance().addOnVersionCheckCompleteListener(versionCheckListener);
        
        Launcher.cancelLauncherUpdateAvailableNotification(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VersionChecker.getInstance().removeOnVersionCheckCompleteListener(versionCheckListener);
    }
    
    /**
     * The field initializer runs before onCreate, so the listener already exists when onCreate
     * registers it.
     */
    VersionChecker.OnVersionCheckCompleteListener versionCheckListener = new VersionChecker.OnVersionCheckCompleteListener() {
        @Override
        public void onVersionCheckComplete() {
            updateVersionInfo();
        }
        
    };

    private void updateVersionInfo() {
        final String currentVersion = VersionChecker.getInstance().getCurrentVersion();
        final int currentVersionCode = VersionChecker.getInstance().getCurrentVersionCode();
        currentVersionText.setText("v. " + currentVersion + "(" + currentVersionCode + ")");
        
        final String recentVersion = VersionChecker.getInstance().getRecentVersion();
        final int recentVersionCode = VersionChecker.getInstance().getRecentVersionCode();
        // A code of -1 is left out: recent version 2.1 with code 45 shows v. 2.1(45), and with
        // code -1 just v. 2.1.
        recentVersionText.setText("v. " + recentVersion + (recentVersionCode != -1? "("+recentVersionCode+")" : "") );
        
        // The summary and the update button both follow isNewVersionAvailable, so the button is
        // disabled when nothing newer is known.
        recentVersionSummary.setVisibility(VersionChecker.getInstance().isNewVersionAvailable()? View.VISIBLE : View.GONE);
        
        if (updateButton != null) {
            updateButton.setEnabled(VersionChecker.getInstance().isNewVersionAvailable());
        }
    }
}
