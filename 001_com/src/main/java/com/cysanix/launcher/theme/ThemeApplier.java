/*
 * Applies a theme request on a worker thread while the UI shows an optional progress dialog, then
 * reports the result through a Handler. applyTheme only posts a start message. ThemeHandler shows
 * the dialog and starts a thread that runs the theme, icon pack, point color and wallpaper stages
 * chosen by the bits in ThemeRequest.enabled. After the first stage that fails, the later stages
 * are skipped. The thread then saves settings and posts an end message with the result in arg1.
 * Handling that message dismisses the dialog, calls the optional listener and may show a toast.
 */
package com.cysanix.launcher.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;

public class ThemeApplier {

	/**
	 * Values for Message.what: START starts the work, and END is posted by the worker when it
	 * finishes.
	 */
	public static final int MSG_APPLY_THEME_START =	1;
	public static final int MSG_APPLY_THEME_END =	2;
	/**
	 * Values carried in arg1 of the END message, and turned back into a boolean for the listener.
	 */
	public static final int MSG_RESULT_FAIL =		0;
	public static final int MSG_RESULT_SUCCESS =	1;
	
	private Activity activity;
	/**
	 * Created when the field is initialised, so it binds to the Looper of the constructing thread;
	 * the dialog and toast code in handleMessage runs on that thread.
	 */
	private ThemeHandler handler = new ThemeHandler();
	private ProgressDialog progressDialog;
	private ResourceManager launcherUtil;
	/**
	 * Read only when a START message is handled, so a change affects requests whose start has not
	 * yet been processed.
	 */
	private boolean progressEnabled = true;
	public interface OnCompleteListener {
		public void onComplete(boolean result, ThemeRequest request);
	}
	
	/**
	 * Stays null when the two-argument constructor is used; the END branch checks it before
	 * calling.
	 */
	private OnCompleteListener completeListener;
	
	public ThemeApplier(Activity activity, ResourceManager launcherUtil, OnCompleteListener completeListener) {
		this.activity = activity;
		this.launcherUtil = launcherUtil;
		this.completeListener = completeListener;
	}
	public ThemeApplier(Activity activity, ResourceManager launcherUtil) {
		this(activity, launcherUtil, null);
	}
	
	/**
	 * Returns at once; the outcome arrives later through the listener and the toast, not through a
	 * return value.
	 */
	public void applyTheme(ThemeRequest request) {
		Message msg = Message.obtain();
		msg.what = MSG_APPLY_THEME_START;
		msg.obj = request;
		handler.sendMessage(msg);
	}
	public void setProgressEnabled(boolean enable) {
		progressEnabled = enable;
	}
	private void showProgressDialog() {
		// Dismisses any earlier dialog first, so the field never holds more than one dialog.
		dismissProgressDialog();
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage(activity.getString(R.string.setting_theme_applying));
		dialog.show();
		progressDialog = dialog;
	}
	
