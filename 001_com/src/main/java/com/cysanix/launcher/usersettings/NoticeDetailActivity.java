/*
 * Shows one notice: the title and a millisecond timestamp from the launching intent go into the
 * window title and a date line, and the notice URL is loaded into a WebView. When the intent sets
 * the list flag, pressing back first starts the notice list again, passing on the notice index and
 * date so the list can mark that notice read and update its last-check date.
 */
package com.cysanix.launcher.usersettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NoticeDetailActivity extends TrackedActivity {
    public static final String EXTRA_NOTICE_TITLE = "notice.title";
    public static final String EXTRA_NOTICE_DATE = "notice.date";
    public static final String EXTRA_NOTICE_URL = "notice.url";
	public static final String EXTRA_NOTICE_IDX = "notice.idx";
	public static final String EXTRA_NOTICE_LIST = "notice.list";
	private WebView webView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = null;
        long date = 0;
        String url = null;

        Intent intent = getIntent();
        if (intent != null) {
            date = intent.getLongExtra(EXTRA_NOTICE_DATE, 0);
            title = intent.getStringExtra(EXTRA_NOTICE_TITLE);
            url = intent.getStringExtra(EXTRA_NOTICE_URL);
        }
        // With no title extra the title bar is removed; requestWindowFeature has to run before
        // setContentView.
        if (title == null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTitle(title);
        }
        setContentView(R.layout.preference_notice_detail_activity);
        TextView dateView = (TextView) findViewById(R.id.notice_detail_date);
        webView = (WebView) findViewById(R.id.notice_detail_webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // A missing date extra reads as 0 and hides the date line; any other timestamp is printed
        // in the device's time zone as "yyyy-MM-dd HH:mm".
        if (date == 0) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date));
        }

        loadUrl(url);
    }

    private void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		if (intent != null) {
			boolean showsList = intent.getBooleanExtra(EXTRA_NOTICE_LIST, false);
			if (showsList) {
				// The index defaults to -1 when absent, which the list treats as no selected
				// notice.
				long idx = intent.getLongExtra(EXTRA_NOTICE_IDX, -1);
				long date = intent.getLongExtra(EXTRA_NOTICE_DATE, 0);
				Intent ii = new Intent(NoticeDetailActivity.this, NoticeListActivity.class);
				ii.putExtra(EXTRA_NOTICE_IDX, idx);
				ii.putExtra(NoticeListActivity.EXTRA_NOTICE_LATEST_UPDATE_DATE, date);
				startActivity(ii);
			}
		}
		super.onBackPressed();
	}
}
