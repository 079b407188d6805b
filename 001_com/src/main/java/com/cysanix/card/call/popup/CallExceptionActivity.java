/*
 * Shows a full-screen notice for a call-card error picked by the "exception_type" intent extra,
 * then closes itself about one second later. onCreate builds the view and starts a Timer. The
 * timer task runs on the Timer's own thread, so it sends a message to a Handler, which finishes
 * the activity on the thread that created the Handler. onDestroy cancels the timer so a pending
 * task does not fire after the activity is gone.
 */
package com.cysanix.card.call.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.cfw.old.CFWManagerFactory;
import com.cysanix.cfw.old.IFontManager;

import java.util.Timer;
import java.util.TimerTask;

public class CallExceptionActivity extends  Activity {
	
	private Timer  timer;
	/**
	 * Created together with the activity on its main thread, so handleMessage runs there; any
	 * message finishes the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			CallExceptionActivity.this.finish();
		}
	};
	

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IFontManager fontManager = (IFontManager) CFWManagerFactory.getManager(8);
		Typeface typeface = fontManager.getFont(IFontManager.Fonts.SKP_GO_M);
		LinearLayout linearLayout = (LinearLayout) View.inflate(this.getApplicationContext(), R.layout.cv10_card_common_exception, null);
		ImageView iv = (ImageView) linearLayout.findViewById(R.id.common_exception_image_view);
		TextView tv = (TextView) linearLayout.findViewById(R.id.common_exception_text_view);
		tv.setTypeface(typeface);
		
		// Values 1 to 7 each pick an icon and a message. Zero, which is the default when the extra
		// is missing, and any other value keep the layout's own image and text.
		int exceptionType = getIntent().getExtras().getInt("exception_type", 0);
		Resources res = getResources();
		linearLayout.setBackgroundColor(0xFF00B063);
		
		switch(exceptionType) {
		case 1 : 
			iv.setImageResource(R.drawable.cv10_exception_networkoff_icon);
			tv.setText(R.string.cv10_common_exception_network_error);
			break;
		case 2 :
			iv.setImageResource(R.drawable.cv10_exception_flightmode_icon);
			tv.setText(R.string.cv10_common_exception_airplane_mode);
			break;
		case 3 :
			iv.setImageResource(R.drawable.cv10_exception_roaming_icon);
			tv.setText(R.string.cv10_common_exception_international_romaing);
			break;
		case 4 :
			iv.setImageResource(R.drawable.cv10_exception_3g_networkoff_icon);
			tv.setText(R.string.cv10_common_exception_network_off);
			break;
		case 5 : 
			iv.setImageResource(R.drawable.cv10_exception_memory_icon);
			// Each of the three formatted messages gets "Call" put into its format string.
			tv.setText(String.format(res.getString(R.string.cv10_common_exception_memory_lack), "Call"));
			break;
		case 6 :
			iv.setImageResource(R.drawable.cv10_exception_call_icon);
			tv.setText(String.format(res.getString(R.string.cv10_common_exception_call_privileged), "Call"));
			break;
		case 7 :
			iv.setImageResource(R.drawable.cv10_exception_service_icon);
			tv.setText(String.format(res.getString(R.string.cv10_common_exception_service_check), "Call"));
			break;
		}

		setContentView(linearLayout);
		restartTimer();
	}
	
	/**
	 * Replaces any running timer with a new one-shot timer, so calling this again pushes the close
	 * back by a full second.
	 */
	public void restartTimer() {
	    cancelTimer();
	    if(timer != null) return;
	    timer  = new Timer();
	    timer.schedule(new ExitTimerTask(), 1000);
	}
	
	public void cancelTimer() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}									
	}
			
	@Override
	protected void onDestroy() {
		// Without this, the timer could still post a finish after the activity has been destroyed.
		cancelTimer();
		super.onDestroy();
	}

	  private class ExitTimerTask extends TimerTask
	  {
	    @Override
			public void run() {
			    handler.sendEmptyMessage(0);
			}
	  }	

	

}
