/*
 * Shows an image under movable, resizable crop highlights and turns touches into highlight edits.
 * onTouchEvent picks a highlight on touch down, passes step-by-step drag deltas to it on move, and
 * on release calls zoomToHighlight and recenters the image. When several faces are offered,
 * touches only move focus until release picks the focused highlight. Highlights share the view's
 * image matrix, which onLayout refreshes and postTranslate shifts. The three zoom overrides do
 * nothing, and the wallpaper target also blocks panning.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prinedex.gallery.HighlightView;
import com.prinedex.gallery.ImageViewTouchBase;

import java.util.ArrayList;

/**
 * A view that displays an image. Clients can add HighlightView objects, which
 * will be drawn over the image. Each highlight can be moved and resized.
 */
public class CropImageView extends ImageViewTouchBase {

    /**
     * Kept in insertion order; onDraw paints them in this order, and touch down takes the first
     * one that reports a hit.
     */
    ArrayList<HighlightView> highlights = new ArrayList<HighlightView>();
    /**
     * Highlight being dragged between a down and an up in single-highlight mode; null when no drag
     * is in progress.
     */
    HighlightView activeHighlight = null;
    /**
     * Edge code from getHit at touch down, passed back to handleMotion on every move so the same
     * edge or body keeps being dragged.
     */
    int hitType;
    /**
     * Position of the previous touch event, reset on each move so handleMotion gets the step since
     * that event rather than since the down.
     */
    float touchStartX, touchStartY;
    
    public static final int CROP_IMG = 0;
    public static final int CROP_WALLPAPER = 1;

