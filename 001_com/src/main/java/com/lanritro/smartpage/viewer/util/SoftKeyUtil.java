package com.lanritro.smartpage.viewer.util;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

/**
 * The on-screen navigation bar: present when the real display is taller than the usable one.
 */
public class SoftKeyUtil {

    public static boolean hasSoftKey(Activity activity) {
        return getSoftKeyHeight(activity) > 0;
    }

    /** The height of the navigation bar in pixels; 0 without one. */
    public static int getSoftKeyHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        Point usableSize = new Point();
        display.getRealSize(realSize);
        display.getSize(usableSize);
        return Math.max(0, realSize.y - usableSize.y);
    }
}
