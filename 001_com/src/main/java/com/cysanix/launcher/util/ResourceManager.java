/*
 * Resolves the launcher's look against the applied theme and icon pack: drawables, per-app icons,
 * icon backgrounds and masks, colors, integers, wallpaper settings and user icon files. reload
 * asks a fresh ThemeController for the applied theme and icon pack and records, in two ThemeState
 * objects, whether each is present and readable. From them it fills the icon-name map, icon
 * backgrounds, scale, gravity, flags, point color and home menu colors. Later lookups read those
 * cached fields, so update must run after the applied theme changes before callers see the change.
 * Drawable and color lookups take the launcher resource's entry name, look it up in the theme's
 * package, and fall back to the launcher's own resource; most preference writers store each value
 * in both the main and the backup file.
 */
package com.cysanix.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.theme.DefaultTheme;
import com.cysanix.launcher.theme.Theme;
import com.cysanix.launcher.theme.ThemeApplier;
import com.cysanix.launcher.theme.ThemeController;
import com.cysanix.launcher.theme.ThemeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class ResourceManager {
	// preference
	public static final String PREF_THEME = "theme";
	public static final String PREF_ICONPACK = "iconpack";
	public static final String PREF_POINTCOLOR = "pointcolor";
	public static final String PREF_ICONPACK_RETAIN = "iconpack.retain";
	public static final String PREF_ICONPACK_GIF = "iconpack.gif";
	public static final String PREF_THEME_ICON_BACKROUND = "theme.icon.backround";
	public static final String PREF_HOME_TITLE_SHADOW = "home.title.shadow";
	public static final String PREF_APPS_TITLE_SHADOW = "allapps.title.shadow";
	/**
	 * Keys for user-chosen colors in the main preference file. getHomeColor reads 0 when the key
	 * is unset, and the home filter then falls back to the point color. The two title keys fall
	 * back to a theme color only when the key is absent, so a stored 0 is returned as 0.
	 */
	public static final String PREF_POINTCOLOR_HOME = "pointcolor.home";
	public static final String PREF_POINTCOLOR_STATUSBAR = "pointcolor.statusbar";
	public static final String PREF_POINTCOLOR_HOMETITLE = "pointcolor.hometitle";
	public static final String PREF_POINTCOLOR_APPSTITLE = "pointcolor.appstitle";

    /**
     * The first two entries of ThemeController.THEME_DEFAULTES. DEFAULT_THEME fills in whenever a
     * built-in theme is asked for with no themeType, and reload compares an icon pack's themeType
     * with DEVICE_ICONPACK to set usedDeviceIconPack.
     */
    public static final String DEFAULT_THEME = ThemeController.THEME_DEFAULTES[0];
    public static final String DEVICE_ICONPACK = ThemeController.THEME_DEFAULTES[1];

	public static final String PREF_THEME_DEFAULT_SELECTED = "theme.default.selected";

	public static final String PREF_THEME_LIKE_COUNT = "theme.like_count";
	public static final String PREF_THEME_LIKE_DATE = "theme.like_date";
	public static final String PREF_THEME_SHOW_GRADE_POPUP = "theme.show_grade_popup";

	public static final String PREF_THEME_LIVEBACK_ON = "theme.liveback_on";

	public static final String PREF_THEME_CHANGED = "theme.changed";
	public static final String PREF_THEME_APPLIED_TIME = "theme.applied_time";
	public static final String PREF_ICONPACK_APPLIED_TIME = "iconpack.applied_time";
	public static final String PREF_WALLPAPER_AUTO_CHANGED_TIME = "wallpaper.auto.changedtime";

	public static final String PREF_WALLPAPER_AUTO_ENABLED = "wallpaper.auto.enabled";
	public static final String PREF_WALLPAPER_AUTO_BGSCROLLING = "wallpaper.auto.bgscrolling";
	public static final String PREF_WALLPAPER_AUTO_CURRENT = "wallpaper.auto.current";
	public static final String PREF_WALLPAPER_AUTO_LIST = "wallpaper.auto.list";
	public static final String PREF_WALLPAPER_AUTO_TIME_CYCLE = "wallpaper.auto.timecycle";
	
	public static final String PREF_WALLPAPER_MULTI_USED = "wallpaper.multi.used";
	public static final String PREF_WALLPAPER_MULTI_CURRENT = "wallpaper.multi.current";
	public static final String PREF_WALLPAPER_MULTI_NEXTTYPE = "wallpaper.multi.nexttype";
	public static final String PREF_WALLPAPER_URI = "wallpaper.uri";
	
	public static final String PREF_ALLAPPS_BACKGROUND_URI = "allapps.background.uri";
	public static final String PREF_ALLAPPS_BACKGROUND_ENABLED = "allapps.background.enabled";
	public static final String PREF_ALLAPPS_BACKGROUND_OPACITY = "allapps.background.opacity";
	
	public static final String PREF_FOLDER_BACKGROUND_COLOR = "folder.bg.color";
	public static final String PREF_FOLDER_ITEM_TITLE_COLOR = "folder.item.title.color";
	public static final String PREF_FOLDER_ITEM_TITLE_SHADOW = "folder.item.title.shadow";
	
	/**
	 * Values of ThemeState.mode. A fresh ThemeState has mode 0, which is
	 * RESOURCE_STATE_UNAVAILABLE, and loadThemeState sets mode only when a ThemeInfo is given, so
	 * a state that is not loaded reads as unavailable.
	 */
	public static final int RESOURCE_STATE_UNAVAILABLE = 0;
	public static final int RESOURCE_STATE_AVAILABLE = 1;
	/**
	 * Names of the main and backup preference files. saveAllAppsBgInfo, setWallpaperAutoCurrent
	 * and saveWallpaperAutoData put the same values in both; reload reads the folder colors only
	 * from the backup file.
	 */
	public static final String PREFERENCE_NAME = "resource_pref";
	public static final String PREFERENCE_NAME_BACKUP = "resource_pref_backup";
	public static final String APP_ICON_NAME_FACTOR = "_";
	public static final String IMAGE_HOME_BUTTON = "home_home2apps_button";
	public static final String WALLPAPER_NAME = "home_wallpaper";
	public static final String ICON_DIR_NAME = "application_icons";
	public static final String MYICON_DIR_NAME = "my_icons";
	public static final String MY_ICON_PREFIX = "myicon";
	public static final String ALLAPPS_BACKGROUND_NAME = "allapps_bg";
	public static final String APPICON_BACKGROUND_NAME = "appicon_background";
	public static final String PREVIEW_NAME = "preview";
	public static final String PREVIEW_NAME2 = "preview2";
	public static final String PREVIEW_NAME3 = "preview3";
	/**
	 * Upper bound on how many appicon_background images are asked from the theme via getIcons. The
	 * array that comes back can be shorter, and getAppIconBackground takes its index modulo the
	 * real length.
	 */
	public static final int APPICON_BACKGROUND_COUNT_MAX = 8;
	public static final String APPICON_MASK_NAME = "appicon_mask";
	public static final String STATE_NORMAL_SUFFIX = "";
	public static final String STATE_PRESS_SUFFIX = "_pressed";
	public static final String STATE_SELECT_SUFFIX = "_selected";
	public static final String STATE_XML_SUFFIX = "_state";
	/**
	 * Opacity percent returned by getAllAppsOpacity when none was saved; saveAllAppsBgInfo only
	 * stores values from 0 to 100.
	 */
	public static final int ALLAPPS_DEFAULT_OPACITY = 30;
	/**
	 * Used as a child path under getFilesDir. java.io.File treats the child as relative to the
	 * parent even with its leading slash, so the my-icons folder resolves to
	 * files/custom_res/user/my_icons inside the app's storage.
	 */
	public static final String LOCAL_USER_ROOT_DIR = "/custom_res/user";
	public static final String SHORTCUT_ICON_TEMP = "shortcut_temp";
	public static final String ORIGINAL_WALLPAPER_FILE_NAME = "lp_original_wallpaper.jpg";
	public static final String LOCAL_ROOT_DIR = "/custom_res";
	
	/**
	 * Application context; resources, package lookups, preferences and files all go through it.
	 */
	private final Context context;
	
	/**
	 * Replaced by a new ThemeController on every reload. The applyDefault methods and
	 * clearCurrentTheme create one only when this is null.
	 */
	private ThemeController themeManager;
	
	/**
	 * Availability of the applied theme and of the applied icon pack, rebuilt on every reload.
	 * loadDrawable picks which ThemeInfo to use by checking identity against iconPackState, so
	 * callers must pass these very objects.
	 */
	private ThemeState themeState;
	private ThemeState iconPackState;
	
	/**
	 * Both constructors store the context before calling reload, because reload reads preferences,
	 * resources and packages through it.
	 */
	public ResourceManager(LauncherApplication app) {
		this.context = app;
		reload(app);
	}
	
	public ResourceManager(LauncherApp app) {
		this.context = app.getContext();
		reload(context);
	}
	
	/**
	 * Two facts per applied source: loaded is true when the controller returned a ThemeInfo, and
	 * mode says whether its resources can be read right now.
	 */
	private class ThemeState {
		boolean loaded;
		int mode;
	}
	
	/**
	 * Rebuilds every cached value from the applied theme (te) and icon pack (ie). The icon pack
	 * wins over the theme for the icon-name map, icon backgrounds, scale, gravity and flags, and
	 * only the theme supplies home menu colors. The steps must keep this order: loadIconBackground
	 * sets appIconBackgrounds before parseAppIconScale reads it, and parseAppIconGravity needs the
	 * scale just computed.
	 */
	private void reload(Context context) {
		themeState = new ThemeState();
		iconPackState = new ThemeState();
		themeManager = new ThemeController(context, this);
		ThemeInfo te = themeManager.getAppliedTheme();
		ThemeInfo ie = themeManager.getAppliedIconPack();
		loadThemeState(context, themeState, te);
		loadThemeState(context, iconPackState, ie);
		int pointColor = themeManager.getAppliedPointColor();
		// A non-zero applied point color wins. If it is 0 and a theme exists, the theme's own
		// pointColor is used, and setPointColor replaces a remaining 0 with the launcher default.
		// Example: applied 0 and theme pointColor 0xFF2196F3 gives 0xFF2196F3.
		setPointColor((pointColor != 0 || te == null) ? pointColor : te.pointColor);
		// Per-app icon names come from the icon pack if one is applied, otherwise from the theme.
		// With neither, loadAppMap sees an unloaded state (mode 0) and leaves the map empty.
		if (ie != null) {
			loadAppMap(iconPackState, ie);
		} else {
			loadAppMap(themeState, te);
		}
		if (ie != null) {
			loadIconBackground(iconPackState, ie);
			// The scale default depends on whether any icon background was found, which is why
			// this runs after loadIconBackground; see parseAppIconScale.
			appIconScale = parseAppIconScale(ie, (appIconBackgrounds != null));
			appIconGravity = parseAppIconGravity(ie, appIconScale);
			appIconFlags = ie.flag;
		} else {
			loadIconBackground(themeState, te);
			// te may be null here. parseAppIconScale then returns 1, which makes
			// parseAppIconGravity return 0 without touching the null ThemeInfo, and the flags
			// become 0.
			appIconScale = parseAppIconScale(te, (appIconBackgrounds != null));
			appIconGravity = parseAppIconGravity(te, appIconScale);
			appIconFlags = (te != null) ? te.flag : 0;
		}
		if (te != null) {
			parseHomeMenuColors(te);
		}
		// True when nothing is applied at all, or when the icon pack is a built-in one (type -1)
		// whose themeType is DEVICE_ICONPACK.
		usedDeviceIconPack = ((te == null && ie == null) || (ie != null
				&& ie.type == -1
				&& ie.themeType != null
				&& ie.themeType.equals(DEVICE_ICONPACK))) ? true : false;
		// The folder colors and the shadow come from the backup file only; 0 is returned for a key
		// that was never written.
		SharedPreferences spb = getSharedPreferencesBackup(context);
		folderBgColor = spb.getInt(PREF_FOLDER_BACKGROUND_COLOR, 0);
		folderItemTitleColor = spb.getInt(PREF_FOLDER_ITEM_TITLE_COLOR, 0);
		folderItemShadow = spb.getInt(PREF_FOLDER_ITEM_TITLE_SHADOW, 0);
	}
	
	public ThemeController getThemeManager() {
		return themeManager;
	}
	
	/**
	 * loaded reflects whether ti exists. Built-in entries (type -1) live in the launcher itself
	 * and are always available; for others the theme package must be installed. A package flagged
	 * as installed on external storage is queried again without GET_UNINSTALLED_PACKAGES to
	 * confirm it is present. A missing package marks the state unavailable instead of failing.
	 */
	private void loadThemeState(Context context, ThemeState state, ThemeInfo ti) {
		if (ti == null) {
			state.loaded = false;
		} else {
			state.loaded = true;
			if (ti.type == -1) {
				state.mode = RESOURCE_STATE_AVAILABLE;
			} else {
		        PackageManager pm = context.getPackageManager();
		        try {
					ApplicationInfo appInfo = pm.getApplicationInfo(ti.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
					if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
						state.mode = (pm.getApplicationInfo(ti.packageName, 0) != null) ?
								RESOURCE_STATE_AVAILABLE : RESOURCE_STATE_UNAVAILABLE;
					} else {
						state.mode = RESOURCE_STATE_AVAILABLE;
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					state.mode = RESOURCE_STATE_UNAVAILABLE;
				}
			}
		}
	}

	/**
	 * Bitmaps keyed by flattened ComponentName strings, as clearCache(ComponentName) shows.
	 * clearCache() recycles every entry under the map's lock before emptying it, so a bitmap taken
	 * from here must not be drawn after that call.
	 */
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Maps an activity class name, or a special key such as olaLauncher, to a drawable name in the
	 * theme or icon pack package; loadAppMap fills it.
	 */
	private HashMap<String, String> appIconNames = new HashMap<String, String>();
	
	/**
	 * The icon background images and the mask chosen by loadIconBackground; null when none apply.
	 */
	private Bitmap[] appIconBackgrounds;
	private Bitmap appIconMask;
	
	/**
	 * setPointColor keeps pointColor and the MULTIPLY filter built from it in step.
	 */
	private ColorFilter pointColorFilter;
	private int pointColor;
	
	/**
	 * With removeBackup true, cached bitmaps are recycled and the controller's liveback is
	 * released before reloading. With false, only the derived values are rebuilt and the bitmap
	 * cache is kept.
	 */
	public void update(boolean removeBackup) {
		if (removeBackup) {
			clearCache();
			if (themeManager != null) {
				themeManager.releaseLiveback(false);
			}
		}
		reload(context);
	}
	
	public void clearCache() {
		synchronized (bitmapCache) {
			for (Bitmap obj : bitmapCache.values()) {
				obj.recycle();
			}
			bitmapCache.clear();
		}
	}
	
	/**
	 * Clears the map first so names from a previously applied pack cannot survive. An unavailable
	 * source leaves the map empty, and getAppIcon then returns null for every app.
	 */
	private void loadAppMap(ThemeState state, ThemeInfo ti) {
		appIconNames.clear();
		if (state.mode == RESOURCE_STATE_AVAILABLE) {
			themeManager.getAppMap(ti, appIconNames);
		}
	}

	/**
	 * Returns the themed icon for an activity, or null so the caller can use the normal icon. The
	 * icon pack is used when loaded, otherwise the theme, and nothing is returned unless that
	 * source is available. The class name is looked up in appIconNames, then the drawable of that
	 * name is read from the source's package.
	 */
	public Drawable getAppIcon(ComponentName componentName) {
		ThemeState state = (iconPackState.loaded) ? iconPackState : themeState;
		if (state.loaded && state.mode == RESOURCE_STATE_AVAILABLE) {
			String name = appIconNames.get(componentName.getClassName());
			
			// Activities of the com.cysanix.ilauncher package are looked up under fixed keys
			// instead of their class names. The two launcher entry classes share olaLauncher and
			// StoreMainActivity uses store_ola; any other class in that package keeps the
			// class-name lookup.
			if (componentName.getPackageName().equals("com.cysanix.ilauncher")) {
				if (componentName.getClassName().equals("com.cysanix.launcher.Launcher") ||
						componentName.getClassName().equals("com.cysanix.launcher.LauncherAlias")) {	
					name = appIconNames.get("olaLauncher");
				} else if (componentName.getClassName().equals("com.cysanix.store.StoreMainActivity")) {
					name = appIconNames.get("store_ola");
				}
			}
			
			if (name != null) {
				return loadDrawable(state, name, false);
			}
		}
		return null;
	}
	
	/** The launcher's own picture of resId, whatever theme or icon pack is applied. */
	public Drawable getOriginalDrawable(int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * Returns the themed version of a launcher drawable, falling back to the launcher's own one.
	 * Only the home button and the two folder icons may come from the icon pack. noDefault makes a
	 * miss there return null, so the theme is tried next; every other id goes straight to the
	 * theme. Example: foldericon with an icon pack lacking it falls through to the theme, then to
	 * the launcher resource.
	 */
	public Drawable getDrawable(int resId) {
		ThemeState state = themeState;
		Drawable d;
		// Only allow following resources from IconPack
		switch (resId) {
		
		// 아이콘
		case R.drawable.home_home2apps_button:
		case R.drawable.foldericon:
		case R.drawable.allapps_foldericon:
			if (iconPackState.loaded) {
				d = getDrawableForState(resId, iconPackState, true);
				if (d != null) {
					return d;
				}
			}
			break;
		}
		d = getDrawableForState(resId, state, false);
		return d;
	}
	
	/**
	 * When the state is unavailable, including not loaded, the launcher resource is returned
	 * directly. Otherwise the id becomes its entry name, such as foldericon, and that name is
	 * looked up in the source's package. With noDefault false a miss falls back to the launcher
	 * resource; with true it yields null.
	 */
	private Drawable getDrawableForState(int resId, ThemeState state, boolean noDefault) {
		Resources res = context.getResources();
		Drawable d;
		if (state.mode != RESOURCE_STATE_AVAILABLE) {
			d = res.getDrawable(resId);
		} else {
			String name = res.getResourceEntryName(resId);
			d = getDrawableByName(state, name);
			if (!noDefault) {
				if (d == null)
					d = context.getResources().getDrawable(resId);
			}
		}
		return d;
	}
	
	private Drawable getDrawableByName(ThemeState state, String name) {
		return loadDrawable(state, name, true);
	}
	
	/**
	 * Reads a drawable called name from the package behind state: the icon pack's if state is
	 * iconPackState, else the theme's. Returns null when no ThemeInfo is applied, when the package
	 * context cannot be created, or when the name has no drawable there.
	 */
	private Drawable loadDrawable(ThemeState state, String name, boolean apply) {
		Drawable d = null;
		if (state != null) {
			ThemeInfo ti;
			if (state == iconPackState) {
				ti = themeManager.getAppliedIconPack();
			} else {
				ti = themeManager.getAppliedTheme();
			}
			if (ti != null) {
				String fileName = name;
				boolean internal = false;
				Context themeContext = null;
				// Built-in themes (type -1) read from the launcher's own resources. For
				// allapps_bg, a built-in theme can name a specific resource through
				// DefaultTheme.ThemeSettings, and a positive id returns that drawable directly.
				if (ti.type == -1) {
					themeContext = context;
					if (ti.themeType != null && name.equals(ALLAPPS_BACKGROUND_NAME)) {
						DefaultTheme.ThemeSettings settings = new DefaultTheme.ThemeSettings(ti.themeType);
						if (settings.allappsBg > 0) {
							return themeContext.getResources().getDrawable(settings.allappsBg);
						}
					}
				} else {
					// External theme packages are read through a package context. If it cannot be
					// created, the context stays null and the method returns null.
					try {
						themeContext = context.createPackageContext(ti.packageName, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Types -1 and 5 keep the requested name as is. For other types, the Theme of that
				// type may rename the home button via toThemeName, and the two folder icon names
				// are cleared so no drawable is loaded.
				if (ti.type == -1 || ti.type == 5) {
					internal = true;
				}
				if (themeContext != null) {
					if (!internal) {
						Theme currentTheme = themeManager.getTheme(ti.type);
						if (currentTheme != null) {
							if (name.equals(IMAGE_HOME_BUTTON)) {
								fileName = currentTheme.toThemeName(name);
							} else if (name.equals("foldericon") ||
									   name.equals("allapps_foldericon")) {
								// Folder icons are not taken from this theme
								fileName = null;
							}
						}
					}
					if (fileName != null) {
						// getIdentifier returns 0 when the package has no drawable of that name,
						// so only a positive id is loaded.
						int id = themeContext.getResources().getIdentifier(fileName, "drawable", themeContext.getPackageName());
						if (id > 0) {
							d = themeContext.getResources().getDrawable(id);
						}
					}
				}
			}
		}
		return d;
	}
	
	/**
	 * Drops the cached bitmap of one component, keyed by its flattened name; the bitmap is removed
	 * without being recycled.
	 */
	public void clearCache(ComponentName componentName) {
		String key = componentName.flattenToString();
		bitmapCache.remove(key);
	}
	
	/**
	 * Example: com.foo.MainActivity becomes com_foo_mainactivity.
	 */
	public static String parseAppName(ComponentName componentName) {
		return componentName.getClassName().toLowerCase(Locale.US).replace('.', '_');
	}
	
	/**
	 * Strips any directory, then parseFileName drops a .png or .jpg extension in any letter case.
	 * Example: icons/Home.PNG gives Home. a.gif is kept whole, and .png stays as is because its
	 * dot is at index 0.
	 */
	public static String parseName(String path) {
		int pos = path.lastIndexOf('/');
		if (pos >= 0) {
			path = path.substring(pos + 1);
		}
		return parseFileName(path);
	}
	
	public static String parseFileName(String fileName) {
		int pos = fileName.lastIndexOf('.');
		if (pos > 0) {
			String extension = fileName.substring(pos).toLowerCase(Locale.getDefault());
			if (extension.equals(".png") || extension.equals(".jpg")) {
				fileName = fileName.substring(0, pos);
			}
		}
		return fileName;
	}
	
	/**
	 * Returns the launcher's own drawable tinted with the current point color; theme resources are
	 * not consulted.
	 */
	public Drawable getFilteredDrawable(int resId) {
		Drawable d = context.getResources().getDrawable(resId);
		if (d != null) {
			d.setColorFilter(pointColorFilter);
		}
		return d;
	}
	
	/**
	 * Uses the home color preference when it is non-zero, otherwise the point color filter.
	 */
	public Drawable getHomeFilteredDrawable(int resId) {
		Drawable d = context.getResources().getDrawable(resId);
		if (d != null) {
			int homeColor = getHomeColor();
			d.setColorFilter(((homeColor != 0) ? getColorFilter(homeColor) : pointColorFilter));
		}
		return d;
	}
	
	public ColorFilter getHomeColorFilter() {
		int homeColor = getHomeColor();
		return ((homeColor != 0) ? getColorFilter(homeColor) : pointColorFilter);
	}
	
	public ColorFilter getPointColorFilter() {
		return pointColorFilter;
	}
	
	/**
	 * MULTIPLY multiplies each channel of the drawable by the color, so white areas take the color
	 * fully and black stays black.
	 */
	public static ColorFilter getColorFilter(int pointColor) {
		return new PorterDuffColorFilter(pointColor, PorterDuff.Mode.MULTIPLY);
	}
	
	/**
	 * 0 means no choice and is replaced by R.color.default_point_color. The filter is rebuilt so
	 * getPointColorFilter matches the new color.
	 */
	public void setPointColor(int pointColor) {
		this.pointColor = (pointColor != 0) ? pointColor : context.getResources().getColor(R.color.default_point_color);
		updatePointColorFilter();
	}
	
	public int getPointColor() {
		return pointColor;
	}
	
	private void updatePointColorFilter() {
		this.pointColorFilter = getColorFilter(pointColor);
	}
	
	/**
	 * Both preference helpers return null for a null context; the instance methods here pass the
	 * stored context.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(PREFERENCE_NAME, Gestures.Settings2.PREFERENCES_MODE);
	}
	
	public static SharedPreferences getSharedPreferencesBackup(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(PREFERENCE_NAME_BACKUP, Gestures.Settings2.PREFERENCES_MODE);
	}
	
	/**
	 * Example: icons becomes icons_temp.
	 */
	public static String getTempDir(String dir) {
		return dir + "_temp";
	}
	
	/**
	 * True only when the source is applied and its package can be read; see loadThemeState.
	 */
	public boolean isAvailableTheme() {
		return (themeState.loaded && themeState.mode == RESOURCE_STATE_AVAILABLE) ? true : false;
	}
	
	public boolean isAvailableIconPack() {
		return (iconPackState.loaded && iconPackState.mode == RESOURCE_STATE_AVAILABLE) ? true : false;
	}
	
	public boolean isAppliedTheme(String packageName) {
		ThemeInfo ti = getThemeManager().getAppliedTheme();
		if (ti != null) {
			String tiPack = ti.packageName;
			if (tiPack != null) {
				if (tiPack.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isAppliedIconPack(String packageName) {
		ThemeInfo ti = getThemeManager().getAppliedIconPack();
		if (ti != null) {
			String tiPack = ti.packageName;
			if (tiPack != null) {
				if (tiPack.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public int getDefaultPointColor() {
		return context.getResources().getColor(R.color.default_point_color);
	}
	
	/**
	 * Chooses the icon backgrounds and the mask. A non-empty PREF_THEME_ICON_BACKROUND overrides
	 * the applied source. Without it, an available source supplies up to
	 * APPICON_BACKGROUND_COUNT_MAX appicon_background images and its appicon_mask. An unavailable
	 * source, or a null state or ThemeInfo, gives no backgrounds and no mask.
	 */
	private void loadIconBackground(ThemeState state, ThemeInfo ti) {
		if (state != null && ti != null) {
			SharedPreferences sp = ResourceManager.getSharedPreferences(context);
			String iconBackground = sp.getString(ResourceManager.PREF_THEME_ICON_BACKROUND, null);
			if (iconBackground != null && !iconBackground.equals("")) {
				// Can customize icon background
				ThemeInfo iconBackgroundTi = ThemeInfo.unflattenToString(iconBackground);
				// A value of the form THEME_ICON_BACKROUND_DEFAULT/2 splits into two parts, and
				// the number selects a built-in background set from getDefaultIconBg. The mask
				// still comes from the ThemeInfo parsed from the same value if there is one, else
				// from the applied source when it is available.
				if (iconBackground.contains("THEME_ICON_BACKROUND_DEFAULT/")) {
					// e.g. THEME_ICON_BACKROUND_DEFAULT/2
					String[] array = iconBackground.split("/");
					if (array != null && array.length == 2) {
						appIconBackgrounds = themeManager.getDefaultIconBg(Integer.parseInt(array[1]));
						if (iconBackgroundTi != null) {
							appIconMask = themeManager.getIcon(iconBackgroundTi, APPICON_MASK_NAME);
						} else if (state.mode == RESOURCE_STATE_AVAILABLE) {
							appIconMask = themeManager.getIcon(ti, APPICON_MASK_NAME);
						}
						return;
					}
				}
				// Otherwise the stored value names a theme. If ThemeController accepts it, the
				// backgrounds and mask come from that theme; if not, they come from the applied
				// source when it is available.
				if (themeManager.isValidTheme(iconBackgroundTi) == true) {
					appIconBackgrounds = themeManager.getIcons(iconBackgroundTi, ResourceManager.APPICON_BACKGROUND_NAME, ResourceManager.APPICON_BACKGROUND_COUNT_MAX);
					appIconMask = themeManager.getIcon(iconBackgroundTi, APPICON_MASK_NAME);
				} else if (state.mode == RESOURCE_STATE_AVAILABLE) {
					appIconBackgrounds = themeManager.getIcons(ti, ResourceManager.APPICON_BACKGROUND_NAME, ResourceManager.APPICON_BACKGROUND_COUNT_MAX);
					appIconMask = themeManager.getIcon(ti, APPICON_MASK_NAME);
				}
			} else if (state.mode == RESOURCE_STATE_AVAILABLE) {
				// Use appicon_background with 8 count by default
				appIconBackgrounds = themeManager.getIcons(ti, ResourceManager.APPICON_BACKGROUND_NAME, ResourceManager.APPICON_BACKGROUND_COUNT_MAX);
				appIconMask = themeManager.getIcon(ti, APPICON_MASK_NAME);
			} else {
				appIconBackgrounds = null;
				appIconMask = null;
			}
		} else {
			appIconBackgrounds = null;
			appIconMask = null;
		}
	}
	
	/**
	 * True when at least one background image was loaded.
	 */
	public boolean isUsedAppIconBackground() {
		return (appIconBackgrounds != null && appIconBackgrounds.length > 0);
	}
	
	/**
	 * Picks a background per app from the length of its class name, so the same class always gets
	 * the same image. Example: com.a.Main has 10 characters, so with 8 backgrounds it gets index
	 * 2. A null class name gets index 0, and a null or empty array gives null.
	 */
	public static Bitmap getAppIconBackground(Bitmap[] iconBackgrounds, String className) {
		if (iconBackgrounds == null || iconBackgrounds.length == 0) {
			return null;
		}
		int index = (className != null) ? className.length() : 0;
		index = index % iconBackgrounds.length;
		return iconBackgrounds[index];
	}
	
	public Bitmap getAppIconBackground(String className) {
		return getAppIconBackground(appIconBackgrounds, className);
	}
	
	public Bitmap getAppIconMask() {
		return appIconMask;
	}
	
	private boolean usedDeviceIconPack;
	
	/**
	 * Applies the built-in default theme only when the last reload found no applied theme.
	 */
	public void applyDefaultThemeIfNeeded() {
		if (themeState == null || themeState.loaded == false) {
			applyDefaultTheme(null, true);
		}
	}
	
	/**
	 * Builds a ThemeInfo for a built-in theme (type -1), using DEFAULT_THEME when themeType is
	 * null, and runs it through DefaultTheme open and close. It then hands it to applyTheme and
	 * calls update(true), which releases liveback, recycles cached bitmaps and reloads. apply
	 * chooses which of two mode values goes to applyTheme.
	 */
	public void applyDefaultTheme(String themeType, boolean apply) {
		ThemeInfo defaultTi = new ThemeInfo();
		defaultTi.type = -1;
		defaultTi.themeType = (themeType != null) ? themeType : DEFAULT_THEME;
		ThemeController manager = null;
		if (themeManager == null) {
			themeManager = new ThemeController(context, null);
		} else {
			manager = themeManager;
		}
		DefaultTheme defaultTheme = new DefaultTheme();
		defaultTheme.open(manager, defaultTi);
		defaultTheme.close();
		if (manager == null) {
			LauncherLog.warn("ResourceManager", "Theme manager is null. Returning...");
		} else {
			int mode = apply ? 65535 : 65519;
			manager.applyTheme(defaultTi, mode);
			update(true);
		}
	}
	
	/**
	 * Same set-up as applyDefaultTheme, but only the built-in wallpaper is applied through
	 * DefaultTheme. No theme is applied and nothing is reloaded.
	 */
	public void applyDefaultWallpaper(String themeType) {
		ThemeInfo defaultTi = new ThemeInfo();
		defaultTi.type = -1;
		defaultTi.themeType = (themeType != null) ? themeType : DEFAULT_THEME;
		ThemeController manager = null;
		if (themeManager == null) {
			themeManager = new ThemeController(context, null);
		} else {
			manager = themeManager;
		}
		DefaultTheme defaultTheme = new DefaultTheme();
		defaultTheme.open(manager, defaultTi);
		defaultTheme.applyWallpaper();
		defaultTheme.close();
	}
	
	/**
	 * Applies the default built-in theme with mode 65535, resets the point color to 0, and stores
	 * 100 and null through ThemeApplier.saveEtc and saveEtcColors. It does not call update, so
	 * cached values remain until the next reload.
	 */
	public void clearCurrentTheme() {
		ThemeInfo defaultTi = new ThemeInfo();
		defaultTi.type = -1;
		defaultTi.themeType = DEFAULT_THEME;
		ThemeController manager = null;
		if (themeManager == null) {
			themeManager = new ThemeController(context, null);
		} else {
			manager = themeManager;
		}
		DefaultTheme defaultTheme = new DefaultTheme();
		defaultTheme.open(manager, defaultTi);
		defaultTheme.close();
		manager.applyTheme(defaultTi, 65535);
		manager.applyPointColor(0);
		ThemeApplier.saveEtc(context, 100);
		ThemeApplier.saveEtcColors(context, null);
	}
	
	public void clearCurrentIconPack() {
		ThemeController manager = new ThemeController(context, null);
		manager.clearIconPack();
	}
	
	/**
	 * Resets the icon pack, point color and ThemeApplier values before calling applyDefaultTheme,
	 * so the reload at its end runs after these resets. When applyWallpaper is true,
	 * applyDefaultTheme gets false as apply.
	 */
	public void resetToDefaultTheme(final String themeType, final boolean applyWallpaper) {
		ThemeController manager = new ThemeController(context, null);
		manager.clearIconPack();
		manager.applyPointColor(0);
		ThemeApplier.saveEtc(context, 100);
		ThemeApplier.saveEtcColors(context, null);
		applyDefaultTheme(themeType, !applyWallpaper);
		// The wallpaper is applied on a separate thread, so this method can return before the
		// wallpaper is set.
		if (applyWallpaper) {
			// async
			new Thread() {
				@Override
				public void run() {
					applyDefaultWallpaper(themeType);
				}
			}.start();
		}
	}
	
	/**
	 * True when the my-icons folder exists and lists at least one entry, whether a file or a
	 * folder.
	 */
	public boolean  isExistUserMyIcons() {
		File userRootDir = new File(context.getFilesDir(), LOCAL_USER_ROOT_DIR+"/"+MYICON_DIR_NAME);
		boolean exist = false;
		if (userRootDir.exists()) {
			File[] files = userRootDir.listFiles();
			if (files != null && files.length > 0) {
				exist = true;
			}
		}
		return exist;
	}
	
	/**
	 * Returns the names of plain files only, in whatever order listFiles gives; the list is empty
	 * when the folder is missing.
	 */
	public ArrayList<String> getUserMyIconNames() {
		ArrayList<String> iconNameList = new ArrayList<String>();
		File userRootDir = new File(context.getFilesDir(), LOCAL_USER_ROOT_DIR+"/"+MYICON_DIR_NAME);
		if (userRootDir.exists()) {
			File[] files = userRootDir.listFiles();
			if (files != null && files.length > 0) {
				for ( File file : files) {
					if ( file.isFile()) {
						iconNameList.add( file.getName());
					}
				}
			}
		}
		return iconNameList;
	}
	
	/**
	 * Returns the first unused path among myicon1, myicon2 and so on in the my-icons folder. It
	 * creates the folder if needed but not the file. Example: with myicon1 and myicon2 present it
	 * returns myicon3.
	 */
	public File generateUserMyIconFile() {
		File userRootDir = new File(context.getFilesDir(), LOCAL_USER_ROOT_DIR + "/" + MYICON_DIR_NAME);
		if (!userRootDir.exists()) {
			userRootDir.mkdirs();
		}
		int extIndex = 1;
		File saveFile = null;
		do {
			saveFile = new File(userRootDir.toString() + "/" + MY_ICON_PREFIX + extIndex);
			extIndex++;
		} while (saveFile.exists());
		
		return saveFile;
	}
	
	/**
	 * Every call returns the same path, so a new temporary shortcut icon replaces the previous
	 * one; only the parent folder is created.
	 */
	public File generateUserShortcutIconFile() {
		// 바로가기 아이콘 선택시 임시로 저장해두기 위한 파일
		File saveFile = new File(context.getFilesDir(), LOCAL_USER_ROOT_DIR + "/" + SHORTCUT_ICON_TEMP);
		saveFile.getParentFile().mkdirs();
		return saveFile;
	}
	
	/**
	 * Decodes a stored my-icon by file name. BitmapFactory returns null for a missing or
	 * unreadable file, and running out of memory while decoding is logged and also gives null.
	 */
	public Bitmap getMyIcon(String name) {
		Bitmap bitmap = null;
		
		File userRootDir = new File(context.getFilesDir(), LOCAL_USER_ROOT_DIR+"/"+MYICON_DIR_NAME+"/"+name);
		try {
			bitmap = BitmapFactory.decodeFile(userRootDir.getPath());
		} catch (OutOfMemoryError e) {
			LauncherLog.warn("ResourceManager", "Failed to decode file " + e.getCause() + " " + e.getMessage(), e);
			bitmap = null;
		}
		
		return bitmap;
	}
	
	public void deleteMyIcon(String name) {
		File userRootDir = new File(context.getFilesDir(), LOCAL_USER_ROOT_DIR+"/"+MYICON_DIR_NAME+"/"+name);
		userRootDir.delete();
	}
	
	/**
	 * Same decoding as getMyIcon, but for any absolute path.
	 */
	public Bitmap getUserIcon(String absolutePath) {
		Bitmap bitmap = null;
		File userRootDir = new File(absolutePath);
		try {
			bitmap = BitmapFactory.decodeFile(userRootDir.getPath());
		} catch (OutOfMemoryError e) {
			LauncherLog.warn("ResourceManager", "Failed to decode file " + e.getCause() + " " + e.getMessage(), e);
			bitmap = null;
		}
		
		return bitmap;
	}
	
	/**
	 * Builds the unthemed activity icon from the package manager; returns null when the activity
	 * is unknown.
	 */
	public Bitmap getOriginalAppIcon(ComponentName componentName) {
		Bitmap bitmap = null;
		try {
			bitmap = Utilities.createIconBitmap(context.getPackageManager().getActivityIcon(componentName), context);
		} catch (NameNotFoundException e) {
			LauncherLog.warn("ResourceManager", "Failed to get getActivityIcon" + e.getCause() + " " + e.getMessage());
		}
		return bitmap;
	}
	
	public boolean isUsedDeviceIconPack() {
		return usedDeviceIconPack;
	}
	
	/**
	 * A theme scale inside 0 to 1 is used as is. Outside that range the result is 0.8 when icon
	 * backgrounds exist and 1 otherwise. Example: 1.5 gives 0.8 with backgrounds and 1 without,
	 * and 0.7 stays 0.7. A null ThemeInfo gives 1.
	 */
	public static float parseAppIconScale(ThemeInfo ti, boolean hasAppIconBackground) {
		float iconScale = 1f;
		if (ti != null) {
			iconScale = ti.appiconScale;
			if (iconScale < 0 || iconScale > 1) {
				if (hasAppIconBackground) {
					iconScale = 0.8f;
				} else {
					iconScale = 1f;
				}
			}
		}
		return iconScale;
	}
	
	/**
	 * Clamped again to 0..1, so callers always get a factor in that range.
	 */
	public float getAppIconScale() {
		return Math.max(0, Math.min(appIconScale, 1));
	}
	
	private int appIconFlags;
	
	/**
	 * Tests bits of the flag value that reload took from the icon pack, or from the theme when no
	 * icon pack is applied.
	 */
	public boolean hasFlag(int flag) {
		return ((appIconFlags & flag) != 0);
	}
	
	private float appIconScale = 1.0f;
	private int appIconGravity = 0;
	
	/**
	 * Gravity is read from the ThemeInfo only for a scale strictly between 0 and 1. Otherwise 0 is
	 * returned without touching ti, which lets reload pass a null ThemeInfo with scale 1. Example:
	 * scale 0.8 returns ti.appiconGravity.
	 */
	public static int parseAppIconGravity(ThemeInfo ti, float scale) {
		int gravity = 0;
		if (!(scale >= 1 || scale <= 0)) {
			gravity = ti.appiconGravity;
		}
		return gravity;
	}
	
	public int getAppIconGravity() {
		return appIconGravity;
	}
	
	private int homeMenuBgColor = 0;
	private int homeMenuColorNormal;
	private int homeMenuColorPress;
	
	/**
	 * Copies the theme's home menu colors. A 0 item color falls back to a launcher color in the
	 * getters below, while a 0 background color is returned as 0.
	 */
	public void parseHomeMenuColors(ThemeInfo te) {
		homeMenuBgColor = te.homeMenuBgColor;
		homeMenuColorNormal = te.homeMenuItemColorNormal;
		homeMenuColorPress = te.homeMenuItemColorPress;
	}
	
	public int getHomeMenuBgColor() {
		return homeMenuBgColor;
	}
	
	public int getHomeMenuItemColorNormal() {
		return (homeMenuColorNormal != 0) ? homeMenuColorNormal : context.getResources().getColor(R.color.home_menu_popup_item_color_normal);
	}
	
	public int getHomeMenuItemColorPress() {
		return (homeMenuColorPress != 0) ? homeMenuColorPress : context.getResources().getColor(R.color.home_menu_popup_item_color_press);
	}
	
	/**
	 * ColorStateList uses the first state set that matches, and the empty set matches every state,
	 * so pressed must come first and normal last.
	 */
	public static ColorStateList makeColorStateList(int normal, int press) {
		return new ColorStateList(
			new int[][] {
				new int[] { android.R.attr.state_pressed, },
				new int[] { },
			},
			new int[] {
				press,
				normal,
			});
	}
	
	/**
	 * Order matters for the same reason: disabled is checked first, then pressed, then checked,
	 * and any other enabled state gets normal.
	 */
	public static ColorStateList makeColorStateList(int normal, int press, int select, int disabled) {
		return new ColorStateList(
			new int[][] {
				new int[] { -android.R.attr.state_enabled, },				
				new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed, },
				new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
				new int[] { android.R.attr.state_enabled, },
			},
			new int[] {
				disabled,
				press,
				select,
				normal,
			});
	}
	
	/**
	 * Color lookups without a ThemeInfo use the applied theme; apply defaults to true.
	 */
	public int getColor(int resId) {
		return getColor(resId, true);
	}

	public int getColor(int resId, boolean apply) {
		return getColor(themeManager.getAppliedTheme(), resId, apply);
	}


	public int getColor(ThemeInfo ti, int resId) {
		return getColor(ti, resId, true);
	}

	/**
	 * Looks up the color with the same entry name as resId in the theme's package. With no
	 * ThemeInfo or package name, the launcher color is returned at once. If the theme lacks the
	 * entry or its package cannot be opened, apply true returns the launcher color and apply false
	 * returns 0.
	 */
	public int getColor(ThemeInfo ti, int resId, boolean apply) {
		int color = 0;
		Resources res = context.getResources();
		if(ti == null || ti.packageName == null) {
			return res.getColor(resId);
		}
		if (ti != null && ti.packageName != null) {
			try {
				Context themeContext = context.createPackageContext(ti.packageName, 0);
				String resourceEntryName = res.getResourceEntryName(resId);
				// Example: for R.color.home_text_color, the entry name home_text_color is searched
				// among the theme package's color resources.
				int rId = themeContext.getResources().getIdentifier(resourceEntryName, "color", ti.packageName);
				if (rId > 0) {
					return themeContext.getResources().getColor(rId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (apply) {
			color = res.getColor(resId);
		}
		return color;
	}

	public int getInteger(ThemeInfo ti, int resId) {
		return getInteger(ti, resId, true);
	}

	/**
	 * Same lookup as getColor, for integer resources.
	 */
	public int getInteger(ThemeInfo ti, int resId, boolean apply) {
		int integer = 0;
		Resources res = context.getResources();
		if(ti == null || ti.packageName == null) {
			return res.getInteger(resId);
		}
		if (ti != null && ti.packageName != null) {
			try {
				Context themeContext = context.createPackageContext(ti.packageName, 0);
				String resourceEntryName = res.getResourceEntryName(resId);
				int rId = themeContext.getResources().getIdentifier(resourceEntryName, "integer", ti.packageName);
				if (rId > 0) {
					return themeContext.getResources().getInteger(rId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (apply) {
			integer = res.getInteger(resId);
		}
		return integer;
	}
	
	/**
	 * Multiplies two ARGB colors channel by channel, scaling each product back to 0..255 with
	 * integer division. Example: 0xFF804020 times 0xFF808080 gives alpha 255*255/255=255, red
	 * 128*128/255=64, green 64*128/255=32 and blue 32*128/255=16, so 0xFF402010.
	 */
	public static int getMultiplyColor(int color, int multiple) {
		int a = ((color & 0xff000000) >>> 24) * ((multiple & 0xff000000) >>> 24) / 0xff;
		int r = ((color & 0xff0000) >>> 16) * ((multiple & 0xff0000) >>> 16) / 0xff;
		int g = ((color & 0xff00) >>> 8) * ((multiple & 0xff00) >>> 8) / 0xff;
		int b = (color & 0xff) * (multiple & 0xff) / 0xff;
		color = (a << 24 | r << 16 | g << 8 | b);
		return color;
	}
	
	/**
	 * These getters read the main preference file on each call, so they reflect a change without a
	 * reload.
	 */
	public int getHomeColor() {
		return getSharedPreferences(context).getInt(PREF_POINTCOLOR_HOME, 0);
	}
	
	public int getStatusBarColor() {
		return getSharedPreferences(context).getInt(PREF_POINTCOLOR_STATUSBAR, 0);
	}
	
	/**
	 * The theme-aware default applies only when the key is absent.
	 */
	public int getHomeTitleColor() {
		return getSharedPreferences(context).getInt(PREF_POINTCOLOR_HOMETITLE, getColor(R.color.home_text_color));
	}
	
	public int getAppsTitleColor() {
		return getSharedPreferences(context).getInt(PREF_POINTCOLOR_APPSTITLE, getColor(R.color.apps_text_color));
	}
	
	/**
	 * Shadows default to 1 when never set.
	 */
	public int getHomeTitleShadow() {
		return getSharedPreferences(context).getInt(PREF_HOME_TITLE_SHADOW, 1);
	}
	
	public int getAppsTitleShadow() {
		return getSharedPreferences(context).getInt(PREF_APPS_TITLE_SHADOW, 1);
	}
	
	public int getAllAppsOpacity() {
		return getSharedPreferences(context).getInt(PREF_ALLAPPS_BACKGROUND_OPACITY, ALLAPPS_DEFAULT_OPACITY);
	}
	
	public String getAllAppsBgUri() {
		return getSharedPreferences(context).getString(PREF_ALLAPPS_BACKGROUND_URI, null);
	}
	
	/**
	 * Writes the same values to the main and backup files. An opacity outside 0..100, such as -1
	 * or 150, is not written, so the earlier opacity stays.
	 */
	public void saveAllAppsBgInfo(String uri, int percent, boolean enabled) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		SharedPreferences.Editor bakEditor = getSharedPreferencesBackup(context).edit();
		editor.putString(PREF_ALLAPPS_BACKGROUND_URI, uri);
		bakEditor.putString(PREF_ALLAPPS_BACKGROUND_URI, uri);
		if (percent >= 0 && percent <= 100) {
			editor.putInt(PREF_ALLAPPS_BACKGROUND_OPACITY, percent);
			bakEditor.putInt(PREF_ALLAPPS_BACKGROUND_OPACITY, percent);
		}
		editor.putBoolean(PREF_ALLAPPS_BACKGROUND_ENABLED, enabled);
		bakEditor.putBoolean(PREF_ALLAPPS_BACKGROUND_ENABLED, enabled);
		editor.commit();
		bakEditor.commit();
	}
	
	
	public Bitmap loadAllAppsBgImage(String uri) {
		if (uri == null) {
			return null;
		}
		Bitmap bitmap = null;
		Uri u = Uri.parse(uri);
		String scheme = u.getScheme();
		if ("theme".equals(scheme)) {
			List<String> paths = u.getPathSegments();
			if (paths != null) {
				int count = paths.size();
				if (count > 2) {
					return null;
				}
				String packageName = paths.get(0);
				if (packageName != null) {
					if (!packageName.equals(context.getPackageName())) {
						try {
							Context themeContext = context.createPackageContext(packageName, 0);
							int identifier = themeContext.getResources().getIdentifier(ResourceManager.ALLAPPS_BACKGROUND_NAME, "drawable", packageName);
							if (identifier > 0) {
								bitmap = BitmapFactory.decodeResource(themeContext.getResources(), identifier);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if ("file".equals(scheme)) {
			File allAppsBg = new File(u.getPath());
			if (allAppsBg.exists()) {
				bitmap = BitmapFactory.decodeFile(allAppsBg.getPath());
			}
		}
		return bitmap;
	}
	
	/**
	 * Delegates to ThemeController.getWallpaper, passing -1 for both extra arguments.
	 */
	public Bitmap loadWallpaperImage(String uri) {
		return themeManager.getWallpaper(uri, -1, -1);
	}
	
	public boolean isWallpaperAutoEnabled() {
		return getSharedPreferences(context).getBoolean(ResourceManager.PREF_WALLPAPER_AUTO_ENABLED, false);
	}
	
	public boolean isWallpaperAutoBgScrolling() {
		return getSharedPreferences(context).getBoolean(ResourceManager.PREF_WALLPAPER_AUTO_BGSCROLLING, true);
	}
	
	/**
	 * The list is stored joined by |, which split needs escaped because it takes a regular
	 * expression. Only the first entry is returned, as a one-element array. Example: a|b|c gives
	 * [a].
	 */
	public String[] getWallpaperAutoList() {
		SharedPreferences sp = getSharedPreferences(context);
		String list = sp.getString(ResourceManager.PREF_WALLPAPER_AUTO_LIST, null);
		if (list != null) {
			String[] array = list.split("\\|");
			// Only the first entry of the list is used
			String[] a = new String[1];
			a[0] = array[0];
			return a;
		}
		return null;
	}
	
	/**
	 * Joins the entries with |. Example: [a, b] builds |a|b and returns a|b. A null array, an
	 * empty array, or one holding just an empty string leaves at most one character and returns
	 * null.
	 */
	private String joinWallpaperList(String[] list) {
		if (list != null) {
			StringBuffer buffer = new StringBuffer();
			for (String p : list) {
				buffer.append("|").append(p);
			}
			if (buffer.length() > 1) {
				return buffer.substring(1);
			}
		}	
		return null;
	}
	
	/**
	 * Records which wallpaper is current and when it changed, in both the main and backup files;
	 * isOverWallpaperAutoTimeCycle reads the time back.
	 */
	public void setWallpaperAutoCurrent(String path, long changedTime) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putString(PREF_WALLPAPER_AUTO_CURRENT, path);
		editor.putLong(PREF_WALLPAPER_AUTO_CHANGED_TIME, changedTime);
		editor.commit();
		SharedPreferences.Editor editorBackup = getSharedPreferencesBackup(context).edit();
		editorBackup.putString(PREF_WALLPAPER_AUTO_CURRENT, path);
		editorBackup.putLong(PREF_WALLPAPER_AUTO_CHANGED_TIME, changedTime);
		editorBackup.commit();
	}
	
	public int getWallpaperAutoTimeCycle() {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getInt(ResourceManager.PREF_WALLPAPER_AUTO_TIME_CYCLE, 0);
	}
	
	/**
	 * Saves all auto-wallpaper settings to both files; a list that joins to null is stored as
	 * null.
	 */
	public void saveWallpaperAutoData(WallpaperAutoData data) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PREF_WALLPAPER_AUTO_ENABLED, data.enabled);
		editor.putBoolean(PREF_WALLPAPER_AUTO_BGSCROLLING, data.bgScrolling);
		editor.putInt(PREF_WALLPAPER_AUTO_TIME_CYCLE, data.timeCycle);
		String list = joinWallpaperList(data.list);
		editor.putString(PREF_WALLPAPER_AUTO_LIST, list);
		editor.commit();
		SharedPreferences.Editor editorBackup = getSharedPreferencesBackup(context).edit();
		editorBackup.putBoolean(PREF_WALLPAPER_AUTO_ENABLED, data.enabled);
		editorBackup.putBoolean(PREF_WALLPAPER_AUTO_BGSCROLLING, data.bgScrolling);
		editorBackup.putInt(PREF_WALLPAPER_AUTO_TIME_CYCLE, data.timeCycle);
		editorBackup.putString(PREF_WALLPAPER_AUTO_LIST, list);
		editorBackup.commit();
	}
	
	/**
	 * The field defaults match the defaults the getters use when nothing is stored.
	 */
	public static class WallpaperAutoData {
		public boolean enabled = false;
		public boolean bgScrolling = true;
		public int timeCycle = 0;
		public String[] list = null;

		public WallpaperAutoData() {
		}
		
		/**
		 * Copies the fields; the list array itself is shared with value, not copied.
		 */
		public WallpaperAutoData(WallpaperAutoData value) {
			enabled = value.enabled;
			bgScrolling = value.bgScrolling;
			timeCycle = value.timeCycle;
			list = value.list;
		}
	}
	
	/**
	 * Returns the stored current wallpaper unless next is asked or none is stored; in those cases
	 * it uses the saved list. Because the list is cut to its first entry, every path ends with
	 * that entry: a null current takes it, a current equal to it wraps to index 0, and any other
	 * current leaves target null and falls to array[0]. Null is returned when there is no list.
	 */
	public String getWallpaperAutoTarget(boolean next) {
		String target = null;
		SharedPreferences sp = getSharedPreferences(context);
		String currentWallpaper = sp.getString(ResourceManager.PREF_WALLPAPER_AUTO_CURRENT, null);
		if (next || currentWallpaper == null) {
			String list = sp.getString(ResourceManager.PREF_WALLPAPER_AUTO_LIST, null);
			if (list != null) {
				String[] array = list.split("\\|");
				// Only the first entry of the list is used
				String[] a = new String[1];
				a[0] = array[0];
				array = a;
				if (next) {
					final int length = array.length;
					int i = 0;
					for (String p : array) {
						if (currentWallpaper == null) {
							target = p;
							break;
						} else if (currentWallpaper.equals(p)) {
							if (i == length - 1) {
								target = array[0];
							} else {
								target = array[i+1];
							}
							break;
						}
						i++;
					}
				}
				if (target == null) {
					target = array[0];
				}
			}
		} else {
			target = currentWallpaper;
		}
		return target;
	}
	
	/**
	 * A cycle of 0 means automatic changes are off, and the method returns false. A positive cycle
	 * with no recorded change time returns true.
	 */
	public boolean isOverWallpaperAutoTimeCycle() {
		SharedPreferences sp = getSharedPreferences(context);
		int timeCycle = sp.getInt(ResourceManager.PREF_WALLPAPER_AUTO_TIME_CYCLE, 0);
		if (timeCycle > 0) {
			long changedTime = sp.getLong(ResourceManager.PREF_WALLPAPER_AUTO_CHANGED_TIME, 0);
			if (changedTime != 0) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(changedTime);
				int oldHour = c.get(Calendar.HOUR_OF_DAY);
				// The cycle is stored in seconds and compared as whole hours. Each day is split
				// into buckets of that many hours, and the method reports "over" when the last
				// change and now fall in different buckets, or when a whole cycle has passed since
				// the last change. For example, a cycle of 10800 gives 3
				// hours; a change at 14h is in bucket 12 and a check at 16h is in bucket 15, so
				// this returns true. At 13h both would be in bucket 12, so it returns false.
				int time = timeCycle / 3600;
				c.setTimeInMillis(System.currentTimeMillis());
				int currentHour = c.get(Calendar.HOUR_OF_DAY);
				int f = currentHour / time;
				int t1 = f * time;
				int t2 = time * (oldHour / time);
				boolean isOver = (Math.abs(t1 - t2) == 0) ? false : true;
				// This test also catches a check in the same bucket on a later day. 1000L makes
				// the product a long, so a large cycle in seconds does not overflow int.
				if (System.currentTimeMillis() - changedTime >= timeCycle * 1000L) {
					isOver = true;
				}
				return isOver;
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * Decodes only the image bounds, so no pixels are loaded, and reports portrait when the width
	 * is less than the height. A square image, an unsupported scheme or a decoding failure gives
	 * false. For theme URIs, the launcher's own package uses the built-in theme named by the
	 * second segment, or DEFAULT_THEME; any other package uses its img_wallpaper drawable.
	 */
	public boolean isWallpaperPortrait(String path) {
		Uri u = Uri.parse(path);
		String scheme = u.getScheme();
		boolean isPortrait = false;
		Resources res = null;
		int wallpaperResId = 0;
		if ("file".equals(scheme)) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(u.getPath(), options);
				isPortrait = (options.outWidth < options.outHeight) ? true : false;
			} catch (Exception e) {
				LauncherLog.warn("ResourceManager", "Failed to decode bitmap " + e.getCause() + " " + e.getMessage());
			}
		} else if ("theme".equals(scheme)) {
			List<String> paths = u.getPathSegments();
			if (paths != null) {
				int count = paths.size();
				if (count > 2) {
					return isPortrait;
				}
				String packageName = paths.get(0);
				if (packageName != null) {
					if (packageName.equals(context.getPackageName())) {
						String themeType = null;
						if (count == 2) {
							themeType = paths.get(1);
						}
						if (themeType == null) {
							themeType = DEFAULT_THEME;
						}
						DefaultTheme.ThemeSettings settings = new DefaultTheme.ThemeSettings(themeType);
						wallpaperResId = settings.wallpaper;
						res = context.getResources();
					} else {
						try {
							Context themeContext = context.createPackageContext(packageName, 0);
							res = themeContext.getResources();
							wallpaperResId = res.getIdentifier("img_wallpaper", "drawable", packageName);
						} catch (Exception e) {
							LauncherLog.warn("ResourceManager", "Failed to createPackageContext" + e.getCause() + " " + e.getMessage());
						}
					}
					if (res != null && wallpaperResId > 0) {
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeResource(res, wallpaperResId, options);
							isPortrait = (options.outWidth < options.outHeight) ? true : false;
						} catch (Exception e) {
							LauncherLog.warn("ResourceManager", "Failed to decode bitmap " + e.getCause() + " " + e.getMessage());
						}
					}
				}
			}
		}
		return isPortrait;
	}
	
	/**
	 * Same bounds check for a ThemeInfo. Built-in themes (type -1) use their settings wallpaper
	 * unless the settings report an error, type 5 uses the package's img_wallpaper, and every
	 * other type returns false.
	 */
	public boolean isWallpaperPortrait(ThemeInfo ti) {
		boolean isPortrait = false;
		Resources res = null;
		int wallpaperResId = 0;
		if (ti.type == -1) {
			DefaultTheme.ThemeSettings settings = new DefaultTheme.ThemeSettings(ti.themeType);
			wallpaperResId = (!settings.error) ? settings.wallpaper : 0;
			res = context.getResources();
		} else if (ti.type == 5) {
			try {
				Context themeContext = context.createPackageContext(ti.packageName, 0);
				res = themeContext.getResources();
				wallpaperResId = res.getIdentifier("img_wallpaper", "drawable", ti.packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (res != null && wallpaperResId > 0) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(res, wallpaperResId, options);
				isPortrait = (options.outWidth < options.outHeight) ? true : false;
			} catch (Exception e) {
				LauncherLog.warn("ResourceManager", "Failed to decode bitmap " + e.getCause() + " " + e.getMessage());
			}
		}
		return isPortrait;
	}
	
	/**
	 * A BitmapDrawable's own bitmap is returned, not a copy, so recycling the result recycles the
	 * drawable's bitmap. Other drawables are drawn into a new ARGB_8888 bitmap of their intrinsic
	 * size. A drawable without a size, such as a ColorDrawable reporting -1, gets a 1x1 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
	    if (drawable instanceof BitmapDrawable) {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
	        if (bitmapDrawable.getBitmap() != null) {
	            return bitmapDrawable.getBitmap();
	        }
	    }
	
	    Bitmap bitmap;
	    if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
	        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	    } else {
	        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    }
	
	    Canvas canvas = new Canvas(bitmap);
	    // setBounds changes the bounds of the caller's drawable, not of a copy.
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}
	
	/**
	 * reload reads the folder colors from the backup file; 0 means none was stored.
	 */
	private int folderBgColor = 0;
	
	public int getFolderBgColor() {
		return folderBgColor;
	}
	
	private int folderItemTitleColor = 0;
	
	public int getFolderItemTitleColor() {
		return folderItemTitleColor;
	}
	
	private int folderItemShadow = 0;
	
	public int getFolderItemShadow() {
		return folderItemShadow;
	}
	
	/**
	 * Runs when forced or when the main file has no theme key. If the backup file exists and is
	 * not empty, it is copied over the main file, and the result tells whether the copy succeeded.
	 * Without a backup, or when neither condition holds, false is returned.
	 */
	public boolean restoreIfNeeded(boolean force) {
		SharedPreferences sp = getSharedPreferences(context);
		String theme = sp.getString(PREF_THEME, null);
		boolean restored = false;
		if (force || theme == null) {
			LauncherLog.info("ResourceManager", "restoreIfNeeded force=" + force + " theme=" + theme);
			// Try restore from backup
			File backupSharedPref = context.getSharedPrefsFile(PREFERENCE_NAME_BACKUP);
			if (backupSharedPref.exists() && backupSharedPref.length() > 0) {
				File pref = context.getSharedPrefsFile(PREFERENCE_NAME);
				restored = Utilities.copyFile(backupSharedPref, pref);
				LauncherLog.info("ResourceManager", "restoreIfNeeded=" + restored);
			}
		}
		return restored;
	}

}
