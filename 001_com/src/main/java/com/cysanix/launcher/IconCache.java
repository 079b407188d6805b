/*
 * Caches activity labels and icon bitmaps by ComponentName, loading each entry once from the
 * PackageManager in cacheLocked and drawing icons into squares of 48 dp. The lookup methods lock
 * the cache map, then return a stored entry or build one from the label (through an optional
 * caller-supplied label cache) and the full-resolution icon. Icons that cannot be loaded fall back
 * to the system default app icon, and remove and flush drop entries so the next lookup loads them
 * again.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Labels and icons of activities, loaded from the package manager once and kept by component.
 */
public class IconCache {
	private static class CacheEntry {
		Bitmap icon;
		CharSequence title;
	}

	private final Context context;
	private final PackageManager packageManager;
	/**
	 * Guarded by synchronizing on this map itself; cacheLocked reads and writes it without
	 * locking, so callers must hold that lock.
	 */
	private final HashMap<ComponentName, CacheEntry> cache = new HashMap<ComponentName, CacheEntry>();
	private final int iconDpi;
	private final int iconSize;
	private Bitmap defaultIcon;

	public IconCache(Context context) {
		this.context = context;
		this.packageManager = context.getPackageManager();
		iconDpi = context.getResources().getDisplayMetrics().densityDpi;
		// 48 dp in pixels; for example, a density of 3.0 gives 144-pixel icons.
		iconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public Drawable getFullResDefaultActivityIcon() {
		return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
	}

	public Drawable getFullResIcon(Resources resources, int iconId) {
		Drawable d;
		try {
			// Asking for the screen's densityDpi lets the resources pick the best-matching density
			// version of the drawable.
			d = resources.getDrawableForDensity(iconId, iconDpi, null);
		} catch (Resources.NotFoundException e) {
			d = null;
		}
		return (d != null) ? d : getFullResDefaultActivityIcon();
	}

	public Drawable getFullResIcon(String packageName, int iconId) {
		Resources resources;
		try {
			resources = packageManager.getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			resources = null;
		}
		// An iconId of 0 means the package declares no icon, so the default is used, as it is for
		// a package that cannot be found.
		if (resources != null && iconId != 0) {
			return getFullResIcon(resources, iconId);
		}
		return getFullResDefaultActivityIcon();
	}

	public Drawable getFullResIcon(ResolveInfo info) {
		return getFullResIcon(info.activityInfo);
	}

	public Drawable getFullResIcon(ActivityInfo info) {
		Drawable d = null;
		try {
			d = info.loadIcon(packageManager);
		} catch (RuntimeException e) {
			d = null;
		}
		return d != null ? d : getFullResDefaultActivityIcon();
	}

	private Bitmap makeDefaultIcon() {
		return createIconBitmap(getFullResDefaultActivityIcon());
	}

	public Bitmap getDefaultIcon() {
		// Built on first use and then kept, so isDefaultIcon can match it by reference.
		if (defaultIcon == null) {
			defaultIcon = makeDefaultIcon();
		}
		return defaultIcon;
	}

	public boolean isDefaultIcon(Bitmap icon) {
		return defaultIcon == icon;
	}

	public void remove(ComponentName componentName) {
		synchronized (cache) {
			cache.remove(componentName);
		}
	}

	public void flush() {
		synchronized (cache) {
			cache.clear();
		}
	}

	public void getTitleAndIcon(AppInfo application, ResolveInfo info,
			HashMap<Object, CharSequence> labelCache) {
		synchronized (cache) {
			CacheEntry entry = cacheLocked(application.componentName, info, labelCache);
			application.title = entry.title;
			application.iconBitmap = entry.icon;
		}
	}

	/**
	 * The icon of the activity that intent starts, or the default icon when none resolves.
	 */
	public Bitmap getIcon(Intent intent) {
		synchronized (cache) {
			ComponentName component = intent != null ? intent.getComponent() : null;
			if (component == null) {
				return getDefaultIcon();
			}
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
			if (resolveInfo == null) {
				return getDefaultIcon();
			}
			return cacheLocked(component, resolveInfo, null).icon;
		}
	}

	public Bitmap getIcon(ComponentName component, ResolveInfo resolveInfo,
			HashMap<Object, CharSequence> labelCache) {
		synchronized (cache) {
			// Unlike getIcon(Intent), a missing component or resolve info gives null, not the
			// default icon.
			if (resolveInfo == null || component == null) {
				return null;
			}
			return cacheLocked(component, resolveInfo, labelCache).icon;
		}
	}

	public CharSequence getTitle(ComponentName component, ResolveInfo info) {
		synchronized (cache) {
			return cacheLocked(component, info, null).title;
		}
	}

	private CacheEntry cacheLocked(ComponentName componentName, ResolveInfo info,
			HashMap<Object, CharSequence> labelCache) {
		CacheEntry entry = cache.get(componentName);
		if (entry == null) {
			entry = new CacheEntry();
			// The entry is stored before it is filled, and the lock held by the caller keeps other
			// threads from seeing it half filled.
			cache.put(componentName, entry);
			// A shared label cache lets repeated loads over many apps skip loadLabel for
			// components already labelled.
			if (labelCache != null && labelCache.containsKey(componentName)) {
				entry.title = labelCache.get(componentName);
			} else {
				entry.title = info.loadLabel(packageManager);
				if (labelCache != null) {
					labelCache.put(componentName, entry.title);
				}
			}
			if (entry.title == null) {
				// Falls back to the activity's class name when no label could be loaded.
				entry.title = info.activityInfo.name;
			}
			entry.icon = createIconBitmap(getFullResIcon(info));
		}
		return entry;
	}

	/**
	 * Draws icon into a square bitmap of the home icon size.
	 */
	public Bitmap createIconBitmap(Drawable icon) {
		// A bitmap drawable whose width already equals iconSize is returned as is, without
		// drawing.
		if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null
				&& ((BitmapDrawable) icon).getBitmap().getWidth() == iconSize) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		// A null icon leaves the new bitmap fully transparent.
		if (icon != null) {
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, iconSize, iconSize);
			icon.draw(canvas);
			// Detaches the bitmap from the canvas once drawing is done.
			canvas.setBitmap(null);
		}
		return bitmap;
	}
}
