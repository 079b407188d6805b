package com.cysanix.launcher.usersettings;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

/**
 * Rows of the app chooser list.
 */
public class AppColumns {

    /**
     * One launchable activity: its label, its icon once loaded, and where it comes from.
     */
    public static class AppColumn {
        public CharSequence title;
        public Bitmap icon;
        public ResolveInfo ri;
        public ComponentName cn;
    }
}
