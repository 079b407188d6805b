package com.lanritro.smartpage.viewer.device;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanritro.smartpage.viewer.util.SoftKeyUtil;

/**
 * View and screen measures of the smart page.
 */
public class ViewUtils {

    /** A translucent status bar over a window that runs under it. */
    public static void setFullScreenMode(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return (resId > 0) ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getSoftKeyHeight(Activity activity) {
        return SoftKeyUtil.getSoftKeyHeight(activity);
    }

    public static int getDisplayWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The height the view wants with no bounds. */
    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /** The height the view wants at its current width (the screen width before its first layout). */
    public static int getViewChangedHeight(View view) {
        int width = (view.getWidth() > 0) ? view.getWidth() : getDisplayWidth(view.getContext());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /** baseAlpha scaled by ratio, kept within 0 to 1. */
    public static float getAdjustAlpha(float ratio, float baseAlpha) {
        return Math.max(0f, Math.min(1f, baseAlpha * ratio));
    }

    public static boolean isAttached(View view) {
        return view != null && view.getParent() != null;
    }

    /** The view takes every touch, so the views behind it get none. */
    public static void preventTouchEventOfBehindView(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
