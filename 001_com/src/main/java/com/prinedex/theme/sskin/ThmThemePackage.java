/*
 * Implements every AbstractThemePackage operation as a fixed empty answer: null from lookups,
 * false from openTheme and isOpen, 0 from makeInternalBackupFile and getThemedColor, and empty
 * bodies for close and applyWallpaper. Used as ThemeResourceApplyManager's current package, its
 * null drawable makes each drawable retriever fall back to the registered default resource id.
 */
package com.prinedex.theme.sskin;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Placeholder theme package: it never opens a theme and every lookup returns nothing.
 */
public class ThmThemePackage extends AbstractThemePackage {

	/**
	 * The context is not kept, and super() runs with no arguments.
	 */
	public ThmThemePackage(Context context) {
		super();
	}
	
	@Override
	public int makeInternalBackupFile() {
		return 0;
	}

	@Override
	public ThemePackageInfo isValid(String apkPath, boolean bCheckSigned, ThemeManager themeManager) {
		return null;
	}

	@Override
	public boolean openTheme(String apkPath, boolean bCheckSigned, ThemeManager themeManager) {
		return false;
	}
	
	@Override
	public void close() {
	}

	@Override
	public Drawable getThemedSystemIconBack() {
		return null;
	}

	@Override
	public Drawable getThemedDrawable(String iconName, boolean existCheck) {
		return null;
	}

	/**
	 * Returns 0 without throwing, so a caller that relies on Resources.NotFoundException to detect
	 * a missing color never sees one here.
	 */
	@Override
	public int getThemedColor(String colorName) throws Resources.NotFoundException {
		return 0;
	}

	@Override
	public String getThemedString(String string_name) {
		return null;
	}

	@Override
	public ThemeFileDescriptor openResourceFileDescriptor(String fileName) {
		return null;
	}

	@Override
	public void applyWallpaper() {
	}

	@Override
	public Drawable[] getThemedAppIcons(ComponentName compName) {
		return null;
	}
	
	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public Drawable getThemedShortcutFixedIcon(int resId) {
		return null;
	}

	@Override
	public Drawable getThemedDrawableLiveback(String iconName, boolean existCheck, boolean defaultCopy) {
		return null;
	}
}
