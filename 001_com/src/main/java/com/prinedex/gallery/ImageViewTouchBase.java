package com.prinedex.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows one bitmap fitted into the view (the base matrix) and lets subclasses zoom and pan it (the
 * supplementary matrix). getImageMatrix() is the product of the two.
 */
public abstract class ImageViewTouchBase extends ImageView {

    /** The bitmap on show. */
    public static class DisplayedBitmap {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private static final float MAX_ZOOM = 4F;

    protected final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];
    protected final Handler mHandler = new Handler();
    private Runnable mOnLayoutRunnable;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = mOnLayoutRunnable;
        if (r != null) {
            mOnLayoutRunnable = null;
            r.run();
        }
        if (mBitmapDisplayed.getBitmap() != null) {
            setBaseMatrix(mBitmapDisplayed.getBitmap(), mBaseMatrix);
            setImageMatrix(getDisplayMatrix());
        }
    }

    /** Removes the bitmap. */
    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    /**
     * Shows bitmap fitted into the view; resetSupp also drops any zoom and pan. Before the view has
     * a size the fitting waits for the first layout.
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        if (getWidth() <= 0) {
            mOnLayoutRunnable = new Runnable() {
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp);
                }
            };
            mBitmapDisplayed.bitmap = bitmap;
            super.setImageBitmap(bitmap);
            return;
        }
        if (bitmap != null) {
            setBaseMatrix(bitmap, mBaseMatrix);
        } else {
            mBaseMatrix.reset();
        }
        mBitmapDisplayed.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getDisplayMatrix());
    }

    /** Fits the bitmap inside the view, centred, never enlarged more than three times. */
    private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        float scale = Math.min(Math.min(viewWidth / w, viewHeight / h), 3F);
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    protected Matrix getDisplayMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /** The zoom of the supplementary matrix: 1 is fitted. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Moves the image so that it is centred in each asked direction where it is smaller than the
     * view, and leaves no gap at an edge where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getDisplayMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        applyZoom(scale, centerX, centerY);
    }

    private void applyZoom(float scale, float centerX, float centerY) {
        if (scale > MAX_ZOOM) {
            scale = MAX_ZOOM;
        }
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getDisplayMatrix());
        center(true, true);
    }

    /** Zooms to scale about the given point, in steps a frame (16 ms) apart over durationMs milliseconds. */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float startScale = getScale();
        final float incrementPerMs = (scale - startScale) / durationMs;
        final long startTime = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {
            public void run() {
                float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                applyZoom(startScale + incrementPerMs * currentMs, centerX, centerY);
                if (currentMs < durationMs) {
                    mHandler.postDelayed(this, 16);
                }
            }
        });
    }

    protected void zoomIn() {
        zoomTo(getScale() * 1.25F, getWidth() / 2F, getHeight() / 2F);
    }

    protected void zoomOut() {
        float scale = Math.max(1F, getScale() / 1.25F);
        zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
    }

    protected void postTranslate(float deltaX, float deltaY) {
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    protected void panBy(float deltaX, float deltaY) {
        postTranslate(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }
}
