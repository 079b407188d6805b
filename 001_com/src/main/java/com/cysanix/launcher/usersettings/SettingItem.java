/*
 * Plain mutable holder for one settings row: text, an icon given as a drawable or a resource id
 * defaulting to -1, and flags.
 */
package com.cysanix.launcher.usersettings;

import android.graphics.drawable.Drawable;

public class SettingItem {
    public String title;
    public String summary;
    public String value;
    public Drawable iconDrawable;
    public int iconRes = -1;
    public boolean isCategory = false;
    public Object tag;
    public boolean isNew = false;

}
