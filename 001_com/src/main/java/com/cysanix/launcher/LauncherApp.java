/*
 * Keeps one shared launcher state per process, built lazily under a lock and cleared by release.
 * Building it needs the application context to be set first. It creates the icon cache, then the
 * model that uses it, then the grid, and registers the model for package add, remove and change
 * broadcasts. release unregisters that receiver and clears the instance, so the next getInstance
 * builds a fresh one. The theme resource manager is built on first request and dropped when the
 * wallpaper changes.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.view.ViewConfiguration;

import com.cysanix.launcher.util.ResourceManager;

import java.lang.ref.WeakReference;

/**
 * The process-wide launcher state (also called LauncherAppState): the model, the icon cache, the
 * device grid, the theme resources and the provider. Made on first use after
 * setApplicationContext.
 */
public class LauncherApp {
	private static final String SHARED_PREFERENCES_KEY = "com.cysanix.launcher.prefs";

	private static Context applicationContext;
	private static LauncherApp instance;
	private static WeakReference<LauncherProvider> launcherProvider;

	private final LauncherModel model;
	private final IconCache iconCache;
	private DynamicGrid dynamicGrid;
	private ResourceManager resourceManager;
	private final boolean isScreenLarge;

	public static void setApplicationContext(Context context) {
		// Stores the application context rather than the caller's context, so an activity passed
		// in is not held by the static field.
		applicationContext = context.getApplicationContext();
	}

	public static synchronized LauncherApp getInstance() {
		if (instance == null) {
			instance = new LauncherApp();
		}
		return instance;
	}

	public static synchronized void release() {
		if (instance != null) {
			instance.onTerminate();
		}
		instance = null;
	}

	private LauncherApp() {
		if (applicationContext == null) {
			throw new IllegalStateException("LauncherApp inited before app context set");
		}
		// A smallest width of 600dp or more makes isTabletUIDevice true; e.g. a 600dp screen
		// counts as large and a 599dp one does not.
		isScreenLarge = applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
		iconCache = new IconCache(applicationContext);
		model = new LauncherModel(this, iconCache);
		dynamicGrid = new DynamicGrid(applicationContext);

		// Register intent receivers
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, and a filter with no data scheme would match
		// none of them.
		filter.addDataScheme("package");
		applicationContext.registerReceiver(model, filter);
	}

	public Context getContext() {
		return applicationContext;
	}

	public void onTerminate() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException.
		// Ignoring it lets release run after a failed or repeated teardown without error.
		try {
			applicationContext.unregisterReceiver(model);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	public LauncherModel getModel() {
		return model;
	}

	public IconCache getIconCache() {
		return iconCache;
	}

	public DynamicGrid getDynamicGrid() {
		return dynamicGrid;
	}

	public ResourceManager getResourceManager() {
		if (resourceManager == null) {
			resourceManager = new ResourceManager(this);
		}
		return resourceManager;
	}

	/**
	 * The resource manager; with reload, read again from the settings first (the folder colours
	 * just chosen).
	 */
	public ResourceManager getResourceManager(boolean reload) {
		ResourceManager manager = getResourceManager();
		if (reload) {
			manager.update(false);
		}
		return manager;
	}

	LauncherModel setLauncher(Launcher launcher) {
		model.initialize(launcher);
		return model;
	}

	public void onWallpaperChanged() {
		if (resourceManager != null) {
			// Clearing the field makes the next getResourceManager call build a new manager.
			resourceManager = null;
		}
		model.forceReload();
	}

	public boolean isTabletUIDevice() {
		return isScreenLarge;
	}

	public int getLongPressTimeout() {
		return ViewConfiguration.getLongPressTimeout();
	}

	public static void setLauncherProvider(LauncherProvider provider) {
		// Only a weak reference is kept. getLauncherProvider returns null before one is set or
		// after the provider has been collected.
		launcherProvider = new WeakReference<LauncherProvider>(provider);
	}

	public static LauncherProvider getLauncherProvider() {
		return launcherProvider != null ? launcherProvider.get() : null;
	}

	public static String getSharedPreferencesKey() {
		return SHARED_PREFERENCES_KEY;
	}

	public static boolean isDisableAllApps() {
		return false;
	}

	/** A widget provider shows in the widget lists unless it has no component or is one of the excluded makers'. */
	public boolean isAllowedWidgetProvider(ComponentName provider) {
		// The check is a substring match on the whole flattened component string, so a match in
		// either the package name or the class name excludes the provider.
		return provider != null && !provider.toString().contains("huawei");
	}
}
