/*
 * Makes a WebView turn JavaScript on whenever a chrome client is set and keep that client when it
 * is a VideoChromeClient. Before the first load through any loadData or loadUrl variant, it
 * registers an empty JavaScript interface object once. The jsInterfaceAdded flag makes later loads
 * skip the registration.
 */
package com.cysanix.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

public class VideoEnabledWebView extends WebView {

	private VideoChromeClient chromeClient;
	private boolean jsInterfaceAdded = false;

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		getSettings().setJavaScriptEnabled(true);

		// Other chrome client types are still passed to the superclass, but the stored reference
		// is left unchanged.
		if (client instanceof VideoChromeClient) {
			this.chromeClient = (VideoChromeClient) client;
		}

		super.setWebChromeClient(client);
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		this.injectJsInterface();
		super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		this.injectJsInterface();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadUrl(String url) {
		this.injectJsInterface();
		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		this.injectJsInterface();
		super.loadUrl(url, additionalHttpHeaders);
	}

	private void injectJsInterface() {
		if (!this.jsInterfaceAdded) {
			// The object has no methods and is registered under the name _VideoEnabledWebView.
			this.addJavascriptInterface(new Object() {
			}, "_VideoEnabledWebView");
			this.jsInterfaceAdded = true;
		}
	}

}