	/**
	 * Dismiss progress dialog
	 */
	private void dismissProgressDialog() {
		// The field is cleared even when dismiss throws, so repeated calls do nothing and the END
		// handling still goes on to the listener.
		if(progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				LauncherLog.e("ThemeFunction", "dismissProgressDialog exception");
			} 
			progressDialog = null;
		}
	}
	/**
	 * Stores the opacity under workspace.opacity in the Settings2 preferences; a null context
	 * writes nothing.
	 */
	public static void saveEtc(Context context, int result) {
		if(context != null) {
			SharedPreferences pref2 = Gestures.Settings2.getSettingPreferences(context);
			Editor editor2 = pref2.edit();
			editor2.putInt("workspace.opacity", result);
			editor2.commit();
		}
	}
	public static void saveEtcColors(Context context, ColorData colorData) {
		// A null colorData falls back to a default ColorData, so defaults are written instead of
		// failing.
		if(colorData == null) colorData = new ColorData();
		SharedPreferences pref1 = ResourceManager.getSharedPreferences(context);
		Editor editor1 = pref1.edit();
		editor1.putInt("pointcolor.home", colorData.homeColor);
		editor1.putInt("pointcolor.statusbar", colorData.statusbarColor);
		editor1.putInt("pointcolor.hometitle", colorData.homeTitleColor);
		editor1.putInt("pointcolor.appstitle", colorData.appsTitleColor);
		editor1.putInt("home.title.shadow", colorData.homeTitleShadow);
		editor1.putInt("allapps.title.shadow", colorData.appsTitleShadow);
		editor1.commit();

		// The same six keys go to the backup store as to the primary one, keeping the two in step.
		SharedPreferences pref2 = ResourceManager.getSharedPreferencesBackup(context);
		Editor editor2 = pref2.edit();
		editor2.putInt("pointcolor.home", colorData.homeColor);
		editor2.putInt("pointcolor.statusbar", colorData.statusbarColor);
		editor2.putInt("pointcolor.hometitle", colorData.homeTitleColor);
		editor2.putInt("pointcolor.appstitle", colorData.appsTitleColor);
		editor2.putInt("home.title.shadow", colorData.homeTitleShadow);
		editor2.putInt("allapps.title.shadow", colorData.appsTitleShadow);
		editor2.commit();

		pref1 = Gestures.Settings2.getSettingPreferences(context);
		editor1 = pref1.edit();
		// Stored as a boolean: a transparency of 0 saves false, and any positive value such as 1
		// saves true.
		editor1.putBoolean("statusbar.transparent", colorData.statusbarTransparency>0);
		editor1.commit();
	}
	private class ThemeHandler extends Handler {
		@SuppressLint("ServiceCast")
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			case MSG_APPLY_THEME_START: {
				final ThemeRequest request = (ThemeRequest)msg.obj;
				if(progressEnabled) {
					showProgressDialog();
				}
				new Thread() {
					@Override
					public void run() {
						// Runs off the UI thread; iconpack.retain is read here, before any stage,
						// and written back to the backup store at the end.
						final SharedPreferences pref = ResourceManager.getSharedPreferences(activity);
						boolean currentUseRetained = pref.getBoolean("iconpack.retain", false);
						String hometheme = null;
						int enabled = request.enabled;
						// Starting at true means stages that are not selected never count as
						// failures; a request with enabled = 0 ends as a success.
						boolean result = true;
						ThemeController themeManager = launcherUtil.getThemeManager();
						
						// enabled is a bit mask; for example 3 (THEME | ICONPACK) runs these first
						// two stages, and 3 & 4 and 3 & 8 are 0, so point color and background are
						// skipped.
						if ((enabled & ThemeRequest.MSG_THEME_ENABLED) != 0) {
							result = themeManager.applyTheme(request.theme, ThemeController.FLAG_TARGET_ALL, request.liveback);
							if (result) {
								
								if(request.multiWallpaper)
									themeManager.saveWallpaperInfo(request.multiWallpaperSelectedChangeType, null, request.multiWallpaperUsedList);
								
								if (request.addFavorites) {
									ThemeController.ApplyResult favoritesApply = themeManager.applyFavorites(request.theme);

									// Theme history is recorded only for packages that are not
									// installed favorites themes, with 1 for SUCCESS and 0 for any
									// other result.
									if (!ThemeController.isInstalledFavoritesTheme(themeManager.getContext(), request.theme.packageName)) {
										ThemeController.setThemeHistory(themeManager.getContext(), request.theme.packageName, favoritesApply == ThemeController.ApplyResult.SUCCESS ? 1 : 0);
									}

									// These message ids are shown as a toast only if the whole
									// request ends in success.
									if (favoritesApply.equals(ThemeController.ApplyResult.NO_SCREEN)) {
										request.textId = R.string.setting_theme_favorites_noscreen;
									} else if (favoritesApply.equals(ThemeController.ApplyResult.NO_CELL)) {
										request.textId = R.string.setting_theme_favorites_nocell;
									}
								}
								// A null theme package name falls back to the context's own
								// package name. hometheme stays null unless this stage succeeded,
								// and that gates the widget step below.
								hometheme = (request.theme.packageName == null) ? themeManager.getContext().getPackageName() : request.theme.packageName ;
							}
						}
						
						// Each later stage is guarded by result, so one failure skips all the
						// stages after it.
						if (result && (enabled & ThemeRequest.MSG_ICONPACK_ENABLED) != 0) {
							result = themeManager.applyIconPack(request.iconPack);
							
		    				if(result) {
		    					String icon = null;
		    					// With no icon pack given, icon stays null and null is stored
		    					// under the key.
		    					if(request != null && request.iconPack != null)
		    						icon = request.iconPack.flattenToStringExceptDesc();
		    					
		    					SharedPreferences iconPref = ResourceManager.getSharedPreferences(activity);
								Editor editor = iconPref.edit();
								editor.putString("theme.icon.backround", icon);
								editor.commit();

								// The value is written to the backup store as well as the primary
								// one.
								iconPref = ResourceManager.getSharedPreferencesBackup(activity);
								editor = iconPref.edit();
								editor.putString("theme.icon.backround", icon);
								editor.commit();
		    				}
						}
						
						if (result && (enabled & ThemeRequest.MSG_POINTCOLOR_ENABLED) != 0) {
							result = themeManager.applyPointColor(request.colorData.baseColor);
							// The colors are saved whether or not applyPointColor succeeded; only
							// the later stages depend on its result.
							ThemeApplier.saveEtcColors(activity, request.colorData);
						}
						
						if (result && (enabled & ThemeRequest.MSG_BACKGROUND_ENABLED) != 0) {
							// The background bit with a null URI leaves result unchanged, so it
							// counts as success.
							if (request.backgroundUri != null) {
								result = themeManager.applyWallpaper(request.backgroundUri);
							}
						}
						
						// Not gated by result: the opacity is saved even after a stage has failed.
						if(request.etc) {
							if(!request.multiWallpaper || request.multiWallpaperSelectedChangeType == ThemeController.ThemeWallpaperManager.NEXT_TYPE_NONE) {
							}
							ThemeApplier.saveEtc(activity, request.opacity);
						}
						
						if(result) {
							// The third argument is true when there is no background URI or when
							// an all-apps background URI is given.
							launcherUtil.saveAllAppsBgInfo(request.allappsBgUri, request.allappsBgOpacity, request.backgroundUri == null || request.allappsBgUri != null);
							themeManager.saveWallpaperUriWithBgOption(request.backgroundUri, request.bgScroll);
						}
						// Written whatever the result, copying into the backup store the value
						// read from the primary store at the start.
						SharedPreferences prefs2 = ResourceManager.getSharedPreferencesBackup(activity);
						prefs2.edit().putBoolean("iconpack.retain", currentUseRetained).commit();
						
                        if (hometheme != null) {
                            HomeWidgetManager.applyWidgetThemeFromDatabase(themeManager.getContext(), hometheme);
                        }

    					// Runs on both success and failure, before the end message is posted.
    					launcherUtil.restoreIfNeeded(true);
						Message endMessage = Message.obtain();
						endMessage.what = MSG_APPLY_THEME_END;
						endMessage.arg1 = result? MSG_RESULT_SUCCESS : MSG_RESULT_FAIL;
						endMessage.obj = request;
						// Posting through the handler moves dismissal, the listener and the toast
						// back onto the handler's thread.
						handler.sendMessage(endMessage);
					}
				}.start();
				break;
			}
			case MSG_APPLY_THEME_END:
				dismissProgressDialog();
				ThemeRequest request = (ThemeRequest)msg.obj;
				// The listener runs before the toast and receives the same request, including any
				// textId the worker set.
				if (completeListener != null)
					completeListener.onComplete((msg.arg1 == MSG_RESULT_SUCCESS), request);
				String text = null;

				// On success a toast appears only if textId is positive, such as the favorites
				// notices; the default 0 shows none. A failure always shows the generic message.
				if(msg.arg1 == MSG_RESULT_SUCCESS) {
					if(request.textId > 0)
						text = activity.getString(request.textId);
				} else {
					text = activity.getString(R.string.setting_theme_applying_failed);
				}				

				if(text != null) {
					Utilities.showToast(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
	
	/**
	 * A mutable bag of options filled in by the caller; the worker writes textId back into it.
	 */
	public static class ThemeRequest {
		public int enabled;
		public ThemeInfo theme;
		public ThemeInfo iconPack;
		/**
		 * Starts as a non-null default, so the point color stage can read baseColor without a null
		 * check.
		 */
		public ColorData colorData = new ColorData();
		public String backgroundUri;
		public int filter = 0;
		public int filterStep = -1;
		public int textId = 0;
		public int bgScroll;
		/**
		 * Defaults to 100 and is saved through saveEtc when etc is true.
		 */
		public int opacity = 100;
		
		public boolean addFavorites = false;	// apply theme favorites..
		public boolean liveback = false;		// apply liveback.
		public boolean multiWallpaper = false;	// apply multi wallpaper.
		public boolean etc = true;
		
		public int multiWallpaperSelectedChangeType;
		public String[] multiWallpaperUsedList;
		
		public String allappsBgUri;
		public int allappsBgOpacity;
		
		/**
		 * Not read anywhere in this class.
		 */
		public int arg1;
		
		/**
		 * Single bits to be combined with OR into enabled; each one turns on one stage in the
		 * worker.
		 */
		public static final int MSG_THEME_ENABLED =		1;
		public static final int MSG_ICONPACK_ENABLED =	2;
		public static final int MSG_POINTCOLOR_ENABLED = 4;
		public static final int MSG_BACKGROUND_ENABLED = 8;
	}
}
