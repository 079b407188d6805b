/*
 * Converts between dp, sp and pixels using the current resources' display metrics, and reads the
 * default display size and the status bar height.
 */
package com.cysanix.launcher.oneshot.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUnits {
    public static float dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        // Density scales dp to px: at density 2.0, 16 dp gives 32.0 px.
        return metrics.density * dp;
    }


    public static float pxToDp(Context context, int px) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        return px / metrics.density;
    }

    public static float spTopx(Context context, float sp){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return sp * metrics.scaledDensity;
    }

    public static int dpToSp(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts through pixels and rounds: 10 dp at density 3.0 and scaledDensity 3.3 gives 30
        // / 3.3 = 9.09, so 9.
        return Math.round(dp * metrics.density / metrics.scaledDensity);
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getDisplayWidth(Activity activity) {
        return getDisplaySize(activity).x;
    }

    public static int getStatusBarHeight(Context context) {
        Resources r = context.getResources();
        int id = r.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the framework has no status_bar_height dimension, and the
        // height is then reported as 0.
        return id > 0 ? r.getDimensionPixelSize(id) : 0;
    }
}