    /**
     * CROP_WALLPAPER makes postTranslate a no-op, so neither the image nor the highlights can be
     * panned.
     */
    private int cropTarget = CROP_IMG;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Highlights are refreshed only once a bitmap is displayed. Each gets the current image
        // matrix so it maps crop coordinates as the image does, and a focused one is zoomed back
        // into view.
        if (mBitmapDisplayed.getBitmap() != null) {
            for (HighlightView hv : highlights) {
                hv.mMatrix.set(getImageMatrix());
                hv.invalidate();
                if (hv.hasFocus()) {
                    zoomToHighlight(hv);
                }
            }
        }
    }

    @Override
    protected void zoomTo(float scale, float centerX, float centerY) {
        // zooming is disabled
    }
    
    @Override
    protected void zoomIn() {
        // zooming is disabled
    }

    @Override
    protected void zoomOut() {
        // zooming is disabled
    }

    @Override
    protected void postTranslate(float deltaX, float deltaY) {
    	// Otherwise the image and every highlight matrix get the same translation, so they stay
    	// aligned.
    	if (cropTarget != CROP_WALLPAPER) {
            super.postTranslate(deltaX, deltaY);
            for (int i = 0; i < highlights.size(); i++) {
                HighlightView hv = highlights.get(i);
                hv.mMatrix.postTranslate(deltaX, deltaY);
                hv.invalidate();
            }
    	}
    }
    
    /**
     * Works out which highlight view the touch event refers to, and handles
     * resizing and motion of that view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hosting context must be a CropImage, or the cast throws ClassCastException. While it
        // is cropping, the event is left unconsumed.
        CropImage cropImage = (CropImage) getContext();
        if (cropImage.cropping) {
            return false;
        }
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// With several faces, a down only moves focus. Otherwise the first highlight hit
        	// becomes the drag target, edge 32 selecting Move and any other hit selecting Grow.
        	// The inner break leaves only the for loop.
        	if (cropImage.multipleFaces) {
                focusHighlightAt(event);
        	} else {
                for (int i = 0; i < highlights.size(); i++) {
                    HighlightView hv = highlights.get(i);
                    int edge = hv.getHit(event.getX(), event.getY());
                    // 1 means the touch missed this highlight
                    if (edge != 1) {
                        hitType = edge;
                        activeHighlight = hv;
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        activeHighlight.setMode((edge == 32)
                                ? HighlightView.ModifyMode.Move
                                : HighlightView.ModifyMode.Grow);
                        break;
                    }
                }
        	}
            break;
        case MotionEvent.ACTION_UP:

            // On release with several faces, the focused highlight becomes the crop target, the
            // others are hidden and multi-face mode ends. Returning here skips the recentering
            // below; with nothing focused the code falls through.
            if (cropImage.multipleFaces) {
                for (int i = 0; i < highlights.size(); i++) {
                    HighlightView hv = highlights.get(i);
                    if (hv.hasFocus()) {
                        cropImage.cropHighlight = hv;

                        for (int j = 0; j < highlights.size(); j++) {
                            if (j != i) {
                                 (highlights.get(j)).setHidden(true);
                            }
                        }
                        zoomToHighlight(hv);
                        ((CropImage) getContext()).multipleFaces = false;
                        return true;
                    }
                }
            } else {
                // A single-highlight release zooms to the edited highlight and resets its mode.
                if (activeHighlight != null) {
                    zoomToHighlight(activeHighlight);
                    activeHighlight.setMode(HighlightView.ModifyMode.None);
                }
            }
            activeHighlight = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (cropImage.multipleFaces) {
                focusHighlightAt(event);
            } else if (activeHighlight != null) {
                // Example: a previous x of 100 and a current x of 112 give dx 12. The start point
                // then moves, so the next step is again relative to this event.
                activeHighlight.handleMotion(hitType, event.getX() - touchStartX,
                        event.getY() - touchStartY);
                touchStartX = event.getX();
                touchStartY = event.getY();
                keepHighlightInBounds(activeHighlight);
                // The explicit redraw is requested only on API 16 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                	invalidate();
                }
            }
            break;
        }
        
        // Runs unless the multi-face release returned early. A release always recenters, and a
        // move recenters only when the scale is exactly 1.
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            center(true, true);
            break;
        case MotionEvent.ACTION_MOVE:
            // if we're not zoomed, put the image back to its normalized location
            if (getScale() == 1F) {
                center(true, true);
            }
            break;
        }
        return true;
    }

    private void focusHighlightAt(MotionEvent event) {
        // All focus is cleared first, then only the first highlight hit gains it, so at most one
        // is focused afterwards. A touch that hits nothing leaves none focused.
        for (int i = 0; i < highlights.size(); i++) {
            HighlightView hv = highlights.get(i);
            hv.setFocus(false);
            hv.invalidate();
        }
        for (int i = 0; i < highlights.size(); i++) {
            HighlightView hv = highlights.get(i);
            int edge = hv.getHit(event.getX(), event.getY());
            if (edge != 1) {
                if (!hv.hasFocus()) {
                    hv.setFocus(true);
                    hv.invalidate();
                }
                break;
            }
        }
        invalidate();
    }

    // Pan the displayed image to make sure the cropping rectangle is visible.
    private void keepHighlightInBounds(HighlightView hv) {
        // Example: view left 0 and rect left -30 give left 30. The right value is at most 0 and is
        // used only when left is 0, so a rect overflowing both sides is pulled back by its left or
        // top overflow. panBy runs only when a shift is needed.
        Rect r = hv.mDrawRect;
        int left = Math.max(0, getLeft() - r.left);
        int right = Math.min(0, getRight() - r.right);
        int top = Math.max(0, getTop() - r.top);
        int bottom = Math.min(0, getBottom() - r.bottom);
        if (left == 0) {
            left = right;
        }
        if (top == 0) {
            top = bottom;
        }
        if (left != 0 || top != 0) {
            panBy(left, top);
        }
    }

    // If the cropping rectangle's size changed significantly, change the
    // view's center and scale according to the cropping rectangle.
    private void zoomToHighlight(HighlightView hv) {
        // The target is the scale at which the rect fills 60% of the view on its tighter axis,
        // never below 1. Example: a 1000x800 view, a 200x200 rect and scale 1 give min(3.0, 2.4) =
        // 2.4, and the change (2.4-1)/2.4 ≈ 0.58 exceeds 0.1, so zoomTo is called at the crop
        // centre mapped to view coordinates. Smaller changes skip the zoom, but the bounds check
        // runs either way.
        Rect r = hv.mDrawRect;

        float width = r.width();
        float height = r.height();

        float maxZoom = Math.min(
        	getWidth() / width * 0.6f, getHeight() / height * 0.6f
        );
        float targetScale = Math.max(1, maxZoom * getScale());

        if (Math.abs(targetScale - getScale()) / targetScale > .1) {
            float[] coordinates = new float[] { hv.mCropRect.centerX(), hv.mCropRect.centerY() };
            getImageMatrix().mapPoints(coordinates);
            zoomTo(targetScale, coordinates[0], coordinates[1], 300F);
        }

        keepHighlightInBounds(hv);
    }

    @Override protected void onDraw(Canvas canvas) {
        // Highlights are painted after the image so they sit on top.
        super.onDraw(canvas);
        for (int i = 0; i < highlights.size(); i++) {
        	HighlightView hv = highlights.get(i);
            hv.draw(canvas);
        }
    }

    public void add(HighlightView hv) {
        // There is no duplicate check, so a highlight added twice is drawn and hit-tested twice.
        highlights.add(hv);
        invalidate();
    }

    public void setCropTarget(int pCropTarget) {
        cropTarget = pCropTarget;
    }
}
