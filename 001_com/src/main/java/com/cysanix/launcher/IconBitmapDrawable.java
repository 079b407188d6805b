/*
 * Draws one bitmap stretched into the drawable's bounds through a filtering paint, and reports
 * those bounds as its intrinsic and minimum size. Bounds start at the bitmap's size, or 0x0 for
 * null, and setBitmap swaps the image without touching them.
 */
package com.cysanix.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class IconBitmapDrawable extends Drawable {
    protected final Paint paint;
    protected int width;
    protected int height;
    /**
     * Kept here so getAlpha can report what setAlpha last received.
     */
    private int alpha = 255;
    private Bitmap bitmap;

    IconBitmapDrawable(Bitmap b) {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        bitmap = b;
        if (b != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            height = width = 0;
        }
        setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap != null) {
            // A null source rect scales the whole bitmap into the bounds.
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }
    
    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        // Turning filtering off also turns off anti-aliasing on the same paint.
        paint.setAntiAlias(filter);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public int getMinimumWidth() {
        return getBounds().width();
    }

    @Override
    public int getMinimumHeight() {
        return getBounds().height();
    }
    
    public void setBitmap(Bitmap bitmap) {
        // Updates width and height but not bounds, so the new bitmap is scaled into the old bounds
        // until setBounds is called.
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            height = width = 0;
        }
    }
    
    public Bitmap getBitmap() {
        return bitmap;
    }
}
