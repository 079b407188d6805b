/*
 * Plain mutable holder for one launchable item: its icon, title and alias, launch intent,
 * component and resolve info. It also has selection fields whose defaults are 0, false, -1 and
 * Integer.MIN_VALUE until assigned.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

class LaunchItemInfo {
    public Bitmap    icon;
    public CharSequence title;
    public CharSequence titleAlias;
    public Intent    intent;
    public ComponentName cn;
    public ResolveInfo ri;
    
    // Custom variables
    public int isInTargetFolder = 0;
    public boolean haveToBeChecked = false;
    public int haveToBeCheckedOrder = -1;
    public String intentDescription;
    public int count = Integer.MIN_VALUE;
}
