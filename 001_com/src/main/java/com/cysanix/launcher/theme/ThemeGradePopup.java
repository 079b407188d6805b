/*
 * Shows a full-screen rating prompt that slides up over the launcher's drag layer and offers three
 * text buttons. Every click closes the popup and logs a "googlestar popup" event whose star
 * property names the choice. "Like" opens the store page for this package, and "no" saves a flag
 * that turns the prompt off. The inherited popupWindow field is the only state; null means no
 * popup is showing, and that is what isDismissed reports.
 */
package com.cysanix.launcher.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.cardui.smartpage.popup.SmartPagePopup;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.HashMap;
import java.util.List;

public class ThemeGradePopup extends SmartPagePopup {

	public ThemeGradePopup(Launcher launcher) {
		super(launcher);
	}

	@Override
	public void showDefaultLauncherSetupPopup() {

		// Nothing is shown unless isSmartPageUnavailable() returns true.
		if (isSmartPageUnavailable()) {
			
			LayoutInflater layoutInflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.view_theme_grade_popup, null);
			
			if (view != null) {
				TextView textview = null;
				textview = (TextView)view.findViewById(R.id.tviewLike);
				textview.setOnClickListener(clickListener);
				textview = (TextView)view.findViewById(R.id.tviewNext);
				textview.setOnClickListener(clickListener);
				textview = (TextView)view.findViewById(R.id.tviewNo);
				textview.setOnClickListener(clickListener);

				view.setPadding(0, 0, 0, 0);
				// The popup fills the screen and is not touchable outside, so the launcher cannot
				// be reached until a button or Menu closes it.
				popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popupWindow.setOutsideTouchable(false);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Without focusable-in-touch-mode the content view would not receive the key
				// events the listener below depends on.
				popupWindow.getContentView().setFocusableInTouchMode(true);
				// The window is focusable, so this listener closes it on Menu key
				// release.
				popupWindow.getContentView().setOnKeyListener( new OnKeyListener() {
				    public boolean onKey(View v, int keyCode, KeyEvent event) {
				    	
						// Only the key-up is handled, so one Menu press closes the popup once;
						// other keys return false and pass on.
						if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
				            if (popupWindow != null) {
				            	dismissMenuPopupWindow();
				            	return true;
				            }
				        }
				    
						return false;
				    }
				});
				popupWindow.getContentView().setAnimation(AnimationUtils.loadAnimation(launcher, R.anim.slide_in_bottom));
				try {
					// If showing fails, the field is cleared so isDismissed reports true and no
					// dismiss is tried later.
					popupWindow.showAtLocation(launcher.getDragLayer(), Gravity.BOTTOM, 0, 1);
				}catch(Exception e) {
					e.printStackTrace();
					popupWindow = null;
				}
			}
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The popup is closed before the switch, so every button closes it, whatever else it
			// does.
			dismissMenuPopupWindow();
			
			switch (v.getId()) {
				case R.id.tviewLike: {
					HashMap<String, String> properties = new HashMap<String, String>();
					properties.put("star", "good");
					
					AppEventTracker.logEvent(launcher, "googlestar popup", properties);
					
					rateApp();
					break;
				}
				case R.id.tviewNext: {
					HashMap<String, String> properties = new HashMap<String, String>();
					properties.put("star", "after then");
					
					AppEventTracker.logEvent(launcher, "googlestar popup", properties);
					break;
				}
				case R.id.tviewNo:
					HashMap<String, String> properties = new HashMap<String, String>();
					properties.put("star", "no show");
					
					AppEventTracker.logEvent(launcher, "googlestar popup", properties);
					
					// The "no" choice stores theme.show_grade_popup = false in the temp
					// preferences; if those preferences are null, nothing is saved.
					SharedPreferences mPref = Gestures.Settings2.getTempPreferences(launcher);
					if(mPref != null) {
						Editor editor = mPref.edit();
						editor.putBoolean("theme.show_grade_popup", false);
						editor.commit();
					}
				    break;
			}
		}
	};

	private void rateApp() {
		
		// Opens the store page for this package. The touch-hint overlay service follows only below
		// M or with overlay permission. With no app for the store link, neither is started.
		Intent storeIntent = new Intent(Intent.ACTION_VIEW);
		storeIntent.setData(Uri.parse("market://details?id=" + launcher.getPackageName()));
		if (!isAvailable(storeIntent)) {
			return;
		}
		launcher.startActivity(storeIntent);

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || CompatibilitySupport.canDrawOverlays(launcher)) {
			
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					Intent anotherGradePopupIntent = new Intent("com.cysanix.launcher.ThemeGradeNotificationService");
		        	anotherGradePopupIntent.setPackage("com.cysanix.launcher");
		        	launcher.startService(anotherGradePopupIntent);
				}
			};
			
			// The service starts 500 ms later through the inherited handler, after the store
			// activity has been launched.
			handler.postDelayed(runnable, 500);
		}
	}

    public boolean isAvailable(Intent intent) {
		// Only activities that match the default category are counted, so the method returns true
		// when at least one can open the intent.
		List<ResolveInfo> activities = launcher.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return activities.size() > 0;
	}

	@Override
	public boolean isDismissed() {
		return popupWindow == null;
	}
	
	@Override
	public void dismissMenuPopupWindow() {
		
		// The field is cleared even if dismiss throws; the superclass hook then runs in every
		// case.
		if(popupWindow != null) {
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			popupWindow = null;
		}
		super.dismissMenuPopupWindow();
	}
}
