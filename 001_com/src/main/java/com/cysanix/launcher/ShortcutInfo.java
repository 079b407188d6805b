/*
 * Holds the launch intent, the icon and the display state of a home or folder icon. getIcon fills
 * the icon lazily from the IconCache, and updateIcon refetches it and notes whether the cache gave
 * its default icon. onAddToDatabase writes the title, the intent as a URI string and the icon,
 * either as bitmap bytes (customIcon) or as a package and resource name. setActivity turns the
 * item into an app launch (itemType 0), while the no-argument constructor starts it as a shortcut
 * (itemType 1).
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;

/**
 * An icon on home or in a folder: an app (itemType 0) or a shortcut (itemType 1) with the intent
 * that a tap starts.
 */
public class ShortcutInfo extends ItemInfo {
	public static final int DEFAULT_FLAG = 0;

	public Intent intent;
	public Bitmap iconBitmap;
	public Intent.ShortcutIconResource iconResource;
	public boolean customIcon;
	public boolean usingFallbackIcon;
	public boolean hasIconPack;
	public boolean useCustomIcon;
	public int flags = DEFAULT_FLAG;
	public long firstInstallTime;
	public long rtime;
	public int categoryId = -1;
	/** States that stop the icon from animating its badge. */
	public boolean hidden;
	public boolean disabled;
	public boolean archived;
	public boolean installing;

	/** A built-in function shortcut (PlanetShortcut): its action and resources. */
	public String action;
	public int titleResId;
	public int iconResId;

	public ShortcutInfo() {
		itemType = 1;
	}

	/**
	 * The intent is copied into a new Intent so that changes to it leave the source alone; the
	 * icon bitmap and icon resource are shared. usingFallbackIcon, hasIconPack, useCustomIcon, the
	 * state flags, action, titleResId and iconResId are not copied and keep their defaults.
	 */
	public ShortcutInfo(Context context, ShortcutInfo info) {
		super(info);
		title = info.title != null ? info.title.toString() : null;
		titleAlias = info.titleAlias;
		intent = info.intent != null ? new Intent(info.intent) : null;
		iconResource = info.iconResource;
		iconBitmap = info.iconBitmap;
		customIcon = info.customIcon;
		flags = info.flags;
		firstInstallTime = info.firstInstallTime;
		rtime = info.rtime;
		categoryId = info.categoryId;
	}

	public ShortcutInfo(AppInfo info) {
		super(info);
		title = info.title != null ? info.title.toString() : null;
		titleAlias = info.titleAlias;
		intent = new Intent(info.intent);
		iconBitmap = info.iconBitmap;
		// With customIcon false, saving this item stores icon type 0 and no bitmap.
		customIcon = false;
		flags = info.flags;
		firstInstallTime = info.firstInstallTime;
		rtime = info.rtime;
		categoryId = info.categoryId;
	}

	@Override
	public Intent getIntent() {
		return intent;
	}

	public ComponentName getComponentName() {
		return intent != null ? intent.getComponent() : null;
	}

	public void setIcon(Bitmap b) {
		iconBitmap = b;
	}

	/**
	 * The icon to draw: the stored one, else the cache's icon for the intent.
	 */
	public Bitmap getIcon(IconCache iconCache) {
		// The cache is asked only while no bitmap is held; call updateIcon to replace one already
		// set.
		if (iconBitmap == null) {
			updateIcon(iconCache);
		}
		return iconBitmap;
	}

	public void updateIcon(IconCache iconCache) {
		iconBitmap = iconCache.getIcon(intent);
		// Records whether the cache returned its default icon for this intent.
		usingFallbackIcon = iconCache.isDefaultIcon(iconBitmap);
	}

	public final void setActivity(Context context, ComponentName className, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		// setFlags replaces any flags; the intent is a MAIN/LAUNCHER intent for the component.
		intent.setFlags(launchFlags);
		itemType = 0;
	}

	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		String titleStr = title != null ? title.toString() : null;
		values.put(FavoritesColumn.TITLE.getFieldName(), titleStr);
		// A null intent stores null in the intent column.
		String uri = intent != null ? intent.toUri(0) : null;
		values.put(FavoritesColumn.INTENT.getFieldName(), uri);
		// A custom icon is stored as bitmap bytes with icon type 1; otherwise type 0, with the
		// package and resource names only when iconResource is set, so an item with neither stores
		// no icon columns.
		if (customIcon) {
			values.put(FavoritesColumn.ICON_TYPE.getFieldName(), 1);
			writeBitmap(values, iconBitmap);
		} else {
			values.put(FavoritesColumn.ICON_TYPE.getFieldName(), 0);
			if (iconResource != null) {
				values.put(FavoritesColumn.ICON_PACKAGE.getFieldName(), iconResource.packageName);
				values.put(FavoritesColumn.ICON_RESOURCE.getFieldName(), iconResource.resourceName);
			}
		}
	}

	@Override
	public String toString() {
		return "ShortcutInfo(title=" + title + " intent=" + intent + " id=" + id + " type=" + itemType
				+ " container=" + container + " screen=" + screenId + " cellX=" + cellX + " cellY="
				+ cellY + ")";
	}
}
