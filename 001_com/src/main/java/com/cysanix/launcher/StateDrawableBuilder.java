/*
 * Turns an ImageView's current drawable into a state list. applyStateDrawable renders it once
 * plain and twice tinted, then maps pressed or focused, the hotword state and all other states to
 * those bitmaps. Repeat calls do nothing until invalidateStates clears the flag, and one scratch
 * canvas serves every render.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

public class StateDrawableBuilder {
	private final Canvas scratchCanvas = new Canvas();
	/**
	 * Set by the first applyStateDrawable on a non-null view; invalidateStates clears it so the
	 * next call rebuilds.
	 */
	private boolean stateBuilt;

    private int pressedColor;
    private int hotwordColor;

    public StateDrawableBuilder(Context context) {
        final Resources res = context.getResources();
        pressedColor = res.getColor(android.R.color.holo_blue_light);
        hotwordColor = res.getColor(android.R.color.holo_green_light);
    }

    void applyStateDrawable(ImageView v) {
        if (stateBuilt || v == null) {
        	return;
        }
        stateBuilt = true;

		final Bitmap bitmap = renderBitmap(v, scratchCanvas);
		final Bitmap bitmapPressed = renderTintedBitmap(v, scratchCanvas, pressedColor);
        final Bitmap bitmapHotword = renderTintedBitmap(v, scratchCanvas, hotwordColor);

		final IconBitmapDrawable d0 = new IconBitmapDrawable(bitmap);
		final IconBitmapDrawable d1 = new IconBitmapDrawable(bitmapPressed);
        final IconBitmapDrawable d2 = new IconBitmapDrawable(bitmapHotword);
		final StateListDrawable d = new StateListDrawable();

		// StateListDrawable picks the first entry whose states all match, so pressed and focused
		// win over hotword, and the empty set, matching any state, must stay last as the fallback.
		d.addState(new int[]{android.R.attr.state_pressed}, d1);
		d.addState(new int[]{android.R.attr.state_focused}, d1);
        d.addState(new int[]{com.cysanix.launcher.R.attr.stateHotwordOn}, d2);
        d.addState(new int[]{}, d0);

		v.setImageDrawable(d);
    }

    void invalidateStates(ImageView v) {
        stateBuilt = false;
        if (v != null) {
            v.invalidate();
        }
    }

    /**
     * The view must hold a drawable with a positive intrinsic size, since Bitmap.createBitmap
     * rejects the -1 a drawable without one reports.
     */
    private Bitmap renderBitmap(ImageView v, Canvas canvas) {
        final Drawable drawable = v.getDrawable();
        final int w = drawable.getIntrinsicWidth();
        final int h = drawable.getIntrinsicHeight();
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.save();
        drawable.draw(canvas);
        canvas.restore();
        canvas.setBitmap(null);
        return bitmap;
    }

    private Bitmap renderTintedBitmap(ImageView v, Canvas c, int color) {
        final Drawable drawable = v.getDrawable();
        final int w = drawable.getIntrinsicWidth();
        final int h = drawable.getIntrinsicHeight();
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        c.setBitmap(bitmap);
        c.save();
        drawable.draw(c);
        c.restore();
        // SRC_IN keeps each pixel's alpha but takes the tint's colour, so a half-transparent edge
        // becomes the tint at half alpha, leaving a one-colour silhouette.
        c.drawColor(color, PorterDuff.Mode.SRC_IN);
        c.setBitmap(null);
        return bitmap;
    }
}
