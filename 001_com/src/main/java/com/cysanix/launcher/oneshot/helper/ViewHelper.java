package com.cysanix.launcher.oneshot.helper;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewHelper {

    @SuppressLint("NewApi")
    public static boolean isAttached(View view) {
        if(view == null) return false;

        // True only when the view and all its ancestors are VISIBLE and it sits in a window.
        return view.isShown();
    }
}
