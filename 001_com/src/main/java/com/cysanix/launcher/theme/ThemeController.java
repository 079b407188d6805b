/*
 * Manages launcher themes, icon packs, wallpapers and the home-screen items a theme supplies, and
 * saves each choice in a primary and a backup SharedPreferences store. Theme-backed operations
 * follow one pattern: getTheme maps the numeric type to a Theme implementation, open binds it to
 * this controller and a ThemeInfo, a query or apply call runs, and close follows. The constructor
 * restores the applied theme, icon pack and point color before it builds the nested
 * ThemeWallpaperManager, which reads the applied theme through getAppliedTheme, so that order
 * matters. ThemeWallpaperManager holds the multi-wallpaper rotation state (change mode, current
 * name, used list) and is rebuilt by saveWallpaperInfo or initThemeWallpaperManager.
 * applyFavorites writes a theme's folders and shortcuts into the launcher database through
 * LauncherModel.
 */
package com.cysanix.launcher.theme;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.prinedex.theme.sskin.AbstractThemePackage;
import com.prinedex.theme.sskin.ThemeManager;
import com.prinedex.theme.sskin.liveback.LivebackManager;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ThemeController {
	private final Context context;
	private ResourceManager settings;
	/**
	 * Restored from the "theme" and "iconpack" keys by loadAppliedTheme, and replaced only after a
	 * successful apply or a clear; null means nothing is applied in that slot.
	 */
	private ThemeInfo appliedTheme;
	private ThemeInfo appliedIconPack;
	/**
	 * Read once from "pointcolor" in loadAppliedTheme. applyPointColor writes the preference but
	 * does not touch this field, so a new color shows here only after a controller loads it again.
	 */
	private int appliedPointColor;
	/**
	 * Built from the theme applied at construction time. After applyThemeInternal switches themes
	 * it still describes the previous theme until initThemeWallpaperManager or saveWallpaperInfo
	 * replaces it.
	 */
	private ThemeWallpaperManager wallpaperManager;

	/**
	 * Non-null only while a liveback package is open; releaseLiveback closes it and sets it back
	 * to null.
	 */
	private ThemeManager themeManager;

	public Context getContext() {
		return this.context;
	}

	/**
	 * Replaces the wallpaper manager so that it re-reads the applied theme and the multi-wallpaper
	 * preferences.
	 */
	public void initThemeWallpaperManager() {
		this.wallpaperManager = new ThemeWallpaperManager(this);
	}

	/**
	 * loadAppliedTheme has to run before the wallpaper manager is built, because the
	 * ThemeWallpaperManager constructor reads getAppliedTheme to decide whether to set up
	 * rotation.
	 */
	public ThemeController(Context context, ResourceManager settings) {
		this.context = context;
		this.settings = settings;

		loadAppliedTheme();
		this.wallpaperManager = new ThemeWallpaperManager(this);
	}

	/**
	 * Closes any earlier liveback without deleting its temp files, then opens the applied theme's
	 * liveback when the theme declares one (liveback != 0). Default and SKP themes open as
	 * packaged, by this app's own package name for the default type and by the theme's packageName
	 * for SKP. Any other type opens by the name ResourceManager.parseName derives from fullPath.
	 * When no theme is applied or it has no liveback, nothing opens and the callback is not
	 * called.
	 */
	public void initLiveback(LivebackManager callback) {
		releaseLiveback(false);

		if ((this.appliedTheme == null) || (this.appliedTheme.liveback == 0)) {
			return;
		}

		AbstractThemePackage theme = null;

		boolean packaged = false;

		if ((this.appliedTheme.type == THEME_TYPE_DEFAULT) || (this.appliedTheme.type == THEME_TYPE_SKP)) {
			packaged = true;
		}

		this.themeManager = new ThemeManager(getContext(), packaged);
		theme = this.themeManager.getThemePackage();
		String pkgOrUri = packaged ? this.appliedTheme.type == THEME_TYPE_DEFAULT ? this.context.getPackageName() : this.appliedTheme.packageName
				: ResourceManager.parseName(this.appliedTheme.fullPath);
		theme.openTheme(pkgOrUri, false, this.themeManager);

		if (callback != null)
			callback.onThemeChanged(theme);
	}

	public boolean isExistLiveback() {
		if ((this.appliedTheme == null) || (this.appliedTheme.liveback == 0)) {
			return false;
		}

		return true;
	}

	/**
	 * A true flag also deletes temp files, which applyThemeInternal asks for after a theme switch.
	 * A failure in closeTheme is printed and ignored, so the manager is dropped in every case.
	 */
	public void releaseLiveback(boolean flag) {
		if (this.themeManager != null) {
			if (flag) {
				this.themeManager.deleteTempFiles();
			}
			try {
				this.themeManager.closeTheme();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.themeManager = null;
		}
	}

	/**
	 * Accepts types from THEME_TYPE_DEFAULT (-1) through THEME_TYPE_COUNT - 1 (5), and every
	 * non-default type also needs a fullPath. Types 0 to 3 pass this check, but getTheme has no
	 * implementation for them, so applying one fails later with a "theme is a null" log entry.
	 */
	public boolean isValidTheme(ThemeInfo themeInfo) {
		if ((themeInfo == null) || (themeInfo.type < THEME_TYPE_DEFAULT) || (themeInfo.type >= THEME_TYPE_COUNT))
			return false;

		if ((themeInfo.type > THEME_TYPE_DEFAULT) && (themeInfo.fullPath == null)) {
			return false;
		}

		return true;
	}

	/**
	 * The target flags are separate bits that callers combine with bitwise OR. FLAG_TARGET_ALL
	 * sets every bit up to 32768, so it includes each target defined here.
	 */
	public static final int FLAG_TARGET_ICONSET = 1;

	public static final int FLAG_TARGET_ICON = 2;

	public static final int FLAG_TARGET_DRAWABLE = 4;

	public static final int FLAG_TARGET_WALLPAPER = 16;

	public static final int FLAG_TARGET_ALLAPPSBG = 32;

	public static final int FLAG_TARGET_PREVIEW = 64;

	public static final int FLAG_TARGET_ALL = 65535;

	/**
	 * Values stored in ThemeInfo.type and mapped to implementations by getTheme. THEME_TYPE_COUNT
	 * is the exclusive upper bound that isValidTheme checks against.
	 */
	public static final int THEME_TYPE_SKP = 5;

	public static final int THEME_TYPE_APEX = 4;

	public static final int THEME_TYPE_DEFAULT = -1;

	public static final int THEME_TYPE_COUNT = 6;

	public static final String THEME_ICONPACK = "IconPack";

	public static final String THEME_MULTIWALLPAPER = "MultiWallpaper";

	/**
	 * Scheme names for applyWallpaper and getWallpaper(String, ...). Note that "auto" is compared
	 * with the whole URI string, not with its parsed scheme.
	 */
	public static final String WALLPAPER_SCHEME_THEME = "theme";

	public static final String WALLPAPER_SCHEME_FILE = "file";

	public static final String WALLPAPER_SCHEME_AUTO = "auto";

	public static final String WALLPAPER_SCHEME_CURRENT = "current";

	public static final String THEME_ICON_BACKROUND_DEFAULT = "THEME_ICON_BACKROUND_DEFAULT/";

	/**
	 * loadAppliedTheme keeps only the first entry as a default-type variant and rewrites any other
	 * stored default variant to it.
	 */
	public static String[] THEME_DEFAULTES = { "default1",
			THEME_ICONPACK };

	/**
	 * Both public overloads delegate to applyThemeInternal; this one turns the liveback switch on.
	 */
	public boolean applyTheme(ThemeInfo newTheme, int flag) {
		return applyThemeInternal(newTheme, flag, true, true);
	}

	public boolean applyTheme(ThemeInfo newTheme, int flag, boolean forceLiveback) {
		return applyThemeInternal(newTheme, flag, forceLiveback, true);
	}

	/**
	 * A null theme clears the applied theme and counts as success. Any other invalid theme, or one
	 * that cannot be opened, returns false and changes nothing. Only the icon and drawable bits of
	 * flag reach applyResources; the wallpaper bit is handled separately, and the other bits have
	 * no effect here. Success means at least one target applied. For example, flag ICON|WALLPAPER
	 * (18) still returns true when applyResources fails but applyWallpaper succeeds.
	 */
	private boolean applyThemeInternal(ThemeInfo newTheme, int flag, boolean forceLiveback, boolean needToClear) {
		if (!isValidTheme(newTheme)) {
			if (newTheme == null) {
				clearTheme();
				return true;
			}
			Log.e("ThemeManager", "failed apply theme, because invalid themeInfo");
			return false;
		}

		Theme theme = getTheme(newTheme.type);

		if (theme == null) {
			Log.e("ThemeManager", "applyTheme:theme is a null");
			return false;
		}

		boolean isOpened = theme.open(this, newTheme);
		if (!isOpened) {
			Log.e("ThemeManager", "applyTheme:failed open theme");
			return false;
		}

		int flagApplied = 0;

		int flagToApply = 0;

		if (hasFlag(flag, FLAG_TARGET_ICON)) {
			flagToApply |= FLAG_TARGET_ICON;
		}

		if (hasFlag(flag, FLAG_TARGET_DRAWABLE)) {
			flagToApply |= FLAG_TARGET_DRAWABLE;
		}

		if (isOpened && theme.applyResources(flagToApply)) {
			flagApplied |= flagToApply;
		}

		if (hasFlag(flag, FLAG_TARGET_WALLPAPER)) {
			if (theme.applyWallpaper()) {
				flagApplied |= FLAG_TARGET_WALLPAPER;
			}
		}

		// The theme is closed before any preference writes, so the opened package is released
		// whether or not anything applied.
		theme.close();

		// On success the earlier theme's rotation keys are removed, the new theme becomes applied
		// and is saved with the liveback switch, and the open liveback is closed with its temp
		// files deleted. The wallpaper manager object itself is not rebuilt here.
		if (flagApplied != 0) {
			this.wallpaperManager.clearMultiWallpaperInfo();
			this.appliedTheme = newTheme;
			saveThemeInfo(newTheme, flag, forceLiveback);
			releaseLiveback(true);

			return true;
		}

		return false;
	}

	public boolean applyIconPack(ThemeInfo themeInfo) {
		return applyIconPack(themeInfo, true);
	}

	/**
	 * Works like applyThemeInternal but fills the separate icon-pack slot. A null pack clears that
	 * slot and returns true. Success stores the pack under "iconpack" and leaves the applied
	 * theme, the wallpaper state and the liveback as they are.
	 */
	public boolean applyIconPack(ThemeInfo themeInfo, boolean flag) {
		if (!isValidTheme(themeInfo)) {
			if (themeInfo == null) {
				clearIconPack();
				return true;
			}
			Log.e("ThemeManager", "failed apply iconpack, because invalid themeInfo");
			return false;
		}

		boolean result = false;
		Theme iconPackTheme = getTheme(themeInfo.type);
		if (iconPackTheme == null) {
			Log.e("ThemeManager", "applyIconPack:theme is a null");
			return false;
		}

		boolean isOpened = iconPackTheme.open(this, themeInfo);
		if (!isOpened) {
			Log.e("ThemeManager", "applyIconPack:failed open theme");
			return false;
		}

		// An icon pack never applies its wallpaper.
		if (isOpened && iconPackTheme.applyResources(FLAG_TARGET_ICON | FLAG_TARGET_DRAWABLE)) {
			result = true;
		}

		iconPackTheme.close();
		if (result) {
			this.appliedIconPack = themeInfo;
			saveIconPackInfo(themeInfo);
			return true;
		}

		return false;
	}

	@SuppressLint("ServiceCast")
	public boolean applyWallpaper(String uri) {
		if (uri == null) {
			return false;
		}

		if (WALLPAPER_SCHEME_AUTO.equals(uri)) {
			return true;
		}

		Uri wallpaperUri = Uri.parse(uri);
		String scheme = wallpaperUri.getScheme();
		boolean result = false;

		if (WALLPAPER_SCHEME_THEME.equals(scheme)) {
			List<String> names = wallpaperUri.getPathSegments();
			if ((names == null) || (names.size() > 2)) {
				return false;
			}

			String packageName = names.get(0);
			if (packageName != null) {

				if (packageName.equals(this.context.getPackageName())) {

					ThemeInfo ti = new ThemeInfo();
					ti.type = THEME_TYPE_DEFAULT;
					ti.themeType = names.size() == 2 ? names.get(1) : null;

					if (ti.themeType == null) {
						ti.themeType = ResourceManager.DEFAULT_THEME;
					}

					// This path returns true whatever defaultTheme.applyWallpaper reports.
					DefaultTheme defaultTheme = new DefaultTheme();
					defaultTheme.open(this, ti);
					defaultTheme.applyWallpaper();
					defaultTheme.close();
					return true;
				} else {
					ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
					// Lists the installed SKP themes, so the match below is by package name among
					// them.
					getTheme(THEME_TYPE_SKP, themes);

					for (ThemeInfo ti : themes) {
						if (packageName.equals(ti.packageName)) {
							Theme theme = getTheme(THEME_TYPE_SKP);
							theme.open(this, ti);
							theme.applyWallpaper();
							theme.close();
							return true;
						}
					}
				}
			}
		} else if (WALLPAPER_SCHEME_FILE.equals(scheme)) {
			File file = new File(wallpaperUri.getPath());
			if (file.exists()) {
				WallpaperManager wpm = (WallpaperManager) this.context.getSystemService("wallpaper");
				InputStream is = null;
				try {
					is = new FileInputStream(file);
					wpm.setStream(is);
					result = true;
				} catch (FileNotFoundException fe) {
					fe.printStackTrace();
				} catch (IOException ie) {
					ie.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Saves the chosen URI in both stores; a null URI removes the key, because SharedPreferences
	 * treats a null string as a removal. A non-null URI also turns the liveback switch off and
	 * sets the multi-wallpaper mode to NEXT_TYPE_NONE. The current and used names stay as they are
	 * because null is passed for them. The window mode becomes 0 for any non-zero opt and 2 for
	 * opt == 0.
	 */
	public void saveWallpaperUriWithBgOption(String uri, int opt) {
		SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);
		SharedPreferences prefsBak = ResourceManager.getSharedPreferencesBackup(this.context);
		SharedPreferences.Editor editor = prefs.edit();
		SharedPreferences.Editor editorBak = prefsBak.edit();
		editor.putString("wallpaper.uri", uri);
		editorBak.putString("wallpaper.uri", uri);
		if (uri != null) {
			editor.putBoolean("theme.liveback_on", false);
			editorBak.putBoolean("theme.liveback_on", false);
		}
		editor.commit();
		editorBak.commit();
		if (uri != null)
			this.wallpaperManager.saveMultiWallpaperInfo(ThemeWallpaperManager.NEXT_TYPE_NONE, null, null);

		SharedPreferences windowPref = Settings2.getSettingPreferences(this.context);
		SharedPreferences.Editor windowEdit = windowPref.edit();
		windowEdit.putInt("workspace.wallpaper_mode", opt != 0 ? 0 : 2);
		windowEdit.commit();
	}

	public String getWallpaperUri() {
		SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);
		return prefs.getString("wallpaper.uri", null);
	}

	/**
	 * Returns false only when the primary store is missing. Otherwise it writes both stores but
	 * leaves appliedPointColor unchanged.
	 */
	public boolean applyPointColor(int pointColor) {
		SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

		if (prefs == null)
			return false;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pointcolor", pointColor);
		editor.commit();

		SharedPreferences prefsBak = ResourceManager.getSharedPreferencesBackup(this.context);
		SharedPreferences.Editor editorBak = prefsBak.edit();
		editorBak.putInt("pointcolor", pointColor);
		editorBak.commit();
		return true;
	}

	public ThemeInfo getAppliedTheme() {
		return this.appliedTheme;
	}

	public ThemeInfo getAppliedIconPack() {
		return this.appliedIconPack;
	}

	public int getAppliedPointColor() {
		return this.appliedPointColor;
	}

	/**
	 * Also resets the folder style in the backup store (through clearThemePrefs) and removes the
	 * rotation keys from both stores.
	 */
	public void clearTheme() {
		this.appliedTheme = null;
		clearThemePrefs();
		this.wallpaperManager.clearMultiWallpaperInfo();
	}

	public void clearIconPack() {
		this.appliedIconPack = null;
		clearIconPackPrefs();
	}

	/**
	 * Deletes the theme file at fullPath. The result is false when the file is absent or cannot be
	 * deleted, and appliedTheme is left as it is even if it names this theme.
	 */
	public boolean removeTheme(ThemeInfo themeInfo) {
		File file = new File(themeInfo.fullPath);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Opens the implementation with a null ThemeInfo so that it lists the installed themes of that
	 * type into out. For an unknown type, out is left untouched.
	 */
	public void getTheme(int themeType, ArrayList<ThemeInfo> out) {
		Theme theme = getTheme(themeType);
		if (theme != null) {
			theme.open(this, null);
			theme.getThemes(out);
			theme.close();
		}
	}

	/**
	 * Reads the theme's "allapps_bg" entry at the theme's density with the requested size; the
	 * result is null for an unknown type or a missing entry.
	 */
	public Bitmap getAllAppsBackground(ThemeInfo themeInfo, int width, int height) {
		Theme theme = getTheme(themeInfo.type);
		if (theme == null)
			return null;

		theme.open(this, themeInfo);
		Bitmap bitmap = theme.getBitmap(themeInfo.density, "allapps_bg", width, height);
		theme.close();
		return bitmap;
	}

	/**
	 * Compares case-insensitively with THEME_MULTIWALLPAPER in Locale.US, so "multiwallpaper" also
	 * matches. A null info or a null themeType gives false.
	 */
	public static boolean isMultiWallpaper(ThemeInfo themeInfo) {
		if ((themeInfo != null) && (themeInfo.themeType != null))
			return themeInfo.themeType.toLowerCase(Locale.US).equals("MultiWallpaper".toLowerCase(Locale.US));
		return false;
	}

	/**
	 * The stream is obtained while the theme is open and returned after close. The result is null
	 * for a null info or an unknown type.
	 */
	public InputStream getThemeInputStream(ThemeInfo themeInfo, String fileName) {
		InputStream is = null;
		if (themeInfo != null) {
			Theme theme = getTheme(themeInfo.type);
			if (theme != null) {
				theme.open(this, themeInfo);
				is = theme.getInputStream(fileName);
				theme.close();
			}
		}
		return is;
	}

	/**
	 * Resolves the same URI forms as applyWallpaper but returns a bitmap instead of setting the
	 * system wallpaper. File URIs are decoded at full size and ignore width and height. The result
	 * is null for unknown schemes, unmatched packages or missing files.
	 */
	public Bitmap getWallpaper(String uri, int width, int height) {
		Bitmap bitmap = null;
		if (uri != null) {
			Uri wallpaperUri = Uri.parse(uri);
			String scheme = wallpaperUri.getScheme();
			if (WALLPAPER_SCHEME_THEME.equals(scheme)) {
				List<String> names = wallpaperUri.getPathSegments();
				if ((names != null) && (names.size() <= 2)) {
					String packageName = names.get(0);
					if (packageName != null) {
						if (packageName.equals(this.context.getPackageName())) {
							ThemeInfo ti = new ThemeInfo();
							ti.type = THEME_TYPE_DEFAULT;
							ti.themeType = names.size() == 2 ? names.get(1) : null;
							if (ti.themeType == null) {
								ti.themeType = ResourceManager.DEFAULT_THEME;
							}
							bitmap = getWallpaper(ti, width, height);
						} else {
							ArrayList<ThemeInfo> themeLists = new ArrayList<ThemeInfo>();
							getTheme(THEME_TYPE_SKP, themeLists);
							for (ThemeInfo ti : themeLists) {
								if (packageName.equals(ti.packageName)) {
									bitmap = getWallpaper(ti, width, height);
									break;
								}
							}
						}
					}
				}
			} else if (WALLPAPER_SCHEME_FILE.equals(scheme)) {
				File file = new File(wallpaperUri.getPath());
				if (file.exists())
					bitmap = BitmapFactory.decodeFile(file.getPath());
			}
		}
		return bitmap;
	}

	/**
	 * Tries the "home_wallpaper" entry first. A multi-wallpaper theme without that entry uses the
	 * first saved used name when this is the applied theme, and otherwise the first wallpaper
	 * entry the theme lists. For example, with used "b|c" on the applied theme it loads "b"; on
	 * any other theme it loads names[0]. If "b" fails to load, it still falls back to names[0].
	 */
	public Bitmap getWallpaper(ThemeInfo themeInfo, int width, int height) {
		Bitmap bitmap = null;
		if (themeInfo != null) {
			Theme theme = getTheme(themeInfo.type);
			if (theme != null) {
				theme.open(this, themeInfo);
				bitmap = theme.getBitmap(themeInfo.density, "home_wallpaper", width, height);
				if ((bitmap == null) && (isMultiWallpaper(themeInfo))) {
					String[] names = getWallpaperList(themeInfo);
					if ((names != null) && (names.length > 0)) {
						if (themeInfo.equals(this.appliedTheme)) {
							String[] usedNames = this.wallpaperManager.getWallpaperUsedList();
							if ((usedNames != null) && (usedNames.length > 0)) {
								bitmap = theme.getBitmap(themeInfo.density, usedNames[0], width, height);
							}
						}
						if (bitmap == null) {
							bitmap = theme.getBitmap(themeInfo.density, names[0], width, height);
						}
					}
				}
				theme.close();
			}
		}
		return bitmap;
	}

	public Bitmap getWallpaper(ThemeInfo themeInfo, String name, int width, int height) {
		Theme theme = getTheme(themeInfo.type);
		if (theme == null)
			return null;

		theme.open(this, themeInfo);
		Bitmap bitmap = theme.getBitmap(themeInfo.density, name, width, height);
		theme.close();
		return bitmap;
	}

	/**
	 * The bitmap comes from the wallpaper manager, which uses the theme and ThemeInfo it captured
	 * when it was built, not themeInfo. themeInfo only decides, through isMultiWallpaper, whether
	 * to ask at all. With next true the rotation advances and the new current name is saved;
	 * otherwise the current name is loaded.
	 */
	public Bitmap getWallpaperForMulti(ThemeInfo themeInfo, int width, int height, boolean next) {
		Bitmap bitmap = null;
		Theme theme = getTheme(themeInfo.type);
		if (theme != null) {
			theme.open(this, themeInfo);
			if (isMultiWallpaper(themeInfo)) {
				if (next) {
					bitmap = this.wallpaperManager.getNextWallpaper(width, height);
				} else {
					bitmap = this.wallpaperManager.getCurrentWallpaper(width, height);
				}
			}
			theme.close();
		}
		return bitmap;
	}

	/**
	 * Tries "preview", then "preview2", then "preview3", and returns the first one that loads, or
	 * null.
	 */
	public Bitmap getPreview(ThemeInfo themeInfo, int width, int height) {
		Theme theme = getTheme(themeInfo.type);
		if (theme == null)
			return null;

		theme.open(this, themeInfo);
		Bitmap bitmap = theme.getBitmap(themeInfo.density, "preview", width, height);
		if (bitmap == null) {
			bitmap = theme.getBitmap(themeInfo.density, "preview2", width, height);
			if (bitmap == null) {
				bitmap = theme.getBitmap(themeInfo.density, "preview3", width, height);
			}
		}
		theme.close();
		return bitmap;
	}

	/**
	 * Indexes 0 to 2 select one preview name, and any other index uses the fallback chain of the
	 * three-argument overload. The type check comes first, so an unknown type gives null for every
	 * index.
	 */
	public Bitmap getPreview(ThemeInfo themeInfo, int i, int width, int height) {
		Theme theme = getTheme(themeInfo.type);
		if (theme == null)
			return null;

		String name = null;
		if (i == 0) {
			name = "preview";
		} else if (i == 1) {
			name = "preview2";
		} else if (i == 2) {
			name = "preview3";
		} else {
			return getPreview(themeInfo, width, height);
		}

		theme.open(this, themeInfo);
		Bitmap bitmap = theme.getBitmap(themeInfo.density, name, width, height);
		theme.close();
		return bitmap;
	}

	public Bitmap getPreview(ThemeInfo themeInfo, String name, int width, int height) {
		Theme theme = getTheme(themeInfo.type);
		if (theme == null)
			return null;

		theme.open(this, themeInfo);
		Bitmap bitmap = theme.getBitmap(themeInfo.density, name, width, height);
		theme.close();
		return bitmap;
	}

	/**
	 * Collects the theme's entries tagged as previews. The array is empty when the theme has none
	 * and null for an unknown type.
	 */
	public String[] getPreviewList(ThemeInfo themeInfo) {
		Theme theme = getTheme(themeInfo.type);
		if (theme == null)
			return null;

		ArrayList<String> list = new ArrayList<String>();
		theme.open(this, themeInfo);
		theme.getEntries(list, FLAG_TARGET_PREVIEW);
		theme.close();
		return list.toArray(new String[0]);
	}

	/**
	 * Same as getPreviewList, but for entries tagged as wallpapers; getWallpaper and the
	 * ThemeWallpaperManager constructor use this list.
	 */
	public String[] getWallpaperList(ThemeInfo themeInfo) {
		Theme theme = getTheme(themeInfo.type);
		if (theme == null)
			return null;

		ArrayList<String> list = new ArrayList<String>();
		theme.open(this, themeInfo);
		theme.getEntries(list, FLAG_TARGET_WALLPAPER);
		theme.close();
		return list.toArray(new String[0]);
	}

	public String[] getWallpaperUsedList() {
		return this.wallpaperManager.getWallpaperUsedList();
	}

	public int getWallpaperChangeType() {
		return this.wallpaperManager.getNextType();
	}

	public String getWallpaperCurrentName() {
		return this.wallpaperManager.getWallpaperCurrentName();
	}

	/**
	 * Saves through the current manager and then replaces it, so the new instance re-reads the
	 * preferences and rebuilds its list. A new used array, for example, changes the rotation order
	 * only because of this rebuild.
	 */
	public void saveWallpaperInfo(int nextType, String current, String[] used) {
		this.wallpaperManager.saveMultiWallpaperInfo(nextType, current, used);
		this.wallpaperManager = new ThemeWallpaperManager(this);
	}

	public ThemeWallpaperManager getThemeWallpaperManager() {
		return this.wallpaperManager;
	}

	/**
	 * Stays ALIGN_CENTER unless a ThemeProvider filled wallpaperInfo when the manager was built.
	 */
	public int getWallpaperAlignForLandscape() {
		return this.wallpaperManager.getWallpaperInfo().alignForLandscape;
	}

	public boolean isWallpaperPortrait() {
		return this.wallpaperManager.getWallpaperInfo().portrait;
	}

	/**
	 * Holds the rotation state for a multi-wallpaper theme that is applied: the ordered name list,
	 * the change mode, the current name and the raw used string. For any other applied theme,
	 * theme, themeInfo and wallpaperList stay null, and getCurrentWallpaper and getNextWallpaper
	 * return null.
	 */
	public static class ThemeWallpaperManager {
		public static final int NEXT_TYPE_SEQUENTIAL = 0;

		public static final int NEXT_TYPE_RANDOM = 1;

		public static final int NEXT_TYPE_NONE = 2;

		private Context context;

		private ThemeController themeController;

		private ArrayList<String> wallpaperList;

		private WallpaperInfo wallpaperInfo;

		private Theme theme;
		private ThemeInfo themeInfo;
		/**
		 * Starts as sequential; loadWallpaperPrefs replaces it only when a multi-wallpaper theme
		 * is applied.
		 */
		private int nextType = NEXT_TYPE_SEQUENTIAL;

		private String wallpaperCurrent;
		/**
		 * Kept as the raw "|"-separated string read from preferences; saveMultiWallpaperInfo does
		 * not update it.
		 */
		private String wallpaperUsed;

		/**
		 * Only an applied multi-wallpaper theme gets further set-up. A ThemeProvider fills
		 * wallpaperInfo, and other implementations keep its defaults. The list takes the saved
		 * used names when there are any, and otherwise every wallpaper name the theme lists.
		 */
		ThemeWallpaperManager(ThemeController themeController) {
			this.themeController = themeController;
			this.context = themeController.getContext();
			this.wallpaperInfo = new WallpaperInfo();

			ThemeInfo themeInfo = themeController.getAppliedTheme();
			if (!isMultiWallpaper(themeInfo)) {
				return;
			}
			this.theme = themeController.getTheme(themeInfo.type);
			this.themeInfo = themeInfo;

			if ((this.theme instanceof ThemeProvider)) {
				this.theme.open(this.themeController, this.themeInfo);
				((ThemeProvider) this.theme).getWallpaperInfo(this.wallpaperInfo);
				this.theme.close();
			}

			loadWallpaperPrefs();

			String[] names = themeController.getWallpaperList(this.themeInfo);
			this.wallpaperList = new ArrayList<String>();

			// When the theme lists no wallpapers the list stays empty, even if a used list is
			// saved.
			if ((names == null) || (names.length <= 0)) {
				return;
			}

			if (this.wallpaperUsed != null) {
				String[] wallpaperUsedArray = this.wallpaperUsed.split("\\|");

				for (String wu : wallpaperUsedArray) {
					if (wu != null) {
						this.wallpaperList.add(wu);
					}
				}
			}

			if (this.wallpaperList.size() == 0) {
				for (String name : names) {
					if (name != null) {
						this.wallpaperList.add(name);
					}
				}
			}

			// Decodes only the bounds of the first list entry from the theme package's drawable
			// resources. A 1080x1920 image gives portrait true. Any failure, such as a missing
			// package, is printed, and portrait stays false.
			if (this.wallpaperList.size() > 0) {
				Resources resources = null;
				Context c = null;
				try {
					c = this.context.createPackageContext(themeInfo.packageName, 0);
					if (c != null) {
						resources = c.getResources();

						int id = resources.getIdentifier(this.wallpaperList.get(0), "drawable", themeInfo.packageName);
						if (id > 0) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeResource(c.getResources(), id, options);
							this.wallpaperInfo.portrait = (options.outWidth < options.outHeight);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Reads only the primary store; the backup copies written by saveMultiWallpaperInfo are
		 * not read here.
		 */
		private void loadWallpaperPrefs() {
			SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

			if (prefs == null) {
				return;
			}

			this.nextType = prefs.getInt("wallpaper.multi.nexttype", NEXT_TYPE_SEQUENTIAL);
			this.wallpaperCurrent = prefs.getString("wallpaper.multi.current", null);
			this.wallpaperUsed = prefs.getString("wallpaper.multi.used", null);
		}

		public String getWallpaperCurrentName() {
			return this.wallpaperCurrent;
		}

		public String[] getWallpaperUsedList() {
			return this.wallpaperUsed != null ? this.wallpaperUsed.split("\\|") : null;
		}

		/**
		 * Loads the saved current name, or the first list entry when none is saved. After a
		 * successful load it saves that name as current, passing -1 so the change mode stays the
		 * same.
		 */
		public Bitmap getCurrentWallpaper(int width, int height) {
			Bitmap bitmap = null;
			if ((this.wallpaperList == null) || (this.wallpaperList.size() <= 0)) {
				return null;
			}
			String name = null;
			if (this.wallpaperCurrent != null) {
				name = this.wallpaperCurrent;
			} else {
				name = this.wallpaperList.get(0);
			}
			this.theme.open(this.themeController, this.themeInfo);
			bitmap = this.theme.getBitmap(this.themeInfo.density, name, width, height);
			this.theme.close();
			if (bitmap != null) {
				saveMultiWallpaperInfo(-1, name, null);
			}
			return bitmap;
		}

		/**
		 * Returns null when the mode is NEXT_TYPE_NONE or there are fewer than two names. The
		 * current name's index defaults to 0 when that name is not in the list.
		 */
		public Bitmap getNextWallpaper(int width, int height) {
			int listSize = this.wallpaperList != null ? this.wallpaperList.size() : 0;
			if ((this.nextType == NEXT_TYPE_NONE) || (listSize <= 1)) {
				return null;
			}

			int curIndex = 0;
			String cur = this.wallpaperCurrent != null ? this.wallpaperCurrent : this.wallpaperList.get(0);
			for (int i = 0; i < listSize; i++) {
				if (this.wallpaperList.get(i).equals(cur)) {
					curIndex = i;
					break;
				}
			}

			int nextIndex = 0;
			// Any mode other than sequential picks at random. With exactly two names it uses the
			// wrap-around step instead, because the only other entry is the next one.
			if ((this.nextType != NEXT_TYPE_SEQUENTIAL) && (listSize != 2)) {
				// random pick among all entries except the current one
				Random r = new Random();
				nextIndex = r.nextInt(listSize - 1);

				// Shifting past the current index turns listSize - 1 draws into every other index.
				// For example, with listSize 4 and curIndex 1, draws 0, 1, 2 become 0, 2, 3. The
				// sequential branch wraps around, so curIndex 3 of 4 goes to 0.
				if (nextIndex >= curIndex) {
					nextIndex++;
				}
			} else {
				nextIndex = (curIndex + 1) % listSize;
			}

			String name = this.wallpaperList.get(nextIndex);
			this.theme.open(this.themeController, this.themeInfo);
			Bitmap bitmap = this.theme.getBitmap(this.themeInfo.density, name, width, height);
			this.theme.close();
			if (bitmap != null) {
				saveMultiWallpaperInfo(-1, name, null);
			}
			return bitmap;
		}

		/**
		 * A nextType of -1 keeps the mode. A null current keeps the current name, and "" clears
		 * it, being stored as null and so removed. The used array is joined with "|", so
		 * {"a","b","c"} becomes "a|b|c"; an empty array removes the key and null leaves it. Only
		 * nextType and wallpaperCurrent update in memory; wallpaperUsed and wallpaperList change
		 * only after a rebuild.
		 */
		public void saveMultiWallpaperInfo(int nextType, String current, String[] used) {
			SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

			if (prefs == null) {
				return;
			}

			SharedPreferences.Editor editor = prefs.edit();
			SharedPreferences.Editor editorBak = ResourceManager.getSharedPreferencesBackup(this.context).edit();

			if (nextType != -1) {
				editor.putInt("wallpaper.multi.nexttype", nextType);
				editorBak.putInt("wallpaper.multi.nexttype", nextType);
				this.nextType = nextType;
			}

			if (current != null) {
				if (current.equals("")) {
					current = null;
				}
				this.wallpaperCurrent = current;
				editor.putString("wallpaper.multi.current", current);
				editorBak.putString("wallpaper.multi.current", current);
			}

			if (used != null) {
				StringBuilder sb = null;
				if (used.length > 0) {
					sb = new StringBuilder(used[0]);
					for (int i = 1; i < used.length; i++) {
						sb.append("|").append(used[i]);
					}
				}
				editor.putString("wallpaper.multi.used", sb != null ? sb.toString() : null);
				editorBak.putString("wallpaper.multi.used", sb != null ? sb.toString() : null);
			}
			editor.commit();
			editorBak.commit();
		}

		/**
		 * Removes the three rotation keys from both stores but leaves the in-memory fields as they
		 * are until the manager is rebuilt.
		 */
		public void clearMultiWallpaperInfo() {
			SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

			if (prefs == null) {
				return;
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("wallpaper.multi.nexttype");
			editor.remove("wallpaper.multi.current");
			editor.remove("wallpaper.multi.used");
			editor.commit();

			editor = ResourceManager.getSharedPreferencesBackup(this.context).edit();
			editor.remove("wallpaper.multi.nexttype");
			editor.remove("wallpaper.multi.current");
			editor.remove("wallpaper.multi.used");
			editor.commit();
		}

		public int getNextType() {
			return this.nextType;
		}

		public WallpaperInfo getWallpaperInfo() {
			return this.wallpaperInfo;
		}

		/**
		 * Defaults used when no ThemeProvider fills them. The ThemeWallpaperManager constructor
		 * sets portrait separately from the first wallpaper's size.
		 */
		public static class WallpaperInfo {
			public static final int ALIGN_TOP = 48;

			public static final int ALIGN_BOTTOM = 80;

			public static final int ALIGN_CENTER = 17;

			public static final int WALLPAPER_UNKNOWN = 0;

			public static final int WALLPAPER_SINGLE_IMAGE = 1;

			public static final int WALLPAPER_MULTI_IMAGES = 2;
			public int wallpaper = 0;
			public int alignForLandscape = ALIGN_CENTER;
			public boolean portrait = false;
		}
	}

	/**
	 * True unless the mode is NEXT_TYPE_NONE, which saveWallpaperUriWithBgOption sets whenever a
	 * non-null URI is chosen.
	 */
	public boolean isWallpaperEnabled() {
		return this.wallpaperManager.getNextType() != ThemeWallpaperManager.NEXT_TYPE_NONE;
	}

	public boolean isMultiWallpaperEnabled(ThemeInfo themeInfo) {
		if (themeInfo == null) {
			return false;
		}

		if (isMultiWallpaper(themeInfo)) {
			return isWallpaperEnabled();
		}

		return false;
	}

	/**
	 * Requires liveback to equal exactly 1. When the switch has never been written, it counts as
	 * on.
	 */
	public boolean isLivebackEnabled(ThemeInfo themeInfo) {
		if ((themeInfo != null) && (themeInfo.liveback == 1)) {
			SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

			return prefs.getBoolean("theme.liveback_on", true);
		}
		return false;
	}

	/**
	 * A null theme delegates to Utilities.decodeFile. Otherwise the entry is read at its natural
	 * size (-1, -1) and passed through createIconBitmap. The result is null for an unknown type or
	 * a missing entry.
	 */
	public Bitmap getIcon(ThemeInfo themeInfo, String name) {
		Bitmap bitmap = null;

		if (themeInfo == null) {
			bitmap = Utilities.decodeFile(0, name, null);
		} else {
			Theme theme = getTheme(themeInfo.type);
			if (theme == null)
				return null;

			theme.open(this, themeInfo);
			bitmap = theme.getBitmap(themeInfo.density, name, -1, -1);
			theme.close();

			if (bitmap != null) {
				bitmap = Utilities.createIconBitmap(bitmap, this.context, true);
			}
		}

		return bitmap;
	}

	/**
	 * Loads name, name1 and so on up to name(count-1), converts each one, and drops any conversion
	 * that returns null. The result is null when nothing loads, which includes count <= 0.
	 */
	public Bitmap[] getIcons(ThemeInfo themeInfo, String name, int count) {
		if (themeInfo != null) {
			Theme theme = getTheme(themeInfo.type);
			if (theme != null) {
				theme.open(this, themeInfo);
				ArrayList<Bitmap> bitmaps = collectBitmaps(theme, themeInfo.density, name, count);
				theme.close();
				if (bitmaps != null) {
					ArrayList<Bitmap> iconBitmaps = new ArrayList<Bitmap>();
					for (Bitmap bitmap : bitmaps) {
						Bitmap result = Utilities.createIconBitmap(bitmap, this.context, true);
						if (result != null)
							iconBitmaps.add(result);
					}
					return iconBitmaps.toArray(new Bitmap[iconBitmaps.size()]);
				}
			}
		}
		return null;
	}

	/**
	 * Tries size names and keeps only those that load. For example, "appicon_background" with size
	 * 8 tries appicon_background, then appicon_background1 through appicon_background7. The result
	 * is null rather than an empty list when none load.
	 */
	private ArrayList<Bitmap> collectBitmaps(Theme theme, int density, String name, int size) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < size; i++) {
			Bitmap bitmap = theme.getBitmap(density, i > 0 ? name + i : name, -1, -1);
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		return bitmaps.size() > 0 ? bitmaps : null;
	}

	/**
	 * Whether "appicon_mask" exists decides how the icon is built: without it, the result equals
	 * getIcon. With it, ResourceManager.getAppIconBackground picks a background from up to eight
	 * variants, keyed by "packageName/name", and the icon is built at scale 1.0. The input bitmaps
	 * are recycled right after createIconBitmap returns. The result stays null when the icon entry
	 * is missing.
	 */
	public Bitmap getIconWithBackground(ThemeInfo themeInfo, String name) {
		Bitmap bitmap = null;
		if (themeInfo == null) {
			bitmap = Utilities.decodeFile(0, name, null);
		} else {
			// This mask has already gone through createIconBitmap and serves only as the presence
			// test; the raw mask is read again below for the composition.
			Bitmap mask = getIcon(themeInfo, "appicon_mask");
			if (mask == null) {
				bitmap = getIcon(themeInfo, name);
			} else {
				Theme theme = getTheme(themeInfo.type);
				if (theme == null)
					return null;

				theme.open(this, themeInfo);
				Bitmap icon = theme.getBitmap(themeInfo.density, name, -1, -1);
				if (icon != null) {
					ArrayList<Bitmap> backgrounds = collectBitmaps(theme, themeInfo.density, "appicon_background", 8);
					Bitmap[] backgroundBitmaps = backgrounds != null ? backgrounds
							.toArray(new Bitmap[backgrounds.size()]) : null;
					Bitmap background = ResourceManager.getAppIconBackground(backgroundBitmaps,
							themeInfo.packageName + "/" + name);
					mask = theme.getBitmap(themeInfo.density, "appicon_mask", -1, -1);
					Drawable src = new BitmapDrawable(this.context.getResources(), icon);
					bitmap = Utilities.createIconBitmap(src, this.context, background, mask, 1.0F,
							ResourceManager.parseAppIconGravity(themeInfo, 1.0F));
					icon.recycle();
					if (backgroundBitmaps != null) {
						for (int i = 0; i < backgroundBitmaps.length; i++) {
							backgroundBitmaps[i].recycle();
						}
					}
					if (background != null) {
						background.recycle();
					}
					if (mask != null) {
						mask.recycle();
					}
				}
				theme.close();
			}
		}
		return bitmap;
	}

	/**
	 * Unlike the name-based overload, this one composes even when the theme has no mask. cn keys
	 * the background choice, and the scale depends on whether a background was found. The result
	 * is null for a null theme or an unknown type.
	 */
	public Bitmap getIconWithBackground(ThemeInfo themeInfo, Drawable drawable, String cn) {
		Bitmap bitmap = null;
		if (themeInfo != null) {
			Theme theme = getTheme(themeInfo.type);
			if (theme != null) {
				theme.open(this, themeInfo);
				ArrayList<Bitmap> backgrounds = collectBitmaps(theme, themeInfo.density, "appicon_background", 8);

				Bitmap[] backgroundBitmaps = backgrounds != null ? backgrounds
						.toArray(new Bitmap[backgrounds.size()]) : null;
				Bitmap background = ResourceManager.getAppIconBackground(backgroundBitmaps, cn);
				Bitmap mask = theme.getBitmap(themeInfo.density, "appicon_mask", -1, -1);
				float iconScale = ResourceManager.parseAppIconScale(themeInfo, background != null);
				bitmap = Utilities.createIconBitmap(drawable, this.context, background, mask, iconScale,
						ResourceManager.parseAppIconGravity(themeInfo, iconScale));
				if (backgroundBitmaps != null) {
					for (int i = 0; i < backgroundBitmaps.length; i++) {
						backgroundBitmaps[i].recycle();
					}
				}
				if (background != null) {
					background.recycle();
				}
				if (mask != null) {
					mask.recycle();
				}
				theme.close();
			}
		}
		return bitmap;
	}

	/**
	 * Collects the entry names tagged as icons. The list is empty for a null theme or an unknown
	 * type.
	 */
	public ArrayList<String> getIconNames(ThemeInfo themeInfo) {
		ArrayList<String> list = new ArrayList<String>();
		if (themeInfo != null) {
			Theme theme = getTheme(themeInfo.type);
			if (theme != null) {
				theme.open(this, themeInfo);
				theme.getEntries(list, FLAG_TARGET_ICON);
				theme.close();
			}
		}
		return list;
	}

	/**
	 * Same as getIconNames, but for entries tagged as icon sets.
	 */
	public ArrayList<String> getIconSetNames(ThemeInfo themeInfo) {
		ArrayList<String> list = new ArrayList<String>();
		if (themeInfo != null) {
			Theme theme = getTheme(themeInfo.type);
			if (theme != null) {
				theme.open(this, themeInfo);
				theme.getEntries(list, FLAG_TARGET_ICONSET);
				theme.close();
			}
		}
		return list;
	}

	/**
	 * Fills lists with the theme's app mapping through getAppsMap; an unknown type leaves it
	 * untouched.
	 */
	public void getAppMap(ThemeInfo themeInfo, HashMap<String, String> lists) {
		Theme theme = getTheme(themeInfo.type);
		if (theme == null)
			return;

		theme.open(this, themeInfo);
		theme.getAppsMap(lists);
		theme.close();
	}

	public Theme.Favorites getThemeFavorites(ThemeInfo themeInfo) {
		Theme theme = getTheme(themeInfo.type);
		if (theme == null)
			return null;

		theme.open(this, themeInfo);
		Theme.Favorites favorites = theme.getFavorites();
		theme.close();
		return favorites;
	}

	/**
	 * Returns false for a null theme or an unknown type, so a missing theme and a missing entry
	 * look the same.
	 */
	public boolean existEntry(ThemeInfo themeInfo, String name) {
		boolean exist = false;
		if (themeInfo != null) {
			Theme theme = getTheme(themeInfo.type);
			if (theme == null)
				return false;

			theme.open(this, themeInfo);
			exist = theme.existEntry(name);
			theme.close();
		}
		return exist;
	}

	/**
	 * Indexes 0 to 2 map to "preview", "preview2" and "preview3"; any other index is false without
	 * opening the theme.
	 */
	public boolean existPreview(ThemeInfo themeInfo, int i) {
		String section = null;
		if (i == 0)
			section = "preview";
		else if (i == 1)
			section = "preview2";
		else if (i == 2)
			section = "preview3";
		else {
			return false;
		}
		return existEntry(themeInfo, section);
	}

	/**
	 * Writes the flattened theme, the liveback switch and the time it was applied to both stores,
	 * then resets the folder style. The flag argument is not written.
	 */
	private void saveThemeInfo(ThemeInfo themeInfo, int flag, boolean forceLiveback) {
		SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("theme", themeInfo.flattenToStringExceptDesc());
		editor.putBoolean("theme.liveback_on", forceLiveback);
		editor.putLong("theme.applied_time", System.currentTimeMillis());
		editor.commit();

		SharedPreferences prefsBak = ResourceManager.getSharedPreferencesBackup(this.context);
		SharedPreferences.Editor editorBak = prefsBak.edit();
		editorBak.putString("theme", themeInfo.flattenToStringExceptDesc());
		editorBak.putBoolean("theme.liveback_on", forceLiveback);
		editorBak.putLong("theme.applied_time", System.currentTimeMillis());
		editorBak.commit();

		resetFolderStyle();
	}

	/**
	 * Zeroes the three folder style keys, in the backup store only.
	 */
	private void resetFolderStyle() {
		SharedPreferences.Editor editor = ResourceManager.getSharedPreferencesBackup(this.context).edit();
		editor.putInt("folder.bg.color", 0);
		editor.putInt("folder.item.title.color", 0);
		editor.putInt("folder.item.title.shadow", 0);
		editor.commit();
	}

	/**
	 * Restores state from the primary store only. A stored default-type theme whose variant is not
	 * THEME_DEFAULTES[0] is replaced by a fresh default ThemeInfo built from
	 * DefaultTheme.ThemeSettings, and that replacement is written back to both stores. A stored
	 * value that is invalid leaves the slot null. A missing store returns early and leaves the
	 * fields at their defaults.
	 */
	private void loadAppliedTheme() {
		SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

		if (prefs == null) {
			return;
		}

		this.appliedTheme = null;
		String prefValue = prefs.getString("theme", null);
		if (prefValue != null) {
			ThemeInfo theme = ThemeInfo.unflattenToString(prefValue);
			if (isValidTheme(theme)) {
				if ((theme.type == THEME_TYPE_DEFAULT) && (!theme.themeType.equals(THEME_DEFAULTES[0]))) {

					ThemeInfo ti = new ThemeInfo();
					ti.type = THEME_TYPE_DEFAULT;
					ti.themeType = THEME_DEFAULTES[0];

					DefaultTheme.ThemeSettings ts = new DefaultTheme.ThemeSettings(ti.themeType);
					ti.time = ts.time;
					if (ts.name > 0) {
						ti.name = this.context.getResources().getString(ts.name);
					}
					ti.pointColor = ts.pointcolor;
					// Normalizes any positive liveback setting to 1, the value isLivebackEnabled
					// requires.
					ti.liveback = ts.liveback > 0 ? 1 : 0;
					ti.flag = ts.flag;
					ti.appiconScale = ts.appiconScale;

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("theme", ti.flattenToStringExceptDesc());
					editor.commit();

					SharedPreferences.Editor editorBak = ResourceManager.getSharedPreferencesBackup(this.context).edit();
					editorBak.putString("theme", ti.flattenToStringExceptDesc());
					editorBak.commit();

					if (isValidTheme(ti)) {
						this.appliedTheme = ti;
					}
				} else {
					this.appliedTheme = theme;
				}
			}
		}

		this.appliedIconPack = null;
		prefValue = prefs.getString("iconpack", null);
		if (prefValue != null) {
			ThemeInfo iconpack = ThemeInfo.unflattenToString(prefValue);
			if (isValidTheme(iconpack)) {
				this.appliedIconPack = iconpack;
			}
		}
		this.appliedPointColor = prefs.getInt("pointcolor", 0);
	}

	private void clearThemePrefs() {
		SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("theme");
		editor.remove("theme.liveback_on");
		editor.remove("theme.applied_time");
		editor.commit();

		SharedPreferences prefsBak = ResourceManager.getSharedPreferencesBackup(this.context);
		SharedPreferences.Editor editorBak = prefsBak.edit();
		editorBak.remove("theme");
		editorBak.remove("theme.liveback_on");
		editorBak.remove("theme.applied_time");
		editorBak.commit();

		resetFolderStyle();
	}

	private void clearIconPackPrefs() {
		SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("iconpack");
		editor.remove("iconpack.applied_time");
		editor.commit();

		SharedPreferences prefsBak = ResourceManager.getSharedPreferencesBackup(this.context);
		SharedPreferences.Editor editorBak = prefsBak.edit();
		editorBak.remove("iconpack");
		editorBak.remove("iconpack.applied_time");
		editorBak.commit();
	}

	private void saveIconPackInfo(ThemeInfo iconpack) {
		SharedPreferences prefs = ResourceManager.getSharedPreferences(this.context);

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("iconpack", iconpack.flattenToStringExceptDesc());
		editor.putLong("iconpack.applied_time", System.currentTimeMillis());
		editor.commit();

		SharedPreferences prefsBak = ResourceManager.getSharedPreferencesBackup(this.context);
		SharedPreferences.Editor editorBak = prefsBak.edit();
		editorBak.putString("iconpack", iconpack.flattenToStringExceptDesc());
		editorBak.putLong("iconpack.applied_time", System.currentTimeMillis());
		editorBak.commit();
	}

	/**
	 * Tests for any shared bit. For example, hasFlag(18, 4) is 18 & 4 = 0, so it is false, while
	 * hasFlag(18, 16) is true.
	 */
	private boolean hasFlag(int i, int flag) {
		return (i & flag) != 0;
	}

	public enum ApplyResult {
		NONE, SUCCESS, NO_SCREEN, NO_CELL;
	}

	/**
	 * Each call returns a new instance, so separate open and close pairs share no state. Types
	 * without an implementation give null.
	 */
	public Theme getTheme(int themeType) {
		Theme theme = null;
		switch (themeType) {
		case THEME_TYPE_DEFAULT:
			theme = new DefaultTheme();
			break;
		case THEME_TYPE_SKP:
			theme = new ThemeProvider();
			break;
		case THEME_TYPE_APEX:
			theme = new IconPackTheme();
			break;
		default:
			break;
		}
		return theme;
	}

	/**
	 * Returns NONE when the theme has no favorites or no packageName, when
	 * isInstalledFavoritesTheme reports it installed, or when the maximum id lookup fails. It
	 * returns NO_SCREEN when the database lists no workspace screens. New rows take ids one above
	 * the largest id read from the database.
	 */
	public ApplyResult applyFavorites(ThemeInfo themeInfo) {
		Theme.Favorites favorites = getThemeFavorites(themeInfo);
		if ((favorites == null) || (themeInfo.packageName == null)
				|| (isInstalledFavoritesTheme(this.context, themeInfo.packageName))) {
			return ApplyResult.NONE;
		}

		final Context context = this.context;

		SharedPreferences windowPref = Settings2.getSettingPreferences(context);
		// The screen count defaults to 3, and the placement loops below scan only the first
		// currentWindowNum entries of newScreens.
		int currentWindowNum = windowPref.getInt("workspace.screencount", 3);

		long maxId = LauncherModel.getMaxIdInDatabase(context);
		if (maxId < 0) {
			Log.e("ThemeManager", "applyFavorites() : failed load db");
			return ApplyResult.NONE;
		}

		final ArrayList<Integer> newScreens = new ArrayList<Integer>();
		for (Map.Entry<Integer, Long> entry : LauncherModel.getLoadWorkspaceScreensDb(context).entrySet()) {
			newScreens.add(Integer.valueOf(entry.getValue().intValue()));
		}

		if (newScreens.size() <= 0) {
			return ApplyResult.NO_SCREEN;
		}

		ApplyResult result = ApplyResult.NONE;
		// A folder that already exists gets its missing shortcuts added inside it, on the first
		// screen with Integer.MAX_VALUE cells, and counts as applied. A missing folder or shortcut
		// is placed only while the screen count is below 9, into the first scanned screen with an
		// empty cell near its coordinates.
		if (favorites.newScreen) {
			int cnt = 0;
			int applied = 0;
			int restoredScreen = 0;

			for (Theme.Favorites.Folder folder : favorites.folders) {
				cnt++;

				long folderId = LauncherModel.findItemFromDatabase(context, folder);
				if (folderId >= 0L) {
					for (final Theme.Favorites.Shortcut shortcut : folder.shortcuts) {
						if (!LauncherModel.findItemFromDatabase(context, shortcut, folderId)) {
							maxId += 1L;
							LauncherModel.addItemToDatabase(context, shortcut, folderId, newScreens.get(0)
									.intValue(), Integer.MAX_VALUE, Integer.MAX_VALUE, maxId);
						}
					}
					applied++;
				} else if (currentWindowNum < 9) {
					int[] ret = new int[2];
					for (int i = 0; i < currentWindowNum; i++) {
						if (LauncherModel.findEmptyCell(context, ret, 1, 1, folder.cellX, folder.cellY,
								newScreens.get(i).intValue())) {
							maxId = LauncherModel.getMaxIdInDatabase(context) + 1L;
							LauncherModel.addItemToDatabase(context, folder, -100L, newScreens.get(i)
									.intValue(), ret[0], ret[1], maxId);
							restoredScreen++;
							break;
						}
					}
				}

			}

			LauncherModel.getMaxIdInDatabase(context);

			for (final Theme.Favorites.Shortcut shortcut : favorites.shortcuts) {
				cnt++;

				if (LauncherModel.findItemFromDatabase(context, shortcut)) {
					applied++;
				} else if (currentWindowNum < 9) {
					int[] ret = new int[2];
					for (int i = 0; i < currentWindowNum; i++) {
						if (LauncherModel.findEmptyCell(context, ret, 1, 1, shortcut.cellX, shortcut.cellY,
								newScreens.get(i).intValue())) {
							long latestId = LauncherModel.getMaxIdInDatabase(context);
							LauncherModel.addItemToDatabase(context, shortcut, -100L, newScreens.get(i)
									.intValue(), ret[0], ret[1], latestId + 1L);
							restoredScreen++;
							break;
						}
					}
				}
			}
			// Any placement raises the stored screen count by one. With nothing placed, the result
			// is NO_SCREEN if some item neither existed nor was placed. For example, two folders
			// that both exist give applied 2 = cnt, so the result is SUCCESS.
			result = ApplyResult.SUCCESS;
			if (restoredScreen > 0) {
				SharedPreferences.Editor windowEdit = windowPref.edit();
				windowEdit.putInt("workspace.screencount", currentWindowNum + 1);
				windowEdit.commit();
			} else if (applied < cnt) {
				result = ApplyResult.NO_SCREEN;
			}

		} else {
			// This branch has no screen-count limit and never changes the screen count.
			int cnt = 0;
			int applied = 0;
			int restoredCell = 0;

			for (Theme.Favorites.Folder folder : favorites.folders) {
				cnt++;

				long folderId = LauncherModel.findItemFromDatabase(context, folder);
				if (folderId < 0L) {
					int[] ret = new int[2];
					for (int i = 0; i < currentWindowNum; i++) {
						if (LauncherModel.findEmptyCell(context, ret, 1, 1, folder.cellX, folder.cellY,
								newScreens.get(i).intValue())) {
							maxId = LauncherModel.getMaxIdInDatabase(context) + 1L;
							LauncherModel.addItemToDatabase(context, folder, -100L, newScreens.get(i)
									.intValue(), ret[0], ret[1], maxId);
							restoredCell++;
							break;
						}
					}
				} else {
					for (final Theme.Favorites.Shortcut shortcut : folder.shortcuts) {
						if (!LauncherModel.findItemFromDatabase(context, shortcut, folderId)) {
							maxId += 1L;
							LauncherModel.addItemToDatabase(context, shortcut, folderId, newScreens.get(0)
									.intValue(), Integer.MAX_VALUE, Integer.MAX_VALUE, maxId);
						}
					}
					applied++;
				}
			}

			// Re-read so that the shortcut ids continue after any folder rows added above.
			maxId = LauncherModel.getMaxIdInDatabase(context);

			for (final Theme.Favorites.Shortcut shortcut : favorites.shortcuts) {
				cnt++;

				if (!LauncherModel.findItemFromDatabase(context, shortcut)) {
					int[] ret = new int[2];
					for (int i = 0; i < currentWindowNum; i++) {
						if (LauncherModel.findEmptyCell(context, ret, 1, 1, shortcut.cellX, shortcut.cellY,
								newScreens.get(i).intValue())) {
							maxId += 1L;
							LauncherModel.addItemToDatabase(context, shortcut, -100L, newScreens.get(i)
									.intValue(), ret[0], ret[1], maxId);
							restoredCell++;
							break;
						}
					}
				} else {
					applied++;
				}
			}

			// For example, three shortcuts where one already exists, one is placed and one finds
			// no empty cell give 1 + 1 < 3, so the result is NO_CELL.
			if (applied + restoredCell < cnt) {
				result = ApplyResult.NO_CELL;
			} else {
				result = ApplyResult.SUCCESS;
			}
		}

		return result;
	}

	/**
	 * Stores the version under the package name in the history preferences; a null context or
	 * package name writes nothing.
	 */
	public static void setThemeHistory(Context context, String packageName, int version) {
		if ((context == null) || (packageName == null)) {
			return;
		}

		SharedPreferences prefs = Settings2.getHistoryPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(packageName, version);
		editor.commit();
	}

	/**
	 * Returns false for every input, so applyFavorites never stops at this check.
	 */
	public static boolean isInstalledFavoritesTheme(Context context, String packageName) {
		return false;
	}

	/**
	 * Tests only whether the key is present; the stored version is not compared.
	 */
	public static boolean findThemeInHistory(Context context, String packageName) {
		if ((context == null) || (packageName == null)) {
			return false;
		}

		SharedPreferences prefs = Settings2.getHistoryPreferences(context);
		return prefs.contains(packageName);
	}

	/**
	 * Builds a request that applies the given default-type variant as the icon pack and keeps the
	 * current applied theme. Favorites are on, liveback and multi-wallpaper are off, and the
	 * change mode is sequential. The ThemeInfo fields come from DefaultTheme.ThemeSettings, as in
	 * loadAppliedTheme. Any exception during the build gives null.
	 */
	public ThemeApplier.ThemeRequest getDefaultIconData(String themeType) {
		try {
			ColorData colorData = new ColorData();
			colorData.appsTitleColor = -1;
			colorData.appsTitleShadow = 1;
			colorData.baseColor = -1;
			colorData.homeColor = 0;
			colorData.homeTitleColor = -1;
			colorData.homeTitleShadow = 1;
			colorData.statusbarColor = 0;
			colorData.statusbarTransparency = 1;

			ThemeInfo iconPackTheme = new ThemeInfo();
			iconPackTheme.type = THEME_TYPE_DEFAULT;
			iconPackTheme.themeType = themeType;

			DefaultTheme.ThemeSettings settings = new DefaultTheme.ThemeSettings(iconPackTheme.themeType);
			iconPackTheme.time = settings.time;
			if (settings.name > 0) {
				iconPackTheme.name = getContext().getResources().getString(settings.name);
			}
			iconPackTheme.pointColor = settings.pointcolor;
			iconPackTheme.liveback = (settings.liveback > 0 ? 1 : 0);
			iconPackTheme.flag = settings.flag;
			iconPackTheme.appiconScale = settings.appiconScale;

			ThemeApplier.ThemeRequest themeRequest = new ThemeApplier.ThemeRequest();

			themeRequest.addFavorites = true;
			themeRequest.allappsBgOpacity = 30;
			themeRequest.arg1 = 0;
			themeRequest.bgScroll = 1;
			themeRequest.colorData.set(colorData);
			themeRequest.enabled = ThemeApplier.ThemeRequest.MSG_ICONPACK_ENABLED;

			themeRequest.etc = true;
			themeRequest.filter = 0;
			themeRequest.filterStep = 2;
			themeRequest.iconPack = iconPackTheme;
			themeRequest.liveback = false;
			themeRequest.multiWallpaper = false;
			themeRequest.multiWallpaperSelectedChangeType = ThemeWallpaperManager.NEXT_TYPE_SEQUENTIAL;
			themeRequest.opacity = 100;
			themeRequest.textId = 0;
			themeRequest.theme = getAppliedTheme();

			return themeRequest;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * i == 0 gives null. Otherwise four resources are loaded from this app; for example, i = 3
	 * loads iconbg_3_01 through iconbg_3_04. An exception makes the whole result null.
	 */
	public Bitmap[] getDefaultIconBg(int i) {
		if (i == 0)
			return null;
		Resources res = this.context.getResources();
		String packageName = this.context.getPackageName();
		Bitmap[] bitmaps = new Bitmap[4];
		try {
			bitmaps[0] = BitmapFactory.decodeResource(res,
					res.getIdentifier("iconbg_" + i + "_01", "drawable", packageName));
			bitmaps[1] = BitmapFactory.decodeResource(res,
					res.getIdentifier("iconbg_" + i + "_02", "drawable", packageName));
			bitmaps[2] = BitmapFactory.decodeResource(res,
					res.getIdentifier("iconbg_" + i + "_03", "drawable", packageName));
			bitmaps[3] = BitmapFactory.decodeResource(res,
					res.getIdentifier("iconbg_" + i + "_04", "drawable", packageName));
		} catch (Exception e) {
			e.printStackTrace();
			bitmaps = null;
		}
		return bitmaps;
	}

	/**
	 * Builds the name with a literal "_0", so type 2 and no 3 give "iconbg_2_03". getIdentifier
	 * returns 0 when no such resource exists; -1 comes back only when the lookup throws.
	 */
	public int getDefaultIconBgId(int type, int no) {
		int resId = -1;
		try {
			resId = this.context.getResources().getIdentifier("iconbg_" + type + "_0" + no, "drawable",
					this.context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
}
