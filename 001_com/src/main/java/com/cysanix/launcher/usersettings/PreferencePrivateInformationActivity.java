/*
 * Loads the privacy policy page into a WebView with JavaScript enabled. When
 * Utilities.isLocaleKorea returns false, the address gets "?lang=en" appended; otherwise it loads
 * unchanged.
 */
package com.cysanix.launcher.usersettings;

import android.os.Bundle;
import android.webkit.WebView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.TrackedActivity;

public class PreferencePrivateInformationActivity extends TrackedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_information_activity);
		
		String url = "https://ifapi.app.example/Server/policyfull";
		if(!Utilities.isLocaleKorea(this)){
			url = url + "?lang=en";
		}
			
		WebView terms = (WebView) findViewById(R.id.webview);
		terms.getSettings().setJavaScriptEnabled(true);
		terms.loadUrl(url);
	}
}
