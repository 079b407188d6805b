/*
 * Shows a full-screen overlay with help text while the user chooses a home app, and stops itself
 * once the system chooser is gone. onCreate inflates the text, adds the overlay window and starts
 * polling the top task. While ResolverActivity is on top it checks again after 300 ms the first
 * time and 600 ms after that; once the chooser has been seen and then leaves, it stops after 2 s,
 * and if the chooser is never seen it stops after 6 s. onDestroy broadcasts a finished action,
 * removes the overlay and clears the handler, which stops further polling.
 */
package com.cysanix.launcher;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

public class HomeService extends Service {
	
	/**
	 * Counts the checks that found the chooser on top; 0 selects the shorter first delay and also
	 * means the chooser was never seen.
	 */
	private int resolverRetries = 0;
	private View contentView;
	private Handler handler;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		resolverRetries = 0;
		if(contentView == null){
			handler = new Handler();
			LayoutInflater inflator = LayoutInflater.from(this);
			contentView = inflator.inflate(R.layout.help_selecthome, null);
			TextView title = (TextView) contentView.findViewById(R.id.title_img);
			// Samsung devices on Android M or later get a separate string with no highlight.
			if(Build.BRAND != null && Build.BRAND.equals("samsung") && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				title.setText(R.string.home_service_samsung_m);
			}else{
				highlightText(
						title, 
						getString(R.string.help_selecthome_content), 
						getString(R.string.home_service_highlight), 
						getResources().getColor(R.color.home_service_specific_font)
				);
			}
			
			WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
			// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and focus reach the chooser
			// under the overlay.
			wm.addView(contentView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,			
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
			));
			
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
					if(tasks != null && tasks.size() > 0){
						ComponentName cn = tasks.get(0).topActivity;
					
						ComponentName resolverActivity = new ComponentName("android","com.android.internal.app.ResolverActivity");
						if(resolverActivity.equals(cn)){
							// For example, the first hit waits 300 ms, and later hits wait 600 ms.
							if(handler != null) handler.postDelayed(this, (resolverRetries == 0) ? 300 : 600);
							resolverRetries++;
							return;
						}else if(resolverRetries > 0){
							if(handler != null){
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										HomeService.this.stopSelf();
									}
								}, 2000);
							}else{
								HomeService.this.stopSelf();
							}
							return;
						}
					}
					// Reached when no task is reported or the chooser was never on top; the
					// service then stops after 6 s.
					if(handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								HomeService.this.stopSelf();
							}
						}, 6000);
					}
				}
			};
			// check foreground
			handler.postDelayed(runnable, 0);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Intent intent = new Intent("com.cysanix.launcher.intent.action.HOME_SERVICE_FINISHED");
		sendBroadcast(intent);
		
		if(contentView != null){
			WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
			// The view may already be gone from the window manager, so a failure here is ignored.
			try {
				wm.removeView(contentView);
			} catch (Exception e) {
			}
			contentView = null;
		}
		handler = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed, and onCreate then
		// shows the overlay again.
		return START_STICKY;
	}
	
	/**
	 * Colors only the first occurrence of keyword. If it is missing, indexOf gives -1, setSpan
	 * throws, and the exception is caught, so the text stays plain.
	 */
	private void highlightText(TextView view, String target, String keyword, int color) {
        try {
            view.setText(target, TextView.BufferType.SPANNABLE);
            Spannable s = (Spannable) view.getText();
            int keywordStartIndex = target.indexOf(keyword);
            s.setSpan(new ForegroundColorSpan(color), keywordStartIndex, keywordStartIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
