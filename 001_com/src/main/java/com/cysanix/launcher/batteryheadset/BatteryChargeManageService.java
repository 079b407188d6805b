/*
 * Shows a one-off battery overlay when started. onStartCommand takes the level from the sticky
 * battery broadcast. It drops the unused-apps prompt above 50 % or within 12 hours of the last one
 * unless forced, and picks a popup type from two preference switches and the packages
 * findUnusedApps pulls from BatteryUsageDatabase. If overlays are allowed and none is up, it
 * measures the display and adds a 1px screen-state view. It then adds either the charge view,
 * which gets a time-to-full estimate from a background task, or the save view, whose buttons kill
 * the listed apps or open battery settings. onDestroy removes both views and clears
 * overlayShowing.
 */
package com.cysanix.launcher.batteryheadset;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cysanix.launcher.R;
import com.cysanix.launcher.hidden.model.BatteryAppInfo;
import com.cysanix.launcher.hidden.view.BatteryChargeFullView;
import com.cysanix.launcher.hidden.view.HiddenBatteryChargeView;
import com.cysanix.launcher.hidden.view.HiddenBatterySaveView;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class BatteryChargeManageService extends Service {

    public static final String TAG = "BatteryChargeManageService";

    /**
     * Names findUnusedApps skips; a cursor row's package value is matched exactly, so only whole
     * names listed here are excluded.
     */
    static final HashSet<String> excludedPackages = new HashSet<String>() {
        {
            add("com.skplanet.weatherpong.mobile");
            add("android.process.acore");
            add("system");
            add("android.process.media");
            add("com.android.systemui");
            add("com.google.android.gms");
            add("com.google.android.gms.persistent");
            add("com.cysanix.launcher");
            add("com.google.android.gms:snet");
            add("com.skt.prod.dialer");
            add("com.skt.prod.phone");
            add("com.skt.prod.tphonelite");
        }
    };

    /**
     * Display density read in onStartCommand, used to turn the 120-unit popup height into pixels;
     * at density 3.0 the popup is 360 px tall. Stays 1.0 if the display was never measured.
     */
    private float density = 1.0f;
    /**
     * Display size in pixels, set in onStartCommand before any view is added; the popup's y offset
     * and the fullscreen test in addScreenStateView both read it, so neither may run earlier.
     */
    private Point screenSize;
    private WindowManager windowManager;
    private WindowManager.LayoutParams popupLayoutParams;
    private RelativeLayout popupLayout;
    private ActivityManager activityManager;
    /**
     * Percent from 0 to 100 as computed by updateBatteryLevel, or the forced value from the start
     * intent.
     */
    private int batteryLevel;

    private HiddenBatteryChargeView chargeView = null;
    private HiddenBatterySaveView saveView = null;
    private BatteryChargeFullView chargeFullView;

    /**
     * Up to three package names from findUnusedApps; null when the database returned no cursor,
     * and slots after the last match stay null, so every reader skips null entries.
     */
    private String[] unusedApps = null;

    /**
     * Static, so it spans service instances in this process. It is set before the views are added
     * and cleared in onDestroy only when a popup layout exists, which keeps a second start from
     * stacking another popup.
     */
    private static boolean overlayShowing = false;

    private SharedPreferences preferences;

    private int fullScreenMode = -1;
    /**
     * -1 means use the measured level; any other value from the start intent replaces it.
     */
    private int forcedBatteryRatio = -1;
    /**
     * When true the 12-hour gap between unused-app prompts is ignored.
     */
    private boolean forceShow = false;
    /**
     * True only for a USB plug; AC or wireless leave it false, which picks the 7200-second
     * full-charge basis instead of 18000.
     */
    private boolean pluggedIn = false;

    /**
     * Set in onStartCommand on every call. If neither notification flag is set there, it becomes
     * NONE.
     */
    private BatteryChargeFullView.AnimationMode popupType = BatteryChargeFullView.AnimationMode.NONE;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppEventTracker.onActivityStartImpl(this);

        // Read on every onStartCommand for the two popup switches and the last-prompt time, so it
        // must be loaded before any start command arrives.
        preferences = Settings2.getSettingPreferences(this);
        AppIconUtils.LOGI(TAG, "\ubc30\ud130\ub9ac \uc11c\ube44\uc2a4 \uc0dd\uc131\ub428");
    }

    private void fetchBatteryStatus() {
        // A null receiver just returns the current sticky battery intent without registering
        // anything, so nothing needs unregistering later.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        updateBatteryLevel(batteryStatus);
    }

    private void updateBatteryLevel(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        pluggedIn = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;

        // A forced ratio replaces only the level; pluggedIn above still comes from the real
        // status.
        if (forcedBatteryRatio != -1)
            batteryLevel = forcedBatteryRatio;
        else
            batteryLevel = (level * 100) / scale;
    }

    private void showBatteryPopup() {
        // Every popup type gets the 1px watcher; addScreenStateView checks screenStateView first,
        // so it is added once per instance.
        addScreenStateView();

        HashMap<String, String> data = new HashMap<>();
        data.put("Battery Manager", "BtrMngr hidden stats");

        // Only ONLY_WATER shows the charge view; BOTH and ONLY_POPUP both show the save view, and
        // NONE never reaches here because onStartCommand stops the service instead.
        if (popupType == BatteryChargeFullView.AnimationMode.ONLY_WATER) {
            showChargeView();
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            // Stamps the prompt time that onStartCommand compares against its 12-hour gap; commit
            // writes synchronously, so the next start sees it.
            editor.putLong("batterycharger.notification.last.time", System.currentTimeMillis());
            editor.commit();

            showSaveView();
            data.put("Battery Manager", "BtrMngr unused apps popup");
        }
        AppEventTracker.logEvent(this, "Battery Manager", data);

        AirLogReporter.sendBatteryManagement(batteryLevel);
    }

    private void showChargeView() {
        // Full-width window 120 units tall, scaled by density; FLAG_NOT_TOUCH_MODAL sends touches
        // outside it to the windows behind.
        popupLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                (int) (120 * density),
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Screen height minus popup height: on a 1920 px screen at density 3.0 this is 1920 - 360
        // = 1560.
        popupLayoutParams.y = (int) (screenSize.y - (120 * density));
        popupLayout = (RelativeLayout) View.inflate(this, R.layout.activity_battery_charge, null);
        windowManager.addView(popupLayout, popupLayoutParams);

        chargeView = (HiddenBatteryChargeView) popupLayout.findViewById(R.id.hidden_battery_charge_view);
        chargeView.setIconResourceId(R.drawable.hidden_icon_charge);

        // Must follow the chargeView assignment, since startRemainingTimeTask does nothing while
        // chargeView is null.
        startRemainingTimeTask();

        // Posted to the main looper, so the restart runs after this call returns and the window
        // has already been added.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                chargeView.stop();
                chargeView.start(2000);
            }
        });
    }

    private void showSaveView() {
        // Same window geometry and offset as the charge view.
        popupLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                (int) (120 * density),
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        popupLayoutParams.y = (int) (screenSize.y - (120 * density));
        popupLayout = (RelativeLayout) View.inflate(this, R.layout.activity_battery_save, null);
        windowManager.addView(popupLayout, popupLayoutParams);

        saveView = (HiddenBatterySaveView) popupLayout.findViewById(R.id.hidden_battery_save_view);
        saveView.setNotificationText(getString(R.string.battery_popup_unused_app_message));
        saveView.setFirstButtonText(getString(R.string.battery_popup_battery_save));
        saveView.setSecondButtonText(getString(R.string.battery_popup_app_more));
        saveView.setFirstButtonExcuteCompletedText(getString(R.string.battery_popup_battery_save_complete));
        saveView.setIconResourceId(R.drawable.hidden_icon_charge);
        saveView.setBatteryNotUsedAppFoundText(getString(R.string.battery_popup_unused_app_found));
        // BOTH maps to BOTH; the only other type reaching here, ONLY_POPUP, maps to ONLY_POPUP.
        saveView.setAnimationMode(popupType == BatteryChargeFullView.AnimationMode.BOTH ? HiddenBatterySaveView.AnimationMode.BOTH : HiddenBatterySaveView.AnimationMode.ONLY_POPUP);

        AppIconUtils.LOGI(TAG, "\ubc30\ud130\ub9ac \ub9ce\uc774 \uc7a1\uc544\uba39\ub294 \uc571: " + Arrays.toString(unusedApps));
        // Builds up to three icons, skipping empty slots; a package that can't be found gets the
        // platform's default app icon instead of failing. The list keeps only icons, not package
        // names.
        if (unusedApps != null) {
            ArrayList<BatteryAppInfo> appInfoList = new ArrayList<>();
            for (String appPackage : unusedApps) {
                if (appPackage == null) continue;
                Drawable icon;
                try {
                    icon = getPackageManager().getApplicationIcon(appPackage);
                } catch (PackageManager.NameNotFoundException e) {
                    icon = getResources().getDrawable(android.R.mipmap.sym_def_app_icon);
                }
                appInfoList.add(new BatteryAppInfo(icon));
            }
            saveView.setBatteryAppInfoList(appInfoList);
        }
        saveView.setBatteryLevel(batteryLevel);

        // The first button kills the listed apps' background processes but leaves the popup up;
        // the second opens battery settings, which also stops the service and so removes the
        // popup.
        saveView.setOnButtonClickListener(new HiddenBatterySaveView.ButtonListener() {
            @Override
            public void onFirstButtonClick() {
                killUnusedApps();
            }

            @Override
            public void onSecondButtonClick() {
                openBatterySettings();
            }
        });

        // Deferred for the same reason as the charge view's start.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                saveView.stop();
                saveView.start(3000, 3000);
            }
        });
    }

    // A 1px-wide overlay whose height tells whether a fullscreen app is in front;
    // the service stops itself when a fullscreen app is shown outside the lock screen.
    private void addScreenStateView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // One pixel wide and MATCH_PARENT tall; onGlobalLayout treats a laid-out height equal to
        // screenSize.y, for example 1920 against 1920, as fullscreen.
        params.width = 1;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSPARENT;
        // Only one watcher per instance; onDestroy clears screenStateView, so a new instance adds
        // its own.
        if (screenStateView == null) {
            screenStateView = new View(this);
            windowManager.addView(screenStateView, params);
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The keyguard check keeps the service alive while the lock screen is up, even
                    // when the height reads as fullscreen.
                    boolean keyguard = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
                    if (keyguard)
                        AppIconUtils.LOGI(TAG, "\ub77d\uc2a4\ud06c\ub9b0");
                    else
                        AppIconUtils.LOGI(TAG, "\ub77d\uc2a4\ud06c\ub9b0 \uc544\ub2d8");

                    boolean fullscreen = BatteryChargeManageService.this.screenSize.y == screenStateView.getHeight();
                    if (fullscreen)
                        AppIconUtils.LOGI(TAG, "\ud480\uc2a4\ud06c\ub9b0");
                    else
                        AppIconUtils.LOGI(TAG, "\ud480\uc2a4\ud06c\ub9b0 \uc544\ub2d8");

                    if (!keyguard && fullscreen) {
                        // Removes itself before stopSelf so later layout passes during teardown
                        // don't call stopSelf again; onDestroy also removes the listener.
                        if (screenStateView != null && screenStateView.getViewTreeObserver().isAlive()) {
                            screenStateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        BatteryChargeManageService.this.stopSelf();
                    }
                }

            };
            // A ViewTreeObserver that is no longer alive throws on use, hence the check.
            if (screenStateView.getViewTreeObserver().isAlive()) {
                screenStateView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    /**
     * Both stay null until the first popup; onDestroy removes the watcher only when both are set.
     */
    private View screenStateView = null;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;


    private String[] findUnusedApps() {
        String[] apps = null;
        Cursor cursor = BatteryUsageDatabase.getInstance(this).selectRecords();
        // Returns null without a cursor; otherwise a three-slot array even when fewer packages
        // qualify.
        if (cursor == null) {
            return apps;
        }
        ArrayList<String> recentApps = BatteryUsageDatabase.getInstance(this).getRecentAppPackages(this);

        // Sorted because Collections.binarySearch below needs ascending order to give correct
        // answers.
        if (recentApps != null)
            Collections.sort(recentApps);

        apps = new String[3];
        try {
            int i = 0;
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("package"));
                // Example: rows A (excluded), B, C (recent), D, E, F give [B, D, E]; rows B and C
                // alone give [B, null, null].
                if (excludedPackages.contains(packageName) || (recentApps != null && Collections.binarySearch(recentApps, packageName) >= 0)) {
                    continue;
                }
                apps[i++] = packageName;
                if (i == 3) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception keeps the packages found so far; finally always closes the cursor.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return apps;
    }

    /**
     * Does nothing unless a charge view exists. It sets the view's level at once, then runs an
     * AsyncTask whose background step sleeps 3 s, estimates seconds to full and formats them, and
     * whose onPostExecute hands the text to the view's onCompleted on the main thread.
     */
    private void startRemainingTimeTask() {
        if (chargeView != null || chargeFullView != null) {
            if (chargeView != null) {
                chargeView.setBatteryLevel(batteryLevel);
            } else if (chargeFullView != null) {
                chargeFullView.start(batteryLevel, 3000, batteryLevel > 50 ? 0 : 10000);
            }

            AppIconUtils.LOGI(TAG, "\ubc30\ud130\ub9ac\uc591 \ud45c\uc2dc: " + batteryLevel);

            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    return formatRemainingTime((Integer[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    showRemainingTime((String) result);
                }

                protected int computeRemainingSeconds(int batteryLevel) {
                    try {
                        // The 3-second pause runs on the worker thread, so the popup shows the
                        // level before the estimate arrives.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Linear estimate: level 40 on USB gives 18000 * 60 / 100 = 10800 s (3 h),
                    // otherwise 7200 * 60 / 100 = 4320 s (1 h 12 min). The largest product, 18000
                    // * 100, fits an int.
                    int remaining = 100 - batteryLevel;
                    int seconds = pluggedIn ? 18000 : 7200;
                    seconds = seconds * remaining / 100;
                    return seconds;
                }

                protected String formatRemainingTime(Integer... params) {
                    int remaining = computeRemainingSeconds(params[0]);
                    return formatBatteryTime(remaining);
                }

                // Runs on the main thread through onPostExecute, so touching the views here is
                // allowed.
                protected void showRemainingTime(String result) {
                    if (chargeView != null) {
                        chargeView.onCompleted(result);
                    } else if (chargeFullView != null) {
                        chargeFullView.onCompleted(result);
                    }
                    AppIconUtils.LOGI(TAG, "\uc644\ucda9\uae4c\uc9c0 \ub0a8\uc740 \uc2dc\uac04 \ud45c\uc2dc: " + result);
                }
            }.execute(new Integer[]{batteryLevel});
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart delivers a null intent; the extras then keep whatever values this
        // instance last read, or the defaults on a fresh instance.
        if (intent != null) {
            fullScreenMode = intent.getIntExtra("isFullScreen", -1);
            forcedBatteryRatio = intent.getIntExtra("batteryRatio", -1);
            forceShow = intent.getBooleanExtra("isForce", false);
        }
        // The level must be fetched before the 50 % check below.
        fetchBatteryStatus();

        boolean notification = preferences.getBoolean("batterycharger.notification", true);
        boolean chgNotification = preferences.getBoolean("batterycharger.connect.notification", true);
        // The unused-app prompt runs only at 50 % or below.
        if (batteryLevel > 50)
            notification = false;
        Long last = preferences.getLong("batterycharger.notification.last.time", 0);
        // 12 * 60 * 60 * 1000 = 43,200,000 ms; with no stored time the default 0 always passes.
        if (!forceShow && System.currentTimeMillis() - last < 12 * 60 * 60 * 1000) {
            notification = false;
        }

        unusedApps = findUnusedApps();
        // Non-null whenever a cursor exists, so the first slot must also hold a package.
        notification = notification && !(unusedApps == null) && unusedApps[0] != null;

        // Example: both switches on, level 30, last prompt a day ago and unused apps found gives
        // BOTH; the same at level 70 gives ONLY_WATER because the level check cleared
        // notification.
        if (chgNotification && notification)
            popupType = BatteryChargeFullView.AnimationMode.BOTH;
        else if (chgNotification)
            popupType = BatteryChargeFullView.AnimationMode.ONLY_WATER;
        else if (notification)
            popupType = BatteryChargeFullView.AnimationMode.ONLY_POPUP;
        else
            popupType = BatteryChargeFullView.AnimationMode.NONE;

        // NONE ends the service at once; if overlays aren't permitted or a popup is already up,
        // nothing is shown and the service stays running.
        if (popupType == BatteryChargeFullView.AnimationMode.NONE) {
            stopSelf();
        } else {
            if (AppIconUtils.canDrawOverlays(this) && overlayShowing == false) {
                // Marks the popup as up for this and any later instance in the process.
                overlayShowing = true;

                // windowManager and screenSize are assigned only here, and showBatteryPopup and
                // the layout listener depend on both.
                activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);
                density = metrics.density;

                screenSize = new Point();

                windowManager.getDefaultDisplay().getSize(screenSize);

                showBatteryPopup();
            }
        }

        return START_STICKY;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        // The watcher is removed only when it was created; its listener is detached before the
        // view leaves the window manager.
        if (screenStateView != null && globalLayoutListener != null) {
            screenStateView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            windowManager.removeView(screenStateView);
            screenStateView = null;
        }
        // Only the first non-null of the three views is stopped. overlayShowing is cleared only
        // here, so a service destroyed without a popup leaves the flag as it was.
        if (popupLayout != null) {
            windowManager.removeView(popupLayout);
            if (chargeView != null) {
                chargeView.stop();
            } else if (saveView != null) {
                saveView.stop();
            } else if (chargeFullView != null) {
                chargeFullView.stop();
                chargeFullView.recycle();
            }
            overlayShowing = false;
        }

        AppEventTracker.onActivityStopImpl(this);

        AppIconUtils.LOGI(TAG, "\ubc30\ud130\ub9ac \uc11c\ube44\uc2a4 \uc885\ub8cc\ub428");

        super.onDestroy();
    }

    private void killUnusedApps() {
        // Runs only when packages were found, and null slots are skipped; killBackgroundProcesses
        // needs the KILL_BACKGROUND_PROCESSES permission.
        if (unusedApps != null) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (String appPackage : unusedApps) {
                if (appPackage == null) continue;
                activityManager.killBackgroundProcesses(appPackage);
                AppIconUtils.LOGI(TAG, "\ud504\ub85c\uc138\uc2a4 \uc885\ub8cc\uc2dc\ud0b4: " + appPackage);
            }
            HashMap<String, String> data = new HashMap<>();
            data.put("Battery Manager", "BtrMngr unused apps popup saving btn click");
            AppEventTracker.logEvent(this, "Battery Manager", data);
        }
    }

    private void openBatterySettings() {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context; stopSelf
        // then triggers onDestroy, which removes the popup.
        startActivity(new Intent(this, BatterySettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        stopSelf();
        AppIconUtils.LOGI(TAG, "\ub2e4\ub978 \uc18c\ubaa8\uc571 \ub354\ubcf4\uae30");
    }

    /**
     * Splits seconds into whole hours and leftover minutes, dropping seconds. 4320 gives 1 h 12
     * min (hour-and-minute text), 3600 gives 1 h (hour text) and 600 gives 10 min (minute text),
     * while anything under 60 gives the completed text.
     */
    public String formatBatteryTime(int remainingSeconds) {
        StringBuilder builder = new StringBuilder();

        int hour = remainingSeconds / 3600;
        int min = (remainingSeconds % 3600) / 60;

        if (hour == 0 && min == 0) {
            builder.append(getString(R.string.battery_popup_complete));
        } else if (hour > 0 && min > 0) {
            builder.append(getString(R.string.battery_popup_time_hour_min, hour, min));
        } else if (hour > 0) {
            builder.append(getString(R.string.battery_popup_time_hour, hour));
        } else {
            builder.append(getString(R.string.battery_popup_time_min, min));
        }

        return builder.toString();
    }
}
