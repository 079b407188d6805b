/*
 * Shows the web card guide screen and logs its creation through the shared WebViewLogger, which
 * must get this activity in init before log is used. The back button closes the screen. Each
 * lifecycle step writes a debug log line.
 */
package com.cysanix.card.webview.popup;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.cysanix.card.R;
import com.cysanix.card.webview.log.WebViewLogger;

public class WebViewShowGuideActivity extends Activity {

    private WebViewLogger guideLogger;
    
    private ImageButton backButton;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv10_web_guide);
		
		guideLogger = WebViewLogger.getInstance();
		guideLogger.init(this);

		guideLogger.log("SampleShowGuideActivity", "Initialized");
		
		this.backButton = (ImageButton) findViewById(R.id.btn_tutorial_back);
		// The button is optional in the layout, so a missing view simply leaves no back action.
		if (backButton != null) {
		    backButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            WebViewShowGuideActivity.this.finish();
		        }
		    });
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
        Log.d("SampleShowGuideActivity", "onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
        Log.d("SampleShowGuideActivity", "onResume()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        Log.d("SampleShowGuideActivity", "onPause()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d("SampleShowGuideActivity", "onStop()");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("SampleShowGuideActivity", "onDestroy()");
	}
	
}
