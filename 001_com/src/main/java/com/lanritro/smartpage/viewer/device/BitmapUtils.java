package com.lanritro.smartpage.viewer.device;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.SizeF;
import android.view.ViewGroup;

import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.widget.blur.BlurHelper;

/**
 * Card image sizes and bitmap helpers of the smart page.
 */
public class BitmapUtils {
    /** Image sizes of the card grids: one, two and three cells wide (a cell is a third of the card). */
    public static SizeF imageSize1x1 = new SizeF(0, 0);
    public static SizeF imageSize2x1 = new SizeF(0, 0);
    public static SizeF imageSize3x1 = new SizeF(0, 0);

    private static final int WALLPAPER_DOWN_SCALE = 8;

    public static void initImageSize(Context context) {
        float cardWidth = ViewUtils.getDisplayWidth(context) - 2 * context.getResources().getDimension(R.dimen.dp15);
        float cell = cardWidth / 3f;
        imageSize1x1 = new SizeF(cell, cell);
        imageSize2x1 = new SizeF(cell * 2, cell);
        imageSize3x1 = new SizeF(cardWidth, cell);
    }

    public static Drawable getRoundedBitmapDrawable(Context context, Bitmap bitmap, float cornerRadius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /** The blurred home wallpaper as the container's background; none when there is no wallpaper. */
    public static void setBlurWallpaper(ViewGroup container, Activity activity) {
        Drawable wallpaper;
        try {
            wallpaper = WallpaperManager.getInstance(activity).getDrawable();
        } catch (LinkageError e) {
            // a runtime without the wallpaper service (e.g. a JVM test) keeps the plain background
            return;
        }
        if (wallpaper == null) {
            return;
        }
        int width = Math.max(1, wallpaper.getIntrinsicWidth() / WALLPAPER_DOWN_SCALE);
        int height = Math.max(1, wallpaper.getIntrinsicHeight() / WALLPAPER_DOWN_SCALE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        wallpaper.setBounds(0, 0, width, height);
        wallpaper.draw(canvas);
        container.setBackground(new BitmapDrawable(activity.getResources(), BlurHelper.blur(bitmap)));
    }
}
