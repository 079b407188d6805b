/*
 * Declares what a theme source provides: validating and opening a theme by path, resolving colors,
 * strings, drawables, app icons and raw file descriptors from it, and releasing it again through
 * close.
 */
package com.prinedex.theme.sskin;

import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.Closeable;

public abstract class AbstractThemePackage implements Closeable {

    protected AbstractThemePackage() {
    }

    /**
     * Overrides Closeable.close without its IOException, so callers need no try/catch around it.
     */
    @Override
    public abstract void close();

    public abstract void applyWallpaper();

    public abstract boolean isOpen();

    public abstract int getThemedColor(String resId) throws Resources.NotFoundException;

    public abstract String getThemedString(String resId);

    public abstract Drawable getThemedDrawable(String resId, boolean isSharedDrawable);

    public abstract Drawable[] getThemedAppIcons(ComponentName cn);
    public abstract Drawable getThemedShortcutFixedIcon(int nIdx);

    public abstract Drawable getThemedSystemIconBack();
    public abstract Drawable getThemedDrawableLiveback(String resId, boolean isSharedDrawable, boolean want565);
    public abstract ThemeFileDescriptor openResourceFileDescriptor(String res);
    public abstract int makeInternalBackupFile();

    /**
     * Returns metadata for the theme at path, or null when that theme cannot be used; the
     * ThemeManager is handed to the implementation.
     */
    public abstract ThemePackageInfo isValid(String path, boolean useCache, ThemeManager mgr);

    public abstract boolean openTheme(String path, boolean useCache, ThemeManager mgr);
    public abstract String getPackageName();
}
