/*
 * Sets up the launcher process in onCreate in a fixed order: debug-only tooling, crash reporting,
 * a crash-logging uncaught exception handler, the LauncherApp singleton and its context, the
 * device monitors, the databases and the remaining services. It also holds the static instance and
 * app store type that other code reads. A Volley request queue and image loader are created lazily
 * and shared through the instance, and static helpers give a status bar flag and the orientation.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.cysanix.launcher.cardui.controller.BaseCardUiController;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.LauncherDatabaseManager;
import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.oneshot.OneShotPreferences;
import com.cysanix.launcher.usersettings.VersionChecker;
import com.cysanix.launcher.util.AppStoreUtils;
import com.cysanix.launcher.util.CfwLog;
import com.cysanix.launcher.util.DebugTools;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.LauncherSetup;
import com.cysanix.launcher.widget.BluetoothMonitor;
import com.cysanix.launcher.widget.ClockBatteryMonitor;
import com.cysanix.launcher.widget.GpsMonitor;
import com.cysanix.launcher.widget.LauncherStateMonitor;
import com.cysanix.launcher.widget.MemoryMonitor;
import com.cysanix.launcher.widget.NetworkStatusMonitor;
import com.squareup.leakcanary.LeakCanary;
import com.lanritro.hs.airlog.AirLog;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LauncherApplication extends MultiDexApplication {
    private static final String logTag = LauncherApplication.class.getSimpleName();
    private static LauncherApplication instance;
    /**
     * Stays 0 until onCreate sets it from AppStoreUtils; it is read through getAppStoreTypeId and
     * passed to VersionChecker.
     */
    private static int appStoreType = 0;

	public static int getAppStoreTypeId() {
		return appStoreType;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// In the leak analyzer process onCreate returns here, so none of the later setup runs, and
		// instance is never set there.
		if( BuildConfig.BUILD_TYPE.equals("debug")) {
            // Leak Canary
            if (LeakCanary.isInAnalyzerProcess(this)) {
                return;
            }
            DebugTools.install(this);

            LauncherSetup.install(this);
        }

		CfwLog.d();

		/* Enable Crash Analysis */
		try {
			// A failure is logged and startup continues without crash reporting.
			Fabric.with(this, new Crashlytics());
		} catch( Exception e) {
			LauncherLog.w(LauncherApplication.class.getName(), "Failed to init Fabric", e);
		}

		BaseCardUiController.onApplicationCreate(this);

		LauncherLog.initBGLogThread(this.getApplicationContext());

		// The previous handler is saved before CrashLogHandler is installed, so crashes still
		// reach it after being written to file.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());

		try {
            // Invokes the static UserManager.get(Context) by reflection on API levels above Jelly
            // Bean; any Throwable is only logged.
            if( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ) {
                Method userMe = UserManager.class.getMethod("get", Context.class);
                userMe.setAccessible(true);
                userMe.invoke(null, this);
            }
        } catch (Throwable e) {
        	LauncherLog.w(LauncherApplication.class.getName(), "Failed to initialize UserManager", e);
        }

		// instance is set only here, so getInstance returns null until onCreate has reached this
		// point.
		LauncherApplication.instance = this;
        LauncherApp.setApplicationContext(this);
        LauncherApp.getInstance();

        // The store type is needed before VersionChecker.initialize, which takes it as an
        // argument.
        appStoreType = AppStoreUtils.queryAppStoreType(this);

        ClockBatteryMonitor.initialize(this);

        NetworkStatusMonitor.initialize(this);

        MemoryMonitor.initialize(this);
        BluetoothMonitor.initialize(this);
        GpsMonitor.initialize(this);

        VersionChecker.initialize(this, appStoreType);

        LauncherStateMonitor.initialize();

        LauncherDatabaseManager.createInstance(this);
        CategoryDatabase.createInstance(this, false);

        new AppContextInitializer(this.getApplicationContext());

        OneShotController.getInstance().init(getApplicationContext());
        OneShotPreferences.init(this);

        AirLog.Builder builder = new AirLog.Builder(getApplicationContext(), "LAUNCHERPLANET").withLogEnabled(true);
        builder.build();

        FirebaseApp.initializeApp(this);
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files are loadable during onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
    	super.onTerminate();

		LauncherApp.getInstance().onTerminate();
    }

    /**
     * Returns the system UI flag for a transparent status bar background
     */
    public static int hasFlagSystemStatusbarBgTransparent() {
		// Below KitKat this reads a View flag by reflection and stays 0 if the field is absent.
		// From KitKat on it returns the window flag FLAG_TRANSLUCENT_STATUS instead, so what the
		// value means depends on the API level.
		int flag = 0;
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
			try {
				Field f = View.class.getField("SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND");
				flag = f.getInt(null);
    		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e1) {
    			LauncherLog.w(logTag, "Failed to get filed SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND", e1);
    		}
		} else {
			flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		return flag;
    }
	/**
	 * Returns the Application object instance
	 */
	public static synchronized LauncherApplication getInstance() {
		return instance;
	}


	/**
	 * Volley request queue and image loader
	 */
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	public RequestQueue getRequestQueue() {
		// Created on first use and reused afterwards.
		if( requestQueue == null ) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		// Ensures requestQueue exists, since the loader is built on the field directly.
		getRequestQueue();
		if( imageLoader == null ) {
			imageLoader = new ImageLoader( this.requestQueue, new VolleyImageCache());
		}

		return imageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to logTag, the same tag the one-argument overload uses,
		// so cancelPendingRequests(logTag) cancels requests from both.
		req.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(logTag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Does nothing if no request was ever queued, rather than creating a queue only to cancel.
		if( requestQueue != null ) {
			requestQueue.cancelAll(tag);
		}
	}

	/**
	 * Logs uncaught exceptions into a file, then passes them to the previous handler
	 */

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private class CrashLogHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable exception) {
			// Writes the exception to file first, then delegates to the handler saved in onCreate.
			CfwLog.logIntoFile(exception);
			defaultExceptionHandler.uncaughtException(thread, exception);
		}
	}

	/** Whether the screen is in landscape. */
	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation
				== android.content.res.Configuration.ORIENTATION_LANDSCAPE;
	}
}
