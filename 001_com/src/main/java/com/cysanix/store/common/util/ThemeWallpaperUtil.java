/*
 * Reads which theme package the launcher has applied, and checks whether the applied theme has a
 * live or multi wallpaper turned on. getAppliedPackageName parses the theme entry stored in the
 * launcher's shared preferences. setWallpaper either lets the caller go ahead at once or shows a
 * confirmation dialog. The dialog's OK button sends the package name to the caller's Handler,
 * switches the wallpaper mode off and broadcasts a preference change.
 */
package com.cysanix.store.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.theme.ThemeController;
import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.ResourceManager;

public class ThemeWallpaperUtil {

    public static final String LAUNCHER_PACKAGE_NAME = "com.cysanix.launcher";

    /**
     * Each missing step (Context, preferences, stored theme entry, parsed ThemeInfo) returns null,
     * so null means no applied theme could be read.
     */
    public static String getAppliedPackageName(Context ctx) {
        if (ctx == null) {
            return null;
        }

        SharedPreferences prefs = ResourceManager.getSharedPreferences(ctx);
        if (prefs == null) {
            return null;
        }

        // The theme key holds a flattened ThemeInfo that ThemeInfo.unflattenToString turns back
        // into an object.
        String flattenString = prefs.getString("theme", null);
        if (flattenString == null) {
            return null;
        }

        ThemeInfo ti = ThemeInfo.unflattenToString(flattenString);
        if (ti == null) {
            return null;
        }

        return ti.packageName;
    }

    /**
     * Returns true only when the applied theme has neither wallpaper mode on, letting the caller
     * continue immediately. It returns false when the activity is null or finishing, and also when
     * the dialog is shown. In the dialog case the caller's continuation arrives through the
     * Handler if the user presses OK.
     */
    public static boolean setWallpaper(final Activity activity, String pkgName, final Handler handler) {

        if ((activity == null) || activity.isFinishing()) {
            return false;
        }

        ThemeController themeCtrl = new ThemeController(activity.getApplicationContext(), null);
        ThemeInfo themeInfo = themeCtrl.getAppliedTheme();
        // 1: live wallpaper, 2: multi wallpaper, 0: neither
        final int wallpaperType = themeCtrl.isLivebackEnabled(themeInfo) ? 1 : themeCtrl.isMultiWallpaperEnabled(themeInfo) ? 2 : 0;

        switch (wallpaperType) {
        case 0:
            return true;
        case 1:
        case 2:
            showWallpaperOffDialog(activity, wallpaperType, themeCtrl, pkgName, handler);
            break;
        }

        return false;
    }

    private static void showWallpaperOffDialog(final Activity activity, final int wallpaperType, final ThemeController themeCtrl,
            final String pkgName, final Handler handler) {

        final View dialogView = View.inflate(activity, R.layout.dialog_default, null);
        final Dialog dialg = new Dialog(activity, R.style.AppDialogTheme);

        dialg.setContentView(dialogView);

        TextView titleTV = (TextView) dialogView.findViewById(R.id.title);
        titleTV.setText(R.string.setting_theme_wallpaper_off_title);

        FrameLayout contents = (FrameLayout) dialogView.findViewById(R.id.content);
        // Inflating against contents with attachToRoot false gives the message view FrameLayout
        // params without adding it; addView below attaches it.
        TextView textTV = (TextView) activity.getLayoutInflater().inflate(R.layout.dialog_msg, contents, false);
        textTV.setText((wallpaperType == 1) ? R.string.setting_theme_wallpaper_off_live : R.string.setting_theme_wallpaper_off_multi);

        contents.addView(textTV);

        FrameLayout cancelBtn = (FrameLayout) dialogView.findViewById(R.id.btn_preference_cancel);
        FrameLayout okBtn = (FrameLayout) dialogView.findViewById(R.id.btn_preference_ok);

        // Cancel only dismisses, so the Handler gets no message and the wallpaper settings stay as
        // they are.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialg.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialg.dismiss();

                // The Handler receives what = 2 with the package name as obj before any setting
                // changes. handler must be non-null, or this click throws NullPointerException.
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = pkgName;
                handler.sendMessage(msg);

                // Type 1 turns live wallpaper off through its preference flag; type 2 goes through
                // ThemeController.saveWallpaperInfo instead.
                if (wallpaperType == 1) {
                    SharedPreferences preferences = ResourceManager.getSharedPreferences(activity);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("theme.liveback_on", false);
                    // commit writes synchronously, so the flag is stored before the broadcast
                    // below goes out.
                    editor.commit();
                } else {
                    themeCtrl.saveWallpaperInfo(2, null, null);
                }

                // The broadcast comes last so that receivers of the preference change see the
                // values written above.
                Intent intent = new Intent("com.cysanix.launcher.intent.action.PREFERENCE_CHANGED");
                activity.sendBroadcast(intent);
            }
        });

        dialg.show();
    }
}
