/*
 * Switches the status bar between light and dark icon modes by editing the decor view's system UI
 * flags. applyLightStatusBarAttr sets the light flag and stores the previous flags in a decor-view
 * tag. restoreStatusBarAttr puts those flags back and removes the tag, so each restore undoes the
 * apply that changed something. adjustStatusBar instead picks the mode from the brightness of an
 * app bar's solid background color.
 */
package com.cysanix.launcher.cardui.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;

import java.lang.reflect.Field;

public class StatusBarUtil {
    private static final String TAG = StatusBarUtil.class.getSimpleName();

    /**
     * 설정에서 상태바 투명 여부 조회
     *
     * @param context Loading할 Context(Activity)
     */
    private static boolean isTransparentStatusBar(Activity context) {
        SharedPreferences statusbarPref = Gestures.Settings2.getSettingPreferences(context);
        return statusbarPref.getBoolean("statusbar.transparent", true);
    }

    public static void applyLightStatusBarAttr(Activity context) {
        if (Build.VERSION.SDK_INT >= 24) {
            // Runs only on API 24 and up, and only when the transparent status bar setting is on;
            // an unset setting counts as on.
            if (isTransparentStatusBar(context)) {
                int currentSystemFlags = context.getWindow().getDecorView().getSystemUiVisibility();
                // The old flags are saved only when the light flag is not already set. A second
                // apply therefore keeps the first saved value, and restore returns to the state
                // before any apply.
                if ((currentSystemFlags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                    context.getWindow().getDecorView().setTag(R.integer.view_tag_current_system_ui_flags, currentSystemFlags);
                    context.getWindow().getDecorView().setSystemUiVisibility(currentSystemFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }
    public static void restoreStatusBarAttr(Activity context) {
        if (Build.VERSION.SDK_INT >= 24) {
            Integer origin = (Integer) context.getWindow().getDecorView().getTag(R.integer.view_tag_current_system_ui_flags);
            if (origin != null) {
                int originSystemUiFlags = (int) origin;
                int currentSystemUiFlags = context.getWindow().getDecorView().getSystemUiVisibility();
                if (currentSystemUiFlags != originSystemUiFlags) {
                    context.getWindow().getDecorView().setSystemUiVisibility(originSystemUiFlags);
                }
                // Removing the tag makes a repeated restore, or one without a prior apply, do
                // nothing.
                context.getWindow().getDecorView().setTag(R.integer.view_tag_current_system_ui_flags, null);
            }
        }
    }

    /**
     * AppBar의 배경색상에 따라 StatusBar 아이콘 색상 모드(Light/Dark) 조정
     *
     * @param activity Loading할 Activity
     * @param appBar   배경색상을 조회할 View
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void adjustStatusBar(Activity activity, View appBar) {
        if (appBar == null) {
            return;
        }

        // Lightmode 판단
        int currentSystemUiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int appbarBgColor = getBackgroundColor(appBar);
        boolean lightMode = isLightColor(appbarBgColor);
        boolean isCurrentlyLightMode = (currentSystemUiFlags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        // The light flag only changes from Android N on; on older versions the color is read but
        // nothing is applied. A view whose background is not a ColorDrawable gives color 0, hence
        // brightness 0, so the light flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int nextSystemUiFlags = currentSystemUiFlags;
            if (lightMode && !isCurrentlyLightMode) {
                nextSystemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else if (!lightMode && isCurrentlyLightMode) {
                nextSystemUiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            if (nextSystemUiFlags != currentSystemUiFlags) {
                activity.getWindow().getDecorView().setSystemUiVisibility(nextSystemUiFlags);
            }
        }
    }

    // View 배경이 ColorDrawable인 경우 그 색상 반환, 그 외에는 0
    private static int getBackgroundColor(View view) {
        int bgColor = 0;

        Drawable backgroundDraw = view.getBackground();

        if (backgroundDraw != null) {
            if (backgroundDraw instanceof ColorDrawable) {
                ColorDrawable backgroundcd = (ColorDrawable) backgroundDraw;
                // Below Honeycomb the color is read by reflection from the drawable's internal
                // state. If a field is missing, the stack trace is printed and 0 is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    bgColor = backgroundcd.getColor();
                } else {
                    try {
                        Field mStateField = backgroundcd.getClass().getDeclaredField("mState");
                        mStateField.setAccessible(true);
                        Object mState = mStateField.get(backgroundcd);

                        Field mUseColorField = mState.getClass().getDeclaredField("mUseColor");
                        mUseColorField.setAccessible(true);
                        bgColor = mUseColorField.getInt(mState);

                    } catch (NoSuchFieldException e2) {
                        e2.printStackTrace();
                    } catch (IllegalAccessException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }

        return bgColor;
    }

    /**
     * 지정한 색상값(color)의 밝기 정도 판단
     * R, G, B 각각에 가중치를 적용해 구한 밝기가 200 이상이면 밝은 색으로 판단
     * android.R.color.transparent 값은 밝은 색으로 취급
     *
     * @param color 판단 대상 색상(int type)
     * @return 밝은 색이면 true
     */
    private static boolean isLightColor(int color) {
        if (android.R.color.transparent != color) {
            int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
            // The alpha channel is ignored, and the weights sum to 1.0, so a grey with every
            // channel equal to g has brightness g. Greys from 200 up therefore count as light.
            // Pure red (255, 0, 0) gives the square root of 255 × 255 × 0.241, about 125, so it is
            // dark; white gives 255, so it is light.
            int brightness = (int) Math.sqrt(rgb[0] * rgb[0] * .241 + rgb[1]
                    * rgb[1] * .691 + rgb[2] * rgb[2] * .068);
            // color is light
            return brightness >= 200;
        }
        return true;
    }
}
