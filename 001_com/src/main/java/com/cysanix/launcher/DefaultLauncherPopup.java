/*
 * Shows a full-screen popup that asks the user to make this launcher the default home and, on its
 * Go button, starts that setup. The popupWindow field doubles as state: it is non-null while the
 * popup is shown and is set to null on dismissal or a failed show, which is what isDismissed
 * reports. setAsDefaultHome either opens settings for a theme installed in the last five minutes,
 * does nothing if already default, or briefly enables DefaultHomeActivity around a HOME intent and
 * then starts HomeService.
 */
package com.cysanix.launcher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cysanix.launcher.cardui.smartpage.popup.SmartPagePopup;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.util.List;

public class DefaultLauncherPopup extends SmartPagePopup {

	/**
	 * Optional callback fired from the popup window's own dismiss listener.
	 */
	private DismissListener dismissListener;

	public DefaultLauncherPopup(Launcher launcher) {
		super(launcher);
	}

	public void setOnDismissListener(DismissListener listener) {
		dismissListener = listener;
	}

	@Override
	public void showDefaultLauncherSetupPopup() {

		// The popup is built only when isSmartPageUnavailable() returns true; otherwise the call
		// does nothing.
		if (isSmartPageUnavailable()) {
			LayoutInflater inflater = (LayoutInflater) launcher
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View requestSelectDefaultLauncherView = inflater.inflate(
					R.layout.view_request_default_launcher_popup, null);

			if (requestSelectDefaultLauncherView != null) {
				// Go logs the event and closes the popup before starting the default-home flow.
				Button btnGo = (Button) requestSelectDefaultLauncherView
						.findViewById(R.id.btnGo);
				btnGo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppEventTracker.logEvent(launcher, "intro set as a default");
						dismissMenuPopupWindow();
						setAsDefaultHome();
					}
				});

				WindowManager.LayoutParams attrs = launcher.getWindow()
						.getAttributes();
				// Top padding is zero when the window is fullscreen or has a translucent status
				// bar, else the status bar height, so the content starts below the status bar.
				boolean isFullscreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
				boolean forceTranslucentStatusBarFlag = (attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;

				int topPadding = isFullscreen || forceTranslucentStatusBarFlag ? 0
						: launcher.getResources().getDimensionPixelSize(
								R.dimen.status_bar_height);
				requestSelectDefaultLauncherView.setPadding(0, topPadding, 0, 0);

				popupWindow = new PopupWindow(
						requestSelectDefaultLauncherView,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT);

				// Focusable content with focusable-in-touch-mode lets the key listener below
				// receive the menu key; outside touches do not dismiss.
				popupWindow.setOutsideTouchable(false);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);

				popupWindow.setBackgroundDrawable(new ColorDrawable(
						android.graphics.Color.TRANSPARENT));
				popupWindow.getContentView().setFocusableInTouchMode(true);

				popupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (dismissListener != null) {
									dismissListener.onDismiss();
								}
							}
						});

				// Only a menu-key release is consumed, closing the popup; all other keys pass
				// through.
				popupWindow.getContentView().setOnKeyListener(
						new View.OnKeyListener() {

							@Override
							public boolean onKey(View arg0, int keyCode,
									KeyEvent event) {
								boolean status = false;
								if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
									if (event.getAction() == KeyEvent.ACTION_UP) {
										if (popupWindow != null) {
											dismissMenuPopupWindow();
											status = true;
										}
									}
								}

								return status;
							}
						});

				popupWindow.getContentView().setAnimation(
						AnimationUtils.loadAnimation(launcher,
								R.anim.slide_in_bottom));
				// If showing fails, the field is cleared so isDismissed reports true.
				try {
					popupWindow.showAtLocation(launcher.getDragLayer(),
							Gravity.BOTTOM, 0, 1);
				} catch (Exception e) {
					e.printStackTrace();
					popupWindow = null;
				}
			}
		}
	}

	@Override
	public boolean isDismissed() {
		return popupWindow == null;
	}

	@Override
	public void dismissMenuPopupWindow() {
		// Clears the field even if dismiss throws, then lets the superclass do its own dismissal.
		if (popupWindow != null) {
			try {
				popupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			popupWindow = null;
		}

		super.dismissMenuPopupWindow();
	}

	private void setAsDefaultHome() {
		boolean showBehaviorChanges = false;
		// The chooser flow runs only when no new theme's settings were opened and this app is not
		// already the default home.
		showBehaviorChanges = launchNewInstallThemeSettings()
				|| Utilities.isDefaultHome(launcher, launcher.getPackageManager());

		if (!showBehaviorChanges) {
			PackageManager packageManager = launcher.getPackageManager();

			// DefaultHomeActivity is enabled only for the HOME intent that follows and is disabled
			// again right after it is started.
			packageManager
					.setComponentEnabledSetting(new ComponentName(launcher,
							DefaultHomeActivity.class),
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
							PackageManager.DONT_KILL_APP);

			// On Xiaomi models the framework ResolverActivity is started directly, falling back to
			// a plain HOME intent if it cannot be found.
			if (Utilities.isXiaomiModel()) {
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setComponent(new ComponentName(
							"android",
							"com.android.internal.app.ResolverActivity"));
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					launcher.startActivity(intent);
				} catch (ActivityNotFoundException exception) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					launcher.startActivity(intent);
				}
			} else if (Utilities.findPackage(launcher, "com.skt.locker")) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					if (Utilities.isRunning(launcher, "com.skt.locker")) {
						// ResolverActivity will ask user
						try {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setComponent(new ComponentName(
									"android",
									"com.android.internal.app.ResolverActivity"));
							intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							launcher.startActivity(intent);
						} catch (ActivityNotFoundException exception) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							launcher.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						launcher.startActivity(intent);
					}
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setComponent(new ComponentName(
								"android",
								"com.android.internal.app.ResolverActivity"));
						intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						launcher.startActivity(intent);
					} catch (ActivityNotFoundException exception) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						launcher.startActivity(intent);
					}
				}
			} else {
				// Any other device gets a plain HOME intent.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				launcher.startActivity(intent);
			}

			packageManager
					.setComponentEnabledSetting(new ComponentName(launcher,
							DefaultHomeActivity.class),
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);

			// Below M HomeService is always started; from M on only when overlay permission is
			// granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// M버전의 경우 Overlay최초 표시.
				if (CompatibilitySupport.canDrawOverlays(launcher)) {
					launcher.startService(new Intent(launcher, HomeService.class));
				}
			} else {
				launcher.startService(new Intent(launcher, HomeService.class));
			}
		}
	}

	/**
	 * Returns true after opening theme settings for the first package handling the THEME action
	 * installed less than five minutes ago; e.g. installed 120000 ms ago passes, since 120000 <
	 * 300000.
	 */
	private boolean launchNewInstallThemeSettings() {
		boolean showingThemeSettings = false;

		PackageManager pm = launcher.getPackageManager();

		Intent intent = new Intent("com.cysanix.launcher.THEME");
		List<ResolveInfo> installedApps = launcher.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (installedApps != null && installedApps.size() > 0) {
			for (ResolveInfo info : installedApps) {
				try {
					long installTime = pm.getPackageInfo(
							info.activityInfo.packageName, 0).firstInstallTime;
					long currentTime = System.currentTimeMillis();
					// theme installed within the last five minutes
					if (currentTime > installTime
							&& currentTime - installTime < 5 * 60 * 1000) {
						Intent themeIntent = new Intent(
								"com.cysanix.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS");
						themeIntent.putExtra("packageName",
								info.activityInfo.packageName);
						launcher.startActivity(themeIntent);
						showingThemeSettings = true;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return showingThemeSettings;
	}

	public interface DismissListener {
		void onDismiss();
	}

}
