/*
 * Shows a help page in a WebView. It chooses the Korean page when the locale is Korean, and logs a
 * start event for the screen.
 */
package com.cysanix.launcher.usersettings;

import android.os.Bundle;
import android.webkit.WebView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.Locale;

public class HelpActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);

        WebView webView = (WebView)findViewById(R.id.webview);
        Locale locale = getResources().getConfiguration().locale;

        // Locale.equals compares language and country, so this matches only ko_KR and plain ko.
        // Other Korean locales get the default page.
        if (Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale)) {
            webView.loadUrl(buildHelpUrl(true));
        } else {
            webView.loadUrl(buildHelpUrl(false));
        }

        setLogEventForStart("Settings Help");
    }

    private String buildHelpUrl(boolean korean) {
        // Each replace works on the result of the one before it, so the order matters. "text" is
        // replaced before "x" becomes a dot; otherwise that token would no longer match.
        String val = korean ? "test-zzwww.tstorexcoxkrzimageszpubzmobile;guidezetc;kxtext" : "test-zzwwwxtstorexcoxkrzimageszpubzmobile;guidezetc;extext";

        val = val.replace("test", "http");
        val = val.replace("text", "html");
        val = val.replace("-", ":");
        val = val.replace("z", "/");
        val = val.replace("x", ".");
        val = val.replace(";", "_");
        return val;

    }
}
