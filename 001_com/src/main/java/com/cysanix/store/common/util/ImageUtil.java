/*
 * Image helpers: a drawable id lookup by name, an RGB inversion, and sizing an ImageView so its
 * height keeps an image's aspect ratio. The height is scaled against either the view's measured
 * width or the screen width. The sizing methods replace the view's layout params with LinearLayout
 * params of full width and the computed height.
 */
package com.cysanix.store.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageUtil {

    public static int getDrawableResource(Context context, String fileName) {
        // getIdentifier returns 0 when no drawable with that name exists in the app's package.
        return context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
    }

    public static int getReverseColor(int color) {
        // Each channel becomes 255 minus itself and alpha becomes opaque, so 0x80336699 becomes
        // 0xFFCC9966.
        return Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }

    public static void adjustImageContainer(Bitmap origImg, ImageView container) {
        // A null bitmap leaves the container untouched; otherwise the height is fixed before the
        // bitmap is set.
        if (origImg == null) {
            return;
        }
        adjustImageContainer(origImg.getWidth(), origImg.getHeight(), container);
        container.setImageBitmap(origImg);
    }

    public static void adjustImageContainer(int origWidth, int origHeight, ImageView container) {
        // Relies on the view having been measured. A 400x300 image in an 800-pixel-wide view gives
        // scale 2 and height 600, while an unmeasured width of 0 gives height 0.
        final float scale = container.getMeasuredWidth() / (float) origWidth;
        // LinearLayout params are used, so the container is expected to sit inside a LinearLayout.
        final LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (origHeight * scale));
        container.setLayoutParams(containerParam);
    }

    public static void adjustImageContainerForScreenWidth(final int origWidth, final int origHeight, final ImageView container) {
        // The view's Context is cast to Activity to reach the window manager, so a non-Activity
        // Context throws ClassCastException.
        Display display = ((Activity) container.getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a 1080-pixel-wide screen and a 540x270 image give scale 2 and height 540.
        final float scale = size.x / (float) origWidth;
        final LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (origHeight * scale));
        container.setLayoutParams(containerParam);
    }
}
