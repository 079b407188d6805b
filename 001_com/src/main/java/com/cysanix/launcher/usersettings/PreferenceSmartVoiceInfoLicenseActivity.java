/*
 * Shows the smart voice license text: onCreate inflates a layout holding a WebView and loads a
 * fixed remote page into it. The privacy screen uses the same layout and WebView id.
 */
package com.cysanix.launcher.usersettings;

import android.os.Bundle;
import android.webkit.WebView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

public class PreferenceSmartVoiceInfoLicenseActivity extends TrackedActivity {
	private WebView webView;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_smartvoice_info2_activity);
        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("https://voice.vendor.example/AuthServer/license");
        
    }
	
}
