/*
 * Small resource helpers fetch a drawable or colour by id, set a view background across API
 * levels, and make resized bitmaps or drawables from resources.
 */
package com.cysanix.launcher.oneshot.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;

public class ViewUtils {
    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * Does nothing if either argument is null. API 16 and later use setBackground; earlier levels
     * use setBackgroundDrawable.
     */
    public static void setBackGroundDrawable(View v, Drawable dr) {

        if (v != null && dr != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                v.setBackground(dr);
            } else {
                v.setBackgroundDrawable(dr);
            }
        }

    }

    /**
     * The resource must be a bitmap drawable or the cast fails. The result is a new filtered
     * bitmap exactly Width by height, and null only when no drawable comes back.
     */
    @Nullable
    public static Bitmap getResizedBitmapOnDrawable(Context context, int id, int Width, int height) {
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(id);
        if (drawable == null) {
            return null;
        }
        Bitmap b = drawable.getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, Width, height, true);
        return bitmapResized;
    }

    /**
     * inSampleSize 2 decodes at half of each dimension, a quarter of the pixels, before scaling.
     * The result is newWidth pixels wide and newHeight tall.
     */
    public static Drawable getResizedDrawbleResource(Resources res, int id, int newWidth, int newHeight, int inSampelSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampelSize;
        Bitmap b = BitmapFactory.decodeResource(res, id, options);

        // The final size is set here whatever the sample size was; for example, an 800x800
        // resource at sample 2 decodes to 400x400 and is then scaled to the requested size.
        b = Bitmap.createScaledBitmap(b, newWidth, newHeight, true);
        Drawable resultDrawable = new BitmapDrawable(b);
        return resultDrawable;
    }

    public static int getResourceColor(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
