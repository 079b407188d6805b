package com.cysanix.launcher.usersettings;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysanix.launcher.util.TrackedActivity;

/**
 * Shows one T cloud terms page; TCloudAgreeActivity passes its address as the "url" extra.
 */
public class TCloudAgreeDetailActivity extends TrackedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
