package com.lanritro.smartpage.viewer.widget.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Takes a small snapshot of a view and blurs it, for the frosted background behind popups.
 */
public class BlurHelper {
    private static final int DOWN_SCALE = 8;
    private static final int STRONG_RADIUS = 4;
    private static final int STRONG_PASSES = 3;

    /** A strongly blurred snapshot of view at 1/8 of its size; null when the view has no size. */
    public static Bitmap blurStrongly(View view) {
        int width = view.getWidth() / DOWN_SCALE;
        int height = view.getHeight() / DOWN_SCALE;
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / DOWN_SCALE, 1f / DOWN_SCALE);
        view.draw(canvas);
        return blur(bitmap);
    }

    /** bitmap (mutable) blurred in place and returned. */
    public static Bitmap blur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < STRONG_PASSES; pass++) {
            pixels = boxBlur(pixels, width, height, STRONG_RADIUS, true);
            pixels = boxBlur(pixels, width, height, STRONG_RADIUS, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** One box-blur pass along rows (horizontal) or columns. */
    private static int[] boxBlur(int[] src, int width, int height, int radius, boolean horizontal) {
        int[] dst = new int[src.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = src[horizontal ? line * width + k : k * width + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[horizontal ? line * width + i : i * width + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        return dst;
    }
}
