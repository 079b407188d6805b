/*
 * Holds one row of the battery usage list: the app's usage value and the label and icon shown for
 * its uid. The constructor takes usage from the first value. When no label or icon id is given it
 * calls bindUid, which sets a quick label (the first package name, or the numeric uid) and appends
 * the entry to the shared pendingIcons queue. A background thread later calls loadIconAndLabel,
 * which resolves the real label and icon through PackageManager, caches them and posts a what-1
 * message carrying this entry to the handler so the visible row can be updated. compareTo orders
 * entries by descending usage.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.cysanix.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class representing an app entity on the app battery list
 */
public class BatteryUsageEntry implements Comparable<BatteryUsageEntry> {
    /**
     * Label, icon and icon package resolved for one uid, with lastTime copied from the entry's
     * firstUsed.
     */
    static class IconCacheEntry {
        String label;
        Drawable icon;
        String packageName;
        long lastTime;
    }

    /**
     * Keyed by the uid as a decimal string. The map belongs to each entry, so bindUid only finds
     * what this same entry's loadIconAndLabel has already stored.
     */
    final HashMap<String, IconCacheEntry> iconCache
            = new HashMap<String, IconCacheEntry>();
    
    final Context context;
    /**
     * Shared with the owner's loader thread. Entries are appended while holding this list's lock.
     */
    final ArrayList<BatteryUsageEntry> pendingIcons;
    /**
     * Receives a message with what = 1 and obj = this entry once loadIconAndLabel has finished
     * resolving a uid.
     */
    final Handler handler;

    PowerUsageDetail.UsageType type;
    double[] usageValues;
    double usage;
    double percent;
    long cpuTime;
    long gpsTime;
    long wifiTime;
    long audioTime;
    
    long firstUsed;
    String label;
    String iconPackage;
    Drawable icon;
    int iconResId;
    AppUid uidInfo;
    
    /* package */ BatteryUsageEntry(Context context, ArrayList<BatteryUsageEntry> pendingIcons,
            Handler handler, String label, PowerUsageDetail.UsageType usageType, int iconId,
            AppUid appUid, double[] values, long firstUsed) {
        this.context = context;
        this.pendingIcons = pendingIcons;
        this.handler = handler;

        usageValues = values;

        // Set defaults
        this.label = label;
        type = usageType;

        // Only a positive resource id loads a drawable. Zero leaves icon null until bindUid sets
        // one.
        if (iconId > 0) {
            icon = context.getResources().getDrawable(iconId);
        }

        // Only the first element becomes the usage. For example, {42.0} gives usage 42. A null
        // array leaves usage at 0.
        if (values != null) {
            usage = values[0];
        }

        // A given label is still replaced when iconId is 0. For example, label "com.example" with
        // iconId 0 and a uid goes through bindUid, which overwrites the label with the cached
        // label or the first package name.
        if ((label == null || iconId == 0) && appUid != null) {
            bindUid(appUid);
        }

        uidInfo = appUid;
        this.firstUsed = firstUsed;
    }

    double getUsage() {
        return usage;
    }

    Drawable getIcon() {
        return icon;
    }

    /**
     * Sorts higher usage first. Comparing usage 3 with 5 gives a positive result, so 3 sorts after 5.
     */
    public int compareTo(BatteryUsageEntry other) {
        return Double.compare(other.getUsage(), getUsage());
    }

    /* package */void bindUid(AppUid uid) {
        int uidNum = uid.getUid();
        String key = Integer.toString(uidNum);
        if (iconCache.containsKey(key)) {
            // Use cache
            IconCacheEntry entry = iconCache.get(key);
            iconPackage = entry.packageName;
            label = entry.label;
            icon = entry.icon;
        } else {
            // Cache miss. The icon starts as the platform default activity icon, so
            // loadIconAndLabel's later null check does not replace it.
            PackageManager pm = context.getPackageManager();
            final Drawable defaultActivityIcon = pm.getDefaultActivityIcon();
            String[] packages = pm.getPackagesForUid(uidNum);
            icon = pm.getDefaultActivityIcon();

            // A uid with no packages gets its number as the label and the system power icon, and
            // is never queued for loading.
            if (packages == null) {
                label = Integer.toString(uidNum);
                iconResId = R.drawable.ic_power_system;
                icon = context.getResources().getDrawable(iconResId);
            } else {
                // Use the package name until the real label is loaded
                label = packages[0];

                // The lock matches the one the loader thread holds when it removes entries, so
                // adds and removes do not interleave.
                synchronized (pendingIcons) {
                    pendingIcons.add(this);
                }
            }
        }
    }

    /**
     * Must run after uidInfo is set, and it is meant for the loader thread: it makes blocking
     * PackageManager calls.
     */
    void loadIconAndLabel() {
        PackageManager pm = context.getPackageManager();
        int uidNum = uidInfo.getUid();

        Drawable defaultActivityIcon = pm.getDefaultActivityIcon();
        String[] packages = pm.getPackagesForUid(uidNum);
        if (packages != null) {
            String[] packageLabels = new String[packages.length];
            // The copy lets packageLabels be rewritten with display labels while packages keeps
            // the raw names needed for iconPackage and the shared-user lookup below.
            System.arraycopy(packages, 0, packageLabels, 0, packages.length);

            // Convert package names to user-facing labels where possible
            for (int i = 0; i < packageLabels.length; i++) {
                // that's the name we want
                if (packageLabels[i].equals(label)) {
                }

                try {
                    ApplicationInfo ai = pm.getApplicationInfo(packageLabels[i], 0);
                    CharSequence label = ai.loadLabel(pm);
                    if (label != null) {
                        packageLabels[i] = label.toString();
                    }
                    if (ai.icon != 0) {
                        iconPackage = packages[i];
                        icon = ai.loadIcon(pm);

                        // The loop stops at the first package that has an icon, so any later names
                        // in packageLabels stay raw package names.
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            // Fallback for when no earlier step has set an icon.
            if (icon == null) {
                icon = defaultActivityIcon;
            }

            // Convert package names to user-facing labels where possible
            if (packageLabels.length == 1) {
                // For a single-package uid the label is that app's label, or the raw package name
                // if the lookup failed.
                label = packageLabels[0];
            } else {
                // For a shared uid the label comes from the first package whose shared-user label
                // resolves. That package's icon replaces the earlier one if it has one. If none
                // resolves, the label keeps the first package name that bindUid set.
                for (String pkgName : packages) {
                    try {
                        PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                        if (pi.sharedUserLabel != 0) {
                            CharSequence nm = pm.getText(pkgName,
                                    pi.sharedUserLabel, pi.applicationInfo);
                            if (nm != null) {
                                label = nm.toString();
                                if (pi.applicationInfo.icon != 0) {
                                    iconPackage = pkgName;
                                    icon = pi.applicationInfo.loadIcon(pm);
                                }
                                break;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                }
            }

            // Cache the loaded label and icon
            String key = Integer.toString(uidInfo.getUid());
            IconCacheEntry entry = new IconCacheEntry();
            entry.label = label;
            entry.icon = icon;
            entry.packageName = iconPackage;
            entry.lastTime = firstUsed;
            // The key uses the same uid string as bindUid, so a later bindUid call on this entry
            // reuses the result.
            iconCache.put(key, entry);

            // The message is posted from the loader thread. The handler delivers it on its own
            // looper, where PowerUsageSummary finds the row keyed by this uid.
            handler.sendMessage(handler.obtainMessage(1, this));

        } else {
            // The uid has no packages at load time, so nothing is cached and no update message is
            // sent.
            label = Integer.toString(uidNum);
        }
    }

}
