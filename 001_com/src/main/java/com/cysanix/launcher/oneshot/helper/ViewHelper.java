package com.cysanix.launcher.oneshot.helper;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewHelper {

    @SuppressLint("NewApi")
    public static boolean isAttached(View view) {
        if(view == null) return false;

        // True when the view sits in a window, whatever its visibility.
        return view.getWindowToken() != null;
    }
}
