package com.prinedex.gallery;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop rectangle drawn over an image view. mCropRect is in image pixels, mDrawRect is the
 * same rectangle in view pixels through mMatrix. It can be moved and grown by touch, and it dims
 * the image outside the crop shape (cropMode 0 rectangle, 1 rounded rectangle, 2 circle, 3 plain
 * rectangle).
 */
public class HighlightView {

    public enum ModifyMode { None, Move, Grow }

    /** getHit results: a miss, the grow edges (combined as bits) and a move inside. */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 2;
    public static final int GROW_RIGHT_EDGE = 4;
    public static final int GROW_TOP_EDGE = 8;
    public static final int GROW_BOTTOM_EDGE = 16;
    public static final int MOVE = 32;

    /** Distance in view pixels within which a touch takes an edge. */
    private static final float HYSTERESIS = 20F;
    /** Smallest side of the crop rectangle in view pixels. */
    private static final float MIN_SIZE = 25F;

    public Matrix mMatrix;
    public Rect mDrawRect;
    public RectF mCropRect;

    private final View mContext;
    private RectF mImageRect;
    private boolean mMaintainAspectRatio;
    private float mInitialAspectRatio;
    private int mCropMode;
    private boolean mIsFocused;
    private boolean mHidden;
    private ModifyMode mMode = ModifyMode.None;
    private float mStroke = 2F;

    private final Paint mFocusPaint = new Paint();
    private final Paint mNoFocusPaint = new Paint();
    private final Paint mOutlinePaint = new Paint();

    public HighlightView(View ctx) {
        mContext = ctx;
    }

    /**
     * Places the highlight on an image of imageRect with the crop rectangle cropRect, both in image
     * pixels. With maintainAspectRatio the rectangle keeps its width to height ratio when grown.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, int cropMode, boolean maintainAspectRatio) {
        mMatrix = new Matrix(m);
        mCropRect = cropRect;
        mImageRect = new RectF(imageRect);
        mMaintainAspectRatio = maintainAspectRatio;
        mInitialAspectRatio = mCropRect.width() / mCropRect.height();
        mCropMode = cropMode;
        mDrawRect = computeLayout();

        mFocusPaint.setARGB(125, 50, 50, 50);
        mNoFocusPaint.setARGB(125, 50, 50, 50);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
        mOutlinePaint.setStrokeWidth(mStroke);
        mMode = ModifyMode.None;
    }

    public void setStroke(float stroke) {
        mStroke = stroke;
        mOutlinePaint.setStrokeWidth(stroke);
    }

    public void setCropMode(int cropMode) {
        mCropMode = cropMode;
    }

    public boolean hasFocus() {
        return mIsFocused;
    }

    public void setFocus(boolean f) {
        mIsFocused = f;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public void setMode(ModifyMode mode) {
        if (mode != mMode) {
            mMode = mode;
            mContext.invalidate();
        }
    }

    /** The crop rectangle in image pixels, rounded to whole pixels. */
    public Rect getCropRect() {
        return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
    }

    /** Maps the crop rectangle to view pixels again after the rectangle or the matrix changed. */
    public void invalidate() {
        mDrawRect = computeLayout();
    }

