/*
 * Shows a full-screen popup after a theme change, with two panes in one view. The main pane offers
 * Keep, Restore (only when imported launcher data exists), Return and More. Return hides the main
 * pane and shows the change-theme pane, whose three buttons call launcher.setReturnTheme. Every
 * choice except Return logs an "intro theme popup" event and closes the popup. popupWindow,
 * inherited, is null whenever no popup is showing.
 */
package com.cysanix.launcher.theme;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.backup.LauncherBackupManager;
import com.cysanix.launcher.cardui.smartpage.popup.SmartPagePopup;
import com.cysanix.launcher.usersettings.CreateImportHomeDialog;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.store.StoreMainActivity;

import java.util.HashMap;

public class ThemeReturnPopup extends SmartPagePopup {

	/**
	 * Both are set only when the layout inflates; the Return button uses them to switch from the
	 * main pane to the change-theme pane.
	 */
	private View mainView;
	private LinearLayout changeThemeLayout;
	
	public ThemeReturnPopup(Launcher launcher) {
		super(launcher);
	}
	
	@Override
	public void showDefaultLauncherSetupPopup() {

		if (isSmartPageUnavailable()) {
			
			LayoutInflater layoutInflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			// If inflating by resource id fails, the id is looked up again by name with
			// getIdentifier and inflation is retried. If the retry also fails, view stays null and
			// no popup is shown.
			try {
				view = layoutInflater.inflate(R.layout.view_theme_return_popup, null);
			} catch (Resources.NotFoundException e) {
				int id = launcher.getResources().getIdentifier("view_theme_return_popup", "layout", launcher.getPackageName());
				LauncherLog.w("ThemeReturnPopup", "Failed to inflate resource. Trying to inflate again with id "+id+" which got from getIdentifier", e);
				try {
					view = layoutInflater.inflate(id, null);
				}catch(Resources.NotFoundException e2) {
					LauncherLog.w("ThemeReturnPopup", "Failed Again", e2);
					view = null;
				}
			}
			
			if (view != null) {
				mainView = view.findViewById(R.id.viewMain);
				changeThemeLayout = (LinearLayout)view.findViewById(R.id.viewChangeTheme);
				TextView textview = null;
				textview = (TextView)view.findViewById(R.id.tviewKeep);
				textview.setOnClickListener(clickListener);
				textview = (TextView)view.findViewById(R.id.tviewRestore);
				textview.setOnClickListener(clickListener);
				// The Restore button shows only when import data exists; otherwise it is set to
				// GONE and cannot be clicked.
				boolean canRestoreImport = canRestoreFromImport();
				if (canRestoreImport) {
					textview.setVisibility(View.VISIBLE);
					textview.setOnClickListener(clickListener);
				} else {
					textview.setVisibility(View.GONE);
				}
				textview = (TextView)view.findViewById(R.id.tviewReturn);
				textview.setOnClickListener(clickListener);
				textview = (TextView)view.findViewById(R.id.tviewMore);
				textview.setOnClickListener(clickListener);
				textview = (TextView)view.findViewById(R.id.tviewChangeIcon);
				textview.setOnClickListener(clickListener);
				textview = (TextView)view.findViewById(R.id.tviewChangeWallpaper);
				textview.setOnClickListener(clickListener);
				textview = (TextView)view.findViewById(R.id.tviewChangeAll);
				textview.setOnClickListener(clickListener);

				// Full-screen and not touchable outside, so the user has to pick an option or
				// press Menu to leave.
				popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popupWindow.setOutsideTouchable(false);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Needed so the content view gets key events; the listener closes the popup only
				// on a Menu key-up and passes other keys on.
				popupWindow.getContentView().setFocusableInTouchMode(true);
				// The window is focusable; this listener closes it on Menu key release.
				popupWindow.getContentView().setOnKeyListener( new OnKeyListener() {
				    public boolean onKey(View v, int keyCode, KeyEvent event) {
				    	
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
					// If showing fails, the field is cleared so isDismissed stays consistent with
					// what is on screen.
					popupWindow.showAtLocation(launcher.getDragLayer(), Gravity.BOTTOM, 0, 1);
				}catch(Exception e) {
					e.printStackTrace();
					popupWindow = null;
				}
			}
		}
	}

	private boolean canRestoreFromImport() {
		// A new LauncherBackupManager is built on each call; the result decides only whether the
		// Restore button is visible.
		LauncherBackupManager lm = new LauncherBackupManager(launcher);
		boolean canRestore = lm.hasImportLaunchers();
		return canRestore;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
				
			case R.id.tviewKeep:
				HashMap<String, String> properties = new HashMap<String, String>();
				properties.put("theme", "Stay");
				
				AppEventTracker.logEvent(launcher, "intro theme popup", properties);
				
				// Keep only logs the event and closes the popup; the current theme is left as it
				// is.
				dismissMenuPopupWindow();
				break;
				
			case R.id.tviewRestore:
				HashMap<String, String> properties4 = new HashMap<String, String>();
				properties4.put("theme", "import home");
				
				AppEventTracker.logEvent(launcher, "intro theme popup", properties4);
				
				// The popup closes before the import dialog is shown, so the dialog is not left
				// behind the full-screen window.
				dismissMenuPopupWindow();
				
				CreateImportHomeDialog dialog = CreateImportHomeDialog.newInstance();
				dialog.show(launcher.getFragmentManager(), "ManagementPreferenceFragment_CopyHomeScreenDialog");
				break;
				
			case R.id.tviewReturn:
				// Return neither logs nor closes the popup; it swaps panes inside it. Alpha is
				// forced to 1 so the second pane is fully visible.
				mainView.setVisibility(View.GONE);
				changeThemeLayout.setAlpha(1.0f);
				changeThemeLayout.setVisibility(View.VISIBLE);
				break;
				
			case R.id.tviewMore:
				HashMap<String, String> properties2 = new HashMap<String, String>();
				properties2.put("theme", "more");
				
				AppEventTracker.logEvent(launcher, "intro theme popup", properties2);
				
				dismissMenuPopupWindow();
				
				// Opens the store screen of this app through an explicit intent to
				// StoreMainActivity.
				Intent storeIntent= new Intent(launcher, StoreMainActivity.class);
				launcher.startActivity(storeIntent);
				break;
				
			case R.id.tviewChangeIcon:
				HashMap<String, String> properties3 = new HashMap<String, String>();
				properties3.put("theme", "icon back");
				
				AppEventTracker.logEvent(launcher, "intro theme popup", properties3);
				
				dismissMenuPopupWindow();
			    // The three change buttons pass 0 (icon), 1 (wallpaper) and 2 (all) to
			    // setReturnTheme, matching the labels in their logged events.
			    launcher.setReturnTheme(0);
			    break;
			    
			case R.id.tviewChangeWallpaper:
				HashMap<String, String> properties5 = new HashMap<String, String>();
				properties5.put("theme", "wallpaper back");
				
				AppEventTracker.logEvent(launcher, "intro theme popup", properties5);
				
				dismissMenuPopupWindow();
			    launcher.setReturnTheme(1);
			    break;
			    
			case R.id.tviewChangeAll:
				HashMap<String, String> properties6 = new HashMap<String, String>();
				properties6.put("theme", "all back");
				
				AppEventTracker.logEvent(launcher, "intro theme popup", properties6);
				
				dismissMenuPopupWindow();
			    launcher.setReturnTheme(2);
			    break;
			}
		}
	};

	@Override
	public boolean isDismissed() {
		// A null field means the popup was never shown, failed to show, or has been closed.
		return popupWindow == null;
	}
	
	@Override
	public void dismissMenuPopupWindow() {
		
		// The field is cleared even if dismiss throws, and the superclass is then always told
		// about the dismissal.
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
