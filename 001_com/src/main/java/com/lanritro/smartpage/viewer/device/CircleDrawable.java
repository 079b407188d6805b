package com.lanritro.smartpage.viewer.device;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws the bitmap clipped to an oval that fills the drawable's bounds.
 */
public class CircleDrawable extends Drawable {

    private final Bitmap bitmap;

    private final int width;
    private final int height;
    private final Paint paint;
    private final RectF bounds;

    /**
     * Creates a new drawable with a bitmap.
     * 
     * @param bitmap
     * @throws NullPointerException
     *             if the bitmap is <code>null</code>.
     */
    public CircleDrawable(final Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bounds = new RectF();
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The shader is not scaled to the bounds and is positioned from the canvas origin; with
        // CLAMP, parts of the oval past the bitmap's edges repeat its edge pixels.
        paint.setShader(new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The intrinsic size is fixed to the bitmap's size at construction.
        this.width = this.bitmap.getWidth();
        this.height = this.bitmap.getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Canvas canvas) {
        // The oval is inscribed in the bounds, so the result is a circle only when the bounds are
        // square.
        canvas.drawOval(bounds, paint);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        // Copied so that draw() always uses the latest bounds.
        this.bounds.set(rect);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAlpha(int alpha) {
        // Redraws only when the alpha actually changes.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOpacity() {
        // The area outside the oval is transparent, so this drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Enables or disables anti-aliasing for this drawable.
     * 
     * @param aa
     *            True if the bitmap should be anti-aliased, false otherwise.
     */
    public void setAntiAlias(boolean aa) {
        paint.setAntiAlias(aa);
        invalidateSelf();

    }

    /**
     * Indicates whether this drawable will be filtered when it is scaled.
     * 
     * @param filter
     *            True if the bitmap should be filtered, false otherwise.
     * 
     * @see #setAntiAlias(boolean) 
     */
    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }

    /**
     * Enables or disables dithering.
     * 
     * @param dither
     *            True if the bitmap should be dithered, false otherwise.
     */
    @Override
    public void setDither(boolean dither) {
        paint.setDither(dither);
        invalidateSelf();
    }

    /**
     * Get the bitmap encapsulated into this drawable.
     * 
     * @return The bitmap encapsulated in this drawable.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

}
