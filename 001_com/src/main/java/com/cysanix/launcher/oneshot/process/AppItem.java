/*
 * Holds one app's display data, storage sizes and last-usage details as public mutable fields, and
 * formats byte counts for display. An item is built from a package name, label and icon, by
 * copying another item, or from a UsageAppLoader.AppUsageRecord; the last also fills usage time,
 * day of week and location. formatSize turns byte counts into B, KB, MB or GB strings.
 */
package com.cysanix.launcher.oneshot.process;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cysanix.launcher.oneshot.monitor.UsageAppLoader;
import com.cysanix.launcher.oneshot.helper.DateHelper;

import java.io.File;
import java.text.SimpleDateFormat;

public class AppItem {
    public String packageName;
    public String className;
    public String label;
    public int iconResourceId;
    public long sizeData;
    public long sizeCache;
    public long sizeApk;
    public long sizeExternalSize;
    public long sizeCode;
    public boolean isChecked;
    public boolean isDeleted;
    public int position;
    public boolean hasLaunchedRecord;
    public String lastUsageDateString;
    public long lastUsageDate;
    public long lastUsageTime;
    public String lastUsageDayOfWeek;
    public String longitude;
    public String latitude;

    private final int KB_SIZE = 1024;
    private final int MB_SIZE = KB_SIZE * KB_SIZE;
    /**
     * GB_SIZE is 1024 * 1024 * 1024 = 1073741824, which still fits in an int.
     */
    private final int GB_SIZE = MB_SIZE * KB_SIZE;

    public AppItem(String packageName, String label, int iconResourceId) {
        this.packageName = packageName;
        this.label = label;
        this.iconResourceId = iconResourceId;
        this.isChecked = false;
        this.isDeleted = false;
    }

    /**
     * Copies only the name, label, icon, cache and data sizes, flags and date string. className,
     * sizeApk, the numeric usage fields and location keep their defaults, and position is 0.
     */
    public AppItem(AppItem target) {
        this.packageName = target.packageName;
        this.label = target.label;
        this.iconResourceId = target.iconResourceId;
        this.sizeCache = target.sizeCache;
        this.sizeData = target.sizeData;
        this.isChecked = target.isChecked;
        this.isDeleted = target.isDeleted;
        this.hasLaunchedRecord = target.hasLaunchedRecord;
        this.lastUsageDateString = target.lastUsageDateString;
    }

    /**
     * Makes the same partial copy as the constructor above and also assigns the given list
     * position.
     */
    public AppItem(AppItem target, int position) {
        this.packageName = target.packageName;
        this.label = target.label;
        this.iconResourceId = target.iconResourceId;
        this.sizeCache = target.sizeCache;
        this.sizeData = target.sizeData;
        this.isChecked = target.isChecked;
        this.isDeleted = target.isDeleted;
        this.position = position;
        this.hasLaunchedRecord = target.hasLaunchedRecord;
        this.lastUsageDateString = target.lastUsageDateString;
    }

    public AppItem(UsageAppLoader.AppUsageRecord record) {
        this.label = record.name;
        this.packageName = record.packageName;
        this.className = record.className;
        this.iconResourceId = record.iconResourceId;
        this.lastUsageDate = record.date;
        this.lastUsageTime = record.time;
        this.lastUsageDayOfWeek = record.dayOfWeek;
        this.latitude = record.latitude;
        this.longitude = record.longitude;
        // The app counts as launched only when the inflow channel is exactly "WORKSPACE" or
        // "ALLAPPS"; a null channel gives false instead of throwing.
        this.hasLaunchedRecord = record.inflowChannel != null ? (record.inflowChannel.equals("WORKSPACE") || record.inflowChannel.equals("ALLAPPS")) : false;
        this.lastUsageDateString = DateHelper.getFormString(this.lastUsageDate, DateHelper.DateFormatPattern.MMdd_ahhmm);
    }

    @Override
    public String toString() {
        // Both timestamps are formatted with SimpleDateFormat in the default time zone, so only
        // the clock part of each epoch value appears.
        String string = "label: " + label + " pkg: " + packageName + " cls: " + className + " iconResId: " + iconResourceId +
                " lastUsageDate: " + new SimpleDateFormat("HH:mm:ss:SSS").format(lastUsageDate)
                + " lastUsageTime: " + new SimpleDateFormat("HH:mm:ss:SSS").format(lastUsageTime)
                + " lastUsageDayOfWeek: " + lastUsageDayOfWeek
                + " latitude: " + latitude
                + " longitude: " + longitude
                + " pos: " + position +
                " cacheSize: " + sizeCache + " sizeData: " + sizeData + " isChecked: " + isChecked + " isDeleted: " + isDeleted;
        return string;
    }

    public int getCacheSize() {
        // Adds cache and data bytes and then narrows the sum to int; getCacheSizeOnFormat uses the
        // same sum as a long.
        return (int) (this.sizeCache + this.sizeData);
    }

    /**
     * The comparisons are strict and KB uses integer division: 1024 gives "1024 B", 1536 gives "1
     * KB" and 1572864 gives "1.50 MB". The decimal separator follows the default locale.
     */
    private String formatSize(long bytes) {
        if (bytes > GB_SIZE)
            return String.format("%.2f GB", bytes / ((double) GB_SIZE));
        if (bytes > MB_SIZE)
            return String.format("%.2f MB", bytes / ((double) MB_SIZE));
        if (bytes > KB_SIZE)
            return String.format("%d KB", bytes / KB_SIZE);
        else
            return String.format("%d B", bytes);
    }

    public String getCacheSizeOnFormat() {
        return formatSize(this.sizeCache + this.sizeData);
    }

    public String getApplicationApkSizeOnFormat(PackageManager pm, boolean removeCache) {
        try {
            // The APK size is read from the file at publicSourceDir only when a refresh is
            // requested or no size is stored yet; otherwise the stored value is reused.
            if (removeCache || sizeApk <= 0) {
                ApplicationInfo ai = null;
                ai = pm.getApplicationInfo(packageName, 0);
                sizeApk = (int) new File(ai.publicSourceDir).length();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the stack trace is printed and the previously stored
            // size is formatted.
            e.printStackTrace();
        }
        return formatSize(sizeApk);
    }
}