    private Rect computeLayout() {
        RectF r = new RectF(mCropRect);
        mMatrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * What a touch at (x, y) in view pixels takes: GROW_NONE outside, MOVE inside, else the edges
     * that are within reach (several bits at a corner). A circle is only moved or missed.
     */
    public int getHit(float x, float y) {
        Rect r = computeLayout();
        if (mCropMode == 2) {
            float dx = x - r.centerX();
            float dy = y - r.centerY();
            double dist = Math.sqrt(dx * dx + dy * dy);
            float radius = r.width() / 2F;
            return (dist <= radius + HYSTERESIS) ? MOVE : GROW_NONE;
        }
        boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
        boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
        int retval = GROW_NONE;
        if (Math.abs(r.left - x) < HYSTERESIS && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < HYSTERESIS && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < HYSTERESIS && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < HYSTERESIS && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        // With any edge taken the miss bit goes.
        return (retval != GROW_NONE) ? (retval & ~GROW_NONE) : GROW_NONE;
    }

    /**
     * Moves or grows the rectangle for a drag of (dx, dy) view pixels that started on edge (a
     * getHit result).
     */
    public void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // view pixels to image pixels
        float xScale = mCropRect.width() / r.width();
        float yScale = mCropRect.height() / r.height();
        if (edge == MOVE) {
            moveBy(dx * xScale, dy * yScale);
        } else {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                dx = 0;
            }
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
                dy = 0;
            }
            float xDelta = dx * xScale * (((edge & GROW_LEFT_EDGE) != 0) ? -1 : 1);
            float yDelta = dy * yScale * (((edge & GROW_TOP_EDGE) != 0) ? -1 : 1);
            growBy(xDelta, yDelta);
        }
    }

    /** Moves the rectangle by (dx, dy) image pixels, kept inside the image. */
    void moveBy(float dx, float dy) {
        mCropRect.offset(dx, dy);
        mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
        mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right), Math.min(0, mImageRect.bottom - mCropRect.bottom));
        mDrawRect = computeLayout();
        mContext.invalidate();
    }

    /**
     * Grows the rectangle about its centre by dx on each side horizontally and dy vertically (image
     * pixels; negative shrinks), keeping the aspect ratio if asked, no larger than the image and no
     * smaller than MIN_SIZE view pixels.
     */
    void growBy(float dx, float dy) {
        if (mMaintainAspectRatio) {
            if (dx != 0) {
                dy = dx / mInitialAspectRatio;
            } else if (dy != 0) {
                dx = dy * mInitialAspectRatio;
            }
        }
        RectF r = new RectF(mCropRect);
        if (dx > 0F && r.width() + 2 * dx > mImageRect.width()) {
            dx = (mImageRect.width() - r.width()) / 2F;
            if (mMaintainAspectRatio) {
                dy = dx / mInitialAspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > mImageRect.height()) {
            dy = (mImageRect.height() - r.height()) / 2F;
            if (mMaintainAspectRatio) {
                dx = dy * mInitialAspectRatio;
            }
        }
        r.inset(-dx, -dy);

        float[] scale = new float[9];
        mMatrix.getValues(scale);
        float minSize = (scale[Matrix.MSCALE_X] > 0) ? MIN_SIZE / scale[Matrix.MSCALE_X] : MIN_SIZE;
        if (r.width() < minSize) {
            r.inset(-(minSize - r.width()) / 2F, 0F);
        }
        float minHeight = mMaintainAspectRatio ? (minSize / mInitialAspectRatio) : minSize;
        if (r.height() < minHeight) {
            r.inset(0F, -(minHeight - r.height()) / 2F);
        }
        // back inside the image
        if (r.left < mImageRect.left) {
            r.offset(mImageRect.left - r.left, 0F);
        } else if (r.right > mImageRect.right) {
            r.offset(-(r.right - mImageRect.right), 0);
        }
        if (r.top < mImageRect.top) {
            r.offset(0F, mImageRect.top - r.top);
        } else if (r.bottom > mImageRect.bottom) {
            r.offset(0F, -(r.bottom - mImageRect.bottom));
        }
        mCropRect.set(r);
        mDrawRect = computeLayout();
        mContext.invalidate();
    }

    /** Dims the image around the crop shape and outlines it; a hidden highlight draws nothing. */
    public void draw(Canvas canvas) {
        if (mHidden) {
            return;
        }
        canvas.save();
        Path path = new Path();
        RectF drawRect = new RectF(mDrawRect);
        if (mCropMode == 1) {
            float radius = drawRect.width() / 10F;
            path.addRoundRect(drawRect, radius, radius, Path.Direction.CW);
        } else if (mCropMode == 2) {
            path.addCircle(drawRect.centerX(), drawRect.centerY(), drawRect.width() / 2F, Path.Direction.CW);
        } else {
            path.addRect(drawRect, Path.Direction.CW);
        }
        mOutlinePaint.setColor(mIsFocused ? 0xFFFF8A00 : Color.WHITE);
        Rect viewDrawingRect = new Rect();
        mContext.getDrawingRect(viewDrawingRect);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(viewDrawingRect, hasFocus() ? mFocusPaint : mNoFocusPaint);
        canvas.restore();
        canvas.drawPath(path, mOutlinePaint);
    }
}
