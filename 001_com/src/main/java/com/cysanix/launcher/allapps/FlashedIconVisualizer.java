/*
 * Draws a selection overlay over an app or folder icon in its cell. The view's grandparent must be
 * a CellLayout, and the view must use CellLayout layout params. The method returns early for a
 * null view, a view without a parent, or a null grandparent. The chosen overlay is filtered by the
 * ResourceManager, combined with the view into one bitmap, and placed on the view's own 1x1 cell.
 */
package com.cysanix.launcher.allapps;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;

public class FlashedIconVisualizer {

    public static void visualizeFlashedIcon(View v, boolean isFolder) {
        if (v == null) {
            return;
        }
        if (v.getParent() == null) {
            return;
        }
        CellLayout cellLayout = (CellLayout) v.getParent().getParent();
        if (cellLayout == null) {
            return;
        }
        boolean isDync = LauncherApp.getInstance().getResourceManager().isUsedAppIconBackground();

        int resId;
        int visualizeWH;

        if (isFolder) {
            resId = R.drawable.allapps_foldericon_overlay_selected;
            visualizeWH = v.getContext().getResources().getDimensionPixelSize(R.dimen.apps_foldericon_overlay_selected_size);
        } else {
            // Apps pick between two overlays depending on whether the app icon background is in
            // use. Folders always use their own overlay and size.
            if (isDync) {
                resId = R.drawable.appicon_overlay_selected;
            } else {
                resId = R.drawable.appicon_overlay_selected_wide;
            }
            visualizeWH = v.getContext().getResources().getDimensionPixelSize(R.dimen.apps_appicon_overlay_selected_size);
        }

        Drawable drawble = LauncherApp.getInstance().getResourceManager().getFilteredDrawable(resId);
        Bitmap b = Utilities.createSelectedBitmapWithDrawable(v, drawble, visualizeWH, visualizeWH, (int)v.getContext().getResources().getDimension(R.dimen.app_icon_size));
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams)v.getLayoutParams();
        cellLayout.visualizeSelectedLocation(v, b, lp.cellX, lp.cellY, 1, 1, null, null, false);
    }
}
