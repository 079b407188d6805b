/*
 * Models one launchable application entry for the launcher, built from a PackageManager resolve
 * result, copied from another AppInfo, or rebuilt from a ShortcutInfo, and carrying the launch
 * intent, component, install flags, icon and category. The same fields feed three outputs:
 * toString for logs, onAddToDatabase for a favorites row, and writeToParcel paired with CREATOR
 * and readFromParcel for passing through a Parcel. setActivity is the shared step that builds the
 * MAIN/LAUNCHER intent and sets the item type, and makeShortcut turns the entry into a
 * ShortcutInfo.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class AppInfo extends ItemInfo implements Parcelable {
	
	private static final String TAG = "Launcher3.AppInfo";

    /**
     * Bits stored in flags by initFlags; DOWNLOADED_FLAG marks a non-system app, and
     * UPDATED_SYSTEM_APP_FLAG is only ever added alongside it.
     */
    static final int DOWNLOADED_FLAG = 1;
    static final int UPDATED_SYSTEM_APP_FLAG = 2;
    public static final int INTENT_LAUNCH_FLAG = Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
    public int flags = 0;
    public ComponentName componentName;
    public Intent intent;
    boolean hidden;
    public long firstInstallTime;
    public Bitmap iconBitmap;
    public long rtime;
    /**
     * Written to the favorites CATEGORY column and carried through the Parcel; stays -1 until
     * something assigns a category.
     */
    public int categoryId = -1;

    /**
     * Used by CREATOR before readFromParcel fills the fields; it leaves itemType at 1, whereas
     * setActivity sets it to 0.
     */
    public AppInfo() {
        itemType = 1;
    }
    
    public AppInfo(PackageManager manager, ResolveInfo info, IconCache iconCache, HashMap<Object, CharSequence> labelCache) {
        final String packageName = info.activityInfo.applicationInfo.packageName;
        this.componentName = new ComponentName(packageName, info.activityInfo.name);
        this.container = -1L;
        setActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // If the package lookup fails, flags and firstInstallTime keep their default 0, and the
        // title and icon are still loaded from the icon cache afterwards.
        try {
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);

            flags = initFlags(packageInfo);
            firstInstallTime = initFirstInstallTime(packageInfo);

        } catch (PackageManager.NameNotFoundException e) {
        	LauncherLog.d(TAG, "PackageManager.getApplicationInfo failed for " + packageName);
        }
        iconCache.getTitleAndIcon(AppInfo.this, info, labelCache);
    }

    /**
     * Copies identity fields, title, alias, flags, install time and hidden state, and duplicates
     * the intent into a new Intent; iconBitmap, rtime and categoryId are left at their defaults.
     */
    public AppInfo(AppInfo info) {
        super(info);
        componentName = info.componentName;
        // A null title becomes an empty string, and any CharSequence title is flattened to a
        // String.
        title = info.title != null ? info.title.toString() : "";
        titleAlias = info.titleAlias;
        intent = new Intent(info.intent);
        flags = info.flags;
        firstInstallTime = info.firstInstallTime;
        hidden = info.hidden;
    }
    
    public AppInfo(ShortcutInfo shortcutInfo) {
        // Attempt to reconstruct an AppInfo that would bind the same as the
        // ShortcutInfo
        super(shortcutInfo);
        title = shortcutInfo.title != null ? shortcutInfo.title.toString() : "";
        titleAlias = shortcutInfo.titleAlias;
        
        intent = new Intent(shortcutInfo.intent);
        // The component is taken from the copied intent, so it is null when the shortcut's intent
        // names no component.
        componentName = intent.getComponent();
        flags = shortcutInfo.flags;
        firstInstallTime = shortcutInfo.firstInstallTime;
        iconBitmap = shortcutInfo.iconBitmap;
        rtime = shortcutInfo.rtime;
    }
    
    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    protected Intent getRestoredIntent() {
        return null;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    /** True when this app is the component. */
    public boolean matches(ComponentName component) {
        // A null componentName gives false, even when the argument is also null.
        return componentName != null && componentName.equals(component);
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    /**
     * Worked cases: a system app gives 0, a downloaded app gives 1, and a non-system app that also
     * carries FLAG_UPDATED_SYSTEM_APP gives 3. Because the updated check sits inside the
     * non-system branch, a system app with that bit still gives 0.
     */
    public static int initFlags(PackageInfo packageInfo) {
        int appFlags = packageInfo.applicationInfo.flags;
        int flags = 0;
        if ((appFlags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
            flags |= DOWNLOADED_FLAG;

            if ((appFlags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                flags |= UPDATED_SYSTEM_APP_FLAG;
            }
        }
        return flags;
    }

    public static long initFirstInstallTime(PackageInfo packageInfo) {
        return packageInfo.firstInstallTime;
    }

    /**
     * Replaces any existing intent with a fresh MAIN/LAUNCHER intent for the component and sets
     * itemType to 0; setFlags overwrites the launch flags rather than adding to them.
     */
    final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        itemType = 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApplicationInfo(title= ");
        builder.append(title != null ? title.toString() : "null");
        builder.append(" id= ");
        builder.append(this.id);
        builder.append(" type= ");
        builder.append(this.itemType);
        builder.append(" container= ");
        builder.append(this.container);
        builder.append(" screen= ");
        builder.append(screenId);
        builder.append(" cellX= ");
        builder.append(cellX);
        builder.append(" cellY= ");
        builder.append(cellY);
        builder.append(" spanX= ");
        builder.append(spanX);
        builder.append(" spanY= ");
        builder.append(spanY);
        builder.append(" dropPos= ");
        // A null dropPos is printed as the text null instead of throwing.
        builder.append(dropPos != null ? Arrays.toString(dropPos) : " null");
        builder.append(")");
        return builder.toString();
    }

    public static void dumpApplicationInfoList(String tag, String label,
            ArrayList<AppInfo> list) {
        LauncherLog.d(tag, label + " size=" + list.size());
        for (AppInfo info : list) {
            LauncherLog.d(tag, "   title=\"" + info.title + "\""
                    + " iconBitmap=" + info.iconBitmap + " firstInstallTime="
                    + info.firstInstallTime);
        }
    }
        
    /**
     * Creates the application intent based on a component name and various launch flags.
     */
    public static Intent makeIntentFromComponentName(ComponentName componentName, int launchFlags) {
        // Builds the same intent as setActivity but touches no AppInfo, so itemType is left alone.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(componentName);
        i.setFlags(launchFlags);
        return i;
    }
    
    /**
     * Creates a shortcut item based on this application.
     */
    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }
    
    /**
     * Adds the app-specific columns after the base class fills the shared ones; the intent is
     * stored as its toUri(0) string, a null title or alias becomes a null column, and hidden is
     * stored as 1 or 0.
     */
    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);

        String titleStr = title != null ? title.toString() : null;
        
        String intentStr = intent != null ? intent.toUri(0) : null;

    	values.put(FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName(), intentStr);
    	values.put(FavoritesDbInfo.FavoritesColumn.TITLE.getFieldName(), titleStr);
    	values.put(FavoritesDbInfo.FavoritesColumn.TITLE_ALIAS.getFieldName(), titleAlias != null ? titleAlias.toString() : null);
    	values.put(FavoritesDbInfo.FavoritesColumn.CATEGORY.getFieldName(), categoryId);
    	values.put(FavoritesDbInfo.FavoritesColumn.HIDDEN.getFieldName(), hidden ? 1 : 0);
    }



	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel field for field, because a Parcel is read back in
	 * sequence. Only these ten fields travel, so id, container and cell position are not carried,
	 * and a null title or alias is written as an empty string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title != null ? title.toString() : "");
		dest.writeString(titleAlias != null ? titleAlias.toString() : "");
		dest.writeInt(this.flags);
		dest.writeLong(firstInstallTime);
		dest.writeLong(rtime);
		dest.writeInt(categoryId);
		dest.writeByte((byte) (hidden ? 1 : 0));
		dest.writeParcelable(intent, 0);
		dest.writeParcelable(componentName, 0);
		dest.writeParcelable(iconBitmap, 0);
	}
	
	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel source) {
			AppInfo appInfo = new AppInfo();
			appInfo.readFromParcel(source);
			return appInfo;
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
	
	/**
	 * Reads in exactly the order writeToParcel wrote; after a round trip, a null title comes back
	 * as an empty string.
	 */
	private void readFromParcel(Parcel source) {
		title = source.readString();
		titleAlias = source.readString();
		flags = source.readInt();
		firstInstallTime = source.readLong();
		rtime = source.readLong();
		categoryId = source.readInt();
		hidden = source.readByte() == 0 ? false : true;
        // If reading a parcelable fails, the scalar fields already read are kept and any
        // parcelable field not yet read stays null; the error is only logged.
        try {
    		intent = source.readParcelable(Intent.class.getClassLoader());
    		componentName = source.readParcelable(ComponentName.class.getClassLoader());
    		iconBitmap = source.readParcelable(Bitmap.class.getClassLoader());
        } catch (Exception e) {
        	LauncherLog.w(TAG, "Failed to read parcelable", e);
        }
	}
}
