/*
 * Shows the terms page in a WebView with JavaScript enabled, using the Korean page when the locale
 * is Korean and the English page otherwise.
 */
package com.cysanix.launcher.usersettings;

import android.os.Bundle;
import android.webkit.WebView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.TrackedActivity;

public class PreferenceForUseActivity extends TrackedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.for_use_activity);
		
		// The English page differs only by the language query parameter.
		String uri = Utilities.isLocaleKorea(this) ? "https://api.terms.example/server/terms" : "https://api.terms.example/server/terms?lang=en";
		
		WebView w = (WebView) findViewById( R.id.webview );
        w.getSettings().setJavaScriptEnabled(true);
        w.loadUrl(uri);
	}
}
